/*
 * Drives each launcher settings dialog and checks where its choices land: SharedPreferences "iss",
 * state files under issport, hud.ini, or the renderer environment built by
 * BionicRendererSettings.environment. setUp prepares storage and opens the launcher before each
 * test, and the helpers read files from the launcher's files dir and collect the environment into
 * a map. Some checks call the settings classes' static readers directly to show how stored values
 * are interpreted, such as an out-of-range FPS limit or the display mode. shadowSeek moves a
 * SeekBar as a user drag would, so the dialog's listener records the value.
 */
package ro.cymerel.fexdroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.SeekBar;
import android.widget.Spinner;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private Activity launcher;
    private SharedPreferences prefs;

    @Before public void setUp() {
        // Storage is prepared before the launcher opens, since the launcher starts in setUp.
        Support.storage();
        launcher = Support.launcher();
        prefs = launcher.getSharedPreferences("iss", 0);
    }

    private String file(String path) throws Exception { return new String(Files.readAllBytes(new File(launcher.getFilesDir(), path).toPath())); }

    /**
     * Collects what the renderer settings write for the current prefs into a fresh map, so each
     * call reflects the latest apply.
     */
    private static Map<String, String> environment(SharedPreferences prefs) { Map<String, String> env = new HashMap<>(); BionicRendererSettings.environment(prefs, env); return env; }

    @Test public void fpsAndVsyncApplyWritesThePerformanceState() throws Exception {
        Support.click(launcher, "FPS and VSync");
        Support.click(launcher, "120 FPS");
        Support.click(launcher, "VSync");
        Support.click(launcher, "Apply");
        // Apply writes the state file as key=value lines, with complete=1 last.
        assertEquals("fps_limit=120\nvsync=0\ncomplete=1\n", file("issport/performance.state"));
        // The launcher's button shows the new summary.
        assertTrue(Support.texts(launcher.getWindow().getDecorView()).contains("FPS and VSync · 120 FPS · VSync off"));
        // A stored limit outside the choices reads as 60.
        prefs.edit().putInt("fps_limit", 90).commit();
        // 90 is not one of the choices, so the stored limit reads as 60.
        assertEquals(60, BionicPerformanceSettings.limit(prefs));
    }

    @Test public void videoChoosesFullscreenAndCropForTheGame() {
        Support.click(launcher, "Video");
        // With the default "fit" mode the crop choice starts disabled.
        assertFalse(Support.find(Support.dialog().getWindow().getDecorView(), "Proportional — crop edges").isEnabled());
        assertEquals("fit", BionicVideoSettings.gameDisplayMode(prefs));
        Support.click(launcher, "Fullscreen");
        // Fullscreen maps to the mode "stretch", and the crop choice then to "crop".
        assertEquals("stretch", BionicVideoSettings.gameDisplayMode(prefs));
        Support.click(launcher, "Proportional — crop edges");
        assertEquals("crop", BionicVideoSettings.gameDisplayMode(prefs));
    }

    @Test public void readbackApplySavesTheModeAndTheRendererEnvironmentFollows() {
        Support.click(launcher, "Readback");
        Support.click(launcher, "Precise 2");
        Support.click(launcher, "Experimental: reduce");
        Support.click(launcher, "Apply");
        // The summary names the chosen mode.
        assertEquals("Precise 2", BionicReadbackSettings.summary(launcher));
        // Precise 2 with the experimental box checked turns both the backoff and eager readback
        // on.
        assertEquals("1", environment(prefs).get("TLG_ISS_EAGER_BACKOFF_63"));
        assertEquals("1", environment(prefs).get("TLG_EAGER_READBACK"));
        // Relaxed keeps the experiments off whatever their boxes hold.
        Support.click(launcher, "Readback");
        Support.click(launcher, "Relaxed 1");
        Support.click(launcher, "Apply");
        // The box stays stored as checked, yet Relaxed 1 turns the backoff off in the environment
        // and uses mapped readback instead.
        assertTrue(prefs.getBoolean(BionicReadbackSettings.BACKOFF_KEY, false));
        assertEquals("0", environment(prefs).get("TLG_ISS_EAGER_BACKOFF_63"));
        assertEquals("1", environment(prefs).get("TLG_MAPPED_READBACK"));
    }

    @Test public void rendererCorrectionsOpenFromTheLauncherAndReachTheEnvironment() {
        // Before any change the occlusion mode defaults to "4".
        assertEquals("4", environment(prefs).get("TLG_OCCLUSION_MODE"));
        Support.click(launcher, "Renderer corrections");
        assertTrue(Support.dialogTexts().contains("Renderer corrections"));
        Support.click(launcher, "Real light occlusion");
        Support.click(launcher, "Smaller memory blocks");
        Support.click(launcher, "Done");
        // After the two toggles, occlusion becomes "3", ISS_VMA_BLOCK_MB "0" and
        // TLG_DYNAMIC_STRIDE "1".
        assertEquals("3", environment(prefs).get("TLG_OCCLUSION_MODE"));
        assertEquals("0", environment(prefs).get("ISS_VMA_BLOCK_MB"));
        assertEquals("1", environment(prefs).get("TLG_DYNAMIC_STRIDE"));
    }

    @Test public void frameGenerationNeedsTheDllWhichTheImportChecks() throws Exception {
        Support.click(launcher, "Frame generation");
        Support.click(launcher, "2× frames");
        Support.click(launcher, "Apply");
        // Without the DLL, applying a multiplier shows this message instead of saving it.
        assertTrue(Support.dialogTexts().contains("Import Lossless.dll before enabling frame generation."));
        Support.click(launcher, "Off");
        Support.click(launcher, "Apply");
        // Off can still be applied and writes multiplier=0 first.
        assertTrue(file("issport/framegen.state").startsWith("multiplier=0\n"));
        File dll = new File(launcher.getCacheDir(), "Lossless.dll");
        // Neither content is accepted: the first lacks the MZ start and the second starts with MZ
        // but is only 4 bytes long.
        for (byte[] content : new byte[][]{"PE not MZ".getBytes(), {'M', 'Z', 0, 0}}) {
            Files.write(dll.toPath(), content);
            FramegenSettings.importDll(launcher, Uri.fromFile(dll), null);
            Support.waitFor(() -> Support.dialogTexts().contains("Import failed"));
            Support.click(launcher, "OK");
        }
        // A failed import leaves no copy in issport.
        assertFalse(new File(launcher.getFilesDir(), "issport/Lossless.dll").exists());
        // 8192 bytes starting with MZ pass the import's checks.
        byte[] valid = new byte[8192]; valid[0] = 'M'; valid[1] = 'Z';
        Files.write(dll.toPath(), valid);
        FramegenSettings.importDll(launcher, Uri.fromFile(dll), null);
        Support.waitFor(() -> Support.dialogTexts().contains("Lossless.dll imported"));
        Support.click(launcher, "OK");
        Support.click(launcher, "Frame generation");
        Support.click(launcher, "3× frames");
        Support.click(launcher, "Apply");
        // With the DLL present, 3× frames is saved together with the flow, performance and fp16
        // values.
        assertEquals("multiplier=3\nflow=0.75\nperformance=1\nfp16=1\n", file("issport/framegen.state"));
    }

    @Test public void patchesPageReachesTheGamesPatchList() {
        Support.click(launcher, "☷\nPatches");
        ((Spinner) Support.next(Support.find(launcher.getWindow().getDecorView(), "Internal patches"))).setSelection(2);
        Support.idle();
        Support.click(launcher, "Disable shadows");
        assertEquals("900p", prefs.getString("internal_res", ""));
        // "900p" maps to an output of 1600x900 and to the patch named "Render resolution
        // 1600x900".
        assertEquals("1600x900", BionicVideoSettings.outputResolution(prefs));
        assertEquals("Render resolution 1600x900", BionicVideoSettings.internalPatchName("900p"));
        assertTrue(prefs.getBoolean("patch_shadows", false));
    }

    @Test public void hudApplyKeepsCommentsAndUnknownKeys() throws Exception {
        Support.click(launcher, "⚙\nSettings");
        File ini = new File(launcher.getFilesDir(), "issport/hud.ini");
        Files.write(ini.toPath(), "# user note\nshow_fps=0\nfont=large\n".getBytes());
        Support.click(launcher, "HUD — FPS / GPU / CPU");
        Support.click(launcher, "Show HUD");
        Support.click(launcher, "Center");
        Support.click(launcher, "Apply");
        // Apply keeps the comment and the unknown font key in place, updates show_fps where it
        // stands and appends the overlay keys it writes.
        assertEquals("# user note\nshow_fps=1\nfont=large\noverlay_corner=4\noverlay_anchor_y=0\noverlay_offset_x=0\noverlay_offset_y=0\n", file("issport/hud.ini"));
        assertTrue(HudConfig.load(ini).enabled);
    }

    @Test public void controlsApplyWritesAndCancelWritesNothing() {
        Support.click(launcher, "⚙\nSettings");
        Support.click(launcher, "Controls and D-pad swipes");
        Support.click(launcher, "Swap □ / △");
        Support.click(launcher, "Cancel");
        // Cancel stores nothing, so the key is still absent.
        assertFalse(prefs.contains("swap_square_triangle"));
        Support.click(launcher, "Controls and D-pad swipes");
        Support.click(launcher, "Swap □ / △");
        Support.click(launcher, "Mobile action controls");
        Support.click(launcher, "Show swipepad on screen");
        // A drag to 175 on the camera bar is stored as a sensitivity of 2.0.
        shadowSeek((SeekBar) Support.next(Support.find(Support.dialog().getWindow().getDecorView(), "Camera sensitivity")), 175);
        Support.click(launcher, "Apply");
        assertTrue(prefs.getBoolean("swap_square_triangle", false));
        assertFalse(prefs.getBoolean("mobile_controls", true));
        assertTrue(prefs.getBoolean("swipepad_enabled", false));
        // The exact float 2.0 is expected, with a delta of 0.
        assertEquals(2f, prefs.getFloat("camera_sensitivity", 0), 0);
    }

    /** A drag of the bar by the user. */
    private static void shadowSeek(SeekBar bar, int progress) {
        // setProgressInternal with fromUser true reaches the change listener as a user drag;
        // setProgress would report it as not from the user.
        try { java.lang.reflect.Method set = android.widget.ProgressBar.class.getDeclaredMethod("setProgressInternal", int.class, boolean.class, boolean.class);
            set.setAccessible(true); set.invoke(bar, progress, true, false); } catch (ReflectiveOperationException e) { throw new AssertionError(e); }
    }
}
