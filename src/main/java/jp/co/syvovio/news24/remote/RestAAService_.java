/*
 * Implements RestAAService by sending JSON GET requests through a Spring RestTemplate and turning
 * each response body into a model object. The constructor sets up the template's converters,
 * interceptor and error handler once. Every fetch method then appends a fixed path to rootUrl,
 * fills in any path placeholder and returns the body. A NestedRuntimeException from a fetch is
 * rethrown, unless a RestErrorHandler has been set; in that case the handler is told and the
 * method returns null.
 */
package jp.co.syvovio.news24.remote;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import jp.co.syvovio.news24.data.model.ArticleDetailModel;
import jp.co.syvovio.news24.data.model.ArticleListModel;
import jp.co.syvovio.news24.data.model.CategoryListModel;
import jp.co.syvovio.news24.data.model.TickerModel;
import jp.co.syvovio.news24.data.model.VersionNameModel;
import jp.co.syvovio.news24.remote.errorhandler.AppResponseErrorHandler_;
import jp.co.syvovio.news24.remote.interceptor.AppRestInterceptor;

import org.androidannotations.rest.spring.api.RestErrorHandler;
import org.springframework.core.NestedRuntimeException;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.http.converter.json.GsonHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

public final class RestAAService_
    implements RestAAService
{

    /**
     * Filled only by setCookie and read only by getCookie; getCookie returns null for a name that
     * was never set.
     */
    private HashMap availableCookies;
    /**
     * Filled only by setHeader and read only by getHeader; the fetch methods build their own
     * headers and do not read this map.
     */
    private HashMap availableHeaders;
    /**
     * Stays null until setRestErrorHandler is called, and null makes every fetch method rethrow.
     */
    private RestErrorHandler restErrorHandler;
    private RestTemplate restTemplate;
    /**
     * Empty by default, so until setRootUrl is called each request URL is just the bare path, such
     * as "/category.json".
     */
    private String rootUrl;

    public RestAAService_(Context context)
    {
        restTemplate = new RestTemplate();
        availableCookies = new HashMap();
        availableHeaders = new HashMap();
        rootUrl = "";
        // Clears the default converters so only the three added below are used. RestTemplate tries
        // them in list order, so a String response is handled by StringHttpMessageConverter before
        // Gson sees it.
        restTemplate.getMessageConverters().clear();
        restTemplate.getMessageConverters().add(new FormHttpMessageConverter());
        restTemplate.getMessageConverters().add(new StringHttpMessageConverter());
        restTemplate.getMessageConverters().add(new GsonHttpMessageConverter());
        // A fresh list is installed first so the next line has a list to add the interceptor to.
        restTemplate.setInterceptors(new ArrayList());
        restTemplate.getInterceptors().add(new AppRestInterceptor());
        // Response errors are first judged by this handler from the template, before any exception
        // reaches the catch blocks below.
        restTemplate.setErrorHandler(AppResponseErrorHandler_.getInstance_(context));
    }

    public RestTemplate getRestTemplate()
    {
        return restTemplate;
    }

    /**
     * A replacement template does not receive the converters, interceptor or error handler set up
     * in the constructor.
     */
    public void setRestTemplate(RestTemplate resttemplate)
    {
        restTemplate = resttemplate;
    }

    public String getRootUrl()
    {
        return rootUrl;
    }

    /**
     * The fetch methods join the two parts with no separator. A root ending in "/" therefore
     * yields a double slash, for example "x/" plus "/ticker.json" gives "x//ticker.json".
     */
    public void setRootUrl(String url)
    {
        rootUrl = url;
    }

    public String getCookie(String name)
    {
        return (String)availableCookies.get(name);
    }

    public String getHeader(String name)
    {
        return (String)availableHeaders.get(name);
    }

    public void setCookie(String name, String value)
    {
        availableCookies.put(name, value);
    }

    public void setHeader(String name, String value)
    {
        availableHeaders.put(name, value);
    }

    public void setRestErrorHandler(RestErrorHandler resterrorhandler)
    {
        restErrorHandler = resterrorhandler;
    }

    public CategoryListModel getCategoryList()
    {
        // Stays null when the error handler swallows a failure, so callers must handle a null
        // result.
        CategoryListModel categorylistmodel = null;
        try
        {
            HttpHeaders httpheaders = new HttpHeaders();
            httpheaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
            httpheaders.set("Content-Type", "application/json");
            // The empty Object array supplies no URI variables, since the path has no
            // placeholders. The body can be null if the response has none.
            categorylistmodel = restTemplate.exchange(rootUrl.concat("/category.json"), HttpMethod.GET, new HttpEntity(httpheaders), CategoryListModel.class, new Object[0]).getBody();
        }
        catch(NestedRuntimeException nestedruntimeexception)
        {
            // Only NestedRuntimeException subclasses are caught here; other runtime exceptions
            // pass straight to the caller.
            if(restErrorHandler == null)
            {
                throw nestedruntimeexception;
            } else
            {
                restErrorHandler.onRestClientExceptionThrown(nestedruntimeexception);
                return categorylistmodel;
            }
        }
        return categorylistmodel;
    }

    public ArticleListModel getArticleList(String categoryId)
    {
        ArticleListModel articlelistmodel = null;
        try
        {
            HttpHeaders httpheaders = new HttpHeaders();
            httpheaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
            httpheaders.set("Content-Type", "application/json");
            HttpEntity httpentity = new HttpEntity(httpheaders);
            HashMap hashmap = new HashMap();
            // The map key must match the {categoryId} placeholder in the path. For categoryId "5"
            // the request goes to rootUrl + "/articles/articleList5.json".
            hashmap.put("categoryId", categoryId);
            articlelistmodel = (ArticleListModel)restTemplate.exchange(rootUrl.concat("/articles/articleList{categoryId}.json"), HttpMethod.GET, httpentity, ArticleListModel.class, hashmap).getBody();
        }
        catch(NestedRuntimeException nestedruntimeexception)
        {
            if(restErrorHandler == null)
            {
                throw nestedruntimeexception;
            } else
            {
                restErrorHandler.onRestClientExceptionThrown(nestedruntimeexception);
                return articlelistmodel;
            }
        }
        return articlelistmodel;
    }

    public ArticleDetailModel getArticleDetail(String newsId)
    {
        ArticleDetailModel articledetailmodel = null;
        try
        {
            HttpHeaders httpheaders = new HttpHeaders();
            httpheaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
            httpheaders.set("Content-Type", "application/json");
            HttpEntity httpentity = new HttpEntity(httpheaders);
            HashMap hashmap = new HashMap();
            // Fills the {newsId} placeholder, so newsId "12" gives rootUrl +
            // "/articles/articleDetail12.json".
            hashmap.put("newsId", newsId);
            articledetailmodel = (ArticleDetailModel)restTemplate.exchange(rootUrl.concat("/articles/articleDetail{newsId}.json"), HttpMethod.GET, httpentity, ArticleDetailModel.class, hashmap).getBody();
        }
        catch(NestedRuntimeException nestedruntimeexception)
        {
            if(restErrorHandler == null)
            {
                throw nestedruntimeexception;
            } else
            {
                restErrorHandler.onRestClientExceptionThrown(nestedruntimeexception);
                return articledetailmodel;
            }
        }
        return articledetailmodel;
    }

    public ArticleListModel getRelatedArticleList(String articleId)
    {
        ArticleListModel articlelistmodel = null;
        try
        {
            HttpHeaders httpheaders = new HttpHeaders();
            httpheaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
            httpheaders.set("Content-Type", "application/json");
            HttpEntity httpentity = new HttpEntity(httpheaders);
            HashMap hashmap = new HashMap();
            // Fills the {articleId} placeholder. The related list is read into the same
            // ArticleListModel type that getArticleList uses.
            hashmap.put("articleId", articleId);
            articlelistmodel = (ArticleListModel)restTemplate.exchange(rootUrl.concat("/relations/relatedList{articleId}.json"), HttpMethod.GET, httpentity, ArticleListModel.class, hashmap).getBody();
        }
        catch(NestedRuntimeException nestedruntimeexception)
        {
            if(restErrorHandler == null)
            {
                throw nestedruntimeexception;
            } else
            {
                restErrorHandler.onRestClientExceptionThrown(nestedruntimeexception);
                return articlelistmodel;
            }
        }
        return articlelistmodel;
    }

    public TickerModel getTicker()
    {
        TickerModel tickermodel = null;
        try
        {
            HttpHeaders httpheaders = new HttpHeaders();
            httpheaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
            httpheaders.set("Content-Type", "application/json");
            // Same flow as getCategoryList, with no path variables, but the body is read as a
            // TickerModel from "/ticker.json".
            tickermodel = restTemplate.exchange(rootUrl.concat("/ticker.json"), HttpMethod.GET, new HttpEntity(httpheaders), TickerModel.class, new Object[0]).getBody();
        }
        catch(NestedRuntimeException nestedruntimeexception)
        {
            if(restErrorHandler == null)
            {
                throw nestedruntimeexception;
            } else
            {
                restErrorHandler.onRestClientExceptionThrown(nestedruntimeexception);
                return tickermodel;
            }
        }
        return tickermodel;
    }

    public VersionNameModel getVersionName()
    {
        VersionNameModel versionnamemodel = null;
        try
        {
            HttpHeaders httpheaders = new HttpHeaders();
            httpheaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
            httpheaders.set("Content-Type", "application/json");
            // The version name comes from "/config.json" and is read into VersionNameModel; as in
            // the other methods, null is returned when a set handler swallows an error.
            versionnamemodel = restTemplate.exchange(rootUrl.concat("/config.json"), HttpMethod.GET, new HttpEntity(httpheaders), VersionNameModel.class, new Object[0]).getBody();
        }
        catch(NestedRuntimeException nestedruntimeexception)
        {
            if(restErrorHandler == null)
            {
                throw nestedruntimeexception;
            } else
            {
                restErrorHandler.onRestClientExceptionThrown(nestedruntimeexception);
                return versionnamemodel;
            }
        }
        return versionnamemodel;
    }
}
