/*
 * Presenter for the push notification page. The constructor rejects a null view and registers
 * itself with it. start gets the news data repository from the view's context only the first time
 * it runs and keeps it for later calls.
 */
package jp.co.syvovio.news24.view.push;

import com.google.common.base.Preconditions;

import jp.co.syvovio.news24.base.BasePresenterClass;
import jp.co.syvovio.news24.data.repository.NewsDataRepository;

/**
 * <h1>プッシュ通知ページプレゼンター</h1>
 */
public class PushPresenterImpl extends BasePresenterClass implements PushContract.Presenter {
    PushContract.View mView;
    private NewsDataRepository mNewsDataRepository;

    public PushPresenterImpl(PushContract.View view) {
        mView = Preconditions.checkNotNull(view);
        mView.setPresenter(this);
    }


    @Override
    public void start() {
        super.start();
        if (mNewsDataRepository == null) {
            mNewsDataRepository = NewsDataRepository.getInstance(mView.getContext());
        }
    }

}
