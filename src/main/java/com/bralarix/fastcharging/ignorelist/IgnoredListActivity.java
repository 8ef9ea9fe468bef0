/*
 * Keeps the ignore list and the current selection in two fields shared with its adapter. onCreate
 * builds the adapter on an empty list, and onResume fills it from the store, including after
 * returning from IgnoreAppActivity, which saves straight to the store. Removing takes the
 * selection out of the list, saves, clears the selection and hides the remove button.
 */
package com.bralarix.fastcharging.ignorelist;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ListView;

import batterysaver.fastcharge.supercleaner.powermanager.R;

import com.bralarix.fastcharging.adapter.IgnoredAppsAdapter;
import com.bralarix.fastcharging.data.IgnoredApp;
import com.bralarix.fastcharging.data.IgnoredAppStore;

import java.util.ArrayList;

/**
 * The apps that cleaning leaves alone. Selected rows can be removed; add opens IgnoreAppActivity,
 * and the list reloads from the store each time it shows.
 */
public class IgnoredListActivity extends AppCompatActivity {
    private IgnoredAppStore store;
    private ArrayList<IgnoredApp> ignoredApps = new ArrayList<>();
    private ArrayList<IgnoredApp> selectedApps = new ArrayList<>();
    private IgnoredAppsAdapter adapter;
    private View removeButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ignore_list);
        store = new IgnoredAppStore(this);
        adapter = new IgnoredAppsAdapter(this, ignoredApps);
        ((ListView) findViewById(R.id.ignore_app_list)).setAdapter(adapter);
        removeButton = findViewById(R.id.ignore_remove_button);
        removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // removeAll compares with IgnoredApp's equals, so matching entries go even if they
                // are different objects.
                ignoredApps.removeAll(selectedApps);
                store.saveIgnoredApps(ignoredApps);
                selectedApps.clear();
                adapter.notifyDataSetChanged();
                onSelectionChanged();
            }
        });
        findViewById(R.id.ignore_add_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(IgnoredListActivity.this, IgnoreAppActivity.class));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The load gives a new list object, so setApps must follow to keep the adapter and the
        // remove handler on the same list.
        ignoredApps = store.loadIgnoredApps();
        // Old selections belong to the previous list, so they are dropped and the remove button is
        // hidden.
        selectedApps.clear();
        adapter.setApps(ignoredApps);
        adapter.notifyDataSetChanged();
        onSelectionChanged();
    }

    public ArrayList<IgnoredApp> getSelectedApps() {
        // Returns the live selection, and whoever changes it should call onSelectionChanged so the
        // button follows.
        return selectedApps;
    }

    /** The remove button shows only while some app is selected. */
    public void onSelectionChanged() {
        removeButton.setVisibility(selectedApps.isEmpty() ? View.GONE : View.VISIBLE);
    }
}
