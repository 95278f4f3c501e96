// Stand-in for the channel SDK (not rebuilt): its start and the activity lifecycle calls the game makes;
// only onDestroy has work to do here.
package com.shjuhe.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MotionEvent;

import com.shjuhe.sdk.config.Configurationer;
import com.shjuhe.sdk.manager.ChannelSdkManager;
import com.shjuhe.sdk.wrapper.ChannelListenerContainer;

public class ChannelSdkContext {

    public static void init(Activity activity, ChannelSdkListener listener) {
        try {
            Configurationer.load(activity);
            ChannelSdkManager.getInstance().loadPlugin();
        } catch (Exception e) {
            throw new IllegalStateException("channel config or plugin is missing", e);
        }
        ChannelListenerContainer.getInstance().setListener(listener);
        ChannelSdkManager.getInstance().getPlugin().initApplication(activity);
    }

    public static void onDestroy(Activity activity) {
        ChannelSdkManager.getInstance().getPlugin().onDestory(activity);
    }

    public static void onStart(Activity activity) {
    }

    public static void onRestart(Activity activity) {
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static void onStop(Activity activity) {
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    public static void onNewIntent(Activity activity, Intent intent) {
    }

    public static void startActivityForResult(Activity activity, Intent intent, int requestCode) {
    }

    public static void startActivityForResult(Activity activity, Intent intent, int requestCode, Bundle options) {
    }

    public static void startActivity(Activity activity, Intent intent) {
    }

    public static void startActivity(Activity activity, Intent intent, Bundle options) {
    }

    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
    }

    public static void onConfigurationChanged(Activity activity, Configuration newConfig) {
    }

    public static void onWindowFocusChanged(Activity activity, boolean hasFocus) {
    }

    public static void dispatchTouchEvent(Activity activity, MotionEvent ev) {
    }
}
