// Stand-in for the channel SDK (not rebuilt): holds the game's listener and hands it each result on the main thread.
package com.shjuhe.sdk.wrapper;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.shjuhe.sdk.ChannelSdkListener;

import java.util.HashMap;

public class ChannelListenerContainer {
    private static final ChannelListenerContainer INSTANCE = new ChannelListenerContainer();
    private ChannelSdkListener listener;

    public static ChannelListenerContainer getInstance() {
        return INSTANCE;
    }

    public void setListener(ChannelSdkListener listener) {
        this.listener = listener;
    }

    public void onResult(final int code, final String desc, final HashMap<String, Object> ext) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Log.i("ChannelSdk", "onResult " + code + " " + desc + " " + ext);
                listener.onResult(code, desc, ext);
            }
        });
    }
}
