/*
 * Stores the mobile-data preference in the "Settings" SharedPreferences and combines it with Wi-Fi
 * state.
 */
package ru.fendabex.KapukiKanuki.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;

public class Settings {
    private static final String SHARED_PREFS = "Settings";
    /**
     * 0 is the value of Context.MODE_PRIVATE.
     */
    private static final int SHARED_PREFS_MODE = 0;

    public static void setUse3g(Context context, boolean value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(SHARED_PREFS, SHARED_PREFS_MODE).edit();
        editor.putBoolean("use3g", value);
        editor.commit();
    }

    public static boolean isUse3g(Context context) {
        // Defaults to true when the preference was never saved.
        return context.getSharedPreferences(SHARED_PREFS, SHARED_PREFS_MODE).getBoolean("use3g", true);
    }

    public static boolean isUse3gDownload(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(SHARED_PREFS,
                SHARED_PREFS_MODE);
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

        boolean isCheckSetting = preferences.getBoolean("use3g", true);

        // True when Wi-Fi is enabled or use3g is off. With Wi-Fi off and use3g on, which is the
        // default, it returns false.
        return (wifiManager.isWifiEnabled() || !isCheckSetting);
    }
}
