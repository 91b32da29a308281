/*
 * Robolectric tests for the static helpers of ArcAndroidTool. Before each test a fresh Activity is
 * built and the captured log is cleared; the test then calls one helper and checks its return
 * value or, through logged(), the messages it wrote under the "ArcAndroidTool" tag. Shadow objects
 * stand in for the device: install() registers packages, network() sets connectivity states,
 * MemoryShadow answers memory queries and ShadowProcess fixes the pid. The dialog test polls
 * GetYesNODialogRet before and after a button click and has to idle the main looper before the
 * click's result becomes visible.
 */
package com.mivavik.arcandroidtool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Debug;
import android.os.Looper;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class ArcAndroidToolTest {

    /** Plays the device's part: Robolectric does not answer getProcessMemoryInfo. */
    @Implements(ActivityManager.class)
    public static class MemoryShadow extends ShadowActivityManager {
        @Implementation
        protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
            // The three PSS figures add up to 1000 + 200 + 34 = 1234, the total the memory test
            // expects in the log. Only one entry is returned, whatever pids are passed in.
            Debug.MemoryInfo info = new Debug.MemoryInfo();
            info.dalvikPss = 1000;
            info.nativePss = 200;
            info.otherPss = 34;
            return new Debug.MemoryInfo[] {info};
        }
    }

    /**
     * Rebuilt in setUp, so no state carries over between tests through the activity.
     */
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Clearing after the activity is built means logged() holds only what the test itself
        // causes.
        ShadowLog.clear();
    }

    /** What was logged under the library's tag, each message followed by "|". */
    private static String logged() {
        StringBuilder out = new StringBuilder();
        // Only this tag is read, and messages are joined unchanged, so tabs and newlines inside a
        // message stay in the string: "a" then "b\n" becomes "a|b\n|".
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ArcAndroidTool")) out.append(item.msg).append('|');
        return out.toString();
    }

    @Test
    @Config(qualifiers = "fr-rFR")
    public void getLangLogsDefaultLanguageAndSystemLocale() {
        // The JVM default is set to German while the configuration qualifier above makes the
        // resources French, so the two logged values come from different sources: "de" from the
        // default locale and "fr_FR" from the configuration.
        Locale.setDefault(Locale.GERMANY);
        ArcAndroidTool.GetLang();
        assertEquals("getLanguage:de|getConfigurationfr_FR|", logged());
    }

    @Test
    public void versionNameAndCodeComeFromTheManifest() {
        // The expected values are the ones the test build's manifest supplies for this app.
        assertEquals("1.0", ArcAndroidTool.GetAppVersionName(activity));
        assertEquals(1, ArcAndroidTool.GetAppVersionCode(activity));
    }

    /**
     * Every package gets version "2.0"/2; flags decide whether it counts as a system app, and a
     * null perms array means it requests no permissions.
     */
    private void install(String name, String label, int flags, String[] perms) {
        PackageInfo p = new PackageInfo();
        p.packageName = name;
        p.versionName = "2.0";
        p.versionCode = 2;
        p.requestedPermissions = perms;
        p.applicationInfo = new ApplicationInfo();
        p.applicationInfo.packageName = name;
        p.applicationInfo.nonLocalizedLabel = label;
        p.applicationInfo.flags = flags;
        shadowOf(activity.getPackageManager()).installPackage(p);
    }

    @Test
    public void getPackagesListsAndLogsAppsWithSystemAppsOnlyWhenAsked() {
        // A user app with two permissions next to a system app with none, so one call exercises
        // both the filter and the permissions log line.
        install("com.example.user", "User App", 0, new String[] {"android.permission.CAMERA", "android.permission.INTERNET"});
        install("com.example.sys", "Sys App", ApplicationInfo.FLAG_SYSTEM, null);

        List<ArcAndroidTool.PInfo> apps = ArcAndroidTool.getPackages(activity, false);
        // Each listed app must come back with an icon already loaded.
        for (ArcAndroidTool.PInfo app : apps) assertNotNull(app.icon);
        String log = logged();
        // The expected log shape is "PInfo: System:<flag>
        // <label>\t<package>\t<versionName>\t<versionCode>", then a separate message with each
        // permission followed by a newline.
        assertTrue(log.contains("PInfo: System:false User App\tcom.example.user\t2.0\t2|"
                + "permissions:android.permission.CAMERA\nandroid.permission.INTERNET\n|"));
        assertFalse(log.contains("com.example.sys"));

        ShadowLog.clear();
        // Asking for system apps must add exactly one entry, the Sys App; everything else stays
        // the same.
        assertEquals(apps.size() + 1, ArcAndroidTool.getPackages(activity, true).size());
        log = logged();
        // a package that requests no permission logs no permissions line
        assertTrue(log.contains("PInfo: System:true Sys App\tcom.example.sys\t2.0\t2|"));
        assertFalse(log.contains("com.example.sys\t2.0\t2|permissions"));
    }

    @Test
    public void unInstallPackageOpensTheUninstallScreen() {
        // The helper only starts the system uninstall screen with a "package:" URI; it does not
        // remove the package itself.
        ArcAndroidTool.UnInstallPackage(activity, "com.example.user");
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, started.getAction());
        assertEquals("package:com.example.user", started.getDataString());
    }

    @Test
    public void getRuningServiceListsRunningServices() {
        List<ActivityManager.RunningServiceInfo> services =
                Arrays.asList(new ActivityManager.RunningServiceInfo(), new ActivityManager.RunningServiceInfo());
        // The helper must hand back the same services the activity manager reports.
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setServices(services);
        assertEquals(services, ArcAndroidTool.GetRuningService(activity));
    }

    @Test
    public void getPidIsThisProcess() {
        // The shadow makes the process pid 4321, so the helper must read the pid of the current
        // process.
        ShadowProcess.setPid(4321);
        assertEquals(4321, ArcAndroidTool.GetPID());
    }

    @Test
    @Config(shadows = MemoryShadow.class)
    public void getMemRssLogsTheTotalPss() {
        ArcAndroidTool.GetMemRSS(activity);
        assertEquals("GetMemRSS total PSS:1234|", logged());
    }

    /**
     * A null state removes any network of that type; otherwise an available network of that type
     * is installed in the given state.
     */
    private void network(int type, NetworkInfo.State state) {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(type, state == null ? null
                : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.IDLE, type, 0, true, state));
    }

    @Test
    public void isInternetConnectByWifiOrMobileConnectedOrConnecting() {
        // Wi-Fi connected is enough even though mobile is down; the second case shows that a
        // mobile network that is only connecting also counts.
        network(ConnectivityManager.TYPE_WIFI, NetworkInfo.State.CONNECTED);
        network(ConnectivityManager.TYPE_MOBILE, NetworkInfo.State.DISCONNECTED);
        assertTrue(ArcAndroidTool.IsInternetConnect(activity));

        network(ConnectivityManager.TYPE_WIFI, NetworkInfo.State.DISCONNECTED);
        network(ConnectivityManager.TYPE_MOBILE, NetworkInfo.State.CONNECTING);
        assertTrue(ArcAndroidTool.IsInternetConnect(activity));
    }

    @Test
    public void isInternetConnectFalseWithNoNetworkAtAll() {
        // With neither network present the helper has to return false and not fail on missing
        // info.
        network(ConnectivityManager.TYPE_WIFI, null);
        network(ConnectivityManager.TYPE_MOBILE, null);
        assertFalse(ArcAndroidTool.IsInternetConnect(activity));
    }

    /**
     * Checks that no answer is waiting before the click, clicks the given button, and returns
     * whatever the poll reports afterwards.
     */
    private static int answer(int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(0, ArcAndroidTool.GetYesNODialogRet());
        dialog.getButton(button).performClick();
        // The dialog delivers button clicks through the main looper, so the listener has not run
        // until the looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
        return ArcAndroidTool.GetYesNODialogRet();
    }

    @Test
    public void yesNoDialogAnswerIsPolledAndReadOnce() {
        ArcAndroidTool.ShowYesNoDialog(activity, "Quit", "Really quit?");
        assertEquals("Really quit?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertEquals(1, answer(DialogInterface.BUTTON_POSITIVE));
        // A second read returns 0, so reading the answer consumes it: 1 means yes, 2 means no, 0
        // means nothing pending.
        assertEquals(0, ArcAndroidTool.GetYesNODialogRet());

        ArcAndroidTool.ShowYesNoDialog(activity, "Quit", "Sure?");
        assertEquals(2, answer(DialogInterface.BUTTON_NEGATIVE));
    }
}
