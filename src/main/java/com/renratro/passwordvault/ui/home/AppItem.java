/*
 * Holds an app's label, package name and icon, sorts by label, and counts two items equal only
 * when both package name and label are non-null and match.
 */
package com.renratro.passwordvault.ui.home;

import android.graphics.drawable.Drawable;

public final class AppItem implements Comparable<AppItem> {
    public String label;
    public String packageName;
    public Drawable icon;

    @Override
    public int compareTo(final AppItem item) {
        // Throws NullPointerException if either label is null.
        return label.compareTo(item.label);
    }

    @Override
    public boolean equals(Object object) {
        if (object == null || !(object instanceof AppItem)) {
            // For null or a non-AppItem this falls back to Object.equals, which returns false.
            return super.equals(object);
        }
        AppItem obj = (AppItem) object;
        return (packageName != null && packageName.equals(obj.packageName)
                && label != null && label.equals(obj.label));
    }

    @Override
    public String toString() {
        return label;
    }

}
