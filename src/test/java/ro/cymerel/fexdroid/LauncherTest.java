/*
 * Drives the launcher activities end to end: BionicMainActivity with its setup dialog, pages and
 * language choice, and the older MainActivity with its own options. Folder selection is tested by
 * answering the tree picker with document ids on the primary volume and reading the status line
 * that results. The stored game_dir then holds the canonical path. Other tests cover direct start
 * into the game, the about links and the all-files-access request, which is checked again when the
 * app resumes from settings. The After method restores English so later tests start alike.
 */
package ro.cymerel.fexdroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.Settings;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
    private SharedPreferences prefs;

    @Before public void setUp() {
        Support.storage();
        // The same "iss" preferences the launcher writes, read through the application context.
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("iss", 0);
    }

    private Activity open() {
        Activity activity = Robolectric.buildActivity(BionicMainActivity.class).setup().get();
        // Idles so work posted during start-up has run before the test looks at the screen.
        Support.idle(); return activity;
    }

    @Test public void launcherOpensWithStatusPagesAndNavigation() throws Exception {
        // The start-up toast shows once per process; each test is a fresh start.
        java.lang.reflect.Field shown = org.lorvolin.port135215.Entry.class.getDeclaredField("shown"); shown.setAccessible(true); shown.set(null, false);
        Activity activity = Robolectric.buildActivity(BionicMainActivity.class).setup().windowFocusChanged(true).get();
        assertTrue(Support.texts(activity.getWindow().getDecorView()).contains("Select the extracted game folder or install a PKG."));
        // Without a game the setup dialog offers both ways to add it.
        assertTrue(Support.dialogTexts().contains("Set up inFAMOUS Second Son"));
        Support.click(activity, "Not now");
        // The toast is checked only after a second of fake time has run.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals("LORVOLIN.ORG", ShadowToast.getTextOfLatestToast());
        Support.click(activity, "☷\nPatches");
        assertTrue(Support.texts(activity.getWindow().getDecorView()).contains("PATCHES — inFAMOUS SECOND SON"));
        Support.click(activity, "⚙\nSettings");
        assertTrue(Support.texts(activity.getWindow().getDecorView()).contains("Export saves (ZIP)"));
        Support.click(activity, "ⓘ\nAbout");
        assertTrue(Support.texts(activity.getWindow().getDecorView()).contains("GitHub · iss_android"));
        Support.click(activity, "⌂\nHome");
        assertTrue(Support.texts(activity.getWindow().getDecorView()).contains("▶  PLAY"));
    }

    /** Answers the folder picker with a tree of the primary volume; returns the status shown. */
    private static String pick(Activity activity, String id) {
        // The click opened the tree picker for a result, and its intent is reused to deliver the
        // answer.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.getAction());
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(DocumentsContract.buildTreeDocumentUri("com.android.externalstorage.documents", id)));
        // The status line is text 1 in MainActivity and text 2 in BionicMainActivity.
        return Support.texts(activity.getWindow().getDecorView()).get(activity instanceof MainActivity ? 1 : 2);
    }

    @Test public void selectingTheGameFolderChecksItAndStoresIt() throws Exception {
        File storage = Environment.getExternalStorageDirectory();
        File game = Support.game(new File(storage, "Games/CUSA00004"), "CUSA00004");
        new File(storage, "Games/empty/art").mkdirs();
        new File(storage, "Games/noart").mkdirs();
        Files.write(new File(storage, "Games/noart/eboot.bin").toPath(), new byte[1]);
        Activity activity = open();
        // An art folder without eboot.bin, an eboot.bin without art, a tree id climbing out of the
        // volume with "..", and the valid folder. The climbing id gets the missing-eboot.bin
        // refusal.
        String[][] cases = {{"primary:Games/empty", "java.io.IOException: No readable eboot.bin. Check permission and the selected folder."},
                {"primary:Games/noart", "java.io.IOException: inFAMOUS game folder must contain accessible art/ resources."},
                {"primary:../Games/CUSA00004", "java.io.IOException: No readable eboot.bin. Check permission and the selected folder."},
                {"primary:Games/CUSA00004", game.getCanonicalPath()}};
        // Dismisses the setup dialog shown because no game is stored yet.
        Support.click(activity, "Not now");
        for (String[] pick : cases) {
            Support.click(activity, "Select game folder");
            Support.click(activity, "CHOOSE GAME FOLDER");
            assertEquals(pick[1], pick(activity, pick[0]));
        }
        // Only the last, valid pick is stored, as its canonical path.
        assertEquals(game.getCanonicalPath(), prefs.getString("game_dir", ""));
    }

    @Test public void directStartLaunchesAReadyGameOnAFreshStartOnly() throws Exception {
        Activity activity = Support.launcher();
        Support.click(activity, "Start directly in game");
        assertTrue(BionicStartupSettings.enabled(activity));
        prefs.edit().putString("game_dir", Support.game(new File(Environment.getExternalStorageDirectory(), "game"), "CUSA00004").getPath()).commit();
        // A new launcher with direct start on and a ready game opens the game screen on its own,
        // not at once, hence waitFor.
        org.robolectric.android.controller.ActivityController<BionicMainActivity> fresh = Robolectric.buildActivity(BionicMainActivity.class).setup();
        Support.waitFor(() -> shadowOf(fresh.get()).peekNextStartedActivity() != null);
        assertEquals(BionicGameActivity.class.getName(), shadowOf(fresh.get()).getNextStartedActivity().getComponent().getClassName());
        // After recreate the start is no longer fresh, so the game must not be started a second
        // time.
        fresh.recreate();
        Support.idle();
        assertNull(shadowOf(fresh.get()).getNextStartedActivity());
    }

    @Test public void theChosenLanguageTranslatesTheScreensAndTheGameGetsTheRegion() {
        // Each case holds a language code, a navigation label in that language, and the FPS dialog
        // title, or null where the dialog is not checked.
        String[][] cases = {{"es", "⌂\nInicio", "FPS y sincronización"}, {"tr", "☷\nYamalar", null}, {"pt", "⌂\nInício", "FPS e sincronização"}};
        for (String[] language : cases) {
            prefs.edit().putString("app_language", language[0]).commit();
            Activity activity = open();
            assertTrue(language[0], Support.texts(activity.getWindow().getDecorView()).contains(language[1]));
            // Dismisses the setup dialog first, then opens the FPS settings.
            if (language[2] != null) { Support.dialog().dismiss(); Support.click(activity, "FPS "); assertTrue(Support.dialogTexts().contains(language[2])); }
        }
        // The PLAY colour follows the glyph in every language.
        assertEquals("▶  JOGAR", AppLanguage.text("▶  PLAY", "▶  JOGAR"));
        // Text with no catalog entry comes back unchanged.
        assertEquals("Unknown text", LanguageCatalog.text("es", "Unknown text"));
        // Device locale against expected game language: Portugal, Brazil, Mexico, Canada and
        // Taiwan get their own codes; Spain and Germany map to plain es and de; and Dutch falls
        // back to en.
        String[][] regions = {{"pt-rPT", "pt_PT"}, {"pt-rBR", "pt_BR"}, {"es-rES", "es"}, {"es-rMX", "es_LA"}, {"fr-rCA", "fr_CA"}, {"zh-rTW", "zh_TW"}, {"de-rDE", "de"}, {"nl-rNL", "en"}};
        // "auto" makes the game language follow the device locale set in the loop.
        prefs.edit().putString("app_language", "auto").commit();
        for (String[] region : regions) {
            RuntimeEnvironment.setQualifiers(region[0]);
            // attach is called again after each locale change so the new locale is read.
            AppLanguage.attach(RuntimeEnvironment.getApplication());
            assertEquals(region[0], region[1], AppLanguage.gameLanguage());
        }
    }

    /**
     * Restores English and removes the stored language, resetting the static state in AppLanguage
     * for later tests.
     */
    @org.junit.After public void english() { RuntimeEnvironment.setQualifiers("en-rUS"); prefs.edit().remove("app_language").commit(); AppLanguage.attach(RuntimeEnvironment.getApplication()); }

    @Test public void aboutLinksOpenTheChannelAndTheRepository() {
        Activity activity = Support.launcher();
        Support.click(activity, "ⓘ\nAbout");
        Support.click(activity, "YouTube");
        assertEquals(Uri.parse("https://www.youtube.com/@example-channel"), shadowOf(activity).getNextStartedActivity().getData());
        Support.click(activity, "GitHub");
        Intent github = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, github.getAction());
        assertEquals(Uri.parse("https://github.com/example-dev/iss_android"), github.getData());
    }

    @Test public void fileAccessIsAskedThenSettingsResumeOrDropTheAction() {
        AppOpsManager ops = RuntimeEnvironment.getApplication().getSystemService(AppOpsManager.class);
        // All-files access is denied, so the launcher asks for storage permission on start.
        shadowOf(ops).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, android.os.Process.myUid(), "ro.cymerel.fexdroid", AppOpsManager.MODE_IGNORED);
        org.robolectric.android.controller.ActivityController<BionicMainActivity> controller = Robolectric.buildActivity(BionicMainActivity.class).setup();
        Activity activity = controller.get();
        Support.idle();
        // Request code 1 is the one the loop below answers.
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);
        for (boolean granted : new boolean[]{false, true}) {
            // Each round answers with a denial (-1), which brings up the file-access dialog.
            activity.onRequestPermissionsResult(1, new String[]{"android.permission.READ_EXTERNAL_STORAGE"}, new int[]{-1});
            assertTrue(Support.dialogTexts().contains("File access"));
            Support.click(activity, "Open settings");
            assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, shadowOf(activity).getNextStartedActivity().getAction());
            if (granted) shadowOf(ops).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, android.os.Process.myUid(), "ro.cymerel.fexdroid", AppOpsManager.MODE_ALLOWED);
            // Returning from settings is a pause and resume, and the access is checked again on
            // resume.
            controller.pause().resume();
            Support.idle();
            // Without access the pending action is dropped, so the folder selection must be
            // started again.
            if (!granted) {
                assertTrue(Support.texts(activity.getWindow().getDecorView()).contains("File access was not granted. Select the game to try again."));
                Support.click(activity, "Select game folder");
            }
        }
        // Granted, the pending folder selection goes on.
        assertTrue(Support.dialogTexts().contains("Choose the game folder"));
    }

    @Test public void glibcLauncherOptionsAndFolderSelection() throws Exception {
        File game = Support.game(new File(Environment.getExternalStorageDirectory(), "CUSA00004"), "CUSA00004");
        // The older MainActivity shows its option labels in Portuguese here.
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(Support.texts(activity.getWindow().getDecorView()).contains("Select the extracted game folder."));
        Support.click(activity, "Mostrar FPS");
        Support.click(activity, "Desativar Depth Blur");
        ((android.widget.Spinner) Support.next(Support.find(activity.getWindow().getDecorView(), "Exibição:"))).setSelection(2);
        Support.idle();
        assertTrue(prefs.getBoolean("show_fps", false));
        assertTrue(prefs.getBoolean("patch_depth_blur", false));
        assertEquals("crop", prefs.getString("display_mode", ""));
        Support.click(activity, "Launch game");
        // Launching with no folder stored asks for one instead of starting.
        assertEquals("Choose the inFAMOUS game folder containing eboot.bin and readable art/.", Support.texts(activity.getWindow().getDecorView()).get(1));
        Support.click(activity, "Select game folder");
        assertEquals("java.io.IOException: No readable eboot.bin. Check permission and the selected folder.", pick(activity, "primary:missing"));
        Support.click(activity, "Select game folder");
        assertEquals(game.getCanonicalPath(), pick(activity, "primary:CUSA00004"));
    }
}
