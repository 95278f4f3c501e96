// Stand-in for the channel SDK (not rebuilt): hands the main activity to the channel plugin.
package com.shjuhe.sdk;

import android.app.Activity;

import com.shjuhe.sdk.manager.ChannelSdkManager;

public class ChannelSdk {
    private static final ChannelSdk INSTANCE = new ChannelSdk();

    public static ChannelSdk getInstance() {
        return INSTANCE;
    }

    public void initMainActivity(Activity activity) {
        ChannelSdkManager.getInstance().getPlugin().initActivity(activity);
    }
}
