/*
 * Links the splash view to the news repository. start creates the repository lazily, and
 * getVersionName asks it for version data with this presenter as receiver. The annotated handlers
 * get the result: success passes the model to the view, while failure only logs, so the view gets
 * no version callback on that path.
 */
package jp.co.syvovio.news24.view.splash;

import com.google.common.base.Preconditions;

import jp.co.syvovio.news24.base.BasePresenterClass;
import jp.co.syvovio.news24.base.annotations.OnApiFailed;
import jp.co.syvovio.news24.base.annotations.OnApiSuccess;
import jp.co.syvovio.news24.data.datasource.DataNotifyEvent;
import jp.co.syvovio.news24.data.model.VersionNameModel;
import jp.co.syvovio.news24.data.repository.NewsDataRepository;
import jp.co.syvovio.news24.util.LogUtils;

public class SplashPresenterImpl extends BasePresenterClass implements SplashContract.Presenter {

    private NewsDataRepository mNewsDataRepository;
    SplashContract.View mView;

    public SplashPresenterImpl(SplashContract.View splashView) {
        // Rejects a null view, then registers itself with it so the view holds this presenter.
        mView = Preconditions.checkNotNull(splashView);
        mView.setPresenter(this);
    }

    @Override
    public void start() {
        super.start();
        // Created only once, on the first start call, using the view's context.
        if (mNewsDataRepository == null) {
            mNewsDataRepository = NewsDataRepository.getInstance(mView.getContext());
        }
    }

    @Override
    public void getVersionName() {
        // start must have run first, since the repository is created there.
        mNewsDataRepository.getVersionName(this);
    }

    @OnApiSuccess(DataNotifyEvent.ApiEventType.API_GET_VERSION_NAME)
    public void onGetVersionNameSuccess(final VersionNameModel versionNameModel) {
        mView.onGetVersionNameSuccess(versionNameModel);
        LogUtils.outputLog("InputStream onSuccess");
    }

    @OnApiFailed(DataNotifyEvent.ApiEventType.API_GET_VERSION_NAME)
    public void onGetVersionNameFailed() {
        LogUtils.outputLog("InputStream onFailed");
    }
}
