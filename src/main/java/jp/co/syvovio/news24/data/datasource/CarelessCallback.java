/*
 * Callback that ignores its result: both hooks do nothing, and each constructor forces ignoreError
 * to true after the superclass constructor has run.
 */
package jp.co.syvovio.news24.data.datasource;

/**
 * Extends the raw CallWrapper, so onDataSuccess takes a plain Object.
 */
public class CarelessCallback extends CallWrapper {

    public CarelessCallback(int hashCode) {
        super(hashCode);
        this.ignoreError = true;
    }


    public CarelessCallback(int hashCode, String identifier) {
        super(hashCode, identifier);
        this.ignoreError = true;
    }


    public CarelessCallback(int hashCode, String identifier, boolean needProgress) {
        super(hashCode, identifier, needProgress);
        this.ignoreError = true;
    }

    @Override
    public void onDataSuccess(Object datas) {
        //nothing to do
    }


    @Override
    public void onDataFailed() {
        //nothing to do
    }
}
