/*
 * Declares the two sides of the news screen's contract. The presenter fetches the category list,
 * per-category article lists and the ticker. The view receives each result or failure through the
 * matching callback, and article results carry the category id they answer for.
 */
package jp.co.syvovio.news24.view.main.news;

import java.util.ArrayList;

import jp.co.syvovio.news24.base.BasePresenter;
import jp.co.syvovio.news24.base.BaseView;
import jp.co.syvovio.news24.data.model.ArticleItemModel;
import jp.co.syvovio.news24.data.model.ArticleListModel;
import jp.co.syvovio.news24.data.model.CategoryItemModel;
import jp.co.syvovio.news24.data.model.CategoryListModel;
import jp.co.syvovio.news24.data.model.TickerModel;

public interface NewsContract {

    interface View extends BaseView<Presenter> {

        void onArticleListSuccess(String categoryId, ArticleListModel data);

        void onArticleListFailed(String categoryId, int statusCode);

        void onCategoryListSuccess(CategoryListModel data);

        void onTickerSuccess(TickerModel model);

        void onCategoryListFailed();

        void onCategoryListApiComplete();

        void onCategoryNotFound();
    }

    interface Presenter extends BasePresenter {

        void getArticleList(String categoryId);

        /**
         * Receives the full category list; the view calls it right after requesting the current
         * page's own articles.
         */
        void getArticleListBg(ArrayList<CategoryItemModel> model);

        ArrayList<ArticleItemModel> getCacheArticleList(String categoryId);

        void getCategoryList();

        void getTicker();
    }
}
