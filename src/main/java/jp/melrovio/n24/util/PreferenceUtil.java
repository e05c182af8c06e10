/*
 * Keeps two viewer ids in the app's default shared preferences: a vuid that is created once and
 * then reused, and a dsid that only replaceDSID creates or renews.
 */
package jp.melrovio.n24.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.util.UUID;

public class PreferenceUtil {

    /**
     * On the first call it stores a new 32-hex-digit id; later calls read that stored value.
     * apply() writes in the background.
     */
    public static String getVUID(Context context){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        String vuid = sp.getString("LOGICA_PLAYER_VUID", "");
        if(TextUtils.isEmpty(vuid)){
            UUID randomUuid = UUID.randomUUID();
            vuid = randomUuid.toString().replace("-", "");
            sp.edit().putString("LOGICA_PLAYER_VUID", vuid).apply();
        }
        return vuid;
    }

    /**
     * Each call overwrites the stored dsid with a new random id.
     */
    public static void replaceDSID(Context context){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        String dsid;
        UUID randomUuid = UUID.randomUUID();
        dsid = randomUuid.toString().replace("-", "");
        sp.edit().putString("LOGICA_PLAYER_DSID", dsid).apply();
    }

    /**
     * Returns the stored default until replaceDSID has run once.
     */
    public static String getDSID(Context context){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getString("LOGICA_PLAYER_DSID", "");
    }
}
