/*
 * Drives the launchers end to end under Robolectric: runtime installation and its checksum check,
 * game launch for both runtimes, PKG installs through the document pickers, and log export. Tests
 * put game folders and PKG files under Support.storage(), answer the launcher's pickers with
 * DocumentsContract URIs, and then poll either the status line or iss.log in the app's files dir.
 * The log read by log() is the shared channel: the launched runtime writes its environment and
 * progress there, and the tests assert on those lines. pkg() builds a minimal PKG (header plus tar
 * body) and is static so other tests can reuse it.
 */
package ro.cymerel.fexdroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class RuntimeTest {
    /**
     * Authority used in every document and tree URI the picker results carry, so the launcher
     * resolves them as external-storage documents.
     */
    private static final String DOCUMENTS = "com.android.externalstorage.documents";
    private File storage;
    private Context context;

    /**
     * storage is where tests place game folders and PKGs; context is the application whose files
     * dir receives the runtime, the log and the SharedPreferences named "iss".
     */
    @Before public void setUp() { storage = Support.storage(); context = RuntimeEnvironment.getApplication(); }

    /**
     * Any read failure, such as the log not existing yet before the runtime starts, returns "" so
     * polling callers keep waiting instead of failing early.
     */
    static String log(Context context) {
        try { return new String(Files.readAllBytes(new File(context.getFilesDir(), "iss.log").toPath()), StandardCharsets.UTF_8); }
        catch (IOException e) { return ""; }
    }

    private void waitForLog(String line) {
        // On timeout the AssertionError is rethrown with the whole log as its message, so a failed
        // run shows what the runtime actually printed.
        try { Support.waitFor(() -> log(context).contains(line)); } catch (AssertionError e) { throw new AssertionError(log(context), e); }
    }

    /**
     * The status line is the third text in the launcher's view tree order; install() compares it
     * before and after a picker flow.
     */
    private static String status(Activity activity) { return Support.texts(activity.getWindow().getDecorView()).get(2); }

    @Test public void playInstallsTheRuntimeAndRunsTheGameWithTheLaunchersSettings() throws Exception {
        File game = Support.game(new File(storage, "CUSA00004"), "CUSA00004");
        // Traced settings: internal_res "720p" becomes the patch "Render resolution 1280x720" and
        // ISS_SCREEN_W=1280, patch_motion_blur adds "Disable motion blur" after a semicolon, and
        // fps_limit 30 appears as fps_limit=30.
        context.getSharedPreferences("iss", 0).edit().putString("game_dir", game.getPath()).putString("internal_res", "720p")
                .putBoolean("patch_motion_blur", true).putInt("fps_limit", 30).putString("bionic_driver", "gen7").putInt("driver_schema", 2).commit();
        Activity launcher = Robolectric.buildActivity(BionicMainActivity.class).setup().get();
        Support.click(launcher, "▶  PLAY");
        // Play starts the game activity after the click returns, so the test polls for the started
        // intent instead of reading it at once.
        Support.waitFor(() -> shadowOf(launcher).peekNextStartedActivity() != null);
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        assertEquals(game.getPath(), intent.getStringExtra("game_dir"));
        // The checksum marker exists before the game screen is built, so Play must have installed
        // the runtime before starting the activity.
        assertTrue(new File(context.getFilesDir(), "runtime-bionic.sha256").isFile());
        // The game screen is built from the intent Play sent, so game_dir reaches the runtime only
        // through that extra.
        ActivityController<BionicGameActivity> screen = Robolectric.buildActivity(BionicGameActivity.class, intent).setup();
        // The checks below read the log only after the game has printed its pad line.
        waitForLog("[stand-in game] pad:");
        String log = log(context);
        assertTrue(log, log.contains("ISS_PATCHES=Render resolution 1280x720;Disable motion blur"));
        assertTrue(log.contains("ISS_SCREEN_W=1280"));
        assertTrue(log.contains("ISS_BIONIC_DRIVER=gen7"));
        assertTrue(log.contains("ISS_APP_LANGUAGE=en"));
        assertTrue(log.contains("fps_limit=30"));
        // The first frames hide the startup text.
        TextView status = Support.find(screen.get().getWindow().getDecorView(), "Starting inFAMOUS");
        // The startup text is looked up by its text and must turn GONE once frames arrive;
        // IssPresent.frames() then confirms at least one frame was presented.
        Support.waitFor(() -> status.getVisibility() == View.GONE);
        assertTrue(IssPresent.frames() > 0);
        // Tearing the screen down must end the game, which the runtime logs as "Bionic game
        // exited".
        screen.pause().stop().destroy();
        Support.waitFor(() -> log(context).contains("Bionic game exited"));
    }

    @Test public void theRuntimeInstallIsSkippedWhenCompleteAndRedoneWhenAFileIsMissing() throws Exception {
        BionicRuntimeInstaller.install(context);
        File script = new File(context.getFilesDir(), "issport/launch.py"), patches = new File(context.getFilesDir(), "issport/patches/InfamousSecondSon.xml");
        assertTrue(new File(context.getFilesDir(), "issport/run-bionic.sh").canExecute());
        // Overwriting launch.py with 4 bytes lets the next install show whether it rewrote the
        // tree.
        Files.write(script.toPath(), "kept".getBytes());
        // With the marker and every file present the install is skipped, so launch.py keeps its 4
        // bytes.
        BionicRuntimeInstaller.install(context);
        assertEquals(4, script.length());
        // A single missing file makes the next install redo the whole tree, which also rewrites
        // launch.py with its packaged copy of length 0.
        assertTrue(patches.delete());
        BionicRuntimeInstaller.install(context);
        assertTrue(patches.isFile());
        assertEquals(0, script.length());
        // The glibc installer keeps its own marker and file list.
        RuntimeInstaller.install(context);
        assertTrue(new File(context.getFilesDir(), "rootfs/usr/bin/Xvfb").canExecute());
        // The archive is not left in the files dir once the rootfs is extracted.
        assertFalse(new File(context.getFilesDir(), "runtime.tar.gz").exists());
    }

    @Test public void aRuntimeThatFailsItsChecksumIsRefused() throws Exception {
        // The app's own assets under another checksum.
        File apk = new File(context.getCacheDir(), "bad.apk");
        // The zip mimics an APK's assets/ layout so that AssetManager can open it as an asset
        // source.
        try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(new FileOutputStream(apk));
             java.io.InputStream runtime = context.getAssets().open("runtime.tar.gz")) {
            // A digest of 64 zero digits, which the real runtime archive will not hash to.
            zip.putNextEntry(new java.util.zip.ZipEntry("assets/runtime.sha256")); zip.write("0".repeat(64).getBytes());
            zip.putNextEntry(new java.util.zip.ZipEntry("assets/runtime.tar.gz")); zip.write(BionicRuntimeInstaller.read(runtime));
        }
        // The no-argument AssetManager constructor and addAssetPath are not public API, so
        // reflection is used to load the zip as the asset source.
        android.content.res.AssetManager assets = android.content.res.AssetManager.class.getConstructor().newInstance();
        android.content.res.AssetManager.class.getMethod("addAssetPath", String.class).invoke(assets, apk.getPath());
        Context other = new android.content.ContextWrapper(context) { @Override public android.content.res.AssetManager getAssets() { return assets; } };
        for (boolean bionic : new boolean[]{true, false}) {
            // The AssertionError is not an IOException, so it escapes the catch and fails the test
            // if an installer accepts the archive; both installers must refuse with the same
            // message.
            try { if (bionic) BionicRuntimeInstaller.install(other); else RuntimeInstaller.install(other); throw new AssertionError("installed"); }
            catch (IOException e) { assertEquals("Runtime checksum mismatch.", e.getMessage()); }
        }
        // A refused bionic install leaves no issport folder behind.
        assertFalse(new File(context.getFilesDir(), "issport").exists());
    }

    /** A PKG made for tries: magic, body offset (u64 big-endian) at 0x20, content ID at 0x40, tar body. */
    static File pkg(File file, String contentId, File... gameFiles) throws Exception {
        // Parent folders are created because callers pass paths such as Download/game.pkg under
        // fresh storage.
        file.getParentFile().mkdirs();
        File tar = new File(file.getPath() + ".tar");
        // Uses the host's tar command; "-C" plus bare names make archive paths relative to the
        // game root, and only gameFiles[0] is archived.
        ProcessBuilder builder = new ProcessBuilder("tar", "-cf", tar.getPath(), "-C", gameFiles[0].getPath());
        for (String name : gameFiles[0].list()) builder.command().add(name);
        // tar must exit with 0, otherwise the test fails before a broken PKG is written.
        assertEquals(0, builder.start().waitFor());
        // The body offset is 4096, equal to the header size, so the tar body starts right after
        // the header.
        ByteBuffer header = ByteBuffer.allocate(4096); header.putInt(0, 0x7F434E54).putLong(0x20, 4096);
        // An empty contentId leaves the bytes at 0x40 zero, which the refusal test uses for a PKG
        // without a content ID.
        header.position(0x40); header.put(contentId.getBytes(StandardCharsets.US_ASCII));
        try (FileOutputStream out = new FileOutputStream(file)) { out.write(header.array()); out.write(Files.readAllBytes(tar.toPath())); }
        return file;
    }

    /**
     * ids take the form "primary:Download/game.pkg", a volume and a path.
     */
    private static Uri document(String id) { return DocumentsContract.buildDocumentUri(DOCUMENTS, id); }

    /** Answers the launcher's open picker with the PKG and, for a base game, the tree picker with the parent. */
    private String install(Activity launcher, String button, String pkgId, String parentId) {
        // The old status is kept so the wait below needs a new message, not one left over from an
        // earlier install.
        String before = status(launcher);
        Support.click(launcher, button);
        // Answers the open-document picker with the chosen PKG.
        shadowOf(launcher).receiveResult(shadowOf(launcher).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(document(pkgId)));
        // Idling lets the launcher handle the result and show either the folder picker or the
        // confirm dialog.
        Support.idle();
        // A base game asks for a parent folder through the tree picker; an update instead asks for
        // confirmation with "Install".
        if (parentId != null) shadowOf(launcher).receiveResult(shadowOf(launcher).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(DocumentsContract.buildTreeDocumentUri(DOCUMENTS, parentId)));
        else Support.click(launcher, "Install");
        // Waits for a changed status that starts with one of the final prefixes, so progress
        // messages in between are skipped.
        Support.waitFor(() -> !status(launcher).equals(before) && (status(launcher).startsWith("Game ") || status(launcher).startsWith("Update ") || status(launcher).startsWith("Installation failed")));
        return status(launcher);
    }

    @Test public void pkgInstallsIntoANewFolderAndAnUpdateReplacesFiles() throws Exception {
        File content = Support.game(new File(storage, "content"), "CUSA00004");
        pkg(new File(storage, "Download/game.pkg"), "UP9000-CUSA00004_00-INFAMOUSSECOND00", content);
        Files.write(new File(content, "eboot.bin").toPath(), "patched".getBytes());
        // Both PKGs share one content ID; the update differs only in eboot.bin, now "patched".
        pkg(new File(storage, "Download/update.pkg"), "UP9000-CUSA00004_00-INFAMOUSSECOND00", content);
        new File(storage, "Games").mkdirs();
        Activity launcher = Support.launcher();
        File installed = new File(storage, "Games/inFamous Second Son");
        // A base install creates a new folder under the chosen Games folder, reports its canonical
        // path and stores it as game_dir.
        assertEquals("Game CUSA00004 installed at " + installed.getCanonicalPath(), install(launcher, "Install game from PKG", "primary:Download/game.pkg", "primary:Games"));
        assertEquals(installed.getCanonicalPath(), context.getSharedPreferences("iss", 0).getString("game_dir", ""));
        // Support.game's eboot.bin is one byte long; the file's text is the message if that fails.
        assertEquals(new String(Files.readAllBytes(new File(installed, "eboot.bin").toPath())), 1, new File(installed, "eboot.bin").length());
        // An update needs no tree picker: it goes into the stored game_dir and replaces files
        // there.
        String update = install(launcher, "Install update from PKG", "primary:Download/update.pkg", null);
        assertTrue(update, update.startsWith("Update CUSA00004 installed at "));
        assertEquals("patched", new String(Files.readAllBytes(new File(installed, "eboot.bin").toPath())));
        // A second base install never extracts into the filled folder.
        assertTrue(install(launcher, "Install game from PKG", "primary:Download/game.pkg", "primary:Games").endsWith("inFamous Second Son (2)"));
    }

    @Test public void pkgInstallRefusesWhatItCannotInstall() throws Exception {
        File content = Support.game(new File(storage, "content"), "CUSA00004");
        // An empty content ID makes the extractor exit with code 1, which the status reports.
        pkg(new File(storage, "Download/untitled.pkg"), "", content);
        // A different title ID, refused as an update when the selected game is CUSA00004.
        pkg(new File(storage, "Download/other.pkg"), "UP9000-CUSA00223_00-INFAMOUSSECOND00", content);
        // 64 zero bytes lack the PKG magic, so the file is refused before any extraction.
        Files.write(new File(storage, "Download/notes.pkg").toPath(), new byte[64]);
        new File(storage, "Games").mkdirs();
        Activity launcher = Support.launcher();
        assertEquals("Installation failed: File is not a PS4 PKG.", install(launcher, "Install game from PKG", "primary:Download/notes.pkg", "primary:Games"));
        assertTrue(install(launcher, "Install game from PKG", "primary:Download/untitled.pkg", "primary:Games").startsWith("Installation failed: PKG extractor (1): no content ID"));
        // The update check compares against the title of the game_dir folder, so one is set before
        // the mismatched update.
        context.getSharedPreferences("iss", 0).edit().putString("game_dir", content.getPath()).commit();
        assertEquals("Installation failed: The update does not match the selected game.", install(launcher, "Install update from PKG", "primary:Download/other.pkg", null));
    }

    @Test public void glibcLaunchStartsTheDisplayChainAndTheGame() throws Exception {
        File game = Support.game(new File(storage, "CUSA00004"), "CUSA00004");
        // show_fps set to true is expected in the environment as TLG_SHOW_FPS=1.
        context.getSharedPreferences("iss", 0).edit().putString("game_dir", game.getPath()).putBoolean("show_fps", true).commit();
        Activity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        Support.click(launcher, "Launch game");
        Support.waitFor(() -> shadowOf(launcher).peekNextStartedActivity() != null);
        ActivityController<GameActivity> screen = Robolectric.buildActivity(GameActivity.class, shadowOf(launcher).getNextStartedActivity()).setup();
        waitForLog("[stand-in game] pad:");
        String log = log(context);
        // The glibc chain logs audio, Xvfb and the display bridge in turn; each line must appear
        // before the game's pad line was waited for.
        assertTrue(log, log.contains("Audio bridge ready"));
        assertTrue(log.contains("Xvfb ready, shmid="));
        assertTrue(log.contains("DisplayBridge result: bridge running:"));
        assertTrue(log.contains("TLG_SHOW_FPS=1"));
        // The present socket lives under the rootfs tmp folder inside the app's files dir.
        assertTrue(log.contains("FEXDROID_PRESENT=" + context.getFilesDir() + "/rootfs/tmp/fxpresent.sock"));
        // DisplayBridge.frames() rising above 0 shows frames crossed the bridge to the screen.
        Support.waitFor(() -> DisplayBridge.frames() > 0);
        screen.pause().stop().destroy();
    }

    @Test public void bothLaunchersExportTheLatestLog() throws Exception {
        for (Class<? extends Activity> type : java.util.Arrays.asList(BionicMainActivity.class, MainActivity.class)) {
            // Each launcher gets its own log text, so the exported file proves which log was
            // copied.
            Files.write(new File(context.getFilesDir(), "iss.log").toPath(), ("log of " + type.getSimpleName()).getBytes());
            Activity launcher = Robolectric.buildActivity(type).setup().get();
            // The bionic launcher first shows a dialog, dismissed with "Not now", and keeps its
            // export button on the Settings page.
            if (type == BionicMainActivity.class) { Support.click(launcher, "Not now"); Support.click(launcher, "⚙\nSettings"); }
            Support.click(launcher, "Export latest log");
            Intent picker = shadowOf(launcher).getNextStartedActivityForResult().intent;
            assertEquals(Intent.ACTION_CREATE_DOCUMENT, picker.getAction());
            File target = new File(storage, type.getSimpleName() + ".log");
            // A file URI stands for the chosen document, so the export can be read back straight
            // from disk.
            shadowOf(launcher).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(target)));
            assertEquals("log of " + type.getSimpleName(), new String(Files.readAllBytes(target.toPath())));
        }
    }
}
