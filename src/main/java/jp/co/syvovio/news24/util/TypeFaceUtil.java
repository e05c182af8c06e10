/*
 * Loads the bold and regular fonts from the app's assets on first request and keeps each one in a
 * static field. Later calls return the same Typeface object and ignore the context passed in.
 */
package jp.co.syvovio.news24.util;

import android.content.Context;
import android.graphics.Typeface;

public class TypeFaceUtil {

    private static final String FONT_BOLD_PATH = "fonts/NotoSans-Bold.ttf";
    private static final String FONT_REGULAR_PATH = "fonts/NotoSans-Regular.ttf";

    private static Typeface mBoldTypeFace;
    private static Typeface mRegularTypeFace;

    public static Typeface getBoldTypeFace(Context context){
        if(mBoldTypeFace != null){
            return mBoldTypeFace;
        }

        // Only the first caller's context is used to read this asset.
        mBoldTypeFace = Typeface.createFromAsset(context.getAssets(),FONT_BOLD_PATH);
        return mBoldTypeFace;
    }

    public static Typeface getRegularTypeFace(Context context){
        if(mRegularTypeFace != null){
            return mRegularTypeFace;
        }

        mRegularTypeFace = Typeface.createFromAsset(context.getAssets(),FONT_REGULAR_PATH);
        return mRegularTypeFace;
    }

}
