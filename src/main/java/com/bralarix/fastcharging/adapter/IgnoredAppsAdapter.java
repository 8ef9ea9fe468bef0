/*
 * Backs the list on IgnoredListActivity, with one row per IgnoredApp showing the app's label, its
 * icon and a toggle for its selected state. Toggling a row, by its button or by tapping the row
 * itself, updates the IgnoredApp and adds it to or removes it from the activity's selected list.
 * Either way it then calls onSelectionChanged. The context passed in must be that activity,
 * because it is cast and used for these callbacks.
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

import com.bralarix.fastcharging.helpers.AppUtils;
import com.bralarix.fastcharging.ignorelist.IgnoredListActivity;
import com.bralarix.fastcharging.data.IgnoredApp;

import java.util.ArrayList;

public class IgnoredAppsAdapter extends BaseAdapter {

    private Context context;

    private PackageManager packageManager;

    private IgnoredListActivity activity;

    private ArrayList<IgnoredApp> apps;

    public IgnoredAppsAdapter(Context context, ArrayList<IgnoredApp> apps) {
        super();
        this.context = context;
        this.packageManager = this.context.getPackageManager();
        // Throws ClassCastException when the context is not an IgnoredListActivity.
        this.activity = (IgnoredListActivity) this.context;
        this.apps = apps;
    }

    /**
     * Only swaps the backing list; the list redraws after notifyDataSetChanged is called.
     */
    public void setApps(ArrayList<IgnoredApp> apps) {
        this.apps = apps;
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
        // A recycled row reuses its holder, so findViewById runs only once per inflated row.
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
        final IgnoredApp app = apps.get(i);
        // If the package is gone, the lookup fails and the row shows the package name and the
        // default icon.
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
        // The toggle state comes from the IgnoredApp, not from whatever the recycled row last
        // showed.
        holder.toggle.setChecked(app.getSelected());
        final ViewHolder finalHolder = holder;
        // Listeners are replaced on every bind, so a recycled row acts on its current app. The
        // button has already flipped itself when the click arrives, so isChecked is the new state.
        holder.toggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean isChecked = finalHolder.toggle.isChecked();
                AppUtils.logDebug("isChecked : " + isChecked);
                app.setSelected(isChecked);
                if (isChecked) {
                    activity.getSelectedApps().add(app);
                } else {
                    activity.getSelectedApps().remove(app);
                }
                activity.onSelectionChanged();
            }
        });
        // A tap elsewhere on the row flips the toggle by hand, so isChecked here is the old state
        // and the add/remove logic is the reverse of the button handler.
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
                activity.onSelectionChanged();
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
