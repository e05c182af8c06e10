/*
 * Presenter that forwards the news view's requests to NewsDataRepository and relays the results
 * back through NewsContract.View. The constructor registers the presenter with its view. start()
 * obtains the repository lazily, so the request methods depend on start() having run first.
 * Results come back through methods marked @OnApiSuccess or @OnApiFailed for each API event type.
 * Both outcomes of the category list end with onCategoryListApiComplete.
 */
package jp.co.syvovio.news24.view.main.news;

import android.support.annotation.NonNull;

import com.google.common.base.Preconditions;

import java.util.ArrayList;

import jp.co.syvovio.news24.base.BasePresenterClass;
import jp.co.syvovio.news24.base.annotations.OnApiFailed;
import jp.co.syvovio.news24.base.annotations.OnApiSuccess;
import jp.co.syvovio.news24.data.datasource.DataNotifyEvent;
import jp.co.syvovio.news24.data.model.ArticleItemModel;
import jp.co.syvovio.news24.data.model.ArticleListModel;
import jp.co.syvovio.news24.data.model.CategoryItemModel;
import jp.co.syvovio.news24.data.model.CategoryListModel;
import jp.co.syvovio.news24.data.model.ErrorData;
import jp.co.syvovio.news24.data.model.TickerModel;
import jp.co.syvovio.news24.data.repository.NewsDataRepository;
import jp.co.syvovio.news24.util.LogUtils;
import jp.co.syvovio.news24.util.NetWorkUtil;

import org.springframework.http.HttpStatus;

/**
 * ニュース画面のPresenter。
 *
 */
public class NewsPresenterImpl extends BasePresenterClass implements NewsContract.Presenter {

    private NewsDataRepository mNewsDataRepository;

    @NonNull
     NewsContract.View mView;

    public NewsPresenterImpl(@NonNull NewsContract.View view) {
        // A null view is rejected here with an exception.
        mView = Preconditions.checkNotNull(view);
        mView.setPresenter(this);
    }

    @Override
    public void start() {
        super.start();
        // The repository is looked up only once, using the view's context.
        if (mNewsDataRepository == null) {
            mNewsDataRepository = NewsDataRepository.getInstance(mView.getContext());
        }
    }

    @Override public void getArticleList(String id) {
        // The presenter passes itself so that the repository can deliver results to the annotated
        // handlers below.
        mNewsDataRepository.getArticleList(this, id);
    }

    @Override public void getCategoryList() {
        mNewsDataRepository.getCategoryList(this);
    }

    @Override public void getArticleListBg(final ArrayList<CategoryItemModel> datasource) {
        // Issues one background request per category, and only when the network check passes. An
        // empty list sends no requests.
        if (NetWorkUtil.isNetworkConnectedToast(mView.getContext())) {
            for (int i = 0; i < datasource.size(); i++) {
                mNewsDataRepository.getArticleListBg(this, datasource.get(i).getCategoryId());
            }
        }
    }

    /**
     * Returns the repository's result directly, without going through a callback.
     */
    @Override public ArrayList<ArticleItemModel> getCacheArticleList(String id) {
        return mNewsDataRepository.getCategoryArticle(id);
    }

    /**
     * テロップを取得
     */
    @Override public void getTicker() {
        mNewsDataRepository.getTicker(this);
    }

    @OnApiSuccess(DataNotifyEvent.ApiEventType.API_GET_ARTICLE_LIST)
    public void onArticleListSuccess(Object[] params, ArticleListModel data) {
        // The first request parameter, converted with String.valueOf, tells the view which
        // category the result belongs to.
        mView.onArticleListSuccess(String.valueOf(params[0]), data);
    }

    @OnApiSuccess(DataNotifyEvent.ApiEventType.API_GET_CATEGORY_LIST)
    public void onCategoryListSuccess(CategoryListModel data) {
        mView.onCategoryListSuccess(data);
        mView.onCategoryListApiComplete();
    }

    @OnApiFailed(DataNotifyEvent.ApiEventType.API_GET_ARTICLE_DETAIL)
    public void onArticleDetailFailed(Object[] params, ErrorData errorData) {
        // Detail failures are only logged; the view is not told.
        LogUtils.outputLog("================= getArticleDetail failed ===================");
    }

    @OnApiFailed(DataNotifyEvent.ApiEventType.API_GET_ARTICLE_LIST)
    public void onArticleListFailed(Object[] params, ErrorData errorData) {
        LogUtils.outputLog("================= getArticleList failed ===================");
        // Passes on the category from params[0] and the HTTP status code so the view can pick its
        // message.
        mView.onArticleListFailed(String.valueOf(params[0]), errorData.getStatusCode());
    }

    @OnApiFailed(DataNotifyEvent.ApiEventType.API_GET_CATEGORY_LIST)
    public void onCategoryListFailed(Object[] params, ErrorData errorData) {
        // A 404 gets its own view callback; every other status is reported as a general failure.
        if (errorData.getStatusCode() == HttpStatus.NOT_FOUND.value()) {
            mView.onCategoryNotFound();
        } else {
            mView.onCategoryListFailed();
        }
        mView.onCategoryListApiComplete();
    }

    // テロップの取得成功
    @OnApiSuccess(DataNotifyEvent.ApiEventType.API_GET_TICKER)
    public void onTickerSuccess(TickerModel tickerModel) {
        // Only success is handled for the ticker; this class has no failure handler for it.
        mView.onTickerSuccess(tickerModel);
    }
}
