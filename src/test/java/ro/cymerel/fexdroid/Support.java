/*
 * Shared helpers for the app's Robolectric tests. They prepare the phone's shared storage, write
 * minimal game folders with a binary param.sfo, open the launcher past its setup dialog, and find
 * and click views by the text they show. Lookups try the latest showing dialog before the screen.
 * click idles the main looper after acting, so callers see what the click posted. waitFor covers
 * work on the app's own threads, which idling alone does not wait for.
 */
package ro.cymerel.fexdroid;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** Test helpers: the phone's storage, game folders, waiting, and finding views by their text. */
final class Support {
    private Support() {}

    /** Shared storage present with all-files access, as on a phone where the user granted it. */
    static File storage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // mkdirs because the shadowed storage folder may not exist on the host machine; its result
        // is ignored, so a folder that already exists is fine.
        File root = Environment.getExternalStorageDirectory(); root.mkdirs();
        ShadowEnvironment.addExternalDir(root.getPath());
        return root;
    }

    /** The launcher as a user without a game finds it, with its setup dialog put off. */
    static Activity launcher() {
        // setup() runs create, start, postCreate, resume and visible, so the setup dialog is
        // already up when it is dismissed below.
        Activity launcher = org.robolectric.Robolectric.buildActivity(BionicMainActivity.class).setup().get();
        // click fails the test if no view reading "Not now" is found, so this needs the setup
        // dialog to appear for a user without a game.
        click(launcher, "Not now");
        return launcher;
    }

    /** A game folder: eboot.bin, art/ and sce_sys/param.sfo naming the title. */
    static File game(File dir, String title) throws IOException {
        // These mkdirs also create dir itself, which must happen before the writes below, or
        // Files.write fails with NoSuchFileException.
        new File(dir, "art").mkdirs(); new File(dir, "sce_sys").mkdirs();
        // eboot.bin holds a single byte, so it exists and is not empty; nothing here reads its
        // content.
        Files.write(new File(dir, "eboot.bin").toPath(), new byte[]{1});
        Files.write(new File(dir, "sce_sys/param.sfo").toPath(), sfo(title));
        return dir;
    }

    /** A param.sfo with one TITLE_ID entry. */
    static byte[] sfo(String title) {
        // 64 bytes: a 20-byte header, one 16-byte index entry at 20, the key at 36 and the value
        // at 48; the buffer starts zeroed, so unwritten bytes, including terminators, are 0.
        ByteBuffer b = ByteBuffer.allocate(64).order(ByteOrder.LITTLE_ENDIAN);
        // The header fields at 8 and 12 give the key table offset (36) and the data table offset
        // (48); the field at 16 gives the entry count (1).
        b.putInt(0, 0x46535000).putInt(8, 36).putInt(12, 48).putInt(16, 1);
        // Entry fields: key offset 0 and data offset 0 within their tables, a data length counting
        // the terminating NUL (a 9-character title gives 10), and a maximum length of 16.
        b.putShort(20, (short) 0).putShort(22, (short) 0x0204).putInt(24, title.length() + 1).putInt(28, 16).putInt(32, 0);
        // The value has 16 bytes before the buffer ends, so a title longer than 16 characters
        // throws BufferOverflowException.
        b.position(36); b.put("TITLE_ID\0".getBytes(StandardCharsets.US_ASCII)); b.position(48); b.put(title.getBytes(StandardCharsets.US_ASCII));
        return b.array();
    }

    /**
     * Runs the tasks already due on the main looper without moving its clock, so delayed posts
     * stay pending.
     */
    static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    /** Runs the main looper until the condition holds, while the app's own threads work. */
    static void waitFor(BooleanSupplier condition) {
        // Gives up after 20 s of wall-clock time. Each round advances the looper 20 ms, checks,
        // then sleeps 20 ms of real time, so the condition is tested at most about 500 times.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            // The check comes after idling, so even a condition that already holds costs one 20 ms
            // looper step.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20)); if (condition.getAsBoolean()) return;
            // An interrupt ends the wait as a test failure instead of being swallowed.
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new AssertionError(e); }
        }
        throw new AssertionError("timed out");
    }

    /**
     * Collects the text of every TextView depth-first, including empty and hidden ones, unlike
     * Start's print.
     */
    static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view instanceof TextView) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        return out;
    }

    /** The view showing exactly this text, else the first whose text starts with it. */
    static <T extends View> T find(View view, String text) { T exact = find(view, text, true); return exact != null ? exact : find(view, text, false); }

    /**
     * Depth-first in child order, so the first match wins; hidden views match too. The cast is
     * unchecked, so a wrong T fails only where the caller uses the result.
     */
    private static <T extends View> T find(View view, String text, boolean exact) {
        if (view instanceof TextView) { String shown = ((TextView) view).getText().toString();
            if (exact ? shown.equals(text) : shown.startsWith(text)) { @SuppressWarnings("unchecked") T found = (T) view; return found; } }
        if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) { T found = find(((ViewGroup) view).getChildAt(i), text, exact); if (found != null) return found; }
        return null;
    }

    /** Clicks the view whose text starts with the given text, in the screen or its top dialog. */
    static void click(Activity activity, String text) {
        // Only the latest dialog is searched, and only while it shows; a match there wins, so text
        // present in both the dialog and the screen clicks the dialog's view.
        Dialog dialog = ShadowDialog.getLatestDialog();
        View view = dialog != null && dialog.isShowing() ? find(dialog.getWindow().getDecorView(), text) : null;
        if (view == null) view = find(activity.getWindow().getDecorView(), text);
        // Fails with the searched text as the message when neither the dialog nor the screen shows
        // it.
        assertNotNull(text, view);
        while (!view.isClickable() && view.getParent() instanceof View) view = (View) view.getParent();
        // The loop above climbs from a plain label to its nearest clickable ancestor, such as a
        // row that holds it; idle then runs what the click posted.
        view.performClick(); idle();
    }

    /** The view that follows this one in its parent. */
    static View next(View view) { ViewGroup parent = (ViewGroup) view.getParent(); return parent.getChildAt(parent.indexOfChild(view) + 1); }

    /**
     * Null when no dialog has been shown or the latest one is dismissed; an older dialog that is
     * still showing is not returned.
     */
    static Dialog dialog() { Dialog dialog = ShadowDialog.getLatestDialog(); return dialog != null && dialog.isShowing() ? dialog : null; }
    /**
     * Gives an empty, modifiable list instead of null when no dialog is showing.
     */
    static List<String> dialogTexts() { Dialog dialog = dialog(); return dialog == null ? new ArrayList<>() : texts(dialog.getWindow().getDecorView()); }
}
