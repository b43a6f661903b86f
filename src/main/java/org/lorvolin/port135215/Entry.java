/*
 * Forces the process default locale and this activity's resources to English, then calls s.g. A
 * RuntimeException from s.g is only logged, so the toast is still scheduled. The toast waits until
 * the activity window has focus and is shown once.
 */
package org.lorvolin.port135215;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import io.avm.r7.s;

import java.util.Locale;

public final class Entry {
    /**
     * Static, so the toast appears at most once per process, even if show is called for several
     * activities.
     */
    private static boolean shown;

    public static void show(final Activity a) {
        Locale.setDefault(Locale.ENGLISH);
        final Configuration cfg = new Configuration(a.getResources().getConfiguration());
        cfg.setLocale(Locale.ENGLISH);
        a.getResources().updateConfiguration(cfg, a.getResources().getDisplayMetrics());

        try {
            s.g(a);
        } catch (RuntimeException e) {
            Log.w("AV-PORT-135215", "Update check unavailable", e);
        }

        final Handler h = new Handler(Looper.getMainLooper());
        Runnable r = new Runnable() {
            int attempts;

            @Override
            public void run() {
                // A finishing or destroyed activity ends the chain without setting shown, so a
                // later show call can try again.
                if (shown || a.isFinishing() || a.isDestroyed()) {
                    return;
                }
                // Wait for window focus, giving up silently after 20 retries
                if (!a.hasWindowFocus()) {
                    if (attempts++ < 20) {
                        h.postDelayed(this, 250);
                    }
                    return;
                }
                Toast.makeText(a, "LORVOLIN.ORG", Toast.LENGTH_LONG).show();
                shown = true;
                Log.i("AV-PORT-135215", "ready");
            }
        };
        // The first check runs after 700 ms and retries follow every 250 ms, so the last check is
        // at about 700 + 20 × 250 = 5700 ms.
        h.postDelayed(r, 700);
    }
}
