/*
 * Base for data callbacks that carry request settings beside the success and failure hooks of
 * DataSource.DataCallback. The constructors fill in the context hash, an optional identifier and
 * the progress and error flags, and subclasses supply onDataSuccess and onDataFailed. callStart
 * stamps the call with the current time in milliseconds.
 */
package jp.co.syvovio.news24.data.datasource;

import java.util.Calendar;

public abstract class CallWrapper<T> implements DataSource.DataCallback<T> {

    public int contextHashCode;
    public String identifier;
    /**
     * Stays true unless the three- or four-argument constructor passes false.
     */
    public boolean needProgress = true;
    public boolean ignoreError = false;
    public String apiName;


    /**
     * Stays 0 until callStart runs; two calls started within the same millisecond get the same
     * value.
     */
    public long serialIdentifier = 0L;

    public CallWrapper(int hashCode) {
        this.contextHashCode = hashCode;
        this.identifier = null;
        this.needProgress = true;
    }

    public CallWrapper(int hashCode, String identifier) {
        this.contextHashCode = hashCode;
        this.identifier = identifier;
        this.needProgress = true;
    }

    public CallWrapper(int hashCode, String identifier, boolean needProgress) {
        this.contextHashCode = hashCode;
        this.identifier = identifier;
        this.needProgress = needProgress;
    }


    public CallWrapper(int hashCode, String identifier, boolean needProgress, boolean ignoreError) {
        this.contextHashCode = hashCode;
        this.identifier = identifier;
        this.needProgress = needProgress;
        this.ignoreError = ignoreError;
    }

    public void callStart() {
        this.serialIdentifier = Calendar.getInstance().getTimeInMillis();
    }
}
