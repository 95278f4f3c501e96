/*
 * Base for the game activity. onCreate keeps the wait layout and a main-looper Handler, then hands
 * over to the subclass through initTanWan. Subclasses supply login, the game URL lookup and
 * message handling. Once gameUrl is set, initialize starts the EgretNativeAndroid engine, moves
 * the wait layout above the engine's root view, and registers a state listener so that
 * onUpdateCompleted runs when the game reports "running".
 */
package com.galrizo.yinghe;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.xycqt.mobile.csmb.R;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.egret.runtime.launcherInterface.INativePlayer;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseActivity extends Activity {
    protected final String TAG = getClass().getSimpleName();
    protected Activity activity;
    protected EgretNativeAndroid nativeAndroid;
    protected String webUrl;
    protected String gameUrl;
    protected ViewGroup waitLayout;
    protected Handler waitHandler;
    protected boolean isLogout = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        waitLayout = findViewById(R.id.wait_layout);
        // Bound to the main looper, so a message sent from any thread reaches the subclass's
        // checkUIMsg on the UI thread.
        waitHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                checkUIMsg(msg);
            }
        };
        // Called last, after activity, waitLayout and waitHandler are set, so the subclass can
        // already use them.
        initTanWan();
    }

    protected abstract void login();

    protected abstract void initTanWan();

    protected abstract void getGameUrl();

    protected abstract void checkUIMsg(Message msg);

    protected void initButton() {
    }

    //启动游戏引擎
    protected void initialize() {
        nativeAndroid = new EgretNativeAndroid(this);
        // Registered before initialize, so the "@onState" callback is in place when the engine
        // starts.
        setExternalInterfaces();
        // On failure there is only a toast. The wait layout stays where it was and nativeAndroid
        // keeps the engine object.
        if (!nativeAndroid.initialize(gameUrl)) {
            Toast.makeText(this, R.string.init_failed, Toast.LENGTH_LONG).show();
            return;
        }
        ((ViewGroup) waitLayout.getParent()).removeView(waitLayout);
        FrameLayout root = nativeAndroid.getRootFrameLayout();
        root.addView(waitLayout);
        setContentView(root);
    }

    protected void setExternalInterfaces() {
        nativeAndroid.setExternalInterface("@onState", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                try {
                    // A message that is not JSON or lacks "state" throws JSONException and is only
                    // logged. Any state other than "running" is ignored.
                    if ("running".equals(new JSONObject(message).getString("state"))) {
                        onUpdateCompleted();
                    }
                } catch (JSONException e) {
                    Log.i(TAG, " onState message failed to analyze");
                }
            }
        });
    }

    protected void onUpdateCompleted() {
    }

    //登出后结束当前游戏，等待重新获取游戏地址
    protected void enterGame() {
        // Exits the running game only after a logout, and only once an engine exists.
        if (isLogout && nativeAndroid != null) {
            nativeAndroid.exitGame();
        }
    }
}
