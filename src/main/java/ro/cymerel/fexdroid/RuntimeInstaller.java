/*
 * Unpacks a bundled runtime archive into app storage once per archive checksum. install returns
 * early when the stored checksum matches the bundled one and every required file exists. Otherwise
 * it copies the archive out while hashing it, rejects a mismatch, extracts it with the system tar,
 * checks the result and only then records the checksum.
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

final class RuntimeInstaller {
    static synchronized void install(Context context) throws Exception {
        File filesDir=context.getFilesDir(),marker=new File(filesDir,"runtime.sha256");
        String expected;try(InputStream in=context.getAssets().open("runtime.sha256")){expected=new String(read(in),StandardCharsets.UTF_8).trim();}
        // A matching marker alone is not enough: any missing required file forces a full
        // reinstall.
        if(marker.isFile()&&new String(Files.readAllBytes(marker.toPath()),StandardCharsets.UTF_8).trim().equals(expected)&&complete(filesDir))return;
        marker.delete();
        File archive=new File(filesDir,"runtime.tar.gz");MessageDigest digest=MessageDigest.getInstance("SHA-256");
        // Copying and SHA-256 hashing share one buffer pass, so the hash covers exactly the bytes
        // written.
        try(InputStream in=context.getAssets().open("runtime.tar.gz");OutputStream out=new FileOutputStream(archive)){byte[] buffer=new byte[1<<18];for(int n;(n=in.read(buffer))>0;){digest.update(buffer,0,n);out.write(buffer,0,n);}}
        // value&255 turns each signed byte into 0 to 255 before hex formatting, e.g. -1 becomes
        // ff.
        StringBuilder actual=new StringBuilder();for(byte value:digest.digest())actual.append(String.format("%02x",value&255));
        if(!expected.equals(actual.toString()))throw new IOException("Runtime checksum mismatch.");
        // stderr is merged into stdout and read fully before waitFor, so tar cannot stall on a
        // full pipe and its messages reach the failure text.
        Process extract=new ProcessBuilder("/system/bin/tar","-xzf",archive.getPath(),"-C",filesDir.getPath()).redirectErrorStream(true).start();
        String output=new String(read(extract.getInputStream()),StandardCharsets.UTF_8);if(extract.waitFor()!=0)throw new IOException("Extraction failed: "+output);
        if(!complete(filesDir))throw new IOException("Extracted ARM64 runtime incomplete: loader, FEX, Vulkan, Python or startup scripts missing.");
        // The marker, deleted above, is written last, so an interrupted install is redone on the next call.
        Files.write(marker.toPath(),expected.getBytes(StandardCharsets.UTF_8));archive.delete();
    }
    /**
     * Every listed path must be a regular file and the probe binary must also be executable; one
     * missing entry makes the install incomplete.
     */
    private static boolean complete(File filesDir){for(String relative:new String[]{"issport/bin/iss-probe","issport/lib/libisscpu.so","issport/lib/libtlggpu.so","issport/run-iss.sh","issport/launch.py","issport/bin/kgsl-chip-id","issport/scripts/prepare.py","issport/scripts/link_modules.py","issport/scripts/graphics_options.py","rootfs/usr/bin/Xvfb","rootfs/usr/libexec/fxshmd","rootfs/usr/bin/python3.13","rootfs/usr/lib/aarch64-linux-gnu/ld-linux-aarch64.so.1","rootfs/usr/lib/aarch64-linux-gnu/libvulkan_freedreno.so","rootfs/usr/lib/aarch64-linux-gnu/libvulkan_freedreno_gen8.so","rootfs/usr/share/vulkan/icd.d/freedreno_gen8_icd.aarch64.json","rootfs/usr/share/vulkan/icd.d/freedreno_icd.aarch64.json","rootfs/usr/lib/aarch64-linux-gnu/libpulsecommon-17.0.so"})if(!new File(filesDir,relative).isFile())return false;return new File(filesDir,"issport/bin/iss-probe").canExecute();}
    /**
     * Reads until the stream returns no bytes, buffering everything in memory.
     */
    static byte[] read(InputStream in)throws IOException{ByteArrayOutputStream output=new ByteArrayOutputStream();byte[] buffer=new byte[1<<16];for(int n;(n=in.read(buffer))>0;)output.write(buffer,0,n);return output.toByteArray();}
}
