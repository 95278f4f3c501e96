// Stand-in for the Egret runtime (an engine and renderer, not rebuilt): it keeps the game's url and the
// registered interfaces, reports the running state, logs what the app sends to the game's script, and
// lets a run or a test play the game's script through callFromGame.
package org.egret.egretnativeandroid;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.FrameLayout;

import org.egret.runtime.launcherInterface.INativePlayer;

import java.util.HashMap;

public class EgretNativeAndroid {
    private static final String TAG = "EgretNativeAndroid";
    private final FrameLayout rootLayout;
    private final HashMap<String, INativePlayer.INativeInterface> interfaces = new HashMap<>();
    private String url;

    public EgretNativeAndroid(Context context) {
        rootLayout = new FrameLayout(context);
    }

    public boolean initialize(String url) {
        if (url == null || url.isEmpty()) {
            return false;
        }
        this.url = url;
        Log.i(TAG, "run game " + url);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callFromGame("@onState", "{\"state\":\"running\"}");
            }
        });
        return true;
    }

    public FrameLayout getRootFrameLayout() {
        return rootLayout;
    }

    public void setExternalInterface(String name, INativePlayer.INativeInterface nativeInterface) {
        interfaces.put(name, nativeInterface);
    }

    /** What the game's script receives. */
    public void callExternalInterface(String name, String message) {
        // This stub only logs; the Egret runtime passes the message to the script callback
        // registered under that name.
        Log.i(TAG, name + " " + message);
    }

    public void exitGame() {
        Log.i(TAG, "exit game " + url);
    }

    /** The game's script calling the interface registered under that name. */
    public void callFromGame(String name, String message) {
        INativePlayer.INativeInterface nativeInterface = interfaces.get(name);
        if (nativeInterface != null) {
            nativeInterface.callback(message);
        }
    }
}
