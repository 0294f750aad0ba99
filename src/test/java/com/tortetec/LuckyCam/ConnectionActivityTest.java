/*
 * Drives the launch activity ConnectionActivity against a camera started fresh by CameraRule. It
 * covers consent, the Wi-Fi request, the connection attempt with its commands, the copy dialog,
 * and the help, introduction and drawer pages. The static flag connecting is read and reset by
 * reflection. Tests wait for it to turn false before pausing and resuming, so the resume begins a
 * new attempt. Wi-Fi is simulated by calling onAvailable on the callback the app registered with
 * the shadow ConnectivityManager. The app's replies are then awaited on the main looper through
 * CameraRule.
 */
package com.tortetec.LuckyCam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.os.Looper;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import com.tortetec.update.net.NetMonitor;

import unnamed.AppConfig;
import unnamed.ConfigManager;

/** The start screen's jobs, from the launcher, against the camera stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ConnectionActivityTest {
    /**
     * A fresh camera per test. Its fields key, copyPending, copyError, locked and features change
     * what the app receives.
     */
    @Rule
    public CameraRule rule = new CameraRule();

    private ActivityController<ConnectionActivity> controller;
    private ConnectionActivity activity;

    /**
     * These are static, so each test starts from false whatever an earlier test left behind.
     */
    @Before
    public void reset() {
        AppConfig.isEnterMain = false;
        AppConfig.displayPhotoMode = false;
        AppConfig.displayCopyFunction = false;
        ReflectionHelpers.setStaticField(ConnectionActivity.class, "connecting", false);
    }

    /**
     * Stored before setup because the activity acts on it while starting. False shows the privacy
     * dialog; true sets connecting at once.
     */
    private void start(boolean consent) {
        ConfigManager.getInstance().putBoolean("user_privacy_grante", consent);
        controller = Robolectric.buildActivity(ConnectionActivity.class).setup();
        activity = controller.get();
    }

    private static boolean connecting() {
        return ReflectionHelpers.getStaticField(ConnectionActivity.class, "connecting");
    }

    private ConnectivityManager.NetworkCallback wifiRequest() {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        Set<ConnectivityManager.NetworkCallback> callbacks = shadowOf(cm).getNetworkCallbacks();
        // Takes the first registered callback, or null when the app has requested no network yet.
        return callbacks.isEmpty() ? null : callbacks.iterator().next();
    }

    /** The system answers the Wi-Fi request: the network is available. */
    private void wifiAvailable() {
        // Throws a NullPointerException when nothing is registered, which fails the test where
        // Wi-Fi was expected.
        wifiRequest().onAvailable(ShadowNetwork.newInstance(1));
    }

    private Intent awaitStarted(Activity from) {
        // One-element array so the lambda can hand back the intent it took. getNextStartedActivity
        // removes it, so a second call would not see it.
        Intent[] next = new Intent[1];
        CameraRule.idleUntil("an activity started", () -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    /**
     * Idles the main looper so work posted by the click runs, then returns the started intent or
     * null.
     */
    private Intent click(Activity in, int id) {
        in.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(in).getNextStartedActivity();
    }

    private boolean requested(String cmd) {
        // Matches cmd=X as a substring of each request string the camera recorded.
        return rule.camera.requests.stream().anyMatch(r -> r.contains("cmd=" + cmd));
    }

    private static String text(int resId) {
        return RuntimeEnvironment.getApplication().getString(resId);
    }

    @Test
    public void launcherShowsTheStartScreenAndAsksForConsent() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.tortetec.LuckyCam");
        assertEquals(ConnectionActivity.class.getName(), launch.getComponent().getClassName());
        start(false);
        assertEquals("LuckyCam (1.0)", ((TextView) activity.findViewById(R.id.textView_system_APP_version)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.rg_photo2).getVisibility());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof CustomDialog && dialog.isShowing());
        assertEquals(text(R.string.tips), ((TextView) dialog.findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void consentIsStoredOnlyByAccept() {
        start(false);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // positiveButton only closes the dialog: consent stays false and no Wi-Fi request is made.
        // negativeButton stores consent and starts the request.
        dialog.findViewById(R.id.positiveButton).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(ConfigManager.getInstance().getBoolean("user_privacy_grante"));
        assertNull(wifiRequest());

        // The dialog comes back on resume because consent is still false.
        controller.pause().resume();
        assertTrue("shown again on resume", dialog.isShowing());
        dialog.findViewById(R.id.negativeButton).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(ConfigManager.getInstance().getBoolean("user_privacy_grante"));
        assertNotNull("accept connects", wifiRequest());
    }

    @Test
    public void privacyLinksAndDrawerRowsOpenTheirPages() {
        start(false);
        Spanned message = (Spanned) ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText();
        // Two links, privacy first then user, matched by index with types, rows, titles and texts.
        ClickableSpan[] links = message.getSpans(0, message.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        String[] types = {"privacy", "user"};
        int[] rows = {R.id.relativeLayout_private, R.id.relativeLayout_user};
        int[] titles = {R.string.content2, R.string.content4};
        int[] texts = {R.string.content5, R.string.content6};
        for (int i = 0; i < 2; i++) {
            assertEquals(text(titles[i]), message.subSequence(message.getSpanStart(links[i]), message.getSpanEnd(links[i])).toString());
            // The link and the drawer row both start IntroductionActivity with the same type. The
            // link's intent is then opened to check its title, text and back button.
            links[i].onClick(null);
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(IntroductionActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(types[i], intent.getStringExtra("type"));
            assertEquals(types[i], click(activity, rows[i]).getStringExtra("type"));

            IntroductionActivity page = Robolectric.buildActivity(IntroductionActivity.class, intent).setup().get();
            assertEquals(text(titles[i]), ((TextView) page.findViewById(R.id.title)).getText().toString());
            assertEquals(text(texts[i]), ((TextView) page.findViewById(R.id.text)).getText().toString());
            page.findViewById(R.id.iv_faq_back).performClick();
            assertTrue(page.isFinishing());
        }
    }

    @Test
    public void connectHandshakesReadsTheCameraAndOpensMain() {
        start(true);
        // With consent stored, connecting is true before any network is available.
        assertTrue(connecting());
        wifiAvailable();
        Intent main = awaitStarted(activity);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(main.getBooleanExtra("isEnterMain", false));
        // All three commands reached the camera, and the flags set from its answers are all true.
        assertTrue(requested("9999") && requested("3002") && requested("3031"));
        assertTrue(AppConfig.displayCopyFunction && AppConfig.dualStorage && AppConfig.hasParam3010);
        assertFalse("9950 status 0: no copy dialog", ShadowDialog.getLatestDialog() instanceof CopyListDialog);
        // Lets the attempt end so no worker is still running when the rule stops the camera.
        CameraRule.idleUntil("attempt over", () -> !connecting());
    }

    @Test
    public void refusedHandshakeStaysAndALaterResumeConnects() {
        // A key other than CryptUtil.KEY makes the camera refuse. The attempt ends with no
        // activity started and no 3002 request.
        rule.camera.key = "not the app's key";
        start(true);
        wifiAvailable();
        CameraRule.idleUntil("handshake refused", () -> !connecting());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(requested("3002"));

        rule.camera.key = com.pelveren.crypt.CryptUtil.KEY;
        // With the right key back, pause and resume start a fresh attempt, and a new onAvailable
        // completes it.
        controller.pause().resume();
        assertTrue("resume starts a new attempt", connecting());
        wifiAvailable();
        assertEquals(MainActivity.class.getName(), awaitStarted(activity).getComponent().getClassName());
    }

    /** The platform refuses a callback that is still registered; the host's own shadow lets it pass. */
    @Implements(ConnectivityManager.class)
    public static class StrictConnectivityManager extends ShadowConnectivityManager {
        @Implementation
        protected void requestNetwork(NetworkRequest request, ConnectivityManager.NetworkCallback callback) {
            // The same callback object still in the shadow's set means the app requested again
            // without unregistering. The throw turns that into a failed test.
            if (getNetworkCallbacks().contains(callback)) {
                throw new IllegalArgumentException("NetworkCallback was already registered");
            }
            super.requestNetwork(request, callback);
        }
    }

    @Test
    @Config(shadows = StrictConnectivityManager.class)
    public void afterAFailedAttemptOrTheCopyDialogAResumeRequestsWifiAgain() {
        rule.camera.key = "not the app's key";
        start(true);
        wifiAvailable();
        CameraRule.idleUntil("handshake refused", () -> !connecting());
        rule.camera.key = com.pelveren.crypt.CryptUtil.KEY;
        rule.camera.copyPending = true;
        controller.pause().resume();
        wifiAvailable();
        CameraRule.idleUntil("copy dialog", () -> ShadowDialog.getLatestDialog() instanceof CopyListDialog);
        CameraRule.idleUntil("attempt over", () -> !connecting());
        controller.pause().resume();
        // The second resume must both start an attempt and register a request that the strict
        // shadow accepted.
        assertTrue("a new attempt", connecting());
        assertNotNull(wifiRequest());
    }

    @Test
    public void recreatedWhileWaitingForWifiItStillConnects() {
        start(true);
        assertTrue(connecting());
        // Rebuilds the activity while the Wi-Fi request is pending. The new instance must register
        // its own callback and finish the connection.
        controller.recreate();
        activity = controller.get();
        assertNotNull("the new instance requests Wi-Fi", wifiRequest());
        wifiAvailable();
        assertEquals(MainActivity.class.getName(), awaitStarted(activity).getComponent().getClassName());
    }

    @Test
    public void netMonitorAfterReleaseAndInitRequestsAgainAndReplaysNothingStale() {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetMonitor monitor = NetMonitor.getInstance();
        List<String> events = new ArrayList<>();
        NetMonitor.NetRequestCallback listener = new NetMonitor.NetRequestCallback() {
            @Override
            public void onAvailable(int type, Network network) {
                events.add(type + " available");
            }

            @Override
            public void onLost(int type, Network network) {
                events.add(type + " lost");
            }
        };
        // For each type: listen and deliver onAvailable, release, then init and listen again. The
        // second listen must replay nothing and register exactly one callback, which then delivers
        // onLost alone.
        for (int type : new int[]{NetMonitor.NET_CELLULAR, NetMonitor.NET_WIFI}) {
            monitor.init(context);
            monitor.listen(type, listener);
            // The type also serves as the network id, so each loop uses its own Network.
            shadowOf(cm).getNetworkCallbacks().iterator().next().onAvailable(ShadowNetwork.newInstance(type));
            monitor.release();
            events.clear();
            monitor.init(context);
            monitor.listen(type, listener);
            assertEquals("nothing stale replayed", new ArrayList<>(), events);
            // A size of 1 shows that release removed the first callback and init registered one
            // new callback.
            assertEquals("requested again", 1, shadowOf(cm).getNetworkCallbacks().size());
            shadowOf(cm).getNetworkCallbacks().iterator().next().onLost(ShadowNetwork.newInstance(type));
            assertEquals(List.of(type + " lost"), events);
            monitor.release();
            events.clear();
        }
    }

    @Test
    public void photoButtonFollowsWhether3002Lists1002() {
        // First attempt with the camera's default features shows the button. After 1002 is
        // removed, the next attempt hides it.
        start(true);
        wifiAvailable();
        awaitStarted(activity);
        CameraRule.idleUntil("attempt over", () -> !connecting());
        // The button state is checked after resume. That same resume starts the next attempt,
        // which the second onAvailable completes.
        controller.pause().resume();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rg_photo2).getVisibility());

        rule.camera.features.remove("1002");
        wifiAvailable();
        awaitStarted(activity);
        CameraRule.idleUntil("attempt over", () -> !connecting());
        controller.pause().resume();
        assertEquals(View.GONE, activity.findViewById(R.id.rg_photo2).getVisibility());
    }

    /** Runs the copy dialog's 1 s polls until the camera is done. */
    private Intent pollCopy() {
        Intent[] next = new Intent[1];
        // runUntil, not idleUntil, so the dialog's delayed polls come due as looper time moves on.
        CameraRule.runUntil("copy done", () -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    @Test
    public void copyAtConnectPollsTo100ThenOpensMain() {
        // With a copy pending, the app shows CopyListDialog and polls until the camera is done.
        // Only then does it open MainActivity, and the camera clears copyPending.
        rule.camera.copyPending = true;
        start(true);
        wifiAvailable();
        CameraRule.idleUntil("copy dialog", () -> ShadowDialog.getLatestDialog() instanceof CopyListDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        Intent main = pollCopy();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertFalse(rule.camera.copyPending);
        CameraRule.idleUntil("dialog closed", () -> !dialog.isShowing());
    }

    @Test
    public void copyErrorShowsItsToastAndClosesTheDialog() {
        rule.camera.copyPending = true;
        // The camera ends the copy with this code, and the app answers with the copy_error_full_sd
        // toast.
        rule.camera.copyError = 9952;
        start(true);
        wifiAvailable();
        CameraRule.idleUntil("copy dialog", () -> ShadowDialog.getLatestDialog() instanceof CopyListDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns once an activity starts, so one is started after the error as well.
        pollCopy();
        CameraRule.idleUntil("dialog closed", () -> !dialog.isShowing());
        assertEquals(text(R.string.copy_error_full_sd), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void helpOpensEachSectionWithEnglishPictures() {
        start(false);
        Intent titles = click(activity, R.id.set_help);
        assertEquals(HelpTitleActivity.class.getName(), titles.getComponent().getClassName());
        assertNull("a second tap within 2 s is ignored", click(activity, R.id.set_help));

        HelpTitleActivity menu = Robolectric.buildActivity(HelpTitleActivity.class, titles).setup().get();
        int[] rows = {R.id.title1, R.id.title2, R.id.title3};
        int[] sections = {R.id.show_version1, R.id.show_version2, R.id.show_version3};
        int[] headers = {R.string.app_use1, R.string.app_use2, R.string.app_use3};
        int[] images = {R.id.hint3_help_wifi_iv, R.id.hint2_help_q1_iv, R.id.iv_hint};
        int[] pictures = {R.mipmap.help_wifi_en, R.mipmap.help_q1_en, R.mipmap.help_video_en};
        for (int i = 0; i < 3; i++) {
            // Row i opens AppHelpActivity with type i+1. For example, title2 gives "2", which
            // shows only show_version2 with help_q1_en on hint2_help_q1_iv.
            Intent intent = click(menu, rows[i]);
            assertEquals(String.valueOf(i + 1), intent.getStringExtra("type"));
            AppHelpActivity help = Robolectric.buildActivity(AppHelpActivity.class, intent).setup().get();
            assertEquals(text(headers[i]), ((TextView) help.findViewById(R.id.file)).getText().toString());
            for (int s = 0; s < 3; s++) {
                assertEquals(s == i, help.findViewById(sections[s]).isShown());
            }
            // getCreatedFromResId names the drawable resource loaded. The default locale gives the
            // _en pictures.
            assertEquals(pictures[i], shadowOf(((ImageView) help.findViewById(images[i])).getDrawable()).getCreatedFromResId());
            help.findViewById(R.id.iv_back_normal).performClick();
            assertTrue(help.isFinishing());
        }
    }

    @Test
    @Config(qualifiers = "zh")
    public void helpPicturesAreChineseInAChineseLocale() {
        // Type "2" built directly. In a zh locale both hint2 images load the resources without the
        // _en suffix.
        Intent intent = new Intent().putExtra("type", "2");
        AppHelpActivity help = Robolectric.buildActivity(AppHelpActivity.class, intent).setup().get();
        assertEquals(R.mipmap.help_q1, shadowOf(((ImageView) help.findViewById(R.id.hint2_help_q1_iv)).getDrawable()).getCreatedFromResId());
        assertEquals(R.mipmap.help_wifi, shadowOf(((ImageView) help.findViewById(R.id.hint2_help_wifi_iv)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void bottomBarDrawerAndWifiHintDoTheirJobs() {
        AppConfig.displayPhotoMode = true;
        start(false);
        // Without a camera, both the bottom-bar file button and the drawer row open
        // LocalFileActivity with connect "0".
        for (int id : new int[]{R.id.rg_file2, R.id.set_local}) {
            Intent local = click(activity, id);
            assertEquals(LocalFileActivity.class.getName(), local.getComponent().getClassName());
            assertEquals("0", local.getStringExtra("connect"));
        }
        for (int id : new int[]{R.id.rg_recoder2, R.id.rg_photo2}) {
            // Reset so each button's check sees only its own toast. Recorder and photo start
            // nothing and show toast_introduce.
            ShadowToast.reset();
            assertNull(click(activity, id));
            assertEquals(text(R.string.toast_introduce), ShadowToast.getTextOfLatestToast());
        }
        // The touch area opens the system Wi-Fi settings.
        assertEquals(Settings.ACTION_WIFI_SETTINGS, click(activity, R.id.touch).getAction());

        click(activity, R.id.rg_setting2);
        // The settings button only toasts the version, joined to its label by a full-width colon.
        assertEquals(text(R.string.set_app_version) + "：LuckyCam (1.0)", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backOnceToastsAndOnlyTwiceWithinTwoSecondsExits() throws InterruptedException {
        start(false);
        activity.onBackPressed();
        assertEquals(text(R.string.toast_exit_app), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // A second press later than 2 s only restarts the window (a press within it calls System.exit).
        Thread.sleep(2100);
        activity.onBackPressed();
        // A second toast means the late press restarted the window instead of exiting.
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void wifiBroadcastConnectsOnlyWithConsentAndNeverAsks() {
        start(false);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Consent is declined first, so the broadcast below must neither show the dialog again nor
        // request Wi-Fi.
        dialog.findViewById(R.id.positiveButton).performClick();
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Reports Wi-Fi as connected, so the broadcast finds a connected network.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        Intent change = new Intent("android.net.conn.CONNECTIVITY_CHANGE");
        activity.sendBroadcast(change);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertNull(wifiRequest());

        // Consent stored directly, without the dialog: the same broadcast now registers the
        // request.
        ConfigManager.getInstance().putBoolean("user_privacy_grante", true);
        activity.sendBroadcast(change);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(wifiRequest());
    }

    @Test
    public void multitaskDownloadOpensWithItsEmptyList() {
        // Opened with an empty intent, the page sets a layout manager and shows no rows.
        Activity page = Robolectric.buildActivity(MulitaskDoownloadActivity.class, new Intent()).setup().get();
        RecyclerView list = page.findViewById(R.id.dialog_recycler);
        assertNotNull(list.getLayoutManager());
        assertEquals(0, list.getChildCount());
    }
}
