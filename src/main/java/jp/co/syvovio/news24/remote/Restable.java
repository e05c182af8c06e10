/*
 * Declares the calls a remote data source offers: hooks run before and after a DataCallWrapper
 * executes, plus access to its RestTemplate and service.
 */
package jp.co.syvovio.news24.remote;

import jp.co.syvovio.news24.data.datasource.DataCallWrapper;

import org.springframework.web.client.RestTemplate;

public interface Restable
{

    public abstract void beforeExecuting(DataCallWrapper datacallwrapper);

    public abstract void completeExecute(DataCallWrapper datacallwrapper);

    public abstract RestTemplate getRestTemplate();

    public abstract Object getService();
}
