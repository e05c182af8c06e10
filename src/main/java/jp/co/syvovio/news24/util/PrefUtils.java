/*
 * Reads and writes app settings in the app's default shared preferences, using the key names in
 * PrefKey. Each typed getter and writer gets the store through pref, logs the key and catches any
 * exception. A failed read therefore returns the caller's default, and a failed write does
 * nothing. The named helpers further down each bind one key and one default (user id, auth key,
 * call sequence, tutorial flag, push settings, tokens), so callers never pass raw keys. There is
 * no in-memory state; a getter simply returns its default until the matching writer has stored a
 * value.
 */
package jp.co.syvovio.news24.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;

import java.util.UUID;

public final class PrefUtils {

    /**
     * Private constructor so the class is used only through its static helpers.
     */
    private PrefUtils() {}

    /**
     * The stored string values, not the constant names, are what the preference file holds.
     * Changing a value leaves data saved under the old string unreachable through these helpers.
     */
    public static class PrefKey {
        public static final String DEVICE_TOKEN_KEY = "device_token";
        public static final String PUSH_FCM_TOKEN_KEY = "push_fcm_token_key";

        public static final String USER_ID_KEY = "user_id";
        public static final String AUTH_KEY_KEY = "auth_key";
        public static final String CALL_SEQ_KEY = "call_seq_key";

        public static final String NEED_SHOW_TUTORIAL_KEY = "need_show_tutorial";

        public static final String PUSH_PUSH_SWITCH_KEY = "push_push_switch_key";
        public static final String PUSH_FLASH_SWITCH_KEY = "push_flash_switch_key";
        public static final String PUSH_NEWS_SWITCH_KEY = "push_news_switch_key";
        public static final String PUSH_PUSH_SCOPE_KEY = "push_push_scope_key";

        public static final String SPLASH_IS_FIRST_IN_GUIDE_KEY = "splash_is_first_in_guide_key";

        public static final String BOLTZ_USER_KEY = "boltz_user_key";
        public static final String AUTO_SAVED_DATE_KEY = "auto_saved_date";
        public static final String AUTO_SAVED_GROUP_KEY = "auto_saved_group";
        public static final String AUTO_SAVED_CONDITION1_KEY = "auto_condition1";
        public static final String AUTO_SAVED_CONDITION2_KEY = "auto_condition2";
    }

    /**
     * 指定のキーが存在するか判定します。
     *
     * @param con
     *            コンテキスト
     * @param key
     *            キー
     * @return 指定のキーが存在するか判定
     */
    public static boolean contains(Context con, String key) {
        // Starts false so an exception from the store reads as "key absent"; loadCallSeq treats
        // false as its cue to create and save a new sequence.
        boolean ret = false;

        try {
            LogUtils.outputLog("PrefUtils : contains : key = " + key);
            outputAllData(con);
            ret = pref(con).contains(key);
        } catch (Exception e) {
            LogUtils.e("PrefUtils : contains : Exception.", e);
        }

        return ret;
    }

    /**
     * 格納されているデータのうち、指定されたキーに対応するString値を読み出します。
     *
     * @param con
     *            コンテキスト
     * @param key
     *            キー
     * @param defValue
     *            読み出し失敗時に使用されるデフォルト値
     * @return 読み出し結果（失敗した場合はdefValueの値）
     */
    public static String getString(Context con, String key, String defValue) {
        // Falls back to defValue in two cases: the store's own rule for a missing key, and the
        // catch below. The catch handles, for example, a ClassCastException when the key holds a
        // non-String value. The other getters follow the same pattern for their types.
        String ret = defValue;

        try {
            LogUtils.v("PrefUtils : getString : key = " + key);
            outputAllData(con);
            ret = pref(con).getString(key, defValue);
        } catch (Exception e) {
            LogUtils.e("PrefUtils : getString : Exception.", e);
        }

        return ret;
    }

    /**
     * 格納されているデータのうち、指定されたキーに対応するboolean値を読み出します。
     *
     * @param con
     *            コンテキスト
     * @param key
     *            キー
     * @param defValue
     *            読み出し失敗時に使用されるデフォルト値
     * @return 読み出し結果（失敗した場合はdefValueの値）
     */
    public static boolean getBoolean(Context con, String key, boolean defValue) {
        boolean ret = defValue;

        try {
            LogUtils.outputLog("PrefUtils : getBoolean : key = " + key);
            outputAllData(con);
            // Only a stored boolean comes back as is; a value of another type under this key ends
            // in the catch, and defValue is returned.
            ret = pref(con).getBoolean(key, defValue);
        } catch (Exception e) {
            LogUtils.e("PrefUtils : getBoolean : Exception.", e);
        }

        return ret;
    }

    /**
     * 格納されているデータのうち、指定されたキーに対応するint値を読み出します。
     *
     * @param con
     *            コンテキスト
     * @param key
     *            キー
     * @param defValue
     *            読み出し失敗時に使用されるデフォルト値
     * @return 読み出し結果（失敗した場合はdefValueの値）
     */
    public static int getInt(Context con, String key, int defValue) {
        int ret = defValue;

        try {
            LogUtils.outputLog("PrefUtils : getInt : key = " + key);
            outputAllData(con);
            ret = pref(con).getInt(key, defValue);
        } catch (Exception e) {
            LogUtils.e("PrefUtils : getInt : Exception.", e);
        }

        return ret;
    }

    /**
     * 格納されているデータのうち、指定されたキーに対応するlong値を読み出します。
     *
     * @param con
     *            コンテキスト
     * @param key
     *            キー
     * @param defValue
     *            読み出し失敗時に使用されるデフォルト値
     * @return 読み出し結果（失敗した場合はdefValueの値）
     */
    public static long getLong(Context con, String key, long defValue) {
        long ret = defValue;

        try {
            LogUtils.outputLog("PrefUtils : getLong : key = " + key);
            outputAllData(con);
            ret = pref(con).getLong(key, defValue);
        } catch (Exception e) {
            LogUtils.e("PrefUtils : getLong : Exception.", e);
        }

        return ret;
    }

    /**
     * 格納されているデータのうち、指定されたキーに対応するfloat値を読み出します。
     *
     * @param con
     *            コンテキスト
     * @param key
     *            キー
     * @param defValue
     *            読み出し失敗時に使用されるデフォルト値
     * @return 読み出し結果（失敗した場合はdefValueの値）
     */
    public static float getFloat(Context con, String key, float defValue) {
        float ret = defValue;

        try {
            LogUtils.outputLog("PrefUtils : getFloat : key = " + key);
            outputAllData(con);
            ret = pref(con).getFloat(key, defValue);
        } catch (Exception e) {
            LogUtils.e("PrefUtils : getFloat : Exception.", e);
        }

        return ret;
    }

    /**
     * String値を格納します。
     *
     * @param con
     *            コンテキスト
     * @param key
     *            キー
     * @param value
     *            格納データ
     */
    public static void writeString(Context con, String key, String value) {
        // The value may be an auth key or user id, so only the key is logged
        LogUtils.outputLog("PrefUtils : writeString : key = " + key);

        // A null key is skipped with only the log line as a trace. A null value is accepted and
        // makes the store drop the key, so a later getString returns its default.
        if (key != null) {
            try {
                // commit writes synchronously on the calling thread, and its boolean result is
                // discarded.
                pref(con).edit().putString(key, value).commit();
                outputAllData(con);
            } catch (Exception e) {
                LogUtils.e("PrefUtils : writeString : Exception.", e);
            }
        }
    }

    /**
     * boolean値を格納します。
     *
     * @param con
     *            コンテキスト
     * @param key
     *            キー
     * @param value
     *            格納データ
     */
    public static void writeBoolean(Context con, String key, boolean value) {
        // Unlike writeString, the typed writers include the value itself in the log line.
        LogUtils.outputLog("PrefUtils : writeBoolean : key = " + key
                + ", value = " + value);

        if (key != null) {
            try {
                pref(con).edit().putBoolean(key, value).commit();
                outputAllData(con);
            } catch (Exception e) {
                LogUtils.e("PrefUtils : writeBoolean : Exception.", e);
            }
        }
    }

    /**
     * int値を格納します。
     *
     * @param con
     *            コンテキスト
     * @param key
     *            キー
     * @param value
     *            格納データ
     */
    public static void writeInt(Context con, String key, int value) {
        LogUtils.outputLog("PrefUtils : writeInt : key = " + key + ", value = "
                + value);

        if (key != null) {
            try {
                pref(con).edit().putInt(key, value).commit();
                outputAllData(con);
            } catch (Exception e) {
                LogUtils.e("PrefUtils : writeInt : Exception.", e);
            }
        }
    }

    /**
     * long値を格納します。
     *
     * @param con
     *            コンテキスト
     * @param key
     *            キー
     * @param value
     *            格納データ
     */
    public static void writeLong(Context con, String key, long value) {
        LogUtils.outputLog("PrefUtils : writeLong : key = " + key + ", value = "
                + value);

        if (key != null) {
            try {
                pref(con).edit().putLong(key, value).commit();
                outputAllData(con);
            } catch (Exception e) {
                LogUtils.e("PrefUtils : writeLong : Exception.", e);
            }
        }
    }

    /**
     * float値を格納します。
     *
     * @param con
     *            コンテキスト
     * @param key
     *            キー
     * @param value
     *            格納データ
     */
    public static void writeFloat(Context con, String key, float value) {
        LogUtils.outputLog("PrefUtils : writeFloat : key = " + key + ", value = "
                + value);

        if (key != null) {
            try {
                pref(con).edit().putFloat(key, value).commit();
                outputAllData(con);
            } catch (Exception e) {
                LogUtils.e("PrefUtils : writeFloat : Exception.", e);
            }
        }
    }

    /**
     * 指定されたキーの値を削除します。
     *
     * @param con
     *            コンテキスト
     * @param key
     *            削除データキー
     */
    public static void remove(Context con, String key) {
        try {
            LogUtils.outputLog("PrefUtils : remove : key = " + key);
            // Deleting the entry makes every later getter for this key return its caller's
            // default.
            pref(con).edit().remove(key).commit();
            outputAllData(con);
        } catch (Exception e) {
            LogUtils.e("PrefUtils : remove : Exception.", e);
        }
    }

    /**
     * 共通設定ファイルを取得します。
     *
     * @param con
     *            コンテキスト
     * @return 共通設定ファイル
     */
    private static SharedPreferences pref(Context con) {
        // Each call asks PreferenceManager for the default store of the given context, so all
        // helpers here share the app's one default preference file.
        return PreferenceManager.getDefaultSharedPreferences(con);
    }

    /**
     * 設定ファイルの全データを出力します。
     *
     * @param con
     *            コンテキスト
     */
    private static void outputAllData(Context con) {

    }

    /**
     * 認証キーを保存します。
     */
    public static void saveAuthKey(@NonNull Context con, String authKey) {
        // The context is checked despite @NonNull, and a null one makes the save a no-op.
        if (con != null) {
            PrefUtils.writeString(con.getApplicationContext(), PrefKey.AUTH_KEY_KEY, authKey);
        }
    }

    /**
     * 認証キーを取り出します。
     */
    public static String loadAuthKey(@NonNull Context con) {
        // The empty string is both the default and the result for a null context, so callers
        // cannot tell "never saved" from "no context".
        String ret = "";
        if (con != null) {
            ret = PrefUtils.getString(con.getApplicationContext(), PrefKey.AUTH_KEY_KEY, ret);
        }
        return ret;
    }

    /**
     * ユーザーIDを保存します。
     */
    public static void saveUserId(@NonNull Context con, String userId) {
        if (con != null) {
            PrefUtils.writeString(con.getApplicationContext(), PrefKey.USER_ID_KEY, userId);
        }
    }

    /**
     * ユーザーIDを取りだします。
     */
    public static String loadUserId(@NonNull Context con) {
        String ret = "";
        if (con != null) {
            ret = PrefUtils.getString(con.getApplicationContext(), PrefKey.USER_ID_KEY, ret);
        }
        return ret;
    }

    /**
     * ユーザ情報を削除します。
     */
    public static void removeUserInfo(@NonNull Context con) {
        // Each key is removed with its own commit; once both are gone, loadUserId and loadAuthKey
        // return the empty string.
        if (con != null) {
            PrefUtils.remove(con.getApplicationContext(), PrefKey.USER_ID_KEY);
            PrefUtils.remove(con.getApplicationContext(), PrefKey.AUTH_KEY_KEY);
        }
    }

    /**
     * Returns a stored call sequence, creating it on first use, and returns "" for a null context
     * without touching the store. A random UUID string has the form 8-4-4-4-12 hex digits. Its
     * first 20 characters are therefore 8 hex, a hyphen, 4 hex, a hyphen, 4 hex, a hyphen and 1
     * hex digit. Once written, the same value is read back on every later call.
     */
    public static String loadCallSeq(Context con) {
        String seq;
        if (con == null) {
            seq = "";
        } else {
            if (PrefUtils.contains(con, PrefKey.CALL_SEQ_KEY) == false) {
                PrefUtils.writeString(con, PrefKey.CALL_SEQ_KEY, UUID.randomUUID().toString().substring(0, 20));
            }
            // Read back from the store rather than reusing the generated string, so the first call
            // and later calls return the value that was actually saved.
            seq = PrefUtils.getString(con, PrefKey.CALL_SEQ_KEY, "");
        }
        return seq;
    }

    public static void setTutorialCompleted(Context con) {
        if (con != null) {
            writeBoolean(con, PrefKey.NEED_SHOW_TUTORIAL_KEY, false);
        }
    }

    public static boolean isNeedShowTutorial(Context con) {
        // Defaults to true, so the tutorial shows until setTutorialCompleted stores false; nothing
        // in this class writes true back.
        boolean result = true;
        if (con != null) {
            result = getBoolean(con, PrefKey.NEED_SHOW_TUTORIAL_KEY, result);
        }
        return result;
    }

    /**
     * These push and guide accessors have no null check. A null context throws
     * NullPointerException at getApplicationContext before the store is reached, unlike the
     * guarded helpers above.
     */
    public static void setPushKey(@NonNull Context con, boolean pushKey) {
        PrefUtils.writeBoolean(con.getApplicationContext(), PrefKey.PUSH_PUSH_SWITCH_KEY, pushKey);
    }

    public static boolean getPushKey(@NonNull Context con) {
        // The push switch counts as on until a value has been saved; the guide flag further down
        // defaults to false instead.
        return PrefUtils.getBoolean(con.getApplicationContext(), PrefKey.PUSH_PUSH_SWITCH_KEY, true);
    }

    public static void setPushScope(@NonNull Context con, String pushScope) {
        PrefUtils.writeString(con.getApplicationContext(), PrefKey.PUSH_PUSH_SCOPE_KEY, pushScope);
    }

    public static String getPushScope(@NonNull Context con) {
        // An empty string means no scope has been saved yet.
        return PrefUtils.getString(con.getApplicationContext(), PrefKey.PUSH_PUSH_SCOPE_KEY, "");
    }

    public static void setIsFirstInGuide(@NonNull Context con, boolean isFirst) {
        PrefUtils.writeBoolean(con.getApplicationContext(), PrefKey.SPLASH_IS_FIRST_IN_GUIDE_KEY, isFirst);
    }

    public static boolean getIsFirstInGuide(@NonNull Context con) {
        return PrefUtils.getBoolean(con.getApplicationContext(), PrefKey.SPLASH_IS_FIRST_IN_GUIDE_KEY, false);
    }

    /**
     * Save user key from Boltz
     *
     * @param context context
     * @param userKey userKey
     */
    public static void saveBoltzUserKey(Context context, String userKey) {
        // The context is passed through unchanged, and the key is a non-null constant, so the
        // null-key guard in writeString never skips this write.
        writeString(context, PrefKey.BOLTZ_USER_KEY, userKey);
    }

    /**
     * Get user key from Boltz
     *
     * @param context context
     * @return userKey
     */
    public static String getBoltzUserKey(Context context) {
        return getString(context, PrefKey.BOLTZ_USER_KEY, "");
    }

    /**
     * Save Push-Notification device token
     *
     * @param context
     * @param token
     */
    public static void savePushToken(Context context, String token) {
        // The token is stored under PUSH_FCM_TOKEN_KEY rather than DEVICE_TOKEN_KEY. getPushToken
        // reads the same key and returns "" until a token is saved.
        writeString(context, PrefKey.PUSH_FCM_TOKEN_KEY, token);
    }

    /**
     * Get Push-Notification device token
     *
     * @param context
     */
    public static String getPushToken(Context context) {
        return getString(context, PrefKey.PUSH_FCM_TOKEN_KEY, "");
    }

}
