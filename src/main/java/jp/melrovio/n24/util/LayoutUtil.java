package jp.melrovio.n24.util;

import android.content.Context;

public class LayoutUtil {

    /**
     * dp to pixels for the device's density, rounded to the nearest pixel.
     */
    public static int dp2px(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
