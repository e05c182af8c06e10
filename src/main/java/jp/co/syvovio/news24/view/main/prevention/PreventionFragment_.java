/*
 * Subclasses PreventionFragment to wire its annotated members at runtime. It looks views up once
 * the view exists, keeps a receiver for the refresh action registered on the activity for the
 * fragment's lifetime, and offers a builder that creates instances with arguments. onCreate swaps
 * in this instance's notifier so that init_ registers the listener on it, then restores the
 * previous notifier. onViewCreated fires that notifier, which binds the pager and tab layout and
 * runs initViews; onDestroyView clears those references again.
 */
package jp.co.syvovio.news24.view.main.prevention;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import jp.co.syvovio.news24.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PreventionFragment_
    extends PreventionFragment
    implements HasViews, OnViewChangedListener
{

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap must bracket init_, because registerOnViewChangedListener adds to whichever
        // notifier is current; restoring the previous notifier afterwards leaves any outer one as
        // it was.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // The receiver is registered here and unregistered in onDestroy, so refresh broadcasts
        // arrive from creation to destruction, even while the view is destroyed.
        getActivity().registerReceiver(onActionRefreshReceiver_, intentFilter1_);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Yields null before onCreateView and after onDestroyView, so any lookup made then gives a
        // null view.
        return ((contentView_ == null)?null:((T) contentView_.findViewById(id)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Keeps a view supplied by the superclass; only when there is none does it inflate the
        // layout named in the annotation.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_prevention, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        mViewPager = null;
        mTabLayout = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        intentFilter1_ .addAction("jp.co.syvovio.news.view.main.Action_REFRESH");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        mViewPager = ((ViewPager) hasViews.internalFindViewById(R.id.prevention_viewpager));
        mTabLayout = ((TabLayout) hasViews.internalFindViewById(R.id.prevention_tab_layout));
        initViews();
    }

    @Override
    public void onDestroy() {
        getActivity().unregisterReceiver(onActionRefreshReceiver_);
        super.onDestroy();
    }

    /**
     * Field initializers run at construction, so the filter and receiver already exist when
     * onCreate adds the action and registers them.
     */
    private final IntentFilter intentFilter1_ = new IntentFilter();
    private final BroadcastReceiver onActionRefreshReceiver_ = new BroadcastReceiver() {


        @Override
        public void onReceive(Context context, Intent intent) {
            onActionRefresh(intent);
        }

    }
    ;

    /**
     * Any arguments collected by the base builder become the new fragment's arguments; this
     * fragment declares none of its own.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, PreventionFragment>
    {


        @Override
        public PreventionFragment build() {
            PreventionFragment_ fragment_ = new PreventionFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
