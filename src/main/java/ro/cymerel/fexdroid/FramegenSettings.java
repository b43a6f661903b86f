/*
 * Manages frame generation settings. A dialog stores the multiplier, optical flow scale and two
 * flags in the "iss" preferences, and write turns them into a small key=value state file in the
 * app's "issport" directory. chooseDll opens a document picker with request code IMPORT_DLL, and
 * importDll copies the picked Uri into Lossless.dll in the same directory, then rewrites the state
 * file. Both files are written under a temporary name, synced and then renamed, so the final name
 * is replaced in one step.
 */
package ro.cymerel.fexdroid;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicBoolean;

final class FramegenSettings {
  /**
   * Set while an import thread runs; a second importDll call during that time returns without
   * doing anything.
   */
  private static final AtomicBoolean importing = new AtomicBoolean();
  /**
   * Request code that chooseDll passes to startActivityForResult, so the picked file can be
   * recognised in the activity's result callback.
   */
  static final int IMPORT_DLL = 14;

  static File base(Activity activity) { return new File(activity.getFilesDir(), "issport"); }

  /**
   * Synchronized on the class because the import thread and the dialog's Apply button both call
   * it, and both use the same temporary file name. With default preferences the file reads
   * multiplier=0, flow=0.75, performance=1 and fp16=1, one per line.
   */
  static synchronized void write(Activity activity) throws IOException {
    SharedPreferences prefs = activity.getSharedPreferences("iss", Context.MODE_PRIVATE);
    File directory = base(activity);
    directory.mkdirs();
    File temporary = new File(directory, "framegen.state.tmp");
    String content = "multiplier=" + prefs.getInt("fg_multiplier", 0)
        + "\nflow=" + prefs.getFloat("fg_flow", .75f)
        + "\nperformance=" + (prefs.getBoolean("fg_performance", true) ? 1 : 0)
        + "\nfp16=" + (prefs.getBoolean("fg_fp16", true) ? 1 : 0) + "\n";
    try (FileOutputStream out = new FileOutputStream(temporary)) {
      out.write(content.getBytes(StandardCharsets.US_ASCII));
      // Syncing before the rename puts the data on disk before the new name replaces the previous
      // state file.
      out.getFD().sync();
    }
    if (!temporary.renameTo(new File(directory, "framegen.state")))
      throw new IOException(AppLanguage.text("Could not apply frame generation.", "Não foi possível aplicar a geração de quadros."));
  }

  static void chooseDll(Activity activity) {
    activity.startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT)
        .addCategory(Intent.CATEGORY_OPENABLE).setType("*/*")
        .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION), IMPORT_DLL);
  }

  static void importDll(Activity activity, Uri uri, Runnable reload) {
    // compareAndSet claims the single import slot atomically, so two quick picks cannot start two
    // copies into the same temporary file.
    if (!importing.compareAndSet(false, true)) return;
    new Thread(() -> {
      File temporary = new File(base(activity), "Lossless.dll.import");
      String error = null;
      try {
        base(activity).mkdirs();
        try (InputStream in = activity.getContentResolver().openInputStream(uri);
             FileOutputStream out = new FileOutputStream(temporary)) {
          if (in == null) throw new IOException(AppLanguage.text("File unavailable.", "Arquivo indisponível."));
          // A Windows DLL starts with the "MZ" signature.
          long size = 0; int first = in.read(), second = in.read();
          // Reads the first two bytes separately so the signature is checked before anything else
          // is copied. A stream shorter than two bytes gives -1 and fails here too.
          if (first != 'M' || second != 'Z') throw new IOException(AppLanguage.text("Select the original Lossless.dll from Lossless Scaling.", "Selecione a Lossless.dll original do Lossless Scaling."));
          out.write(first); out.write(second); size = 2;
          byte[] buffer = new byte[65536]; int read;
          while ((read = in.read(buffer)) != -1) {
            // The size is checked before each buffer is written, so at most 256 MiB reaches the
            // temporary file. A 300 MiB file, for example, fails on the first chunk that passes
            // the limit.
            size += read; if (size > 256L*1024*1024) throw new IOException(AppLanguage.text("DLL exceeds 256 MiB.", "DLL maior que 256 MiB."));
            out.write(buffer, 0, read);
          }
          // Files under 4096 bytes are rejected as incomplete even if they start with MZ.
          if (size < 4096) throw new IOException(AppLanguage.text("Incomplete DLL.", "DLL incompleta."));
          out.getFD().sync();
        }
        // The rename happens only after the try block has closed both streams. write then rewrites
        // the state file from the current settings.
        if (!temporary.renameTo(new File(base(activity), "Lossless.dll"))) throw new IOException(AppLanguage.text("Could not save the DLL.", "Falha ao salvar a DLL."));
        write(activity);
      } catch (Exception e) { temporary.delete(); error = e.getMessage() != null ? e.getMessage() : e.toString(); }
      // The flag is cleared before the result is shown, so a new import can start while the dialog
      // is still open.
      importing.set(false);
      final String result = error;
      activity.runOnUiThread(() -> {
        // Skips both the dialog and the reload callback when the activity is already going away.
        if (activity.isFinishing() || activity.isDestroyed()) return;
        new AlertDialog.Builder(activity)
            .setTitle(result == null
                ? AppLanguage.text("Lossless.dll imported", "Lossless.dll importada")
                : AppLanguage.text("Import failed", "Falha na importação"))
            .setMessage(result == null
                ? AppLanguage.text("Ready. If frame generation was already on, turn it off and on again to reload the DLL.", "Pronto. Se a geração já estava ligada, desligue e ligue novamente para recarregar a DLL.")
                : result)
            .setPositiveButton("OK", null).show();
        // reload runs after both success and failure.
        if (reload != null) reload.run();
      });
    }, "iss-dll-import").start();
  }

  static void show(Activity activity, Runnable reload) {
    SharedPreferences prefs = activity.getSharedPreferences("iss", Context.MODE_PRIVATE);
    LinearLayout root = new LinearLayout(activity); root.setOrientation(LinearLayout.VERTICAL); root.setPadding(28,16,28,12);
    TextView status = new TextView(activity); status.setText(AppLanguage.text("BloodFrame · Lossless Scaling\nImport Lossless.dll from your Lossless Scaling installation. Shaders are not included with this app.", "BloodFrame · Lossless Scaling\nImporte a Lossless.dll da sua instalação do Lossless Scaling. Os shaders não acompanham o aplicativo.")); root.addView(status);
    Button importDll = new Button(activity);
    importDll.setText(new File(base(activity), "Lossless.dll").isFile()
        ? AppLanguage.text("Replace Lossless.dll", "Substituir Lossless.dll")
        : AppLanguage.text("Import Lossless.dll", "Importar Lossless.dll"));
    importDll.setOnClickListener(v -> chooseDll(activity));
    root.addView(importDll);
    // The options are 0 (off), 2, 3 and 4, and each button carries its value as a tag. A stored
    // value outside 2 to 4, such as 1 or 5, checks Off.
    RadioGroup multiplier = new RadioGroup(activity); int current = prefs.getInt("fg_multiplier", 0); int[] values = {0,2,3,4};
    for (int multipliedValue : values) { RadioButton option = new RadioButton(activity); option.setId(View.generateViewId()); option.setTag(multipliedValue); option.setText(multipliedValue == 0 ? AppLanguage.text("Off", "Desligado") : multipliedValue + AppLanguage.text("× frames", "× quadros gerados")); option.setTextSize(18); multiplier.addView(option); if (multipliedValue == current || (multipliedValue == 0 && (current < 2 || current > 4))) multiplier.check(option.getId()); }
    root.addView(multiplier);
    TextView flowTitle = new TextView(activity); flowTitle.setText(AppLanguage.text("Optical flow scale", "Escala do fluxo óptico")); root.addView(flowTitle);
    // Maps the stored scale to a position by round(flow×4)−1, clamped to 0..3. The default 0.75
    // gives 3−1 = 2, the 75% entry, and Apply reverses this as (position+1)/4.
    Spinner flow = new Spinner(activity); flow.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_spinner_dropdown_item, new String[]{"25%","50%","75%","100%"})); flow.setSelection(Math.max(0, Math.min(3, Math.round(prefs.getFloat("fg_flow", .75f)*4)-1))); root.addView(flow);
    CheckBox performance = new CheckBox(activity); performance.setText(AppLanguage.text("Performance mode", "Modo desempenho")); performance.setChecked(prefs.getBoolean("fg_performance", true)); root.addView(performance);
    CheckBox fp16 = new CheckBox(activity); fp16.setText(AppLanguage.text("FP16 precision", "Precisão FP16")); fp16.setChecked(prefs.getBoolean("fg_fp16", true)); root.addView(fp16);
    ScrollView scroll = new ScrollView(activity); scroll.addView(root);
    AlertDialog dialog = new AlertDialog.Builder(activity).setTitle(AppLanguage.text("Frame generation (BloodFrame)", "Geração de quadros (BloodFrame)")).setView(scroll).setNegativeButton(AppLanguage.text("Cancel", "Cancelar"), null).setPositiveButton(AppLanguage.text("Apply", "Aplicar"), null).create();
    // The Apply handler replaces the button's default one once the dialog is shown. The dialog
    // therefore stays open when validation or writing fails and shows the reason in the status
    // text.
    dialog.setOnShowListener(d -> dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
      // The tag holds the Integer set when the buttons were built. One button is always checked,
      // because the loop checks Off for any value outside 2 to 4.
      int selectedMultiplier = (int) multiplier.findViewById(multiplier.getCheckedRadioButtonId()).getTag();
      // Turning on generation without an imported DLL is refused and nothing is saved; choosing
      // Off works without the DLL.
      if (selectedMultiplier > 0 && !new File(base(activity), "Lossless.dll").isFile()) { status.setText(AppLanguage.text("Import Lossless.dll before enabling frame generation.", "Importe a Lossless.dll antes de ativar a geração de quadros.")); return; }
      // Preferences are saved before write because write reads the values back from them, not from
      // the controls.
      prefs.edit().putInt("fg_multiplier", selectedMultiplier).putFloat("fg_flow", (flow.getSelectedItemPosition()+1)/4f).putBoolean("fg_performance", performance.isChecked()).putBoolean("fg_fp16", fp16.isChecked()).commit();
      // updateDisplayRate is called only when the host activity is a BionicGameActivity, and the
      // dialog closes only if the state file was written.
      try { write(activity); if (activity instanceof BionicGameActivity) ((BionicGameActivity)activity).updateDisplayRate(); if (reload != null) reload.run(); dialog.dismiss(); }
      catch (IOException e) { status.setText(e.getMessage()); }
    })); dialog.show();
  }
}
