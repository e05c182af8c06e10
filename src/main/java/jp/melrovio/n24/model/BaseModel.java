package jp.melrovio.n24.model;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.google.gson.JsonObject;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * モデルクラスの基底クラスです。
 */
public class BaseModel {
    /**
     * 最も一般的な変数の型変換を使いやすくするラッパーです。
     * 何れかの型変換に失敗した場合は、空文字で返します。
     *
     * @param jsonObject JSON型のオブジェクト
     * @param key        アクセスするキーの値
     * @return
     */
    protected String getString(JSONObject jsonObject, String key) {
        // isNull is true for both a missing key and JSON null. Either case, or a JSONException,
        // yields "".
        String rtnStr = "";
        if (!jsonObject.isNull(key)) {
            try {
                rtnStr = jsonObject.getString(key);
            } catch (JSONException e) {
            }
        }
        return rtnStr;
    }

    /**
     * int値への変換をするラッパーです。
     *
     * @param jsonObject JSON型のオブジェクト
     * @param key        アクセスするキーの値
     * @return
     */
    protected int getInt(JSONObject jsonObject, String key) {
        // Returns 0 when the key is missing, null or not convertible to int.
        int rtnVal = 0;
        if (!jsonObject.isNull(key)) {
            try {
                rtnVal = jsonObject.getInt(key);
            } catch (JSONException e) {
            }
        }
        return rtnVal;
    }

    /**
     * double値への変換をするラッパーです。
     *
     * @param jsonObject JSON型のオブジェクト
     * @param key        アクセスするキーの値
     * @return
     */
    protected double getDouble(JSONObject jsonObject, String key) {
        double rtnVal = 0.0;
        if (!jsonObject.isNull(key)) {
            try {
                rtnVal = jsonObject.getDouble(key);
            } catch (JSONException e) {
            }
        }
        return rtnVal;
    }

    /**
     * boolean値への変換をするラッパーです。
     *
     * @param jsonObject JSON型のオブジェクト
     * @param key        アクセスするキーの値
     * @return
     */
    protected boolean getBoolean(JSONObject jsonObject, String key) {
        boolean rtnVal = false;
        if (!jsonObject.isNull(key)) {
            try {
                rtnVal = jsonObject.getBoolean(key);
            } catch (JSONException e) {
            }
        }
        return rtnVal;
    }

    /**
     * 最も一般的な変数の型変換を使いやすくするラッパーです。
     * 値が無い場合は、空文字で返します。
     *
     * @param jsonObject JSON型のオブジェクト
     * @param key        アクセスするキーの値
     * @return
     */
    protected String getString(JsonObject jsonObject, String key) {
        // Only a missing key or JSON null falls back to "". Any other element goes straight to
        // getAsString.
        return jsonObject.get(key) == null ? "" : !jsonObject.get(key).isJsonNull() ? jsonObject.get(key).getAsString() : "";
    }

    /**
     * int値への変換をするラッパーです。
     *
     * @param jsonObject JSON型のオブジェクト
     * @param key        アクセスするキーの値
     * @return
     */
    protected int getInt(JsonObject jsonObject, String key) {
        int rtnVal = 0;
        // A non-numeric string yields 0 through NumberFormatException. Only that exception is
        // caught here.
        if (jsonObject.get(key) != null && !jsonObject.get(key).isJsonNull()) {
            try {
                rtnVal = jsonObject.get(key).getAsInt();
            } catch (NumberFormatException e) {
            }
        }
        return rtnVal;
    }

    /**
     * double値への変換をするラッパーです。
     *
     * @param jsonObject JSON型のオブジェクト
     * @param key        アクセスするキーの値
     * @return
     */
    protected double getDouble(JsonObject jsonObject, String key) {
        double rtnVal = 0.0;
        if (jsonObject.get(key) != null && !jsonObject.get(key).isJsonNull()) {
            try {
                rtnVal = jsonObject.get(key).getAsDouble();
            } catch (NumberFormatException e) {
            }
        }
        return rtnVal;
    }

    /**
     * boolean値への変換をするラッパーです。
     *
     * @param jsonObject JSON型のオブジェクト
     * @param key        アクセスするキーの値
     * @return
     */
    protected boolean getBoolean(JsonObject jsonObject, String key) {
        boolean rtn = false;
        // There is no catch here. A string gives true only for "true", ignoring case, so the
        // number 1 gives false.
        if (jsonObject.get(key) != null && !jsonObject.get(key).isJsonNull()) {
            rtn = jsonObject.get(key).getAsBoolean();
        }
        return rtn;
    }

    /**
     * 文字列 -> 日付形式変換
     *
     * @param data   文字列型の日時
     * @param format 日付のフォーマット形式
     * @return 変換後の日付。 変換に失敗した場合は null
     */
    @SuppressLint("SimpleDateFormat")
    protected static final Date parseToDate(String data, String format) {
        Date rtn = null;
        // The empty-format default matches the pattern LGChapter and LGMedia use in generate().
        if (TextUtils.isEmpty(format)) {
            format = "yyyy/MM/dd HH:mm:ss";
        }
        try {
            // A fresh formatter is created per call, so no parse state is shared between calls.
            SimpleDateFormat sdf = new SimpleDateFormat(format);
            // Unparseable text leaves the result null.
            rtn = sdf.parse(data);
        } catch (ParseException e) {
        }
        return rtn;
    }

    /**
     * 日付形式 -> 文字列変換
     *
     * @param data   日付形式の日時
     * @param format 文字列のフォーマット形式
     * @return 変換後の文字列。 日付が null の場合は空文字
     */
    @SuppressLint("SimpleDateFormat")
    protected static final String parseToString(Date data, String format) {
        String rtn = "";
        // A null date, such as from a failed parse, yields "".
        if (data == null) {
            return rtn;
        }
        if (TextUtils.isEmpty(format)) {
            format = "MM.dd HH:mm";
        }
        DateFormat df = new SimpleDateFormat(format);
        rtn = df.format(data);
        return rtn;
    }

    /**
     * 文字列 -> 文字列へのフォーマット変換（デフォルトの形式）
     *
     * @param data フォーマットしたい文字列
     * @return フォーマット後の文字列
     */
    protected static final String parseToStringFormat(String data) {
        // Input is parsed with "yyyy/MM/dd HH:mm:ss" and output as "MM.dd HH:mm". Unparseable
        // input gives "".
        Date date = parseToDate(data, "");
        return parseToString(date, "");
    }

    /**
     * 文字列 -> 文字列へのフォーマット変換
     *
     * @param data フォーマットしたい文字列
     * @return フォーマット後の文字列
     */
    protected static final String parseToStringFormat(String data, String format) {
        // The input is always parsed with the default pattern. format only shapes the output.
        Date date = parseToDate(data, "");
        return parseToString(date, format);
    }
}
