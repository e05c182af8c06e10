/*
 * Callback contracts for loading data: two success and failure interfaces of the same shape, plus
 * one that also reports an identifier.
 */
package jp.co.syvovio.news24.data.datasource;

public interface DataSource {

    interface DataCallback<T> {
        void onDataSuccess(T datas);

        void onDataFailed();
    }

    interface RepoCallback<T> {
        void onDataSuccess(T datas);

        void onDataFailed();
    }

    interface ExcludeCallback<T> extends DataCallback<T>{
        String identifier();
    }
}
