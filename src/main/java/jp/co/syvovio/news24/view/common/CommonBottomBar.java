package jp.co.syvovio.news24.view.common;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.ImageViewCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import jp.co.syvovio.news24.R;

/**
 * The main screen's bottom tab bar: one tab (icon over title) per fragment, the selected one in
 * the selected colour. A tap or setCurrentItem selects a tab and tells the listener.
 */
public class CommonBottomBar extends LinearLayout {

    public interface OnTabSelectedListener {
        void onTabSelected(int position, int prePosition);

        void onTabUnselected(int position);

        void onTabReselected(int position);
    }

    private final List<View> mTabs = new ArrayList<>();
    private OnTabSelectedListener mListener;
    private int mCurrentPosition = 0;

    public CommonBottomBar(Context context) {
        this(context, null);
    }

    public CommonBottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /**
     * Builds the tabs, one per fragment, from the icons and titles at the same index; the first is
     * selected.
     */
    public void setData(Context context, Fragment[] fragments, int[] drawableIds, String[] titles) {
        removeAllViews();
        mTabs.clear();
        mCurrentPosition = 0;
        ColorStateList colors = ContextCompat.getColorStateList(context, R.color.bottom_bar_tab_color);
        for (int i = 0; i < fragments.length; i++) {
            LinearLayout tab = new LinearLayout(context);
            tab.setOrientation(VERTICAL);
            tab.setGravity(Gravity.CENTER);
            ImageView icon = new ImageView(context);
            icon.setImageResource(drawableIds[i]);
            ImageViewCompat.setImageTintList(icon, colors);
            int iconSize = getResources().getDimensionPixelSize(R.dimen.bottom_bar_icon_size);
            tab.addView(icon, new LayoutParams(iconSize, iconSize));
            NotoSansRegular title = new NotoSansRegular(context);
            title.setText(titles[i]);
            title.setTextColor(colors);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
            tab.addView(title);
            final int position = i;
            tab.setOnClickListener(v -> setCurrentItem(position));
            tab.setSelected(i == 0);
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
            mTabs.add(tab);
        }
    }

    public void setOnTabSelectedListener(OnTabSelectedListener listener) {
        mListener = listener;
    }

    /**
     * Selecting the current tab again reports a reselection; another tab is selected, the old one
     * unselected, and the listener told both with the previous position.
     */
    public void setCurrentItem(int position) {
        if (position == mCurrentPosition) {
            if (mListener != null) {
                mListener.onTabReselected(position);
            }
            return;
        }
        int prePosition = mCurrentPosition;
        mTabs.get(prePosition).setSelected(false);
        mTabs.get(position).setSelected(true);
        mCurrentPosition = position;
        if (mListener != null) {
            mListener.onTabSelected(position, prePosition);
            mListener.onTabUnselected(prePosition);
        }
    }
}
