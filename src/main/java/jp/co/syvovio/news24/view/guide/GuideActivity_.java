/*
 * Wires the tutorial screen's views into its base activity. onCreate installs this activity's
 * view-change notifier while init_ and the base onCreate run, restores the previous notifier, then
 * inflates the layout. Each setContentView variant notifies, and onViewChanged binds the image and
 * next-button fields, attaches the next and close clicks, and calls initViews. IntentBuilder_
 * launches the screen, for a result when its context is an activity.
 */
package jp.co.syvovio.news24.view.guide;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import jp.co.syvovio.news24.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Activity subclass that binds the tutorial image, the next and close buttons, then runs
 * initViews. Started through intent(context).
 */
public final class GuideActivity_
    extends GuideActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Listeners registered during init_ and the base onCreate go to this activity's notifier;
        // the notifier that was current before is put back right after.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Inflating here triggers onViewChanged, after GuideActivity.onCreate has set up analytics.
        setContentView(R.layout.activity_guide);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        // The cast is unchecked: T is whatever the caller expects, so a mismatched view fails at
        // the caller's own cast.
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each content change runs onViewChanged again, which rebinds the fields, reattaches the
        // clicks and repeats initViews.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static GuideActivity_.IntentBuilder_ intent(Context context) {
        return new GuideActivity_.IntentBuilder_(context);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        mImageView = ((ImageView) hasViews.internalFindViewById(R.id.guide_image));
        mNextTv = ((TextView) hasViews.internalFindViewById(R.id.guide_next_btn));
        View view_guide_close_btn = hasViews.internalFindViewById(R.id.guide_close_btn);
        // The next button is both stored in mNextTv and given the click. A layout without it
        // leaves the field null and skips the listener.
        if (mNextTv!= null) {
            mNextTv.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    onNextClick();
                }

            });
        }
        if (view_guide_close_btn!= null) {
            view_guide_close_btn.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    onCloseClick();
                }

            });
        }
        // Runs only after both click listeners are attached, so initViews sees every field already
        // bound.
        initViews();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<GuideActivity_.IntentBuilder_>
    {

        public IntentBuilder_(Context context) {
            super(context, GuideActivity_.class);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // A non-activity context cannot receive a result, so the intent is started as a plain
            // activity and requestCode is ignored.
            if (context instanceof Activity) {
                Activity activity = ((Activity) context);
                ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
            } else {
                context.startActivity(intent, lastOptions);
            }
            return new PostActivityStarter(context);
        }

    }

}
