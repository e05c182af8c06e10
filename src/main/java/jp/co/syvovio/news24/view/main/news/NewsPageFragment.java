/*
 * Shows one category's article list in a RecyclerView inside a NestedScrollView, along with a
 * no-data panel, a reload button and a loading indicator. The host pushes data in through either
 * setArticleList overload, or reports a failure through refreshArticleFailed. Each path runs
 * refreshData (sort, bind, hide loading) and then setNoDataView, which decides between showing the
 * list and showing the empty panel. The status code of the last failure decides whether the empty
 * panel offers a reload button. Reloads go out as a broadcast and article taps open the detail
 * screen. Analytics events record reaching the end of the list and empty loads.
 */
package jp.co.syvovio.news24.view.main.news;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.Collections;

import jp.co.syvovio.news24.R;
import jp.co.syvovio.news24.base.BaseFragment;
import jp.co.syvovio.news24.data.model.ArticleItemModel;
import jp.co.syvovio.news24.data.model.ArticleListModel;
import jp.co.syvovio.news24.data.model.CategoryItemModel;
import jp.co.syvovio.news24.util.Exclusive;
import jp.co.syvovio.news24.view.adapter.NewsListAdapter;
import jp.co.syvovio.news24.view.common.NToast;
import jp.co.syvovio.news24.view.newsdetail.NewsDetailActivity_;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.springframework.http.HttpStatus;

/**
 * 各ニュースリストFragmentクラス
 *
 */
@EFragment(R.layout.fragment_news_tab_page)
public class NewsPageFragment extends BaseFragment {

    @ViewById(R.id.news_page_list_view)
    RecyclerView mRecyclerView;
    @ViewById(R.id.news_page_scroll_view)
    NestedScrollView mNestedScrollView;
    @ViewById(R.id.news_no_data_view)
    View noDataView;
    @ViewById(R.id.no_data_reload_btn)
    View noDataReloadBtn;
    @ViewById(R.id.no_data_text)
    TextView noDataTv;
    @ViewById(R.id.loading_view)
    View loadingView;

    /**
     * Arrives as a fragment argument and is saved across recreation. The reload, tap, scroll and
     * empty-state paths read it without a null check, so it must be supplied.
     */
    @FragmentArg
    @InstanceState
    CategoryItemModel categoryModel;

    /**
     * Kept in instance state so that initViews can rebind the same articles after the fragment is
     * recreated.
     */
    @InstanceState
    ArrayList<ArticleItemModel> mArticleList;

    private NewsListAdapter mListAdapter;

    /**
     * Set only by the ArticleListModel overload. When it is non-null, setNoDataView shows the list
     * even if it has no items.
     */
    private ArticleListModel mArticleListModel;

    /**
     * Written only by refreshArticleFailed; it stays 0 until a failure is reported.
     */
    private int statusCode;

    private FirebaseAnalytics mAnalytics;

    @Click(R.id.no_data_reload_btn)
    void onReloadClick() {
        Exclusive.Normal().tap(() -> startPageReload());
    }

    final void startPageReload() {
        Intent intent = new Intent();
        // The fragment does not fetch anything itself; the receiver of this broadcast uses the
        // category id to know which page to reload.
        intent.putExtra("reload_categoryId", categoryModel.getCategoryId());
        intent.setAction("jp.co.syvovio.news.view.main.Action_PAGE_RELOAD");
        getActivity().sendBroadcast(intent);
    }

    @AfterViews
    void initViews() {
        // The adapter is created only once, so a fragment instance that outlives its view keeps
        // the same adapter.
        if (mListAdapter == null) {
            mListAdapter = new NewsListAdapter(mActivity);
        }

        mAnalytics = FirebaseAnalytics.getInstance(getContext());

        // Each tap casts the item to ArticleItemModel and passes the article's id, title and
        // category id, together with this page's category name, to the detail screen.
        mListAdapter.setItemClickListener((view, pos, articleItemModel) -> {
            String articleId = ((ArticleItemModel) articleItemModel).getArticleId();
            String categoryName = categoryModel.getCategoryName();
            Exclusive.Activity().start(() ->
                    NewsDetailActivity_.intent(this)
                            .articleId(articleId)
                            .articleName(((ArticleItemModel) articleItemModel).getTitle())
                            .categoryId(((ArticleItemModel) articleItemModel).getCategoryId())
                            .categoryName(categoryName)
                            .start())
            ;
        });
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mActivity);
        linearLayoutManager.setSmoothScrollbarEnabled(true);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        // Turning off the list's own nested scrolling leaves scrolling to the enclosing
        // NestedScrollView, whose listener below watches for the bottom.
        mRecyclerView.setNestedScrollingEnabled(false);
        mRecyclerView.setAdapter(mListAdapter);
        mNestedScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // The bottom is reached when the offset equals the content height minus the
                // viewport height. For example, 2400 − 1800 = 600, so the event fires whenever the
                // offset lands exactly on 600.
                if (v.getChildAt(0).getHeight() - v.getHeight() == v.getScrollY()) {
                    // 画面をスクロールして、記事の最後のアイテムを表示する場合、
                    Bundle bundle = new Bundle();
                    bundle.putString("category_id", categoryModel.getCategoryId());
                    mAnalytics.logEvent("view_screen_complete", bundle);
                }
            }
        });
        // Rebinds any list restored from instance state before choosing between the list and the
        // empty panel.
        refreshData();
        setNoDataView();
    }

    /**
     * Sorts the list in place using ArticleItemModel's natural order. A null list is handed to the
     * adapter as it is. Afterwards the loading view is hidden.
     */
    private void refreshData() {
        if (mListAdapter == null) {
            mListAdapter = new NewsListAdapter(mActivity);
        }
        if (mArticleList != null) {
            Collections.sort(mArticleList);
        }

        mListAdapter.setDataSource(mArticleList);
        mListAdapter.notifyDataSetChanged();

        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }

    /**
     * The null check skips all work once the views have been released.
     */
    public void setNoDataView() {
        if (noDataView != null) {
            if (mArticleListModel != null) {
                noDataView.setVisibility(View.GONE);
                mRecyclerView.setVisibility(View.VISIBLE);
            } else {
                //データなし
                if (mListAdapter.getItemCount() == 0) {
                    noDataView.setVisibility(View.VISIBLE);
                    mRecyclerView.setVisibility(View.GONE);
                    //Analytics記事リストのデータがなし場合
                    Bundle params = new Bundle();
                    params.putString("category_id", categoryModel.getCategoryId());
                    mAnalytics.logEvent("load_error", params);
                } else {
                    noDataView.setVisibility(View.GONE);
                    mRecyclerView.setVisibility(View.VISIBLE);
                }

                // For example, refreshArticleFailed(404) with no items shows the not-found text
                // and hides reload. Status 500 shows the no-data text with the reload button.
                if (statusCode == HttpStatus.NOT_FOUND.value() && noDataView.getVisibility() == View.VISIBLE) {
                    noDataReloadBtn.setVisibility(View.GONE);
                    noDataTv.setText(R.string.notice_news_not_found);
                } else {
                    noDataReloadBtn.setVisibility(View.VISIBLE);
                    noDataTv.setText(R.string.notice_news_no_data);
                }
            }
        }
    }

    /**
     * Calls getItems on the argument, so the argument must be non-null. Unlike the list overload,
     * it also stops the loading view.
     */
    public void setArticleList(ArticleListModel articleList) {
        mArticleListModel = articleList;
        mArticleList = articleList.getItems();
        refreshData();
        setNoDataView();
        stopLoadingView();
    }

    /**
     * Leaves mArticleListModel untouched, so an empty list here can still bring up the no-data
     * panel.
     */
    public void setArticleList(ArrayList<ArticleItemModel> articleList) {
        mArticleList = articleList;
        refreshData();
        setNoDataView();
    }

    /**
     * Returns false once the views have been released.
     */
    public boolean isRefreshing() {
        if (loadingView != null) {
            return loadingView.getVisibility() == View.VISIBLE;
        }
        return false;
    }


    /**
     * The subclass overrides this to post the call to the UI thread, so it may be called from any
     * thread.
     */
    @UiThread
    public void stopLoadingView() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }

    }

    public void startLoadingView() {
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The status code is stored before setNoDataView runs, because that method reads it.
     */
    public void refreshArticleFailed(int statusCode) {
        this.statusCode = statusCode;
        stopLoadingView();
        setNoDataView();
        // The toast appears only while articles are still shown. When the empty panel is visible,
        // the panel carries the error instead.
        if (noDataView != null && noDataView.getVisibility() == View.GONE) {
            NToast.makeText(mActivity, R.string.toast_connect_error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns true when there is nothing to show, whether the list is null or empty.
     */
    public boolean ifRefreshData() {
        if (mArticleList != null && mArticleList.size() != 0) {
            return false;
        }
        return true;
    }

    public String getCategoryId() {
        return categoryModel == null ? null : categoryModel.getCategoryId();
    }


}
