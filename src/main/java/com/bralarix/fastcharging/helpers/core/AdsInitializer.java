/*
 * Holds one step of app start-up: creating the AdManager singleton from the given Application.
 */
package com.bralarix.fastcharging.helpers.core;

import android.app.Application;

import com.bralarix.fastcharging.helpers.AdManager;

public class AdsInitializer {

    /** Makes AdManager's singleton first, so ads keep the application as their context. */
    public static void init(Application application) {
        AdManager.getInstance(application);
    }
}
