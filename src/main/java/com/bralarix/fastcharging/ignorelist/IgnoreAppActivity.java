/*
 * Loads the saved ignore list once in onCreate and hands the list view an InstalledAppsAdapter
 * built on this activity. On add, it appends every app in selectedApps to the loaded list and
 * saves the whole list back before finishing.
 */
package com.bralarix.fastcharging.ignorelist;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ListView;

import batterysaver.fastcharge.supercleaner.powermanager.R;

import com.bralarix.fastcharging.adapter.InstalledAppsAdapter;
import com.bralarix.fastcharging.data.IgnoredApp;
import com.bralarix.fastcharging.data.IgnoredAppStore;

import java.util.ArrayList;

/**
 * Lists the installed apps that are not ignored yet; add saves the selected ones into the ignore
 * list and closes.
 */
public class IgnoreAppActivity extends AppCompatActivity {
    private IgnoredAppStore store;
    private ArrayList<IgnoredApp> ignoredApps;
    private ArrayList<IgnoredApp> selectedApps = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ignore_list);
        store = new IgnoredAppStore(this);
        ignoredApps = store.loadIgnoredApps();
        ((ListView) findViewById(R.id.ignore_app_list)).setAdapter(new InstalledAppsAdapter(this));
        findViewById(R.id.ignore_add_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selected apps go after the existing entries in selection order, and the
                // store then receives the merged list as a whole.
                ignoredApps.addAll(selectedApps);
                store.saveIgnoredApps(ignoredApps);
                finish();
            }
        });
    }

    public ArrayList<IgnoredApp> getIgnoredApps() {
        // Both getters return the live lists, not copies, so whatever adds to selectedApps through
        // them is what the add button saves.
        return ignoredApps;
    }

    public ArrayList<IgnoredApp> getSelectedApps() {
        return selectedApps;
    }
}
