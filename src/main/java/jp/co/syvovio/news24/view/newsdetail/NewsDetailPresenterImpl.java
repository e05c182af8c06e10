/*
 * Forwards article id requests to NewsDataRepository, passing itself as the receiver, and sends
 * results back to the view. The results arrive in the methods tagged with OnApiSuccess or
 * OnApiFailed for the matching event type. start must run before either fetch method, because the
 * repository is only obtained there.
 */
package jp.co.syvovio.news24.view.newsdetail;

import android.support.annotation.NonNull;

import com.google.common.base.Preconditions;

import jp.co.syvovio.news24.base.BasePresenterClass;
import jp.co.syvovio.news24.base.annotations.OnApiFailed;
import jp.co.syvovio.news24.base.annotations.OnApiSuccess;
import jp.co.syvovio.news24.data.datasource.DataNotifyEvent;
import jp.co.syvovio.news24.data.model.ArticleDetailModel;
import jp.co.syvovio.news24.data.model.ArticleListModel;
import jp.co.syvovio.news24.data.model.ErrorData;
import jp.co.syvovio.news24.data.repository.NewsDataRepository;

import org.springframework.http.HttpStatus;

public class NewsDetailPresenterImpl extends BasePresenterClass implements NewsDetailContract.Presenter {

    NewsDetailContract.View mView;


    private NewsDataRepository mNewsDataRepository;

    /**
     * A null view throws NullPointerException from checkNotNull. Otherwise the view gets this
     * presenter through setPresenter.
     */
    NewsDetailPresenterImpl(@NonNull NewsDetailContract.View view) {
        mView = Preconditions.checkNotNull(view);
        mView.setPresenter(this);
    }

    @Override
    public void start() {
        super.start();
        // The repository is fetched once, so later start calls reuse the same one.
        if (mNewsDataRepository == null) {
            mNewsDataRepository = NewsDataRepository.getInstance(mView.getContext());
        }
    }

    @Override
    public void getRelatedArticleList(String articleId) {
        // The repository stays null until start has run, so calling this earlier throws
        // NullPointerException.
        mNewsDataRepository.getRelatedArticleList(this, articleId);
    }

    @Override
    public void getArticleDetail(String articleId) {
        mNewsDataRepository.getArticleDetail(this, articleId);
    }

    @OnApiSuccess(DataNotifyEvent.ApiEventType.API_GET_RELATED_ARTICLE_LIST)
    public void onRelatedListSuccess(ArticleListModel listModel) {
        mView.onRelatedArticleListSuccess(listModel.getItems());
    }


    @OnApiSuccess(DataNotifyEvent.ApiEventType.API_GET_ARTICLE_DETAIL)
    public void onArticleDetailSuccess(ArticleDetailModel detailModel) {
        // The detail is handed over before the loading indicator is stopped.
        mView.onGetArticleDetailSuccess(detailModel);
        mView.stopArticleLoadingView();
    }

    @OnApiFailed(DataNotifyEvent.ApiEventType.API_GET_ARTICLE_DETAIL)
    public void onArticleDetailFailed(Object[] params, ErrorData failedModel) {
        // The indicator is stopped before branching, so both outcomes hide it. For example, status
        // 404 goes to onDetailNotFound, while 500 or any other code goes to onDetailFailed.
        mView.stopArticleLoadingView();
        if (failedModel.getStatusCode() == HttpStatus.NOT_FOUND.value()) {
            mView.onDetailNotFound();
        } else {
            mView.onDetailFailed();
        }
    }

}
