/*
 * Scans three places in onCreate: every file under the app's internal and external caches, and
 * files ending in .tmp, .log or .apk anywhere under external storage. The found files and their
 * summed size show at once. The clean button deletes them, counts only what was really removed,
 * hides itself and then shows the interstitial.
 */
package com.bralarix.fastcharging.junkcleaner.ui;

import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.text.format.Formatter;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import batterysaver.fastcharge.supercleaner.powermanager.R;

import com.bralarix.fastcharging.helpers.AdManager;

import java.io.File;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Finds junk: the files in this app's caches, and .tmp, .log and .apk files in external storage.
 * Shows their count and size; clean deletes them, shows what was freed, then the interstitial.
 */
public class JunkCleanActivity extends AppCompatActivity {
    /** A set, since the external cache lies inside external storage too. */
    private final Set<File> junkFiles = new LinkedHashSet<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_optimize);
        findJunk(getCacheDir(), false);
        // getExternalCacheDir can return null when that storage is missing, and findJunk then
        // returns at once.
        findJunk(getExternalCacheDir(), false);
        findJunk(Environment.getExternalStorageDirectory(), true);
        long size = 0;
        for (File file : junkFiles) {
            size += file.length();
        }
        final long junkSize = size;
        ((TextView) findViewById(R.id.optimize_info)).setText(getString(R.string.junk_found, junkFiles.size(),
                Formatter.formatFileSize(this, junkSize)));
        final Button cleanButton = (Button) findViewById(R.id.optimize_button);
        cleanButton.setText(R.string.junk_clean);
        cleanButton.setVisibility(View.VISIBLE);
        cleanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long freed = 0;
                for (File file : junkFiles) {
                    // The length must be read before delete, since a deleted file reports 0 and
                    // the freed total would miss it.
                    long length = file.length();
                    // Failed deletes add nothing: with files of 10, 20 and 30 KB where the last
                    // fails, 30 KB is reported.
                    if (file.delete()) {
                        freed += length;
                    }
                }
                // Cleared so the set no longer holds files that are gone.
                junkFiles.clear();
                cleanButton.setVisibility(View.GONE);
                ((TextView) findViewById(R.id.optimize_result)).setText(getString(R.string.junk_freed,
                        Formatter.formatFileSize(JunkCleanActivity.this, freed)));
                AdManager.getInstance(JunkCleanActivity.this).showInterstitial();
            }
        });
    }

    /** Collects the files under dir: all of them, or with byType only .tmp, .log and .apk ones. */
    private void findJunk(File dir, boolean byType) {
        File[] files = dir != null ? dir.listFiles() : null;
        // listFiles gives null for a path that is not a readable directory, and such a path adds
        // nothing.
        if (files == null) {
            return;
        }
        for (File file : files) {
            // Lower-cased so that .LOG or .Apk match too; directories are never added, only
            // walked.
            String name = file.getName().toLowerCase();
            if (file.isDirectory()) {
                findJunk(file, byType);
            } else if (!byType || name.endsWith(".tmp") || name.endsWith(".log") || name.endsWith(".apk")) {
                junkFiles.add(file);
            }
        }
    }
}
