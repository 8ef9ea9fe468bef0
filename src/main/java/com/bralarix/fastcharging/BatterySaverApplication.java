/*
 * Keeps a static reference to the running application and, at process start, runs the app, ads and
 * preferences initializers in turn. It then switches the resources to the language stored in
 * preferences.
 */
package com.bralarix.fastcharging;

import android.app.Application;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.bralarix.fastcharging.helpers.core.AdsInitializer;
import com.bralarix.fastcharging.helpers.core.AppInitializer;
import com.bralarix.fastcharging.helpers.core.AppPreferences;

import java.util.Locale;

public class BatterySaverApplication extends Application {

    private static BatterySaverApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the initializers run, so getInstance already returns this object while they
        // execute.
        instance = this;
        AppInitializer.init(this);
        AdsInitializer.init(this);
        AppPreferences.init(this);
        // applyLocale reads the language from AppPreferences, so it has to come after
        // AppPreferences.init.
        applyLocale();
    }

    public static BatterySaverApplication getInstance(){
        return instance;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    private void applyLocale() {
        Resources res = getResources();
        Configuration config = res.getConfiguration();
        // Change locale settings in the app.
        Locale locale = new Locale(AppPreferences.getLanguage());
        // The configuration is rewritten only when the stored language differs from the current
        // locale.
        if (!config.locale.equals(locale)) {
            config.locale = locale;
            res.updateConfiguration(config, null);
        }
    }


}
