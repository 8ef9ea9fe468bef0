/*
 * Reads total device memory from /proc/meminfo and maps fixed setting values to the string
 * resources for their labels.
 */
package com.bralarix.fastcharging.helpers;

import batterysaver.fastcharge.supercleaner.powermanager.R;

import java.io.RandomAccessFile;

public class DeviceInfo {

    /** Reads the total memory from /proc/meminfo in MB, or -1 on failure. */
    public static synchronized int getTotalMemoryMb() {
        try {
            RandomAccessFile meminfo = new RandomAccessFile("/proc/meminfo", "r");
            String line = meminfo.readLine();
            meminfo.close();
            // Parses the first line, MemTotal. Splitting "MemTotal:  3882420 kB" on " kB" and then
            // on spaces leaves the number last, and 3882420 / 1024 gives 3791 MB by integer
            // division.
            String[] parts = line.split(" kB")[0].split(" ");
            line = parts[parts.length - 1];
            return Integer.parseInt(line) / 1024;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Any value not listed gets the same label as -10.
     */
    public static int getModeLabelRes(int value) {
        switch (value) {
            case -10:
                return R.string.mode_on;
            case -9:
                return R.string.mode_off;
            case 60:
                return R.string.mode_brightness_percent_0;
            case 180:
                return R.string.mode_brightness_percent_50;
            case 255:
                return R.string.mode_brightness_percent_100;
            case 15000:
                return R.string.mode_sreen_timeout_15sec;
            case 30000:
                return R.string.mode_sreen_timeout_30sec;
            case 60000:
                return R.string.mode_sreen_timeout_1min;
            case 120000:
                return R.string.mode_sreen_timeout_2min;
            case 600000:
                return R.string.mode_sreen_timeout_10min;
            case 1800000:
                return R.string.mode_sreen_timeout_30min;
            default:
                return R.string.mode_on;
        }
    }
}
