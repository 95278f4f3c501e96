/*
 * Static helpers that read device state (the active network's type and signal level, the battery
 * percentage) and put text on the clipboard. getNetWorkName also writes the shared static
 * netLevel, so a caller must call it before reading netLevel.
 */
package cn.sh;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

public class Utils {
    //当前网络信号等级（0-4）
    public static int netLevel = 0;

    public static String getNetWorkName(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // Reset first, so a level from an earlier call never survives an offline answer or a
        // mobile answer with no SignalStrength.
        netLevel = 0;
        if (info == null || !info.isConnected()) {
            return "none";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            // Maps the RSSI onto 5 buckets, giving a level from 0 to 4.
            netLevel = WifiManager.calculateSignalLevel(wifi.getConnectionInfo().getRssi(), 5);
            return "wifi";
        }
        SignalStrength signal = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSignalStrength();
        if (signal != null) {
            netLevel = signal.getLevel();
        }
        return "mobile";
    }

    //电量百分比
    public static int getPowerInfo(Context context, Activity activity) {
        Intent battery = activity.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery == null) {
            return 0;
        }
        // Multiplies before dividing so integer division keeps precision. For example, level 37 of
        // scale 100 gives 37, and level 3 of scale 4 gives 300 / 4 = 75.
        return battery.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) * 100
                / battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
    }

    public static void copyStr(String str, Context context) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("copy", str));
    }
}
