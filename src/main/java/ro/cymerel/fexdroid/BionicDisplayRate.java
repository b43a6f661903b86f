/*
 * Picks, among display modes with the current resolution, one whose refresh rate covers
 * BionicPerformanceSettings.limit times the "fg_multiplier" setting. It sets that mode as the
 * window's preferred mode and returns its rate. If no mode matches the resolution, the current
 * mode is used.
 */
package ro.cymerel.fexdroid;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.Display;
import android.view.WindowManager;

final class BionicDisplayRate {
    static float apply(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        Display.Mode current = display.getMode();
        SharedPreferences prefs = activity.getSharedPreferences("iss", Activity.MODE_PRIVATE);
        int requested = prefs.getInt("fg_multiplier", 0);
        // 0 or any value outside 2–4 means no multiplier; with a limit of 30 and a multiplier of
        // 2, the target is 60.
        if (requested < 2 || requested > 4) requested = 1;
        float target = BionicPerformanceSettings.limit(prefs) * requested;

        Display.Mode best = null;
        Display.Mode[] modes = display.getSupportedModes();
        for (Display.Mode mode : modes) {
            if (mode.getPhysicalWidth() == current.getPhysicalWidth()
                    && mode.getPhysicalHeight() == current.getPhysicalHeight()) {
                if (best == null) {
                    best = mode;
                } else {
                    float bestRate = best.getRefreshRate();
                    float testRate = mode.getRefreshRate();
                    // Half a hertz of slack lets 59.94 Hz count toward a 60 target. For example, a
                    // target of 60 with modes at 60, 90 and 120 picks 60, while a target of 144
                    // picks 120.
                    boolean bestEligible = bestRate >= target - 0.5f;
                    boolean testEligible = testRate >= target - 0.5f;
                    // Prefer the lowest rate reaching the target, else the highest available
                    if (testEligible) {
                        if (!bestEligible || testRate < bestRate) best = mode;
                    } else if (!bestEligible && testRate > bestRate) {
                        best = mode;
                    }
                }
            }
        }
        if (best == null) best = current;

        WindowManager.LayoutParams attrs = activity.getWindow().getAttributes();
        // Attributes are written only when the mode or rate differs, avoiding a redundant window
        // update.
        if (attrs.preferredDisplayModeId != best.getModeId()
                || attrs.preferredRefreshRate != best.getRefreshRate()) {
            attrs.preferredDisplayModeId = best.getModeId();
            attrs.preferredRefreshRate = best.getRefreshRate();
            activity.getWindow().setAttributes(attrs);
        }
        return best.getRefreshRate();
    }
}
