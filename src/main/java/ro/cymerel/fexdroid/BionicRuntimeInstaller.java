/*
 * Copies the bundled runtime archive out of the app assets, checks its SHA-256 against a bundled
 * hash, extracts it with the system tar into the files directory, and marks key binaries
 * executable. A marker file holding the installed hash lets later calls return early. Every step
 * that fails throws, which leaves no marker behind. complete() lists the files that must exist
 * before the install counts as done. read() drains a stream into memory for both the hash file and
 * the extractor output.
 */
package ro.cymerel.fexdroid;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;

/** Verifies and installs the ARM64 Bionic runtime into internal storage. */
final class BionicRuntimeInstaller {
    /**
     * The method is synchronized on the class, so parallel callers in one process cannot extract
     * over each other; the second caller usually finds the marker and returns.
     */
    static synchronized void install(Context context) throws Exception {
        File destination = context.getFilesDir();
        File marker = new File(destination, "runtime-bionic.sha256");
        String expected;
        try (InputStream input = context.getAssets().open("runtime.sha256")) {
            expected = new String(read(input), StandardCharsets.UTF_8).trim();
        }
        // Skips work only if the marker holds the bundled hash and every required file exists.
        // The marker is deleted before and written last, so an interrupted install never passes
        // this check.
        if (marker.isFile() && new String(Files.readAllBytes(marker.toPath()), StandardCharsets.UTF_8).trim().equals(expected) && complete(destination)) {
            return;
        }
        marker.delete();
        File archive = new File(destination, "runtime-bionic.tar.gz");
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        // The digest is updated from the same buffer that is written, so the hash covers exactly
        // the bytes on disk without reading the file again.
        try (InputStream input = context.getAssets().open("runtime.tar.gz");
             OutputStream output = new FileOutputStream(archive)) {
            byte[] buffer = new byte[256 * 1024];
            int count;
            while ((count = input.read(buffer)) > 0) {
                digest.update(buffer, 0, count);
                output.write(buffer, 0, count);
            }
        }
        StringBuilder actual = new StringBuilder();
        // Masking with 0xff turns a negative byte such as -1 into 255, which formats as "ff". The
        // result is lowercase hex, and the bundled hash must be in the same form to match.
        for (byte value : digest.digest()) {
            actual.append(String.format("%02x", value & 0xff));
        }
        if (!expected.equals(actual.toString())) throw new IOException("Runtime checksum mismatch.");
        // Merging stderr into stdout lets one read drain all output before waitFor, so the child
        // cannot block on a full pipe and the error message includes its diagnostics.
        Process process = new ProcessBuilder("/system/bin/tar", "-xzf", archive.getPath(), "-C", destination.getPath())
                .redirectErrorStream(true).start();
        String extractorOutput = new String(read(process.getInputStream()), StandardCharsets.UTF_8);
        if (process.waitFor() != 0) throw new IOException("Extraction failed: " + extractorOutput);
        if (!complete(destination)) throw new IOException(
                "Extracted ARM64 runtime incomplete: loader, FEX, Vulkan, Python or startup scripts missing.");
        // Only these five files get the executable bit, for the owner only; a false return from
        // setExecutable aborts the install.
        for (String path : new String[]{"issport/arm64/bin/iss-probe", "issport/arm64/bin/kgsl-chip-id",
                "issport/arm64/bin/orbis-pkg-util", "issport/arm64/python/bin/python3.13", "issport/run-bionic.sh"}) {
            if (!new File(destination, path).setExecutable(true, true)) throw new IOException(
                    "Cannot execute Bionic runtime: " + path);
        }
        // The marker is written after the checks and chmod steps, then the archive is removed; on
        // an earlier failure the archive stays on disk.
        Files.write(marker.toPath(), expected.getBytes(StandardCharsets.UTF_8));
        archive.delete();
    }

    /**
     * Returns true only when every listed path exists as a regular file; a directory at one of
     * these paths counts as missing.
     */
    private static boolean complete(File root) {
        for (String path : new String[]{"issport/arm64/bin/iss-probe",
                "issport/arm64/bin/kgsl-chip-id", "issport/arm64/bin/orbis-pkg-util",
                "issport/arm64/lib/libisscpu.so", "issport/arm64/lib/libtlggpu.so",
                "issport/arm64/lib/libc++_shared.so", "issport/arm64/lib/libbloodframe.so",
                "issport/arm64/python/bin/python3.13", "issport/arm64/drivers/gen8/libvulkan_freedreno.so",
                "issport/arm64/drivers/gen7/libvulkan_freedreno.so", "issport/run-bionic.sh",
                "issport/launch.py", "issport/scripts/prepare.py", "issport/scripts/link_modules.py",
                "issport/scripts/patches.py", "issport/scripts/iss_mask_patches.py",
                "issport/patches/InfamousSecondSon.xml"}) {
            if (!new File(root, path).isFile()) return false;
        }
        return new File(root, "issport/arm64/bin/iss-probe").isFile();
    }

    /**
     * Reads until end of stream and returns every byte, holding the whole content in memory.
     */
    static byte[] read(InputStream input) throws IOException {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        byte[] buffer = new byte[64 * 1024];
        int count;
        while ((count = input.read(buffer)) > 0) {
            output.write(buffer, 0, count);
        }
        return output.toByteArray();
    }
}
