package jp.co.syvovio.news24.base.annotations;

/**
 * The stage a @Succeed / @Failed method runs in.
 */
public @interface Stage {

    enum Type {
        /**
         * a background thread
         */
        BG,
        /**
         * the main (UI) thread
         */
        UI
    }
}
