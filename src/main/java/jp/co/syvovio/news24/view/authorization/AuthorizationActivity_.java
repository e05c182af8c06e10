/*
 * Wires the licence screen's views into its base activity. onCreate swaps in this activity's
 * view-change notifier while the base onCreate runs, then inflates the layout. Each setContentView
 * variant fires the notifier, and onViewChanged looks up the toolbar refresh icon, the title and
 * the text fields, attaches the back click to the left toolbar icon, and then calls initViews.
 * IntentBuilder_ starts the screen, for a result when its context is an activity.
 */
package jp.co.syvovio.news24.view.authorization;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import jp.co.syvovio.news24.R;
import jp.co.syvovio.news24.view.common.NotoSansRegular;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Activity subclass that binds the licence screen's views and its back click. Start it through
 * intent(context).
 */
public final class AuthorizationActivity_
    extends AuthorizationActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped in only around init_ and the base onCreate, so a listener
        // registered there attaches to this activity's notifier. The previous notifier is restored
        // afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Inflating here triggers onViewChanged, which binds the views and runs initViews.
        setContentView(R.layout.activity_authorization);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        // The cast is unchecked, so a view of the wrong type fails with ClassCastException at the
        // caller's cast, not here.
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every content change runs onViewChanged again, so setting new content rebinds the fields
        // and calls initViews a second time.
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

    public static AuthorizationActivity_.IntentBuilder_ intent(Context context) {
        return new AuthorizationActivity_.IntentBuilder_(context);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        mRefreshView = ((ImageView) hasViews.internalFindViewById(R.id.toolbar_refresh));
        mToolbarTitle = ((NotoSansRegular) hasViews.internalFindViewById(R.id.toolbar_title));
        mContentText = ((NotoSansRegular) hasViews.internalFindViewById(R.id.authorization_text));
        View view_toolbar_icon_left = hasViews.internalFindViewById(R.id.toolbar_icon_left);
        // A layout without the left toolbar icon skips the back listener instead of failing.
        if (view_toolbar_icon_left!= null) {
            view_toolbar_icon_left.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    onBackClick();
                }

            });
        }
        // Called last, once every field is bound and every listener is attached.
        initViews();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<AuthorizationActivity_.IntentBuilder_>
    {

        public IntentBuilder_(Context context) {
            super(context, AuthorizationActivity_.class);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // A non-activity context has no caller to receive a result, so the intent is started
            // plainly and requestCode is dropped.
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
