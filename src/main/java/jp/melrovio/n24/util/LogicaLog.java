/*
 * Writes debug messages to the Android log, and only while Logica reports debug mode as on.
 */
package jp.melrovio.n24.util;

import android.util.Log;

import jp.melrovio.n24.api.Logica;

public class LogicaLog {

	public static void d(String TAG, String val) {
		if(Logica.getDebugMode()){
			Log.d(TAG, val);		
		}
	}
}
