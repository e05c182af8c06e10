/*
 * Text view that applies TypeFaceUtil's regular typeface whether it is built in code or inflated
 * from XML.
 */
package jp.co.syvovio.news24.view.common;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import jp.co.syvovio.news24.util.TypeFaceUtil;

/**
 * TextView in Noto Sans Regular (assets/fonts, through TypeFaceUtil).
 */
public class NotoSansRegular extends AppCompatTextView {

    public NotoSansRegular(Context context) {
        // Passing null attrs to the other constructor keeps the font setup in a single place.
        this(context, null);
    }

    public NotoSansRegular(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(TypeFaceUtil.getRegularTypeFace(context));
    }
}
