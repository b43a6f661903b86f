/*
 * Draws a small movable overlay showing frame rate, GPU load and CPU load, refreshed about once a
 * second. A background HandlerThread runs tick, which samples the three metrics into volatile
 * snapshot fields and then posts an invalidate to the main thread. onDraw only reads those
 * snapshots, sizes the box and paints two lines of text. A generation counter ties each tick loop
 * to one start, so release stops it by bumping the counter and quitting the thread. Dragging moves
 * the box; on lift it snaps to one of nine screen regions and writes that choice to a settings
 * file.
 */
package ro.cymerel.fexdroid;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FileInputStream;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

final class PerfHudOverlay extends View {
    private static final float MARGIN_DP=8f;
    private static final long TICK_MS=1000;
    private final Context context;
    private final SharedPreferences prefs;
    private final Paint pBg=new Paint(Paint.ANTI_ALIAS_FLAG),pText=new Paint(Paint.ANTI_ALIAS_FLAG|Paint.SUBPIXEL_TEXT_FLAG),pSep=new Paint(Paint.ANTI_ALIAS_FLAG|Paint.SUBPIXEL_TEXT_FLAG);
    private final RectF hudRect=new RectF();
    private final float marginPx,textPx,padPx,lineH,cornerPx;
    private final float gapPx;
    private final float sepW;
    private final float baseline;
    private final int cores;
    /**
     * Whole frames per second from the latest sample, written on the sampler thread and read while
     * drawing.
     */
    private volatile int snapFps=0;
    private long lastFrames=-1; // frame count at the last sample
    private long lastFrameNs;   // time of that sample (0 = no baseline yet)
    /**
     * CPU baselines: prevCpuSys holds the last system-wide totals, prevGameTicks and prevGameNanos
     * the last process tick count and its time (-1 ticks means no baseline), and gamePid caches
     * the matched process.
     */
    private long[] prevCpuSys; private long prevGameTicks=-1,prevGameNanos; private int gamePid=-1;
    /**
     * gpuPaths is the discovered list of GPU files, null until discovery runs; gpuFailures counts
     * consecutive ticks without a usable reading.
     */
    private String[] gpuPaths; private int gpuFailures;
    private String[] gpuStaticPaths=PerfHudMetrics.DEFAULT_GPU_PATHS;
    private String[] gpuScanRoots=PerfHudMetrics.SCAN_ROOTS;
    /**
     * Null snapshots render as N/A, and a non-null snapFpsSegment replaces the plain frame count
     * after "FPS ".
     */
    private volatile String snapCpu,snapGpu,snapFpsSegment;
    private final float density;
    /**
     * Horizontal anchor 0 is left, 4 is centre and any other value is right; vertical 0 is top, 1
     * is middle and any other value is bottom.
     */
    private int anchor=1,vertical=0;
    private float hudX,hudY,grabDx,grabDy; private boolean dragging;
    /**
     * Ticks carry the generation they were started with and do nothing once sampleGeneration has
     * moved past it.
     */
    private Handler uiHandler; private volatile int sampleGeneration; private volatile boolean running;
    private HandlerThread sampler; private Handler samplerHandler;

    /**
     * Sizes scale with screen density; at density 2 the text is 24px, padding 12px, line height
     * 32.4px and margin 16px.
     */
    PerfHudOverlay(Context c){super(c);context=c; prefs=c.getSharedPreferences("iss",Context.MODE_PRIVATE);density=getResources().getDisplayMetrics().density;
        marginPx=MARGIN_DP*density; textPx=12*density; padPx=6*density; lineH=textPx*1.35f; cornerPx=4*density; gapPx=padPx;
        cores=Runtime.getRuntime().availableProcessors();
        pBg.setColor(Color.argb(180,0,0,0));
        pText.setTypeface(Typeface.MONOSPACE); pText.setTextSize(textPx);
        pSep.setTypeface(Typeface.MONOSPACE); pSep.setTextSize(textPx); pSep.setColor(0xFF8E9097);
        sepW=pSep.measureText(" · ");
        // Places the first line's text inside the top padding, e.g. 12 + 32.4 * 0.78 = 37.272px at
        // density 2.
        baseline=padPx+lineH*0.78f;
        uiHandler=new Handler(Looper.getMainLooper()); setElevation(2*density); }

    /**
     * The sampler is started only when none exists, so repeated activation does not spawn extra
     * threads; hiding tears it down through release.
     */
    void setActive(boolean active){if(active){setVisibility(View.VISIBLE);running=true;if(sampler==null)startSampling();}
        else{setVisibility(View.GONE);release();}}
    private void startSampling(){sampler=new HandlerThread("perf-hud",1);sampler.start();samplerHandler=new Handler(sampler.getLooper());
        // The generation is bumped before the first tick is posted, so any tick from an earlier
        // start sees a mismatch and stops.
        int generation=++sampleGeneration; Handler handler=samplerHandler; handler.post(()->tick(generation,handler));}
    /**
     * Clearing the frame baseline makes the first sample after a restart show 0 instead of a rate
     * averaged over the hidden time; removing main-thread callbacks drops pending invalidates.
     */
    synchronized void release(){running=false;sampleGeneration++;lastFrames=-1;lastFrameNs=0;snapFpsSegment=null;if(sampler!=null){sampler.quitSafely();sampler=null;samplerHandler=null;} uiHandler.removeCallbacksAndMessages(null);}

    /**
     * Each metric sits in its own try so one failure leaves the others and the loop running. The
     * generation is rechecked after sampling, since release may run meanwhile, and again on the
     * main thread before invalidating.
     */
    private void tick(int generation,Handler handler){if(!running||generation!=sampleGeneration)return;try{sampleFps(generation);}catch(Throwable ignored){} try{sampleCpu();}catch(Throwable ignored){} try{sampleGpu();}catch(Throwable ignored){} if(generation!=sampleGeneration)return;uiHandler.post(()->{if(generation==sampleGeneration)invalidate();}); handler.postDelayed(()->tick(generation,handler),TICK_MS);}

    private String fpsText(){String segment=snapFpsSegment; return "FPS "+(segment!=null?segment:snapFps);}

    /**
     * Returns {source rate, presented rate, multiplier} only when multiplier is 2 to 4 and both
     * rates are positive; a missing, unreadable or out-of-range file gives null.
     */
    private static float[] readFramegenStats(File source){if(!source.isFile())return null;
        try(FileInputStream stream=new FileInputStream(source)){Properties values=new Properties();values.load(stream);
            int multiplier=Integer.parseInt(values.getProperty("multiplier","0"));float sourceFps=Float.parseFloat(values.getProperty("source_fps","0")),output=Float.parseFloat(values.getProperty("presented_fps","0"));
            return multiplier<2||multiplier>4||sourceFps<=0||output<=0?null:new float[]{sourceFps,output,multiplier};
        }catch(Exception ignored){return null;}}
    /**
     * Synchronized with release so the frame baseline is not reset halfway through a sample.
     */
    private synchronized void sampleFps(int generation){if(generation!=sampleGeneration)return;long frames=IssPresent.framesIfLoaded();long now=System.nanoTime();
        // Frames since the last sample scaled to one second: 90 frames over 1.5e9 ns gives
        // round(60.0) = 60. With no baseline or a clock that has not advanced, 0 is shown.
        snapFps=lastFrameNs>0&&now>lastFrameNs?(int)Math.round(PerfHudMetrics.diffFrames(lastFrames,frames)*1e9/(now-lastFrameNs)):0;
        File source=new File(context.getFilesDir(),"issport/framegen.stats");float[] generated=readFramegenStats(source);
        // The generated-frames segment is used only if the stats file changed less than 3000 ms
        // ago and a frame baseline already exists; otherwise the plain rate shows.
        snapFpsSegment=generated!=null&&System.currentTimeMillis()-source.lastModified()<3000&&lastFrameNs>0?
            PerfHudMetrics.fpsSegment(Math.round(generated[0]),snapFps,(int)generated[2]):null;
        // Stored after use so the next sample measures from this one.
        lastFrameNs=now;lastFrames=frames;}

    /**
     * Prefers system-wide usage from /proc/stat and falls back to one process's CPU time; the
     * baseline of the unused source is reset so a switch never diffs across sources.
     */
    private void sampleCpu(){long now=System.nanoTime(); long[] sys=PerfHudMetrics.cpuTotals(PerfHudMetrics.readFirstLine("/proc/stat")); int percent=-1;
        if(sys!=null){percent=PerfHudMetrics.cpuUsage(prevCpuSys,sys);prevCpuSys=sys;prevGameTicks=-1;}else{prevCpuSys=null;
            int pid=findGamePid(); long[] fields=pid>0?PerfHudMetrics.procStatFields(PerfHudMetrics.readFirstLine("/proc/"+pid+"/stat")):null;
            if(fields!=null){percent=PerfHudMetrics.processCpuUsage(prevGameTicks,fields[1],prevGameNanos,now,cores);prevGameTicks=fields[1];prevGameNanos=now;}
            else{prevGameTicks=-1;percent=-1;}}
        // A negative percent shows as N/A.
        snapCpu=percent>=0?percent+"%":null;}

    /**
     * Reads one number per core from a path pattern taking the core index; a core whose file is
     * missing or not numeric stays 0.
     */
    private long[] readFreqs(String pathFormat){long[] freqs=new long[cores];for(int i=0;i<cores;i++){String line=PerfHudMetrics.readFirstLine(String.format(Locale.US,pathFormat,i));if(line!=null)try{freqs[i]=Long.parseLong(line.trim().split("\\s+")[0]);}catch(NumberFormatException ignored){}}return freqs;}

    /**
     * Keeps the cached pid while its stat still names GAME_COMM. Otherwise it scans numeric /proc
     * entries for that name whose first parsed stat field equals this app's pid. The cooldown
     * makes a full scan happen at most once every 11 calls.
     */
    private int findGamePid(){ if(gamePid>0&&PerfHudMetrics.GAME_COMM.equals(PerfHudMetrics.procComm(PerfHudMetrics.readFirstLine("/proc/"+gamePid+"/stat"))))return gamePid; gamePid=-1; if(gamePidScanCooldown>0){gamePidScanCooldown--;return -1;} gamePidScanCooldown=GAME_PID_RESCAN_TICKS; File[] processes=new File("/proc").listFiles(f->{String n=f.getName();return !n.isEmpty()&&Character.isDigit(n.charAt(0));}); if(processes!=null)
            for(File process:processes){String stat=PerfHudMetrics.readFirstLine(new File(process,"stat").getPath());if(PerfHudMetrics.GAME_COMM.equals(PerfHudMetrics.procComm(stat))){long[] fields=PerfHudMetrics.procStatFields(stat);if(fields!=null&&fields[0]==android.os.Process.myPid()){gamePid=Integer.parseInt(process.getName());break;}}}
        return gamePid;}
    private static final int GPU_REDISCOVER_TICKS=5;
    private static final int GAME_PID_RESCAN_TICKS=10;
    private int gamePidScanCooldown;
    /**
     * Because && binds tighter than ||, a null list is discovered at once, while an empty list is
     * rediscovered only on its fifth consecutive empty tick.
     */
    private void sampleGpu(){ if(gpuPaths==null||gpuPaths.length==0&&++gpuFailures>=GPU_REDISCOVER_TICKS){gpuFailures=0;gpuPaths=PerfHudMetrics.discoverGpuPaths(gpuStaticPaths,gpuScanRoots);}
        if(gpuPaths.length==0){snapGpu=null;return;}
        // Paths are tried in order and the first non-negative reading wins; after 5 failing ticks
        // in a row the list is dropped to null so the next tick rediscovers.
        int percent=-1;for(String p:gpuPaths){percent=readGpuSample(p);if(percent>=0)break;} if(percent>=0){gpuFailures=0;snapGpu=percent+"%";} else if(++gpuFailures>=GPU_REDISCOVER_TICKS){gpuFailures=0;gpuPaths=null;snapGpu=null;}else snapGpu=null;}

    /**
     * The parser follows the file name: gpubusy files, files ending in mtk_mali/utilization, or a
     * plain percent for any other path.
     */
    private int readGpuSample(String path){ if(path.endsWith("/gpubusy"))return PerfHudMetrics.gpuBusyRatio(PerfHudMetrics.readFirstLine(path));
        if(path.endsWith("/mtk_mali/utilization"))return PerfHudMetrics.mtkActive(PerfHudMetrics.readFirstLine(path));
        return PerfHudMetrics.parsePercent(PerfHudMetrics.readFirstLine(path));}
    /**
     * Clearing gpuPaths makes the next sample run discovery against the new inputs.
     */
    void setGpuSourcesForTest(String[] exactPaths,String[] scanRoots){gpuStaticPaths=exactPaths;gpuScanRoots=scanRoots;gpuPaths=null;}
    private String gpuText(){return "GPU "+(snapGpu!=null?snapGpu:"N/A");}
    private String cpuText(){return "CPU "+(snapCpu!=null?snapCpu:"N/A");}

    /**
     * Width is the wider text line plus side padding, capped at the view width minus both margins
     * but at least 1; height is two lines plus three paddings, e.g. 64.8 + 36 = 100.8px at density
     * 2.
     */
    private void updateMetrics(){float labelW=pText.measureText(fpsText()),computeW=pText.measureText(gpuText())+sepW+pText.measureText(cpuText()),contentW=Math.max(labelW,computeW),width=Math.min(Math.max(1,getWidth()-marginPx*2),contentW+2*padPx);hudRect.set(0,0,width,lineH*2+padPx*3);}
    /**
     * maxX and maxY never drop below the margin, so a box larger than the view is pinned at the
     * top-left margin instead of going negative.
     */
    private void alignToAnchor(){float w=hudRect.width(),h=hudRect.height(), margin=marginPx, maxX=Math.max(margin,getWidth()-margin-w), maxY=Math.max(margin,getHeight()-margin-h), x=anchor==0?margin:anchor==4?(getWidth()-w)*0.5f:maxX, y=vertical==0?margin:vertical==1?(getHeight()-h)*0.5f:maxY; hudX=Math.max(margin,Math.min(x,maxX)); hudY=Math.max(margin,Math.min(y,maxY));}
    /**
     * An unchanged anchor does nothing; during a drag or before layout only a redraw is requested,
     * and onDraw or onSizeChanged positions the box later.
     */
    void setConfiguration(HudConfig cfg){ if(anchor==cfg.anchor&&vertical==cfg.vertical)return; anchor=cfg.anchor; vertical=cfg.vertical; if(dragging||getWidth()<=0||getHeight()<=0){invalidate();return;} updateMetrics(); alignToAnchor();invalidate();}
    private float[] segmentWidths(){return new float[]{pText.measureText(fpsText()),pText.measureText("GPU "+(snapGpu!=null?snapGpu:"N/A")),pText.measureText("CPU "+(snapCpu!=null?snapCpu:"N/A"))};}

    @Override protected void onSizeChanged(int w,int h,int ow,int oh){super.onSizeChanged(w,h,ow,oh);if(w<=0||h<=0)return;updateMetrics(); alignToAnchor();}
    /**
     * Size is recomputed every frame because snapshot text changes width; anchoring is skipped
     * while dragging so the finger-set position holds.
     */
    @Override protected void onDraw(Canvas canvas){super.onDraw(canvas);if(getWidth()<=0||getHeight()<=0)return;updateMetrics();if(!dragging)alignToAnchor();canvas.save();canvas.translate(hudX,hudY);canvas.drawRoundRect(hudRect,cornerPx,cornerPx,pBg);
        // The clip keeps text inside the side padding when the box is capped narrower than its
        // text.
        pText.setColor(0xFF76FF03);canvas.save();canvas.clipRect(padPx,0,hudRect.width()-padPx,hudRect.height());canvas.drawText(fpsText(),padPx,baseline,pText);
        // The second line sits one line height plus a padding below the first; GPU text, separator
        // and CPU text are drawn left to right, advancing x by each measured width.
        float y=baseline+lineH+padPx,x=padPx;pText.setColor(0xFFE040FB);canvas.drawText(gpuText(),x,y,pText);x+=pText.measureText(gpuText());canvas.drawText(" · ",x,y,pSep);x+=sepW;pText.setColor(0xFF00E5FF);canvas.drawText(cpuText(),x,y,pText);canvas.restore();canvas.restore();}

    @Override public boolean onTouchEvent(MotionEvent e){switch(e.getActionMasked()){
        // Touches outside the box return false so they reach views beneath; the grab offset keeps
        // the touched point under the finger.
        case MotionEvent.ACTION_DOWN: if(!insideHud(e.getX(),e.getY()))return false;dragging=true;grabDx=e.getX()-hudX;grabDy=e.getY()-hudY;return true;
        case MotionEvent.ACTION_MOVE: if(!dragging)return false;moveTo(e.getX()-grabDx,e.getY()-grabDy);return true;
        // The box centre picks a region by thirds: on a 1080px-wide view a centre x of 900 is past
        // 720, so anchor becomes 1, the right side.
        case MotionEvent.ACTION_UP:{if(!dragging)return false;dragging=false;float cx=hudX+hudRect.width()*.5f,cy=hudY+hudRect.height()*.5f;
            anchor=cx<getWidth()/3f?0:cx>getWidth()*2/3f?1:4;vertical=cy<getHeight()/3f?0:cy>getHeight()*2/3f?2:1;
            // The new region is saved with zero offsets, then the box snaps to it.
            Map<String,String> snap=new LinkedHashMap<>();snap.put(HudConfig.ANCHOR,String.valueOf(anchor));snap.put(HudConfig.VERTICAL,String.valueOf(vertical));snap.put(HudConfig.DX,"0");snap.put(HudConfig.DY,"0");HudConfig.update(new File(context.getFilesDir(),"issport/hud.ini"),snap);alignToAnchor();invalidate();return true;}
        // Cancel ends the drag without saving, and the next draw returns the box to its current
        // anchor.
        case MotionEvent.ACTION_CANCEL: dragging=false;return true;}return dragging;}
    private boolean insideHud(float x,float y){return x>=hudX&&x<=hudX+hudRect.width()&&y>=hudY&&y<=hudY+hudRect.height();}
    /**
     * While dragging the box is clamped to the view edges with no margin, unlike alignToAnchor.
     */
    private void moveTo(float x,float y){hudX=Math.max(0,Math.min(x,Math.max(0,getWidth()-hudRect.width())));hudY=Math.max(0,Math.min(y,Math.max(0,getHeight()-hudRect.height())));invalidate();}
}
