// Stand-in for Honor's push SDK and its push server (not served here): the token is computed from
// the app's com.hihonor.push.app_id meta-data and package name, and answered on the main thread.
package com.hihonor.push.sdk;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class HonorPushClient {
    public static final int ERROR_NOT_INITIALIZED = 8001;
    public static final int ERROR_NO_APP_ID = 8002;
    private static HonorPushClient instance;
    private Context context;

    public static synchronized HonorPushClient getInstance() {
        if (instance == null) {
            instance = new HonorPushClient();
        }
        return instance;
    }

    /** autoInit is kept for the caller's form; this stand-in fetches tokens only when asked. */
    public void init(Context context, boolean autoInit) {
        this.context = context.getApplicationContext();
    }

    public void getPushToken(final HonorPushCallback<String> callback) {
        new Handler(Looper.getMainLooper()).post(() -> answer(callback));
    }

    private void answer(HonorPushCallback<String> callback) {
        if (context == null) {
            callback.onFailure(ERROR_NOT_INITIALIZED, "client not initialized");
            return;
        }
        try {
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            Object appId = metaData == null ? null : metaData.get("com.hihonor.push.app_id");
            if (appId == null) {
                callback.onFailure(ERROR_NO_APP_ID, "no com.hihonor.push.app_id in the manifest");
                return;
            }
            // The token is a fixed hash of the app id and package name, so it is the same on every
            // call and every run. In Honor's SDK, the token is issued by Honor's push service.
            byte[] digest = MessageDigest.getInstance("SHA-256")
                    .digest((appId + "/" + context.getPackageName()).getBytes(StandardCharsets.UTF_8));
            StringBuilder token = new StringBuilder();
            for (byte b : digest) {
                token.append(String.format("%02x", b));
            }
            callback.onSuccess(token.toString());
        } catch (Exception e) {
            callback.onFailure(ERROR_NO_APP_ID, e.toString());
        }
    }
}
