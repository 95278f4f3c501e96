// Stand-in for the channel SDK (not rebuilt): the game's calls, handed to the channel plugin.
// startChatWeb and openCancellation open the SDK's own web pages, which are not rebuilt: they log what they got.
package com.shjuhe.sdk;

import android.app.Activity;
import android.util.Log;

import com.shjuhe.sdk.callback.ExitListener;
import com.shjuhe.sdk.config.Configurationer;
import com.shjuhe.sdk.manager.ChannelSdkManager;
import com.shjuhe.sdk.plugin.PluginProtocol;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkFunction {
    private static final String TAG = "SdkFunction";

    private static PluginProtocol plugin() {
        return ChannelSdkManager.getInstance().getPlugin();
    }

    private static String config(String key) {
        try {
            return Configurationer.getChannelConf().getValue(key).toString();
        } catch (JSONException e) {
            throw new IllegalStateException("channel config lacks " + key, e);
        }
    }

    public static void login(Activity activity) {
        plugin().login(activity);
    }

    public static void logout() {
        plugin().logout();
    }

    public static String getChannelName() {
        return config("channel_name");
    }

    public static HashMap<String, Object> getLoginData() {
        return ChannelSdkManager.getInstance().getLoginData();
    }

    public static void pay(HashMap<String, String> params) {
        try {
            JSONObject info = new JSONObject();
            info.put("extents", params.get("extend"));
            info.put("amount", params.get("amount"));
            info.put("orderid", params.get("order"));
            info.put("accountid", plugin().getPayData().optString("pt_user_id"));
            info.put("sign", ChannelSdkManager.md5(info.optString("extents") + info.optString("amount")
                    + info.optString("orderid") + info.optString("accountid")));
            plugin().pay(info);
        } catch (JSONException e) {
            Log.e(TAG, "pay failed", e);
        }
    }

    public static void uploadRole(Map info) {
        plugin().uploadRole(info);
    }

    public static boolean isChannelExit() {
        return Boolean.parseBoolean(config("channel_exit"));
    }

    public static void exit(ExitListener listener) {
        plugin().onExit(listener);
    }

    public static void startChatWeb(Activity activity, String userInfo, String uid, String roleName) {
        Log.i(TAG, "startChatWeb " + userInfo + " uid=" + uid + " role=" + roleName);
    }

    public static void openCancellation(Activity activity, JSONObject userInfo) {
        Log.i(TAG, "openCancellation " + userInfo);
    }
}
