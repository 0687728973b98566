/*
 * Builds an agent string from the app's package info, the device and a release type.
 */
package ru.raltenor.base.services;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

public class UserAgentBuilder {

    public Context context;
    public String releaseType;

    public UserAgentBuilder(Context context)
    {
        this.context = context;
    }

    /**
     * Fields are joined with "||": a package "a.b" with version name "1.2" and code 5 gives
     * "a.b.android||1.2-5||…". releaseType prints as "null" unless setReleaseType was called
     * first.
     */
    public String build() throws PackageManager.NameNotFoundException
    {
        PackageInfo mainPackageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        return  mainPackageInfo.packageName + ".android||" +
                mainPackageInfo.versionName + "-" + mainPackageInfo.versionCode + "||" +
                android.os.Build.MANUFACTURER + "||" +
                android.os.Build.MODEL + "||" +
                Build.VERSION.SDK_INT + "||" +
                "(gzip)||" +
                this.releaseType;
    }

    public UserAgentBuilder setReleaseType(String releaseType) {
        this.releaseType = releaseType;
        return this;
    }
}
