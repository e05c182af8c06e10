package jp.co.syvovio.news24.base;

/**
 * This specifies the contract between the view and the presenter.
 */
public interface BasePresenter {

    /**
     * Methods pair up: start with stop, and startReceiveDataEvent with stopReceiveDataEvent.
     */
    void start();

    void startReceiveDataEvent();


    void stop();

    void stopReceiveDataEvent();
}
