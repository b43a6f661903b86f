// Host part (Robolectric shadow) standing in for the device's libcore.io.Linux: Robolectric's
// mkfifo creates nothing and its stat reports no file type. Here mkfifo makes a real FIFO with the
// machine's mkfifo, and stat reports the real mode, or ENOENT for a missing file; everything else
// stays Robolectric's. Registered in src/test/resources/robolectric.properties.
package ro.cymerel.fexdroid.host;

import android.system.ErrnoException;
import android.system.OsConstants;
import android.system.StructStat;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLinux;

@Implements(className = "libcore.io.Linux", isInAndroidSdk = false)
public class HostLinux extends ShadowLinux {
    @Implementation protected void mkfifo(String path, int mode) throws ErrnoException {
        try {
            Process process = new ProcessBuilder("mkfifo", "-m", Integer.toOctalString(mode & 0777), path).redirectErrorStream(true).start();
            if (process.waitFor() != 0) throw new ErrnoException("mkfifo", new File(path).exists() ? OsConstants.EEXIST : OsConstants.ENOENT);
        } catch (java.io.IOException | InterruptedException e) { throw new ErrnoException("mkfifo", OsConstants.EIO, e); }
    }

    @Implementation @Override public StructStat stat(String path) throws ErrnoException {
        try {
            Map<String, Object> unix = Files.readAttributes(new File(path).toPath(), "unix:mode,size,ino,dev,nlink,uid,gid,lastModifiedTime");
            long modified = ((java.nio.file.attribute.FileTime) unix.get("lastModifiedTime")).toMillis() / 1000;
            // Block size is fixed at 4096, rdev and block count are 0, and the times keep whole
            // seconds only, whereas stat on a device reports the file's own values.
            return new StructStat((Long) unix.get("dev"), (Long) unix.get("ino"), (Integer) unix.get("mode"), ((Number) unix.get("nlink")).longValue(),
                    (Integer) unix.get("uid"), (Integer) unix.get("gid"), 0, (Long) unix.get("size"), modified, modified, modified, 4096, 0);
        } catch (java.nio.file.NoSuchFileException e) { throw new ErrnoException("stat", OsConstants.ENOENT);
        } catch (java.io.IOException e) { throw new ErrnoException("stat", OsConstants.EIO, e); }
    }
}
