/*
 * Builds the video and patch settings screens and turns the values they store into display
 * settings. The static getters and the views share the private "iss" preferences file. The views
 * write the "fullscreen", "display_mode", "internal_res" and "patch_*" keys as soon as a control
 * changes. The getters turn those keys into a display mode, an output size or a patch name. show
 * and showVideo each wrap one page of content in a scrolling dialog, and content with page 0
 * builds both sections in one layout.
 */
package ro.cymerel.fexdroid;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

final class BionicVideoSettings {
  /**
   * Defaults to false when the key was never written, so fullscreen starts off.
   */
  static boolean fullscreen(SharedPreferences preferences) {
    return preferences.getBoolean("fullscreen", false);
  }

  /**
   * Returns "fit" whenever fullscreen is off, whatever mode is stored. With fullscreen on, only an
   * exact "crop" gives "crop", and any other stored value, including a missing one, gives
   * "stretch".
   */
  static String gameDisplayMode(SharedPreferences preferences) {
    if (!fullscreen(preferences)) return "fit";
    return "crop".equals(preferences.getString("display_mode", "stretch")) ? "crop" : "stretch";
  }

  /**
   * Maps the "internal_res" choice to a size string: "720p" gives 1280x720 and "900p" gives
   * 1600x900. Every other value, including "native", "540p", "480p" and "360p", gives 1920x1080.
   */
  static String outputResolution(SharedPreferences preferences) {
    String resolution = preferences.getString("internal_res", "native");
    if ("720p".equals(resolution)) return "1280x720";
    if ("900p".equals(resolution)) return "1600x900";
    return "1920x1080";
  }

  /**
   * Returns the patch name for a resolution id from the spinner list. It returns null for "native"
   * and any unknown id, so null means no resolution patch.
   */
  static String internalPatchName(String resolution) {
    switch (resolution) {
      case "900p":
        return "Render resolution 1600x900";
      case "720p":
        return "Render resolution 1280x720";
      case "540p":
        return "Render resolution 960x540";
      case "480p":
        return "Render resolution 854x480";
      case "360p":
        return "Render resolution 640x360";
      default:
        return null;
    }
  }

  /** 0 all, 1 video, 2 patches */
  static LinearLayout content(final Activity activity, final int page) {
    // Page 1 builds only the fullscreen section and page 2 only the patch section; any other page
    // builds both, since each section is skipped only for the other single page.
    final LinearLayout root = new LinearLayout(activity);
    root.setOrientation(LinearLayout.VERTICAL);
    root.setPadding(28, 20, 28, 20);
    // Every control reads its first state from this preferences file and writes back through
    // apply, so changes are kept at once without a save button.
    final SharedPreferences prefs = activity.getSharedPreferences("iss", Context.MODE_PRIVATE);
    if (page != 2) {
      Switch fullscreen = new Switch(activity);
      fullscreen.setText(AppLanguage.text("Fullscreen", "Tela cheia"));
      fullscreen.setPadding(0, 16, 0, 16);
      // The first state is set before the listener is attached further down, so restoring it does
      // not write to preferences.
      fullscreen.setChecked(fullscreen(prefs));
      root.addView(fullscreen);
      TextView current = new TextView(activity);
      root.addView(current);
      TextView modeTitle = new TextView(activity);
      modeTitle.setText(AppLanguage.text("Fullscreen mode", "Modo de tela cheia"));
      modeTitle.setPadding(0, 24, 0, 8);
      root.addView(modeTitle);
      RadioGroup modes = new RadioGroup(activity);
      modes.setOrientation(RadioGroup.VERTICAL);
      final RadioButton stretch = new RadioButton(activity);
      stretch.setId(View.generateViewId());
      stretch.setText(AppLanguage.text("Stretch — no cropping", "Esticar — sem cortes"));
      modes.addView(stretch);
      final RadioButton crop = new RadioButton(activity);
      crop.setId(View.generateViewId());
      crop.setText(AppLanguage.text("Proportional — crop edges", "Proporcional — cortar bordas"));
      modes.addView(crop);
      // Selects crop only for an exact "crop" value, as gameDisplayMode does, so a missing or
      // unknown value shows stretch.
      modes.check("crop".equals(prefs.getString("display_mode", "stretch")) ? crop.getId() : stretch.getId());
      root.addView(modes);
      TextView enableHint = new TextView(activity);
      enableHint.setText(AppLanguage.text("Enable Fullscreen to choose a mode.", "Ative a tela cheia para escolher um modo."));
      root.addView(enableHint);
      // Greys out and disables the mode choices while fullscreen is off and swaps the explanatory
      // texts. It reads the stored flag rather than the switch, so it must run after the new value
      // is saved.
      Runnable refresh = () -> {
        boolean enabled = fullscreen(prefs);
        stretch.setEnabled(enabled);
        crop.setEnabled(enabled);
        modes.setAlpha(enabled ? 1f : 0.4f);
        modeTitle.setAlpha(enabled ? 1f : 0.4f);
        current.setText(enabled
            ? AppLanguage.text("The mode selected below will be applied.", "O modo selecionado abaixo será aplicado.")
            : AppLanguage.text("Automatic 16:9 with Fullscreen off.", "16:9 automático com a tela cheia desligada."));
        enableHint.setVisibility(enabled ? View.GONE : View.VISIBLE);
      };
      fullscreen.setOnCheckedChangeListener((b, enabled) -> {
        prefs.edit().putBoolean("fullscreen", enabled).apply();
        refresh.run();
      });
      modes.setOnCheckedChangeListener((group, id) -> {
        // The stored mode only changes while fullscreen is on, so the saved choice survives
        // turning fullscreen off.
        if (fullscreen(prefs)) prefs.edit().putString("display_mode", id == crop.getId() ? "crop" : "stretch").apply();
      });
      // Runs once so the enabled state matches the stored flag before the layout is shown.
      refresh.run();
    }

    if (page != 1) {
      TextView internalTitle = new TextView(activity);
      internalTitle.setText(AppLanguage.text("Internal patches — verified executable", "Patches internos — executável validado"));
      internalTitle.setTextSize(18);
      internalTitle.setPadding(0, 16, 0, 8);
      root.addView(internalTitle);
      Spinner internal = new Spinner(activity);
      // ids and labels are parallel arrays: the spinner position indexes both, and the id at that
      // position is what gets stored in "internal_res".
      final String[] ids = {"native", "720p", "900p", "540p", "480p", "360p"};
      final String[] labels = {
          AppLanguage.text("Original (no patch)", "Original (sem patch)"),
          AppLanguage.text("1280 × 720 internal (720p)", "1280 × 720 interno (720p)"),
          AppLanguage.text("1600 × 900 internal (900p)", "1600 × 900 interno (900p)"),
          AppLanguage.text("960 × 540 internal (540p, experimental)", "960 × 540 interno (540p, experimental)"),
          AppLanguage.text("854 × 480 internal (480p, experimental)", "854 × 480 interno (480p, experimental)"),
          AppLanguage.text("640 × 360 internal (360p, experimental)", "640 × 360 interno (360p, experimental)")};
      internal.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_spinner_dropdown_item, labels));
      String selectedId = prefs.getString("internal_res", "native");
      int selected = 0;
      // Unknown or missing ids leave the selection at 0, the unpatched original.
      for (int i = 0; i < ids.length; i++) if (ids[i].equals(selectedId)) selected = i;
      internal.setSelection(selected);
      internal.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
        @Override public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
          // The bounds check guards the ids lookup. The chosen id is stored at once, where
          // outputResolution and internalPatchName read it.
          if (position >= 0 && position < ids.length) prefs.edit().putString("internal_res", ids[position]).apply();
        }
        @Override public void onNothingSelected(AdapterView<?> parent) {}
      });
      root.addView(internal);
      CheckBox disableMotionBlur = new CheckBox(activity);
      disableMotionBlur.setText(AppLanguage.text("Disable Motion Blur", "Desativar desfoque de movimento"));
      disableMotionBlur.setChecked(prefs.getBoolean("patch_motion_blur", false));
      disableMotionBlur.setOnCheckedChangeListener((b, enabled) ->
          prefs.edit().putBoolean("patch_motion_blur", enabled).apply());
      root.addView(disableMotionBlur);
      CheckBox disableDof = new CheckBox(activity);
      disableDof.setText(AppLanguage.text("Disable Depth of Field", "Desativar profundidade de campo"));
      disableDof.setChecked(prefs.getBoolean("patch_dof", false));
      disableDof.setOnCheckedChangeListener((b, enabled) ->
          prefs.edit().putBoolean("patch_dof", enabled).apply());
      root.addView(disableDof);
      CheckBox disableDepthBlur = new CheckBox(activity);
      disableDepthBlur.setText(AppLanguage.text("Disable Depth Blur", "Desativar desfoque de profundidade"));
      disableDepthBlur.setChecked(prefs.getBoolean("patch_depth_blur", false));
      disableDepthBlur.setOnCheckedChangeListener((b, enabled) ->
          prefs.edit().putBoolean("patch_depth_blur", enabled).apply());
      root.addView(disableDepthBlur);
      CheckBox disableShadows = new CheckBox(activity);
      disableShadows.setText(AppLanguage.text("Disable shadows", "Desativar sombras"));
      disableShadows.setChecked(prefs.getBoolean("patch_shadows", false));
      disableShadows.setOnCheckedChangeListener((b, enabled) ->
          prefs.edit().putBoolean("patch_shadows", enabled).apply());
      root.addView(disableShadows);
    }
    return root;
  }

  static void show(Activity activity) {
    // Shows the patches page only; its dialog title says the change takes effect at the next game
    // start.
    showPage(activity, 2);
  }

  static void showVideo(Activity activity) {
    showPage(activity, 1);
  }

  /**
   * Page 2 gets the patches title and any other page the video title. The Done button needs no
   * listener because every control has already saved its value.
   */
  private static void showPage(Activity activity, int page) {
    ScrollView scroll = new ScrollView(activity);
    scroll.addView(content(activity, page));
    new AlertDialog.Builder(activity)
        .setTitle(page == 2
            ? AppLanguage.text("Patches — next game start", "Patches — próximo início")
            : AppLanguage.text("Video", "Vídeo"))
        .setView(scroll)
        .setPositiveButton(AppLanguage.text("Done", "Concluir"), null).show();
  }
}
