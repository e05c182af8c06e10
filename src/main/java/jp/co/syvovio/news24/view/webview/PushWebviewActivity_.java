/*
 * Wraps PushWebviewActivity so that, after the parent's onCreate, the web page layout is set and
 * its views are bound to the parent's fields: the web view, loading view, empty-state view, its
 * text and the reload button. onCreate installs this activity's notifier while init_ registers the
 * activity with it, then restores the previous one. Each setContentView overload fires the
 * notifier, whose callback onViewChanged does the binding, attaches a reload click that calls
 * onReload, and runs initViews.
 */
package jp.co.syvovio.news24.view.webview;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.co.syvovio.news24.R;
import jp.co.syvovio.news24.view.common.NestWebView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Activity subclass that binds the web page screen's views and its reload click. It is started
 * with the extras "push_web_key_title" and "push_web_key_url" (see BaseDrawerActivity).
 */
public final class PushWebviewActivity_
    extends PushWebviewActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Per-instance notifier whose only listener is this activity.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Keeps this notifier current just while init_ registers the activity, then restores
        // whatever was current before.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Inflating here triggers onViewChanged, which binds the views and runs initViews.
        setContentView(R.layout.activity_webview_push);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        // Looks up in the activity's current content. An id that is not there yields null.
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each overload notifies, so any content change rebinds every field and runs initViews
        // again.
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

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A field stays null when its id is missing from the content. Of these views, only
        // mReloadLayout is checked for null here.
        mWebView = ((NestWebView) hasViews.internalFindViewById(R.id.webview_web));
        loadingView = hasViews.internalFindViewById(R.id.loading_view);
        mNoDataView = hasViews.internalFindViewById(R.id.include_no_data);
        mNoDataText = ((TextView) hasViews.internalFindViewById(R.id.no_data_text));
        mReloadLayout = ((LinearLayout) hasViews.internalFindViewById(R.id.no_data_reload_btn));
        // The reload click is wired only when the button exists. A missing button leaves no
        // handler instead of throwing.
        if (mReloadLayout!= null) {
            mReloadLayout.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    onReload();
                }

            });
        }
        // Called last, once every field is bound and every listener is attached.
        initViews();
    }

}
