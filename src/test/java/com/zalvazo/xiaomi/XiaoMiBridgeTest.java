/*
 * Tests XiaoMiBridge under Robolectric by steering the stub SDK through mi.* system properties.
 * Results are checked through the stub's log lines, shadow dialogs and toasts, shared preferences
 * and shadow process kills. Every test begins with a fresh Init and an empty log, and the
 * properties are cleared afterwards so one test's codes cannot leak into the next. Private bridge
 * members are reached by reflection.
 */
package com.zalvazo.xiaomi;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Process;

import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;

import java.lang.reflect.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class XiaoMiBridgeTest {

    private final Activity activity = Robolectric.setupActivity(Activity.class);

    @Before
    public void setUp() {
        XiaoMiBridge.Init(activity);
        // Init itself may log SDK calls, so the log is cleared after it and counts start from
        // zero.
        ShadowLog.reset();
    }

    @After
    public void tearDown() {
        // Removing keys through keySet removes them from the system Properties, clearing every
        // mi.* code a test set.
        System.getProperties().keySet().removeIf(key -> key.toString().startsWith("mi."));
    }

    /**
     * Calls each declared method with this name statically, with a null receiver, so private
     * bridge methods can be driven directly.
     */
    private static void call(String name, Object... args) throws Exception {
        for (Method method : XiaoMiBridge.class.getDeclaredMethods()) {
            if (method.getName().equals(name)) {
                method.setAccessible(true);
                method.invoke(null, args);
            }
        }
    }

    private static long count(String call) {
        // Matches on message prefix, so "miLogin" also matches "miLogin code=0 uid=1001".
        return ShadowLog.getLogsForTag("MiCommplatform").stream().filter(l -> l.msg.startsWith(call)).count();
    }

    @Test
    public void login() throws Exception {
        Field account = XiaoMiBridge.class.getDeclaredField("accountInfo");
        account.setAccessible(true);
        System.setProperty("mi.uid", "1001");
        XiaoMiBridge.Init(activity);
        assertEquals("1001", ((MiAccountInfo) account.get(null)).getUid());
        System.setProperty("mi.login.code", "-1");
        System.setProperty("mi.uid", "1002");
        // With mi.login.code at -1, a failed login must leave the stored account at uid 1001
        // rather than taking 1002.
        XiaoMiBridge.Init(activity);
        assertEquals("1001", ((MiAccountInfo) account.get(null)).getUid());
    }

    @Test
    public void exit() {
        // Exit code 10000 must keep the process alive; the stub's default of 10001 must kill it.
        System.setProperty("mi.exit.code", "10000");
        XiaoMiBridge.setExitClickListener();
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        System.clearProperty("mi.exit.code");
        XiaoMiBridge.setExitClickListener();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void privacyConsent() {
        XiaoMiBridge.AgreenPrivacy();
        assertEquals(1, count("onUserAgreed"));
    }

    @Test
    public void userAgreementDialog() throws Exception {
        // The preference file and the key inside it share the name userAgreementResult.
        SharedPreferences prefs = activity.getSharedPreferences("userAgreementResult", Activity.MODE_PRIVATE);
        call("alertUserAgreement");
        AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
        refused.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Runs work posted to the main looper by the button handler before the asserts.
        ShadowLooper.idleMainLooper();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        // Refusing kills the process and stores nothing.
        assertFalse(prefs.contains("userAgreementResult"));

        call("alertUserAgreement");
        AlertDialog agreed = ShadowAlertDialog.getLatestAlertDialog();
        agreed.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, count("miLogin"));
        // Agreeing triggers one login and stores true.
        assertTrue(prefs.getBoolean("userAgreementResult", false));

        call("alertUserAgreement");
        // Once consent is stored, no new dialog appears, yet login still runs a second time.
        assertSame(agreed, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(2, count("miLogin"));
    }

    @Test
    public void toast() throws Exception {
        call("toast", "小米");
        assertEquals("小米", ShadowToast.getTextOfLatestToast());
    }
}
