/*
 * Declares the two sides of the article detail screen: the Presenter fetches the detail or related
 * articles for an article id, and the View receives the outcome as success, failure, not-found or
 * a request to stop the loading indicator.
 */
package jp.co.syvovio.news24.view.newsdetail;

import java.util.ArrayList;

import jp.co.syvovio.news24.base.BasePresenter;
import jp.co.syvovio.news24.base.BaseView;
import jp.co.syvovio.news24.data.model.ArticleDetailModel;
import jp.co.syvovio.news24.data.model.ArticleItemModel;

public interface NewsDetailContract {

    interface View extends BaseView<Presenter> {
        void onGetArticleDetailSuccess(ArticleDetailModel detailModel);

        void onDetailFailed();

        /**
         * Separate from onDetailFailed so the screen can treat a missing article apart from other
         * errors.
         */
        void onDetailNotFound();

        void stopArticleLoadingView();

        void onRelatedArticleListSuccess(ArrayList<ArticleItemModel> relatedArticleList);
    }

    interface Presenter extends BasePresenter {

        void getArticleDetail(String articleId);

        void getRelatedArticleList(String articleId);
    }
}
