/*
 * Pairs the splash view and its presenter: the presenter fetches version data and passes the
 * result to the view through onGetVersionNameSuccess.
 */
package jp.co.syvovio.news24.view.splash;

import jp.co.syvovio.news24.base.BasePresenter;
import jp.co.syvovio.news24.base.BaseView;
import jp.co.syvovio.news24.data.model.VersionNameModel;

public interface SplashContract {

    interface View extends BaseView<Presenter> {
        void onGetVersionNameSuccess(VersionNameModel versionNameModel);
    }

    interface Presenter extends BasePresenter {
        void getVersionName();
    }
}
