/*
 * Static helpers shared across the app: flagged debug logging, toasts, a network check, the
 * files-directory path, whole-file text read and write, a spinning animation, the fast-charge
 * preference, stopping other apps' background processes, temperature formatting and a charging
 * check. The file helpers back IgnoredAppStore, and killBackgroundApps reads that store to skip
 * ignored packages. formatTemperature reads the unit setting from AppPreferences, where 1 means
 * Celsius, and returns the number and the unit label as a two-element array.
 */
package com.bralarix.fastcharging.helpers;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Toast;

import batterysaver.fastcharge.supercleaner.powermanager.R;

import com.bralarix.fastcharging.BatterySaverApplication;
import com.bralarix.fastcharging.data.IgnoredApp;
import com.bralarix.fastcharging.data.IgnoredAppStore;
import com.bralarix.fastcharging.helpers.core.AppPreferences;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

public class AppUtils {
    /**
     * False here, so logDebug drops every message.
     */
    private static boolean logEnabled = false;
    /**
     * Read by AdManager's interstitial paths; loadBanner checks AdManager.adsEnabled instead.
     */
    public static boolean adsEnabled = true;

    public static void logDebug(String msg){
        if(logEnabled){
            Log.d("debug_log", msg);
        }
    }

    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
    public static boolean isNetworkConnected(final Context context) {
        final ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo gives null when no network is active, which counts as not
        // connected.
        final NetworkInfo ni = cm.getActiveNetworkInfo();
        return ni != null && ni.isConnected();
    }

    public static String getFilesDirPath(Context context) {
        String s = context.getFilesDir().getPath();
        // If the reported path is empty, falls back to the usual internal path built from the
        // package name and creates that directory.
        if (s.length() == 0) {
            s = "/data/data/" + context.getPackageName() + "/files";
            new File(s).mkdirs();
        }
        return s;
    }

    public static boolean fileExists(String fileName) {
        File f = new File(fileName);
        // A directory at the path counts as missing.
        return f.exists() && !f.isDirectory();
    }

    // Write errors reach the caller; the writer is closed either way.
    public static void writeFile(String fileName, String content) throws IOException {
        BufferedWriter writer = null;
        try {
            // FileWriter truncates an existing file, so content replaces the old text rather than
            // being appended.
            writer = new BufferedWriter(new FileWriter(fileName));
            writer.write(content);
            if (writer != null) {
                writer.close();
            }
        } catch (Throwable th) {
            if (writer != null) {
                writer.close();
            }
            // Rethrows the caught Throwable; the try body throws no checked type other than
            // IOException, so the method only needs to declare that one.
            throw th;
        }
    }

    /**
     * Appends '\n' after every line, so non-empty output ends with a newline and CRLF endings
     * become LF; returns null on any IOException, including a missing file.
     */
    public static String readFile(Context context, String fileName) {
        StringBuilder content = new StringBuilder();
        try {
            BufferedReader reader = new BufferedReader(new FileReader(fileName));
            while (true) {
                String str = reader.readLine();
                if (str == null) {
                    break;
                }
                content.append(str).append('\n');
            }
            reader.close();
            return content.toString();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    // Endless rotation around the center; mode 0 turns counter-clockwise.
    public static RotateAnimation createRotateAnimation(Context context, int mode) {
        RotateAnimation ra;
        if (mode == 0) {
            ra = new RotateAnimation(360.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        } else {
            ra = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        }
        ra.setDuration(2000);
        // A linear interpolator keeps the speed constant through each 2-second turn, so the
        // endless repeats join without easing.
        ra.setInterpolator(context, android.R.anim.linear_interpolator);
        ra.setRepeatCount(Animation.INFINITE);
        return ra;
    }

    public static void saveFastChargeEnabled(Context context, boolean selected) {
        // Uses the same private preferences file and key that isFastChargeEnabled reads; commit
        // writes synchronously.
        SharedPreferences.Editor editor = context.getSharedPreferences("fast_charger_pref", Context.MODE_PRIVATE).edit();
        editor.putBoolean("is_fast_charge_enable", selected);
        editor.commit();
    }

    /** The flag that saveFastChargeEnabled stores; off until it is first saved. */
    public static boolean isFastChargeEnabled(Context context) {
        return context.getSharedPreferences("fast_charger_pref", Context.MODE_PRIVATE).getBoolean("is_fast_charge_enable", false);
    }

    /**
     * Stops the background processes of the installed non-system apps that are neither in the
     * ignore list nor this app, and returns how many apps that was.
     */
    public static int killBackgroundApps(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        Set<String> ignored = new HashSet<>();
        // Creating the store also seeds its JSON file if it is missing; the names go into a set
        // for constant-time lookups in the loop.
        for (IgnoredApp app : new IgnoredAppStore(context).loadIgnoredApps()) {
            ignored.add(app.getPackageName());
        }
        // count is the number of packages the call was made for, not a count of processes actually
        // stopped.
        int count = 0;
        for (ApplicationInfo info : context.getPackageManager().getInstalledApplications(0)) {
            // Skips apps flagged as system apps, ignored packages and this app's own package.
            if ((info.flags & ApplicationInfo.FLAG_SYSTEM) != 0 || ignored.contains(info.packageName)
                    || info.packageName.equals(context.getPackageName())) {
                continue;
            }
            activityManager.killBackgroundProcesses(info.packageName);
            count++;
        }
        logDebug("killBackgroundApps : " + count);
        return count;
    }

    public static String getString(int resId) {
        // Uses the application instance, so callers need no context of their own.
        return BatterySaverApplication.getInstance().getString(resId);
    }

    public static String[] formatTemperature(int temp) {
        // The input is in tenths of a degree Celsius, so 365 becomes 36.5, or about 97.7 after
        // conversion to Fahrenheit.
        float temperature = temp / 10.0f;
        String[] textTemperature = new String[2];
        String temperatureString;
        if (AppPreferences.getTemperatureUnit() == 1) {
            temperatureString = Float.toString(temperature);
        } else {
            temperatureString = Float.toString(celsiusToFahrenheit(temperature));
        }
        // Cuts the text after the first decimal rather than rounding. 36.5 stays as it is, 100.5
        // stays "100.5", and 97.880005 shows as "97.8".
        int cut = temperatureString.indexOf('.') + 2;
        if (temperatureString.length() > cut) {
            textTemperature[0] = temperatureString.substring(0, cut);
        } else {
            textTemperature[0] = temperatureString;
        }
        if (AppPreferences.getTemperatureUnit() == 1) {
            textTemperature[1] = BatterySaverApplication.getInstance().getString(R.string.celsius);
        } else {
            textTemperature[1] = BatterySaverApplication.getInstance().getString(R.string.fahrenheit);
        }
        return textTemperature;
    }

    public static boolean isCharging(Context context) {
        // A null receiver reads the last sticky battery broadcast without registering anything.
        // Only BATTERY_STATUS_CHARGING counts as charging.
        int status = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED)).getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING;
        return isCharging && status != BatteryManager.BATTERY_STATUS_FULL;
    }

    /**
     * Example: 36.5 °C gives 36.5 × 9 / 5 + 32 = 97.7 °F, subject to float rounding.
     */
    public static float celsiusToFahrenheit(float celsius) {
        return ((celsius * 9.0f) / 5.0f) + 32.0f;
    }
}
