/*
 * Robolectric tests that drive MainActivity end to end: the login button, the JSON commands the
 * game sends through "jsToNative", and pay, logout, account switch and exit through the channel
 * SDK. Most results are read back from log output by tag through ShadowLog, so the assertions
 * depend on the exact log text those classes write. The main looper runs on Robolectric's paused
 * fake clock while HTTP requests run on real threads against a local server, and pump lets both
 * sides advance. The helpers start, running and playing build up the state each test needs.
 */
package com.galrizo.yinghe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.sun.net.httpserver.HttpServer;
import com.xycqt.mobile.csmb.R;

import cn.gundam.sdk.shell.param.SDKParams;
import cn.uc.gamesdk.UCGameSdk;

import gameserver.GameServer;

import java.lang.reflect.Field;

import java.security.Permission;
import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import com.shjuhe.sdk.SdkFunction;
import com.shjuhe.sdk.callback.ExitListener;
import com.shjuhe.sdk.config.Configurationer;
import com.shjuhe.sdk.manager.ChannelSdkManager;

import org.json.JSONObject;

/** The app's jobs through MainActivity, with the stand-ins in stubs/ playing the SDKs, the game and its server. */
@RunWith(RobolectricTestRunner.class)
public class GameTest {
    /**
     * The address the app is expected to hold after a real login. running skips the lookup and
     * sets it directly. Its port matches the pay URL in payBody.
     */
    static final String GAME_URL = "http://127.0.0.1:18431/game/index.html?channel=uc";
    /**
     * Lets every permission through but turns System.exit into a SecurityException. A test can
     * then reach an exit path and still inspect the activity. Tests install it only around such a
     * call and reset it to null in finally.
     */
    static final SecurityManager NO_EXIT = new SecurityManager() {
        @Override
        public void checkPermission(Permission perm) {
        }

        @Override
        public void checkExit(int status) {
            throw new SecurityException("System.exit(" + status + ")");
        }
    };
    private HttpServer server;
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @After
    public void tearDown() {
        if (controller != null) {
            controller.destroy();
        }
        if (server != null) {
            server.stop(0);
        }
    }

    /** Runs the main looper on a fake clock while the app's own threads work in real time. */
    static void pump(int fakeMillis) throws InterruptedException {
        // Each 50 ms of fake time costs 10 ms of real sleep. For example, pump(6000) is 120
        // rounds, about 1.2 s of real time. The sleep gives background threads time to post their
        // results before the looper runs them. An argument below 50 does nothing.
        for (int i = 0; i < fakeMillis / 50; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    static String logs(String tag) {
        StringBuilder text = new StringBuilder();
        // Ends every message with a newline, so a test can match several consecutive log lines as
        // one string.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            text.append(item.msg).append('\n');
        }
        return text.toString();
    }

    static int count(String tag, String text) {
        // The split limit of -1 keeps trailing empty pieces, so the number of pieces minus one is
        // the number of occurrences even when the text ends the log. Pattern.quote makes "?" and
        // "{" literal. Example: "a x b x" split on "x" gives 3 pieces, so the count is 2.
        return logs(tag).split(java.util.regex.Pattern.quote(text), -1).length - 1;
    }

    void startServer() throws Exception {
        // The port is taken from the app's WEB_URL resource, so the server listens where the app
        // will ask.
        server = GameServer.start(Uri.parse(main.getString(R.string.WEB_URL)).getPort());
    }

    void start() {
        // setup runs create, start, resume and makes the activity visible, so MainActivity's
        // onCreate has already run when this returns.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
    }

    void tapLogin() throws InterruptedException {
        // The login button is expected to be the first child of the wait layout, which LaunchTest
        // also checks. Six fake seconds then let the login and the URL lookup finish.
        main.waitLayout.getChildAt(0).performClick();
        pump(6000);
    }

    /** Started, logged in and running the game. */
    void playing() throws Exception {
        // The server starts after the activity, and one fake second lets start-up settle before
        // the tap.
        start();
        startServer();
        pump(1000);
        tapLogin();
    }

    /** Started and running a game, with no user logged in. */
    void running() throws InterruptedException {
        start();
        // Sets gameUrl by hand and calls initialize, so a game runs with no login and no server.
        main.gameUrl = GAME_URL;
        main.initialize();
        pump(1000);
    }

    void game(String message) {
        // Plays the game calling native code. Native replies go out as "nativeToJs", which the
        // tests read from the EgretNativeAndroid log.
        main.nativeAndroid.callFromGame("jsToNative", message);
    }

    @Test
    public void loginButtonLogsInAndEntersTheGame() throws Exception {
        playing();
        String uid = (String) SdkFunction.getLoginData().get("uid");
        String token = (String) SdkFunction.getLoginData().get("token");
        assertTrue(logs("ChannelSdk").contains("onResult 0 login success {channel_sdk_version=1.0.0}"));
        assertEquals(GAME_URL, main.gameUrl);
        assertTrue(logs("EgretNativeAndroid").contains("run game " + main.gameUrl));
        FrameLayout root = main.nativeAndroid.getRootFrameLayout();
        // The wait layout must be the top child of the engine root.
        assertSame(main.waitLayout, root.getChildAt(root.getChildCount() - 1));
        // initCompleted is private, so it is read by reflection.
        Field initCompleted = MainActivity.class.getDeclaredField("initCompleted");
        initCompleted.setAccessible(true);
        assertEquals(true, initCompleted.get(main));

        game("{\"cmd\":\"removeWaitLayer\"}");
        assertEquals(View.INVISIBLE, main.waitLayout.getVisibility());
        // Removing the wait layer must not send login_name. It goes only after loading_completed,
        // carrying the SDK's uid and token as a JSON string nested inside body.
        assertFalse(logs("EgretNativeAndroid").contains("login_name"));
        game("{\"cmd\":\"loading_completed\"}");
        assertTrue(logs("EgretNativeAndroid").contains("nativeToJs {\"cmd\":\"login_name\",\"body\":\"{\\\"userID\\\":\\\""
                + uid + "\\\",\\\"userToke\\\":\\\"" + token + "\\\"}\"}"));
    }

    @Test
    public void loginBeforeInitFailsAndGameUrlIsRetriedUntilTheServerAnswers() throws Exception {
        // With no server running, the first tap must answer result 1 and no success, and the
        // second tap must succeed. gameUrl still stays null until a server answers, and after the
        // server starts, 3.5 fake seconds must be enough for a retry to fetch it.
        start();
        tapLogin();
        assertTrue(logs("ChannelSdk").contains("onResult 1 login failed"));
        assertEquals(0, count("ChannelSdk", "onResult 0"));
        tapLogin();
        assertEquals(1, count("ChannelSdk", "onResult 0"));
        assertNull(main.gameUrl);
        startServer();
        pump(3500);
        assertEquals(GAME_URL, main.gameUrl);
    }

    @Test
    public void loadingCompletedWithNoUserSendsNothing() throws Exception {
        running();
        game("{\"cmd\":\"loading_completed\"}");
        // With no user logged in, loading_completed still hides the wait layout but sends nothing
        // to the game.
        assertEquals(View.INVISIBLE, main.waitLayout.getVisibility());
        assertFalse(logs("EgretNativeAndroid").contains("nativeToJs"));
    }

    // The game's jsToNative commands

    @Test
    public void deviceInfoComesFromTheDevice() throws Exception {
        running();
        // Sticky, so a registerReceiver call with a null receiver returns this Intent. Level 37 of
        // scale 100 must come back as power 37.
        main.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 37).putExtra(BatteryManager.EXTRA_SCALE, 100));
        ConnectivityManager connectivity = main.getSystemService(ConnectivityManager.class);
        // Wi-Fi is connected at RSSI -75. The expected netLevel comes from the same
        // calculateSignalLevel(-75, 5) call that Utils makes, rather than a fixed number.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setRssi(-75);
        shadowOf(main.getSystemService(WifiManager.class)).setConnectionInfo(wifi);
        game("{\"cmd\":\"getPowerInfo\"}");
        // With no active network, the second reply must say "none" with level 0.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        game("{\"cmd\":\"getPowerInfo\"}");
        game("{\"cmd\":\"getNotchScreen\"}");
        // All three replies must appear consecutively and in this order. No display cutout is set
        // up, so isNotchScreen must be false.
        assertTrue(logs("EgretNativeAndroid").contains("nativeToJs {\"cmd\":\"setPowerInfo\",\"body\":\"{\\\"power\\\":37,"
                + "\\\"netName\\\":\\\"wifi\\\",\\\"netLevel\\\":" + WifiManager.calculateSignalLevel(-75, 5) + "}\"}\nnativeToJs {\"cmd\":\"setPowerInfo\",\"body\":\"{\\\"power\\\":37,"
                + "\\\"netName\\\":\\\"none\\\",\\\"netLevel\\\":0}\"}\nnativeToJs {\"cmd\":\"isNotchScreen\",\"body\":false}"));
    }

    @Test
    public void openUrlOffersABrowserAndCopyFillsTheClipboard() throws Exception {
        running();
        game("{\"cmd\":\"openUrl\",\"body\":{\"url\":\"https://example.com/news\"}}");
        // The URL must go out wrapped in a chooser around an ACTION_VIEW Intent, not as a bare
        // view Intent.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("https://example.com/news"), view.getData());
        // Non-ASCII text must reach the clipboard unchanged.
        game("{\"cmd\":\"copy\",\"body\":{\"copyString\":\"礼包码ABC\"}}");
        ClipboardManager clipboard = main.getSystemService(ClipboardManager.class);
        assertEquals("礼包码ABC", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    /**
     * Builds a submitExtendData command in which only dataType and roleID vary. Every value except
     * dataType is a string.
     */
    static String role(int dataType, String roleId) {
        return "{\"cmd\":\"submitExtendData\",\"body\":{\"dataType\":" + dataType + ",\"serverID\":\"7\",\"serverName\":\"一区\","
                + "\"roleID\":\"" + roleId + "\",\"roleName\":\"侠客\",\"roleLevel\":\"12\",\"moneyNum\":\"100\","
                + "\"roleGender\":\"1\",\"professionid\":\"2\",\"profession\":\"剑客\"}}";
    }

    @Test
    public void roleDataReachesTheChannelOnlyForCreateStartAndUpgrade() throws Exception {
        running();
        // dataType 3 must be passed on, with roleID stored as roleId, serverID as zoneId,
        // serverName as zoneName, and roleCTime as a positive number in a string.
        game(role(3, "role-start"));
        SDKParams roleData = UCGameSdk.defaultSdk().getRoleData();
        assertEquals("role-start", roleData.get("roleId"));
        assertEquals("侠客", roleData.get("roleName"));
        assertEquals("12", roleData.get("roleLevel"));
        assertEquals("7", roleData.get("zoneId"));
        assertEquals("一区", roleData.get("zoneName"));
        assertTrue(Long.parseLong((String) roleData.get("roleCTime")) > 0);
        // Neither dataType 5 nor 9 may reach submitRoleData, so the stored role must still be the
        // first one.
        game(role(5, "role-five"));
        game(role(9, "role-nine"));
        assertEquals("role-start", UCGameSdk.defaultSdk().getRoleData().get("roleId"));
    }

    @Test
    public void chatAndDeletionGetTheLoggedInUser() throws Exception {
        playing();
        String uid = (String) SdkFunction.getLoginData().get("uid");
        game("{\"cmd\":\"startChatWeb\",\"body\":{\"role_name\":\"侠客\",\"level\":\"12\",\"vip\":\"3\",\"server_name\":\"一区\"}}");
        game("{\"cmd\":\"delete\",\"body\":{\"role_name\":\"侠客\",\"server_id\":\"7\",\"server_name\":\"一区\",\"level\":\"12\"}}");
        // Both calls must carry the logged-in uid. The chat body gains game_name, and the deletion
        // body gains an empty "extend".
        assertTrue(logs("SdkFunction").contains("startChatWeb {\"game_name\":\"大侠2\",\"level\":\"12\",\"vip\":\"3\","
                + "\"server_name\":\"一区\"} uid=" + uid + " role=侠客\nopenCancellation {\"uid\":\"" + uid
                + "\",\"role_name\":\"侠客\",\"server_id\":\"7\",\"server_name\":\"一区\",\"level\":\"12\",\"extend\":\"\"}"));
    }

    @Test
    public void reStartGameRunsANewGameAndCloseGameEndsTheApp() throws Exception {
        running();
        Object first = main.nativeAndroid;
        game("{\"cmd\":\"reStartGame\"}");
        // reStartGame must replace the engine object. The log must show run, exit, run of the same
        // URL in that order.
        assertTrue(first != main.nativeAndroid);
        assertEquals("run game " + GAME_URL + "\nexit game " + GAME_URL + "\nrun game " + GAME_URL + "\n", logs("EgretNativeAndroid"));
        System.setSecurityManager(NO_EXIT);
        try {
            // closeGame must finish the activity and then call System.exit, which NO_EXIT turns
            // into the SecurityException caught below. Returning normally fails the test.
            game("{\"cmd\":\"closeGame\"}");
            fail("the process goes on");
        } catch (SecurityException expected) {
            assertTrue(main.isFinishing());
        } finally {
            System.setSecurityManager(null);
        }
    }

    @Test
    public void badMessagesChangeNothing() throws Exception {
        running();
        // Of these four bad messages, exactly three must log "failed to analyze". None of them may
        // start an activity or reply to the game.
        game("not json");
        game("{\"cmd\":\"openUrl\",\"body\":{}}");
        game("{\"cmd\":\"setRestartTime\",\"body\":{\"time\":\"soon\"}}");
        game("{\"cmd\":\"nothingLikeThis\"}");
        assertEquals(3, count("MainActivity", "failed to analyze"));
        assertNull(shadowOf(main).getNextStartedActivity());
        assertFalse(logs("EgretNativeAndroid").contains("nativeToJs"));
    }

    // Pay, log out, switch account and exit, through the UC plugin

    @Test
    public void logoutEndsTheGameAndLogsInAgainAfterTheRestartTime() throws Exception {
        playing();
        // With a 2000 ms restart time, one fake second after logout the game has exited and the
        // URL has been requested only once. Six more seconds must bring another request and a
        // second successful login.
        game("{\"cmd\":\"setRestartTime\",\"body\":{\"time\":2000}}");
        game("{\"cmd\":\"logout\"}");
        pump(1000);
        assertTrue(logs("ChannelSdk").contains("onResult 7"));
        assertTrue(logs("EgretNativeAndroid").contains("exit game"));
        assertEquals(1, count("MainActivity", "?channel=uc"));
        pump(6000);
        assertTrue(count("MainActivity", "?channel=uc") > 1);
        assertEquals(2, count("ChannelSdk", "onResult 0"));
    }

    /**
     * Builds a nativePay command. lastField lets a test include roleLevel or pass an empty string
     * to leave it out.
     */
    static String payBody(String lastField) {
        return "{\"cmd\":\"nativePay\",\"body\":{\"url\":\"http://127.0.0.1:18431/v1/pay/order/h5?product=p6\",\"uid\":\"u\","
                + "\"productId\":\"p6\",\"productName\":\"60钻石\",\"price\":\"6\",\"roleId\":\"r1\",\"roleName\":\"侠客\","
                + "\"serverId\":\"7\",\"serverName\":\"一区\"" + lastField + "}}";
    }

    @Test
    public void payAnswersUnpaidUnlessTheOrderIsCreated() throws Exception {
        playing();
        String uid = (String) SdkFunction.getLoginData().get("uid");
        // The pay call must show up under tag "sdkiiiii" with the user's uid as accountId, an
        // order id starting "YH" and amount 6. With no order created, the channel must answer
        // result 3.
        game(payBody(",\"roleLevel\":\"12\""));
        pump(1000);
        String pay = logs("sdkiiiii");
        assertTrue(pay.contains("accountId=" + uid));
        assertTrue(pay.contains("cpOrderId=YH"));
        assertTrue(pay.contains("amount=6"));
        assertTrue(logs("ChannelSdk").contains("onResult 3 pay cancel {channel_sdk_version=1.0.0}"));

        // This time the pay creates an order, so result 5 must follow and the cancel count must
        // stay at 1.
        UCGameSdk.defaultSdk().setNextPayCreatesOrder(true);
        game(payBody(",\"roleLevel\":\"12\""));
        pump(1000);
        assertTrue(logs("ChannelSdk").contains("onResult 5 pay success {channel_sdk_version=1.0.0}"));
        assertEquals(1, count("ChannelSdk", "pay cancel"));

        // Without roleLevel, and then also without uid, pay must still go out, raising the "uc
        // pay" count to 2 and then 3.
        game(payBody(""));
        pump(1000);
        assertEquals(2, count("sdkiiiii", "uc pay"));

        game(payBody(",\"roleLevel\":\"12\"").replace("\"uid\":\"u\",", ""));
        pump(1000);
        assertEquals(3, count("sdkiiiii", "uc pay"));
    }

    @Test
    public void switchAccountLogsOutAndInAgain() throws Exception {
        playing();
        // Dispatching event 23 must produce result 10 and a second successful login.
        UCGameSdk.defaultSdk().dispatch(23, "switch-sid");
        pump(6000);
        assertTrue(logs("ChannelSdk").contains("onResult 10"));
        assertEquals(2, count("ChannelSdk", "onResult 0"));

        // Only the first logout after the switch may log "logout for switch", though each logout
        // gives result 7.
        game("{\"cmd\":\"logout\"}");
        pump(6000);
        assertEquals(1, count("sdkiiiii", "logout for switch"));
        assertEquals(1, count("ChannelSdk", "onResult 7"));
        game("{\"cmd\":\"logout\"}");
        pump(6000);
        assertEquals(1, count("sdkiiiii", "logout for switch"));
        assertEquals(2, count("ChannelSdk", "onResult 7"));

        // accountSwitch through the plugin must also give result 7. Once the activity is
        // destroyed, event 13 must add no further result 7.
        ChannelSdkManager.getInstance().getPlugin().accountSwitch(main);
        pump(6000);
        assertEquals(3, count("ChannelSdk", "onResult 7"));
        controller.destroy();
        controller = null;
        UCGameSdk.defaultSdk().dispatch(13, null);
        pump(100);
        assertEquals(3, count("ChannelSdk", "onResult 7"));
    }

    @Test
    public void backKeyUsesTheChannelExitDialog() throws Exception {
        start();
        pump(1000);
        System.setSecurityManager(NO_EXIT);
        try {
            // With the default config, back goes to the channel's exit, which must finish the
            // activity and then exit. The caught exception is NO_EXIT's SecurityException.
            main.onBackPressed();
            fail("the process goes on");
        } catch (RuntimeException expected) {
            assertTrue(main.isFinishing());
        } finally {
            System.setSecurityManager(null);
        }
        final boolean[] cancelled = {false};
        // Event 16 must reach the listener passed to SdkFunction.exit as onCancel.
        SdkFunction.exit(new ExitListener() {
            @Override
            public void onConfirm() {
            }

            @Override
            public void onCancel() {
                cancelled[0] = true;
            }
        });
        UCGameSdk.defaultSdk().dispatch(16, null);
        assertTrue(cancelled[0]);
    }

    @Test
    public void backKeyShowsTheGamesOwnDialogWhenTheChannelHasNone() throws Exception {
        start();
        pump(1000);
        // Turns channel_exit off in the private channel config by reflection, so back must show
        // the app's own AlertDialog.
        Field conf = Configurationer.class.getDeclaredField("conf");
        conf.setAccessible(true);
        ((JSONObject) conf.get(Configurationer.getChannelConf())).put("channel_exit", false);
        main.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("确认退出游戏？", shadowOf(dialog).getTitle());
        // The negative button must leave the activity running, and the positive one must finish
        // it. idle runs the work the click posted.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(main.isFinishing());
        main.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());
    }
}
