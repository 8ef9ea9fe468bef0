/*
 * Static getters and setters over one SharedPreferences object, each pair on its own key with a
 * fixed default returned while nothing is stored. Calling any of them before init fails on the
 * null field.
 */
package com.bralarix.fastcharging.helpers.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Locale;

/**
 * The app's settings, kept in its default SharedPreferences. init must run first; the application
 * calls it on create.
 */
public class AppPreferences {
    private static SharedPreferences preferences;

    public static void init(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /** The chosen language code, or the device's language while none is stored. */
    public static String getLanguage() {
        // The default is read on every call, so until a code is stored the result follows later
        // changes of the device language.
        return preferences.getString("language", Locale.getDefault().getLanguage());
    }

    public static void setLanguage(String language) {
        // apply updates the in-memory value at once and writes to disk in the background, so an
        // immediate get returns the new code.
        preferences.edit().putString("language", language).apply();
    }

    /** 1 is Celsius, 0 is Fahrenheit. */
    public static int getTemperatureUnit() {
        // Values other than 1 and 0 are stored as given, and nothing here checks the range.
        return preferences.getInt("temperature_unit", 1);
    }

    public static void setTemperatureUnit(int unit) {
        preferences.edit().putInt("temperature_unit", unit).apply();
    }

    /**
     * Defaults: sound off, notification on, and both fast charge when connected and auto close
     * off.
     */
    public static boolean isSoundEnabled() {
        return preferences.getBoolean("sound", false);
    }

    public static void setSoundEnabled(boolean enabled) {
        preferences.edit().putBoolean("sound", enabled).apply();
    }

    public static boolean isNotificationEnabled() {
        return preferences.getBoolean("notification", true);
    }

    public static void setNotificationEnabled(boolean enabled) {
        preferences.edit().putBoolean("notification", enabled).apply();
    }

    public static boolean isFastChargeWhenConnected() {
        return preferences.getBoolean("fast_charge_when_connected", false);
    }

    public static void setFastChargeWhenConnected(boolean enabled) {
        preferences.edit().putBoolean("fast_charge_when_connected", enabled).apply();
    }

    public static boolean isAutoCloseApp() {
        return preferences.getBoolean("auto_close_app", false);
    }

    public static void setAutoCloseApp(boolean enabled) {
        preferences.edit().putBoolean("auto_close_app", enabled).apply();
    }
}
