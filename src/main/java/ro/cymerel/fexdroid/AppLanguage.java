/*
 * Chooses the app's UI language from the "app_language" value in the "iss" preferences; "auto"
 * falls back to the device's first locale. It also derives a regional code for the game from that
 * choice. attach must run first, because gameLanguage, summary and text read the static fields it
 * sets. show saves a new choice and recreates the activity, so attach runs again with it. CODES
 * and LABELS are parallel arrays, and index 0 is "auto".
 */
package ro.cymerel.fexdroid;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Arrays;
import java.util.Locale;

final class AppLanguage {
    static final String[] CODES = {
            "auto", "en", "pt", "es", "fr", "de",
            "it", "ru", "ja", "ko", "zh", "tr", "pl"
    };

    static final String[] LABELS = {
            "Automatic", "English", "Português", "Español", "Français", "Deutsch",
            "Italiano", "Русский", "日本語", "한국어", "简体中文", "Türkçe", "Polski"
    };

    /**
     * Both stay "en" until attach runs; volatile so that other threads see the values set there.
     */
    private static volatile String selected = "en";
    private static volatile String gameCode = "en";

    static Context attach(Context base) {
        SharedPreferences p = base.getSharedPreferences("iss", Context.MODE_PRIVATE);
        String stored = p.getString("app_language", "auto");
        Locale device = Resources.getSystem().getConfiguration().getLocales().get(0);
        selected = resolve(stored, device);
        String country = device.getCountry();
        gameCode = selected;
        // Regional codes use the device country even when the language was chosen by hand. For
        // example, "pt" on a device set to Brazil gives "pt_BR", and on one set to Portugal
        // "pt_PT". Spanish anywhere outside Spain becomes "es_LA".
        if (selected.equals("pt")) gameCode = country.equals("PT") ? "pt_PT" : "pt_BR";
        if (selected.equals("es")) gameCode = country.equals("ES") ? "es" : "es_LA";
        if (selected.equals("fr") && country.equals("CA")) gameCode = "fr_CA";
        if (selected.equals("zh") && (country.equals("TW") || country.equals("HK"))) gameCode = "zh_TW";
        Configuration cfg = new Configuration(base.getResources().getConfiguration());
        // Chinese UI resources are always zh-CN, while gameCode may still be "zh_TW". Other codes
        // swap "_" for "-", so "pt_BR" becomes the tag pt-BR.
        cfg.setLocale(Locale.forLanguageTag(selected.equals("zh")
                ? "zh-CN"
                : gameCode.replace('_', '-')));
        return base.createConfigurationContext(cfg);
    }

    static String gameLanguage() {
        return gameCode;
    }

    static String resolve(String stored, Locale device) {
        String candidate = "auto".equals(stored) ? device.getLanguage() : stored;
        // Starts at 1 so "auto" itself is never returned; an unsupported language such as "nl"
        // falls back to "en".
        for (int i = 1; i < CODES.length; i++) {
            if (CODES[i].equals(candidate)) return candidate;
        }
        return "en";
    }

    static String summary(Context ctx) {
        SharedPreferences p = ctx.getSharedPreferences("iss", Context.MODE_PRIVATE);
        String stored = p.getString("app_language", "auto");
        int idx = 0;
        // An unknown stored code leaves idx at 0, so it is labelled as Automatic.
        for (int i = 0; i < CODES.length; i++) if (CODES[i].equals(stored)) idx = i;
        String value = LABELS[idx];
        if (idx == 0) {
            // selected only ever holds a value from resolve, which returns an entry of CODES or
            // "en", so indexOf finds a label here.
            value = text("Automatic", "Automático") + " (" + LABELS[Arrays.asList(CODES).indexOf(selected)] + ")";
        }
        return text("Language", "Idioma") + " · " + value;
    }

    static void show(final Activity activity) {
        SharedPreferences p = activity.getSharedPreferences("iss", Context.MODE_PRIVATE);
        String stored = p.getString("app_language", "auto");
        // Math.max maps an unknown stored code (indexOf gives -1) to the Automatic row.
        final int checked = Math.max(0, Arrays.asList(CODES).indexOf(stored));
        final String[] choices = LABELS.clone();
        choices[0] = text("Automatic", "Automático");
        new AlertDialog.Builder(activity)
                .setTitle(text("Language", "Idioma"))
                .setSingleChoiceItems(choices, checked, (dialog, which) -> {
                    // Picking the current choice only closes the dialog, with no save and no
                    // recreate.
                    if (which == checked) {
                        dialog.dismiss();
                        return;
                    }
                    SharedPreferences prefs = activity.getSharedPreferences("iss", Context.MODE_PRIVATE);
                    // commit writes synchronously, so the new value is stored before recreate
                    // makes attach read it. If commit fails, the dialog stays open and nothing is
                    // recreated.
                    if (prefs.edit().putString("app_language", CODES[which]).commit()) {
                        dialog.dismiss();
                        // Posting defers recreate until the click handling has returned.
                        activity.getWindow().getDecorView().post(() -> {
                            if (!activity.isFinishing() && !activity.isDestroyed()) activity.recreate();
                        });
                    }
                })
                .setNegativeButton(text("Cancel", "Cancelar"), null)
                .show();
    }

    static String text(String english, String portuguese) {
        // Portuguese strings come from the caller; every other language is looked up in
        // LanguageCatalog by the English text.
        return "pt".equals(selected) ? portuguese : LanguageCatalog.text(selected, english);
    }
}
