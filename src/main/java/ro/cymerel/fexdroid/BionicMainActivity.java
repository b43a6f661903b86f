/*
 * A launcher screen lets the user pick or install a game folder, adjust settings, move saves and
 * logs, and then start the game activity. onCreate builds a fixed frame of title, status line,
 * progress bar, page area and bottom navigation, and showPage refills the page area and navigation
 * for one of four tabs. Each button showPage adds is recorded in actions so setBusy can disable
 * it. Storage-dependent actions go through requestAccess, which records the action in
 * pendingSetup; continueSetup resumes it once permission arrives from the runtime prompt or the
 * settings screen. Picker results come back through onActivityResult, and the chosen game path is
 * stored in the "iss" preferences under "game_dir".
 */
package ro.cymerel.fexdroid;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.Settings;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import java.io.IOException;

public final class BionicMainActivity extends Activity {
    /**
     * FOLDER, PKG, SETUP and UPDATE_PKG tag the action waiting in pendingSetup for continueSetup,
     * where 0 means nothing is pending. FOLDER is also the request code of the document-tree
     * picker.
     */
    private static final int FOLDER = 2;
    private static final int PKG = 3;
    private static final int SETUP = 1;
    private static final int UPDATE_PKG = 4;
    /**
     * Request codes for the save pickers, matched in onActivityResult to choose import or export.
     */
    private static final int IMPORT_SAVE = 10;
    private static final int EXPORT_SAVE = 11;
    /**
     * The installer reports its busy state and status text through the callback set in onCreate,
     * and button clicks also check its own busy().
     */
    private BionicPkgInstaller pkg;
    /**
     * busy is set only through setBusy and blocks navigation, buttons, Back and launch.
     * requestingAccess holds from requestPermissions until onRequestPermissionsResult, and
     * waitingForSettings holds from opening the settings screen until onResume. Both are kept in
     * the saved state so a recreated activity does not start a second prompt.
     */
    private boolean busy, requestingAccess, waitingForSettings;
    private int pendingSetup;
    /**
     * The setup or folder dialog that is currently open, so no second one is stacked on top. A
     * dismiss listener clears it only while it still points at that same dialog.
     */
    private Dialog setupDialog;
    /**
     * Holds every button and toggle of the current page, and setBusy enables or disables all of
     * them together.
     */
    private final java.util.ArrayList<Button> actions = new java.util.ArrayList<>();
    private TextView status;
    private ProgressBar progress;
    private LinearLayout pages, navigation;
    /**
     * Set only while the home page is shown, null on other pages, so onResume syncs the toggle
     * only when it exists.
     */
    private Switch directStart;
    private int selectedPage;

    @Override protected void attachBaseContext(Context base) { super.attachBaseContext(AppLanguage.attach(base)); }
    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        org.lorvolin.port135215.Entry.show(this);
        getWindow().setStatusBarColor(0xff150b0e);
        getWindow().setNavigationBarColor(0xff150b0e);
        FrameLayout root = new FrameLayout(this);
        ImageView hero = new ImageView(this);
        hero.setImageResource(getResources().getIdentifier("infamous", "drawable", getPackageName()));
        hero.setScaleType(ImageView.ScaleType.CENTER_CROP);
        hero.setAlpha(0.28f);
        root.addView(hero, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        root.setBackgroundColor(0xff12090c);
        // Children are stacked in fixed order: title, subtitle, status, progress bar, the page
        // area and the navigation bar.
        LinearLayout column = new LinearLayout(this); column.setOrientation(LinearLayout.VERTICAL); column.setPadding(dp(18), dp(12), dp(18), dp(12));
        root.addView(column, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        TextView title = label("inFAMOUS SECOND SON", 26, 0xfffff1e9); title.setTypeface(Typeface.DEFAULT_BOLD); column.addView(title);
        column.addView(label("DAEDALUS  ·  0.2  ·  ANDROID BIONIC", 12, 0xffff642d));
        status = label("", 13, 0xffddc3be); status.setPadding(0, dp(12), 0, dp(8)); column.addView(status);
        // The indeterminate bar stays hidden until setBusy(true) shows it.
        progress = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal); progress.setIndeterminate(true); progress.setVisibility(android.view.View.GONE); column.addView(progress);
        // Height 0 with weight 1 makes the page area take all the height left above the navigation
        // bar.
        pages = new LinearLayout(this); pages.setOrientation(LinearLayout.VERTICAL); column.addView(pages, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        navigation = new LinearLayout(this); navigation.setPadding(dp(4), dp(4), dp(4), dp(4));
        navigation.setBackground(background(0xff211015, 0xff86362c)); column.addView(navigation, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The installer callback drives setBusy and the status line. The page index comes from the
        // saved state, 0 on a fresh start, and refresh then puts the stored game path or a prompt
        // into the status.
        pkg = new BionicPkgInstaller(this, (busy, text) -> { setBusy(busy); status.setText(text); }); setContentView(root); showPage(savedInstanceState == null ? 0 : savedInstanceState.getInt("page", 0)); refresh();
        // Restores the permission flow so a prompt or settings visit in progress survives
        // recreation.
        if (savedInstanceState != null) {
            pendingSetup = savedInstanceState.getInt("pending_setup", 0);
            requestingAccess = savedInstanceState.getBoolean("requesting_access", false);
            waitingForSettings = savedInstanceState.getBoolean("waiting_settings", false);
        }
        // While a prompt or settings visit is pending, nothing is started here, because
        // onRequestPermissionsResult or onResume will continue it. Posting to pages runs the check
        // after onCreate has returned.
        if (!requestingAccess && !waitingForSettings) pages.post(() -> {
            // A direct launch happens only on a fresh start with the startup toggle on, access
            // granted and a ready game. Otherwise beginSetup(false) runs, and it shows nothing
            // when the game is already set up.
            if (savedInstanceState == null && BionicStartupSettings.enabled(this)
                    && access() && gameReady()) launch();
            else beginSetup(false);
        });
    }
    /**
     * Converts dp to whole pixels. With a density of 2.75, dp(18) = round(49.5) = 50.
     */
    private int dp(float value) { return Math.round(value * getResources().getDisplayMetrics().density); }
    /**
     * Builds a rounded panel with a 22dp radius and a 1dp outline. A stroke colour of 0 is fully
     * transparent, so the navigation tabs get no visible outline.
     */
    private GradientDrawable background(int color, int stroke) { GradientDrawable d = new GradientDrawable(); d.setColor(color); d.setCornerRadius(dp(22)); d.setStroke(dp(1), stroke); return d; }
    private TextView label(String text, int sp, int color) { TextView view = new TextView(this); view.setText(text); view.setTextSize(sp); view.setTextColor(color); return view; }
    /**
     * Adds the card to the parent with a 16dp top margin and its heading from section, then
     * returns it so callers can append buttons.
     */
    private LinearLayout card(LinearLayout parent, String name) { LinearLayout card = new LinearLayout(this); card.setOrientation(LinearLayout.VERTICAL); card.setPadding(dp(16), dp(10), dp(16), dp(18)); card.setBackground(background(0xf2190d11, 0xff70342d)); LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT); params.topMargin = dp(16); parent.addView(card, params); section(card, name); return card; }
    /**
     * Page 0 is home, 1 is patches and 2 is settings, and any other index shows the about page.
     */
    private void showPage(int page) {
        // The old views are discarded, so actions and directStart are reset. Otherwise setBusy and
        // onResume would act on buttons no longer shown.
        selectedPage = page; actions.clear(); directStart = null; pages.removeAllViews(); navigation.removeAllViews();
        // Each tab label is a glyph, a line break and a name, and AppLanguage.text picks between
        // the two given texts.
        String[] names = {AppLanguage.text("⌂\nHome", "⌂\nInício"), AppLanguage.text("☷\nPatches", "☷\nPatches"),
                AppLanguage.text("⚙\nSettings", "⚙\nConfig."), AppLanguage.text("ⓘ\nAbout", "ⓘ\nSobre")};
        for (int i = 0; i < names.length; i++) {
            Button nav = new Button(this); nav.setText(names[i]); nav.setAllCaps(false); nav.setTextSize(12);
            // The selected tab gets light text on a red fill, and the others get muted text on a
            // transparent fill.
            nav.setTextColor(i == page ? 0xfffff1e9 : 0xffc7aba8);
            nav.setBackground(background(i == page ? 0xffad2532 : 0x00211015, 0));
            navigation.addView(nav, new LinearLayout.LayoutParams(0, dp(62), 1));
            // target copies the loop index because the lambda needs an effectively final value.
            // Tab clicks are ignored while busy.
            int target = i; nav.setOnClickListener(v -> { if (!busy) showPage(target); });
        }
        // fillViewport stretches short pages to the full height of the scroll view.
        ScrollView scroll = new ScrollView(this); scroll.setFillViewport(true);
        LinearLayout list = new LinearLayout(this); list.setOrientation(LinearLayout.VERTICAL); list.setPadding(0, 0, 0, dp(18));
        scroll.addView(list); pages.addView(scroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (page == 0) {
            LinearLayout game = card(list, AppLanguage.text("GAME", "JOGO"));
            button(game, AppLanguage.text("▶  PLAY", "▶  JOGAR"), this::launch); button(game, AppLanguage.text("Select game folder", "Selecionar pasta do jogo"), this::choose);
            button(game, AppLanguage.text("Install game from PKG", "Instalar jogo por PKG"), () -> installPkg(false));
            button(game, AppLanguage.text("Install update from PKG", "Instalar atualização por PKG"), () -> installPkg(true));
            // The startup toggle joins actions so it is disabled together with the buttons during
            // busy work.
            directStart = BionicStartupSettings.toggle(this); game.addView(directStart); actions.add(directStart);
            LinearLayout display = card(list, AppLanguage.text("DISPLAY AND PERFORMANCE", "EXIBIÇÃO E DESEMPENHO"));
            // showPage(0) is passed as a callback so the home page, including the summary in this
            // button's text, can be rebuilt after a change.
            button(display, AppLanguage.text("FPS and VSync · ", "FPS e VSync · ") + BionicPerformanceSettings.summary(this), () -> BionicPerformanceSettings.show(this, () -> showPage(0)));
            button(display, AppLanguage.text("Video", "Vídeo"), () -> BionicVideoSettings.showVideo(this));
            button(display, AppLanguage.text("Readback — smoke and powers", "Readback — fumaça e poderes") + " · " + BionicReadbackSettings.summary(this), () -> BionicReadbackSettings.show(this, () -> showPage(0)));
            button(display, AppLanguage.text("Renderer corrections", "Correções da renderização"), () -> BionicRendererSettings.show(this));
            button(display, AppLanguage.text("Frame generation — Bloodframe", "Geração de quadros — Bloodframe"), () -> FramegenSettings.show(this, null));
        } else {
            if (page == 1) { LinearLayout patches = card(list,
                    AppLanguage.text("PATCHES — inFAMOUS SECOND SON",
                    "PATCHES — inFAMOUS SECOND SON"));
                patches.addView(BionicVideoSettings.content(this, 2)); } else if (page == 2) {
                LinearLayout language = card(list, AppLanguage.text("LANGUAGE", "IDIOMA"));
                button(language, AppLanguage.summary(this), () -> AppLanguage.show(this));
                language.addView(label(AppLanguage.text("Language changes apply on next game start. Missing game text or audio falls back to English.", "O idioma muda no próximo início do jogo. Se faltarem textos ou áudio, será usado inglês."), 14, 0xffc7aba8));
                BionicDriverSettings.add(this, card(list, AppLanguage.text("Vulkan driver", "Driver Vulkan")));
            LinearLayout hud = card(list, AppLanguage.text("HUD AND CONTROLS", "HUD E CONTROLES"));
            // The parent directory is created first so the HUD file can be written at
            // issport/hud.ini under the app files directory. Older settings are then migrated into
            // it.
            java.io.File hudFile = new java.io.File(getFilesDir(), "issport/hud.ini"); hudFile.getParentFile().mkdirs(); HudConfig.migrateLegacy(this, hudFile);
            button(hud, "HUD — FPS / GPU / CPU",
                    () -> HudControls.show(this, hudFile, null));
            button(hud, AppLanguage.text("Controls and D-pad swipes", "Controles e swipe pelo D-pad"), () -> BionicPlayerMenu.controlSettings(this, null, null));
            LinearLayout saves = card(list, AppLanguage.text("Saves", "Salvamentos"));
            saves.addView(label(AppLanguage.text("Import or export saves with the game closed.", "Importe ou exporte seus salvamentos com o jogo fechado."), 14, 0xffc7aba8));
            button(saves, AppLanguage.text("Export saves (ZIP)", "Exportar salvamentos (ZIP)"), () -> chooseSave(false));
            button(saves, AppLanguage.text("Import saves (ZIP)", "Importar salvamentos (ZIP)"), () -> chooseSave(true));
            LinearLayout logs = card(list, AppLanguage.text("LOGS", "REGISTROS"));
            // Opens a create-document picker with request code 3. onActivityResult then copies
            // iss.log from the files directory into the chosen document.
            button(logs, AppLanguage.text("Export latest log", "Exportar último log"), () -> startActivityForResult(new Intent(Intent.ACTION_CREATE_DOCUMENT).setType("text/plain").putExtra(Intent.EXTRA_TITLE, "iss-android.log"), 3));
            LinearLayout framegen = card(list, "LOSSLESS.DLL · BLOODFRAME");
            button(framegen, AppLanguage.text("Import Lossless.dll", "Importar Lossless.dll"), () -> FramegenSettings.chooseDll(this));
            } else {
                LinearLayout about = card(list, "inFAMOUS SECOND SON — DAEDALUS FORK");
            about.addView(label(AppLanguage.text("Version", "Versão") + " 0.2\n"
                    + AppLanguage.text("Android port with a Bionic runtime.",
                    "Port para Android com runtime Bionic.")
                    + "\n\n"
                    + AppLanguage.text("Fork and modifications:",
                    "Fork e modificações:") + " example-dev\nDaedalus Emulator\n\n"
                    + AppLanguage.text("Base project:", "Projeto base:")
                    + " sample-author/iss_pc\n\n"
                    + AppLanguage.text("No game files are included.",
                    "Nenhum arquivo do jogo está incluído."), 17, 0xfffff1e9));
            // These buttons open external pages with ACTION_VIEW intents.
            button(about, "YouTube · @example-channel", () -> startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/@example-channel"))));
            button(about, "GitHub · iss_android", () -> startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://github.com/example-dev/iss_android"))));
            card(list, AppLanguage.text("CONTROLS", "CONTROLES"))
                    .addView(label(AppLanguage.text("TOUCH: two fingers to move the car.\nD-pad: gradual swipe; hold a direction to continue.\nGraffiti: L3 + R3 enables the virtual sensor; ✕ shakes the can, R2 sprays and the left stick aims.\n\nOpen the game menu from the left edge or with the Back button.",
                            "TOUCH: dois dedos para mover o carro.\nD-pad: deslize gradual; mantenha pressionado para continuar.\nGrafite: L3 + R3 ativa o sensor virtual; ✕ sacode a lata, R2 pinta e o analógico esquerdo mira.\n\nAbra o menu do jogo pela borda esquerda ou pelo botão Voltar."),
                            16, 0xffddc3be));
            }
        }
    }
    /**
     * Stores the open page and the permission flow state, which onCreate reads back.
     */
    @Override protected void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
        state.putInt("page", selectedPage);
        state.putInt("pending_setup", pendingSetup);
        state.putBoolean("requesting_access", requestingAccess);
        state.putBoolean("waiting_settings", waitingForSettings);
    }
    private void section(LinearLayout parent, String value) { TextView view = label(value, 15, 0xffff642d); view.setTypeface(Typeface.DEFAULT_BOLD); view.setPadding(0, dp(8), 0, dp(12)); parent.addView(view); }
    /**
     * Builds a full-width, left-aligned button at least 54dp tall. A click runs the action only
     * while neither this activity nor the installer is busy.
     */
    private void button(LinearLayout parent, String text, Runnable action) {
        Button button = new Button(this); button.setText(text); button.setTextSize(15); button.setAllCaps(false); button.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT); button.setPadding(dp(14), dp(8), dp(14), dp(8)); button.setTextColor(0xfffff1e9);
        // The play button is found by its "▶" glyph in every language and gets the highlight colour.
        button.setBackground(background(text.startsWith("▶") ? 0xffb42635 : 0xff30171b, 0xff79372c));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT); params.topMargin = dp(8); button.setMinHeight(dp(54));
        parent.addView(button, params); button.setOnClickListener(v -> { if (!busy && (pkg == null || !pkg.busy())) action.run(); }); actions.add(button);
    }
    /**
     * Access counts as granted with all-files management or with the legacy read permission.
     */
    private boolean access() { return Environment.isExternalStorageManager() || checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED; }
    /**
     * Shows the stored game path, or a prompt when none is stored yet.
     */
    private void refresh() { status.setText(getSharedPreferences("iss", MODE_PRIVATE).getString("game_dir", AppLanguage.text("Select the extracted game folder or install a PKG.", "Selecione a pasta do jogo extraído ou instale um PKG."))); }
    /**
     * A game is ready only when a path is stored and it holds a readable eboot.bin and a readable
     * art directory. An empty path returns false before any file is checked.
     */
    private boolean gameReady() {
        String root = getSharedPreferences("iss", MODE_PRIVATE).getString("game_dir", "");
        return !root.isEmpty() && new java.io.File(root, "eboot.bin").canRead()
                && new java.io.File(root, "art").isDirectory()
                && new java.io.File(root, "art").canRead();
    }
    /**
     * manual = true shows the dialog even for a ready game. Nothing happens while busy, while a
     * permission flow is pending, or while a setup dialog is open.
     */
    private void beginSetup(boolean manual) {
        if (isFinishing() || isDestroyed() || busy
                || pkg.busy() || requestingAccess || waitingForSettings
                || (setupDialog != null && setupDialog.isShowing())) return;
        // Without access, permission is requested with the SETUP tag, so continueSetup comes back
        // here once it is granted.
        if (!access()) { requestAccess(SETUP); return; }
        // An automatic call stays silent when the game is already set up.
        if (!manual && gameReady()) return;
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(AppLanguage.text("Set up inFAMOUS Second Son", "Configurar inFAMOUS Second Son"))
                .setMessage(AppLanguage.text("How would you like to add the game? Install a PKG directly into a chosen folder or select an already extracted game folder.",
                        "Como você quer adicionar o jogo? Instale um PKG diretamente na pasta escolhida ou selecione uma pasta de jogo já extraída."))
                .setNegativeButton(AppLanguage.text("Select folder", "Selecionar pasta"), (d, which) -> {
                    // The field is cleared before choose() because the dialog is still showing at
                    // click time, and choose returns early while setupDialog is showing.
                    setupDialog = null;
                    choose();
                })
                .setPositiveButton(AppLanguage.text("Install PKG", "Instalar PKG"), (d, which) -> {
                    setupDialog = null;
                    // The field is cleared for the same reason before the PKG flow starts.
                    installPkg(false);
                })
                .setNeutralButton(AppLanguage.text("Not now", "Agora não"), (d, which) -> { })
                .create();
        // The dialog is stored before show() so overlapping calls see it at once.
        setupDialog = dialog;
        dialog.setOnDismissListener(d -> {
            // The identity check stops this dismissal from clearing a newer dialog that choose()
            // has already stored.
            if (setupDialog == dialog) setupDialog = null;
        });
        dialog.show();
    }
    /**
     * Only one pending action is kept, so calls during a running flow are ignored. Request code 1
     * is the one onRequestPermissionsResult accepts.
     */
    private void requestAccess(int action) {
        if (requestingAccess || waitingForSettings) return;
        pendingSetup = action;
        requestingAccess = true;
        requestPermissions(new String[]{
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        }, 1);
    }
    /**
     * pendingSetup is reset before dispatch so a later resume cannot repeat the action. 0 or an
     * unknown tag does nothing.
     */
    private void continueSetup() {
        int action = pendingSetup;
        pendingSetup = 0;
        if (action == FOLDER) choose(); else if (action == PKG) installPkg(false);
        else if (action == UPDATE_PKG) installPkg(true);
        else if (action == SETUP) beginSetup(false);
    }
    /**
     * Without access, the action is tagged UPDATE_PKG or PKG, so the same kind of install resumes
     * after permission is granted.
     */
    private void installPkg(boolean update) {
        if (!access()) { requestAccess(update ? UPDATE_PKG : PKG); return; }
        pkg.pick(update);
    }
    /**
     * Shows an explanation dialog before the system picker. It returns if another setup dialog is
     * already visible.
     */
    private void choose() {
        if (!access()) { requestAccess(FOLDER); return; }
        if (setupDialog != null && setupDialog.isShowing()) return;
        Dialog dialog = new Dialog(this);
        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(dp(24), dp(24), dp(24), dp(24));
        content.setBackground(background(0xff211015, 0xffa34432));

        TextView kicker = label(AppLanguage.text("GAME SETUP", "CONFIGURAÇÃO DO JOGO"), 13, 0xffff642d);
        kicker.setLetterSpacing(0.12f);
        content.addView(kicker);
        TextView heading = label(AppLanguage.text("Choose the game folder",
                "Escolha a pasta do jogo"), 27, 0xfffff1e9);
        heading.setTypeface(Typeface.DEFAULT_BOLD);
        heading.setPadding(0, dp(14), 0, dp(18));
        content.addView(heading);
        content.addView(label(AppLanguage.text("Select the extracted inFAMOUS Second Son folder, such as CUSA00004 or CUSA00223. It must contain eboot.bin and the art/ folder.",
                "Selecione a pasta extraída de inFAMOUS Second Son, por exemplo CUSA00004 ou CUSA00223. Ela deve conter eboot.bin e a pasta art/."), 17, 0xffddc3be));
        Button choose = new Button(this);
        choose.setText(AppLanguage.text("CHOOSE GAME FOLDER", "ESCOLHER PASTA DO JOGO"));
        choose.setTextColor(0xfffff1e9);
        choose.setBackground(background(0xffb42635, 0xffd05a3d));
        choose.setMinHeight(dp(58));
        LinearLayout.LayoutParams chooseParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        chooseParams.topMargin = dp(26);
        content.addView(choose, chooseParams);
        // The dialog is dismissed first, and then the tree picker opens.
        choose.setOnClickListener(v -> { dialog.dismiss(); openGameFolderPicker(); });

        ScrollView scroll = new ScrollView(this);
        scroll.addView(content);
        dialog.setContentView(scroll);
        // A transparent window background lets the rounded content background show as the dialog's
        // shape.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        setupDialog = dialog;
        dialog.setOnDismissListener(d -> {
            if (setupDialog == dialog) setupDialog = null;
        });
        dialog.show();
        // The width is set after show() to 92% of the screen. A 1080 px wide screen gives
        // round(993.6) = 994 px.
        dialog.getWindow().setLayout(Math.round(
                getResources().getDisplayMetrics().widthPixels * 0.92f), ViewGroup.LayoutParams.WRAP_CONTENT);
    }
    /**
     * Asks for a directory tree with read and persistable grants, and the result comes back under
     * FOLDER. A failure to start the picker is shown in the status instead of being thrown.
     */
    private void openGameFolderPicker() {
        try {
            startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE)
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                            | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION), FOLDER);
        } catch (Exception e) {
            status.setText(AppLanguage.text("Could not open the folder picker: ",
                    "Não foi possível abrir o seletor de pastas: ") + e.getMessage());
        }
    }
    /**
     * The toggle is resynced because its setting may have changed while the activity was in the
     * background.
     */
    @Override protected void onResume() {
        super.onResume();
        if (directStart != null) directStart.setChecked(BionicStartupSettings.enabled(this));
        // On return from the settings screen the flag is cleared first. Access is checked again:
        // the pending action resumes if it is granted, and is dropped if not.
        if (waitingForSettings) {
            waitingForSettings = false;
            if (access()) continueSetup();
            else { pendingSetup = 0; status.setText(AppLanguage.text("File access was not granted. Select the game to try again.", "Acesso aos arquivos não concedido. Você pode tentar novamente ao selecionar o jogo.")); }
        }
    }
    /**
     * An open dialog is dismissed so it does not outlive the destroyed activity's window.
     */
    @Override protected void onDestroy() {
        if (setupDialog != null) {
            setupDialog.dismiss();
            setupDialog = null;
        }
        super.onDestroy();
    }
    /**
     * Launching is ignored while busy. Without access or a ready game, the setup dialog is forced
     * open instead.
     */
    private void launch() {
        if (busy) return;
        if (!access() || !gameReady()) {
            beginSetup(true);
            return;
        }
        // Acquiring the session guard and closing it at once checks that a session can be taken.
        // An IOException aborts the launch with its message, and a null guard is simply not
        // closed.
        try { BionicSession.Guard guard = BionicSession.acquire(getFilesDir());
            if (guard != null) guard.close(); } catch (IOException e) { status.setText(e.getMessage()); return; }
        // The stored path is checked again so a specific message can be shown if the folder became
        // unreadable.
        String game = getSharedPreferences("iss", MODE_PRIVATE).getString("game_dir", "");
        if (!new java.io.File(game, "eboot.bin").canRead()
                || !new java.io.File(game, "art").isDirectory()
                || !new java.io.File(game, "art").canRead()) {
            status.setText(AppLanguage.text("Choose the inFAMOUS game folder containing eboot.bin and readable art/.", "Escolha a pasta de inFAMOUS com eboot.bin e art/ acessível.")); return;
        }
        // The runtime is installed on a background thread, and UI changes go back through
        // runOnUiThread. On success the game activity starts with the folder path as its
        // "game_dir" extra. Busy is cleared on both success and failure.
        setBusy(true); status.setText(AppLanguage.text("Preparing runtime…", "Preparando runtime…"));
        new Thread(() -> {
            try { BionicRuntimeInstaller.install(this);
                runOnUiThread(() -> { setBusy(false); refresh();
                    startActivity(new Intent(this, BionicGameActivity.class).putExtra("game_dir", game)); });
            } catch (Exception e) { runOnUiThread(() -> { setBusy(false); status.setText(e.toString()); }); }
        }, "runtime-install").start();
    }
    /**
     * Disables or enables every control in actions and shows or hides the progress bar.
     */
    private void setBusy(boolean value) {
        busy = value; if (progress != null) progress.setVisibility(value ? android.view.View.VISIBLE : android.view.View.GONE);
        for (Button button : actions) button.setEnabled(!value);
    }
    /**
     * Save data lives in issport/user/savedata under the app files directory.
     */
    private java.io.File saves() { return new java.io.File(getFilesDir(), "issport/user/savedata"); }
    /**
     * The pre-checks run while the session guard is held, and it is released before the picker
     * opens. Import needs the game folder's title to be readable, and export needs existing saves.
     * Any exception shows its message and no picker is opened.
     */
    private void chooseSave(boolean importing) {
        if (busy) return;
        try (BionicSession.Guard guard = BionicSession.acquire(getFilesDir())) {
            BionicSaveArchive.recover(saves()); if (importing) BionicSaveArchive.readTitle(new java.io.File(getSharedPreferences("iss", MODE_PRIVATE).getString("game_dir", "")));
            else if (!BionicSaveArchive.hasSaves(saves())) throw new IOException(AppLanguage.text("There are no saves to export yet.", "Ainda não há saves para exportar."));
        } catch (Exception e) { status.setText(e.getMessage()); return; }
        // Import allows any type but prefers ZIP MIME types. Export suggests a ZIP name stamped
        // with the local time as yyyyMMdd-HHmmss.
        Intent intent = new Intent(importing ? Intent.ACTION_OPEN_DOCUMENT : Intent.ACTION_CREATE_DOCUMENT).addCategory(Intent.CATEGORY_OPENABLE);
        if (importing) intent.setType("*/*").putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"application/zip", "application/x-zip-compressed", "application/octet-stream"});
        else intent.setType("application/zip").putExtra(Intent.EXTRA_TITLE, "inFAMOUS-Saves-" + new java.text.SimpleDateFormat("yyyyMMdd-HHmmss", java.util.Locale.US).format(new java.util.Date()) + ".zip");
        // Busy is set before the picker so the page stays locked until onActivityResult clears it
        // or the transfer finishes. If the picker cannot start, busy is undone here.
        setBusy(true);
        try { startActivityForResult(intent, importing ? IMPORT_SAVE : EXPORT_SAVE); }
        catch (Exception e) { setBusy(false); status.setText(e.getMessage()); }
    }
    /**
     * The whole transfer runs on a background thread while the session guard is held. Import tags
     * the saves with the title read from the stored game folder, and export opens the target in
     * "wt" mode so earlier contents are truncated.
     */
    private void transferSave(Uri selected, boolean importing) {
        setBusy(true); status.setText(importing ? AppLanguage.text("Importing and validating saves…", "Importando e validando saves…") : AppLanguage.text("Exporting saves…", "Exportando saves…"));
        new Thread(() -> {
            String message;
            try (BionicSession.Guard guard = BionicSession.acquire(getFilesDir())) {
                if (importing) {
                    String title = BionicSaveArchive.readTitle(new java.io.File(getSharedPreferences("iss", MODE_PRIVATE).getString("game_dir", "")));
                    try (java.io.InputStream in = getContentResolver().openInputStream(selected)) {
                        if (in == null) throw new IOException(AppLanguage.text("Could not open the ZIP.", "Não foi possível abrir o ZIP."));
                        // The message uses the singular form only for exactly one slot, for
                        // example "1 save slot imported for …" versus "3 save slots imported for
                        // …".
                        int count = BionicSaveArchive.importSaves(saves(), in, title); message = count + (count == 1 ? AppLanguage.text(" save slot imported for ", " salvamento importado para ") : AppLanguage.text(" save slots imported for ", " salvamentos importados para ")) + title + ".";
                    }
                } else {
                    try (java.io.OutputStream out = getContentResolver().openOutputStream(selected, "wt")) {
                        if (out == null) throw new IOException(AppLanguage.text("Could not create the ZIP.", "Não foi possível criar o ZIP.")); BionicSaveArchive.exportSaves(saves(), out); message = AppLanguage.text("Saves exported successfully.", "Saves exportados com sucesso.");
                    }
                }
            } catch (Exception e) { message = AppLanguage.text("Transfer failed: ", "Falha na transferência: ") + e.getMessage(); }
            // The message is copied into a final local because the lambda cannot capture the
            // reassigned variable.
            String result = message; runOnUiThread(() -> { setBusy(false); status.setText(result); });
        }, "iss-save-transfer").start();
    }
    /**
     * Each handler claims its own request codes in turn: driver settings, then the
     * frame-generation DLL, then the installer, then saves.
     */
    @Override protected void onActivityResult(int request, int result, Intent data) {
        super.onActivityResult(request, result, data);
        if (BionicDriverSettings.result(this, request, result, data)) return;
        // A cancelled DLL pick still returns here, so it never reaches the later handlers.
        if (request == FramegenSettings.IMPORT_DLL) { if (result == RESULT_OK && data != null && data.getData() != null)
                FramegenSettings.importDll(this, data.getData(), null); return; }
        if (pkg != null && pkg.result(request, result, data)) return;
        // A cancelled save picker clears the busy state set in chooseSave and restores the normal
        // status text.
        if (request == IMPORT_SAVE || request == EXPORT_SAVE) {
            if (result == RESULT_OK && data != null && data.getData() != null) transferSave(data.getData(), request == IMPORT_SAVE);
            else { setBusy(false); refresh(); }
            return;
        }
        // The remaining handlers need a successful result that carries a URI.
        if (result != RESULT_OK || data == null || data.getData() == null) return;
        if (request == 3) {
            try (java.io.InputStream in = new java.io.FileInputStream(new java.io.File(getFilesDir(), "iss.log"));
                    java.io.OutputStream out = getContentResolver().openOutputStream(data.getData())) {
                // Copies the log in 64 KiB chunks until read reports end of stream. Any failure
                // shows the exception text.
                byte[] b = new byte[65536]; int n; while ((n = in.read(b)) > 0) out.write(b, 0, n);
            } catch (Exception e) { status.setText(e.toString()); }
            return;
        }
        if (request != FOLDER) return;
        try { Uri tree = data.getData(); String id = DocumentsContract.getTreeDocumentId(tree);
            // Tree document ids have the form "volume:relative/path"
            int split = id.indexOf(':'); if (split < 0) throw new IOException(AppLanguage.text("Choose internal storage or an SD card.", "Escolha o armazenamento interno ou um cartão SD."));
            // The volume "primary" maps to the external storage directory, and any other volume
            // maps to /storage/<volume>. For example, "primary:Games/Title" becomes
            // <external>/Games/Title, and "1234-ABCD:Title" becomes /storage/1234-ABCD/Title.
            String volume = id.substring(0, split); java.io.File root = "primary".equalsIgnoreCase(volume) ? Environment.getExternalStorageDirectory() : new java.io.File("/storage/" + volume);
            // Canonicalising and requiring the result to stay under the canonical volume root
            // rejects ids whose path climbs out with "..".
            java.io.File folder = new java.io.File(root, id.substring(split + 1)).getCanonicalFile();
            if (!folder.toPath().startsWith(root.getCanonicalFile().toPath()) || !new java.io.File(folder, "eboot.bin").canRead()) throw new IOException(AppLanguage.text("No readable eboot.bin. Check permission and the selected folder.", "eboot.bin inacessível. Verifique a permissão e a pasta escolhida."));
            if (!new java.io.File(folder, "art").isDirectory() || !new java.io.File(folder, "art").canRead()) throw new IOException(AppLanguage.text("inFAMOUS game folder must contain accessible art/ resources.", "A pasta de inFAMOUS deve conter os recursos art/ acessíveis."));
            // Only the read bit from the result flags is persisted. A refusal is ignored because
            // the folder is then used through its file path.
            try { getContentResolver().takePersistableUriPermission(tree, data.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION); } catch (SecurityException ignored) { }
            // The preference changes only after every check has passed. Any failure shows the
            // exception text and keeps the previous folder.
            getSharedPreferences("iss", MODE_PRIVATE).edit().putString("game_dir", folder.getPath()).apply(); refresh(); } catch (Exception e) { status.setText(e.toString()); }
    }
    @Override public void onBackPressed() {
        // Back is blocked while busy and shows a wait message instead.
        if (busy) {
            status.setText(AppLanguage.text("Wait for the operation to finish.", "Aguarde a operação terminar."));
            return;
        }
        super.onBackPressed();
    }
    /**
     * Only request code 1 is handled. The result array is not read: access() is checked again, so
     * all-files access also counts, and a granted check resumes the pending action.
     */
    @Override public void onRequestPermissionsResult(int request, String[] permissions, int[] result) { super.onRequestPermissionsResult(request, permissions, result); if (request != 1) return; requestingAccess = false; if (access()) continueSetup(); else {
        new AlertDialog.Builder(this).setTitle(AppLanguage.text("File access", "Acesso aos arquivos"))
                .setMessage(AppLanguage.text("Allow file access to select the inFAMOUS Second Son folder or install a PKG. On the next screen, enable this app's permission.", "Permita o acesso aos arquivos para selecionar a pasta de inFAMOUS Second Son ou instalar um PKG. Na próxima tela, ative a permissão para este aplicativo."))
                .setPositiveButton(AppLanguage.text("Open settings", "Abrir configurações"), (d, which) -> {
                    // The flag is set before leaving so onResume resumes the pending action on
                    // return. If the settings screen cannot be opened, both the flag and the
                    // pending action are cleared.
                    waitingForSettings = true;
                    try { startActivity(new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, Uri.parse("package:" + getPackageName()))); }
                    catch (Exception e) { waitingForSettings = false; pendingSetup = 0; status.setText(AppLanguage.text("Open this app's permissions in Android settings.", "Abra as permissões do aplicativo nas configurações do Android.")); }
                })
                .setNegativeButton(AppLanguage.text("Not now", "Agora não"), (d, which) -> {
                    // Declining or cancelling drops the pending action, so a later resume does not
                    // run it.
                    pendingSetup = 0; status.setText(AppLanguage.text("Permission was not granted. Select the game to try again.", "Permissão não concedida. Selecione o jogo para tentar novamente."));
                })
                .setOnCancelListener(d -> pendingSetup = 0)
                .show();
    } }
}
