/*
 * Presenter for the live tab: the constructor rejects a null view, then registers itself through
 * setPresenter so the view can later call start and stop on it.
 */
package jp.co.syvovio.news24.view.main.live;

import android.support.annotation.NonNull;

import com.google.common.base.Preconditions;

import jp.co.syvovio.news24.base.BasePresenterClass;

public class LivePresenterImpl extends BasePresenterClass implements LiveContract.Presenter {

    LiveContract.View mView;

    public LivePresenterImpl(@NonNull LiveContract.View view) {
        this.mView = Preconditions.checkNotNull(view);
        this.mView.setPresenter(this);
    }
}
