/*
 * Checks whether this device can receive Honor push and connects the app to the Honor push SDK for
 * JPush. isSupported and register run init2, which does its check only once per process: the
 * manufacturer must be Honor, Honor mobile services must be available, and the app must declare an
 * enabled service that extends HonorMessageService. getToken asks the Honor SDK for a token
 * asynchronously, and its callback passes results to sendToken and reportException, both of which
 * hand a Bundle to HonorPushManager.doAction. The app id, the vendor SDK version and the manifest
 * meta-data are read from the manifest and kept in static fields.
 */
package cn.jpush.android.thirdpush.honor;

import android.app.Service;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import cn.jpush.android.cache.Key;
import cn.jpush.android.cache.Sp;
import cn.jpush.android.helper.JCoreHelper;
import cn.jpush.android.helper.Logger;

import com.hihonor.push.sdk.HonorMessageService;
import com.hihonor.push.sdk.HonorPushCallback;
import com.hihonor.push.sdk.HonorPushClient;
import com.hihonor.push.sdk.ipc.HonorApiAvailability;

import org.json.JSONObject;

public class HonorPushHelper {
    /**
     * Holds the app id from the manifest. Only a non-empty value counts as cached, so a missing id
     * is looked up again on every getAppId call.
     */
    private static String appId = "";
    private static boolean initialized = false;//是否初始化过,防止重复初始化
    private static boolean supported;//当前设备是否支持
    private static String sdkVersion;
    /**
     * Holds the application meta-data once it has been read. It is never refreshed after it
     * becomes non-null.
     */
    private static Bundle metaData;

    public static boolean isSupported(Context context) {
        // supported starts false and is set only inside init2, so this returns false until a
        // detection succeeds.
        init2(context);
        return supported;
    }

    /**
     * synchronized so that two threads making the first call cannot both run detection.
     */
    public static synchronized void init2(Context context) {
        if (initialized) {
            return;
        }
        // Returns without setting initialized, so a later call that passes a context can still run
        // detection.
        if (context == null) {
            Logger.d("HonorPushHelper", "context is null");
            return;
        }

        String manufacturer = "";
        try {
            manufacturer = Build.MANUFACTURER;
        } catch (Throwable e) {
            Logger.ww("HonorPushHelper", "get manufacturer error:" + e);
        }
        // Both checks must pass. The comparison ignores case, so "HONOR" also matches, and an
        // empty manufacturer never matches.
        if ("honor".equalsIgnoreCase(manufacturer)) {
            if (isHonorServiceAvailable(context)) {
                supported = true;
            }
        }
        Logger.kd("HonorPushHelper", (supported ? "support " : "not support ") + "honor");
        // Set even when the device is not supported, so the result stays fixed for the life of the
        // process.
        initialized = true;
    }

    /*
     * 检测时候支持third push
     */
    private static boolean isHonorServiceAvailable(Context context) {
        try {
            int availability = HonorApiAvailability.isHonorMobileServicesAvailable(context);
            Logger.d("HonorPushHelper", "available=" + availability);
            if (availability == 0) {
                //HONOR MC 服务可用
                return hasPushService(context);
            }
        } catch (Throwable e) {
            Logger.ee("HonorPushHelper", "Please check *.jar files your project depends on, can't load class - com.hihonor.push.sdk.HonorInstanceId \nerror:" + e);
            // The error is rethrown, so it leaves init2 and isSupported with initialized still
            // false, and the next call tries again. register catches it and reports j10001.
            throw new RuntimeException("Please check *.jar files your project depends on.", e);
        }
        return false;
    }

    /**
     * 检测service是否编辑了正确的配置(只检测)
     */
    private static boolean hasPushService(Context context) {
        try {
            // Only the app's own package is searched.
            ServiceInfo pushServiceInfo = getServiceInfo(context, context.getPackageName(), HonorMessageService.class);
            if (pushServiceInfo != null) {
                Logger.dd("HonorPushHelper", "found service:" + pushServiceInfo.name);
                return true;
            }
            Logger.ww("HonorPushHelper", "AndroidManifest.xml missing service extends honor's PushService");
            return false;
        } catch (Throwable e) {
            Logger.ww("HonorPushHelper", "checkService error:" + e);
        }
        return false;
    }

    private static ServiceInfo getServiceInfo(Context context, String packageName, Class<? extends Service> cls) {
        if (context == null || TextUtils.isEmpty(packageName) || cls == null) {
            Logger.w("HonorPushHelper", "Action - hasComponent, invalid param, context:" + context + ",packageName:" + packageName + ",cls:" + cls);
            return null;
        }
        try {
            // GET_SERVICES is needed, or packageInfo.services would not be filled in.
            PackageInfo packageInfo = JCoreHelper.getPackageInfo(context, packageName, PackageManager.GET_SERVICES);

            if (packageInfo == null || packageInfo.services == null || packageInfo.services.length == 0) {
                return null;
            }
            for (ServiceInfo serviceInfo : packageInfo.services) {
                try {
                    // initialize=false loads each declared service class without running its
                    // static initializers. Classes that cannot be loaded are skipped by the empty
                    // catch.
                    Class<?> serviceClass = Class.forName(serviceInfo.name, false, cls.getClassLoader());
                    // The first declared service that both subclasses cls and is enabled wins. A
                    // matching service that is disabled does not count.
                    if (cls.isAssignableFrom(serviceClass) && serviceInfo.enabled) {
                        return serviceInfo;
                    }
                } catch (Throwable ignored) {
                }
            }
        } catch (Throwable e) {
            Logger.ww("HonorPushHelper", "getReceiver error:" + e);
        }
        return null;
    }

    public static void register(Context context) {
        try {
            init2(context);
            // This local variable hides the static field, and getAppId fills that field as a side
            // effect.
            String appId = getAppId(context);
            if (TextUtils.isEmpty(appId)) {
                // With no app id, the Honor client is never initialised and only the j10000 code
                // is reported.
                reportException(context, "j10000");
                Logger.ke("HonorPushHelper", "honor sdk  appid was empty,please check your manifest config");
                return;
            }

            HonorPushClient.getInstance().init(context, false);
        } catch (Throwable e) {
            reportException(context, "j10001");
            Logger.e("HonorPushHelper", "#unexpected - register error:", e);
        }
    }

    //获取荣耀厂商返回的token
    public static String getToken(final Context context, final boolean isNeedReport) {
        try {
            if (context == null) {
                Logger.d("HonorPushHelper", "context is null");
                return null;
            }
            String appId = getAppId(context);
            if (TextUtils.isEmpty(appId)) {
                return null;
            }
            // The token arrives later through this callback, so getToken itself returns null on
            // every path.
            HonorPushClient.getInstance().getPushToken(new HonorPushCallback<String>() {
                public void onTokenReceived(String token) {
                    Logger.ki("HonorPushHelper", "get honor token success:" + token);
                    Logger.ki("HonorPushHelper", "isNeedReport:" + isNeedReport);
                    // The token is forwarded only when the caller asked for it and it is
                    // non-empty. Code "0" is reported in both cases.
                    if (isNeedReport && !TextUtils.isEmpty(token)) {
                        sendToken(context, token);
                    }
                    reportException(context, "0");
                }

                @Override
                public void onFailure(int errorCode, String msg) {
                    Logger.ki("HonorPushHelper", "get honor token onFailure code=" + errorCode + " msg=" + msg);
                    // The vendor error code is sent as a string, for example 8001 becomes "8001".
                    reportException(context, errorCode + "");
                }

                // Routes onSuccess to the same handling as onTokenReceived.
                public void onSuccess(String result) {
                    onTokenReceived(result);
                }
            });
        } catch (Throwable e) {
            Logger.kw("HonorPushHelper", "get token error:" + e.getMessage());
        }
        return null;
    }

    private static void reportException(Context context, String code) {
        try {
            Bundle bundle = new Bundle();
            bundle.putString("code", code);

            JSONObject extra = new JSONObject();
            // The rom type in reports is the platform sent with the token.
            extra.put("rom_type", String.valueOf(getPlatformId(context)));
            // The plugin version is a fixed string, while the vendor version comes from the
            // manifest.
            extra.put("plugin_sdk_ver", "4.9.0");
            extra.put("vendor_sdk_ver", HonorPushHelper.getSdkVersion(context));
            bundle.putString("extra", extra.toString());
            // Exceptions here are swallowed, so failed reporting never breaks registration or
            // token callbacks.
            HonorPushManager.doAction(context, "action_send_exception", bundle);
        } catch (Throwable e) {
        }
    }

    public static String getAppId(Context context) {
        if (!TextUtils.isEmpty(appId)) return appId;
        if (context == null) {
            Logger.ww("HonorPushHelper", "getAppID error context was null");
            return null;
        }
        // An empty result is stored too, but the empty check above treats it as a miss.
        appId = loadAppIdFromMeta(context);
        return appId;
    }

    public static String getSdkVersion(Context context) {
        if (!TextUtils.isEmpty(sdkVersion)) return sdkVersion;
        try {
            Bundle metaData = getMetaData(context);
            if (metaData == null) {
                Logger.d("HonorPushHelper", "NO meta data defined in manifest.");
                // Returns "" without caching, so a later call reads the manifest again.
                return "";
            } else {
                // Concatenating with "" turns a missing key into the non-empty string "null",
                // which is then cached.
                sdkVersion = metaData.get("com.hihonor.push.sdk_version") + "";
            }
        } catch (Throwable e) {
            Logger.ww("HonorPushHelper", "get honor version from meta error:" + e);
        }
        return sdkVersion;
    }

    private static Bundle getMetaData(Context context) {
        try {
            if (metaData == null) {
                // A NameNotFoundException or any other error is caught below, and the method then
                // returns whatever is cached, possibly null.
                ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                if (null == info) {
                    Logger.w("HonorPushHelper", "metadata: Can not get metaData from ApplicationInfo");
                    return null;
                }
                metaData = info.metaData;
            }
        } catch (Throwable e) {
            Logger.ww("HonorPushHelper", "get  meta error:" + e);
        }
        return metaData;
    }

    private static String loadAppIdFromMeta(Context context) {
        String metaValue = "";
        try {
            Bundle metaData = getMetaData(context);
            if (metaData == null) {
                Logger.d("HonorPushHelper", "NO meta data defined in manifest.");
                return "";
            } else {
                // Objects.toString with a "" default turns a missing key into "" instead of
                // "null".
                metaValue = java.util.Objects.toString(metaData.get("com.hihonor.push.app_id"), "");
                // Strips the prefix, for example "appid=12345" becomes "12345". Values without the
                // prefix are left as they are.
                if (!TextUtils.isEmpty(metaValue) && metaValue.startsWith("appid=")) {
                    metaValue = metaValue.replace("appid=", "");
                }
            }
        } catch (Throwable e) {
            Logger.ww("HonorPushHelper", "get honor appId from meta error:" + e);
        }
        Logger.kd("HonorPushHelper", "get honor appId from meta - com.hihonor.push.app_id value:" + metaValue);
        return metaValue;
    }

    /**
     * honor
     */
    public static byte getPlatformId(Context context) {
        // The same constant for every context. It is sent as the token's platform and as rom_type
        // in reports.
        return 7;
    }

    public static boolean shouldClearPluginRid(Context context) {
        // With no JPush app key there is nothing to compare, so nothing is cleared.
        String appKey = JCoreHelper.getAppKey(context);
        if (TextUtils.isEmpty(appKey)) {
            Logger.ii("HonorPushHelper", "jpush appkey is empty,need not clear plugin rid");
            return false;
        }
        String flagCache = Sp.get(context, Key.ThirdPush_ClearFlag());
        // The fingerprint covers the app key and both SDK version numbers, so changing any one of
        // them changes the flag.
        String flag = HonorPushManager.toMD5(appKey + JCoreHelper.getJCoreSDKVersionInt() + JCoreHelper.getJPushSDKVersionInt());
        // On the first run the fingerprint is only stored, and the method returns false.
        if (TextUtils.isEmpty(flagCache)) {
            Sp.set(context, Key.ThirdPush_ClearFlag().set(flag));
            return false;
        }
        // If hashing produced nothing, clearing is requested and the stored flag is left
        // unchanged.
        if (TextUtils.isEmpty(flag)) return true;
        if (!TextUtils.equals(flagCache, flag)) {
            // Storing the new flag means a change makes this return true once, not on every later
            // call.
            Sp.set(context, Key.ThirdPush_ClearFlag().set(flag));
            return true;
        }
        return false;
    }

    //发送token
    public static void sendToken(Context context, String token) {
        try {
            Bundle bundle = new Bundle();
            bundle.putString("token", token);
            // The platform byte goes with the token so the receiver can tell which vendor issued
            // it.
            bundle.putByte("platform", getPlatformId(context));
            HonorPushManager.doAction(context, "action_register_token", bundle);
        } catch (Throwable e) {
            Logger.w("HonorPushHelper", "sendToken error:" + e.getMessage());
        }
    }
}
