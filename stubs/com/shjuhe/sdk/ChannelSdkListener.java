// Stand-in for the channel SDK (a sign-in and billing aggregator, not rebuilt): the game's result listener.
package com.shjuhe.sdk;

import java.util.HashMap;

public interface ChannelSdkListener {
    void onResult(int code, String desc, HashMap<String, Object> ext);
}
