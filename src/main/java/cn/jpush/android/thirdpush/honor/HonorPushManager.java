/*
 * Links the Honor plugin to the core push SDK. doAction passes an action name and its Bundle
 * straight to JCoreHelper.onPluginAction, and toMD5 turns a string into a hex digest.
 */
package cn.jpush.android.thirdpush.honor;

import android.content.Context;
import android.os.Bundle;

import cn.jpush.android.helper.JCoreHelper;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class HonorPushManager {
    // Hands the plugin's reports and tokens on to the core that loaded it.
    public static void doAction(Context context, String action, Bundle bundle) {
        JCoreHelper.onPluginAction(context, action, bundle);
    }

    // Lower-case hex MD5 of the UTF-8 bytes; "" when it can't be computed.
    public static String toMD5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // %02x writes two digits per byte, and a negative byte is written as its unsigned
                // value. For example, 0x0a gives "0a" and -1 gives "ff", so a 16-byte MD5 always
                // yields 32 characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            // A null text throws NullPointerException in getBytes, which is caught here, so it
            // also gives "".
            return "";
        }
    }
}
