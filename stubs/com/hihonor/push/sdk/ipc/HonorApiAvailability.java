// Stand-in for Honor's push SDK (not served here): Honor's services on the phone count as the
// installed package SERVICES_PACKAGE, "com.hihonor.services".
package com.hihonor.push.sdk.ipc;

import android.content.Context;
import android.content.pm.PackageManager;

public class HonorApiAvailability {
    public static final String SERVICES_PACKAGE = "com.hihonor.services";
    public static final int SUCCESS = 0;
    public static final int SERVICES_MISSING = 1;

    public static int isHonorMobileServicesAvailable(Context context) {
        try {
            context.getPackageManager().getPackageInfo(SERVICES_PACKAGE, 0);
            return SUCCESS;
        } catch (PackageManager.NameNotFoundException e) {
            return SERVICES_MISSING;
        }
    }
}
