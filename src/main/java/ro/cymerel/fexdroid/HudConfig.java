/*
 * Keeps HUD settings in a key=value text file: readValues parses it, load turns it into a clamped,
 * immutable HudConfig, update rewrites chosen keys through a synced temporary file and a rename,
 * and migrateLegacy copies the old preference into the file until that succeeds.
 */
package ro.cymerel.fexdroid;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

// Keys of the HUD config file:
//   * enabled  - "show_fps"         -> "1" enables the HUD
//   * anchor   - "overlay_corner"   -> 0, 1 or 4; any other value becomes 1
//   * vertical - "overlay_anchor_y" -> clamped to 0..2, default 0
//   * dx, dy   - clamped offsets; load() always uses 0
//   * update() rewrites keys in place and keeps comments, ordering and unknown keys.
final class HudConfig {
  static final String ENABLED = "show_fps";
  static final String ANCHOR = "overlay_corner";
  static final String VERTICAL = "overlay_anchor_y";
  static final String DX = "overlay_offset_x";
  static final String DY = "overlay_offset_y";

  final boolean enabled;
  final int anchor, dx, dy, vertical;

  /**
   * Clamps every value: anchor 2 becomes 1, vertical 5 becomes 2, offsetX -500 becomes -300,
   * offsetY -10 becomes 0.
   */
  HudConfig(boolean on, int anchorValue, int verticalValue, int offsetX, int offsetY) {
    enabled = on;
    anchor = anchorValue == 0 || anchorValue == 4 ? anchorValue : 1;
    vertical = Math.max(0, Math.min(2, verticalValue));
    dx = Math.max(-300, Math.min(300, offsetX));
    dy = Math.max(0, Math.min(300, offsetY));
  }

  static int number(String value, int fallback) {
    // A null value (missing key) or unparsable text returns the fallback; " 4 " parses as 4.
    try { return Integer.parseInt(value.trim()); } catch (Exception ignored) { return fallback; }
  }

  static Map<String, String> readValues(File file) {
    // Linked map keeps the file's key order.
    Map<String, String> values = new LinkedHashMap<>();
    if (!file.isFile()) return values;
    try (BufferedReader reader = new BufferedReader(new InputStreamReader(
        new FileInputStream(file), StandardCharsets.UTF_8))) {
      for (String line; (line = reader.readLine()) != null; ) {
        int separator = line.indexOf('=');
        // A separator at index 0 or a leading '#' skips the line; a repeated key keeps its first
        // position but takes the last value.
        if (separator > 0 && !line.trim().startsWith("#"))
          values.put(line.substring(0, separator).trim(), line.substring(separator + 1).trim());
      }
    } catch (IOException exception) {
      // On a read error the values read so far are still returned.
      Log.w("inFAMOUS Second Son", "HUD read: " + exception);
    }
    return values;
  }

  static HudConfig load(File file) {
    Map<String, String> values = readValues(file);
    return new HudConfig("1".equals(values.get(ENABLED)),
        number(values.get(ANCHOR), 1), number(values.get(VERTICAL), 0), 0, 0);
  }

  /** Rewrites only requested values and publishes through a temporary file and rename. */
  static synchronized boolean update(File file, Map<String, String> updates) {
    ArrayList<String> lines = new ArrayList<>();
    if (file.isFile()) {
      try (BufferedReader reader = new BufferedReader(new InputStreamReader(
          new FileInputStream(file), StandardCharsets.UTF_8))) {
        for (String line; (line = reader.readLine()) != null; ) lines.add(line);
      } catch (IOException exception) {
        // A file that cannot be read is left untouched and false is returned.
        return false;
      }
    }
    // Copied so the caller's map is not changed; each key is removed when written, so only the
    // first matching line is replaced and later duplicates keep their old text.
    Map<String, String> pending = new LinkedHashMap<>(updates);
    ArrayList<String> output = new ArrayList<>();
    for (String line : lines) {
      int separator = line.indexOf('=');
      String key = separator > 0 && !line.trim().startsWith("#")
          ? line.substring(0, separator).trim() : "";
      if (pending.containsKey(key)) output.add(key + "=" + pending.remove(key));
      else output.add(line);
    }
    // Keys not already in the file are appended in the caller's map order.
    for (Map.Entry<String, String> entry : pending.entrySet())
      output.add(entry.getKey() + "=" + entry.getValue());

    File temporary = new File(file.getPath() + ".hud-tmp");
    try (FileOutputStream stream = new FileOutputStream(temporary);
         OutputStreamWriter writer = new OutputStreamWriter(stream, StandardCharsets.UTF_8)) {
      for (String line : output) {
        writer.write(line);
        writer.write('\n');
      }
      writer.flush();
      // Synced before the rename so the file the rename publishes already holds the complete
      // content.
      stream.getFD().sync();
    } catch (IOException exception) {
      Log.e("inFAMOUS Second Son", "HUD write: " + exception);
      temporary.delete();
      return false;
    }
    if (temporary.renameTo(file)) return true;
    Log.e("inFAMOUS Second Son", "HUD update rename failed");
    temporary.delete();
    return false;
  }

  /** Copies the old show_fps preference into the file once. */
  static void migrateLegacy(Context context, File file) {
    SharedPreferences preferences = context.getSharedPreferences("iss", Context.MODE_PRIVATE);
    // The flag is set only after a successful migration or when none is needed, so a failed update
    // is tried again on the next call.
    if (preferences.getBoolean("unified_perf_hud_migrated", false)) return;
    Map<String, String> values = readValues(file);
    // Writes only when the old preference is on and the file does not already enable the HUD.
    if (preferences.getBoolean(ENABLED, false) && !"1".equals(values.get(ENABLED))) {
      Map<String, String> migration = new LinkedHashMap<>();
      migration.put(ENABLED, "1");
      if (!update(file, migration)) return;
    }
    preferences.edit().putBoolean("unified_perf_hud_migrated", true).apply();
  }

  /**
   * Defaults: HUD off, anchor 1, no vertical anchor and no offsets.
   */
  private HudConfig() { this(false, 1, 0, 0, 0); }
}
