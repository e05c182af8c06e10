/*
 * Declares a paired view and presenter with no members of their own; the view is typed to this
 * presenter.
 */
package jp.co.syvovio.news24.view.main.prevention;

import jp.co.syvovio.news24.base.BasePresenter;
import jp.co.syvovio.news24.base.BaseView;

public interface PreventionContract {
    interface View extends BaseView<Presenter> {
    }

    interface Presenter extends BasePresenter {
    }
}
