/*
 * Holds one installed app's display name, package name and icon, plus a checked flag, and builds
 * them from the platform's ApplicationInfo through the static factory. The factory loads the label
 * and icon through the given PackageManager. The checked flag starts false and only changes
 * through its setter.
 */
package com.renvaria.android.titanconnected.model;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

public class ApplicationData {
    String mAppName;
    String mAppPackageName;
    Drawable mAppIcon;

    boolean isChecked;

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public String getAppName() {
        return mAppName;
    }

    public void setAppName(String mAppName) {
        this.mAppName = mAppName;
    }

    public String getAppPackageName() {
        return mAppPackageName;
    }

    public void setAppPackageName(String mAppPackageName) {
        this.mAppPackageName = mAppPackageName;
    }

    public Drawable getAppIcon() {
        return mAppIcon;
    }

    public void setAppIcon(Drawable mAppIcon) {
        this.mAppIcon = mAppIcon;
    }

    /**
     * loadLabel returns a CharSequence, so appending "" turns it into the String the name field
     * needs. The icon and label are loaded when this is called, not later.
     */
    public static ApplicationData fromApplicationInfo(ApplicationInfo info, PackageManager pm) {
        ApplicationData data = new ApplicationData();
        data.setAppIcon(info.loadIcon(pm));
        data.setAppName(info.loadLabel(pm) + "");
        data.setAppPackageName(info.packageName);

        return data;
    }


}
