/*
 * Holds one app's package name, fixed at construction, and a selection flag that starts false
 * until a caller sets it.
 */
package com.bralarix.fastcharging.data;

public class IgnoredApp {
    private String packageName;
    private boolean selected;

    public IgnoredApp(String packageName) {
        this.packageName = packageName;
    }

    public String getPackageName() {
        return packageName;
    }

    public boolean getSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
