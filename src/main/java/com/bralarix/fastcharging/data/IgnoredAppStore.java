/*
 * Keeps the ignored-app list in a JSON file named ignored_app.json in the app's files directory.
 * The file is an object whose "data" array holds one object with a "package_name" key per app. The
 * constructor seeds the file with an empty array when it is missing. loadIgnoredApps rebuilds
 * entries from the package names, and saveIgnoredApps rewrites the whole file from a list. Only
 * package names are stored, so the selected flag comes back false after a reload.
 */
package com.bralarix.fastcharging.data;

import android.content.Context;

import com.bralarix.fastcharging.helpers.AppUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IgnoredAppStore {
    private Context context;

    private String filePath;

    public IgnoredAppStore(Context context) {
        this.context = context;
        this.filePath = AppUtils.getFilesDirPath(context) + File.separatorChar + "ignored_app.json";
        if (!AppUtils.fileExists(this.filePath)) {
            try {
                AppUtils.writeFile(this.filePath, "{\n  \"data\": []\n}\n");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public ArrayList<IgnoredApp> loadIgnoredApps() {
        ArrayList<IgnoredApp> ignoredAppArrayList = new ArrayList<>();
        try {
            // A missing "data" key, a non-object element or an element without "package_name"
            // throws JSONException, which ends the loop and returns the entries parsed before it.
            JSONArray jsonArray = new JSONObject(AppUtils.readFile(this.context, this.filePath)).getJSONArray("data");
            for (int i = 0; i < jsonArray.length(); i++) {
                String packageName = jsonArray.getJSONObject(i).getString("package_name");
                ignoredAppArrayList.add(new IgnoredApp(packageName));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ignoredAppArrayList;
    }

    public synchronized void saveIgnoredApps(ArrayList<IgnoredApp> apps) {
        JSONArray jsonArray = new JSONArray();
        try {
            Iterator<IgnoredApp> it = apps.iterator();
            while (it.hasNext()) {
                IgnoredApp ignoredApp = it.next();
                JSONObject obj = new JSONObject();
                obj.put("package_name", ignoredApp.getPackageName());
                jsonArray.put(obj);
            }
            JSONObject details = new JSONObject();
            details.put("data", jsonArray);
            AppUtils.writeFile(this.filePath, details.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
