/*
 * Singleton AndroidAnnotations bean that configures the generated RestAAService client and runs
 * every API call on a background thread. After injection, init sets JSON headers, an extra GSON
 * converter, the root URL, a wrapped rest template, the error handler and finally an SSL request
 * factory with timeouts. Each public fetch method hands a service method reference, any path
 * argument and the caller's task to exclusiveRun from BaseRestManager. Each method has its own
 * @Background serial name, so calls of one kind run one after another while different kinds can
 * run in parallel.
 */
package jp.co.syvovio.news24.remote;

import android.support.annotation.NonNull;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import jp.co.syvovio.news24.data.datasource.DataCallWrapper;
import jp.co.syvovio.news24.data.model.ArticleDetailModel;
import jp.co.syvovio.news24.data.model.ArticleListModel;
import jp.co.syvovio.news24.data.model.CategoryListModel;
import jp.co.syvovio.news24.data.model.TickerModel;
import jp.co.syvovio.news24.data.model.VersionNameModel;
import jp.co.syvovio.news24.remote.errorhandler.AppRestErrorHandler;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.rest.spring.annotations.RestService;
import org.springframework.http.MediaType;
import org.springframework.http.client.BufferingClientHttpRequestFactory;
import org.springframework.http.client.SimpleClientHttpRequestFactory;
import org.springframework.http.converter.json.GsonHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

/**
 * Description : Manager class for all Android Annotation Rest call of this application.
 */
@EBean(scope = EBean.Scope.Singleton)
public class AppRestManager extends BaseRestManager {

    public static final String HEADER_KEY_CONTENT_TYPE = "Content-Type";

    /**
     * Milliseconds, used for both the connect and read timeouts, so each limit is 30 seconds.
     */
    private static final int TIME_OUT_MAX = 30000;

    @RestService
    RestAAService restAAService;

    @Bean
    AppRestErrorHandler errorHandlerForUserService;

    @Bean
    SSLRequestFactory sslRequestFactory;

    @AfterInject
    @Override
    void init() {
        super.init();
        restAAService.setHeader(HEADER_KEY_CONTENT_TYPE, "application/json");

        // Add a GSON converter that also reads octet-stream responses
        GsonHttpMessageConverter msgConverter = new GsonHttpMessageConverter();
        final List<MediaType> mediaTypeList = new ArrayList<>();
        // This converter is appended after the converters declared on the interface. RestTemplate
        // uses the first converter that can read a response, so it only takes over for
        // application/octet-stream bodies, which it parses as JSON.
        mediaTypeList.add(new MediaType("application", "octet-stream", Charset.forName("UTF-8")));
        msgConverter.setSupportedMediaTypes(mediaTypeList);
        restAAService.getRestTemplate().getMessageConverters().add(msgConverter);

        // The endpoint paths in RestAAService are appended to this root.
        setRootUrl("https://news-app.example/app");

        // The wrapper gets the current template, after the converter was added to it.
        restAAService.setRestTemplate(new TaskHelper.CallbackRestTemplate(restAAService.getRestTemplate()));
        restAAService.setRestErrorHandler(errorHandlerForUserService);

        // Runs last because initFactory reads restAAService.getRestTemplate(), so the factory is
        // set on the wrapping template now installed.
        initFactory(sslRequestFactory);
    }

    /**
     * Replaces the root for all later calls on this singleton.
     */
    public void setRootUrl(String rootUrl) {
        restAAService.setRootUrl(rootUrl);
    }

    public AppRestManager https() {
        String rootUrl = restAAService.getRootUrl().replace("http://", "https://");
        restAAService.setRootUrl(rootUrl);
        return this;
    }

    public AppRestManager http() {
        String rootUrl = restAAService.getRootUrl().replace("https://", "http://");
        restAAService.setRootUrl(rootUrl);
        return this;
    }

    private void initFactory(SimpleClientHttpRequestFactory httpRequestFactory) {
        RestTemplate restTemplate = restAAService.getRestTemplate();
        httpRequestFactory.setConnectTimeout(TIME_OUT_MAX);
        httpRequestFactory.setReadTimeout(TIME_OUT_MAX);
        // The buffering factory keeps the response body in memory so it can be read more than
        // once.
        BufferingClientHttpRequestFactory bufferingClientHttpRequestFactory = new
                BufferingClientHttpRequestFactory(httpRequestFactory);
        restTemplate.setRequestFactory(bufferingClientHttpRequestFactory);
    }

    @Override
    public RestTemplate getRestTemplate() {
        return restAAService.getRestTemplate();
    }

    @Override
    public Object getService() {
        return restAAService;
    }

    /**
     * Call API getCategoryList and send its status, result to appropriate method that base on its
     * return data type.
     *
     * @param task Data callback from UI. Include reference of caller, data type will handle in
     *             task and data will be retrieve from server
     */
    @Background(serial = "getCategoryList")
    public void getCategoryList(@NonNull DataCallWrapper<CategoryListModel> task) {
        exclusiveRun(restAAService::getCategoryList, task);
    }

    @Background(serial = "getVersionName")
    public void getVersionName(@NonNull DataCallWrapper<VersionNameModel> task) {
        exclusiveRun(restAAService::getVersionName, task);
    }

    @Background(serial = "getArticleList")
    public void getArticleList(@NonNull DataCallWrapper<ArticleListModel> task, String categoryId) {
        exclusiveRun(restAAService::getArticleList, categoryId, task);
    }

    @Background(serial = "getArticleListBg")
    public void getArticleListBg(@NonNull DataCallWrapper<ArticleListModel> task, String categoryId) {
        // Hits the same endpoint as getArticleList, but its own serial name keeps background loads
        // from queuing behind foreground ones.
        exclusiveRun(restAAService::getArticleList, categoryId, task);
    }

    @Background(serial = "getArticleDetail")
    public void getArticleDetail(@NonNull DataCallWrapper<ArticleDetailModel> task, String newsId) {
        exclusiveRun(restAAService::getArticleDetail, newsId, task);
    }

    @Background(serial = "getRelatedArticleList")
    public void getRelatedArticleList(DataCallWrapper<ArticleListModel> task, String articleId) {
        exclusiveRun(restAAService::getRelatedArticleList, articleId, task);
    }

    @Background(serial = "getTicker")
    public void getTicker(DataCallWrapper<TickerModel> task) {
        exclusiveRun(restAAService::getTicker, task);
    }
}
