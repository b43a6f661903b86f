/*
 * Builds the in-game slide-out menu that sits over the game's FrameLayout. A thin handle at the
 * left edge opens the menu, and a dimming scrim closes it. Between them is a scrolling panel of
 * game, graphics and control actions. Settings are stored in the "iss" SharedPreferences and in a
 * hud.ini file. apply() pushes those settings into the pad bridge, the touch overlay and the
 * performance HUD, and it runs at construction, on close, on resume and after each settings
 * change. contents() rebuilds the whole item list on every open and after each change, so labels
 * always show the stored values.
 */
package ro.cymerel.fexdroid;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import java.io.File;

/**
 * Owns the views it adds to root but not root itself. Callers drive it through show, close,
 * toggle, pause, resume and destroy.
 */
final class BionicPlayerMenu {
    private final Activity activity;
    private final FrameLayout root;
    private final TouchControllerOverlay controls;
    private final PadBridge pad;
    private final PerfHudOverlay hud;
    private final View handle;
    private final View scrim;
    private final LinearLayout panel;
    private final LinearLayout items;
    private final Runnable restart;
    /**
     * HUD settings file under the app's files directory. HudConfig.load reads it again on every
     * apply and every contents rebuild, so edits made by HudControls show up after the next
     * rebuild.
     */
    private final File hudFile;
    /**
     * True between show and close. It stops a second show or close from running again, and apply
     * reads it to keep the touch controls hidden while the panel is up.
     */
    private boolean open;

    BionicPlayerMenu(Activity activity, FrameLayout root, TouchControllerOverlay controls,
                     PadBridge pad, Runnable restart) {
        this.activity = activity;
        this.root = root;
        this.controls = controls;
        this.pad = pad;
        this.restart = restart;
        hudFile = new File(activity.getFilesDir(), "issport/hud.ini");
        // Creates the issport directory before anything tries to write hud.ini. Legacy migration
        // runs before the first HudConfig.load in apply.
        hudFile.getParentFile().mkdirs();
        HudConfig.migrateLegacy(activity, hudFile);

        // FrameLayout draws later children on top. Adding the HUD first keeps it beneath the
        // handle, the scrim and the panel.
        hud = new PerfHudOverlay(activity);
        root.addView(hud, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // The 24x80 dp frame is the touch target. The visible part is only the centered 4x48 dp
        // rounded bar.
        FrameLayout handleRoot = new FrameLayout(activity);
        handleRoot.setContentDescription(AppLanguage.text("Open game menu", "Abrir menu do jogo"));
        View bar = new View(activity);
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(0xCCFF642D);
        drawable.setCornerRadius(dp(3));
        bar.setBackground(drawable);
        handleRoot.addView(bar, new FrameLayout.LayoutParams(
                dp(4), dp(48), Gravity.CENTER));
        handle = handleRoot;
        handle.setElevation(dp(4));
        root.addView(handle, new FrameLayout.LayoutParams(dp(24), dp(80), Gravity.LEFT | Gravity.CENTER_VERTICAL));
        handle.setOnClickListener(v -> show());

        // Covers the whole root and stays hidden until show. A tap anywhere outside the panel
        // lands here and closes the menu.
        scrim = new View(activity);
        scrim.setBackgroundColor(0x88000000);
        scrim.setVisibility(View.GONE);
        scrim.setOnClickListener(v -> close());
        root.addView(scrim, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        panel = new LinearLayout(activity);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setElevation(dp(16));
        panel.setBackground(new GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{0xFF291116, 0xFF12090C}));
        // Starts hidden. show slides it in from off-screen to the left.
        panel.setVisibility(View.GONE);

        ScrollView scroll = new ScrollView(activity);
        items = new LinearLayout(activity);
        items.setOrientation(LinearLayout.VERTICAL);
        items.setPadding(dp(20), dp(22), dp(18), dp(18));
        scroll.addView(items);
        // Zero height with weight 1 lets the scroll view take all the height left after the
        // header. The header is added after it, so it stays pinned at the bottom of the panel.
        panel.addView(scroll, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        TextView header = text("inFAMOUS SECOND SON\nDaedalus 0.2 · Android Bionic", 12, 0xFF8E939C);
        header.setPadding(dp(22), dp(10), dp(16), dp(18));
        panel.addView(header);

        // The panel is 340 dp wide, capped at 87% of the screen width. Example: a 1080 px screen
        // at density 3 gives min(1020, round(939.6)=940) = 940 px.
        int width = Math.min(dp(340), Math.round(activity.getResources().getDisplayMetrics().widthPixels * 0.87f));
        root.addView(panel, new FrameLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.LEFT));
        // Applies the stored settings once at startup, which also sets the overlay's initial
        // visibility.
        apply();
    }

    /**
     * Converts density-independent units to rounded pixels. Example: density 2.75 turns dp(24)
     * into 66 px.
     */
    private int dp(float value) {
        return Math.round(value * activity.getResources().getDisplayMetrics().density);
    }

    private TextView text(String value, int size, int color) {
        TextView view = new TextView(activity);
        view.setText(value);
        view.setTextSize(size);
        view.setTextColor(color);
        return view;
    }

    private void section(String title) {
        TextView view = text(title, 13, 0xFFFF642D);
        view.setTypeface(Typeface.DEFAULT_BOLD);
        view.setPadding(dp(5), dp(24), 0, dp(8));
        items.addView(view);
    }

    /**
     * Adds one tappable row: a fixed 38 dp glyph column and a title column that fills the rest. A
     * null detail leaves out the subtitle line.
     */
    private void row(String glyph, String title, String detail, Runnable action) {
        LinearLayout row = new LinearLayout(activity);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(dp(4), dp(13), dp(4), dp(13));
        row.setFocusable(true);
        row.setClickable(true);
        TypedValue selectable = new TypedValue();
        // With resolveRefs set to true, resourceId holds the theme's selectable background
        // drawable, which gives rows the standard press and focus highlight.
        activity.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, selectable, true);
        row.setBackgroundResource(selectable.resourceId);
        row.addView(text(glyph, 25, 0xFFFF642D), new LinearLayout.LayoutParams(dp(38), ViewGroup.LayoutParams.WRAP_CONTENT));
        LinearLayout labels = new LinearLayout(activity);
        labels.setOrientation(LinearLayout.VERTICAL);
        labels.addView(text(title, 18, 0xFFFFF1E9));
        if (detail != null) {
            TextView subtitle = text(detail, 12, 0xFFC7ABA8);
            subtitle.setPadding(0, dp(3), 0, 0);
            labels.addView(subtitle);
        }
        row.addView(labels, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        row.setOnClickListener(v -> action.run());
        items.addView(row);
    }

    /**
     * Child order matters. Index 0 is the hint, 1 is the GAME header and 2 is the Resume row,
     * which show focuses by index.
     */
    private void contents() {
        items.removeAllViews();
        items.addView(text(AppLanguage.text("Swipe left or press B to go back", "Deslize para a esquerda ou pressione B para voltar"), 12, 0xFF8E939C));

        section(AppLanguage.text("GAME", "JOGO"));
        row("▶", AppLanguage.text("Resume game", "Retomar jogo"), null, this::close);
        // BionicStartupSettings supplies this view ready-made. It sits between rows, so it does
        // not affect the Resume row's index.
        items.addView(BionicStartupSettings.toggle(activity));
        row("↻", AppLanguage.text("Restart game", "Reiniciar jogo"),
                AppLanguage.text("Unsaved progress will be lost", "O progresso não salvo será perdido"), () ->
                new AlertDialog.Builder(activity)
                        .setTitle(AppLanguage.text("Restart inFAMOUS?", "Reiniciar inFAMOUS?"))
                        .setMessage(AppLanguage.text("Unsaved progress will be lost.", "O progresso não salvo será perdido."))
                        .setNegativeButton(AppLanguage.text("Cancel", "Cancelar"), null)
                        .setPositiveButton(AppLanguage.text("Restart", "Reiniciar"), (d, w) -> {
                            // Closes first so the panel is hidden and apply has run before the
                            // restart callback takes over.
                            close();
                            restart.run();
                        })
                        .show());

        section(AppLanguage.text("GRAPHICS", "GRÁFICOS"));
        row("◷", AppLanguage.text("FPS and synchronization", "FPS e sincronização"),
                BionicPerformanceSettings.summary(activity),
                () -> BionicPerformanceSettings.show(activity, this::contents));
        row("☷", AppLanguage.text("Patches", "Correções"),
                AppLanguage.text("Applied on next game start", "Aplicados no próximo início"),
                () -> BionicVideoSettings.show(activity));
        SharedPreferences prefs = activity.getSharedPreferences("iss", Activity.MODE_PRIVATE);
        // Any value below 2 shows as Off. Example: 0 or 1 gives "Off", and 3 gives "3×".
        int multiplier = prefs.getInt("fg_multiplier", 0);
        row("◉", AppLanguage.text("Frame generation (BloodFrame)", "Geração de quadros (BloodFrame)"),
                multiplier >= 2 ? multiplier + "×" : AppLanguage.text("Off", "Desligado"),
                () -> FramegenSettings.show(activity, () -> { apply(); contents(); }));
        row("☷", "HUD — FPS / GPU / CPU", HudConfig.load(hudFile).enabled
                        ? AppLanguage.text("On", "Ligado") : AppLanguage.text("Off", "Desligado"),
                () -> HudControls.show(activity, hudFile, () -> {
                    apply();
                    contents();
                }));
        row("◈", AppLanguage.text("Readback — smoke and powers", "Readback — fumaça e poderes"),
                BionicReadbackSettings.summary(activity),
                () -> BionicReadbackSettings.show(activity, this::contents));

        section(AppLanguage.text("CONTROLS", "CONTROLES"));
        // Captured when the list is built. This is safe because every tap rebuilds the list, so
        // the next tap sees a fresh value.
        boolean overlay = prefs.getBoolean("controller_overlay", true);
        row("✚", AppLanguage.text("On-screen controller", "Controle na tela"),
                overlay ? AppLanguage.text("On", "Ligado") : AppLanguage.text("Off", "Desligado"), () -> {
                    prefs.edit().putBoolean("controller_overlay", !overlay).apply();
                    apply();
                    contents();
                });
        // The switch has no rebuild step. It saves the value and reapplies the overlay preferences
        // directly, so it keeps its own checked state.
        Switch labels = new Switch(activity);
        labels.setText(AppLanguage.text("Button labels", "Legendas dos botões"));
        labels.setTextColor(0xFFFFF1E9);
        labels.setChecked(prefs.getBoolean("controller_labels", true));
        items.addView(labels);
        labels.setOnCheckedChangeListener((button, value) -> {
            prefs.edit().putBoolean("controller_labels", value).apply();
            controls.applyPreferences();
        });
        row("◈", AppLanguage.text("Control layout", "Layout dos controles"),
                prefs.getBoolean("mobile_controls", true)
                        ? AppLanguage.text("Mobile", "Mobile") : AppLanguage.text("Classic", "Clássico"),
                () -> {
                    // Reads the stored value again at tap time instead of reusing the label's
                    // value, then flips it.
                    prefs.edit().putBoolean("mobile_controls", !prefs.getBoolean("mobile_controls", true)).apply();
                    apply();
                    contents();
                });
        String modeLabel;
        // Automatic is checked first, so it wins if the pad also reports menu mode.
        if (pad.isAutomaticMode()) {
            modeLabel = AppLanguage.text("Automatic", "Automático");
        } else if (pad.isMenuMode()) {
            modeLabel = "Menu";
        } else {
            modeLabel = AppLanguage.text("Gameplay", "Jogo");
        }
        row("⇄", AppLanguage.text("Input mode", "Modo dos controles"), modeLabel, () -> {
            // Releases any held touch buttons after switching modes so nothing stays pressed under
            // the new mapping. The rebuild then updates the label.
            pad.cycleInputMode();
            controls.release();
            contents();
        });
        boolean mobile = prefs.getBoolean("mobile_controls", true);
        // The mobile and classic layouts each keep their own swipepad flag. The default equals the
        // layout flag: unset means on for mobile and off for classic.
        String enabledKey = mobile ? "mobile_swipepad_enabled" : "swipepad_enabled";
        row("▱", AppLanguage.text("On-screen swipepad", "Swipepad na tela"),
                prefs.getBoolean(enabledKey, mobile) ? AppLanguage.text("On", "Ligado") : AppLanguage.text("Off", "Desligado"), () -> {
                    prefs.edit().putBoolean(enabledKey, !prefs.getBoolean(enabledKey, mobile)).apply();
                    apply();
                    contents();
                });
        row("✚", AppLanguage.text("D-pad swipes", "Swipe pelo D-pad"),
                prefs.getBoolean("dpad_swipe", true)
                        ? AppLanguage.text("Swipe the touchpad", "Deslizar o touchpad")
                        : AppLanguage.text("Directional buttons", "Botões direcionais"),
                () -> controlSettings(activity, pad, () -> { apply(); contents(); }));
        row("✎", AppLanguage.text("Edit controller layout", "Editar layout do controle"),
                AppLanguage.text("Drag to move · two fingers to resize", "Arraste para mover · use dois dedos para redimensionar"), () -> {
                    // close runs apply while the overlay may still be off. The preference is then
                    // forced on and apply runs again so the controls are visible before edit mode
                    // starts.
                    close();
                    prefs.edit().putBoolean("controller_overlay", true).apply();
                    apply();
                    controls.edit(null);
                });
        row("↺", AppLanguage.text("Reset controller layout", "Restaurar layout do controle"), null, () -> {
            // Resets the layout before close, so the apply that close triggers shows the restored
            // layout.
            controls.resetLayout();
            close();
        });
        row("⇥", AppLanguage.text("Exit game", "Sair do jogo"), null, () ->
                new AlertDialog.Builder(activity)
                        .setTitle(AppLanguage.text("Exit inFAMOUS?", "Sair de inFAMOUS?"))
                        .setMessage(AppLanguage.text("Unsaved progress will be lost.", "O progresso não salvo será perdido."))
                        .setNegativeButton(AppLanguage.text("Cancel", "Cancelar"), null)
                        .setPositiveButton(AppLanguage.text("Exit", "Sair"), (d, w) -> activity.finishAffinity())
                        .show());
    }

    /**
     * Static so it can be opened without a menu instance. pad and changed may be null. Nothing is
     * stored until Apply, and Cancel discards every edit.
     */
    static void controlSettings(Activity activity, PadBridge pad, Runnable changed) {
        SharedPreferences prefs = activity.getSharedPreferences("iss", Activity.MODE_PRIVATE);
        LinearLayout page = new LinearLayout(activity);
        page.setOrientation(LinearLayout.VERTICAL);
        // These padding values are raw pixels, not dp.
        page.setPadding(24, 12, 24, 12);
        TextView help = new TextView(activity);
        help.setText(AppLanguage.text(
                "Mobile: drag the right side to look. Action buttons keep the original game mappings. "
                        + "Mobile is the default layout. The swipepad starts enabled and can be switched off.",
                "No celular, arraste o lado direito para mover a câmera. Os botões mantêm suas funções originais. "
                        + "O layout Mobile é o padrão; o painel tátil começa ativado e pode ser desligado."));
        page.addView(help);
        CheckBox mobile = new CheckBox(activity);
        mobile.setText(AppLanguage.text("Mobile action controls", "Controles mobile por ações"));
        mobile.setChecked(prefs.getBoolean("mobile_controls", true));
        page.addView(mobile);
        CheckBox swipe = new CheckBox(activity);
        swipe.setText(AppLanguage.text("D-pad swipes the touchpad (without holding Select)", "D-pad desliza o touchpad (sem segurar Select)"));
        swipe.setChecked(prefs.getBoolean("dpad_swipe", true));
        page.addView(swipe);
        CheckBox swipepad = new CheckBox(activity);
        swipepad.setText(AppLanguage.text("Show swipepad on screen", "Mostrar swipepad na tela"));
        // Shows the swipepad flag for whichever layout is checked. Switching the layout checkbox
        // reloads the stored flag for the other layout, replacing any unsaved change to this box.
        swipepad.setChecked(prefs.getBoolean(mobile.isChecked() ? "mobile_swipepad_enabled" : "swipepad_enabled", mobile.isChecked()));
        page.addView(swipepad);
        mobile.setOnCheckedChangeListener((button, value) -> swipepad.setChecked(
                prefs.getBoolean(value ? "mobile_swipepad_enabled" : "swipepad_enabled", value)));

        // One-element arrays let the anonymous listener update values that the Apply lambda later
        // reads.
        float[] camera = {prefs.getFloat("camera_sensitivity", 1.0f)};
        float[] spray = {prefs.getFloat("spray_sensitivity", 1.0f)};
        String[] keys = {"camera", "spray"};
        for (String key : keys) {
            // The same loop builds both sliders. key picks the preference prefix, label text and
            // target array.
            float[] target = key.equals("camera") ? camera : spray;
            String name = key.equals("camera") ? AppLanguage.text("Camera sensitivity", "Sensibilidade da câmera") : AppLanguage.text("Spray sensitivity", "Sensibilidade do spray");
            TextView label = new TextView(activity);
            // The stored value is clamped to 0.25–3.0 for display only. Example: a stored 5.0
            // shows 300%, and 0.6 shows 60%.
            label.setText(name + " · " + Math.round(Math.max(.25f, Math.min(3f, prefs.getFloat(key + "_sensitivity", 1f))) * 100f) + "%");
            page.addView(label);
            SeekBar seek = new SeekBar(activity);
            // The range 0–275 maps to 25–300% by adding 25. Example: sensitivity 1.0 gives
            // progress 75.
            seek.setMax(275);
            seek.setProgress(Math.round(Math.max(.25f, Math.min(3f, prefs.getFloat(key + "_sensitivity", 1f))) * 100f) - 25);
            page.addView(seek);
            seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                    label.setText(name + " · " + (progress + 25) + "%");
                    // Only user drags change the target. If the slider is never touched, target
                    // keeps the stored value as read. Example: progress 50 stores 0.75.
                    if (fromUser) target[0] = (progress + 25) / 100f;
                }
                @Override public void onStartTrackingTouch(SeekBar bar) {}
                @Override public void onStopTrackingTouch(SeekBar bar) {}
            });
        }

        CheckBox swap = new CheckBox(activity);
        swap.setText(AppLanguage.text("Swap □ / △", "Trocar □ / △"));
        swap.setChecked(prefs.getBoolean("swap_square_triangle", false));
        page.addView(swap);
        TextView automaticHelp = new TextView(activity);
        automaticHelp.setText(AppLanguage.text(
                "Automatic mode reads the game menu state. In menus, D-pad and X work normally, "
                        + "even with graffiti mode enabled. Gameplay mapping returns when the menu closes. "
                        + "If this executable is unsupported, Start/Options is the fallback.\n\n"
                        + "Tap AUTO/MENU/GAME or hold L1 + R1 and tap Start to cycle the input override "
                        + "without pressing Start in the game. Pressing Start normally returns to Automatic.\n\n"
                        + "In Game, hold a direction for gradual swipes, or drag the swipepad. "
                        + "Tap or hold inside it to press both ends and lift the car. Edit the layout to move/resize controls.",
                "O modo Automático lê o estado do menu do jogo. Nos menus, D-pad e X funcionam normalmente, "
                        + "mesmo com o grafite ativado. O mapeamento de jogo volta quando o menu fecha. "
                        + "Se o executável não for compatível, Start/Options é a alternativa.\n\n"
                        + "Toque em AUTO/MENU/JOGO ou segure L1 + R1 e aperte Start para alternar o modo "
                        + "sem enviar Start ao jogo. Apertar Start normalmente volta ao Automático.\n\n"
                        + "Em Jogo, segure uma direção para swipes graduais ou arraste no swipepad. "
                        + "Toque ou segure dentro dele para pressionar as duas pontas e levantar o carro. "
                        + "Edite o layout para mover/redimensionar os controles."));
        page.addView(automaticHelp);

        new AlertDialog.Builder(activity)
                .setTitle(AppLanguage.text("Controls", "Controles"))
                .setView(controlScroll(activity, page))
                .setNegativeButton(AppLanguage.text("Cancel", "Cancelar"), null)
                .setPositiveButton(AppLanguage.text("Apply", "Aplicar"), (d, w) -> {
                    // Every field is written in one editor commit. The swipepad flag goes under
                    // the key of the layout checked at the moment Apply is pressed.
                    prefs.edit()
                            .putFloat("camera_sensitivity", camera[0])
                            .putFloat("spray_sensitivity", spray[0])
                            .putBoolean("mobile_controls", mobile.isChecked())
                            .putBoolean("dpad_swipe", swipe.isChecked())
                            .putBoolean("swap_square_triangle", swap.isChecked())
                            .putBoolean(mobile.isChecked() ? "mobile_swipepad_enabled" : "swipepad_enabled", swipepad.isChecked())
                            .apply();
                    if (pad != null) {
                        // Pushes the face-button swap and D-pad swipe into the pad at once, when
                        // one was given, instead of waiting for the caller's apply.
                        pad.setSwapFaceButtons(swap.isChecked());
                        pad.setDpadSwipe(swipe.isChecked());
                    }
                    if (changed != null) changed.run();
                })
                .show();
    }

    /**
     * Wraps the page so the long help text can scroll inside the dialog.
     */
    private static ScrollView controlScroll(Activity activity, View view) {
        ScrollView scroll = new ScrollView(activity);
        scroll.addView(view);
        return scroll;
    }

    /**
     * Can be called any number of times. It refreshes the display rate when hosted by
     * BionicGameActivity, reloads the HUD from hud.ini and copies the pad and overlay preferences
     * into place.
     */
    void apply() {
        if (activity instanceof BionicGameActivity) {
            ((BionicGameActivity) activity).updateDisplayRate();
        }
        HudConfig config = HudConfig.load(hudFile);
        hud.setConfiguration(config);
        // The HUD runs only while hud.ini enables it, so turning it off there stops it on the next
        // apply.
        hud.setActive(config.enabled);
        SharedPreferences prefs = activity.getSharedPreferences("iss", Activity.MODE_PRIVATE);
        pad.setSwapFaceButtons(prefs.getBoolean("swap_square_triangle", false));
        pad.setDpadSwipe(prefs.getBoolean("dpad_swipe", true));
        controls.applyPreferences();
        // The controls are hidden while the menu is open or while the overlay preference is off.
        // Example: overlay on and menu closed makes them visible.
        controls.setVisibility(open || !prefs.getBoolean("controller_overlay", true) ? View.GONE : View.VISIBLE);
    }

    void show() {
        if (open) return;
        open = true;
        // Releasing touches and resetting the pad keeps inputs held at open time from staying
        // pressed in the game behind the menu.
        controls.release();
        pad.reset();
        controls.setVisibility(View.GONE);
        // The list is rebuilt before it is shown so every summary reflects the current settings.
        contents();
        handle.setVisibility(View.GONE);
        scrim.setVisibility(View.VISIBLE);
        panel.setVisibility(View.VISIBLE);
        // Starts the panel one full width to the left, then slides it to zero over 180 ms.
        panel.setTranslationX(-panel.getLayoutParams().width);
        panel.animate().translationX(0f).setDuration(180).start();
        // Index 2 is the Resume row because of the order contents adds children. Focusing it lets
        // a gamepad act on the menu at once.
        items.getChildAt(2).requestFocus();
    }

    void close() {
        if (!open) return;
        open = false;
        // Cancels any slide still running so a quick close does not leave the panel moving while
        // hidden.
        panel.animate().cancel();
        panel.setVisibility(View.GONE);
        scrim.setVisibility(View.GONE);
        handle.setVisibility(View.VISIBLE);
        pad.reset();
        // apply runs after open is cleared, so it brings back the touch controls when the overlay
        // preference allows it.
        apply();
    }

    boolean opened() {
        return open;
    }

    /**
     * Opens the menu when closed and closes it when open.
     */
    void toggle() {
        if (open) close(); else show();
    }

    /**
     * Drops held input and stops the HUD while the activity is in the background. resume turns the
     * HUD back on through apply only if hud.ini enables it.
     */
    void pause() {
        controls.release();
        pad.reset();
        hud.setActive(false);
    }

    void resume() {
        apply();
    }

    void destroy() {
        // Stops any running panel animation and releases the HUD overlay when the menu is torn
        // down.
        panel.animate().cancel();
        hud.release();
    }
}
