/*
 * Reports whether the activity's window has a display cutout, and answers false below API 28, for
 * a non-Activity context, or while the decor view has no insets yet.
 */
package cn.sh;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.WindowInsets;

public class NotchScreenUtil {

    //是否刘海屏：窗口有显示切口（API 28+）
    public static boolean checkNotchScreen(Context context) {
        if (Build.VERSION.SDK_INT < 28 || !(context instanceof Activity)) {
            return false;
        }
        WindowInsets insets = ((Activity) context).getWindow().getDecorView().getRootWindowInsets();
        return insets != null && insets.getDisplayCutout() != null;
    }
}
