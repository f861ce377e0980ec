/*
 * Estimates CPU load and free memory on the device. CPU figures come from the first line of
 * /proc/stat. parseCpuTotal sums seven counters and, as a side effect, saves the idle counter
 * under "lastIdle". Callers save the sum under "lastTotal", so both baselines persist in the
 * shared KeyValueStore between samples. The constructor takes the first sample, and getCpuUsage
 * compares later samples against the stored baselines.
 */
package com.albetor.sdk.setup;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;

import com.albetor.sdk.proxy.KeyValueStore;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public final class CpuMonitor {

    private final Context context;

    private final KeyValueStore store;

    public CpuMonitor(Context context, KeyValueStore store) {
        this.context = context;
        this.store = store;

        // Seeds both stored baselines; if /proc/stat cannot be read, nothing is written and
        // getCpuUsage falls back to the stored defaults of 0.
        String stat = readCpuStatLine();
        if (stat != null) {
            long total = parseCpuTotal(stat);
            this.store.putLong("lastTotal", total);
        }
    }

    private long parseCpuTotal(String stat) {
        // cpu userTime niceTime systemTime idleTime ioWait irq softIrq guest

        long total = 0L;

        if (TextUtils.isEmpty(stat))
            return total;

        String[] arr = stat.split(" ");
        // A line with fewer than nine space-separated parts gives 0 and leaves "lastIdle"
        // untouched.
        if (arr.length < 9)
            return total;

        // fields 2..8: user, nice, system, idle, iowait, irq, softirq
        store.putLong("lastIdle", Long.parseLong(arr[5]));
        total =
                Long.parseLong(arr[2]) + Long.parseLong(arr[3])
                        + Long.parseLong(arr[4]) + Long.parseLong(arr[6])
                        + Long.parseLong(arr[5]) + Long.parseLong(arr[7])
                        + Long.parseLong(arr[8]);
        return total;
    }

    private void recordTotal() {
        String stat = readCpuStatLine();
        if (stat != null) {
            long total = parseCpuTotal(stat);
            this.store.putLong("lastTotal", total);
        }
    }

    // available memory in MB
    private int getAvailableMemoryMb() {
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(mi);
        // availMem is in bytes; for example 3,221,225,472 / 1024 / 1024 gives 3072 MB.
        long avail = mi.availMem / 1024L / 1024L;
        return (int) avail;
    }

    private int getCpuUsage() {
        String stat = readCpuStatLine();
        if (stat == null)
            return 0;

        // Both baselines must be read before parseCpuTotal runs, because that call overwrites
        // "lastIdle" with the new idle counter.
        long last_total = this.store.getLong("lastTotal", 0L);
        long last_idle = this.store.getLong("lastIdle", 0L);

        // cpu userTime niceTime systemTime idleTime ioWait irq softIrq guest

        long total = parseCpuTotal(stat);
        long idle = this.store.getLong("lastIdle", 0L); // the new idle value
        this.store.putLong("lastTotal", total); // save the last total

        // Equal totals would mean dividing by zero, so an unchanged counter sum reports 100.
        if (total == last_total)
            return 100;
        // cpuUsage = (1- idle/total)*100
        int cpuUsage = (int) (100 - 100 * (idle - last_idle)
                / (total - last_total));
        // Worked example: totals 1000 to 1200 and idle 600 to 680 give 100 - 100*80/200 = 60;
        // integer division truncates, and the clamps below keep the result within 0..100.
        if (cpuUsage < 0)
            return 0;
        if (cpuUsage > 100)
            return 100;
        return cpuUsage;
    }

    /**
     * Returns only the first line of /proc/stat, the aggregate cpu line, or null when the file
     * cannot be opened or read.
     */
    private static String readCpuStatLine() {
        String statLine = null;
        BufferedReader r = null;
        try {
            r = new BufferedReader(new InputStreamReader(new FileInputStream(
                    "/proc/stat")), 1000);
            statLine = r.readLine();
            r.close();
        } catch (IOException e) {
            statLine = null;
        } finally {
            try {
                if (r != null)
                    r.close();
            } catch (IOException e) {
            }
        }
        return statLine;
    }
}
