/*
 * Holds one step of app start-up: creating the NotificationHelper singleton from the given
 * Application.
 */
package com.bralarix.fastcharging.helpers.core;

import android.app.Application;

import com.bralarix.fastcharging.helpers.NotificationHelper;

public class AppInitializer {

    /** Makes NotificationHelper's singleton first, so it keeps the application as its context. */
    public static void init(Application application) {
        NotificationHelper.getInstance(application);
    }
}
