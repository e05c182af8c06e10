package jp.co.syvovio.news24.base;

/**
 * What every screen contract shares.
 */
public interface BaseContract {

    /**
     * Base of each contract's View (see BaseView).
     */
    interface View {
    }
}
