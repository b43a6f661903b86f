/*
 * Serialises access to the saves with an exclusive lock on a file in filesDir. acquire tries the
 * lock without waiting and hands back a Guard whose close releases it; a lock held by another
 * process (null) or already held within this JVM (OverlappingFileLockException) both become the
 * same IOException. On every failure path the opened file is closed before rethrowing.
 */
package ro.cymerel.fexdroid;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;

/** Exclusive file lock guarding access to the saves. */
public final class BionicSession {
    private BionicSession() {}

    public static Guard acquire(File filesDir) throws IOException {
        // The lock file is created when missing and is never deleted.
        RandomAccessFile file = new RandomAccessFile(new File(filesDir, "iss-bionic-session.lock"), "rw");
        try {
            FileLock lock = file.getChannel().tryLock();
            if (lock == null) throw new IOException("Feche o jogo e aguarde a operação atual terminar antes de acessar os saves.");
            return new Guard(file, lock);
        } catch (OverlappingFileLockException e) {
            file.close();
            throw new IOException("Feche o jogo e aguarde a operação atual terminar antes de acessar os saves.");
        } catch (IOException | RuntimeException e) {
            file.close();
            throw e;
        }
    }

    public static final class Guard implements AutoCloseable {
        private final RandomAccessFile file;
        private final FileLock lock;

        Guard(RandomAccessFile file, FileLock lock) {
            this.file = file;
            this.lock = lock;
        }

        @Override
        public void close() throws IOException {
            try {
                // Release runs first; the finally still closes the file if release throws.
                lock.release();
            } finally {
                file.close();
            }
        }
    }
}
