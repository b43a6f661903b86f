/*
 * Keeps the FPS limit and VSync choice in the "iss" preferences and mirrors them into
 * issport/performance.state as key=value lines for the native runner. limit reduces any stored
 * value to a supported one. write replaces the state file through a temporary file and a rename.
 * show edits both settings in a dialog, saves the preferences, rewrites the file, and restores the
 * previous preferences if that write fails.
 */
package ro.cymerel.fexdroid;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/** FPS limit and VSync settings, handed to the native runner through performance.state. */
final class BionicPerformanceSettings {
  /**
   * The supported limits, in the order their radio buttons appear.
   */
  static final int[] LIMITS = {30, 60, 120, 240};

  static int limit(SharedPreferences settings) {
    int value = settings.getInt("fps_limit", 60);
    // Any other stored value, such as 45, falls back to 60.
    for (int supported : LIMITS) if (value == supported) return value;
    return 60;
  }

  static String summary(Activity activity) {
    SharedPreferences settings = activity.getSharedPreferences("iss", Activity.MODE_PRIVATE);
    return limit(settings) + " FPS · VSync " + AppLanguage.text(
        settings.getBoolean("vsync", true) ? "on" : "off",
        settings.getBoolean("vsync", true) ? "ligado" : "desligado");
  }

  /**
   * Synchronized so that calls from game start and from the dialog never share the temp file at
   * once. The content looks like "fps_limit=60\nvsync=1\ncomplete=1\n".
   */
  static synchronized void write(Activity activity) throws IOException {
    SharedPreferences settings = activity.getSharedPreferences("iss", Activity.MODE_PRIVATE);
    File base = new File(activity.getFilesDir(), "issport");
    base.mkdirs();
    File temp = new File(base, "performance.state.tmp");
    String state = "fps_limit=" + limit(settings)
        + "\nvsync=" + (settings.getBoolean("vsync", true) ? 1 : 0)
        + "\ncomplete=1\n";
    try (FileOutputStream output = new FileOutputStream(temp)) {
      output.write(state.getBytes(StandardCharsets.US_ASCII));
      // Data is synced to disk before the rename, so performance.state is replaced only by a fully
      // written file ending in complete=1.
      output.getFD().sync();
    }
    if (!temp.renameTo(new File(base, "performance.state"))) {
      throw new IOException(AppLanguage.text("Could not apply FPS and VSync.", "Não foi possível aplicar FPS e VSync."));
    }
  }

  static void show(Activity activity, Runnable applied) {
    SharedPreferences settings = activity.getSharedPreferences("iss", Activity.MODE_PRIVATE);
    LinearLayout content = new LinearLayout(activity);
    content.setOrientation(LinearLayout.VERTICAL);
    int pad = Math.round(20 * activity.getResources().getDisplayMetrics().density);
    content.setPadding(pad, pad, pad, pad);
    Switch vsync = new Switch(activity);
    vsync.setText("VSync");
    vsync.setChecked(settings.getBoolean("vsync", true));
    content.addView(vsync);
    TextView fpsTitle = new TextView(activity);
    fpsTitle.setText(AppLanguage.text("FPS limit", "Limite de FPS"));
    fpsTitle.setTextSize(18);
    fpsTitle.setPadding(0, pad, 0, 8);
    content.addView(fpsTitle);
    RadioGroup group = new RadioGroup(activity);
    for (int value : LIMITS) {
      RadioButton button = new RadioButton(activity);
      button.setId(View.generateViewId());
      button.setTag(value);
      button.setText(value + " FPS");
      group.addView(button);
      // Preselects the button for the current limit; limit always returns a listed value, so one
      // button is checked.
      if (value == limit(settings)) group.check(button.getId());
    }
    content.addView(group);
    TextView note = new TextView(activity);
    note.setText(AppLanguage.text(
        "This limits real game frames. Bloodframe multiplies the output. With VSync off, output does not throttle the game to the display refresh rate; visible frames still depend on the screen.",
        "O limite vale para quadros reais. Bloodframe multiplica a saída. Com VSync desligado, a saída não limita o jogo à frequência da tela; os quadros visíveis ainda dependem da tela."));
    content.addView(note);
    ScrollView scroll = new ScrollView(activity);
    scroll.addView(content);
    AlertDialog dialog = new AlertDialog.Builder(activity)
        .setTitle(AppLanguage.text("FPS and synchronization", "FPS e sincronização"))
        .setView(scroll)
        .setNegativeButton(AppLanguage.text("Cancel", "Cancelar"), null)
        .setPositiveButton(AppLanguage.text("Apply", "Aplicar"), null).create();
    // The click listener is set after showing, replacing the default auto-dismiss, so a failed
    // write leaves the dialog open with the error shown.
    dialog.setOnShowListener(ignored -> dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(view -> {
      RadioButton selected = group.findViewById(group.getCheckedRadioButtonId());
      int previous = limit(settings);
      boolean previousVsync = settings.getBoolean("vsync", true);
      // commit is synchronous, so write reads the new values.
      settings.edit().putInt("fps_limit", (Integer) selected.getTag())
          .putBoolean("vsync", vsync.isChecked()).commit();
      try {
        write(activity);
        // Inside the game, the display rate is recomputed and the new limit is logged.
        if (activity instanceof BionicGameActivity) ((BionicGameActivity) activity).updateDisplayRate();
        if (applied != null) applied.run(); dialog.dismiss();
      } catch (IOException e) {
        // Restores the previous preferences so they match the state file the runner still has.
        settings.edit().putInt("fps_limit", previous).putBoolean("vsync", previousVsync).commit();
        note.setText(e.getMessage());
      }
    }));
    dialog.show();
  }
}
