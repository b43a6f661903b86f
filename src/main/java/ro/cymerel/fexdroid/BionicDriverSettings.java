/*
 * Lets the user pick which Vulkan driver the game loads on its next start, and imports driver ZIPs
 * the user supplies. All state lives in the "iss" shared preferences: "bionic_driver" holds the
 * choice, and "custom_driver_hash" and "custom_driver_name" describe the last import. add builds
 * the picker UI, and its button calls choose to open a document picker. The activity's result
 * callback must pass through result, which runs importZip on a background thread. The import
 * checks the archive and the ELF library, stores it under its SHA-256 hash, and then records the
 * hash so that customLibrary can find it.
 */
package ro.cymerel.fexdroid;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONObject;

final class BionicDriverSettings {
    /**
     * Request code for the document picker; result ignores every other code so the caller can try
     * its other handlers.
     */
    static final int IMPORT_DRIVER = 30;
    /**
     * Upper bound on the extracted library, separate from the 32 MiB cap on the ZIP download in
     * importZip.
     */
    private static final int MAX_LIBRARY = 64 * 1024 * 1024;
    /**
     * Allows one import at a time; a second request while one runs is silently dropped.
     */
    private static final AtomicBoolean importing = new AtomicBoolean();

    /**
     * Migrates preferences whose schema is below 2 by turning a stored "gen8" into "auto", so
     * "gen8" becomes "auto" while "gen7" or "custom" stay. commit is synchronous, so the migration
     * is finished before the value is read.
     */
    static String selection(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("iss", Context.MODE_PRIVATE);
        if (prefs.getInt("driver_schema", 0) < 2) {
            String old = prefs.getString("bionic_driver", "auto");
            prefs.edit().putString("bionic_driver", "gen8".equals(old) ? "auto" : old)
                    .putInt("driver_schema", 2).commit();
        }
        return prefs.getString("bionic_driver", "auto");
    }

    /**
     * A stored hash that is not exactly 64 lowercase hex characters maps to a "missing" folder,
     * which import never creates. Imports always name folders by a 64-character hash, and this
     * check keeps the path inside custom-drivers.
     */
    static File customLibrary(Context context) {
        String digest = context.getSharedPreferences("iss", Context.MODE_PRIVATE)
                .getString("custom_driver_hash", "");
        if (!digest.matches("[0-9a-f]{64}")) digest = "missing";
        return new File(context.getFilesDir(), "issport/custom-drivers/" + digest + "/libvulkan_freedreno.so");
    }

    static void add(Activity activity, LinearLayout box) {
        SharedPreferences prefs = activity.getSharedPreferences("iss", Context.MODE_PRIVATE);
        TextView label = new TextView(activity);
        label.setText(AppLanguage.text("Vulkan driver · next game start", "Driver Vulkan · próximo início"));
        box.addView(label);
        String imported = prefs.getString("custom_driver_name", AppLanguage.text("None imported", "Nenhum importado"));
        // Parallel to labels: the same index names a stored value and its text, and index 4 is the
        // imported driver.
        String[] values = {"auto", "gen8", "gen7", "system", "custom"};
        String[] labels = {AppLanguage.text("Automatic · detect GPU (default)", "Automático · detectar GPU (padrão)"),
                "Turnip Gen8 V38 Patched · Adreno 8xx", "Turnip v27.0.0-R1 · Adreno 6xx / 7xx",
                AppLanguage.text("System Vulkan driver", "Driver Vulkan do sistema"), AppLanguage.text("Imported: ", "Importado: ") + imported};
        Spinner picker = new Spinner(activity);
        picker.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_spinner_dropdown_item, labels));
        String selected = selection(activity);
        int index = 0;
        // If no value matches, as with an unknown stored string, the index stays 0 and the picker
        // shows Automatic.
        for (int i = 0; i < values.length; i++) if (values[i].equals(selected)) index = i;
        picker.setSelection(index);
        box.addView(picker);
        picker.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The imported entry is only selectable once a driver has actually been installed
                if (position == 4 && !customLibrary(activity).isFile()) {
                    // Moving the spinner back to position 0 fires this listener again, and that
                    // call stores "auto".
                    picker.setSelection(0);
                    return;
                }
                // Also writes the schema marker, so selection never migrates a value the user
                // chose here.
                prefs.edit().putString("bionic_driver", values[position]).putInt("driver_schema", 2).apply();
            }
            @Override public void onNothingSelected(AdapterView<?> parent) {}
        });
        Button importDriver = new Button(activity);
        importDriver.setText(AppLanguage.text("Import driver ZIP", "Importar driver ZIP"));
        importDriver.setOnClickListener(view -> choose(activity));
        box.addView(importDriver);
        TextView note = new TextView(activity);
        note.setText(AppLanguage.text("Automatic uses Gen8 V38 Patched on Adreno 8xx and v27 R1 on Adreno 6xx/7xx. Other GPUs use the system driver. Restart the game after changing drivers.", "Automático usa Gen8 V38 Patched em Adreno 8xx e v27 R1 em Adreno 6xx/7xx. Outras GPUs usam o driver do sistema. Reinicie o jogo após trocar o driver."));
        box.addView(note);
    }

    static void choose(Activity activity) {
        activity.startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT)
                .addCategory(Intent.CATEGORY_OPENABLE).setType("*/*")
                .putExtra(Intent.EXTRA_MIME_TYPES, new String[] {"application/zip", "application/x-zip-compressed", "application/octet-stream"})
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION), IMPORT_DRIVER);
    }

    static boolean result(Activity activity, int request, int result, Intent data) {
        if (request != IMPORT_DRIVER) return false;
        // A cancelled or empty pick still returns true, because the request code was ours and so
        // the result counts as handled.
        if (result == Activity.RESULT_OK && data != null && data.getData() != null) importZip(activity, data.getData());
        return true;
    }

    /**
     * Reads the whole stream in 64 KiB chunks and fails once the running total passes limit. With
     * a limit of 65536, exactly 65536 bytes pass and 65537 throw.
     */
    private static byte[] read(InputStream input, int limit) throws IOException {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        byte[] buffer = new byte[65536];
        int total = 0;
        for (int count; (count = input.read(buffer)) != -1;) {
            total += count;
            if (total > limit) {
                throw new IOException(AppLanguage.text("Driver file is too large.", "Arquivo do driver muito grande."));
            }
            output.write(buffer, 0, count);
        }
        return output.toByteArray();
    }

    // Accepts only an AArch64 ELF64 shared library whose dynamic symbols define a non-empty HMI object
    static void validateElf(byte[] elf) throws IOException {
        // An ELF64 header is 64 bytes; byte 4 = 2 means 64-bit and byte 5 = 1 means little-endian.
        if (elf.length < 64 || elf[0] != 0x7f || elf[1] != 'E' || elf[2] != 'L' || elf[3] != 'F'
                || elf[4] != 2 || elf[5] != 1) {
            throw new IOException(AppLanguage.text("Expected ELF64 little-endian Android driver", "Esperado driver Android ELF64 little-endian"));
        }
        ByteBuffer b = ByteBuffer.wrap(elf).order(ByteOrder.LITTLE_ENDIAN);
        // e_type 3 is ET_DYN (shared object) and e_machine 183 is EM_AARCH64.
        if (b.getShort(16) != 3 || b.getShort(18) != 183) {
            throw new IOException(AppLanguage.text("Expected AArch64 shared library", "Esperada biblioteca compartilhada AArch64"));
        }
        // e_shoff, e_shentsize and e_shnum; the shorts are masked so values above 32767 read as
        // unsigned.
        long sectionOffset = b.getLong(40);
        int sectionSize = b.getShort(58) & 0xffff;
        int sectionCount = b.getShort(60) & 0xffff;
        // Written as a subtraction so that long arithmetic cannot overflow. For 10 headers of 64
        // bytes, the table must start no later than length minus 640.
        if (sectionSize < 64 || sectionOffset < 64 || sectionCount == 0
                || sectionOffset > elf.length - (long) sectionCount * sectionSize) {
            throw new IOException(AppLanguage.text("Invalid ELF sections", "Seções ELF inválidas"));
        }
        boolean exportsHmi = false;
        for (int section = 0; section < sectionCount; section++) {
            // Fits in an int because the bounds check above keeps the whole header table inside
            // the array.
            int header = (int) (sectionOffset + (long) section * sectionSize);
            // 11 = SHT_DYNSYM
            if (b.getInt(header + 4) != 11) continue;
            // Reads sh_offset, sh_size and sh_entsize of the symbol table; sh_link at 40 names its
            // string table section.
            long symOffset = b.getLong(header + 24);
            long symSize = b.getLong(header + 32);
            long entSize = b.getLong(header + 56);
            int strSection = b.getInt(header + 40);
            // An entry size below 24, the size of an Elf64_Sym, would let the loop below step
            // through overlapping entries.
            if (symOffset < 0 || symSize < 0 || symOffset > elf.length - symSize || entSize < 24
                    || strSection < 0 || strSection >= sectionCount) {
                throw new IOException(AppLanguage.text("Invalid driver symbols", "Símbolos do driver inválidos"));
            }
            // strSection was checked against sectionCount, so this header lies inside the
            // validated table.
            int stringHeader = (int) (sectionOffset + (long) strSection * sectionSize);
            long strOffset = b.getLong(stringHeader + 24);
            long strSize = b.getLong(stringHeader + 32);
            if (strOffset < 0 || strSize < 0 || strOffset > elf.length - strSize) {
                throw new IOException(AppLanguage.text("Invalid driver strings", "Textos do driver inválidos"));
            }
            // Steps by entSize while a full 24-byte symbol still fits. With symSize 72 and entSize
            // 24, it reads three symbols.
            for (long s = symOffset; s + 24 <= symOffset + symSize; s += entSize) {
                int symbol = (int) s;
                int nameOffset = b.getInt(symbol);
                // The name needs four bytes, "HMI" plus its terminator, inside the string table;
                // otherwise the symbol is skipped.
                if (nameOffset < 0 || nameOffset + 4L > strSize) continue;
                int name = (int) (strOffset + nameOffset);
                // The symbol counts only if its section index at offset 6 is nonzero, meaning
                // defined, and the binding in the high nibble of st_info is nonzero, meaning not
                // local. Every dynamic symbol table is scanned, even after a match.
                if (elf[name] == 'H' && elf[name + 1] == 'M' && elf[name + 2] == 'I'
                        && elf[name + 3] == 0 && b.getShort(symbol + 6) != 0
                        && ((elf[symbol + 4] >>> 4) & 15) != 0) exportsHmi = true;
            }
        }
        if (!exportsHmi) {
            throw new IOException(AppLanguage.text("Driver does not export the Android Vulkan HAL (HMI)", "O driver não exporta a HAL Vulkan Android (HMI)"));
        }
    }

    private static void importZip(Activity activity, Uri uri) {
        // Set here and cleared in the worker's finally block, so even a failed import frees the
        // flag.
        if (!importing.compareAndSet(false, true)) return;
        new Thread(() -> {
            File zip = null, staging = null;
            String message = null;
            String name = null;
            try {
                // ZipFile needs a real file for random access, so the picked content is first
                // copied into the cache directory.
                zip = File.createTempFile("driver-", ".zip", activity.getCacheDir());
                try (InputStream input = activity.getContentResolver().openInputStream(uri)) {
                    if (input == null) {
                        throw new IOException(AppLanguage.text("Cannot open driver ZIP", "Não foi possível abrir o ZIP do driver"));
                    }
                    Files.write(zip.toPath(), read(input, 32 * 1024 * 1024));
                }
                byte[] library;
                JSONObject metadata;
                try (ZipFile archive = new ZipFile(zip)) {
                    // Entries are looked up by exact name at the archive root.
                    ZipEntry metaEntry = archive.getEntry("meta.json");
                    if (metaEntry == null) {
                        throw new IOException(AppLanguage.text("Driver ZIP is missing meta.json", "O ZIP do driver não contém meta.json"));
                    }
                    try (InputStream input = archive.getInputStream(metaEntry)) {
                        metadata = new JSONObject(new String(read(input, 65536), StandardCharsets.UTF_8));
                    }
                    // A missing key or wrong JSON type throws JSONException, which the catch below
                    // turns into the dialog text.
                    String libraryName = metadata.getString("libraryName");
                    if (!"libvulkan_freedreno.so".equals(libraryName)) {
                        throw new IOException(AppLanguage.text("Expected Turnip libvulkan_freedreno.so", "Esperado driver Turnip libvulkan_freedreno.so"));
                    }
                    if (metadata.getInt("minApi") > Build.VERSION.SDK_INT) {
                        throw new IOException(AppLanguage.text("Driver requires a newer Android version", "O driver exige uma versão mais nova do Android"));
                    }
                    ZipEntry libraryEntry = archive.getEntry(libraryName);
                    if (libraryEntry == null) {
                        throw new IOException(AppLanguage.text("Driver library is missing", "Biblioteca do driver ausente"));
                    }
                    try (InputStream input = archive.getInputStream(libraryEntry)) {
                        library = read(input, MAX_LIBRARY);
                    }
                }
                // Runs after the archive is closed and before anything is written under the files
                // directory.
                validateElf(library);
                name = metadata.getString("name");
                // The name is later shown in the spinner label and in the success dialog.
                if (name.length() > 160) {
                    throw new IOException(AppLanguage.text("Invalid driver name", "Nome do driver inválido"));
                }
                StringBuilder hexDigest = new StringBuilder();
                MessageDigest digest = MessageDigest.getInstance("SHA-256");
                // Each byte is masked to 0–255 and printed as two hex digits, so 32 digest bytes
                // give the 64 characters that customLibrary expects.
                for (byte value : digest.digest(library)) hexDigest.append(String.format(Locale.US, "%02x", value & 255));
                String hash = hexDigest.toString();
                File driverRoot = new File(activity.getFilesDir(), "issport/custom-drivers");
                driverRoot.mkdirs();
                File destination = new File(driverRoot, hash);
                // Drivers are stored by content hash, so an identical driver is installed only once
                if (!destination.isDirectory()) {
                    // The staging folder sits inside the same parent, so renameTo moves it within
                    // one directory instead of copying it.
                    staging = Files.createTempDirectory(driverRoot.toPath(), "import-").toFile();
                    try (FileOutputStream out = new FileOutputStream(new File(staging, "libvulkan_freedreno.so"))) {
                        out.write(library);
                        // Flushes the library to storage before the folder is renamed into place.
                        out.getFD().sync();
                    }
                    Files.write(new File(staging, "meta.json").toPath(), metadata.toString().getBytes(StandardCharsets.UTF_8));
                    if (!staging.renameTo(destination)) {
                        throw new IOException(AppLanguage.text("Cannot install driver", "Não foi possível instalar o driver"));
                    }
                    // Cleared so that the finally block does not delete the folder that is now
                    // installed.
                    staging = null;
                }
                // The selection switches to custom only after the files are in place; commit
                // reports failure synchronously.
                if (!activity.getSharedPreferences("iss", Context.MODE_PRIVATE).edit()
                        .putString("custom_driver_hash", hash).putString("custom_driver_name", name)
                        .putString("bionic_driver", "custom").putInt("driver_schema", 2).commit()) {
                    throw new IOException(AppLanguage.text("Cannot select imported driver", "Não foi possível selecionar o driver importado"));
                }
            } catch (Exception exception) {
                // A null message later marks success.
                message = exception.getMessage() != null ? exception.getMessage() : exception.toString();
            } finally {
                if (zip != null) zip.delete();
                // Removes a half-written staging folder left by a failure between its creation and
                // the rename.
                if (staging != null) { for (File file : staging.listFiles()) file.delete(); staging.delete(); }
                importing.set(false);
            }
            final boolean finalSuccess = message == null;
            final String finalMessage = message == null
                    ? name + AppLanguage.text(" selected. Restart the game to use it.", " selecionado. Reinicie o jogo para usá-lo.")
                    : message;
            activity.runOnUiThread(() -> {
                // The dialog is skipped if the activity finished while the worker ran.
                if (!activity.isFinishing() && !activity.isDestroyed()) {
                    new AlertDialog.Builder(activity)
                            .setTitle(finalSuccess ? AppLanguage.text("Driver imported", "Driver importado") : AppLanguage.text("Import failed", "Falha na importação"))
                            .setMessage(finalMessage).setPositiveButton("OK", null).show();
                }
            });
        }, "iss-driver-import").start();
    }
}
