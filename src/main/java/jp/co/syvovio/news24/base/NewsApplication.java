/*
 * Application subclass that exposes itself as a static instance. It keeps a close status persisted
 * in preferences, loaded once at startup and changed through setCloseStatus.
 */
package jp.co.syvovio.news24.base;

import android.support.multidex.MultiDexApplication;

import jp.co.syvovio.news24.util.PrefUtils;

public class NewsApplication extends MultiDexApplication {

    /**
     * Set in onCreate, so getContext returns null before then.
     */
    private static NewsApplication instance;

    /**
     * アプリの終了ステータス。アプリ全体の状態保持とし、アプリ閉店状態判断のみに利用する。
     * 2 : 閉店
     */
    private volatile int closeStatus = 0;
    private static final String PREF_CLOSE_STATUS_KEY = "CloseStatus";

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Restores the status saved by an earlier setCloseStatus, with 0 given as the fallback.
        closeStatus = PrefUtils.getInt(this, PREF_CLOSE_STATUS_KEY, 0);
    }

    public static NewsApplication getContext() {
        return instance;
    }

    /**
     * 閉店判断
     *
     * @return true:閉店
     */
    public boolean isClosed() {
        // Only 2 means closed, so 0, 1 or any other value returns false.
        return closeStatus == 2;
    }

    /**
     * 閉店ステータスを設定する
     * 2 : 閉店
     *
     * @param closeStatus 閉店ステータス
     */
    public void setCloseStatus(int closeStatus) {
        // Saves the status first, then updates the volatile field so other threads see it.
        PrefUtils.writeInt(this, PREF_CLOSE_STATUS_KEY, closeStatus);
        this.closeStatus = closeStatus;
    }
}
