/*
 * Persists the start-directly-in-game choice as a boolean in the private "iss" preferences,
 * defaulting to false, and builds a Switch that shows the stored value and writes each change back
 * asynchronously with apply.
 */
package ro.cymerel.fexdroid;

import android.app.Activity;
import android.widget.Switch;

/** Bionic start option: launch straight into the game. */
final class BionicStartupSettings {
    static final String KEY = "start_directly_in_game";

    static boolean enabled(Activity a) {
        return a.getSharedPreferences("iss", Activity.MODE_PRIVATE)
                .getBoolean(KEY, false);
    }

    static Switch toggle(Activity a) {
        Switch s = new Switch(a);
        s.setText(AppLanguage.text("Start directly in game", "Abrir direto no jogo"));
        s.setTextColor(0xfffff1e9);
        s.setChecked(enabled(a));
        s.setOnCheckedChangeListener((b,v) -> a.getSharedPreferences("iss", Activity.MODE_PRIVATE)
                .edit().putBoolean(KEY, v).apply());
        return s;
    }
}
