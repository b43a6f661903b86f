/*
 * Covers the save archive: export through the launcher, import back for the current title, refusal
 * of bad or unclear ZIPs, recovery of an interrupted import, and the one-holder session lock.
 * zip() builds archives in memory and refused() asserts on an IOException message prefix; together
 * they drive BionicSaveArchive directly. The first test instead goes through the launcher's
 * Settings buttons and their document picker results, reading the outcome from the dialog texts.
 */
package ro.cymerel.fexdroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SavesTest {
    /**
     * A fresh root per test, so recovery and locking see no leftovers from other tests.
     */
    @Rule public TemporaryFolder folder = new TemporaryFolder();

    private static void write(File file, String text) throws IOException { file.getParentFile().mkdirs(); Files.write(file.toPath(), text.getBytes()); }
    private static String read(File file) throws IOException { return new String(Files.readAllBytes(file.toPath())); }

    /**
     * Names ending in "/" become folder entries with no data; every other entry holds a single
     * byte 1.
     */
    private static byte[] zip(String... names) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) { for (String name : names) { zip.putNextEntry(new ZipEntry(name)); if (!name.endsWith("/")) zip.write(1); } }
        return bytes.toByteArray();
    }

    /**
     * fail() throws an AssertionError, not an IOException, so a successful import fails the test;
     * only the message prefix is checked, so details after it may vary.
     */
    private static void refused(File saves, byte[] zip, String message) {
        try { BionicSaveArchive.importSaves(saves, new ByteArrayInputStream(zip), "CUSA00004"); fail(message); }
        catch (IOException e) { assertTrue(e.getMessage(), e.getMessage().startsWith(message)); }
    }

    /**
     * Clicks the button and answers its document picker with a file URI.
     */
    private void transfer(Activity launcher, String button, File document) {
        Support.click(launcher, button);
        shadowOf(launcher).receiveResult(shadowOf(launcher).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(document)));
    }

    @Test public void exportedSavesImportBackUnderTheGamesTitle() throws Exception {
        File storage = Support.storage();
        Activity launcher = Support.launcher();
        // Saves are kept as savedata/user/title/slot, with the slot's system files in a sibling
        // folder named slot plus ".sce_sys".
        File saves = new File(launcher.getFilesDir(), "issport/user/savedata"), slot = new File(saves, "1/CUSA00004/infamousss00");
        write(new File(slot, "data.bin"), "progress"); write(new File(saves, "1/CUSA00004/infamousss00.sce_sys/param.sfo"), "keys");
        Support.click(launcher, "⚙\nSettings");
        File zip = new File(storage, "saves.zip");
        transfer(launcher, "Export saves (ZIP)", zip);
        // On timeout the visible texts are rethrown as the message.
        try { Support.waitFor(() -> Support.texts(launcher.getWindow().getDecorView()).contains("Saves exported successfully.")); }
        catch (AssertionError e) { throw new AssertionError(Support.texts(launcher.getWindow().getDecorView()).toString(), e); }
        try (java.util.zip.ZipFile archive = new java.util.zip.ZipFile(zip)) {
            // Export moves the sibling .sce_sys folder inside the slot as sce_sys and writes no
            // separate entry for it.
            assertTrue(archive.getEntry("savedata/1/CUSA00004/infamousss00/sce_sys/param.sfo") != null);
            assertTrue(archive.getEntry("savedata/1/CUSA00004/infamousss00.sce_sys/") == null);
        }
        // Changes after the export: the import must restore "progress" and leave slot 01, which
        // the archive lacks, untouched.
        write(new File(slot, "data.bin"), "later"); write(new File(saves, "1/CUSA00004/infamousss01/data.bin"), "other slot");
        // Import takes the title from the selected game folder, here CUSA00004.
        launcher.getSharedPreferences("iss", 0).edit().putString("game_dir", Support.game(new File(storage, "game"), "CUSA00004").getPath()).commit();
        transfer(launcher, "Import saves (ZIP)", zip);
        Support.waitFor(() -> Support.texts(launcher.getWindow().getDecorView()).contains("1 save slot imported for CUSA00004."));
        assertEquals("progress", read(new File(slot, "data.bin")));
        // The imported sce_sys files go back to the sibling .sce_sys folder.
        assertEquals("keys", read(new File(saves, "1/CUSA00004/infamousss00.sce_sys/param.sfo")));
        assertEquals("other slot", read(new File(saves, "1/CUSA00004/infamousss01/data.bin")));
    }

    @Test public void importRefusesUnsafeOrUnclearArchives() throws Exception {
        File saves = new File(folder.getRoot(), "savedata");
        // Exporting from a save folder that does not exist fails with a message.
        try { BionicSaveArchive.exportSaves(saves, new ByteArrayOutputStream()); fail(); } catch (IOException e) { assertEquals("Ainda não há saves para exportar.", e.getMessage()); }
        refused(saves, zip("savedata/../evil.bin"), "Caminho inválido no ZIP.");
        refused(saves, zip("/etc/evil.bin"), "Caminho inválido no ZIP.");
        // "./a.bin" normalises to the same path as "a.bin", so it counts as a duplicate.
        refused(saves, zip("CUSA00004/infamousss00/a.bin", "CUSA00004/infamousss00/./a.bin"), "Arquivo duplicado no ZIP.");
        // The same slot under two different parents cannot be placed, so the archive is refused as
        // ambiguous.
        refused(saves, zip("one/infamousss00/a.bin", "two/infamousss00/a.bin"), "ZIP ambíguo");
        // Slot 00 holds only folders, which counts as an empty save and refuses the whole archive
        // even though slot 01 has a file.
        refused(saves, zip("CUSA00004/infamousss00/", "CUSA00004/infamousss00/sub/", "CUSA00004/infamousss01/a.bin"), "Pasta de save vazia");
        refused(saves, "not a zip".getBytes(), "ZIP vazio ou inválido.");
        // Any parent folder name is accepted when it is unambiguous; the return value is the
        // number of slots imported, here 1.
        assertEquals(1, BionicSaveArchive.importSaves(saves, new ByteArrayInputStream(zip("backup/infamousss00/a.bin")), "CUSA00004"));
        // Another title's saves are not this game's.
        refused(saves, zip("CUSA00223/infamousss00/a.bin"), "Nenhum save inFAMOUS");
    }

    @Test public void anInterruptedImportIsRecoveredAndTheSessionLockHasOneHolder() throws Exception {
        File saves = new File(folder.getRoot(), "savedata");
        // Leftover staging folder of an import stopped midway, holding the previous saves under
        // "previous".
        write(new File(folder.getRoot(), ".save-import-123e4567-e89b-12d3-a456-426614174000/previous/1/CUSA00004/infamousss00/a.bin"), "kept");
        BionicSaveArchive.recover(saves);
        assertEquals("kept", read(new File(saves, "1/CUSA00004/infamousss00/a.bin")));
        // After recovery only savedata remains in the root, so the staging folder was removed.
        assertEquals(1, folder.getRoot().list().length);
        try (BionicSession.Guard guard = BionicSession.acquire(folder.getRoot())) {
            // A second acquire while the Guard is held must throw an IOException.
            try { BionicSession.acquire(folder.getRoot()); fail(); } catch (IOException expected) { }
        }
        // Once the Guard is closed the lock can be taken again.
        BionicSession.acquire(folder.getRoot()).close();
    }
}
