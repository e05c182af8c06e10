/*
 * Rejects a null view, then registers itself with it through setPresenter, so constructing one
 * links view and presenter both ways.
 */
package jp.co.syvovio.news24.view.main.prevention;

import android.support.annotation.NonNull;

import com.google.common.base.Preconditions;

import jp.co.syvovio.news24.base.BasePresenterClass;

public class PreventionPresenterImpl extends BasePresenterClass implements PreventionContract.Presenter {

    PreventionContract.View mView;

    public PreventionPresenterImpl(@NonNull PreventionContract.View view) {
        this.mView = Preconditions.checkNotNull(view);
        mView.setPresenter(this);
    }
}
