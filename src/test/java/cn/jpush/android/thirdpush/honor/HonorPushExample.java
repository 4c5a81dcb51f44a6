/*
 * Runs HonorPushHelper's public calls once under Robolectric on a faked Honor phone and prints
 * each answer, along with the lines the core receives. setUpPhone builds that phone: it sets the
 * manufacturer to HONOR, installs Honor's services package, and gives the app's own package record
 * an app key, an Honor app id, an SDK version and one push service. The test then reads support,
 * app id and version, registers, and asks for a token. It then idles the main looper so that the
 * posted token answer runs, and asks twice whether the plugin rid should be cleared.
 */
package cn.jpush.android.thirdpush.honor;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;

import cn.jpush.android.helper.JCoreHelper;

import com.hihonor.push.sdk.HonorMessageService;
import com.hihonor.push.sdk.ipc.HonorApiAvailability;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * Plays the core push SDK's part on an Honor phone: run it with
 * mvn -B -q test -Dtest=HonorPushExample
 */
@RunWith(RobolectricTestRunner.class)
public class HonorPushExample {
    /** The app's own push service, as its manifest declares it. */
    public static class AppPushService extends HonorMessageService {
        @Override
        public IBinder onBind(Intent intent) {
            // The service is only named in the faked manifest below and nothing binds to it, so a
            // null binder is enough.
            return null;
        }
    }

    /** An Honor phone with Honor's services, and an app whose manifest gives the plugin its entries. */
    static PackageInfo setUpPhone(Context context) {
        // HonorPushHelperTest expects isSupported to turn false when either the manufacturer or
        // Honor's services package is taken away, so both are set here.
        ShadowBuild.setManufacturer("HONOR");
        ShadowPackageManager packageManager = shadowOf(context.getPackageManager());
        PackageInfo honorServices = new PackageInfo();
        honorServices.packageName = HonorApiAvailability.SERVICES_PACKAGE;
        packageManager.installPackage(honorServices);

        // Robolectric hands back its own stored record here, not a copy. Edits to it, both here
        // and later in the tests through the returned app, change what the package manager
        // answers.
        PackageInfo app = packageManager.getInternalMutablePackageInfo(context.getPackageName());
        Bundle metaData = new Bundle();
        metaData.putString(JCoreHelper.APP_KEY_META, "example-app-key");
        // The value keeps its appid= prefix; HonorPushHelperTest expects getAppId to answer
        // 104417263 without it.
        metaData.putString("com.hihonor.push.app_id", "appid=104417263");
        // This is stored as an int, and getSdkVersion is expected to answer it as the text
        // "70061303".
        metaData.putInt("com.hihonor.push.sdk_version", 70061303);
        app.applicationInfo.metaData = metaData;
        ServiceInfo service = new ServiceInfo();
        service.name = AppPushService.class.getName();
        service.packageName = context.getPackageName();
        service.applicationInfo = app.applicationInfo;
        // The push service shares the app's ApplicationInfo and is the only entry, so tests can
        // disable it or drop it through the returned app.
        app.services = new ServiceInfo[]{service};
        return app;
    }

    @Test
    public void run() {
        // Sends Robolectric's log to standard output, including the line the JCoreHelper stub
        // writes for each action.
        ShadowLog.stream = System.out;
        Context context = RuntimeEnvironment.getApplication();
        setUpPhone(context);
        System.out.println("isSupported: " + HonorPushHelper.isSupported(context));
        System.out.println("getAppId: " + HonorPushHelper.getAppId(context));
        System.out.println("getSdkVersion: " + HonorPushHelper.getSdkVersion(context));
        HonorPushHelper.register(context);
        System.out.println("register: done");
        System.out.println("getToken: " + HonorPushHelper.getToken(context, true));
        // The token answer is posted to the main looper, which Robolectric's paused looper runs
        // only when idled. The core's lines for the token therefore appear here, after getToken
        // has already returned.
        shadowOf(Looper.getMainLooper()).idle();
        // This is asked twice with the same app key. HonorPushHelperTest expects false both times,
        // with the key stored by the first call.
        System.out.println("shouldClearPluginRid: " + HonorPushHelper.shouldClearPluginRid(context));
        System.out.println("shouldClearPluginRid: " + HonorPushHelper.shouldClearPluginRid(context));
    }
}
