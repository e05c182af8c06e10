/*
 * Wraps PushActivity so that activity_push is set as content after the parent's onCreate. Each
 * setContentView binds the switch and the scope text, gives the scope text a click handler that
 * calls onScopeClick, and runs initViews. onCreate first installs this activity's own notifier so
 * that init_ registers the activity as its listener, then restores the previous notifier. Every
 * setContentView overload then fires that notifier, which calls onViewChanged. IntentBuilder_
 * builds the explicit intent and starts it, for a result when the context is an activity.
 */
package jp.co.syvovio.news24.view.push;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import jp.co.syvovio.news24.R;
import jp.co.syvovio.news24.view.common.NotoSansRegular;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Activity subclass that binds the push settings layout's switch and scope text, wires the scope
 * click and runs initViews once the views are bound. Start it through intent(context).
 */
public final class PushActivity_
    extends PushActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Per-instance notifier whose only listener is this activity, registered in init_.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap limits registration to this activity's notifier. The previously current
        // notifier is restored once the parent's onCreate returns.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout after super.onCreate means the bound fields are still null while the
        // parent's onCreate runs, and are filled only here.
        setContentView(R.layout.activity_push);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        // The activity's findViewById returns null for an id absent from the current content, so
        // no separate null guard is needed.
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        // Registers with whichever notifier is current, which onCreate has set to
        // onViewChangedNotifier_.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // All three overloads notify, so replacing the content in any way rebinds the fields,
        // reattaches the click and runs initViews again.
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

    /**
     * Returns a builder aimed at this generated class, so the bindings above run when the activity
     * starts.
     */
    public static PushActivity_.IntentBuilder_ intent(Context context) {
        return new PushActivity_.IntentBuilder_(context);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Both scope fields name the same view, once as NotoSansRegular and once as TextView.
        mPushSwitch = ((Switch) hasViews.internalFindViewById(R.id.push_switch));
        mScopeText = ((NotoSansRegular) hasViews.internalFindViewById(R.id.push_scope_tv));
        scopeTv = ((TextView) hasViews.internalFindViewById(R.id.push_scope_tv));
        // The click handler is attached only when the view exists. A layout without push_scope_tv
        // leaves scopeTv null and no handler set.
        if (scopeTv!= null) {
            scopeTv.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    onScopeClick();
                }

            });
        }
        // Runs after the fields and the click handler are set, so initViews can rely on both.
        initViews();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<PushActivity_.IntentBuilder_>
    {

        public IntentBuilder_(Context context) {
            super(context, PushActivity_.class);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Only an Activity can start for a result. For any other context the activity is
            // started plainly, so requestCode is unused there and no result comes back.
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
