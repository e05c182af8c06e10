/*
 * Single-method callback for a refresh press, implemented by PushWebviewActivity.
 */
package jp.co.syvovio.news24.view.webview;

public interface RefreshClickListener {

    /**
     * 再読み込みボタンを押した場合
     */

    void onRefreshClick();

}
