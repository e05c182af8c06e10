/*
 * Base for main-tab fragments, each told when shown or hidden.
 */
package jp.co.syvovio.news24.base;

public abstract class BaseMainTabFrag extends BaseFragment {
    public abstract void ifShowing(boolean showing);
}
