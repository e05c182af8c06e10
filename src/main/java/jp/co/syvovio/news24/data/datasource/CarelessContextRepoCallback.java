/*
 * Repository callback whose hooks do nothing; makeCarelessCallback builds a matching
 * CarelessCallback that reuses this callback's context hash code.
 */
package jp.co.syvovio.news24.data.datasource;

public class CarelessContextRepoCallback extends ContextRepoCallback {

    public CarelessContextRepoCallback(int hashCode) {
        super(hashCode);
    }

    @Override
    public void onDataSuccess(Object datas) {
        //nothing to do
    }


    @Override
    public void onDataFailed() {
        //nothing to do
    }

    /**
     * The result has ignoreError true, set by the CarelessCallback constructor.
     */
    public CarelessCallback makeCarelessCallback(String identifier, boolean needProgress) {
        return new CarelessCallback(contextHashCode, identifier, needProgress);
    }
}
