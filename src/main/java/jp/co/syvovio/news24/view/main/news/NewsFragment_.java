/*
 * Subclass that puts NewsFragment's annotations into effect. It binds the layout's views by id,
 * hooks the reload button and registers the three broadcast receivers. It also saves and restores
 * the instance-state fields and runs stopLoading on the UI thread. The lifecycle order matters:
 * onCreate restores state and registers the receivers, onCreateView inflates the layout, and
 * onViewCreated triggers onViewChanged, which binds every view before calling initViews. Instances
 * come from builder(), which attaches the fragment arguments.
 */
package jp.co.syvovio.news24.view.main.news;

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
import android.widget.TextView;

import jp.co.syvovio.news24.R;
import jp.co.syvovio.news24.data.model.CategoryListModel;
import jp.co.syvovio.news24.view.common.MarqueeView;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class NewsFragment_
        extends NewsFragment
        implements HasViews, OnViewChangedListener {

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ =
            new OnViewChangedNotifier();
    private final IntentFilter intentFilter1_ = new IntentFilter();
    /**
     * Each receiver forwards its intent to the matching NewsFragment handler; the filters get
     * their actions in init_.
     */
    private final BroadcastReceiver onActionRefreshReceiver_ = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            NewsFragment_.this.onActionRefresh(intent);
        }
    };
    private final IntentFilter intentFilter2_ = new IntentFilter();
    private final BroadcastReceiver onPageReloadClickReceiver_ = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            NewsFragment_.this.onPageReloadClick(intent);
        }
    };
    private final IntentFilter intentFilter3_ = new IntentFilter();
    private final BroadcastReceiver moveToCategoryReceiver_ = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            NewsFragment_.this.moveToCategory(intent);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping in this fragment's notifier makes the listener registration in init_ attach
        // here; the previous notifier is put back at the end.
        OnViewChangedNotifier previousNotifier =
                OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ runs before super.onCreate, so restored fields and filter actions are in place
        // before the receivers are registered.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // The receivers live on the activity from onCreate to onDestroy, so they can fire while
        // the view is destroyed and its fields are null.
        getActivity().registerReceiver(onActionRefreshReceiver_,
                intentFilter1_);
        getActivity().registerReceiver(onPageReloadClickReceiver_,
                intentFilter2_);
        getActivity().registerReceiver(moveToCategoryReceiver_, intentFilter3_);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null until onCreateView stores the content view, and again after onDestroyView
        // clears it.
        return ((contentView_ == null)
                ? (null)
                : ((T) contentView_.findViewById(id)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.contentView_ =
                super.onCreateView(inflater, container, savedInstanceState);
        // Inflates fragment_news itself when the superclass returns no view.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_news, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the bindings lets the null checks in moveToCategory and updateTicker see that
        // the view is gone.
        contentView_ = null;
        mTabLayout = null;
        mViewPager = null;
        dataLayout = null;
        noDataView = null;
        noDataReloadBtn = null;
        noDataTv = null;
        loadingView = null;
        mMarqueeView = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        restoreSavedInstanceState_(savedInstanceState);
        intentFilter1_.addAction("jp.co.syvovio.news.view.main.Action_REFRESH");
        intentFilter2_.addAction("jp.co.syvovio.news.view.main.Action_PAGE_RELOAD");
        intentFilter3_.addAction(
                "jp.co.syvovio.news.ACTION_MOVE_TO_CATEGORY");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Calls onViewChanged below, which binds every view before initViews runs.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static NewsFragment_.FragmentBuilder_ builder() {
        return new NewsFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        mTabLayout = ((TabLayout) hasViews.internalFindViewById(R.id.news_category_tab));
        mViewPager = ((ViewPager) hasViews.internalFindViewById(R.id.news_view_pager));
        dataLayout = hasViews.internalFindViewById(R.id.data_layout);
        noDataView = hasViews.internalFindViewById(R.id.no_data_view);
        noDataReloadBtn = hasViews.internalFindViewById(R.id.no_data_reload_btn);
        noDataTv = ((TextView) hasViews.internalFindViewById(R.id.no_data_text));
        loadingView = hasViews.internalFindViewById(R.id.loading_view);
        mMarqueeView = ((MarqueeView) hasViews.internalFindViewById(R.id.news_marquee_view));
        // The click handler is attached only when the reload button was found.
        if (noDataReloadBtn != null) {
            noDataReloadBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NewsFragment_.this.onReloadClick();
                }
            });
        }
        // initViews runs last, after all fields above are assigned.
        initViews();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle_) {
        super.onSaveInstanceState(bundle_);
        // These keys must match the ones read in restoreSavedInstanceState_.
        bundle_.putBoolean("isThisPageShowing", isThisPageShowing);
        bundle_.putSerializable("mCategoryListModel", mCategoryListModel);
        bundle_.putInt("showingPage", showingPage);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        // Without saved state, the fields keep their declared defaults.
        if (savedInstanceState != null) {
            isThisPageShowing = savedInstanceState.getBoolean("isThisPageShowing");
            mCategoryListModel = ((CategoryListModel) savedInstanceState.getSerializable("mCategoryListModel"));
            showingPage = savedInstanceState.getInt("showingPage");
        }
    }

    @Override
    public void onDestroy() {
        getActivity().unregisterReceiver(onActionRefreshReceiver_);
        getActivity().unregisterReceiver(onPageReloadClickReceiver_);
        getActivity().unregisterReceiver(moveToCategoryReceiver_);
        super.onDestroy();
    }

    @Override
    public void stopLoading() {
        // Posts the superclass body to the UI thread with no delay, so stopLoading can be called
        // from any thread.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                NewsFragment_.super.stopLoading();
            }
        }, 0L);
    }

    public static class FragmentBuilder_
            extends FragmentBuilder<FragmentBuilder_, NewsFragment> {
        @Override
        public NewsFragment build() {
            // Builds this subclass rather than NewsFragment, so the bindings and receivers above
            // take effect, with the builder's arguments attached.
            NewsFragment_ fragment_ =
                    new NewsFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
