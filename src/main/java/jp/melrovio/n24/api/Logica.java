/*
 * Holds the process-wide settings in static fields: app id, device code, debug flag, Android
 * context, and the takeoff analytics host and SSL flag. The API wrappers read these through the
 * getters when they build requests. Each setter simply replaces the stored value, with no checks.
 */
package jp.melrovio.n24.api;

import android.content.Context;

import jp.melrovio.n24.util.PreferenceUtil;

/**
 *
 *
 * ロジカクラス
 *
 */
public class Logica {

    /**
     * Stays 0 until setAppId is called. LogicaApi sends it as the app_id query or path value on
     * every call.
     */
    private static int sAppId = 0; // app_id(アプリ識別用ID)
    private static int sDeviceCode = 0; // device_code(デバイス識別用コード)
    /**
     * Defaults to true, so HTTP bodies are logged unless this is set to false before each wrapper
     * builds its client for the first time.
     */
    private static boolean sDebugMode = true;
    /**
     * Held statically, so the context lives as long as the process.
     */
    private static Context sContext;

    // takeoff
    private static String sAnalyticsWithHostName;
    private static boolean sUseSsl = false;

    //////////
    // 準備系
    //////////

    public static void setDebugMode(boolean debugMode) {
        sDebugMode = debugMode;
    }

    public static boolean getDebugMode() {
        return sDebugMode;
    }

    /**
     * app_idをセットする。
     * @param appId app_id
     */
    public static void setAppId(int appId) {
        sAppId = appId;
    }

    /**
     * device_codeをセットする。
     * @param deviceCode device_code
     */
    public static void setDeviceCode(int deviceCode) {
        sDeviceCode = deviceCode;
    }

    /**
     * contextをセットする。
     * @param context context
     */
    public static void setContext(Context context) {
        sContext = context;
        PreferenceUtil.replaceDSID(sContext);
    }

    public static Context getContext() {
        return sContext;
    }

    public static void setTakeOffAnalyticsWithHostName(String analyticsWithHostName) {
        sAnalyticsWithHostName = analyticsWithHostName;
    }

    public static void setTakeOffAnalyticsUseSsl(boolean useSsl) {
        sUseSsl = useSsl;
    }

    /**
     * app_id
     *
     * @return app_id
     */
    public static int getAppId() {
        return sAppId;
    }

    /**
     * device_code
     *
     * @return device_code
     */
    public static int getDeviceCode() {
        return sDeviceCode;
    }

    // for takeoff

    public static String getTakeOffAnalyticsWithHostName() {
        return sAnalyticsWithHostName;
    }

    public static boolean getTakeOffAnalyticsUseSsl() {
        return sUseSsl;
    }

}
