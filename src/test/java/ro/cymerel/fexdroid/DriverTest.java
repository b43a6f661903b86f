/*
 * Checks how the driver settings import a Vulkan driver ZIP and how the stored driver choice is
 * read back. Each import builds a ZIP with a meta.json and a tiny ELF64 library made by elf, and
 * hands it to BionicDriverSettings.result as a picker reply. It then waits for the result dialog
 * and returns its message. A good driver is stored under a hash-named folder and selected as
 * "custom"; each faulty one is refused and leaves the choice at "auto". The last test covers a
 * one-time migration of an older stored choice.
 */
package ro.cymerel.fexdroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DriverTest {
    private Activity launcher;
    private SharedPreferences prefs;

    /**
     * Every test starts from the launcher with storage prepared and reads the same "iss"
     * preferences the driver settings write.
     */
    @Before public void setUp() {
        Support.storage();
        launcher = Support.launcher();
        prefs = launcher.getSharedPreferences("iss", 0);
    }

    /** A small ELF64 shared library: header, .dynstr, .dynsym with one defined global symbol, section headers. */
    static byte[] elf(int machine, String symbol) {
        // The 312 bytes hold the 64-byte header, a string table at 64, a symbol table at 72 and
        // three 64-byte section headers at 120, 184 and 248. The header at 120 stays all zeros as
        // the null section.
        ByteBuffer b = ByteBuffer.allocate(312).order(ByteOrder.LITTLE_ENDIAN);
        // ELF identity: magic, 64-bit class 2, little-endian data 1 and version 1, which the
        // import checks together under one message.
        b.put(new byte[]{0x7f, 'E', 'L', 'F', 2, 1, 1});
        // Type 3 is a shared object, e_machine is the caller's value, and the section headers
        // start at 120, three of them, 64 bytes each.
        b.putShort(16, (short) 3).putShort(18, (short) machine).putLong(40, 120).putShort(58, (short) 64).putShort(60, (short) 3);
        // Byte 64 stays zero so the string table begins with the empty name. The name starts at
        // 65, and only names up to six bytes leave room for their terminator before the symbol
        // table at 72.
        b.position(65); b.put(symbol.getBytes());
        // The symbol entry at 96 follows the null symbol at 72: name offset 1 points at byte 65,
        // info 0x11 marks a global object, and section index 5 is non-zero, so the symbol counts
        // as defined.
        b.putInt(96, 1).put(100, (byte) 0x11).putShort(102, (short) 5);
        // Symbol table header: type 11 (dynsym), 48 bytes from offset 72, that is two 24-byte
        // entries, linked to section 2 for its names.
        b.putInt(184 + 4, 11).putLong(184 + 24, 72).putLong(184 + 32, 48).putInt(184 + 40, 2).putLong(184 + 56, 24);
        // String table header: type 3, eight bytes from offset 64.
        b.putInt(248 + 4, 3).putLong(248 + 24, 64).putLong(248 + 32, 8);
        return b.array();
    }

    /**
     * Returns the second text of the dialog the import shows; clicking OK closes it so one test
     * can import several times in a row.
     */
    private String importZip(String library, int minApi, byte[] elf) throws Exception {
        File zip = new File(launcher.getCacheDir(), "driver.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("meta.json"));
            out.write(("{\"name\":\"Test Turnip\",\"libraryName\":\"" + library + "\",\"minApi\":" + minApi + "}").getBytes());
            out.putNextEntry(new ZipEntry(library)); out.write(elf);
        }
        assertTrue(BionicDriverSettings.result(launcher, BionicDriverSettings.IMPORT_DRIVER, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(zip))));
        Support.waitFor(() -> Support.dialog() != null);
        String message = Support.dialogTexts().get(1);
        Support.click(launcher, "OK");
        return message;
    }

    @Test public void aTurnipZipIsImportedByHashAndSelected() throws Exception {
        Support.click(launcher, "⚙\nSettings");
        assertEquals("Test Turnip selected. Restart the game to use it.", importZip("libvulkan_freedreno.so", 30, elf(183, "HMI")));
        assertEquals("custom", BionicDriverSettings.selection(launcher));
        File library = BionicDriverSettings.customLibrary(launcher);
        assertTrue(library.isFile());
        assertEquals(64, library.getParentFile().getName().length());
    }

    @Test public void driversThatCannotLoadAreRefused() throws Exception {
        // Each case breaks one thing and keeps the rest valid: the wrong library name, a minApi of
        // 99, a non-ELF file, machine 62 instead of AArch64's 183, and an exported name other than
        // HMI.
        assertEquals("Expected Turnip libvulkan_freedreno.so", importZip("libvulkan_adreno.so", 30, elf(183, "HMI")));
        assertEquals("Driver requires a newer Android version", importZip("libvulkan_freedreno.so", 99, elf(183, "HMI")));
        assertEquals("Expected ELF64 little-endian Android driver", importZip("libvulkan_freedreno.so", 30, "not an elf".getBytes()));
        assertEquals("Expected AArch64 shared library", importZip("libvulkan_freedreno.so", 30, elf(62, "HMI")));
        assertEquals("Driver does not export the Android Vulkan HAL (HMI)", importZip("libvulkan_freedreno.so", 30, elf(183, "HMX")));
        // No refused import leaves a library behind or changes the selection.
        assertFalse(BionicDriverSettings.customLibrary(launcher).exists());
        assertEquals("auto", BionicDriverSettings.selection(launcher));
    }

    @Test public void theOldGen8ChoiceMigratesToAutomaticOnce() {
        // With driver_schema removed, a stored "gen8" is read as an old choice and becomes "auto".
        // Reading it records the schema, so the same "gen8" written again afterwards is kept.
        prefs.edit().putString("bionic_driver", "gen8").remove("driver_schema").commit();
        assertEquals("auto", BionicDriverSettings.selection(launcher));
        prefs.edit().putString("bionic_driver", "gen8").commit();
        assertEquals("gen8", BionicDriverSettings.selection(launcher));
    }
}
