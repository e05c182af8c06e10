/*
 * Shows a web page whose URL and toolbar title come from the launching intent, and records
 * analytics about it. initViews runs once the annotated views are bound: it loads the page, hands
 * the views to the base class setup and adds a scroll listener that logs an event when the bottom
 * of the page is reached. onResume picks the screen name from the title, so it relies on initViews
 * having set the title first. The toolbar refresh button and the no-data reload button both rerun
 * the setup and reload the same URL, but only when the network check passes.
 */
package jp.co.syvovio.news24.view.webview;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;

import jp.co.syvovio.news24.R;
import jp.co.syvovio.news24.base.BaseWebView;
import jp.co.syvovio.news24.util.NetWorkUtil;
import jp.co.syvovio.news24.view.common.NestWebView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * プッシュWebView画面
 */
@EActivity(R.layout.activity_webview_push)
public class PushWebviewActivity extends BaseWebView implements RefreshClickListener {

    /**
     * Read from the intent in initViews and checked again in onResume to choose the analytics
     * screen name.
     */
    private String title;
    private FirebaseAnalytics mAnalytics;

    @ViewById(R.id.webview_web)
    NestWebView mWebView;

    @ViewById(R.id.loading_view)
    View loadingView;

    @ViewById(R.id.include_no_data)
    View mNoDataView;

    @ViewById(R.id.no_data_text)
    TextView mNoDataText;

    @ViewById(R.id.no_data_reload_btn)
    LinearLayout mReloadLayout;

    /**
     * Set when the bottom is reached and cleared once the page can scroll down again, so the event
     * is logged once per arrival rather than on every scroll step.
     */
    boolean isToBottom;

    @AfterViews
    void initViews() {
        // タイトルを設定する
        title = getIntent().getStringExtra("push_web_key_title");
        setToolbarTitle(title);

        // WebViewの初期化処理
        mWebView.loadUrl(getIntent().getStringExtra("push_web_key_url"));
        initWebView(mWebView, loadingView, mNoDataView, this, mNoDataText, mReloadLayout);

        // ヘッダーパーツの表示処理
        showToolbarLeftButton();
        // This activity is the RefreshClickListener, so the toolbar refresh button calls
        // onRefreshClick.
        showToolbarRefresh(this);

        mAnalytics = FirebaseAnalytics.getInstance(this);

        // 最下部までスクロールしたら一度だけ計測する
        mWebView.setOnCustomScrollChangeListener((scrollX, scrollY, oldScrollX, oldScrollY) -> {
            // A false result for direction 1 means the content cannot move further down, so the
            // bottom has been reached.
            if (!mWebView.canScrollVertically(1)) {
                if (!isToBottom) {
                    isToBottom = true;
                    mAnalytics.logEvent("view_screen_complete", null);
                }
            } else {
                isToBottom = false;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 画面計測
        if (title.equals(getString(R.string.use_statute_drawer_title))) {
            mAnalytics.setCurrentScreen(this, "terms", null);
        } else if (title.equals(getString(R.string.privacy_protection_drawer_title))) {
            mAnalytics.setCurrentScreen(this, "privacy", null);
        } else {
            mAnalytics.setCurrentScreen(this, "faq", null);
        }
    }

    @Override
    public void onRefreshClick() {
        // When the network check returns false, the page, the views and the analytics are left
        // unchanged.
        if (NetWorkUtil.isNetworkConnectedToast(this)) {
            // WebViewの初期化処理
            initWebView(mWebView, loadingView, mNoDataView, this, mNoDataText, mReloadLayout);
            mWebView.loadUrl(getIntent().getStringExtra("push_web_key_url"));
            mAnalytics.logEvent("reload", null);
        }
    }

    /**
     * Does the same work as onRefreshClick, but is started from the reload button in the no-data
     * view.
     */
    @Click(R.id.no_data_reload_btn)
    void onReload() {
        if (NetWorkUtil.isNetworkConnectedToast(this)) {
            // WebViewの初期化処理
            initWebView(mWebView, loadingView, mNoDataView, this, mNoDataText, mReloadLayout);
            mWebView.loadUrl(getIntent().getStringExtra("push_web_key_url"));
            mAnalytics.logEvent("reload", null);
        }
    }
}
