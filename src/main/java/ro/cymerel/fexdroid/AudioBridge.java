/*
 * Plays raw 48 kHz 16-bit stereo PCM, read from a named pipe, through a low-latency AudioTrack.
 * start launches a daemon worker that creates and opens the FIFO and builds the track. The worker
 * then creates a "<fifo>.ready" marker, sets state to 1 and copies whole frames from the pipe to
 * the track. Any failure tears both down and retries after 250 ms. stop, pause and resume act from
 * other threads through the volatile track and pipeHandle fields, and awaitReady blocks until the
 * marker exists.
 */
package ro.cymerel.fexdroid;

import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioTrack;
import android.system.Os;
import android.system.OsConstants;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

final class AudioBridge {
    private static final int RATE = 48000;
    /**
     * Bytes per frame: two channels of 16-bit samples.
     */
    private static final int FRAME = 4;
    /**
     * Linux F_SETPIPE_SZ fcntl command, passed by number to Os.fcntlInt.
     */
    private static final int F_SETPIPE_SZ = 1031;
    private static final long REINIT_BACKOFF_MS = 250;

    private final File fifo;
    private final File ready;
    private volatile boolean running;
    private volatile boolean wantPlay = true;
    private volatile int state = 0; // 0 starting, 1 ready, -1 stopped
    private volatile AudioTrack track;
    /**
     * Kept so stop can close the pipe from another thread.
     */
    private volatile RandomAccessFile pipeHandle;
    /**
     * The thread of the latest start; a thread from an earlier start ends even when running is
     * true again.
     */
    private volatile Thread worker;

    AudioBridge(File fifo) {
        this.fifo = fifo;
        this.ready = new File(fifo.getPath() + ".ready");
    }

    void start() {
        // Calling start while running does nothing. After stop it makes a new worker, and any old
        // worker ends through live().
        if (running) return;
        // Deleting the marker first means awaitReady cannot succeed on a file left over from an
        // earlier run.
        ready.delete();
        state = 0;
        running = true;
        wantPlay = true;
        Thread t = new Thread(this::run, "inFAMOUS Second Son-audio");
        t.setPriority(Thread.MAX_PRIORITY);
        t.setDaemon(true);
        worker = t;
        t.start();
    }

    void stop() {
        running = false;
        wantPlay = false;
        state = -1;
        ready.delete();
        AudioTrack t = track;
        // Only paused here; the worker's finally block stops and releases the track.
        if (t != null) try { t.pause(); } catch (Exception ignored) {}
        RandomAccessFile p = pipeHandle;
        if (p != null) try { p.close(); } catch (IOException ignored) {}
    }

    void pause() {
        wantPlay = false;
        AudioTrack t = track;
        if (t != null) try { t.pause(); } catch (Exception ignored) {}
    }

    void resume() {
        wantPlay = true;
        AudioTrack t = track;
        if (t != null) try { t.play(); } catch (Exception ignored) {}
    }

    boolean awaitReady(long timeoutMs) {
        long dead = System.currentTimeMillis() + timeoutMs;
        // Polls every 10 ms. state stays 1 across reinitialization, so the marker check is what
        // reports a bridge that is currently rebuilding.
        while (state == 0 && System.currentTimeMillis() < dead) {
            try { Thread.sleep(10); } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return state == 1 && running && ready.isFile();
    }

    private boolean live() {
        // Ties each loop to the thread of the latest start, so a superseded worker exits.
        return running && worker == Thread.currentThread();
    }

    private void run() {
        Log.i("inFAMOUS Second Son", "audio bridge started");
        while (live()) {
            AudioTrack t = null;
            RandomAccessFile pipe = null;
            try {
                File parent = fifo.getParentFile();
                if (parent != null) parent.mkdirs();
                // A regular file at the path is replaced by a FIFO. Opening it "rw" keeps a write
                // end open in this process, so the open does not wait for a writer.
                if (fifo.exists() && !isFifo(fifo)) fifo.delete();
                if (!fifo.exists()) Os.mkfifo(fifo.getPath(), OsConstants.S_IRUSR | OsConstants.S_IWUSR);
                pipe = new RandomAccessFile(fifo, "rw");
                try (FileInputStream in = new FileInputStream(pipe.getFD())) {
                    pipeHandle = pipe;
                    // A failed resize is ignored. 8192 bytes keeps little audio queued ahead of
                    // the track.
                    try { Os.fcntlInt(pipe.getFD(), F_SETPIPE_SZ, 8192); } catch (Exception ignored) {}

                    int minBuf = AudioTrack.getMinBufferSize(RATE,
                            AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT);
                    // The buffer is at least RATE / 20 * FRAME = 48000 / 20 * 4 = 9600 bytes (50
                    // ms), or the device minimum if that is larger.
                    t = new AudioTrack.Builder()
                            .setAudioAttributes(new AudioAttributes.Builder()
                                    .setUsage(AudioAttributes.USAGE_GAME)
                                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                                    .build())
                            .setAudioFormat(new AudioFormat.Builder()
                                    .setSampleRate(RATE)
                                    .setEncoding(AudioFormat.ENCODING_PCM_16BIT)
                                    .setChannelMask(AudioFormat.CHANNEL_OUT_STEREO)
                                    .build())
                            .setBufferSizeInBytes(Math.max(minBuf, RATE / 20 * FRAME))
                            .setTransferMode(AudioTrack.MODE_STREAM)
                            .setPerformanceMode(AudioTrack.PERFORMANCE_MODE_LOW_LATENCY)
                            .build();
                    if (t.getState() != AudioTrack.STATE_INITIALIZED) throw new IOException("AudioTrack is not initialized");
                    track = t;
                    // If paused when the track is built it stays stopped; resume calls play later.
                    if (wantPlay) t.play();
                    if (wantPlay && t.getPlayState() != AudioTrack.PLAYSTATE_PLAYING) {
                        throw new IOException("AudioTrack did not start");
                    }
                    // The marker is created only after the track is set up, so awaitReady succeeds
                    // only then.
                    if (ready.exists() && !ready.delete()) throw new IOException("cannot clear stale ready marker");
                    if (!ready.createNewFile()) throw new IOException("audio ready marker could not be created");
                    state = 1;
                    Log.i("inFAMOUS Second Son", "audio: ready (48 kHz, s16 stereo)");

                    byte[] read = new byte[4096];
                    int carryLen = 0;
                    int stall = 0;
                    while (live()) {
                        // Reads append after any carried partial frame. Example: carryLen 2 plus a
                        // 1000-byte read gives 1002; 1000 bytes are aligned and written, and 2
                        // move to the front.
                        int n = in.read(read, carryLen, read.length - carryLen);
                        if (n < 0) throw new IOException("FIFO read EOF");
                        if (n == 0) {
                            Thread.sleep(5);
                            continue;
                        }
                        carryLen += n;
                        // Only whole frames go to the track; the remainder is carried over
                        int aligned = carryLen / FRAME * FRAME;
                        int off = 0;
                        while (off < aligned) {
                            if (!live()) break;
                            int r = t.write(read, off, aligned - off, AudioTrack.WRITE_BLOCKING);
                            // A write returns 0 while the track is paused. If playback is wanted,
                            // play is retried. The log fires on stalls 1, 201, 401 and so on to
                            // limit noise.
                            if (r == 0) {
                                if (wantPlay && t.getPlayState() != AudioTrack.PLAYSTATE_PLAYING) {
                                    try { t.play(); } catch (Exception ignored) {}
                                }
                                if (++stall % 200 == 1) Log.d("inFAMOUS Second Son", "audio: write returned 0 (paused/stalled)");
                                Thread.sleep(5);
                                continue;
                            }
                            if (r < 0) throw new IOException("AudioTrack.write failed: " + r);
                            off += r;
                            // Checked after every write, so a track that became unusable
                            // mid-stream is rebuilt.
                            if (t.getState() != AudioTrack.STATE_INITIALIZED)
                                throw new IOException("AudioTrack became uninitialized");
                            stall = 0;
                        }
                        carryLen -= aligned;
                        if (carryLen > 0) System.arraycopy(read, aligned, read, 0, carryLen);
                    }
                }
            } catch (Exception e) {
                // Once stopped or superseded, exceptions from the closed pipe are expected and not
                // logged.
                if (live())
                    Log.w("inFAMOUS Second Son", "audio bridge reinitializing: "
                            + e.getClass().getSimpleName() + ": " + e.getMessage());
            } finally {
                if (t != null) {
                    try { t.stop(); } catch (Exception ignored) {}
                    try { t.release(); } catch (Exception ignored) {}
                }
                // Clears the shared field only if it still holds this loop's track, so a newer
                // worker's track is kept.
                if (track == null || t == track) track = null;
                if (pipe != null) try { pipe.close(); } catch (IOException ignored) {}
                if (pipeHandle == pipe) pipeHandle = null;
                // The marker is removed only when retrying; stop removes it itself.
                if (live()) ready.delete();
            }
            if (!live()) break;
            // The backoff avoids spinning when the FIFO or the audio output keeps failing.
            try { Thread.sleep(REINIT_BACKOFF_MS); } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
        }
        Log.i("inFAMOUS Second Son", "audio bridge stopped");
    }

    private static boolean isFifo(File f) {
        try {
            // Any stat failure, such as a missing path, counts as not a FIFO.
            return OsConstants.S_ISFIFO(Os.stat(f.getPath()).st_mode);
        } catch (Exception e) {
            return false;
        }
    }
}
