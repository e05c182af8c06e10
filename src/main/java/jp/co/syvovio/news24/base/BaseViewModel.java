package jp.co.syvovio.news24.base;

public interface BaseViewModel {

    /**
     * Called for initialization after the view has been created.
     */
    void onBind();
}
