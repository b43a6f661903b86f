package ro.cymerel.fexdroid;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Pure, android-free metric parsing helpers for the performance HUD. They only
 * take raw {@code /proc} and sysfs strings or sampled numbers.
 */
final class PerfHudMetrics {

    private PerfHudMetrics() {}

    /** Placeholder returned for any metric that cannot be read reliably. */
    static final int INVALID = -1;

    /** Short comm name of the game process as /proc exposes it. */
    static final String GAME_COMM = "iss-probe";

    /** Known GPU busy/load sysfs paths; every readable one is kept by {@link #discoverGpuPaths}. */
    static final String[] DEFAULT_GPU_PATHS = {
        "/sys/class/kgsl/kgsl-3d0/gpubusy",
        "/sys/class/kgsl/kgsl-3d0/gpu_busy_percentage",
        "/sys/class/kgsl/kgsl-3d0/devfreq/gpu_load",
        "/sys/class/misc/mali0/device/utilisation",
        "/sys/class/drm/card0/device/gpu_busy_percent",
        "/sys/kernel/ged/hal/gpu_utilization",
        "/sys/module/ged/parameters/gpu_loading",
        "/proc/mtk_mali/utilization",
        "/sys/kernel/gpu/gpu_busy",
    };

    /** Roots whose direct subdirectories {@link #discoverGpuPaths} scans for GPU nodes. */
    static final String[] SCAN_ROOTS = {
        "/sys/class/devfreq",
        "/sys/devices/virtual/devfreq",
        "/sys/devices/platform",
    };

    /** Readable GPU usage/load leaf names worth keeping from a matched GPU node. */
    static final String[] GPU_USAGE_FILES = {
        "gpu_busy_percentage", "gpu_busy_percent", "gpu_load", "utilisation", "utilization",
        "load", "gpu_busy", "gpuinfo",
    };

    private static final String[] GPU_NODE_TOKENS = {
        "gpu", "mali", "g3d", "kgsl", "panfrost", "pvr", "powervr", "xclipse", "sgpu",
    };

    /**
     * Returns the defaults that are currently readable, then scans the given
     * roots for GPU-looking nodes and collects any readable GPU usage/load
     * leaf files. Readability is checked as-is.
     */
    static String[] discoverGpuPaths(String[] defaults, String[] scanRoots) {
        // Insertion order keeps defaults first, and the set drops a scanned path that repeats a
        // default.
        LinkedHashSet<String> found = new LinkedHashSet<>();
        if (defaults != null) {
            for (String path : defaults) {
                try {
                    if (new java.io.File(path).canRead()) {
                        found.add(path);
                    }
                } catch (Exception ignored) {
                }
            }
        }
        if (scanRoots != null) {
            for (String rootPath : scanRoots) {
                scanGpuDir(new java.io.File(rootPath), found);
            }
        }
        return found.toArray(new String[0]);
    }

    private static void scanGpuDir(java.io.File parent, LinkedHashSet<String> found) {
        try {
            // listFiles returns null for a missing or unlistable root. Only direct subdirectories
            // are examined; there is no recursion.
            java.io.File[] children = parent.listFiles(java.io.File::isDirectory);
            if (children == null) {
                return;
            }
            for (java.io.File dir : children) {
                // Checking the full path too means a root whose own path holds a token accepts
                // every subdirectory.
                if (!looksLikeGpuNode(dir.getName()) && !looksLikeGpuNode(dir.getPath())) {
                    continue;
                }
                for (String name : GPU_USAGE_FILES) {
                    java.io.File candidate = new java.io.File(dir, name);
                    try {
                        if (candidate.canRead()) {
                            found.add(candidate.getPath());
                        }
                    } catch (Exception ignored) {
                    }
                }
            }
        } catch (Exception ignored) {
        }
    }

    private static boolean looksLikeGpuNode(String text) {
        // A fixed locale keeps the lowercasing independent of the device language.
        String lower = text.toLowerCase(Locale.US);
        for (String token : GPU_NODE_TOKENS) {
            if (lower.contains(token)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Frames between two cumulative counter samples. INVALID input on either
     * side, or a counter that did not advance, yields 0 (never negative).
     */
    static int diffFrames(long prev, long curr) {
        if (prev < 0 || curr < 0) return 0;
        long delta = curr - prev;
        if (delta <= 0) return 0;
        // Negative input (INVALID) and counter resets give 0. A huge gap is capped at
        // Integer.MAX_VALUE instead of wrapping.
        return (int) Math.min(delta, Integer.MAX_VALUE);
    }

    /** Displayed FPS plus the LSFG multiplier, but never a multiplication guess. */
    static String fpsSegment(int observedFps, int generatedFps, int multiplier) {
        // Without a real, different generated rate, only the observed FPS is shown.
        if (multiplier >= 2 && generatedFps > 0 && generatedFps != observedFps) {
            return observedFps + "\u2192" + generatedFps + " LSFG " + multiplier + "x";
        }
        return String.valueOf(observedFps);
    }

    /** {totalJiffies, idleJiffies} from the aggregate "cpu ..." line of /proc/stat. */
    static long[] cpuTotals(String procStatLine) {
        if (procStatLine == null) return null;
        String[] parts = procStatLine.trim().split("\\s+");
        // "cpu user nice system idle iowait ..." — need at least through idle.
        if (parts.length < 5 || !parts[0].startsWith("cpu")) return null;
        long total = 0;
        try {
            for (int i = 1; i < parts.length; i++) total += Long.parseLong(parts[i]);
            // Idle counts iowait (the fifth number) as well as idle. For "cpu 100 0 50 800 50",
            // total is 1000 and idle is 850.
            long idle = Long.parseLong(parts[4])
                    + (parts.length > 5 ? Long.parseLong(parts[5]) : 0);
            return new long[] {total, idle};
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Whole-system CPU busy-% from two cpuTotals() samples; INVALID on a bad/zero-length window. */
    static int cpuUsage(long[] prev, long[] curr) {
        if (prev == null || curr == null) return INVALID;
        long dTotal = curr[0] - prev[0];
        long dIdle = curr[1] - prev[1];
        if (dTotal <= 0) return INVALID;
        long busy = dTotal - dIdle;
        // An idle delta larger than the total delta would make busy negative, so it is clamped to
        // zero.
        if (busy < 0) busy = 0;
        return (int) Math.min(100,
                Math.round(busy * 100.0 / dTotal));
    }

    /**
     * Summed current core clocks as a percentage of the summed maximum clocks.
     * Cores without a positive current and maximum value are skipped; INVALID
     * when no core contributes.
     */
    static int cpuFreqLoad(long[] curKHz, long[] maxKHz) {
        if (curKHz == null || maxKHz == null || curKHz.length != maxKHz.length) {
            return INVALID;
        }

        long available = 0;
        long current = 0;
        for (int i = 0; i < curKHz.length; i++) {
            if (curKHz[i] <= 0 || maxKHz[i] <= 0) continue;
            current += curKHz[i];
            available += maxKHz[i];
        }
        if (available <= 0) return INVALID;
        // Integer division truncates. For cores at 1.2 and 2.4 GHz, both with a 2.4 GHz maximum,
        // the result is 360000000 / 4800000 = 75.
        return (int) Math.max(0, Math.min(100, current * 100 / available));
    }

    /** {ppid, utime + stime jiffies} from a /proc/&lt;pid&gt;/stat line. */
    static long[] procStatFields(String procStatRaw) {
        if (procStatRaw == null) return null;
        // comm (field 2) may itself contain spaces; anchor on the last ')' instead of splitting blindly.
        int close = procStatRaw.lastIndexOf(')');
        if (close < 0) return null;
        String[] fields = procStatRaw.substring(close + 1).trim().split("\\s+");
        // fields[0] is field 3 (state): PPID is field 4, UTIME field 14, STIME field 15.
        if (fields.length < 13) return null;
        try {
            // fields[1] is PPID, and fields[11] and fields[12] are utime and stime. This needs at
            // least 13 fields after the ')'.
            return new long[] {Long.parseLong(fields[1]),
                    Long.parseLong(fields[11]) + Long.parseLong(fields[12])};
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Extracts the comm field (field 2, without the wrapping parentheses) from a /proc/&lt;pid&gt;/stat line. */
    static String procComm(String procStatRaw) {
        if (procStatRaw == null) return null;
        // Using the first '(' and the last ')' keeps a comm that itself contains parentheses
        // whole.
        int open = procStatRaw.indexOf('(');
        int close = procStatRaw.lastIndexOf(')');
        if (open < 0 || close <= open) return null;
        return procStatRaw.substring(open + 1, close);
    }

    /** Process CPU busy-% over a window; INVALID on any missing sample or zero-length window. */
    static int processCpuUsage(long prevProc, long currProc, long prevTotal, long currTotal,
            int cpuCount) {
        // A non-positive prevTotal counts as a missing sample, and a process counter that went
        // backwards is rejected rather than clamped.
        if (prevProc < 0 || currProc < prevProc) return INVALID;
        if (prevTotal <= 0 || currTotal <= prevTotal || cpuCount <= 0) return INVALID;

        // The totals are divided by 1e9, so they are nanosecond timestamps, not jiffies. The
        // result is process ticks per core-second. For example, a 2 s window on 4 CPUs gives 8
        // core-seconds, and 400 ticks over that window gives 50.
        double windowSeconds = (currTotal - prevTotal) / 1_000_000_000.0;
        double coreSeconds = windowSeconds * cpuCount;
        return (int) Math.max(0, Math.min(100, Math.round(
                (currProc - prevProc) / coreSeconds)));
    }

    /** Trimmed first line of a file, or null if it cannot be read. */
    static String readFirstLine(String path) {
        if (path == null) return null;
        try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
            String line = reader.readLine();
            // An empty file yields null, the same as a read failure.
            return line != null ? line.trim() : null;
        } catch (Exception e) {
            return null;
        }
    }

    /** First integer found anywhere in raw text, clamped to 0-100; forgiving of "util: 45%" / noisy framing. */
    static int parsePercent(String raw) {
        if (raw == null) return INVALID;
        // The regex has no sign, so "-5" reads as 5. A digit run too long for a long makes
        // parseLong fail and gives INVALID.
        Matcher matcher = Pattern.compile("\\d+").matcher(raw);
        if (!matcher.find()) return INVALID;
        long parsed;
        try {
            parsed = Long.parseLong(matcher.group());
        } catch (NumberFormatException e) {
            return INVALID;
        }
        return (int) Math.max(0, Math.min(100, parsed));
    }

    /** "busy total" pair (e.g. kgsl gpubusy) → busy/total as a 0-100 percentage. */
    static int gpuBusyRatio(String raw) {
        if (raw == null) return INVALID;
        String[] parts = raw.trim().split("\\s+");
        if (parts.length < 2) return INVALID;
        long busy;
        long total;
        try {
            busy = Long.parseLong(parts[0]);
            total = Long.parseLong(parts[1]);
        } catch (NumberFormatException e) {
            return INVALID;
        }
        if (total <= 0) return INVALID;
        if (busy < 0) busy = 0;
        // Integer division truncates, and busy above total clamps to 100. For "300 1200" the
        // result is 25.
        return (int) Math.max(0, Math.min(100, busy * 100 / total));
    }

    /**
     * Parses the percentage following "ACTIVE=" in a MediaTek GPU load line.
     * INVALID when the field is absent or has no number.
     */
    static int mtkActive(String raw) {
        if (raw == null) return INVALID;
        int idx = raw.indexOf("ACTIVE=");
        if (idx < 0) return INVALID;
        // Only the text after the marker is parsed, so "ACTIVE=45" gives 45 even when earlier
        // fields hold numbers.
        return parsePercent(raw.substring(idx + "ACTIVE=".length()));
    }

    /**
     * Resolves the HUD's top-left position. A persisted position is used only
     * when it is finite and at least partly on screen; otherwise the HUD goes
     * to the top-right corner, inset by the margin. The result is clamped so
     * the HUD stays inside the display.
     */
    static float[] resolvePosition(Float persistedX, Float persistedY,
            float displayWidthPx, float displayHeightPx, float widthPx, float heightPx,
            float margin) {
        float availableWidth = displayWidthPx - widthPx;
        // If the HUD is wider than the display minus both margins, x falls back to the margin. For
        // a 1080 px display, a 300 px HUD and a 16 px margin, x is 764.
        float defaultX = Math.max(margin, availableWidth - margin);

        // A position is rejected only when it is entirely off screen. A partly visible position is
        // kept and then clamped below.
        boolean invalid = persistedX == null || persistedY == null
                || Float.isNaN(persistedX) || Float.isNaN(persistedY)
                || Float.isInfinite(persistedX) || Float.isInfinite(persistedY)
                || persistedX >= displayWidthPx || persistedY >= displayHeightPx
                || persistedX + widthPx <= 0 || persistedY + heightPx <= 0;

        float x = invalid ? defaultX : persistedX;
        float y = invalid ? margin : persistedY;
        // When the HUD is larger than the display, the maximum becomes 0 and the HUD is pinned to
        // the edge, overriding the margin.
        float maxX = Math.max(0f, availableWidth);
        float maxY = Math.max(0f, displayHeightPx - heightPx);

        return new float[] {
            Math.max(0f, Math.min(x, maxX)),
            Math.max(0f, Math.min(y, maxY))
        };
    }
}
