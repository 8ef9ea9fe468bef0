/*
 * Lists the installed apps that can be added to the ignore list on IgnoreAppActivity. loadApps
 * drops system apps, apps already in the activity's ignored list, and this app itself. Each row
 * shows a label, an icon and a toggle. Toggling the button or tapping the row updates the
 * IgnoredApp and the activity's selected list; no change callback follows. The context must be an
 * IgnoreAppActivity, whose ignored list is captured once at construction, before the first load.
 */
package com.bralarix.fastcharging.adapter;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import batterysaver.fastcharge.supercleaner.powermanager.R;

import com.bralarix.fastcharging.ignorelist.IgnoreAppActivity;
import com.bralarix.fastcharging.data.IgnoredApp;

import java.util.ArrayList;
import java.util.List;

public class InstalledAppsAdapter extends BaseAdapter {

    private Context context;

    private PackageManager packageManager;

    private IgnoreAppActivity activity;

    private ArrayList<IgnoredApp> apps;

    private ArrayList<IgnoredApp> ignoredApps;

    public InstalledAppsAdapter(Context context) {
        this.context = context;
        this.activity = (IgnoreAppActivity) this.context;
        // Captured before loadApps, which reads it through isIgnored; a null list would make that
        // loop throw.
        this.ignoredApps = activity.getIgnoredApps();
        loadApps();
    }

    /**
     * Each call replaces apps with a new list of new IgnoredApp objects, so rows built from the
     * previous load no longer match the list.
     */
    public void loadApps() {
        apps = new ArrayList<>();
        // Assigned here rather than in the constructor; getView depends on loadApps having run
        // first.
        packageManager = context.getPackageManager();
        List<ApplicationInfo> installedPackages = packageManager.getInstalledApplications(PackageManager.GET_META_DATA);
        for (ApplicationInfo applicationInfo : installedPackages) {
            // Package names are compared ignoring case, so this app is left out even when the case
            // differs from getPackageName.
            if (isSystemApp(applicationInfo) || isIgnored(applicationInfo.packageName) || applicationInfo.packageName.equalsIgnoreCase(context.getPackageName())) {
                continue;
            }
            IgnoredApp ignoredApp = new IgnoredApp(applicationInfo.packageName);
            apps.add(ignoredApp);
        }
    }

    private boolean isSystemApp(ApplicationInfo applicationInfo) {
        // Updated system apps keep FLAG_SYSTEM as well, so they are excluded too.
        return ((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0);
    }

    /**
     * A linear scan per installed package, so one load costs installed apps times ignored apps
     * comparisons.
     */
    private boolean isIgnored(String packageName) {
        for (IgnoredApp app : ignoredApps) {
            if (packageName.equalsIgnoreCase(app.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int getCount() {
        return apps.size();
    }

    @Override
    public Object getItem(int i) {
        return apps.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            view = layoutInflater.inflate(R.layout.item_ignore_app, viewGroup, false);
            holder.name = (TextView) view.findViewById(R.id.tv_app_name);
            holder.icon = (ImageView) view.findViewById(R.id.img_icon_app);
            holder.toggle = (ToggleButton) view.findViewById(R.id.tg_add_app);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // If the package has been removed since loadApps, the lookup below fails and the row shows
        // the package name and the default icon.
        final IgnoredApp app = apps.get(i);
        // If the package is gone since loadApps, the lookup fails and the row shows the package
        // name and the default icon.
        try {
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(app.getPackageName(), 0);
            Drawable icon = packageManager.getApplicationIcon(applicationInfo);
            String name = packageManager.getApplicationLabel(applicationInfo).toString();
            holder.name.setText(name);
            holder.icon.setImageDrawable(icon);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            holder.name.setText(app.getPackageName());
            holder.icon.setImageDrawable(packageManager.getDefaultActivityIcon());
        }
        // The state is restored from the IgnoredApp so a recycled row does not keep another app's
        // toggle.
        holder.toggle.setChecked(app.getSelected());
        final ViewHolder finalHolder = holder;
        // The button has already flipped itself when the click arrives, so isChecked is the new
        // state. Unlike the ignored list, no selection callback follows.
        holder.toggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean isChecked = finalHolder.toggle.isChecked();
                app.setSelected(isChecked);
                if (isChecked) {
                    activity.getSelectedApps().add(app);
                } else {
                    activity.getSelectedApps().remove(app);
                }
            }
        });
        // A row tap flips the toggle by hand, so isChecked holds the old state and the add/remove
        // branches are the reverse of the button handler.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean isChecked = finalHolder.toggle.isChecked();
                app.setSelected(!isChecked);
                finalHolder.toggle.setChecked(!isChecked);
                if (isChecked) {
                    activity.getSelectedApps().remove(app);
                } else {
                    activity.getSelectedApps().add(app);
                }
            }
        });

        //item Animation
        view.startAnimation(AnimationUtils.loadAnimation(context, R.anim.listview_in));
        return view;
    }

    private class ViewHolder {
        ImageView icon;
        TextView name;
        ToggleButton toggle;
    }
}
