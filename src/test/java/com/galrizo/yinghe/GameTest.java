package com.galrizo.yinghe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.sun.net.httpserver.HttpServer;
import com.xycqt.mobile.csmb.R;

import gameserver.GameServer;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import com.shjuhe.sdk.SdkFunction;

/** The app's jobs through MainActivity, with the stand-ins in stubs/ playing the SDKs, the game and its server. */
@RunWith(RobolectricTestRunner.class)
public class GameTest {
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
        for (int i = 0; i < fakeMillis / 50; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    static String logs(String tag) {
        StringBuilder text = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            text.append(item.msg).append('\n');
        }
        return text.toString();
    }

    static int count(String tag, String text) {
        return logs(tag).split(java.util.regex.Pattern.quote(text), -1).length - 1;
    }

    void startServer() throws Exception {
        server = GameServer.start(Uri.parse(main.getString(R.string.WEB_URL)).getPort());
    }

    void start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
    }

    void tapLogin() throws InterruptedException {
        main.waitLayout.getChildAt(0).performClick();
        pump(6000);
    }

    /** Started, logged in and running the game. */
    void playing() throws Exception {
        start();
        startServer();
        pump(1000);
        tapLogin();
    }

    void game(String message) {
        main.nativeAndroid.callFromGame("jsToNative", message);
    }

    @Test
    public void loginButtonLogsInAndEntersTheGame() throws Exception {
        playing();
        String uid = (String) SdkFunction.getLoginData().get("uid");
        String token = (String) SdkFunction.getLoginData().get("token");
        assertTrue(logs("ChannelSdk").contains("onResult 0 login success {channel_sdk_version=1.0.0}"));
        assertEquals("http://127.0.0.1:18431/game/index.html?channel=uc", main.gameUrl);
        assertTrue(logs("EgretNativeAndroid").contains("run game " + main.gameUrl));
        FrameLayout root = main.nativeAndroid.getRootFrameLayout();
        assertSame(main.waitLayout, root.getChildAt(root.getChildCount() - 1));
        java.lang.reflect.Field initCompleted = MainActivity.class.getDeclaredField("initCompleted");
        initCompleted.setAccessible(true);
        assertEquals(true, initCompleted.get(main));

        game("{\"cmd\":\"removeWaitLayer\"}");
        assertEquals(View.INVISIBLE, main.waitLayout.getVisibility());
        assertFalse(logs("EgretNativeAndroid").contains("login_name"));
        game("{\"cmd\":\"loading_completed\"}");
        assertTrue(logs("EgretNativeAndroid").contains("nativeToJs {\"cmd\":\"login_name\",\"body\":\"{\\\"userID\\\":\\\""
                + uid + "\\\",\\\"userToke\\\":\\\"" + token + "\\\"}\"}"));
    }

    @Test
    public void loginBeforeInitFailsAndGameUrlIsRetriedUntilTheServerAnswers() throws Exception {
        start();
        tapLogin();
        assertTrue(logs("ChannelSdk").contains("onResult 1 login failed"));
        assertEquals(0, count("ChannelSdk", "onResult 0"));
        tapLogin();
        assertEquals(1, count("ChannelSdk", "onResult 0"));
        assertNull(main.gameUrl);
        startServer();
        pump(3500);
        assertEquals("http://127.0.0.1:18431/game/index.html?channel=uc", main.gameUrl);
    }

    @Test
    public void loadingCompletedWithNoUserSendsNothing() throws Exception {
        start();
        main.gameUrl = "http://127.0.0.1:18431/game/index.html?channel=uc";
        main.initialize();
        pump(1000);
        game("{\"cmd\":\"loading_completed\"}");
        assertEquals(View.INVISIBLE, main.waitLayout.getVisibility());
        assertFalse(logs("EgretNativeAndroid").contains("nativeToJs"));
    }
}
