/*
 * Declares the view and presenter roles for the live tab; neither adds members beyond its base
 * type.
 */
package jp.co.syvovio.news24.view.main.live;

import jp.co.syvovio.news24.base.BasePresenter;
import jp.co.syvovio.news24.base.BaseView;

public interface LiveContract {
    interface View extends BaseView<Presenter> {

    }

    interface Presenter extends BasePresenter {

    }
}
