/*
 * Lazily created singleton data source that turns each request into a DataCallWrapper and passes
 * it to AppRestManager, which performs the call. Each wrapper names an API event type and
 * overrides handleData to post-process the response before it is wrapped in a ResultData. Category
 * responses fill a static id-to-name map, and article-list responses are tagged with the requested
 * category and cached per category. The config response sets the static hashtag, ad URL and banner
 * fields. These static fields stay null until the matching response has been handled.
 */
package jp.co.syvovio.news24.data.repository;

import android.content.Context;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.HashMap;

import jp.co.syvovio.news24.data.datasource.DataCallWrapper;
import jp.co.syvovio.news24.data.datasource.DataNotifyEvent;
import jp.co.syvovio.news24.data.datasource.NewsDataSource;
import jp.co.syvovio.news24.data.model.AdBannerModel;
import jp.co.syvovio.news24.data.model.ArticleDetailModel;
import jp.co.syvovio.news24.data.model.ArticleItemModel;
import jp.co.syvovio.news24.data.model.ArticleListModel;
import jp.co.syvovio.news24.data.model.CategoryItemModel;
import jp.co.syvovio.news24.data.model.CategoryListModel;
import jp.co.syvovio.news24.data.model.ResultData;
import jp.co.syvovio.news24.data.model.TickerModel;
import jp.co.syvovio.news24.data.model.VersionNameModel;
import jp.co.syvovio.news24.remote.AppRestManager;
import jp.co.syvovio.news24.remote.AppRestManager_;

public class NewsDataRepository implements NewsDataSource {

    /**
     * Created by the first getInstance call and cleared by destroyInstance.
     */
    private static NewsDataRepository INSTANCE = null;

    private final AppRestManager mAppRestManager;

    /**
     * Cache of the last non-empty article list per category id, created on first save; read
     * through getCategoryArticle.
     */
    private HashMap<String, ArrayList<ArticleItemModel>> mCategoryArticleMap;
    /**
     * Category id to display name, filled by getCategoryList responses; entries are added or
     * overwritten but never removed here, and destroyInstance does not clear it.
     */
    public static HashMap<String, String> sCategoryNameMap;
    /**
     * Set from the config response in getVersionName, as are the next three fields.
     */
    public static String sHashTag;
    public static String sAdUrl;
    public static AdBannerModel adBannerArticle;
    public static AdBannerModel adBannerLive;

    private NewsDataRepository(final Context context) {
        mAppRestManager = AppRestManager_.getInstance_(context);
    }

    /**
     * Only the first call's context is used; later calls ignore their argument and return the
     * existing instance until destroyInstance is called.
     */
    public static NewsDataRepository getInstance(@NonNull Context context) {
        if (INSTANCE == null) {
            INSTANCE = new NewsDataRepository(context);
        }
        return INSTANCE;
    }

    /**
     * The next getInstance builds a fresh repository with an empty article cache; the static
     * fields keep their values.
     */
    public static void destroyInstance() {
        INSTANCE = null;
    }

    @Override
    public void getCategoryList(@NonNull Object caller) {
        DataCallWrapper<CategoryListModel> task = new DataCallWrapper<CategoryListModel>(caller,
                DataNotifyEvent.ApiEventType.API_GET_CATEGORY_LIST, false, true) {
            @NonNull
            @Override
            public ResultData handleData(CategoryListModel data) {
                if (sCategoryNameMap == null) {
                    sCategoryNameMap = new HashMap<>();
                }
                ArrayList<CategoryItemModel> list = data.getItems();
                // A repeated category id overwrites the earlier name, so for items
                // ("1","News"),("1","Top") the map holds "1" -> "Top".
                for (int i = 0; i < list.size(); i++) {
                    sCategoryNameMap.put(list.get(i).getCategoryId(), list.get(i).getCategoryName());
                }

                return ResultData.createNew(data);
            }
        };
        mAppRestManager.getCategoryList(task);
    }

    @Override
    public void getArticleList(@NonNull Object caller, final String categoryId) {
        DataCallWrapper<ArticleListModel> task = new DataCallWrapper<ArticleListModel>(caller,
                DataNotifyEvent.ApiEventType.API_GET_ARTICLE_LIST, false, true, categoryId) {
            @NonNull
            @Override
            public ResultData handleData(ArticleListModel data) {
                // The id must be set before saving, because saveCategoryListInMap uses
                // data.getCategoryId() as the cache key.
                data.setCategoryId(categoryId);
                saveCategoryListInMap(data);
                return ResultData.createNew(data);
            }
        };
        mAppRestManager.getArticleList(task, categoryId);
    }

    @Override
    public void getArticleListBg(@NonNull Object caller, final String categoryId) {
        DataCallWrapper<ArticleListModel> task = new DataCallWrapper<ArticleListModel>(caller,
                DataNotifyEvent.ApiEventType.API_GET_ARTICLE_LIST_BG, false, true, categoryId) {
            @NonNull
            @Override
            public ResultData handleData(ArticleListModel data) {
                data.setCategoryId(categoryId);
                saveCategoryListInMap(data);
                return ResultData.createNew(data);
            }
        };
        mAppRestManager.getArticleListBg(task, categoryId);
    }

    @Override
    public void getArticleDetail(@NonNull Object caller, String newsId) {
        DataCallWrapper<ArticleDetailModel> task = new DataCallWrapper<ArticleDetailModel>(caller,
                DataNotifyEvent.ApiEventType.API_GET_ARTICLE_DETAIL, true) {
            @NonNull
            @Override
            public ResultData handleData(ArticleDetailModel data) {
                return ResultData.createNew(data);
            }
        };
        mAppRestManager.getArticleDetail(task, newsId);
    }

    @Override
    public void getRelatedArticleList(@NonNull Object caller, String articleId) {
        DataCallWrapper<ArticleListModel> task = new DataCallWrapper<ArticleListModel>(caller,
                DataNotifyEvent.ApiEventType.API_GET_RELATED_ARTICLE_LIST, false, true) {
            @NonNull
            @Override
            public ResultData handleData(ArticleListModel data) {
                return ResultData.createNew(data);
            }
        };
        mAppRestManager.getRelatedArticleList(task, articleId);
    }

    @Override
    public void getVersionName(@NonNull Object caller) {
        DataCallWrapper<VersionNameModel> task = new DataCallWrapper<VersionNameModel>(caller,
                DataNotifyEvent.ApiEventType.API_GET_VERSION_NAME, false, true) {
            @NonNull
            @Override
            public ResultData handleData(VersionNameModel data) {
                sHashTag = data.getHashTag();
                sAdUrl = data.getAdMovieVodModel().getUrl();

                adBannerArticle = data.getAdBannerArticle();
                adBannerLive = data.getAdBannerLive();

                return ResultData.createNew(data);
            }
        };
        mAppRestManager.getVersionName(task);
    }

    @Override
    public void getTicker(@NonNull Object caller) {
        DataCallWrapper<TickerModel> task = new DataCallWrapper<TickerModel>(caller,
                DataNotifyEvent.ApiEventType.API_GET_TICKER, false, true) {
            @NonNull
            @Override
            public ResultData handleData(TickerModel data) {
                return ResultData.createNew(data);
            }
        };
        mAppRestManager.getTicker(task);
    }

    /**
     * A null or empty list returns early, so an earlier list stays cached: with 10 items cached
     * for "3", an empty response for "3" leaves those 10 in place.
     */
    private void saveCategoryListInMap(ArticleListModel data) {
        if (mCategoryArticleMap == null) {
            mCategoryArticleMap = new HashMap<String, ArrayList<ArticleItemModel>>();
        }

        ArrayList<ArticleItemModel> articleList = data.getItems();
        if (articleList == null || articleList.size() == 0) {
            return;
        }
        mCategoryArticleMap.put(data.getCategoryId(), articleList);
    }

    public ArrayList<ArticleItemModel> getCategoryArticle(String categoryId) {
        // Returns null if the cache was never created or no non-empty list was saved for this id.
        return mCategoryArticleMap != null ? mCategoryArticleMap.get(categoryId) : null;
    }
}
