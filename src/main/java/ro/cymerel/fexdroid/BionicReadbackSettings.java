/*
 * Builds and reads the dialog that picks the readback mode for smoke and powers, storing the
 * choice as boolean flags in the "iss" shared preferences. mode() turns those flags into 0
 * (Relaxed 1) or 1 (Precise 2), and enabled(), summary() and show() all derive their result from
 * it. show() builds the radio group and two experimental checkboxes in code. Apply writes all four
 * flags at once and then runs the optional callback. BionicRendererSettings.environment reads the
 * same keys when it builds the launch variables.
 */
package ro.cymerel.fexdroid;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

final class BionicReadbackSettings {
    /**
     * mode() still reads this flag, but Apply always writes it as false, so after one Apply only
     * HYBRID_KEY decides the mode.
     */
    static final String KEY = "fix_smoke_powers_precise_readback";
    static final String HYBRID_KEY = "renderer_experimental_hybrid_readback";
    static final String BACKOFF_KEY = "renderer_hybrid_eager_backoff";
    static final String TARGETED_KEY = "renderer_hybrid_targeted_staging";

    /**
     * Returns 1 when either flag is true and 0 otherwise, so a missing key counts as Relaxed. The
     * result is also used as an index into the ids array in show(), so it must stay 0 or 1.
     */
    static int mode(SharedPreferences preferences) {
        if (preferences.getBoolean(HYBRID_KEY, false) || preferences.getBoolean(KEY, false)) return 1;
        return 0;
    }

    static boolean enabled(Activity activity) {
        SharedPreferences preferences = activity.getSharedPreferences("iss", Activity.MODE_PRIVATE);
        return mode(preferences) == 1;
    }

    /**
     * The returned label tracks mode() directly and does not depend on the backoff or targeted
     * flags.
     */
    static String summary(Activity activity) {
        SharedPreferences preferences = activity.getSharedPreferences("iss", Activity.MODE_PRIVATE);
        switch (mode(preferences)) {
            case 1:
                return "Precise 2";
            default:
                return "Relaxed 1";
        }
    }

    static void show(Activity activity, Runnable applied) {
        SharedPreferences preferences = activity.getSharedPreferences("iss", Activity.MODE_PRIVATE);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        // Converts 18 dp to pixels, for example 36 px at density 2.0, and half of that (18 px) is
        // used as the vertical padding of each option.
        int padding = Math.round(18 * activity.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        RadioGroup group = new RadioGroup(activity);
        group.setOrientation(RadioGroup.VERTICAL);
        String[] labels = new String[]{
                AppLanguage.text("Relaxed 1 — faster; smoke/powers may be incorrect",
                        "Relaxed 1 — mais rápido; fumaça/poderes podem falhar"),
                AppLanguage.text("Precise 2 — correct smoke/powers; major FPS impact",
                        "Precise 2 — corrige fumaça/poderes; grande queda de FPS")
        };
        int[] ids = new int[labels.length];
        for (int i = 0; i < labels.length; i++) {
            RadioButton button = new RadioButton(activity);
            // Generated ids let the listener and Apply tell the buttons apart by comparing against
            // ids[1], the Precise entry.
            ids[i] = View.generateViewId();
            button.setId(ids[i]);
            button.setText(labels[i]);
            button.setTextSize(15);
            button.setPadding(0, padding / 2, 0, padding / 2);
            group.addView(button);
        }
        // Preselects the stored mode because label order matches mode values: index 0 is Relaxed
        // and index 1 is Precise.
        group.check(ids[mode(preferences)]);
        layout.addView(group);
        CheckBox eagerBackoff = new CheckBox(activity);
        eagerBackoff.setText(AppLanguage.text(
                "Experimental: reduce unused GPU fence copies (backoff 63 instead of 7)",
                "Experimental: reduzir cópias GPU não utilizadas (backoff 63 em vez de 7)"));
        eagerBackoff.setChecked(preferences.getBoolean(BACKOFF_KEY, false));
        eagerBackoff.setPadding(0, padding / 2, 0, padding / 2);
        layout.addView(eagerBackoff);
        CheckBox targeted = new CheckBox(activity);
        targeted.setText(AppLanguage.text("Performance experiment: demand-driven staged readbacks",
                "Teste de desempenho: readbacks seletivos por páginas solicitadas"));
        targeted.setChecked(preferences.getBoolean(TARGETED_KEY, false));
        targeted.setPadding(0, padding / 2, 0, padding / 2);
        layout.addView(targeted);
        // The experimental options only apply to the Precise mode.
        int backoffVisibility = group.getCheckedRadioButtonId() == ids[1] ? View.VISIBLE : View.GONE;
        eagerBackoff.setVisibility(backoffVisibility);
        targeted.setVisibility(backoffVisibility);
        // Hiding a checkbox keeps its checked state, so Apply still saves it; environment()
        // ignores both flags unless the mode is Precise.
        group.setOnCheckedChangeListener((radioGroup, checked) -> {
            int visibility = checked == ids[1] ? View.VISIBLE : View.GONE;
            eagerBackoff.setVisibility(visibility);
            targeted.setVisibility(visibility);
        });
        TextView note = new TextView(activity);
        note.setText(AppLanguage.text("Restart the game to apply the selected Readback mode.",
                "Reinicie o jogo para aplicar o modo Readback escolhido."));
        note.setPadding(0, padding, 0, 0);
        layout.addView(note);
        new AlertDialog.Builder(activity)
                .setTitle(AppLanguage.text("Smoke and powers — Readback mode", "Fumaça e poderes — modo Readback"))
                .setView(layout)
                .setNegativeButton(AppLanguage.text("Cancel", "Cancelar"), null)
                .setPositiveButton(AppLanguage.text("Apply", "Aplicar"), (dialog, which) -> {
                    // Any id other than ids[1] maps to 0, including -1 when nothing is checked.
                    int selected = group.getCheckedRadioButtonId() == ids[1] ? 1 : 0;
                    // The flags are written in one edit, so a reader never sees the new mode with
                    // the old experimental flags.
                    preferences.edit()
                            .putBoolean(KEY, false)
                            .putBoolean(HYBRID_KEY, selected == 1)
                            .putBoolean(BACKOFF_KEY, eagerBackoff.isChecked())
                            .putBoolean(TARGETED_KEY, targeted.isChecked())
                            .apply();
                    // The callback runs only after apply() has queued the write, so it can read
                    // the new summary() value.
                    if (applied != null) applied.run();
                })
                .show();
    }

}
