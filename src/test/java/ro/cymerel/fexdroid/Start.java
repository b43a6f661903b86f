/*
 * Runs one launcher or game screen of the app through its Android lifecycle under Robolectric and
 * dumps what it shows. The test first sets up storage and, for game screens, a landscape display
 * and the matching runtime. It then builds the activity named by the screen property and lets the
 * screen's own threads and the main looper run side by side. Next it walks the window and any
 * showing dialog with print, adds the latest toast and the game's iss.log, and renders the decor
 * view to a PNG. Last, it tears the activity down.
 */
package ro.cymerel.fexdroid;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts one screen the way Android would, with Robolectric as the host:
 * mvn test -Dtest=Start [-Dscreen=BionicMainActivity|MainActivity|BionicGameActivity|GameActivity]
 * [-Dgame_dir=DIR] [-Dseconds=N]. Prints the texts the screen shows (and a game screen's iss.log)
 * and writes target/SCREEN.png.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test public void start() throws Exception {
        String screen = System.getProperty("screen", "BionicMainActivity"), game = System.getProperty("game_dir");
        // What a phone has: shared storage present and all-files access granted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowEnvironment.addExternalDir(Environment.getExternalStorageDirectory().getPath());
        // Qualifiers are set before the activity is built, so the game screen is created in a
        // 640x360 dp landscape configuration from the start; launcher screens keep Robolectric's
        // default.
        if (screen.contains("Game")) RuntimeEnvironment.setQualifiers("w640dp-h360dp-land");
        // The launchers install the runtime before they open a game screen.
        if (screen.equals("BionicGameActivity")) BionicRuntimeInstaller.install(RuntimeEnvironment.getApplication());
        if (screen.equals("GameActivity")) RuntimeInstaller.install(RuntimeEnvironment.getApplication());
        // The screen name becomes a class in the app's package; an unknown name fails here with
        // ClassNotFoundException before anything is installed or started.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Class.forName("ro.cymerel.fexdroid." + screen));
        // When game_dir is not given, no extra is put at all, rather than a null one.
        if (game != null) intent.putExtra("game_dir", game);
        @SuppressWarnings("unchecked") ActivityController<Activity> controller =
                Robolectric.buildActivity((Class<Activity>) Class.forName("ro.cymerel.fexdroid." + screen), intent);
        // Drives the lifecycle in Android's launch order up to window focus, so code that runs
        // only once the window has focus also runs.
        Activity activity = controller.create().start().resume().visible().windowFocusChanged(true).get();
        // The screen's own threads run on the wall clock, the main looper on Robolectric's.
        for (int i = 0; i < 10 * Integer.getInteger("seconds", 3); i++) { Thread.sleep(100); shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); }
        // With the default of 3 seconds the loop above made 30 rounds, each sleeping 100 ms of
        // real time and then advancing the looper's clock by 100 ms, so both clocks moved about 3
        // s.
        System.out.println("== " + screen);
        print(activity.getWindow().getDecorView());
        // The shadow keeps every dialog shown so far, so the isShowing check limits the output to
        // those still on screen.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) if (dialog.isShowing()) { System.out.println("== dialog"); print(dialog.getWindow().getDecorView()); }
        // Only the latest toast is printed, and it is printed even if it has already gone from the
        // screen.
        if (ShadowToast.getTextOfLatestToast() != null) System.out.println("== toast\n" + ShadowToast.getTextOfLatestToast());
        File log = new File(activity.getFilesDir(), "iss.log");
        // iss.log is read from the app's private files folder and printed only for game screens,
        // even if a launcher left one there.
        if (screen.contains("Game") && log.isFile()) System.out.println("== iss.log\n" + new String(java.nio.file.Files.readAllBytes(log.toPath())));
        View root = activity.getWindow().getDecorView();
        // A decor view that was never laid out has width or height 0, which createBitmap rejects,
        // so each side is at least 1 pixel and the PNG is then a single blank pixel.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // target/ must already exist, or FileOutputStream throws; each run overwrites the PNG, and
        // the quality of 100 has no effect on lossless PNG.
        try (FileOutputStream out = new FileOutputStream(new File("target", screen + ".png"))) { bitmap.compress(Bitmap.CompressFormat.PNG, 100, out); }
        System.out.println("== screenshot target/" + screen + ".png");
        // Completes the lifecycle so the screen's pause, stop and destroy code runs before the
        // test ends.
        controller.pause().stop().destroy();
    }

    /**
     * Depth-first: each visible TextView with non-empty text prints that text, and any view with a
     * content description prints it in brackets after. An invisible or gone view returns at once,
     * so its whole subtree is skipped.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) System.out.println(((TextView) view).getText());
        if (view.getContentDescription() != null) System.out.println("[" + view.getContentDescription() + "]");
        if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
    }
}
