/*
 * Hosts the news tab: a tab strip and pager of category pages, a no-data view, a loading overlay
 * and a scrolling ticker, all fed by the presenter through the contract's callbacks. Loading
 * starts from initViews or a visibility change, and the category list arrives in
 * onCategoryListSuccess. That method builds the tabs, loads the current page's articles and
 * requests the other pages in the background. Switching pages reads the presenter's article cache
 * first and falls back to a network request. Broadcast receivers drive full refreshes, single-page
 * reloads and jumps to a category, and a pending category id is kept until the list has loaded.
 */
package jp.co.syvovio.news24.view.main.news;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;

import jp.co.syvovio.news24.R;
import jp.co.syvovio.news24.base.BaseMainTabFrag;
import jp.co.syvovio.news24.base.recyclerview.OnPageSelectedListener;
import jp.co.syvovio.news24.data.model.ArticleItemModel;
import jp.co.syvovio.news24.data.model.ArticleListModel;
import jp.co.syvovio.news24.data.model.CategoryItemModel;
import jp.co.syvovio.news24.data.model.CategoryListModel;
import jp.co.syvovio.news24.data.model.TickerModel;
import jp.co.syvovio.news24.util.Constants;
import jp.co.syvovio.news24.util.Exclusive;
import jp.co.syvovio.news24.util.NetWorkUtil;
import jp.co.syvovio.news24.view.adapter.NewsPagerAdapter;
import jp.co.syvovio.news24.view.common.MarqueeView;
import jp.co.syvovio.news24.view.common.NToast;
import jp.co.syvovio.news24.view.main.MainActivity;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.Receiver;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_news)
public class NewsFragment extends BaseMainTabFrag
        implements NewsContract.View {
    /**
     * Assigned through setPresenter and used from initViews on, so it has to be set before the
     * view is built.
     */
    NewsContract.Presenter mPresenter;

    @ViewById(R.id.news_category_tab)
    TabLayout mTabLayout;
    @ViewById(R.id.news_view_pager)
    ViewPager mViewPager;
    @ViewById(R.id.data_layout)
    View dataLayout;
    @ViewById(R.id.no_data_view)
    View noDataView;
    @ViewById(R.id.no_data_reload_btn)
    View noDataReloadBtn;
    @ViewById(R.id.no_data_text)
    TextView noDataTv;
    @ViewById(R.id.loading_view)
    View loadingView;

    @ViewById(R.id.news_marquee_view)
    MarqueeView mMarqueeView;

    private NewsPagerAdapter mPagerAdapter;

    /**
     * Kept across recreation so initViews can rebuild the tabs before any network reply; null
     * until the first category list arrives.
     */
    @InstanceState
    public CategoryListModel mCategoryListModel;
    private String mCategoryId;
    /**
     * Pager position reselected by setCategoryTab and updated on each page selection.
     */
    @InstanceState
    public int showingPage = 0;
    /**
     * Whether the tab is on screen; updateTicker keeps rescheduling itself only while this is
     * true.
     */
    @InstanceState
    public boolean isThisPageShowing;
    private FirebaseAnalytics mAnalytics;


    /**
     * Category requested through moveToCategory before the list had loaded; applied and cleared in
     * onCategoryListSuccess.
     */
    private String needMoveCategoryId;

    @Click(R.id.no_data_reload_btn)
    void onReloadClick() {
        Exclusive.Normal().tap(() -> {
            // The overlay shows first and is hidden again when offline. Otherwise it stays until a
            // category-list callback such as onCategoryListApiComplete hides it.
            loadingView.setVisibility(View.VISIBLE);
            if (!NetWorkUtil.isNetworkConnectedToast(mActivity)) {
                stopLoading();
                return;
            }
            mPresenter.getTicker();
            mPresenter.getCategoryList();
        });
    }

    @AfterViews
    void initViews() {
        mPresenter.start();
        mPresenter.startReceiveDataEvent();
        // The analytics instance must exist before ifShowing, which logs the current screen when
        // the tab is showing.
        mAnalytics = FirebaseAnalytics.getInstance(getContext());

        // While the adapter has not been created yet, ifShowing skips its refresh and its ticker
        // start, and startCategoryList below does the first load.
        ifShowing(isThisPageShowing);

        mTabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);

        // pagerAdapter and tabLayout init
        mPagerAdapter = new NewsPagerAdapter(getChildFragmentManager(), this);
        mViewPager.setAdapter(mPagerAdapter);
        mTabLayout.setupWithViewPager(mViewPager);
        // A restored category list repopulates the pages and tabs straight away, so the data
        // layout shows before the network reply.
        if (mCategoryListModel != null) {
            mPagerAdapter.setCategory(mCategoryListModel.getItems());
            setCategoryTab();
            setViewState(true);
        }

        setPagerListener();

        // Refetches the category list every time, even when one was restored.
        startCategoryList();

        Resources resources = getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        mMarqueeView.setScreenWidth(dm.widthPixels);
        // Each ticker tap action moves to its target and logs the same tap_ticker event with the
        // ticker title.
        mMarqueeView.setActionCallBack(new MarqueeView.TickerActionCallBack() {
            @Override
            public void moveToCategory(String categoryId, String titleName) {
                toCategory(categoryId);
                Bundle bundle = new Bundle();
                bundle.putString("ticker_title", titleName);
                mAnalytics.logEvent("tap_ticker", bundle);
            }

            @Override
            public void moveToPrevention(String titleName) {
                ((MainActivity) mActivity).moveToPrevention();
                Bundle bundle = new Bundle();
                bundle.putString("ticker_title", titleName);
                mAnalytics.logEvent("tap_ticker", bundle);
            }

            @Override
            public void moveToLive(String titleName) {
                ((MainActivity) mActivity).moveToLive();
                Bundle bundle = new Bundle();
                bundle.putString("ticker_title", titleName);
                mAnalytics.logEvent("tap_ticker", bundle);
            }
        });
    }

    private void toCategory(String categoryId) {
        // getCategoryPosition maps the id to a pager index. When that index differs from the
        // current one, the listener from setPagerListener runs and loads the page.
        mViewPager.setCurrentItem(mPagerAdapter.getCategoryPosition(categoryId));
    }

    final void updateTicker() {
        // Each run posts the next one 60000 ms later and fetches the ticker. The chain ends at the
        // first run that finds the tab hidden or the marquee view released.
        if (mMarqueeView != null
                && isThisPageShowing) {
            // refresh the ticker again after one minute
            mMarqueeView.postDelayed(() -> updateTicker(), 60000L);
            mPresenter.getTicker();
        }
    }

    public void startCategoryList() {
        // Offline, the toast variant of the check informs the user and the overlay is hidden
        // instead of fetching.
        if (!NetWorkUtil.isNetworkConnectedToast(mActivity)) {
            stopLoading();
        } else {
            mPresenter.getCategoryList();
        }
    }

    private void setPagerListener() {
        mViewPager.addOnPageChangeListener(new OnPageSelectedListener() {
            @Override
            public void onPageSelect(int position) {
                // showingPage follows the pager, so a refresh or a recreation uses the page last
                // selected.
                showingPage = position;

                Bundle bundle = new Bundle();
                bundle.putString("category_id",
                        mCategoryListModel.getItems().get(position).getCategoryId());
                bundle.putString("category_name",
                        mCategoryListModel.getItems().get(position).getCategoryName());
                mAnalytics.logEvent("view_article_list", bundle);

                showSelectedPageData(position);
            }
        });
    }

    /**
     * Cached articles for the page's category are shown directly. Only a missing or empty cache
     * causes a request, and offline that request is skipped silently with no loading indicator.
     */
    private void showSelectedPageData(int position) {
        String newCategoryId = mCategoryListModel.getItems().get(position).getCategoryId();
        ArrayList<ArticleItemModel> articleList = mPresenter.getCacheArticleList(newCategoryId);
        // cache exist
        if (articleList != null
                && !articleList.isEmpty()) {
            mPagerAdapter.getFragment(position).setArticleList(articleList);
        } else {
            if (!NetWorkUtil.isNetworkConnected(mActivity)) {
                return;
            }
            getCurrentPageFrag().startLoadingView();
            // get data from server
            mPresenter.getArticleList(newCategoryId);
        }
    }

    private void setCategoryTab() {
        // setupWithViewPager has already created one tab per adapter page; each tab gets its
        // custom view, then the saved position is reselected.
        for (int i = 0; i < mTabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = mTabLayout.getTabAt(i);
            tab.setCustomView(mPagerAdapter.getTabView(i));
        }
        mViewPager.setCurrentItem(showingPage);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Data events are received only between resume and pause; initViews also starts both,
        // before the first resume.
        mPresenter.startReceiveDataEvent();
        mPresenter.start();
    }

    @Override
    public void onPause() {
        super.onPause();
        mPresenter.stop();
        mPresenter.stopReceiveDataEvent();
    }

    @Override
    public void setPresenter(NewsContract.Presenter presenter) {
        mPresenter = presenter;
    }


    @Override
    public void onArticleListSuccess(String categoryId, ArticleListModel data) {
        // The result goes to the page for the category id it was requested for, not to the current
        // page, because background requests answer for other pages.
        mPagerAdapter.getCategoryFrag(categoryId).setArticleList(data);
        mCategoryId = categoryId;
    }

    @Override
    public void onArticleListFailed(String categoryId, int statusCode) {
        mPagerAdapter.getCategoryFrag(categoryId).refreshArticleFailed(statusCode);
    }

    @Override
    public void onCategoryListSuccess(CategoryListModel data) {
        mCategoryListModel = data;

        ArrayList<CategoryItemModel> categoryItems =
                mCategoryListModel.getItems();
        mPagerAdapter.setCategory(categoryItems);

        setCategoryTab();

        // A list with no categories leaves no page to show or load: the no-data view instead.
        if (categoryItems.isEmpty()) {
            setViewState(false);
            return;
        }

        // Logs the page that setCategoryTab selected, which may be a restored showingPage rather
        // than the first tab.
        Bundle bundle = new Bundle();
        bundle.putString("category_id",
                mCategoryListModel.getItems().get(mViewPager.getCurrentItem())
                        .getCategoryId());
        bundle.putString("category_name",
                mCategoryListModel.getItems().get(mViewPager.getCurrentItem())
                        .getCategoryName());
        mAnalytics.logEvent("view_article_list", bundle);

        setViewState(mPagerAdapter.getCount() != 0);

        // auto request data for current pager
        String currentCategoryId =
                categoryItems.get(mViewPager.getCurrentItem()).getCategoryId();

        // The current page's spinner starts before the network check, so the offline branch can
        // stop both it and the overlay.
        getCurrentPageFrag().startLoadingView();
        if (!NetWorkUtil.isNetworkConnectedToast(mActivity)) {
            stopLoading();
            getCurrentPageFrag().stopLoadingView();
        } else {
            mPresenter.getArticleList(currentCategoryId);
            // background request data for other pager
            mPresenter.getArticleListBg(categoryItems);
            // A pending category from moveToCategory is applied only on this online branch;
            // offline it stays pending until a later list succeeds online.
            if (!TextUtils.isEmpty(needMoveCategoryId)) {
                toCategory(needMoveCategoryId);
                needMoveCategoryId = null;
            }
        }
    }

    public void setViewState(boolean ifHaveData) {
        noDataView.setVisibility(ifHaveData ? View.GONE : View.VISIBLE);
        dataLayout.setVisibility(ifHaveData ? View.VISIBLE : View.GONE);
    }

    private NewsPageFragment getCurrentPageFrag() {
        return mPagerAdapter.getFragment(mViewPager.getCurrentItem());
    }


    @Override
    public void onTickerSuccess(TickerModel model) {
        // The model's own flag decides whether the marquee shows; when it is hidden, no new model
        // is handed to it.
        if (model.isIfShow()) {
            mMarqueeView.setVisibility(View.VISIBLE);
            mMarqueeView.setTickerModel(model);
        } else {
            mMarqueeView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCategoryListFailed() {
        // With content already on screen, only a toast reports the error. When the no-data view is
        // showing, its text changes to the no-data notice and the reload button appears.
        stopLoading();
        if (noDataView.getVisibility() != View.VISIBLE) {
            NToast.makeText(mActivity, R.string.toast_connect_error,
                    Toast.LENGTH_SHORT).show();
        } else {
            noDataTv.setText(R.string.notice_news_no_data);
            noDataReloadBtn.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCategoryNotFound() {
        // Forces the no-data view when no list was ever loaded, then turns it into a not-found
        // notice with the reload button hidden.
        stopLoading();
        if (mCategoryListModel == null) {
            setViewState(false);
        }
        if (noDataView.getVisibility() == View.VISIBLE) {
            noDataTv.setText(R.string.notice_news_not_found);
            noDataReloadBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Marked for the UI thread, so the subclass override posts the body there and callers may
     * invoke it from any thread.
     */
    @UiThread
    public void stopLoading() {
        loadingView.setVisibility(View.GONE);
    }

    public void startLoading() {
        loadingView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onCategoryListApiComplete() {
        stopLoading();
    }

    @Receiver(actions = "jp.co.syvovio.news.view.main.Action_REFRESH")
    void onActionRefresh(Intent intent) {
        // The broadcast carries a tab index under refresh_key; a missing extra reads as 0, and
        // only the news tab's index leads to a reload.
        int tabIndex = intent.getIntExtra("refresh_key", 0);
        if (tabIndex == Constants.NEWS_PAGE_INDEX) {
            if (canRefresh()) {
                Bundle bundle = new Bundle();
                // The reload event is logged even when the offline check below then stops the
                // refetch.
                String categoryIdValue = "";
                try {
                    // Falls back to an empty id when no category list is loaded yet, or it has no
                    // category at showingPage.
                    categoryIdValue = mCategoryListModel.getItems().get(showingPage).getCategoryId();
                } catch (NullPointerException | IndexOutOfBoundsException e) {
                    categoryIdValue = "";
                }
                bundle.putString("category_id", categoryIdValue);
                mAnalytics.logEvent("reload", bundle);

                if (!NetWorkUtil.isNetworkConnectedToast(mActivity)) {
                    return;
                }
                startLoading();
                mPresenter.getTicker();
                mPresenter.getCategoryList();
            }
        }
    }

    /**
     * && binds tighter than ||, so this reads: overlay hidden, and either no current page or a
     * current page that is not refreshing. Example: overlay gone and page refreshing gives false,
     * so no second refresh starts.
     */
    private boolean canRefresh() {
        return loadingView.getVisibility() == View.GONE
                && getCurrentPageFrag() == null
                || loadingView.getVisibility() == View.GONE
                && getCurrentPageFrag() != null
                && !getCurrentPageFrag().isRefreshing();
    }

    @Receiver(actions = "jp.co.syvovio.news.view.main.Action_PAGE_RELOAD")
    public void onPageReloadClick(Intent intent) {
        // The ticker is refetched on every page reload, whatever category is reloaded.
        mPresenter.getTicker();

        String categoryId = intent.getStringExtra("reload_categoryId");

        // Targets the page for the broadcast category id rather than the current page.
        mPagerAdapter.getCategoryFrag(categoryId).startLoadingView();
        if (!NetWorkUtil.isNetworkConnectedToast(mActivity)) {
            mPagerAdapter.getCategoryFrag(categoryId).stopLoadingView();
        } else {
            mPresenter.getArticleList(categoryId);
        }
    }

    @Receiver(actions = "jp.co.syvovio.news.ACTION_MOVE_TO_CATEGORY")
    public void moveToCategory(Intent intent) {
        String categoryId = intent.getStringExtra("moveToCategoryKey");
        // Views are absent before onViewChanged binds them and after onDestroyView clears them, so
        // the id waits in needMoveCategoryId.
        if (mPagerAdapter == null
                || mViewPager == null) {
            this.needMoveCategoryId = categoryId;
            return;
        }
        // Without a category list the pager has no pages to move to, so the move waits for
        // onCategoryListSuccess.
        if (mCategoryListModel == null) {
            this.needMoveCategoryId = categoryId;
        } else {
            toCategory(categoryId);
        }
    }

    @Override
    public void ifShowing(boolean isShowing) {
        // Recorded first so that updateTicker, posted below, sees the tab as showing.
        isThisPageShowing = isShowing;
        if (isShowing) {
            mAnalytics.setCurrentScreen(getActivity() , "articlelist", null);
            // Refreshes only once the adapter exists. The posted updateTicker then repeats every
            // minute while the tab is showing.
            if (NetWorkUtil.isNetworkConnected(mActivity)
                    && mPagerAdapter != null) {
                dataRefresh();
                mMarqueeView.post(() -> updateTicker());
            }
            // Offline with no list, only the no-data view is revealed; its text and reload button
            // are left as they are.
            if (!NetWorkUtil.isNetworkConnected(mActivity)
                    && mCategoryListModel == null) {
                noDataView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * With categories loaded, a page whose ifRefreshData is true reloads its own category from the
     * server, skipping an empty id. Otherwise the cache-first path of showSelectedPageData runs.
     * With no categories, the whole list is requested again.
     */
    private void dataRefresh() {
        if (mCategoryListModel != null
                && mCategoryListModel.getItems() != null
                && mCategoryListModel.getItems().size() != 0) {
            if (getCurrentPageFrag().ifRefreshData()) {
                String categoryId = getCurrentPageFrag().getCategoryId();
                if (!TextUtils.isEmpty(categoryId)) {
                    getCurrentPageFrag().startLoadingView();
                    mPresenter.getArticleList(categoryId);
                }
            } else {
                showSelectedPageData(mViewPager.getCurrentItem());
            }
        } else {
            startCategoryList();
        }
    }

}
