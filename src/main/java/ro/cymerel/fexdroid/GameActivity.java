/*
 * Runs a glibc Linux game on Android behind an X display. onCreate builds the screen (a surface, a
 * touch overlay and a status text) and the pad and audio bridges. surfaceCreated then uses the
 * single worker thread to start a shared-memory daemon and Xvfb through the glibc loader. When
 * Xvfb prints its shared-memory id, attach hands the Surface to DisplayBridge, connects XInput and
 * starts the game script if none was started, copying its output into iss.log. shmid, started and
 * game are shared by the worker and main threads, and poll, error and onDestroy report on or stop
 * what was started.
 */
package ro.cymerel.fexdroid;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class GameActivity extends Activity implements SurfaceHolder.Callback {
  /**
   * Worker-thread code posts through this handler to reach views and the Surface on the main
   * thread.
   */
  private final Handler main = new Handler(Looper.getMainLooper());
  /**
   * One thread, so the startup task and the game-output task run in order; the game task holds the
   * thread until the game exits.
   */
  private final ExecutorService worker = Executors.newSingleThreadExecutor();
  private FrameLayout frame;
  private SurfaceView surface;
  private TextView status;
  private Process xvfb, game;
  private String root, base, files, screenMode;
  private AudioBridge audio;
  private PadBridge pad;
  /**
   * -1 until Xvfb reports its segment; a value of 0 or more means the display is up and a new
   * surface only needs attach.
   */
  private int shmid = -1, displayLogLines;
  private long attachedAtMs;
  /**
   * Volatile because these flags are written on one thread and read on the other.
   */
  private volatile boolean started, failed, destroyed;
  /**
   * Reset on each attach so each poll message is written at most once per attach.
   */
  private boolean directLogged, fallbackLogged;

  /**
   * Synchronized because the worker, the main thread and error all append to the same log; does
   * nothing until onCreate sets files.
   */
  private synchronized void record(String message) {
    if (files == null) return;
    try (FileOutputStream output = new FileOutputStream(new File(files, "iss.log"), true)) {
      // The appended literal backslash-n and any in the message are both turned into real
      // newlines, so "a\\nb" logs as two lines.
      output.write(("[Android] " + message + "\\n").replace("\\n", "\n").getBytes(StandardCharsets.UTF_8));
    } catch (IOException ignored) {}
  }

  @Override public void onCreate(Bundle saved) {
    super.onCreate(saved);
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    SharedPreferences prefs = getSharedPreferences("iss", MODE_PRIVATE);
    // A stored "fill" is treated as "stretch"; "crop" covers the frame, and any other value fits
    // inside it.
    screenMode = prefs.getString("display_mode", "fill");
    if ("fill".equals(screenMode)) screenMode = "stretch";
    getWindow().getDecorView().setSystemUiVisibility(
      View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    files = getFilesDir().getPath();
    root = files + "/rootfs";
    base = files + "/issport";
    // Opened without append, so each launch starts a fresh log before record appends to it.
    try (FileOutputStream startupLog = new FileOutputStream(new File(files, "iss.log"), false)) {
      startupLog.write(("ISS Android glibc startup log — " + getPackageName() + "\n")
        .getBytes(StandardCharsets.UTF_8));
    } catch (IOException ignored) {}
    record("Activity created; prepare display and audio (no game launched yet)");
    // Removes any old guide state file before PadBridge is built over the same directory.
    new File(base, "android-pad.state.guide").delete();
    pad = new PadBridge(new File(base, "android-pad.state"));
    audio = new AudioBridge(new File(base, "audio.fifo"));
    frame = new FrameLayout(this);
    frame.setBackgroundColor(Color.BLACK);
    surface = new SurfaceView(this);
    frame.addView(surface);
    frame.addView(new TouchControllerOverlay(this, pad, false));
    status = new TextView(this);
    status.setText("Starting inFAMOUS Second Son…");
    status.setTextColor(0xffe0c891);
    status.setTextSize(18);
    status.setGravity(Gravity.CENTER);
    frame.addView(status);
    setContentView(frame);
    // Recomputes the surface size on every layout change, such as rotation, and the post covers
    // the first layout.
    frame.addOnLayoutChangeListener((view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) ->
      updateVideoSize());
    frame.post(this::updateVideoSize);
    // Registered last, so surfaceCreated sees every field already set.
    surface.getHolder().addCallback(this);
  }

  private void updateVideoSize() {
    if (frame == null || surface == null) return;
    int availableWidth = frame.getWidth();
    int availableHeight = frame.getHeight();
    if (availableWidth <= 0 || availableHeight <= 0) return;

    // Scale maps the 1280x720 display into the frame; on a 2400x1080 frame the fit scale is
    // min(1.875, 1.5) = 1.5 (1920x1080) and crop is max = 1.875 (2400x1350, centred with top and
    // bottom cut off).
    float scale;
    if ("crop".equals(screenMode)) {
      scale = Math.max(availableWidth / 1280f, availableHeight / 720f);
    } else {
      scale = Math.min(availableWidth / 1280f, availableHeight / 720f);
    }

    int width = "stretch".equals(screenMode) ? availableWidth : Math.max(1, Math.round(1280f * scale));
    int height = "stretch".equals(screenMode) ? availableHeight : Math.max(1, Math.round(720f * scale));

    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) surface.getLayoutParams();
    // Layout params are set only when they differ, so a layout pass that changes nothing does not
    // request another.
    if (params.width != width || params.height != height || params.gravity != Gravity.CENTER) {
      params.width = width;
      params.height = height;
      params.gravity = Gravity.CENTER;
      surface.setLayoutParams(params);
    }
  }

  private Process process(String... command) throws IOException {
    // stderr is merged into stdout so callers read a single stream.
    ProcessBuilder builder = new ProcessBuilder(command).redirectErrorStream(true);
    Map<String, String> environment = builder.environment();
    // Clears the inherited environment so the child sees only the variables set below.
    environment.clear();
    environment.put("PATH", root + "/usr/bin:" + root + "/bin:/system/bin");
    environment.put("HOME", files + "/home/iss");
    environment.put("LANG", "C.UTF-8");
    environment.put("TMPDIR", root + "/tmp");
    environment.put("XDG_RUNTIME_DIR", root + "/tmp");
    environment.put("FXD_FILES", files);
    environment.put("FXD_ROOT", root);
    environment.put("FXD_SHM_SOCKET", root + "/tmp/.fxshm/sock");
    environment.put("FEXDROID_PRESENT", root + "/tmp/fxpresent.sock");
    environment.put("LD_LIBRARY_PATH", base + "/lib:" + root + "/usr/lib/aarch64-linux-gnu:"
      + root + "/usr/lib:" + root + "/usr/lib/aarch64-linux-gnu/pulseaudio");
    // ProcessBuilder's environment map rejects null values, so a missing game_dir extra makes this
    // put throw.
    environment.put("ISS_GAME_DIR", getIntent().getStringExtra("game_dir"));
    environment.put("ISS_ANDROID_INPUT", "1");
    SharedPreferences prefs = getSharedPreferences("iss", MODE_PRIVATE);
    environment.put("TLG_SHOW_FPS", prefs.getBoolean("show_fps", false) ? "1" : "0");
    environment.put("TLG_ANDROID_FPS_ONLY", "1");
    String renderSize = prefs.getString("output_res", "1920x1080");
    // Any stored value other than "1280x720" is sent as 1920x1080.
    environment.put("TLG_OUTPUT_RES", "1280x720".equals(renderSize) ? "1280x720" : "1920x1080");
    ArrayList<String> patches = new ArrayList<>();
    // "native" or an unknown value adds no resolution patch; an empty list joins to an empty
    // ISS_PATCHES.
    String internalRes = prefs.getString("internal_res", "native");
    if ("720p".equals(internalRes)) patches.add("Render resolution 1280x720");
    else if ("900p".equals(internalRes)) patches.add("Render resolution 1600x900");
    if (prefs.getBoolean("patch_motion_blur", false)) patches.add("Disable motion blur");
    if (prefs.getBoolean("patch_dof", false)) patches.add("Disable depth of field");
    if (prefs.getBoolean("patch_depth_blur", false)) patches.add("Disable depth blur");
    environment.put("ISS_PATCHES", TextUtils.join(";", patches));
    environment.put("TLG_BP09", "0");
    environment.put("TLG_BC_TINY", "0");
    // command[0] is the loader, so command[1] is the program; only Xvfb gets the preload library.
    if (command.length > 1 && command[1].endsWith("/Xvfb"))
      environment.put("LD_PRELOAD", root + "/usr/lib/fexdroid/libfxpath.so");
    return builder.start();
  }

  @Override public void surfaceCreated(SurfaceHolder holder) {
    // The display already exists, so a recreated surface is only re-attached.
    if (shmid >= 0) {
      attach(holder);
      return;
    }
    // Guards against a second startup when the surface is recreated before Xvfb has reported its
    // shmid.
    if (started) return;
    started = true;
    worker.execute(() -> {
      try {
        record("Preparing Xvfb filesystem, app UID and audio bridge");
        new File(root, "tmp/.fxshm").mkdirs();
        new File(root, "tmp/.X11-unix").mkdirs();
        new File(files, "home/iss").mkdirs();
        // Removes a stale display lock and socket from an earlier run so Xvfb can take display :0.
        new File(root, "tmp/.X0-lock").delete();
        new File(root, "tmp/.X11-unix/X0").delete();
        // Minimal passwd/group entries for root and the app UID.
        try (PrintWriter passwd = new PrintWriter(new File(root, "etc/passwd"));
             PrintWriter group = new PrintWriter(new File(root, "etc/group"))) {
          int uid = android.os.Process.myUid();
          passwd.println("root:x:0:0:root:/root:/bin/sh");
          passwd.println("user:x:" + uid + ":" + uid + ":inFAMOUS:" + files + "/home/iss:" + root + "/bin/sh");
          group.println("root:x:0:");
          group.println("user:x:" + uid + ":");
        }
        audio.start();
        // Waits up to 5 seconds, then aborts startup through the catch below.
        if (!audio.awaitReady(5000)) throw new IOException("Audio bridge did not start.");
        record("Audio bridge ready");
        String ld = root + "/usr/lib/aarch64-linux-gnu/ld-linux-aarch64.so.1";
        record("Starting shared-memory daemon");
        // The daemon is expected to exit with code 0 within 10 seconds once it is ready; on a
        // timeout it is killed, and a non-zero code is reported with the size of its output.
        Process shm = process(ld, root + "/usr/libexec/fxshmd", "--dir", root + "/tmp/.fxshm");
        if (!shm.waitFor(10, TimeUnit.SECONDS)) { shm.destroy(); throw new IOException("Shared memory startup timed out."); }
        if (shm.exitValue() != 0) throw new IOException("Shared memory service failed (" + shm.exitValue() + "): "
          + RuntimeInstaller.read(shm.getInputStream()).length + " bytes output");
        record("Shared-memory daemon ready");
        record("Starting Xvfb glibc display");
        xvfb = process(ld, root + "/usr/bin/Xvfb", ":0", "-screen", "0", "1280x720x24",
                       "-shmem", "-ac", "-nolisten", "tcp", "-pn");
        // Watchdog: if no shmid has been read 15 seconds after launch, Xvfb is killed and an error
        // shown; onDestroy removes it.
        main.postDelayed(() -> {
          if (shmid < 0 && !destroyed) {
            if (xvfb != null) xvfb.destroy();
            error("Display startup timed out.");
          }
        }, 15000);
        BufferedReader reader = new BufferedReader(new InputStreamReader(xvfb.getInputStream()));
        Pattern pattern = Pattern.compile("screen 0 shmid (\\d+)");
        String line;
        // Reads Xvfb output until the shmid line, end of stream (Xvfb exited) or destruction.
        while ((line = reader.readLine()) != null && !destroyed) {
          // Log at most 160 startup lines, each cut to 512 characters.
          if (displayLogLines++ < 160)
            record("Xvfb: " + line.substring(0, Math.min(line.length(), 512)));
          Matcher match = pattern.matcher(line);
          if (match.find()) {
            shmid = Integer.parseInt(match.group(1));
            record("Xvfb ready, shmid=" + shmid);
            // attach touches the Surface and views, so it runs on the main thread.
            main.post(() -> attach(surface.getHolder()));
            break;
          }
        }
        if (shmid < 0) throw new IOException("Display failed to initialize.");
        // Keeps reading Xvfb output after startup so a full pipe cannot block the display server.
        Thread drain = new Thread(() -> {
          try { while (reader.readLine() != null) {} } catch (IOException ignored) {}
        }, "X11-log");
        drain.setDaemon(true);
        drain.start();
      } catch (Exception exception) {
        error(exception.toString());
      }
    });
  }

  private void attach(SurfaceHolder holder) {
    // Returns without error if destroyed or the Surface is not valid; the next surfaceCreated
    // tries again.
    if (destroyed || !holder.getSurface().isValid()) return;
    record("Attaching Xvfb shared memory to Android Surface");
    String bridge = DisplayBridge.start(holder.getSurface(), root + "/tmp/.fxshm/sock", shmid, 60,
                                       root + "/tmp/fxpresent.sock");
    record("DisplayBridge result: " + bridge);
    // Only a result starting with "bridge running:" counts as success; any other text is shown as
    // the error.
    if (!bridge.startsWith("bridge running:")) {
      error(bridge);
      return;
    }
    // Restarting the clock on each attach makes the 60-second fallback check count from the latest
    // attach.
    attachedAtMs = SystemClock.uptimeMillis();
    directLogged = false;
    fallbackLogged = false;
    XInput.connect(0);
    // Later attaches reuse the game already started.
    if (game == null)
      worker.execute(() -> {
        try {
          record("Running game preflight /system/bin/sh -> explicit glibc loader");
          game = process("/system/bin/sh", base + "/run-iss.sh");
          try (InputStream input = game.getInputStream();
               OutputStream output = new FileOutputStream(new File(files, "iss.log"), true)) {
            byte[] buffer = new byte[65536];
            int count;
            while ((count = input.read(buffer)) > 0) output.write(buffer, 0, count);
          }
          int code = game.waitFor();
          record("Game process exit=" + code);
          // onDestroy kills the game, so an exit after destruction is logged but not shown.
          if (!destroyed) error("Game stopped (" + code + "). Export the log from the launcher.");
        } catch (Exception exception) {
          error(exception.toString());
        }
      });
    poll();
  }

  /**
   * Runs once a second on the main thread until destruction; each attach calls it.
   */
  private void poll() {
    if (destroyed) return;
    long frames = DisplayBridge.frames();
    // A shown error stays visible because failed blocks hiding the status.
    if (!failed && frames > 0) status.setVisibility(View.GONE);
    long directFrames = DisplayBridge.directFrames();
    if (directFrames > 0 && !directLogged) {
      directLogged = true;
      record("DIRECT_PRESENT_ACTIVE: " + directFrames + " complete Mesa frames, total displayed=" + frames);
    } else if (directFrames == 0 && !fallbackLogged && frames > 0
               && SystemClock.uptimeMillis() - attachedAtMs >= 60000) {
      fallbackLogged = true;
      record("WARNING: no direct Mesa frames after 60s; Xvfb polling fallback can cause horizontal tearing");
    }
    main.postDelayed(this::poll, 1000);
  }

  /**
   * Callable from any thread; failed stops poll from hiding the message posted here.
   */
  private void error(String message) {
    failed = true;
    record("ERROR: " + message);
    main.post(() -> { status.setVisibility(View.VISIBLE); status.setText(message); });
  }

  @Override public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {}
  /**
   * Only the presenting bridge stops; Xvfb and the game keep running so a new surface can
   * re-attach.
   */
  @Override public void surfaceDestroyed(SurfaceHolder holder) { DisplayBridge.stop(); }
  @Override public boolean dispatchKeyEvent(KeyEvent event) {
    return (pad != null && pad.key(event)) || super.dispatchKeyEvent(event);
  }
  @Override public boolean onGenericMotionEvent(MotionEvent event) {
    return (pad != null && pad.motion(event)) || super.onGenericMotionEvent(event);
  }
  @Override protected void onPause() {
    super.onPause();
    // Clears pad state while paused.
    if (pad != null) pad.reset();
    if (audio != null) audio.pause();
  }
  @Override protected void onResume() {
    super.onResume();
    if (audio != null) audio.resume();
  }

  @Override protected void onDestroy() {
    // Set first so worker loops, attach and poll stop before the processes are killed.
    destroyed = true;
    // Drops the pending watchdog and poll callbacks.
    main.removeCallbacksAndMessages(null);
    if (game != null) game.destroy();
    if (xvfb != null) xvfb.destroy();
    DisplayBridge.stop();
    if (audio != null) audio.stop();
    worker.shutdownNow();
    super.onDestroy();
  }
}
