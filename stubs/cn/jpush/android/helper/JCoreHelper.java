// Stand-in for the core push SDK that loads this plugin (it can't be had here): package and
// manifest lookups through the PackageManager, its own version numbers, and the actions that
// plugins hand on, which it logs in place of the core's upload to its server.
package cn.jpush.android.helper;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class JCoreHelper {
    /** The manifest meta-data that gives the app's key for the core. */
    public static final String APP_KEY_META = "CORE_APP_KEY";

    public static PackageInfo getPackageInfo(Context context, String packageName, int flags) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, flags);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String getAppKey(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData == null ? null : info.metaData.getString(APP_KEY_META);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static int getJCoreSDKVersionInt() {
        return 100;
    }

    public static int getJPushSDKVersionInt() {
        return 100;
    }

    public static void onPluginAction(Context context, String action, Bundle bundle) {
        StringBuilder line = new StringBuilder(action);
        for (String key : bundle.keySet()) {
            line.append(' ').append(key).append('=').append(bundle.get(key));
        }
        Logger.ii("JCoreHelper", line.toString());
    }
}
