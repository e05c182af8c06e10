package jp.co.syvovio.news24.data.datasource;

import android.support.annotation.NonNull;

/**
 * Every fetch takes its callback as a plain Object, so the compiler checks nothing about what is
 * passed.
 */
public interface NewsDataSource extends DataSource {

    /**
     * カテゴリ取得
     *
     * @param callback
     */
    void getCategoryList(@NonNull Object callback);


    /**
     * バージョン取得
     *
     * @param callback
     */
    void getVersionName(@NonNull Object callback);


    /**
     * 記事一覧取得
     *
     * @param callback
     * @param categoryCode
     */
    void getArticleList(@NonNull Object callback, String categoryCode);

    /**
     * Same parameters as getArticleList. DataNotifyEvent defines a separate
     * API_GET_ARTICLE_LIST_BG type alongside API_GET_ARTICLE_LIST.
     */
    void getArticleListBg(@NonNull Object callback, String categoryCode);


    /**
     * 関連記事一覧取得
     *
     * @param callback
     * @param bodyId
     */
    void getRelatedArticleList(@NonNull Object callback, String bodyId);


    /**
     * 記事詳細取得
     *
     * @param callback
     * @param bodyId
     */
    void getArticleDetail(@NonNull Object callback, String bodyId);


    /**
     * ニュースフラッシュ取得
     *
     * @param callback
     */
    void getTicker(@NonNull Object callback);

}
