/*
 * Runs a native game process launched through a shell script and shows its frames on a SurfaceView
 * through IssPresent, using a socket path that the process also receives in its environment.
 * onCreate writes the settings state files and builds the stacked views: surface, touch overlay,
 * status text and player menu. surfaceCreated starts the presentation bridge and the audio FIFO,
 * then a single worker thread launches the process with an environment built from shared
 * preferences and appends its combined output to iss.log. A poll on the main thread runs once a
 * second and hides the status text once frames arrive. The destroyed and restarting flags, checked
 * under the activity lock where the process is created or killed, keep a game from starting or
 * reporting an exit after teardown or a restart request.
 */
package ro.cymerel.fexdroid;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Runs the native Bionic game process and presents its frames on a SurfaceView. */
public final class BionicGameActivity extends Activity implements SurfaceHolder.Callback {
  private TextView status;
  private TouchControllerOverlay controller;
  private BionicPlayerMenu menu;
  private SurfaceView surface;
  private FrameLayout frame;
  private PadBridge pad;
  private AudioBridge audio;
  /**
   * Assigned on the worker thread while holding the activity lock; restartGame and onDestroy kill
   * it under that same lock.
   */
  private volatile Process game;
  private final Handler main = new Handler(Looper.getMainLooper());
  /**
   * One thread runs tasks in order, so the task queued by restartGame runs only after the running
   * session has exited and its output has been drained.
   */
  private final ExecutorService worker = Executors.newSingleThreadExecutor();
  private String files;
  private String base;
  /**
   * Set by the first surfaceCreated, so a recreated surface never launches a second game in the
   * same activity.
   */
  private boolean started;
  private boolean destroyed;
  /**
   * Once set, poll stops hiding the status text, so the error message stays visible.
   */
  private boolean failed;
  private boolean restarting;
  private AlertDialog graffitiGuideDialog;
  private String screenMode;

  @Override protected void attachBaseContext(Context base) {
    super.attachBaseContext(AppLanguage.attach(base));
  }

  /**
   * Synchronized so that appends from the main and worker threads do not interleave; write
   * failures are ignored so logging never throws.
   */
  private synchronized void record(String message) {
    try (FileOutputStream log = new FileOutputStream(new File(files, "iss.log"), true)) {
      log.write(("[Bionic] " + message + "\n").getBytes(StandardCharsets.UTF_8));
    } catch (Exception ignored) { }
  }

  @Override public void onCreate(Bundle saved) {
    super.onCreate(saved);
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    applyFullscreen();
    files = getFilesDir().getPath();
    base = files + "/issport";
    SharedPreferences settings = getSharedPreferences("iss", MODE_PRIVATE);
    screenMode = BionicVideoSettings.gameDisplayMode(settings);
    // Opened without append, so each launch truncates the log and later writes add to this session
    // only.
    try (FileOutputStream log = new FileOutputStream(new File(files, "iss.log"))) {
      log.write("inFAMOUS Second Son — Daedalus 0.2 · Android Bionic\n".getBytes(StandardCharsets.UTF_8));
    } catch (Exception ignored) { }
    // The state files are written before the process exists so the runner reads the current
    // values; a failure here is only logged.
    try { FramegenSettings.write(this); BionicPerformanceSettings.write(this); }
    catch (IOException e) { record(e.toString()); }
    new File(base, "framegen.stats").delete();
    pad = new PadBridge(new File(base, "android-pad.state"));
    audio = new AudioBridge(new File(base, "audio.fifo"));
    frame = new FrameLayout(this); frame.setBackgroundColor(Color.BLACK);
    // The surface is not valid yet, so only the IssPresent rate is set here; surfaceCreated calls
    // this again to apply the surface hint.
    surface = new SurfaceView(this); frame.addView(surface); updateDisplayRate();
    controller = new TouchControllerOverlay(this, pad, false); frame.addView(controller);
    status = new TextView(this); status.setText(AppLanguage.text("Starting inFAMOUS Bionic…", "Iniciando inFAMOUS Bionic…"));
    status.setGravity(Gravity.CENTER); status.setTextColor(0xffe0c891); status.setTextSize(18);
    frame.addView(status);
    menu = new BionicPlayerMenu(this, frame, controller, pad, this::restartGame);
    setContentView(frame);
    // Recomputes the video size on every frame resize, such as rotation or inset changes.
    frame.addOnLayoutChangeListener((view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> updateVideoSize());
    // The callback is registered last, so surfaceCreated finds every field already initialised.
    frame.post(this::updateVideoSize); surface.getHolder().addCallback(this); record("Activity initialized");
  }

  private void applyFullscreen() {
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    // Immersive sticky fullscreen with hidden navigation.
    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        | View.SYSTEM_UI_FLAG_FULLSCREEN
        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
    // Reloads the screen mode so that a change made while the activity was in the background takes
    // effect on focus or resume.
    screenMode = BionicVideoSettings.gameDisplayMode(getSharedPreferences("iss", MODE_PRIVATE));
    if (frame != null) frame.post(this::updateVideoSize);
  }

  @Override public void onWindowFocusChanged(boolean hasFocus) {
    super.onWindowFocusChanged(hasFocus);
    if (hasFocus) applyFullscreen();
  }

  /**
   * The rate chosen by BionicDisplayRate goes to IssPresent and, only when the surface is valid,
   * to the surface as a frame-rate hint; a rejected hint is logged instead of thrown.
   */
  void updateDisplayRate() {
    float rate = BionicDisplayRate.apply(this);
    IssPresent.frameRate(rate);
    record("Display: requested " + rate + " Hz; source limit=" + BionicPerformanceSettings.limit(getSharedPreferences("iss", MODE_PRIVATE)));
    if (surface != null && surface.getHolder().getSurface().isValid()) {
      try { surface.getHolder().getSurface().setFrameRate(rate, Surface.FRAME_RATE_COMPATIBILITY_DEFAULT); }
      catch (Exception e) { record("Display frame-rate hint: " + e.getMessage()); }
    }
  }

  private void updateVideoSize() {
    if (frame == null || surface == null) return; int w = frame.getWidth(), h = frame.getHeight();
    // Example with a 2400x1080 frame: the scales are 1.875 and 1.5, so fit picks 1.5 for a
    // 1920x1080 surface and crop picks 1.875 for 2400x1350, overflowing the frame. Stretch keeps
    // 2400x1080.
    if (w < 1 || h < 1) return; final float VIDEO_W = 1280, VIDEO_H = 720;
    float scale = "crop".equals(screenMode) ? Math.max(w / VIDEO_W, h / VIDEO_H) : Math.min(w / VIDEO_W, h / VIDEO_H);
    if (!"stretch".equals(screenMode)) { w = Math.max(1, Math.round(VIDEO_W * scale)); h = Math.max(1, Math.round(VIDEO_H * scale)); }
    // Stretch fills the whole frame; fit and crop keep the 16:9 game aspect.
    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) surface.getLayoutParams();
    // Params are set only on a change, because setLayoutParams triggers a layout that fires the
    // layout listener again.
    if (params.width != w || params.height != h || params.gravity != Gravity.CENTER) {
      params.width = w; params.height = h; params.gravity = Gravity.CENTER; surface.setLayoutParams(params);
    }
  }

  private Process process(String... command) throws IOException {
    // Stderr is merged into stdout so the worker drains a single stream and the process cannot
    // block on a full error pipe.
    ProcessBuilder builder = new ProcessBuilder(command).redirectErrorStream(true);
    Map<String, String> environment = builder.environment();
    environment.put("FXD_FILES", files); environment.put("ISS_GAME_DIR", getIntent().getStringExtra("game_dir"));
    environment.put("ISS_APP_LANGUAGE", AppLanguage.gameLanguage());
    environment.put("ISS_BIONIC", "1"); environment.put("ISS_ANDROID_INPUT", "1");
    environment.put("ISS_BIONIC_DRIVER", BionicDriverSettings.selection(this));
    environment.put("ISS_CUSTOM_DRIVER", BionicDriverSettings.customLibrary(this).getPath());
    String outputResolution = BionicVideoSettings.outputResolution(getSharedPreferences("iss", MODE_PRIVATE));
    // Expects "WxH", for example "1920x1080" gives "1920" and "1080"; a value without an x throws,
    // and the worker's catch shows it as an error.
    String[] resolution = outputResolution.split("x");
    environment.put("ISS_SCREEN_W", resolution[0]); environment.put("ISS_SCREEN_H", resolution[1]);
    environment.put("ISS_PRESENT_SOCKET", base + "/present.sock");
    environment.put("TLG_PAD_FILE", base + "/android-pad.state"); environment.put("TLG_SHOW_FPS", "0");
    environment.put("TLG_ANDROID_FPS_ONLY", "1");
    ArrayList<String> patches = new ArrayList<>();
    SharedPreferences settings = getSharedPreferences("iss", MODE_PRIVATE);
    environment.put("ISS_PERFORMANCE_STATE_FILE", base + "/performance.state");
    BionicRendererSettings.environment(settings, environment);
    String resolutionPatch = BionicVideoSettings.internalPatchName(settings.getString("internal_res", "native"));
    // A null patch name adds nothing.
    if (resolutionPatch != null) patches.add(resolutionPatch);
    if (settings.getBoolean("patch_motion_blur", false)) patches.add("Disable motion blur");
    if (settings.getBoolean("patch_dof", false)) patches.add("Disable depth of field");
    if (settings.getBoolean("patch_depth_blur", false)) patches.add("Disable depth blur");
    if (settings.getBoolean("patch_shadows", false)) patches.add("Disable shadow maps");
    // For example "Disable motion blur;Disable shadow maps", or an empty string when no patch is
    // selected.
    environment.put("ISS_PATCHES", TextUtils.join(";", patches)); environment.put("TLG_BP09", "0");
    environment.put("TLG_BC_TINY", "0");
    environment.put("TLG_OUTPUT_RES", outputResolution);
    return builder.start();
  }

  @Override public void surfaceCreated(SurfaceHolder holder) {
    if (destroyed || started) return; started = true;
    // The bridge is started before the process so the present socket exists; any result not
    // starting with "bridge running:" aborts the launch.
    try { String result = IssPresent.start(holder, base + "/present.sock", "stretch".equals(screenMode));
      record(result); updateDisplayRate(); if (!result.startsWith("bridge running:")) { error(result); return; }
      // Waits up to 5000 ms for the audio FIFO before launching the game.
      audio.start(); if (!audio.awaitReady(5000)) { error(AppLanguage.text("Audio FIFO did not start", "O áudio FIFO não iniciou")); return; }
      // The session guard is held until the process has exited and been reaped, then released when
      // the try block closes.
      worker.execute(() -> { try (BionicSession.Guard ignoredLifetime = BionicSession.acquire(getFilesDir())) {
          BionicSaveArchive.recover(new File(base, "user/savedata"));
          // Checking the flags and starting the process under the lock means a concurrent destroy
          // or restart either prevents the start or finds the process and kills it.
          synchronized (this) { if (destroyed || restarting) return; record("Executing native Bionic inFAMOUS"); game = process("/system/bin/sh", base + "/run-bionic.sh"); }
          boolean interrupted = false;
          try { try (InputStream output = game.getInputStream(); FileOutputStream log = new FileOutputStream(new File(files, "iss.log"), true)) {
              // Copies output until read returns -1 at end of stream, which comes when the process
              // closes its output.
              byte[] buffer = new byte[65536]; int bytes; while ((bytes = output.read(buffer)) > 0) log.write(buffer, 0, bytes); }
            int code = game.waitFor(); record("Bionic game exited " + code);
            // An exit caused by destroy or restart is expected, so only other exits are shown.
            if (!destroyed && !restarting) error(AppLanguage.text("Game stopped (", "O jogo parou (") + code + AppLanguage.text("). Export log.", "). Exporte o log."));
          } finally { if (game.isAlive()) game.destroyForcibly(); while (true) { try { game.waitFor(); break; } catch (InterruptedException postCleanupInterrupted) { interrupted = true; } }
            if (interrupted) Thread.currentThread().interrupt(); }
        } catch (Exception e) { if (!destroyed) error(e.toString()); } });
      poll(); } catch (Exception e) { error(e.toString()); }
  }

  private void showGraffitiGuideIfRequested() {
    if (destroyed || failed || graffitiGuideDialog != null) return;
    File marker = new File(base, "android-pad.state.guide");
    // The marker file requests the guide; the non-null dialog field keeps a second dialog from
    // opening while one is showing.
    if (!marker.isFile()) return; graffitiGuideDialog = new AlertDialog.Builder(this)
        .setTitle(AppLanguage.text("Graffiti without a gyroscope", "Grafite sem giroscópio"))
        .setMessage(AppLanguage.text("L3 + R3: toggle sensor mode and hold the can sideways.\n\n", "L3 + R3: ativar ou desativar o modo sensor e segurar a lata de lado.\n\n")
            + AppLanguage.text("✕ (X): shake the can.\n\n", "✕ (X): sacudir a lata.\n\n")
            + AppLanguage.text("R2: spray. Aim with the left stick; small movements improve precision.\n\n", "R2: pintar. Mire com o analógico esquerdo; movimentos pequenos dão mais precisão.\n\n")
            + AppLanguage.text("L3 + R3 again: return to walking.", "L3 + R3 novamente: voltar a andar."))
        .setPositiveButton(AppLanguage.text("Done", "Entendi"), (d, which) -> { }).create();
    // Deleting the marker on dismiss shows the guide once per request.
    graffitiGuideDialog.setOnDismissListener(d -> { if (marker.exists() && !marker.delete()) record("Could not delete graffiti guide marker"); graffitiGuideDialog = null; });
    graffitiGuideDialog.show(); record("Native Android graffiti guide displayed (no ImGui Vulkan dependency)");
  }

  private long lastFrames = -1;
  private float lastObservedRefresh = -1;
  /**
   * Runs once a second on the main thread until destroyed; onDestroy also removes the pending
   * posts.
   */
  private void poll() {
    if (destroyed) return;
    float observedRefresh = getWindowManager().getDefaultDisplay().getRefreshRate();
    if (observedRefresh != lastObservedRefresh) { lastObservedRefresh = observedRefresh;
      record("Display: Android reports " + observedRefresh + " Hz"); }
    showGraffitiGuideIfRequested();
    // The status text is hidden only when no error has been shown.
    long frames = IssPresent.frames(); if (!failed && frames > 0) status.setVisibility(View.GONE);
    // lastFrames is set only once, so the first-frame message is logged a single time.
    if (frames > 0 && lastFrames < 0) { record("Bionic direct AHardwareBuffer frames active"); lastFrames = frames; }
    main.postDelayed(this::poll, 1000);
  }

  /**
   * Callable from any thread; only the view update is posted to the main thread.
   */
  private void error(String message) { failed = true; record("ERROR: " + message); main.post(() -> { status.setText(message); status.setVisibility(View.VISIBLE); }); }

  @Override public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) { }
  @Override public void surfaceDestroyed(SurfaceHolder holder) { }

  /**
   * Kills the game, then queues a task behind the session on the worker, so recreate runs after
   * cleanup; restarting keeps the session from reporting the kill as an error.
   */
  private void restartGame() {
    if (restarting || destroyed) return; restarting = true; status.setText(AppLanguage.text("Restarting inFAMOUS…", "Reiniciando inFAMOUS…"));
    status.setVisibility(View.VISIBLE);
    synchronized (this) { if (game != null) game.destroyForcibly(); }
    worker.execute(() -> main.post(() -> { if (!destroyed) recreate(); }));
  }

  @Override protected void onActivityResult(int request, int result, Intent data) {
    super.onActivityResult(request, result, data);
    // Driver settings handles its own request codes first.
    if (BionicDriverSettings.result(this, request, result, data)) return;
    if (request == FramegenSettings.IMPORT_DLL && result == RESULT_OK && data != null && data.getData() != null) {
      FramegenSettings.importDll(this, data.getData(), null); }
  }

  @Override public void onBackPressed() { if (menu != null) menu.toggle(); }
  @Override public boolean dispatchKeyEvent(KeyEvent event) {
    int code = event.getKeyCode();
    // Back and Mode toggle the menu on release; the press is also consumed so it never reaches the
    // pad.
    if (code == KeyEvent.KEYCODE_BACK || code == KeyEvent.KEYCODE_BUTTON_MODE) {
      if (event.getAction() == KeyEvent.ACTION_UP && menu != null) menu.toggle();
      return true;
    }
    // While the menu is open, keys go to normal view dispatch instead of the pad.
    if (menu != null && menu.opened()) {
      if (code == KeyEvent.KEYCODE_BUTTON_B) { // Gamepad B closes the open menu.
        if (event.getAction() == KeyEvent.ACTION_UP) menu.close();
        return true;
      }
      return super.dispatchKeyEvent(event);
    }
    return (pad != null && pad.key(event)) || super.dispatchKeyEvent(event);
  }

  private float edgeX, edgeY; private boolean edgeGesture, swipeConsumed;
  @Override public boolean dispatchTouchEvent(MotionEvent event) {
    float density = getResources().getDisplayMetrics().density; int action = event.getActionMasked();
    if (action == MotionEvent.ACTION_DOWN) { edgeX = event.getX(); edgeY = event.getY();
      // An edge gesture can start only within 24 dp of the left edge while the menu is closed.
      edgeGesture = menu != null && !menu.opened() && edgeX < 24 * density; swipeConsumed = false; }
    // After a swipe toggles the menu, the rest of that gesture is swallowed until up or cancel.
    if (swipeConsumed) { if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) swipeConsumed = false; return true; }
    if (action == MotionEvent.ACTION_MOVE && menu != null) {
      float dx = event.getX() - edgeX, dy = event.getY() - edgeY;
      // At density 3: a swipe starting below x=72 px opens the menu after moving more than 165 px
      // right, and a swipe while open closes it after 210 px left, both with vertical drift under
      // 240 px.
      if ((edgeGesture && dx > 55 * density && Math.abs(dy) < 80 * density)
          || (menu.opened() && dx < -70 * density && Math.abs(dy) < 80 * density)) {
        // A cancel copy goes to the views first so the overlay releases any button the finger was
        // holding.
        MotionEvent cancel = MotionEvent.obtain(event); cancel.setAction(MotionEvent.ACTION_CANCEL);
        super.dispatchTouchEvent(cancel); cancel.recycle();
        menu.toggle(); edgeGesture = false; swipeConsumed = true; return true; } }
    return super.dispatchTouchEvent(event);
  }

  @Override public boolean onGenericMotionEvent(MotionEvent event) {
    // Joystick motion reaches the pad only while the menu is closed.
    if (menu != null && menu.opened()) return super.onGenericMotionEvent(event);
    return (pad != null && pad.motion(event)) || super.onGenericMotionEvent(event);
  }
  /**
   * Resetting the pad on pause clears buttons that would otherwise stay held.
   */
  @Override protected void onPause() { super.onPause(); if (menu != null) menu.pause(); if (pad != null) pad.reset(); if (audio != null) audio.pause(); }
  @Override protected void onResume() { super.onResume(); applyFullscreen(); if (audio != null) audio.resume(); if (menu != null) menu.resume(); }
  /**
   * The flag is set and the game killed under the lock shared with the worker's launch step.
   */
  @Override protected void onDestroy() { synchronized (this) { destroyed = true; if (game != null) game.destroyForcibly(); }
    main.removeCallbacksAndMessages(null);
    // The dismiss listener is removed first, so dismissing here keeps the marker file.
    if (graffitiGuideDialog != null) { graffitiGuideDialog.setOnDismissListener(null); graffitiGuideDialog.dismiss(); graffitiGuideDialog = null; }
    // shutdown lets any queued worker task finish but accepts no new tasks.
    if (menu != null) menu.destroy(); IssPresent.stop(); if (audio != null) audio.stop(); worker.shutdown(); super.onDestroy(); }
}
