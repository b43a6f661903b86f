/*
 * Builds a scrolling settings screen in code and saves each option to the "iss" shared preferences
 * as soon as it changes. It lets the user pick a game folder with the document tree picker,
 * converts that choice to a plain file path, and launches GameActivity after installing the
 * runtime on a background thread. Request codes route results: 1 for storage permissions, 2 for
 * the folder tree, 3 for the log export file. The status view shows either the saved folder or the
 * last error.
 */
package ro.cymerel.fexdroid;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.Settings;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;

public final class MainActivity extends Activity {
    private TextView status;
    /**
     * Set on the UI thread before the runtime install starts and cleared on the UI thread when it
     * ends, so taps on Launch are ignored while it runs.
     */
    private boolean busy;

    @Override public void onCreate(Bundle saved) {
        super.onCreate(saved);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        // These paddings are raw pixels, not scaled by density.
        root.setPadding(32, 48, 32, 32);

        TextView title = new TextView(this);
        title.setText("inFAMOUS SECOND SON\nDaedalus Android Fork\nLinux/glibc + FEX — Experimental");
        title.setTextSize(24);
        root.addView(title);

        status = new TextView(this);
        status.setPadding(0, 24, 0, 24);
        root.addView(status);

        // Every option below reads its initial state from this store and writes back with apply()
        // on each change; the chosen game_dir is kept here as well.
        android.content.SharedPreferences prefs = getSharedPreferences("iss", MODE_PRIVATE);

        TextView videoHeader = new TextView(this);
        videoHeader.setText("Opções de vídeo e controles");
        videoHeader.setTextSize(20);
        videoHeader.setPadding(0, 16, 0, 8);
        root.addView(videoHeader);

        CheckBox showFps = new CheckBox(this);
        showFps.setText("Mostrar FPS (contador do renderizador)");
        showFps.setChecked(prefs.getBoolean("show_fps", false));
        showFps.setOnCheckedChangeListener((b, checked) ->
                prefs.edit().putBoolean("show_fps", checked).apply());
        root.addView(showFps);

        TextView displayModeTitle = new TextView(this);
        displayModeTitle.setText("Exibição:");
        root.addView(displayModeTitle);
        Spinner displayModeSpinner = new Spinner(this);
        String[] displayModes = {
                "16:9 sem cortes (barras laterais)",
                "Fullscreen sem cortes (esticar)",
                "Fullscreen proporcional (cortar bordas)"
        };
        displayModeSpinner.setAdapter(new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_dropdown_item, displayModes));
        // Stored strings map to positions: "fit" to 0, "crop" to 2, and anything else, including
        // the default "fill" and a stored "stretch", to 1.
        String mode = prefs.getString("display_mode", "fill");
        displayModeSpinner.setSelection("fit".equals(mode) ? 0 : "crop".equals(mode) ? 2 : 1);
        displayModeSpinner.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {
            @Override public void onItemSelected(android.widget.AdapterView<?> parent, View view, int position, long id) {
                // Position 1 is saved as "stretch"; "fill" is never written here and only serves
                // as the read default.
                String newMode = position == 0 ? "fit" : position == 2 ? "crop" : "stretch";
                prefs.edit().putString("display_mode", newMode).apply();
            }
            @Override public void onNothingSelected(android.widget.AdapterView<?> parent) {}
        });
        root.addView(displayModeSpinner);

        // Resolução de saída (não afeta o patch interno do jogo).
        TextView outputResTitle = new TextView(this);
        outputResTitle.setText("Resolução de saída (não altera o patch interno do jogo):");
        root.addView(outputResTitle);
        Spinner outputResSpinner = new Spinner(this);
        String[] outputRes = {
                "1280 × 720 (720p)",
                "1920 × 1080 (1080p)",
        };
        outputResSpinner.setAdapter(new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_dropdown_item, outputRes));
        // Only "1280x720" selects the first entry; the default and any other value show 1080p.
        String savedRes = prefs.getString("output_res", "1920x1080");
        outputResSpinner.setSelection("1280x720".equals(savedRes) ? 0 : 1);
        outputResSpinner.setOnItemSelectedListener(
                new android.widget.AdapterView.OnItemSelectedListener() {
            @Override public void onItemSelected(android.widget.AdapterView<?> p, View v,
                                                 int pos, long id) {
                prefs.edit().putString("output_res", pos == 0 ? "1280x720" : "1920x1080").apply();
            }
            @Override public void onNothingSelected(android.widget.AdapterView<?> p) {}
        });
        root.addView(outputResSpinner);

        TextView patchesHeader = new TextView(this);
        patchesHeader.setText("Patches internos — CUSA00004 01.00");
        patchesHeader.setTextSize(18);
        patchesHeader.setPadding(0, 16, 0, 8);
        root.addView(patchesHeader);

        // Resolução interna do jogo; "native" = sem patch.
        Spinner internalResSpinner = new Spinner(this);
        String[] internalRes = {
                "Original (sem patch)",
                "1280 × 720 interno (720p)",
                "1600 × 900 interno (900p)",
        };
        internalResSpinner.setAdapter(new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_dropdown_item, internalRes));
        // "native" means no internal resolution patch. "720p" and "900p" select positions 1 and 2,
        // and any other value falls back to 0.
        String savedInternal = prefs.getString("internal_res", "native");
        internalResSpinner.setSelection("720p".equals(savedInternal) ? 1 : "900p".equals(savedInternal) ? 2 : 0);
        internalResSpinner.setOnItemSelectedListener(
                new android.widget.AdapterView.OnItemSelectedListener() {
            @Override public void onItemSelected(android.widget.AdapterView<?> p, View v,
                                                 int pos, long id) {
                prefs.edit().putString("internal_res",
                        pos == 1 ? "720p" : pos == 2 ? "900p" : "native").apply();
            }
            @Override public void onNothingSelected(android.widget.AdapterView<?> p) {}
        });
        root.addView(internalResSpinner);

        // Patches de pós-processamento.
        CheckBox patchMotionBlur = new CheckBox(this);
        patchMotionBlur.setText("Desativar Motion Blur");
        // Each patch toggle is an independent boolean under its own key, defaulting to false.
        patchMotionBlur.setChecked(prefs.getBoolean("patch_motion_blur", false));
        patchMotionBlur.setOnCheckedChangeListener((b, c) ->
                prefs.edit().putBoolean("patch_motion_blur", c).apply());
        root.addView(patchMotionBlur);

        CheckBox patchDof = new CheckBox(this);
        patchDof.setText("Desativar Depth of Field");
        patchDof.setChecked(prefs.getBoolean("patch_dof", false));
        patchDof.setOnCheckedChangeListener((b, c) ->
                prefs.edit().putBoolean("patch_dof", c).apply());
        root.addView(patchDof);

        CheckBox patchDepthBlur = new CheckBox(this);
        patchDepthBlur.setText("Desativar Depth Blur");
        patchDepthBlur.setChecked(prefs.getBoolean("patch_depth_blur", false));
        patchDepthBlur.setOnCheckedChangeListener((b, c) ->
                prefs.edit().putBoolean("patch_depth_blur", c).apply());
        root.addView(patchDepthBlur);

        TextView note = new TextView(this);
        note.setText("Os XMLs enviados não possuem patch de sombras. Fullscreen sem corte estica a proporção 16:9 do jogo, sem perder HUD.");
        root.addView(note);

        // Select and Export start activities whose results come back through onActivityResult,
        // with request code 2 for the folder tree and 3 for the created log document.
        button(root, "Select game folder", this::choose);
        button(root, "Launch game", this::launch);
        button(root, "Export latest log", () -> startActivityForResult(
                new Intent(Intent.ACTION_CREATE_DOCUMENT)
                        .setType("text/plain")
                        .putExtra(Intent.EXTRA_TITLE, "iss-android.log"), 3));

        TextView credit = new TextView(this);
        credit.setText("Use an extracted game with update 1.07 merged into the same folder. Upstream reference: CUSA00223.\n\nGraffiti: L3 + R3 toggles sensor mode; Cross shakes, R2 sprays, left stick aims.\n\nBased on exampledev/iss_pc, FEX-Emu and shadPS4. Android infrastructure adapted from God of War III — Daedalus Fork, Bloodborne-Android and fexdroid.\n\nNo game files included.");
        root.addView(credit);

        ScrollView scroll = new ScrollView(this);
        scroll.addView(root);
        setContentView(scroll);
        // refresh runs after status is built so the saved folder shows at once. If access() fails,
        // file permissions are requested right away with request code 1.
        refresh();
        if (!access()) requestPermissions(new String[]{
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
    }

    /**
     * Appends a labelled button to root that runs action on each click.
     */
    private void button(LinearLayout root, String label, Runnable action) {
        Button button = new Button(this); button.setText(label);
        button.setOnClickListener(v -> action.run()); root.addView(button);
    }

    /**
     * Either all-files access or a granted read permission counts as access; the write permission
     * is requested but never checked.
     */
    private boolean access() {
        return Environment.isExternalStorageManager() ||
                checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) ==
                        PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Shows the saved game folder path, or a prompt when none has been saved.
     */
    private void refresh() {
        status.setText(getSharedPreferences("iss", MODE_PRIVATE)
                .getString("game_dir", "Select the extracted game folder."));
    }

    private void choose() {
        // Without access, the permission request replaces the picker and the user has to tap again
        // once access is granted.
        if (!access()) { requestPermissions(new String[]{
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1); return; }
        // Read and persistable grants are requested so that takePersistableUriPermission can
        // succeed in onActivityResult.
        startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION |
                        Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION), 2);
    }

    private void launch() {
        if (busy) return;
        String dir = getSharedPreferences("iss", MODE_PRIVATE).getString("game_dir", "");
        // The eboot.bin and art/ checks from folder selection are repeated here, because the saved
        // path may have become unreadable since it was stored.
        if (!new File(dir, "eboot.bin").canRead() || !new File(dir, "art").isDirectory()
                || !new File(dir, "art").canRead()) {
            status.setText("Choose the inFAMOUS game folder containing eboot.bin and readable art/.");
            return;
        }
        busy = true;
        status.setText("Preparing runtime…");
        // RuntimeInstaller.install runs off the UI thread. Both success and failure post back to
        // the UI thread, because views and busy are only touched there.
        new Thread(() -> {
            try {
                RuntimeInstaller.install(this);
                runOnUiThread(() -> {
                    busy = false; refresh();
                    // The folder is passed to GameActivity as the game_dir extra.
                    startActivity(new Intent(this, GameActivity.class).putExtra("game_dir", dir));
                });
            } catch (Exception error) {
                // The exception's toString, its class name plus message, becomes the status text.
                runOnUiThread(() -> { busy = false; status.setText(error.toString()); });
            }
        }, "runtime-install").start();
    }

    @Override protected void onActivityResult(int request, int result, Intent data) {
        super.onActivityResult(request, result, data);
        // A cancelled activity or a result without a URI is ignored for every request code.
        if (result != RESULT_OK || data == null || data.getData() == null) return;
        try {
            // Copies iss.log from internal files into the document the user created, 64 KiB at a
            // time, until read returns -1. If the log does not exist, opening it throws and the
            // error is shown in status.
            if (request == 3) {
                try (java.io.FileInputStream input = new java.io.FileInputStream(
                        new File(getFilesDir(), "iss.log"));
                     java.io.OutputStream output = getContentResolver().openOutputStream(data.getData())) {
                    byte[] bytes = new byte[65536]; int read;
                    while ((read = input.read(bytes)) > 0) output.write(bytes, 0, read);
                }
                return;
            }
            if (request != 2) return;
            Uri tree = data.getData();
            // Tree document ids look like "<volume>:<relative path>".
            String document = DocumentsContract.getTreeDocumentId(tree);
            // Converts the tree id to a file path. For example, "primary:Games/Title" gives volume
            // "primary", the external storage directory as root and the relative path
            // "Games/Title". A volume such as "1A2B-3C4D" maps to /storage/1A2B-3C4D, and an id
            // without a colon is rejected.
            int colon = document.indexOf(':');
            if (colon < 0) throw new IOException("Choose internal storage or an SD card.");
            String volume = document.substring(0, colon);
            File root = "primary".equalsIgnoreCase(volume) ? Environment.getExternalStorageDirectory() :
                    new File("/storage/" + volume);
            // Canonicalizing resolves ".." and symlinks before the containment check, so a
            // relative part that climbs out of the volume root fails startsWith. Path.startsWith
            // compares whole name elements, not string prefixes.
            File game = new File(root, document.substring(colon + 1)).getCanonicalFile();
            if (!game.toPath().startsWith(root.getCanonicalFile().toPath()) ||
                    !new File(game, "eboot.bin").canRead()) throw new IOException(
                    "No readable eboot.bin. Check permission and the selected folder.");
            // A readable art directory is also required, the same rule launch applies.
            if (!new File(game, "art").isDirectory() || !new File(game, "art").canRead()) {
                throw new IOException("inFAMOUS game folder must contain accessible art/ resources.");
            }
            // A failure to persist the grant is ignored, since the saved game_dir is a plain file
            // path later read through File, not through the tree URI.
            try { getContentResolver().takePersistableUriPermission(tree,
                    data.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION); }
            catch (SecurityException ignored) {}
            // Only a folder that passed every check is saved. Any failure above leaves the
            // previous game_dir in place and shows the error instead.
            getSharedPreferences("iss", MODE_PRIVATE).edit()
                    .putString("game_dir", game.getPath()).apply();
            refresh();
        } catch (Exception error) { status.setText(error.toString()); }
    }

    @Override public void onRequestPermissionsResult(int request, String[] permissions, int[] results) {
        super.onRequestPermissionsResult(request, permissions, results);
        // Only request code 1 is handled. If access is still missing, a dialog offers the
        // all-files access settings page for this package, and Cancel simply closes it.
        if (request == 1 && !access()) new AlertDialog.Builder(this)
                .setTitle("File access required")
                .setMessage("Allow file access before selecting the game folder.")
                .setPositiveButton("Open settings", (dialog, which) ->
                        startActivity(new Intent(
                                Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION,
                                Uri.parse("package:" + getPackageName()))))
                .setNegativeButton("Cancel", null).show();
    }
}
