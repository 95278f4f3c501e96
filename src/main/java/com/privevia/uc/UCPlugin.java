/*
 * Connects the host channel framework's PluginProtocol calls to the UC game SDK. initActivity
 * schedules initUC after 500 ms. initUC registers one event receiver and starts SDK initialisation
 * with the configured game id and the activity's orientation. The receiver turns SDK events into
 * numbered results on ChannelSdkManager or ChannelListenerContainer, and it updates the shared
 * fields isInit, token, isCreate and is_switch that login, logout and pay read. The login sid and
 * the platform user id are handed back to the host through getLoginData and getPayData.
 */
package com.privevia.uc;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import cn.gundam.sdk.shell.even.SDKEventReceiver;
import cn.gundam.sdk.shell.even.Subscribe;
import cn.gundam.sdk.shell.exception.AliLackActivityException;
import cn.gundam.sdk.shell.exception.AliNotInitException;
import cn.gundam.sdk.shell.open.OrderInfo;
import cn.gundam.sdk.shell.open.ParamInfo;
import cn.gundam.sdk.shell.open.UCOrientation;
import cn.gundam.sdk.shell.param.SDKParams;
import cn.uc.gamesdk.UCGameSdk;

import com.shjuhe.sdk.callback.ExitListener;
import com.shjuhe.sdk.callback.RealNameCallBack;
import com.shjuhe.sdk.config.Configurationer;
import com.shjuhe.sdk.manager.ChannelSdkManager;
import com.shjuhe.sdk.plugin.PluginProtocol;
import com.shjuhe.sdk.utils.StatusUtils;
import com.shjuhe.sdk.wrapper.ChannelListenerContainer;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UCPlugin implements PluginProtocol {

    /**
     * Set only in initActivity and passed to every SDK call except the one in accountSwitch, which
     * casts its own context instead.
     */
    private Activity activity;

    /**
     * Stays null until initUC runs, so pay, accountSwitch, onExit and onDestory dereference it
     * only safely after the delayed initialisation.
     */
    private UCGameSdk sdk;

    /**
     * Built in initUC and reused unchanged when onInitFail retries initialisation.
     */
    private SDKParams sdkParams;

    /**
     * Becomes true only on the init-success event; login checks it before calling the SDK.
     */
    private boolean isInit = false;

    /**
     * Lets onPayUserExit tell whether an order was created since the previous payment exit.
     */
    private boolean isCreate = false;

    /**
     * The sid from the latest login-success event, returned by getLoginData.
     */
    private String token;

    private String pt_user_id;

    /**
     * Stored by onExit; the two exit events call it, so they rely on onExit having run first.
     */
    private ExitListener exitListener;

    /**
     * Set by the account-switch event; the next logout clears it, reports code 7 and skips the SDK
     * logout.
     */
    private boolean is_switch;

    private boolean is_login;

    private SDKEventReceiver eventReceiver = new SDKEventReceiver() {
        int logoutCount = 0;
        @Subscribe(event = 1)
        private void onInitSucc() {
            isInit = true;
            Log.i("UC SDK", "init success");
            ChannelSdkManager.getInstance().onChannelInit(true);
        }

        @Subscribe(event = 2)
        private void onInitFail() {
            Log.e("sdkiiiii", "uc onInitFail");
            isInit = false;
            // Reports the failure, then at once retries initSdk with the same sdkParams, so each
            // further failure comes back here.
            ChannelSdkManager.getInstance().onChannelInit(false);
            try {
                sdk.initSdk(activity, sdkParams);
            } catch (AliLackActivityException e) {
                e.printStackTrace();
            }
        }

        @Subscribe(event = 4)
        private void onLoginSucc(String sid) {
            token = sid;
            // Reports success from a new thread after a 500 ms pause; if that thread is
            // interrupted, no login result is reported.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(500);
                        ChannelSdkManager.getInstance().onChannelLogined(
                                1,"login success",null);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }

        // 登出成功回调。
        @Subscribe(event = 13)
        private void onLogoutSucc() {
            ChannelListenerContainer.getInstance().onResult(7,null,null);
        }

        // 登出失败回调。
        @Subscribe(event = 14)
        private void onLogoutFail() {
            ChannelListenerContainer.getInstance().onResult(8,null,null);
        }

        @Subscribe(event = 5)
        private void onLoginFailed(String desc) {
            ChannelSdkManager.getInstance().onChannelLogined(
                    2,null,null);
        }

        @Subscribe(event = 7)
        private void onCreateOrderSucc(OrderInfo orderInfo) {
            // Set before reporting code 5 so that the following onPayUserExit does not also report
            // a cancel; the order info is only logged.
            isCreate = true;
            ChannelSdkManager.getInstance().onChannelPay(
                    5,"pay success",null);
            if (orderInfo != null) {
                StringBuilder sb = new StringBuilder();
                sb.append(String.format("'orderId':'%s'", orderInfo.getOrderId()));
                sb.append(String.format("'orderAmount':'%s'", orderInfo.getOrderAmount()));
                sb.append(String.format("'payWay':'%s'", orderInfo.getPayWay()));
                sb.append(String.format("'payWayName':'%s'", orderInfo.getPayWayName()));
                Log.i("UC SDK","onCreateOrderSucc:此处为订单生成回调，客户端无支付成功回调，订单是否成功以服务端回调为准:callback orderInfo = " + sb);
            }
        }

        @Subscribe(event = 8)
        private void onPayUserExit(OrderInfo orderInfo) {
            // Example: if an order was created, code 5 was already sent, no code 3 is sent here,
            // and the flag resets. If the user leaves without an order, code 3 is reported.
            if (!isCreate) {
                ChannelSdkManager.getInstance().onChannelPay(
                        3,"pay cancel",null);
            }
            isCreate = false;

            if (orderInfo != null) {
                StringBuilder sb = new StringBuilder();
                sb.append(String.format("'orderId':'%s'", orderInfo.getOrderId()));
                sb.append(String.format("'orderAmount':'%s'", orderInfo.getOrderAmount()));
                sb.append(String.format("'payWay':'%s'", orderInfo.getPayWay()));
                sb.append(String.format("'payWayName':'%s'", orderInfo.getPayWayName()));
                Log.i("UC SDK","onCreateOrderSucc:此处为订单生成回调，客户端无支付成功回调，订单是否成功以服务端回调为准:callback orderInfo = " + sb);
            }
        }

        @Subscribe(event = 16)
        private void onExitCanceled() {
            exitListener.onCancel();

        }

        @Subscribe(event = 15)
        private void onExitSucc() {
            exitListener.onConfirm();
        }

        @Subscribe(event = 23)
        private void onAccountSwitchRequest(String sid){
            is_switch = true;
            Log.e("sdkiiiii","onAccountSwitchRequest");
            ChannelListenerContainer.getInstance().onResult(10,null,null);
        }
    };

    @Override
    public void initApplication(Context context) {

    }

    @Override
    public void initActivity(Context context) {
        // Assumes the context is an Activity; any other Context throws ClassCastException.
        this.activity = (Activity) context;
        // Initialise the UC SDK shortly after the activity is attached
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    initUC();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, 500);

    }

    @Override
    public void splashAction(Context context) {

    }

    @Override
    public void login(Context context) {
        // Delegates with code 0, which the two-argument overload does not read.
        login(context,0);

        if(is_switch){
            is_login = true;
        }

    }

    @Override
    public void login(Context context, int code) {
        // Without init, failure is reported at once and initialisation restarts, so the host must
        // call login again after the init event.
        if (isInit) {
            try {
                // Each SDK exception is turned into failure code 2, so the host still gets a login
                // result when the call throws.
                sdk.login(activity, null);
            } catch (AliLackActivityException e) {
                e.printStackTrace();
                ChannelSdkManager.getInstance().onChannelLogined(
                        2,null,null);
            } catch (AliNotInitException e) {
                e.printStackTrace();
                ChannelSdkManager.getInstance().onChannelLogined(
                        2,null,null);
            }
        } else {
            ChannelSdkManager.getInstance().onChannelLogined(
                    2,null,null);
            try {
                initUC();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void logout() {
        // A pending account switch ends here without a real SDK logout: the flag is cleared and
        // the host receives code 7 directly.
        if(is_switch){
            Log.e("sdkiiiii","logout for switch");
            is_switch = false;
            ChannelListenerContainer.getInstance().onResult(7,null,null);
            return;
        }
        try {
            UCGameSdk.defaultSdk().logout(activity, null);
        } catch (AliLackActivityException e) {
            e.printStackTrace();
        } catch (AliNotInitException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean isLogined() {
        return false;
    }

    @Override
    public void accountSwitch(Context context) {
        try {
            // Uses the passed context, not the stored activity; the logout events that follow
            // report codes 13 and 14 as results 7 and 8.
            sdk.logout((Activity)context, null);
        } catch (AliLackActivityException e) {
            e.printStackTrace();
        } catch (AliNotInitException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void pay(JSONObject info) throws JSONException {
        SDKParams params = new SDKParams();

        // optString gives "" for absent keys. Example: {"orderid":"A1","amount":"6.00"} gives
        // cpOrderId "A1", amount "6.00" and an empty sign.
        params.put("callbackInfo", info.optString("extents"));
        params.put("amount", info.optString("amount"));
        params.put("cpOrderId", info.optString("orderid"));
        params.put("accountId", info.optString("accountid"));
        params.put("signType","MD5");
        params.put("sign", info.optString("sign"));
        Log.e("sdkiiiii","uc pay = " + params.toString());

        // The SDK pay call runs on the UI thread; exceptions are only printed and produce no pay
        // result for the host.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    sdk.pay(activity, params);
                } catch (AliLackActivityException e) {
                    e.printStackTrace();
                } catch (AliNotInitException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void uploadRole(Map info) {
        SDKParams params = new SDKParams();
        // Each value falls back through safelyGet. For example, a map without "level" gives
        // roleLevel "0", and a missing create_time gives the current epoch milliseconds.
        params.put("roleId", safelyGet(info, "role_id", "0"));
        params.put("roleName", safelyGet(info, "role_name", "无"));
        params.put("roleLevel", safelyGet(info, "level", "0"));
        params.put("roleCTime", safelyGet(info, "create_time", ""+System.currentTimeMillis()));
        params.put("zoneId", safelyGet(info, "server_id", "0"));
        params.put("zoneName", safelyGet(info, "server_name", "无"));
        try {
            UCGameSdk.defaultSdk().submitRoleData(
                    activity, params);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (AliNotInitException e) {
            e.printStackTrace();
        } catch (AliLackActivityException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestory(Context context) {
        // Only unregisters the receiver; sdk must already be set by initUC.
        sdk.unregisterSDKEventReceiver(eventReceiver);
    }

    @Override
    public void onExit(ExitListener listener) {
        // Stored before calling exit so the exit events find a listener.
        exitListener = listener;
        try {
            sdk.exit(activity, null);
        } catch (AliLackActivityException e) {
            e.printStackTrace();
        } catch (AliNotInitException e) {
            e.printStackTrace();
        }
    }

    @Override
    public HashMap<String, Object> getLoginExt() {
        HashMap<String,Object> map = new HashMap<>();
        try {
            // The version is read from channel config; a JSONException leaves the map empty.
            String channelSdkVersion = Configurationer.getChannelConf().getValue("channel_sdk_version").toString();
            map.put("channel_sdk_version",channelSdkVersion);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return map;
    }

    @Override
    public HashMap<String, Object> getLoginResult() {
        return null;
    }

    @Override
    public HashMap<String, Object> getPayExt() {
        HashMap<String, Object> map = new HashMap<>();
        try {
            String channelSdkVersion = Configurationer.getChannelConf().getValue("channel_sdk_version").toString();
            map.put("channel_sdk_version",channelSdkVersion);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return map;
    }

    @Override
    public HashMap<String, Object> geyPayResult() {
        return null;
    }

    @Override
    public JSONObject getLoginData() {
        JSONObject data = new JSONObject();
        try {
            // The uid is always empty. JSONObject.put removes the key when the value is null, so
            // before login no token key is present.
            data.put("uid","");
            data.put("token",token);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        return data;
    }

    @Override
    public void loginDataCallback(JSONObject callback) {

    }

    @Override
    public void ownLogined(JSONObject obj){
        try {
            // getString throws when the key is missing, and pt_user_id then keeps its previous
            // value.
            pt_user_id = obj.getString("pt_user_id");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    @Override
    public JSONObject getPayData() {
        JSONObject data = new JSONObject();
        try {
            // Before ownLogined has set it, pt_user_id is null, and the key is omitted.
            data.put("pt_user_id",pt_user_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }

    @Override
    public void passPayInfo(Map info) {

    }

    private void initUC() throws JSONException {
        // Each call, including a retry from login, registers eventReceiver again and replaces
        // sdkParams.
        sdk = UCGameSdk.defaultSdk();
        sdkParams = new SDKParams();
        sdk.registerSDKEventReceiver(eventReceiver);
        ParamInfo gameParamInfo = new ParamInfo();
        // game_id must be an integer string; otherwise parseInt throws NumberFormatException,
        // which is not caught here.
        gameParamInfo.setGameId(Integer.parseInt(Configurationer.getChannelConf().getValue("game_id").toString()));
        // Orientation follows the activity at the moment of init, not later rotations.
        if(StatusUtils.isLandscape(activity))
            gameParamInfo.setOrientation(UCOrientation.LANDSCAPE);
        else
            gameParamInfo.setOrientation(UCOrientation.PORTRAIT);
        sdkParams.put("gameParams", gameParamInfo);
        try {
            sdk.initSdk(activity, sdkParams);
        } catch (AliLackActivityException e) {
            e.printStackTrace();
        }
    }

    private String safelyGet(Map info, String key, String defaultValue) {
        // Example: a missing key makes info.get return null, String.valueOf turns it into "null",
        // and the default is used. A null map throws, and the catch also returns the default.
        String value = defaultValue;
        try {
            value = String.valueOf(info.get(key));
            if (value.equals("") || value.equals("null")) {
                value = defaultValue;
            }
        } catch (Exception e) {
            value = defaultValue;
        }
        return value;
    }



    @Override
    public void verifyRealName(RealNameCallBack realNameCallBack) {
        // Always reports 0 with a fixed message and makes no SDK call.
        realNameCallBack.onResult(0,"未获得实名信息");
    }
}
