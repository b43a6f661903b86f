/*
 * Exercises the in-game screen and the pieces it uses under Robolectric. It covers opening
 * BionicGameActivity with an installed runtime and a game folder, the audio FIFO bridge,
 * display-rate selection, the player menu and the graffiti guide. It also covers the draggable
 * performance HUD and the text parsers behind its metrics. open stores its controller in screen so
 * close can pause, stop and destroy it after every test, ending the game process the screen
 * started. Tests that need only a window build a plain Activity instead.
 */
package ro.cymerel.fexdroid;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowDisplayManager;

@RunWith(RobolectricTestRunner.class)
public class GameScreenTest {
    /**
     * Serves as the game folder open fills and as the home of the audio FIFO.
     */
    @Rule public TemporaryFolder folder = new TemporaryFolder();

    private ActivityController<BionicGameActivity> screen;

    /** Destroying the screen ends its game process, as Android does. */
    @org.junit.After public void close() { if (screen != null) screen.pause().stop().destroy(); }

    /** The game screen as PLAY opens it: runtime installed, game folder given. */
    private ActivityController<BionicGameActivity> open() throws Exception {
        // Storage, then the runtime, then the game files, so all three are in place when setup
        // runs the activity through onCreate and onResume.
        Support.storage();
        BionicRuntimeInstaller.install(org.robolectric.RuntimeEnvironment.getApplication());
        Support.game(folder.getRoot(), "CUSA00004");
        return screen = Robolectric.buildActivity(BionicGameActivity.class, new Intent().putExtra("game_dir", folder.getRoot().getPath())).setup();
    }

    /** The on-screen controller, laid over the game surface. */
    private static View overlay(Activity game) { return ((android.view.ViewGroup) ((android.view.ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1); }

    /**
     * Advances the main looper's fake clock so timers the screen posts fire without real waiting.
     */
    private static void seconds(int count) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(count)); }

    @Test public void theGameScreenOpensAndItsSurfaceStartsThePresentAndAudioBridges() throws Exception {
        BionicGameActivity game = open().get();
        File files = game.getFilesDir();
        // The present bridge logs its socket path once the surface is up; the state files checked
        // next are expected only after that point.
        Support.waitFor(() -> RuntimeTest.log(game).contains("bridge running: bionic present on " + files + "/issport/present.sock"));
        assertTrue(new File(files, "issport/audio.fifo.ready").isFile());
        assertTrue(new File(files, "issport/performance.state").isFile());
        assertTrue(new File(files, "issport/android-pad.state").isFile());
        assertEquals(View.VISIBLE, overlay(game).getVisibility());
        // Fit keeps 16:9 inside the frame; Fullscreen crop covers it.
        View frame = (View) overlay(game).getParent(), surface = ((android.view.ViewGroup) frame).getChildAt(0);
        // Lets layout finish so frame has its measured size.
        Support.idle();
        // 16:9 holds when width × 9 equals height × 16. The allowed 16 is one pixel of rounding in
        // height, e.g. width 1280 and height 720 give 11520 on both sides.
        assertEquals(surface.getLayoutParams().width * 9, surface.getLayoutParams().height * 16, 16);
        assertEquals(frame.getWidth(), surface.getLayoutParams().width);
        // Fullscreen with "crop" fills the frame's height and lets the width run past the frame.
        game.getSharedPreferences("iss", 0).edit().putBoolean("fullscreen", true).putString("display_mode", "crop").commit();
        // Pausing and resuming makes the screen apply the changed preferences.
        screen.pause().resume(); Support.idle();
        assertEquals(frame.getHeight(), surface.getLayoutParams().height);
        assertTrue(surface.getLayoutParams().width > frame.getWidth());
    }

    @Test public void theAudioBridgePlaysWhatTheFifoCarriesAndStopsCleanly() throws Exception {
        File fifo = new File(folder.getRoot(), "audio.fifo");
        AtomicInteger played = new AtomicInteger();
        ShadowAudioTrack.OnAudioDataWrittenListener listener = (track, data, format) -> played.addAndGet(data.length);
        ShadowAudioTrack.addAudioDataListener(listener);
        // The bridge owns the FIFO at this path and a ".ready" marker beside it.
        AudioBridge audio = new AudioBridge(fifo);
        // Threads alive before start, so the bridge's reader can be told apart as the new thread
        // whose name ends in "-audio".
        java.util.Set<Thread> others = Thread.getAllStackTraces().keySet();
        audio.start();
        assertTrue(audio.awaitReady(5000));
        Thread first = Thread.getAllStackTraces().keySet().stream().filter(t -> !others.contains(t) && t.getName().endsWith("-audio")).findFirst().get();
        // Mask 0170000 keeps the file-type bits of the POSIX mode, and 010000 is a FIFO, so start
        // made a named pipe, not a regular file.
        assertEquals(010000, (int) Files.getAttribute(fifo.toPath(), "unix:mode") & 0170000);
        // Whole 4-byte frames reach the track; the odd two bytes wait for the rest of their frame.
        try (FileOutputStream out = new FileOutputStream(fifo)) { out.write(new byte[4098]); out.write(new byte[2]); }
        // 4098 bytes are 1024 frames plus 2 bytes, and the extra 2 complete frame 1025. The
        // listener reaching 4100 shows the split frame was joined, not dropped.
        Support.waitFor(() -> played.get() == 4100);
        audio.stop();
        // stop removes the ready marker, after which awaitReady times out.
        assertFalse(new File(folder.getRoot(), "audio.fifo.ready").exists());
        assertFalse(audio.awaitReady(100));
        // Started again before the first reader saw the stop: that reader ends once it wakes.
        audio.start();
        assertTrue(audio.awaitReady(5000));
        // Each write opens the FIFO and wakes the old reader; the loop keeps writing frames until
        // that thread has ended.
        Support.waitFor(() -> { try (FileOutputStream out = new FileOutputStream(fifo)) { out.write(new byte[4]); } catch (java.io.IOException e) { throw new AssertionError(e); } return !first.isAlive(); });
        audio.stop();
        // The listener is registered statically on ShadowAudioTrack, so removing it keeps it from
        // counting audio in other tests.
        ShadowAudioTrack.removeAudioDataListener(listener);
    }

    @Test public void theDisplayRateIsTheLowestModeReachingLimitTimesMultiplier() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Display.Mode current = activity.getWindowManager().getDefaultDisplay().getMode();
        int w = current.getPhysicalWidth(), h = current.getPhysicalHeight();
        // Four rates at the current size, plus a 240 Hz mode at a different width that must never
        // be chosen.
        ShadowDisplayManager.setSupportedModes(Display.DEFAULT_DISPLAY, new Display.Mode(1, w, h, 60), new Display.Mode(2, w, h, 90),
                new Display.Mode(3, w, h, 120), new Display.Mode(4, w, h, 144), new Display.Mode(5, w + 1, h, 240));
        activity.getSharedPreferences("iss", 0).edit().putInt("fps_limit", 60).putInt("fg_multiplier", 2).commit();
        // 60 fps × 2 = 120, and the lowest mode reaching 120 is mode 3.
        assertEquals(120f, BionicDisplayRate.apply(activity), 0);
        assertEquals(3, activity.getWindow().getAttributes().preferredDisplayModeId);
        activity.getSharedPreferences("iss", 0).edit().putInt("fps_limit", 30).putInt("fg_multiplier", 7).commit();
        // The answer 60 shows a multiplier of 7 is not used as given, since 30 × 7 = 210 would
        // have led to 144.
        assertEquals(60f, BionicDisplayRate.apply(activity), 0);
        // Nothing reaches 240 at this resolution: the highest rate there.
        activity.getSharedPreferences("iss", 0).edit().putInt("fps_limit", 240).putInt("fg_multiplier", 0).commit();
        assertEquals(144f, BionicDisplayRate.apply(activity), 0);
    }

    @Test public void thePlayerMenuOpensByEdgeSwipeBackAndModeAndClosesWithB() throws Exception {
        BionicGameActivity game = open().get();
        // Before any swipe the menu's handle is not in the view tree.
        View handle = Support.find(game.getWindow().getDecorView(), "Swipe left");
        assertNull(handle);
        // A touch starting 5 pixels from the left edge and moving 65 pixels inward counts as the
        // edge swipe.
        game.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 200, 0));
        game.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 70, 205, 0));
        game.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 70, 205, 0));
        assertTrue(Support.find(game.getWindow().getDecorView(), "Swipe left or press B").isShown());
        // B closes the menu, Back opens it again and MODE closes it, so each key's effect shows in
        // the next assertion.
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_B));
        assertFalse(Support.find(game.getWindow().getDecorView(), "Resume game").isShown());
        game.onBackPressed();
        assertTrue(Support.find(game.getWindow().getDecorView(), "Resume game").isShown());
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_MODE));
        assertFalse(Support.find(game.getWindow().getDecorView(), "Resume game").isShown());
    }

    @Test public void thePlayerMenuRowsReachTheirSettingsAndRestartAsks() throws Exception {
        ActivityController<BionicGameActivity> controller = open();
        BionicGameActivity game = controller.get();
        game.onBackPressed();
        Support.click(game, "On-screen controller");
        // The row turns the overlay preference from its default true to false.
        assertFalse(game.getSharedPreferences("iss", 0).getBoolean("controller_overlay", true));
        Support.click(game, "Input mode");
        assertTrue(Support.texts(game.getWindow().getDecorView()).contains("Menu"));
        Support.click(game, "Control layout");
        assertTrue(Support.texts(game.getWindow().getDecorView()).contains("Classic"));
        Support.click(game, "FPS and synchronization");
        assertTrue(Support.dialogTexts().contains("FPS limit"));
        Support.dialog().dismiss();
        Support.click(game, "Resume game");
        // The overlay stays hidden after resuming because its preference was turned off above.
        assertEquals(View.GONE, overlay(game).getVisibility());
        // A marker in iss.log. The restart rewrites the log, so the marker disappearing and the
        // start-up line returning show the game process really started again.
        Files.write(new File(game.getFilesDir(), "iss.log").toPath(), "before restart".getBytes());
        game.onBackPressed();
        Support.click(game, "Restart game");
        assertTrue(Support.dialogTexts().contains("Restart inFAMOUS?"));
        Support.click(game, "Restart");
        Support.waitFor(() -> !RuntimeTest.log(game).contains("before restart"));
        assertTrue(RuntimeTest.log(game).contains("Activity initialized"));
    }

    @Test public void theGraffitiGuideShowsOncePerMarker() throws Exception {
        BionicGameActivity game = open().get();
        // The pad bridge's guide marker; the screen polls for it and shows the guide when it
        // appears.
        File marker = new File(game.getFilesDir(), "issport/android-pad.state.guide");
        assertTrue(marker.createNewFile());
        // Two seconds of fake time let the poll run.
        seconds(2);
        assertTrue(Support.dialogTexts().contains("Graffiti without a gyroscope"));
        Support.click(game, "Done");
        // Done deletes the marker, so later polls find nothing until the marker is created again.
        assertFalse(marker.exists());
        seconds(2);
        assertNull(Support.dialog());
        assertTrue(marker.createNewFile());
        seconds(2);
        assertTrue(Support.dialogTexts().contains("Graffiti without a gyroscope"));
    }

    @Test public void theHudSnapsWhereItIsDroppedAndSavesItsAnchor() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File ini = new File(activity.getFilesDir(), "issport/hud.ini");
        ini.getParentFile().mkdirs();
        // A comment line and an unknown key, which saving must keep in place.
        Files.write(ini.toPath(), "# kept\nshow_fps=1\ncustom=7\n".getBytes());
        PerfHudOverlay hud = new PerfHudOverlay(activity);
        hud.setConfiguration(HudConfig.load(ini));
        // A 1280 × 720 HUD. The touch at 1265, 20 is claimed, so it lands on the HUD in the
        // top-right area before any move.
        hud.layout(0, 0, 1280, 720);
        assertTrue(hud.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1265, 20, 0)));
        hud.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 100, 690, 0));
        // Dropped near the bottom-left, the HUD snaps to corner 0 with vertical anchor 2 and zero
        // offsets.
        hud.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 100, 690, 0));
        HudConfig saved = HudConfig.load(ini);
        assertEquals(0, saved.anchor);
        assertEquals(2, saved.vertical);
        // The anchor keys are appended after the kept lines, in this order.
        assertEquals("# kept\nshow_fps=1\ncustom=7\noverlay_corner=0\noverlay_anchor_y=2\noverlay_offset_x=0\noverlay_offset_y=0\n", new String(Files.readAllBytes(ini.toPath())));
        // A touch outside the HUD goes to the views beneath.
        assertFalse(hud.dispatchTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_DOWN, 640, 360, 0)));
    }

    @Test public void theHudReadsProcAndSysfsText() {
        // Total is the sum of the fields, 100+0+50+800+50 = 1000, and idle is the fourth plus
        // fifth field, 800+50 = 850. A line not starting with cpu gives null.
        assertArrayEquals(new long[]{1000, 850}, PerfHudMetrics.cpuTotals("cpu  100 0 50 800 50"));
        assertNull(PerfHudMetrics.cpuTotals("intr 1 2 3"));
        // Between samples total grows by 200 and idle by 100, so the busy share is (200−100)/200 =
        // 50. With no change there is no divisor, and INVALID comes back.
        assertEquals(50, PerfHudMetrics.cpuUsage(new long[]{1000, 850}, new long[]{1200, 950}));
        assertEquals(PerfHudMetrics.INVALID, PerfHudMetrics.cpuUsage(new long[]{1000, 850}, new long[]{1000, 850}));
        // The command name itself holds parentheses, so it must be cut between the first "(" and
        // the last ")".
        String stat = "4242 (iss (probe)) S 77 4242 4242 0 -1 0 0 0 0 0 300 100 0 0";
        assertEquals("iss (probe)", PerfHudMetrics.procComm(stat));
        // The result is the parent id 77 and user plus system time, 300 + 100 = 400.
        assertArrayEquals(new long[]{77, 400}, PerfHudMetrics.procStatFields(stat));
        // 400 ticks over 2 s (3e9 − 1e9 ns) on 4 cores give 50 at 100 ticks per second: 4 s of CPU
        // out of 8.
        assertEquals(50, PerfHudMetrics.processCpuUsage(0, 400, 1_000_000_000L, 3_000_000_000L, 4));
        // 300 busy of 1200 total is 25; a total of 0 gives INVALID.
        assertEquals(25, PerfHudMetrics.gpuBusyRatio("300 1200"));
        assertEquals(PerfHudMetrics.INVALID, PerfHudMetrics.gpuBusyRatio("300 0"));
        assertEquals(45, PerfHudMetrics.mtkActive("gpu=3 ACTIVE=45 IDLE=55"));
        assertEquals(45, PerfHudMetrics.parsePercent("util: 45%"));
        // Values above 100 are capped at 100.
        assertEquals(100, PerfHudMetrics.parsePercent("250"));
        // Core loads are 50 and 100. The third core, at 0, is left out, since counting it would
        // give 50 instead of 75.
        assertEquals(75, PerfHudMetrics.cpuFreqLoad(new long[]{1200000, 2400000, 0}, new long[]{2400000, 2400000, 2400000}));
        // A negative earlier count yields no frames.
        assertEquals(0, PerfHudMetrics.diffFrames(-1, 50));
        // The arrow and the LSFG label appear only when the output rate differs from the rendered
        // rate.
        assertEquals("30→60 LSFG 2x", PerfHudMetrics.fpsSegment(30, 60, 2));
        assertEquals("30", PerfHudMetrics.fpsSegment(30, 30, 2));
    }
}
