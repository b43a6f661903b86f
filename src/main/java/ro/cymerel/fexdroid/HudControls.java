/*
 * Builds the performance HUD settings form inside a caller's vertical layout and turns the user's
 * choices back into a key/value map for HudConfig.update. The form is a switch plus two radio
 * groups, seeded from a loaded HudConfig. The static show method is the usual entry point: it
 * loads the config from the ini file, wraps the form in a dialog, and on Apply saves the map, then
 * runs the callback or shows an error. The switch gates both radio groups, so positions can only
 * be changed while the HUD is enabled.
 */
package ro.cymerel.fexdroid;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

final class HudControls {

    private final Activity activity;
    private final File ini;
    private final Switch enabled;
    private final RadioGroup alignment;
    private final RadioGroup vertical;

    HudControls(Activity activity, File ini, LinearLayout layout,
                HudConfig config) {
        this.activity = activity;
        this.ini = ini;

        // Paddings are given in dp and scaled by screen density, so 12 dp becomes 36 px at density
        // 3.
        final float density =
                activity.getResources().getDisplayMetrics().density;
        TextView title = new TextView(activity);
        title.setText("HUD — FPS / GPU / CPU");
        title.setTextSize(16f);
        title.setPadding(0, (int) (12 * density), 0,
                (int) (6 * density));
        layout.addView(title);

        enabled = new Switch(activity);
        enabled.setText(AppLanguage.text(
                "Show HUD", "Mostrar HUD"));
        enabled.setChecked(config.enabled);
        layout.addView(enabled);

        TextView horizontalTitle = new TextView(activity);
        horizontalTitle.setText(AppLanguage.text(
                "Horizontal position",
                "Posição horizontal"));
        layout.addView(horizontalTitle);
        alignment = new RadioGroup(activity);
        alignment.setOrientation(RadioGroup.HORIZONTAL);
        // Each button's tag holds the stored anchor value, paired by index with the labels: 0 with
        // Left, 4 with Center, 1 with Right. A saved anchor that matches none of these leaves the
        // group with no checked button.
        int[] values = { 0, 4, 1 };
        String[] labels = {
                AppLanguage.text("Left", "Esquerda"),
                AppLanguage.text("Center", "Centro"),
                AppLanguage.text("Right", "Direita") };
        for (int i = 0; i < values.length; i++) {
            RadioButton button = new RadioButton(activity);
            button.setId(View.generateViewId());
            button.setTag(values[i]);
            button.setText(labels[i]);
            alignment.addView(button);
            if (config.anchor == values[i])
                alignment.check(button.getId());
        }
        layout.addView(alignment);

        TextView verticalTitle = new TextView(activity);
        verticalTitle.setText(AppLanguage.text(
                "Vertical position", "Posição vertical"));
        layout.addView(verticalTitle);
        vertical = new RadioGroup(activity);
        vertical.setOrientation(RadioGroup.HORIZONTAL);
        String[] verticalLabels = {
                AppLanguage.text("Top", "Topo"),
                AppLanguage.text("Center", "Centro"),
                AppLanguage.text("Bottom", "Embaixo") };
        for (int i = 0; i < verticalLabels.length; i++) {
            RadioButton button = new RadioButton(activity);
            button.setId(View.generateViewId());
            // Vertical buttons use their index as the value (0 Top, 1 Center, 2 Bottom), so it
            // compares directly with config.vertical.
            button.setTag(i);
            button.setText(verticalLabels[i]);
            vertical.addView(button);
            if (config.vertical == i) vertical.check(button.getId());
        }
        layout.addView(vertical);

        // This listener only fires on later changes, so the enabled state the buttons start with
        // is applied separately below.
        enabled.setOnCheckedChangeListener((button, checked) -> {
            for (int i = 0; i < alignment.getChildCount(); i++)
                alignment.getChildAt(i).setEnabled(checked);
            for (int i = 0; i < vertical.getChildCount(); i++)
                vertical.getChildAt(i).setEnabled(checked);
        });
        // These loops apply the loaded state the same way the listener would. Without them, a
        // disabled HUD would still open with active position buttons.
        for (int i = 0; i < alignment.getChildCount(); i++)
            alignment.getChildAt(i).setEnabled(config.enabled);
        for (int i = 0; i < vertical.getChildCount(); i++)
            vertical.getChildAt(i).setEnabled(config.enabled);
    }

    /**
     * Reads the checked button's tag from each group, falling back to 1 horizontally and 0
     * vertically when nothing is checked. For example, a saved anchor of 7 shows no selection and
     * is written back as 1. The LinkedHashMap keeps the keys in insertion order.
     */
    Map<String, String> values() {
        int horizontal = 1;
        int selectedVertical = 0;
        for (int i = 0; i < alignment.getChildCount(); i++) {
            RadioButton button = (RadioButton) alignment.getChildAt(i);
            if (button.isChecked())
                horizontal = (Integer) button.getTag();
        }
        for (int i = 0; i < vertical.getChildCount(); i++) {
            RadioButton button = (RadioButton) vertical.getChildAt(i);
            if (button.isChecked())
                selectedVertical = (Integer) button.getTag();
        }

        Map<String, String> updates = new LinkedHashMap<>();
        updates.put(HudConfig.ENABLED, enabled.isChecked() ? "1" : "0");
        updates.put(HudConfig.ANCHOR, String.valueOf(horizontal));
        updates.put(HudConfig.VERTICAL,
                String.valueOf(selectedVertical));
        // DX and DY are written as 0 on every apply, whatever they held before.
        updates.put(HudConfig.DX, "0");
        updates.put(HudConfig.DY, "0");
        return updates;
    }

    /**
     * ini is both the source for HudConfig.load and the target of HudConfig.update. onApplied may
     * be null and runs only after a successful save.
     */
    static void show(Activity activity, File ini, Runnable onApplied) {
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        int padding = Math.round(
                16 * activity.getResources()
                        .getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);

        HudControls controls = new HudControls(activity, ini, layout,
                HudConfig.load(ini));
        ScrollView scroll = new ScrollView(activity);
        scroll.addView(layout);

        new AlertDialog.Builder(activity)
                .setTitle(AppLanguage.text(
                        "Performance HUD",
                        "HUD de desempenho"))
                .setView(scroll)
                .setNegativeButton(AppLanguage.text("Cancel", "Cancelar"), null)
                .setPositiveButton(AppLanguage.text("Apply", "Aplicar"), (dialog, which) -> {
                    // values() is read only when Apply is pressed, so the map reflects the final
                    // state of the controls. Cancel has a null listener and just closes the dialog
                    // without saving.
                    if (HudConfig.update(ini, controls.values())) {
                        if (onApplied != null) onApplied.run();
                    } else {
                        // A false result from update opens this second dialog instead of running
                        // the callback.
                        new AlertDialog.Builder(activity)
                                .setMessage(AppLanguage.text(
                                        "Cannot save performance HUD settings.",
                                        "Não foi possível salvar as configurações do HUD."))
                                .setPositiveButton("OK", null).show();
                    }
                }).show();
    }
}
