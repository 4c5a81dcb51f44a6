/*
 * Unit tests for HonorPushHelper on the phone that HonorPushExample.setUpPhone fakes.
 * HonorPushHelper and the HonorPushClient stub keep static state, so each test first resets those
 * fields by reflection to how a fresh process would have them. Actions handed to the core are read
 * back from the log the JCoreHelper stub writes, after idling the main looper so that posted token
 * answers have run. The tests cover support detection, registration, token delivery, failure
 * codes, manifest reads, and when the plugin rid should be cleared.
 */
package cn.jpush.android.thirdpush.honor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Looper;

import cn.jpush.android.cache.Key;
import cn.jpush.android.cache.Sp;
import cn.jpush.android.helper.JCoreHelper;

import com.hihonor.push.sdk.HonorPushClient;
import com.hihonor.push.sdk.ipc.HonorApiAvailability;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class HonorPushHelperTest {
    private Context context;
    /**
     * This is the package manager's own record from setUpPhone, so changing its meta-data or
     * services changes what the code under test reads.
     */
    private PackageInfo app;

    /**
     * Sets a static field by reflection even if it is private. A wrong name throws
     * NoSuchFieldException, so renaming one of these fields breaks every test at setUp.
     */
    private static void setStatic(Class<?> cls, String name, Object value) throws Exception {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Clears HonorPushHelper's caches, as in a new process. */
    private void restart() throws Exception {
        // The names and values must match HonorPushHelper's fields and their start values. The
        // isSupported test calls this between manifest changes so that an earlier answer is not
        // reused.
        setStatic(HonorPushHelper.class, "initialized", false);
        setStatic(HonorPushHelper.class, "supported", false);
        setStatic(HonorPushHelper.class, "appId", "");
        setStatic(HonorPushHelper.class, "sdkVersion", null);
        setStatic(HonorPushHelper.class, "metaData", null);
    }

    @Before
    public void setUp() throws Exception {
        restart();
        // Drops the stub client's singleton so that a context set by init in one test does not
        // carry into the next. getToken_reportsClientFailureCode depends on the client having no
        // context.
        setStatic(HonorPushClient.class, "instance", null);
        context = RuntimeEnvironment.getApplication();
        app = HonorPushExample.setUpPhone(context);
    }

    /** What reached the core, in order. */
    private static List<String> coreActions() {
        // Runs the token answers posted to the main looper first; without this, the list would
        // miss the actions those answers send.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> actions = new ArrayList<>();
        // The JCoreHelper stub logs one line per action under this tag, in the form "action
        // key=value key=value".
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("JCoreHelper")) {
            actions.add(item.msg);
        }
        return actions;
    }

    @Test
    public void isSupported_onHonorPhoneWithServicesAndPushService() {
        // A null context is expected to give false rather than throw.
        assertFalse(HonorPushHelper.isSupported(null));
        assertTrue(HonorPushHelper.isSupported(context));
    }

    @Test
    public void isSupported_falseForOtherPhoneMissingServicesOrPushService() throws Exception {
        // This is checked before anything is cached, so no restart is needed first. HONOR is then
        // set back so each later check differs in one item only.
        ShadowBuild.setManufacturer("Xiaomi");
        assertFalse(HonorPushHelper.isSupported(context));
        ShadowBuild.setManufacturer("HONOR");

        restart();
        // Disables the app's only push service while the manufacturer and the services package
        // stay in place.
        app.services[0].enabled = false;
        assertFalse(HonorPushHelper.isSupported(context));

        restart();
        // Leaves the app with no services at all.
        app.services = null;
        assertFalse(HonorPushHelper.isSupported(context));

        restart();
        // setUpPhone runs again because services was nulled above. Only Honor's services package
        // is then taken away.
        HonorPushExample.setUpPhone(context);
        shadowOf(context.getPackageManager()).deletePackage(HonorApiAvailability.SERVICES_PACKAGE);
        assertFalse(HonorPushHelper.isSupported(context));
    }

    @Test
    public void register_initialisesClientSoTokenArrives() {
        HonorPushHelper.register(context);
        // With false, exactly one action in all is expected, carrying code=0. There is no
        // action_register_token line, unlike the true case below.
        HonorPushHelper.getToken(context, false);
        List<String> actions = coreActions();
        assertEquals(1, actions.size());
        assertTrue(actions.get(0), actions.get(0).contains("code=0"));
    }

    @Test
    public void register_reportsMissingAppId() {
        // With no Honor app id in the meta-data, getAppId is expected to be empty and the first
        // action to carry code=j10000.
        app.applicationInfo.metaData.remove("com.hihonor.push.app_id");
        HonorPushHelper.register(context);
        assertEquals("", HonorPushHelper.getAppId(context));
        assertTrue(coreActions().get(0).contains("code=j10000"));
    }

    @Test
    public void getToken_handsTokenOnThenReportsSuccess() {
        HonorPushHelper.register(context);
        // getToken is expected to answer null at once, because the token only arrives later
        // through the answer posted to the main looper.
        assertNull(HonorPushHelper.getToken(context, true));
        List<String> actions = coreActions();
        assertEquals(2, actions.size());
        // The expected order is the token first, as lower-case hex with platform=7, and then a
        // report with code=0.
        assertTrue(actions.get(0), actions.get(0).matches("action_register_token .*"));
        assertTrue(actions.get(0), actions.get(0).matches(".*token=[0-9a-f]+.*"));
        assertTrue(actions.get(0), actions.get(0).contains("platform=7"));
        assertTrue(actions.get(1), actions.get(1).matches("action_send_exception .*code=0 .*"));
    }

    @Test
    public void getToken_reportsClientFailureCode() {
        // register is not called, so the stub client has no context and fails with
        // ERROR_NOT_INITIALIZED. That number is expected to reach the core as the report's code.
        HonorPushHelper.getToken(context, true);
        List<String> actions = coreActions();
        assertEquals(1, actions.size());
        assertTrue(actions.get(0), actions.get(0).contains("code=" + HonorPushClient.ERROR_NOT_INITIALIZED));
    }

    @Test
    public void manifestReads_stripAppIdPrefixAndTurnVersionToText() {
        assertEquals("104417263", HonorPushHelper.getAppId(context));
        assertEquals("70061303", HonorPushHelper.getSdkVersion(context));
    }

    @Test
    public void shouldClearPluginRid_onlyWhenAppKeyChanges() {
        // With no app key, the answer is expected to be false and the clear flag to stay at its
        // empty default, meaning nothing was stored.
        app.applicationInfo.metaData.remove(JCoreHelper.APP_KEY_META);
        assertFalse(HonorPushHelper.shouldClearPluginRid(context));
        assertEquals("", Sp.get(context, Key.ThirdPush_ClearFlag()));

        // With the first key the answer is still false, but a value is now stored, and asking
        // again with the same key stays false.
        app.applicationInfo.metaData.putString(JCoreHelper.APP_KEY_META, "key-1");
        assertFalse(HonorPushHelper.shouldClearPluginRid(context));
        assertFalse(Sp.get(context, Key.ThirdPush_ClearFlag()).isEmpty());
        assertFalse(HonorPushHelper.shouldClearPluginRid(context));

        // A changed key gives true once, then false on the next call with that same key.
        app.applicationInfo.metaData.putString(JCoreHelper.APP_KEY_META, "key-2");
        assertTrue(HonorPushHelper.shouldClearPluginRid(context));
        assertFalse(HonorPushHelper.shouldClearPluginRid(context));
    }
}
