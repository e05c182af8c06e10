package jp.co.syvovio.news24.base.recyclerview;

import jp.co.syvovio.news24.base.BaseView;

/**
 * 所有RecyclerView 基类接口. 其他业务页面的BaseView可以继承该接口,来实现统一化管理.
 */
public interface BaseRecyclerView<T> extends BaseView<T> {

    /**
     * 用于数据源变更后,用于通知UI进行变化.
     */
    void notifyDataSourceChanged();

    /**
     * 用于设定是否加载底部还有更多的View
     * @param isNoMore 是否有更多数据
     */
    void setNoMore(boolean isNoMore);
}
