package jp.co.syvovio.news24.base;

import android.content.Context;

/**
 * This interface defines all methods required for a {@link BasePresenter}
 * to control the attached View.
 */
public interface BaseView<T> extends BaseContract.View {
    /**
     * T is the presenter type this view is attached to.
     */
    void setPresenter(T presenter);

    Context getContext();
}
