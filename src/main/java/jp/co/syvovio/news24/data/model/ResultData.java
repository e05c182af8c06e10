package jp.co.syvovio.news24.data.model;

/**
 * What a DataCallWrapper's handleData hands on: the data a success event carries, in the order
 * the @OnApiSuccess method takes them.
 */
public class ResultData {

    private final Object[] mDatas;

    private ResultData(Object... datas) {
        mDatas = datas;
    }

    public static ResultData createNew(Object... datas) {
        return new ResultData(datas);
    }

    public Object[] getDatas() {
        return mDatas;
    }
}
