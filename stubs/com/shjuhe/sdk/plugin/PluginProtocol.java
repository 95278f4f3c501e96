// Stand-in for the channel SDK (not rebuilt): what a channel plugin does for the aggregator.
package com.shjuhe.sdk.plugin;

import android.content.Context;

import com.shjuhe.sdk.callback.ExitListener;
import com.shjuhe.sdk.callback.RealNameCallBack;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public interface PluginProtocol {
    void initApplication(Context context);

    void initActivity(Context context);

    void splashAction(Context context);

    void login(Context context);

    void login(Context context, int code);

    void logout();

    boolean isLogined();

    void accountSwitch(Context context);

    void pay(JSONObject info) throws JSONException;

    void uploadRole(Map info);

    void onDestory(Context context);

    void onExit(ExitListener listener);

    HashMap<String, Object> getLoginExt();

    HashMap<String, Object> getLoginResult();

    HashMap<String, Object> getPayExt();

    HashMap<String, Object> geyPayResult();

    JSONObject getLoginData();

    void loginDataCallback(JSONObject callback);

    void ownLogined(JSONObject obj);

    JSONObject getPayData();

    void passPayInfo(Map info);

    void verifyRealName(RealNameCallBack realNameCallBack);
}
