// Stand-in for the channel SDK (a sign-in and billing aggregator, not rebuilt): makes the channel plugin
// named in the config and turns the plugin's channel results into the game's result codes.
package com.shjuhe.sdk.manager;

import android.util.Log;

import com.shjuhe.sdk.config.Configurationer;
import com.shjuhe.sdk.plugin.PluginProtocol;
import com.shjuhe.sdk.wrapper.ChannelListenerContainer;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ChannelSdkManager {
    private static final int LOGIN_SUCCESS = 0;
    private static final int LOGIN_FAILED = 1;
    private static final int CHANNEL_LOGIN = 1;
    private static final ChannelSdkManager INSTANCE = new ChannelSdkManager();

    private PluginProtocol plugin;
    private HashMap<String, Object> loginData = new HashMap<>();

    public static ChannelSdkManager getInstance() {
        return INSTANCE;
    }

    public void loadPlugin() throws ReflectiveOperationException, JSONException {
        String className = Configurationer.getChannelConf().getValue("plugin").toString();
        plugin = (PluginProtocol) Class.forName(className).getDeclaredConstructor().newInstance();
    }

    public PluginProtocol getPlugin() {
        return plugin;
    }

    public HashMap<String, Object> getLoginData() {
        return loginData;
    }

    public void onChannelInit(boolean success) {
        Log.i("ChannelSdk", "channel init " + (success ? "success" : "failed"));
    }

    public void onChannelLogined(int code, String desc, HashMap<String, Object> ext) {
        if (code != CHANNEL_LOGIN) {
            ChannelListenerContainer.getInstance().onResult(LOGIN_FAILED, "login failed", ext);
            return;
        }
        String token = plugin.getLoginData().optString("token");
        String uid = md5(token).substring(0, 16);
        plugin.ownLogined(new JSONObject(Collections.singletonMap("pt_user_id", uid)));
        HashMap<String, Object> data = new HashMap<>();
        data.put("uid", uid);
        data.put("token", token);
        loginData = data;
        ChannelListenerContainer.getInstance().onResult(LOGIN_SUCCESS, desc, plugin.getLoginExt());
    }

    public void onChannelPay(int code, String desc, HashMap<String, Object> ext) {
        ChannelListenerContainer.getInstance().onResult(code, desc, plugin.getPayExt());
    }

    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
