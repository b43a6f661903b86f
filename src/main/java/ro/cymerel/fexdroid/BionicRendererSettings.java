/*
 * Turns the renderer preferences into environment variables for the game process and shows a
 * dialog of on/off renderer corrections. environment() writes every variable on each call, so the
 * map's contents depend only on the preferences. The readback variables follow the same flag rule
 * as BionicReadbackSettings.mode(). show() toggles four preference keys, which environment() then
 * maps to variables. The keys default to true in both places.
 */
package ro.cymerel.fexdroid;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Map;

final class BionicRendererSettings {
    /**
     * TLG_READBACKS is always set to 1; the remaining readback variables depend on whether either
     * readback flag is true.
     */
    static void environment(SharedPreferences preferences, Map<String, String> extra) {
        extra.put("TLG_READBACKS", "1");
        boolean hybrid = preferences.getBoolean(BionicReadbackSettings.HYBRID_KEY, false)
                || preferences.getBoolean(BionicReadbackSettings.KEY, false);
        extra.put("TLG_ISS_HYBRID_READ_PROTECT", hybrid ? "1" : "0");
        // Both experimental variables are 1 only in hybrid mode with their checkbox saved as true;
        // otherwise they are 0 even if the stored flag is true.
        extra.put("TLG_ISS_EAGER_BACKOFF_63",
                hybrid && preferences.getBoolean(BionicReadbackSettings.BACKOFF_KEY, false) ? "1" : "0");
        extra.put("TLG_ISS_HYBRID_TARGETED_STAGE",
                hybrid && preferences.getBoolean(BionicReadbackSettings.TARGETED_KEY, false) ? "1" : "0");
        // The two readback styles are exclusive: hybrid gives mapped 0 and eager 1, and relaxed
        // gives the reverse.
        if (hybrid) {
            extra.put("TLG_MAPPED_READBACK", "0");
            extra.put("TLG_EAGER_READBACK", "1");
        } else {
            extra.put("TLG_MAPPED_READBACK", "1");
            extra.put("TLG_EAGER_READBACK", "0");
        }
        extra.put("TLG_DYNAMIC_STRIDE", preferences.getBoolean("renderer_dynamic_stride", true) ? "1" : "0");
        // Checked gives "4" and unchecked gives "3"; an unset key counts as checked.
        extra.put("TLG_OCCLUSION_MODE", preferences.getBoolean("renderer_real_occlusion", true) ? "4" : "3");
        extra.put("TLG_GC_BATCH_DOWNLOAD", preferences.getBoolean("renderer_batch_gc", true) ? "1" : "0");
        // An unset key gives "64", because its default here matches the checkbox default in
        // show().
        extra.put("ISS_VMA_BLOCK_MB", preferences.getBoolean("renderer_small_blocks", true) ? "64" : "0");
    }

    static void show(Activity activity) {
        SharedPreferences preferences = activity.getSharedPreferences("iss", Activity.MODE_PRIVATE);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(24, 12, 24, 12);
        TextView note = new TextView(activity);
        note.setText(AppLanguage.text(
                "Changes apply on next game start. Disable a correction to compare rendering and stability.",
                "As alterações valem no próximo início do jogo. Desative uma correção para comparar imagem e estabilidade."));
        layout.addView(note);
        String[] keys = new String[]{"renderer_dynamic_stride", "renderer_real_occlusion",
                "renderer_batch_gc", "renderer_small_blocks"};
        String[] labels = new String[]{
                AppLanguage.text("Dynamic compute stride (smoke)", "Stride dinâmico de compute (fumaça)"),
                AppLanguage.text("Real light occlusion", "Oclusão real das luzes"),
                AppLanguage.text("Batched texture write-backs", "Gravação de texturas em lote"),
                AppLanguage.text("Smaller memory blocks", "Blocos menores de memória")
        };
        for (int i = 0; i < keys.length; i++) {
            String key = keys[i];
            CheckBox box = new CheckBox(activity);
            box.setText(labels[i]);
            // The default true matches environment(), so a key that was never saved shows as
            // checked and is treated as enabled.
            box.setChecked(preferences.getBoolean(key, true));
            // Each toggle is saved at once, so the dialog has no cancel path and Done only closes
            // it.
            box.setOnCheckedChangeListener((view, checked) -> preferences.edit().putBoolean(key, checked).apply());
            layout.addView(box);
        }
        new AlertDialog.Builder(activity)
                .setTitle(AppLanguage.text("Renderer corrections", "Correções da renderização"))
                .setView(layout)
                .setPositiveButton(AppLanguage.text("Done", "Concluir"), null)
                .show();
    }
}
