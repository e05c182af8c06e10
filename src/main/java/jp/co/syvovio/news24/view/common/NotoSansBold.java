/*
 * Text view that applies TypeFaceUtil's bold typeface whether it is built in code or inflated from
 * XML.
 */
package jp.co.syvovio.news24.view.common;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import jp.co.syvovio.news24.util.TypeFaceUtil;

/**
 * TextView in Noto Sans Bold (assets/fonts, through TypeFaceUtil).
 */
public class NotoSansBold extends AppCompatTextView {

    public NotoSansBold(Context context) {
        // Passing null attrs to the other constructor keeps the font setup in one place.
        this(context, null);
    }

    public NotoSansBold(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(TypeFaceUtil.getBoldTypeFace(context));
    }
}
