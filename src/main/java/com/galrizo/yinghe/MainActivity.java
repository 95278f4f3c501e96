/*
 * Hosts the game's web runtime and connects it to a channel SDK for login, logout, payment, role
 * reporting and exit. The initTanWan hook registers a login listener; a successful login stores
 * the uid and token and calls getGameUrl, which fetches the game address and then runs initialize.
 * The game page sends JSON commands through the jsToNative interface, and the dispatcher replies
 * over nativeToJs using the stored userID and userToken. A logout clears userID and, after
 * reStartTime milliseconds, fetches the URL and starts login again. Lifecycle, result, permission
 * and activity-start callbacks are passed on to ChannelSdkContext.
 */
package com.galrizo.yinghe;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.xycqt.mobile.csmb.R;

import cn.sh.HttpManage;
import cn.sh.NotchScreenUtil;
import cn.sh.Utils;

import com.shjuhe.sdk.ChannelSdk;
import com.shjuhe.sdk.ChannelSdkContext;
import com.shjuhe.sdk.ChannelSdkListener;
import com.shjuhe.sdk.SdkFunction;
import com.shjuhe.sdk.callback.ExitListener;

import java.util.HashMap;
import java.util.Map;

import org.egret.runtime.launcherInterface.INativePlayer;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity {
    public EditText txt_name;
    public TextView txt_version;
    public TextView txt_tip;
    public Button login_button;
    public ImageView iv_bar;
    /**
     * Static so the bridge and SDK callbacks can reach an Android context; onCreate overwrites it
     * with each new instance.
     */
    public static Context context;
    /**
     * Delay in milliseconds between a logout and the automatic re-login; starts at 500 and the
     * game can change it with the setRestartTime command.
     */
    private int reStartTime = 500;

    private String userID = "";//本次登录用户ID
    private Boolean CloseGame = false;
    private String useName;
    private String userToken;//本次登录token
    /**
     * Field initialisers run in order, so this starts as false, copied from CloseGame; it turns
     * true only in onUpdateCompleted.
     */
    private Boolean initCompleted = CloseGame;//是否初始化完毕

    /**
     * Also starts as false, copied from CloseGame.
     */
    private Boolean canClickLogin = CloseGame;
    private Bundle savedInstanceState;

    private int userIDxxx = 0;

    /**
     * Matches the View click-handler signature; the view argument is ignored and the SDK login
     * starts.
     */
    public void onClickLogin(View v) {
        login();

    }

    @Override
    protected void login() {
       // The login outcome arrives later, in the ChannelSdkListener registered in initTanWanSDK.
       SdkFunction.login(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before the base onCreate runs, so its views already exist while that
        // method executes.
        setContentView(R.layout.activity_main_dd);
        super.onCreate(savedInstanceState);

        this.savedInstanceState = savedInstanceState;
        // Stored statically so the bridge commands can call Utils and NotchScreenUtil with a
        // context.
        context = this;
        initButton();
    }

    @Override
    protected void initTanWan() {
        initTanWanSDK();
    }

    @Override
    protected void getGameUrl() {
        // The channel name goes into the query string: for a base value B and channel C the
        // request goes to B?channel=C.
        webUrl = getString(R.string.WEB_URL) + "?channel=" + SdkFunction.getChannelName();
        Log.i(TAG, webUrl);
        HttpManage.sendRequest(webUrl, activity, new HttpManage.HttpCallbackListener() {
            @Override
            public void onFinish(String url) {
                // The response body is taken as the game address, and initialize then loads it.
                gameUrl = url;
                initialize();
            }

            @Override
            public void onError(Exception e) {
                // 请求失败时3秒后重试
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getGameUrl();
                    }
                }, 3000);
            }
        });
    }

    @Override
    protected void initialize() {
        super.initialize();
    }

    @Override
    protected void onUpdateCompleted() {
        // Set before the base method runs, so code reached from super.onUpdateCompleted already
        // sees the flag as true.
        initCompleted = true;
        super.onUpdateCompleted();
    }

    @Override
    protected void checkUIMsg(Message msg) {
        int what = msg.what;
    }

    @Override
    protected void setExternalInterfaces() {
        super.setExternalInterfaces();
        // 注册外部接口
        nativeAndroid.setExternalInterface("jsToNative", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                try {
                    JSONObject jsonObject = new JSONObject(message);
                    String cmd = jsonObject.getString("cmd");
                    // Replies use an envelope {cmd, body}; where a body object is needed,
                    // resultMessage is serialized to a string first, so the game receives nested
                    // JSON text.
                    JSONObject resultInfo = new JSONObject();
                    JSONObject resultMessage = new JSONObject();
                    Log.i("setExternalInterfaces", jsonObject.toString());
                    String role_name;
                    switch (cmd) {
                        case "loading_completed":
                            //移除等待显示层
                            waitLayout.removeAllViews();
                            waitLayout.setVisibility(View.INVISIBLE);
                            waitHandler.removeCallbacksAndMessages(null);
                            // userID is empty before the first login and after a logout, so no
                            // login message is sent in those cases.
                            if (userID == "") {
                                break;
                            }
                            //向游戏发送登录成功消息以及token
                            resultMessage.put("userID", String.valueOf(userID));
                            Log.i("userID", String.valueOf(userID));
                            resultMessage.put("userToke", userToken);
                            resultInfo.put("cmd", "login_name");
                            resultInfo.put("body", resultMessage.toString());
                            nativeAndroid.callExternalInterface("nativeToJs", resultInfo.toString());

                            break;
                        case "logout":
                            //用户登出
                            SdkFunction.logout();
                            break;
                        case "getPowerInfo":
                            // Answers with cmd setPowerInfo; the body holds the power value, the
                            // network name and Utils.netLevel.
                            String netName = Utils.getNetWorkName(context);

                            resultMessage.put("power", Utils.getPowerInfo(context, activity));
                            resultMessage.put("netName", netName);
                            resultMessage.put("netLevel", Utils.netLevel);
                            resultInfo.put("cmd", "setPowerInfo");
                            resultInfo.put("body", resultMessage.toString());
                            nativeAndroid.callExternalInterface("nativeToJs", resultInfo.toString());
                            break;
                        case "getNotchScreen":
                            boolean isNotchScreen = NotchScreenUtil.checkNotchScreen(context);
                            resultInfo.put("cmd", "isNotchScreen");
                            // Here body is a plain boolean rather than a serialized object.
                            resultInfo.put("body", isNotchScreen);
                            nativeAndroid.callExternalInterface("nativeToJs", resultInfo.toString());
                            break;
                        case "openUrl":
                            String url = jsonObject.getJSONObject("body").getString("url");
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            // Goes through this class's startActivity override, so
                            // ChannelSdkContext is told about the chooser launch as well.
                            startActivity(Intent.createChooser(intent, "Browse with"));
                            break;
                        case "submitExtendData":
                            JSONObject user_Info = jsonObject.getJSONObject("body");
                            // submitExtendData uploads only for dataType 2, 3 or 4 and returns
                            // early for the others.
                            submitExtendData(user_Info);
                            break;
                        case "copy":
                            String copyStr = jsonObject.getJSONObject("body").getString("copyString");
                            Utils.copyStr(copyStr, context);
                            break;
                        //启动打开在线客服系统
                        case "startChatWeb":
                            // A missing field is caught here, so the chat screen is not opened,
                            // and the outer catch is not reached.
                            try {
                                JSONObject chatWebInfo = jsonObject.getJSONObject("body");
                                role_name = chatWebInfo.getString("role_name");
                                JSONObject chatUserInfo = new JSONObject();

                                // The game name is fixed; level, vip and server_name come from the
                                // body, and role_name is passed separately with the current
                                // userID.
                                chatUserInfo.put("game_name", "大侠2");
                                chatUserInfo.put("level", chatWebInfo.getString("level"));
                                chatUserInfo.put("vip", chatWebInfo.getString("vip"));
                                chatUserInfo.put("server_name", chatWebInfo.getString("server_name"));
                                SdkFunction.startChatWeb(activity,chatUserInfo.toString(),userID,role_name);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            break;
                        case "nativePay":
                            final JSONObject nativeBody = jsonObject.getJSONObject("body");
                            // Rewrites the path segment and appends the uid; for example
                            // …/v1/pay/order/h5?o=1 with userID 42 becomes
                            // …/recharge/yh?o=1&uid=42. Appending &uid assumes the url already has
                            // a query string.
                            final String nativeUrl = nativeBody.getString("url").replace("v1/pay/order/h5","recharge/yh") + "&uid=" + userID;
                            HttpManage.sendRequest(nativeUrl, activity, new HttpManage.HttpCallbackListener() {
                                @Override
                                public void onFinish(String response) {
                                    try {
                                        Log.i("recharge/yh return", response);
                                        // The server reply must contain id and game_sign; if
                                        // either is missing, the catch below logs it and pay is
                                        // not called.
                                        final JSONObject nativeInfo = new JSONObject(response);
                                        String id = nativeInfo.getString("id");
                                        String game_sign = nativeInfo.getString("game_sign");
                                        pay(nativeBody,id,game_sign);
                                    } catch (JSONException e) {
                                        Log.i(TAG, " onState message failed to analyze");
                                    }
                                }
                                @Override
                                public void onError(Exception e) {
                                }
                            });
                            break;
                        case "showAgreement":
                            Log.e("showAgreement","showAgreement");
                            break;
                        case "removeWaitLayer":
                            // Does the same cleanup as loading_completed but sends no login
                            // message.
                            waitLayout.removeAllViews();
                            waitLayout.setVisibility(View.INVISIBLE);
                            waitHandler.removeCallbacksAndMessages(null);
                            break;
                        case "closeGame":
                            // Finishing the activity and then exiting the process ends the app
                            // outright, with no exit dialog.
                            activity.finish();
                            System.exit(0);
                            break;
                        case "reStartGame":
                            // Stops the running game, then initialize reloads it with the current
                            // gameUrl without a new login.
                            nativeAndroid.exitGame();
                            initialize();
                            break;
                        case "delete":
                            // Builds the SDK's account-cancellation payload from the current
                            // userID and the role fields in the body; if a field is missing, the
                            // catch leaves the object partly filled and it is still passed to
                            // openCancellation.
                            final JSONObject yh_user_Info = jsonObject.getJSONObject("body");
                            final JSONObject yh_userInfo = new JSONObject();
                            try {
                                yh_userInfo.put("uid", userID);
                                yh_userInfo.put("role_name", yh_user_Info.getString("role_name"));
                                yh_userInfo.put("server_id", yh_user_Info.getString("server_id"));
                                yh_userInfo.put("server_name", yh_user_Info.getString("server_name"));
                                yh_userInfo.put("level", yh_user_Info.getString("level"));
                                yh_userInfo.put("extend", "");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            SdkFunction.openCancellation(activity, yh_userInfo);
                            break;
                        case "setRestartTime":
                            // body.time is read as an int in milliseconds and takes effect at the
                            // next logout.
                            reStartTime = jsonObject.getJSONObject("body").getInt("time");
                            break;
                        case "reStartApp":
                            break;
                        case "qqMenber":
                            break;
                        default:
                            break;
                    }

                } catch (JSONException  e) {
                    Log.i(TAG, " onState message failed to analyze");
                }
            }
        });
    }

    private void initTanWanSDK() {
        // The listener handles code 0 as login success and codes 7, 997, 9 and 10 as logout; any
        // other code is ignored.
        ChannelSdkContext.init(this, new ChannelSdkListener() {
            //登录回调
            @Override
            public void onResult(int code, String desc, HashMap<String, Object> ext) {
                if (code == 0) {
                    Log.i("ChannelSdkListener", "login success");

                    // The uid and token are read from the SDK's login data map and cast to String,
                    // so a non-String value there throws ClassCastException.
                    userID = (String) SdkFunction.getLoginData().get("uid");
                    userToken = (String) SdkFunction.getLoginData().get("token");
                    //进入游戏
                    getGameUrl();
                } else if (code == 7
                    || code == 997
                    || code == 9
                    || code == 10) {
                    Log.i("ChannelSdkListener", "logout success");
                    //退出登陆
                    userID = "";
                    // After clearing the session, enterGame runs at once; the posted task then
                    // fetches the game URL again and reopens login. With the default 500, that
                    // happens half a second later.
                    isLogout = true;
                    enterGame();
                    Log.i(TAG,String.valueOf(reStartTime));
                    new Handler().postDelayed(new Runnable(){
                        public void run() {
                            isLogout = true;
                            getGameUrl();
                            login();
                        }
                    }, reStartTime);
                }
            }
        });
        // Called after the listener is registered, so the SDK already has its callback when the
        // main activity is attached.
        ChannelSdk.getInstance().initMainActivity(this);
    }

    /**
     * Maps the game's camelCase order fields, together with the server-issued order id and
     * game_sign, into the snake_case params that SdkFunction.pay takes. A missing field throws
     * JSONException, which is logged, and no payment starts.
     */
    private void pay(JSONObject payInfo, String id, String game_sign) throws JSONException {
        Log.i("submitExtendData" , String.valueOf(payInfo));
        try {
            String uid = payInfo.optString("uid", null);
            if (uid == null) {
                uid = String.valueOf(userID);
            }
            String product_id = payInfo.getString("productId");
            String product_name = payInfo.getString("productName");
            String amount = payInfo.getString("price");
            String role_id = payInfo.getString("roleId");
            String role_name = payInfo.getString("roleName");
            String server_id = payInfo.getString("serverId");
            String server_name = payInfo.getString("serverName");
            String level = payInfo.getString("roleLevel");
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("role_id", role_id);
            params.put("server_id", server_id);
            params.put("order", id);
            params.put("amount", amount);
            params.put("product_id", product_id);
            params.put("role_name", role_name);
            params.put("server_name", server_name);
            params.put("product_name", product_name);
            params.put("extend", "");
            params.put("level", level);
            params.put("notify_url", "http://pay.example/pay/union");
            params.put("game_sign", game_sign);
            SdkFunction.pay(params);
        } catch (JSONException exception) {
            Log.i(TAG, exception.toString());
        }
    }

    //当前时间戳

    private static int timeStamp() {
        // Epoch seconds narrowed to int; the cast wraps negative once the seconds pass
        // Integer.MAX_VALUE.
        return (int) (System.currentTimeMillis() / 1000);
    }

    //市面接入用户行为上传

    private void submitExtendData(JSONObject user_Info) throws JSONException {
        // Reports role events to the SDK. A missing dataType or role field is logged through the
        // catch, and nothing is uploaded.
        Map<String, Object> roleData;
        try {
            int time = timeStamp();
            int dataType = user_Info.getInt("dataType");
            String type = "";
            // Only three values upload anything: 2 gives create, 3 gives start, 4 gives upgrade.
            // For example, dataType 3 sends type "start"; 1, 5, 6 and any other value return at
            // once.
            switch (dataType) {

                case 1:
                    return;
                case 2:
                    type = "create";
                    break;
                case 3:
                    type = "start";
                    break;
                case 4:
                    type = "upgrade";
                    break;
                case 5:
                    return;
                case 6:
                    return;
                default:
                    return;
            }
            roleData = new HashMap<>();
            roleData.put("server_id", user_Info.getString("serverID"));
            roleData.put("server_name", user_Info.getString("serverName"));
            roleData.put("role_id", user_Info.getString("roleID"));
            roleData.put("role_name", user_Info.getString("roleName"));
            roleData.put("level", user_Info.getString("roleLevel"));
            // The currency id and name, vip, power, turn_level and party fields are fixed values;
            // only the fields read from user_Info change per call.
            roleData.put("balanceid", 3);
            roleData.put("balancename", "钻石");
            roleData.put("balancenum", user_Info.getString("moneyNum"));
            roleData.put("vip", 0);
            roleData.put("power", "1");
            roleData.put("gender", user_Info.getString("roleGender"));
            roleData.put("professionid", user_Info.getString("professionid"));
            roleData.put("profession", user_Info.getString("profession"));
            roleData.put("turn_level", "0");
            roleData.put("type", type);
            roleData.put("partyid", 0);
            roleData.put("partyname", "无");
            SdkFunction.uploadRole(roleData);

        } catch (JSONException exception) {
            Log.i(TAG, exception.toString());
        }
    }

    /**
     * Each lifecycle override below calls super first and then passes the same arguments to
     * ChannelSdkContext, so the SDK sees every event after the base activity has handled it.
     */
    @Override
    protected void onStart() {
        super.onStart();
        ChannelSdkContext.onStart(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        ChannelSdkContext.onRestart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ChannelSdkContext.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        ChannelSdkContext.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        ChannelSdkContext.onStop(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ChannelSdkContext.onDestroy(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ChannelSdkContext.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        ChannelSdkContext.onNewIntent(this, intent);
    }

    /**
     * Both startActivityForResult variants and both startActivity variants also tell
     * ChannelSdkContext about every launch, including launches made from the bridge commands.
     */
    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        ChannelSdkContext.startActivityForResult(this, intent, requestCode);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        super.startActivityForResult(intent, requestCode, options);
        ChannelSdkContext.startActivityForResult(this, intent, requestCode, options);
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        ChannelSdkContext.startActivity(this, intent);
    }

    @Override
    public void startActivity(Intent intent, Bundle options) {
        super.startActivity(intent, options);
        ChannelSdkContext.startActivity(this, intent, options);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        ChannelSdkContext.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        ChannelSdkContext.onConfigurationChanged(this, newConfig);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        ChannelSdkContext.onWindowFocusChanged(this, hasFocus);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Unlike the lifecycle hooks, the SDK sees the touch before normal view dispatch, and the
        // return value comes only from super.
        ChannelSdkContext.dispatchTouchEvent(this, ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onBackPressed() {
        System.out.println ( "---------onBackPressed-------------------"  );
        // When the channel has its own exit flow, the SDK shows it and a confirm ends the process;
        // otherwise a local dialog appears and confirming only finishes the activity.
        if (SdkFunction.isChannelExit()) {
            SdkFunction.exit(new ExitListener() {
                @Override
                public void onConfirm() {
                    activity.finish();
                    System.exit(0);
                }
                @Override
                public void onCancel() {

                }
            });
        } else {
            new AlertDialog.Builder(activity)
                    .setTitle("确认退出游戏？")
                    .setPositiveButton(
                            "确定",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    activity.finish();
                                }
                            })
                    .setNegativeButton(
                            "取消",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            }).show();
        }
    }
}
