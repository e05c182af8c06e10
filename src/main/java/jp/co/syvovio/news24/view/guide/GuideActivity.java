/*
 * Steps through five tutorial images with the next button. On the last image the button's label
 * turns into close, and pressing it there starts the main screen with a slide-out animation and
 * finishes. The close button leaves the same way from any image. Analytics record the tutorial
 * start in onCreate, and record completion only when the next button finishes it.
 */
package jp.co.syvovio.news24.view.guide;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;

import jp.co.syvovio.news24.R;
import jp.co.syvovio.news24.base.BaseAppCompatActivity;
import jp.co.syvovio.news24.view.main.MainActivity_;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_guide)
public class GuideActivity extends BaseAppCompatActivity {

    @ViewById(R.id.guide_image)
    ImageView mImageView;

    @ViewById(R.id.guide_next_btn)
    TextView mNextTv;

    private FirebaseAnalytics mAnalytics;

    /**
     * Shown in this order; current indexes into it and stays within 0..length-1.
     */
    private int[] images = {R.drawable.tutorial01, R.drawable.tutorial02, R.drawable.tutorial03, R.drawable.tutorial04, R.drawable.tutorial05};

    private int current = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only from Lollipop on does the decor view get the layout-stable flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View decorView = getWindow().getDecorView();
            int option = View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            decorView.setSystemUiVisibility(option);
        }

        mAnalytics = FirebaseAnalytics.getInstance(this);
        // Logged on every onCreate, so a recreated activity logs the start again.
        mAnalytics.logEvent("tutorial_begin", null);
    }


    @AfterViews
    void initViews() {
        setToolbarTitle(R.string.guide_page_title);
        hideToolbarLeftButton();
        hideToolbarRefresh();
        showToolbarClose();
        loadImage();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mAnalytics.setCurrentScreen(GuideActivity.this, "tutorial", null);
    }

    // ------------------------------------
    // Views
    // ------------------------------------

    /**
     * load Image
     */
    private void loadImage() {
        mImageView.setImageResource(images[current]);
    }

    // ------------------------------------
    // Events
    // ------------------------------------

    @Click(R.id.guide_next_btn)
    void onNextClick() {
        // With five images, taps move current 0→1→2→3→4, and the label changes to close when 4 is
        // reached. The next tap on 4 leaves.
        if (current != images.length - 1) {
            current++;
            if (current == images.length - 1) {
                mNextTv.setText(getString(R.string.text_close));
            }
            loadImage();
        } else {
            MainActivity_.intent(this).start();
            // Called right after starting the main screen so that the animation applies to this
            // switch.
            overridePendingTransition(R.anim.pop_exit_no_anim, R.anim.guide_out_bottom);
            finish();
            mAnalytics.logEvent("tutorial_complete", null);
        }
    }

    /**
     * Leaves the same way as the last next tap, but without logging tutorial_complete.
     */
    @Click(R.id.guide_close_btn)
    void onCloseClick() {
        MainActivity_.intent(this).start();
        overridePendingTransition(R.anim.pop_exit_no_anim, R.anim.guide_out_bottom);
        finish();
    }
}
