/*
 * Declares the view and presenter pair for the push notification page, adding nothing to the base
 * contracts.
 */
package jp.co.syvovio.news24.view.push;

import jp.co.syvovio.news24.base.BasePresenter;
import jp.co.syvovio.news24.base.BaseView;

/**
 * <h1>プッシュ通知ページ</h1>
 */
public interface PushContract {


    interface View extends BaseView<Presenter> {


    }

    interface Presenter extends BasePresenter {

    }


}
