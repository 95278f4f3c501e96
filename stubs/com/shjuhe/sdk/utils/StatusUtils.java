// Stand-in for the channel SDK (not rebuilt): screen state helpers.
package com.shjuhe.sdk.utils;

import android.app.Activity;
import android.content.res.Configuration;

public class StatusUtils {
    public static boolean isLandscape(Activity activity) {
        return activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }
}
