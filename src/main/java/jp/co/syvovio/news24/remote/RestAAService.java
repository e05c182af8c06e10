/*
 * Declares the app's REST endpoints as an AndroidAnnotations @Rest interface, whose generated
 * implementation is injected into AppRestManager. Every GET maps a path, relative to the root URL,
 * to a model type. Responses are read by the listed form, string and Gson converters, and calls
 * pass through AppRestInterceptor and AppResponseErrorHandler. The getter and setter methods are
 * recognized by the framework and let AppRestManager change headers, cookies, the template and the
 * root URL at runtime.
 */
package jp.co.syvovio.news24.remote;

import jp.co.syvovio.news24.data.model.ArticleDetailModel;
import jp.co.syvovio.news24.data.model.ArticleListModel;
import jp.co.syvovio.news24.data.model.CategoryListModel;
import jp.co.syvovio.news24.data.model.TickerModel;
import jp.co.syvovio.news24.data.model.VersionNameModel;
import jp.co.syvovio.news24.remote.errorhandler.AppResponseErrorHandler;
import jp.co.syvovio.news24.remote.interceptor.AppRestInterceptor;

import org.androidannotations.rest.spring.annotations.Accept;
import org.androidannotations.rest.spring.annotations.Get;
import org.androidannotations.rest.spring.annotations.Header;
import org.androidannotations.rest.spring.annotations.Headers;
import org.androidannotations.rest.spring.annotations.Path;
import org.androidannotations.rest.spring.annotations.Rest;
import org.androidannotations.rest.spring.api.RestClientErrorHandling;
import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.http.converter.json.GsonHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

/**
 * Description : Interface for all Android Annotation Rest call of this application.
 */
@Rest(converters = {FormHttpMessageConverter.class,
        StringHttpMessageConverter.class, GsonHttpMessageConverter.class},
        interceptors = {AppRestInterceptor.class},
        responseErrorHandler = AppResponseErrorHandler.class)
public interface RestAAService extends RestClientErrorHandling {

    /**
     * Setup methods from Android Annotation Rest service
     */
    String getHeader(String key);

    // Sets a header sent with every call; AppRestManager uses it to set Content-Type.
    void setHeader(String key, String value);

    String getCookie(String key);

    void setCookie(String key, String value);

    RestTemplate getRestTemplate();

    void setRestTemplate(RestTemplate restTemplate);

    // Changes the base for every endpoint below; used by setRootUrl, https() and http().
    void setRootUrl(String root);

    String getRootUrl();

    // Each endpoint also declares its own Accept and Content-Type of application/json.
    @Get("/category.json")
    @Accept(value = "application/json")
    @Headers(@Header(name = "Content-Type", value = "application/json"))
    CategoryListModel getCategoryList();

    @Get("/config.json")
    @Accept("application/json")
    @Headers(@Header(name = "Content-Type", value = "application/json"))
    VersionNameModel getVersionName();

    @Get("/articles/articleList{categoryId}.json")
    @Accept("application/json")
    @Headers(@Header(name = "Content-Type", value = "application/json"))
    ArticleListModel getArticleList(@Path String categoryId);

    // Uses the same naming scheme, with newsId appended to "articleDetail".
    @Get("/articles/articleDetail{newsId}.json")
    @Accept("application/json")
    @Headers(@Header(name = "Content-Type", value = "application/json"))
    ArticleDetailModel getArticleDetail(@Path String newsId);

    // Returns the same list model as getArticleList, keyed by the article id.
    @Get("/relations/relatedList{articleId}.json")
    @Accept("application/json")
    @Headers(@Header(name = "Content-Type", value = "application/json"))
    ArticleListModel getRelatedArticleList(@Path String articleId);

    @Get("/ticker.json")
    @Accept("application/json")
    @Headers(@Header(name = "Content-Type", value = "application/json"))
    TickerModel getTicker();
}
