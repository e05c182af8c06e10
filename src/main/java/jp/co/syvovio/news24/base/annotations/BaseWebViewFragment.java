/*
 * Hosts a WebView whose loading and failures switch the screen between a loading view, the page
 * itself, and a no-data view with a reload area. initWebView stores those views and a Firebase
 * Analytics handle in fields and then attaches the two clients; the client callbacks read those
 * fields, so initWebView has to run before the first page load. Every failure that the client
 * treats as a page failure hides the page, shows the no-data view and logs a load_error event.
 * After a page finishes, a script hands the page's body text to the java_obj bridge, which
 * switches to the not-found page when that text is exactly {}.
 */
package jp.co.syvovio.news24.base.annotations;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;

import org.springframework.http.HttpStatus;

import jp.co.syvovio.news24.R;
import jp.co.syvovio.news24.base.BaseFragment;
import jp.co.syvovio.news24.util.LogUtils;
import jp.co.syvovio.news24.view.common.NToast;

public class BaseWebViewFragment extends BaseFragment {
    WebView mWebView;
    View mLoadingView;
    View mNoDataView;
    TextView mNoDataText;
    LinearLayout mReloadLayout;
    FirebaseAnalytics mAnalytics;
    private WebChromeClient chromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }
    };
    /**
     * The WebView calls these page callbacks on the UI thread, so the view changes inside them
     * need no thread switch.
     */
    private WebViewClient client = new WebViewClient() {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // A new load shows the loading view and the page and hides the no-data view, which
            // clears any error state a previous load left behind.
            mLoadingView.setVisibility(View.VISIBLE);
            view.setVisibility(View.VISIBLE);
            mNoDataView.setVisibility(View.GONE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Runs script in the loaded page that passes its visible body text to the java_obj
            // bridge; showSource then decides whether the page is treated as not found.
            view.loadUrl("javascript:window.java_obj.showSource(document.body.innerText);");
            mLoadingView.setVisibility(View.GONE);
            // Scrolls the page back to its top 100 ms after loading finishes.
            view.postDelayed(() -> {
                view.setScrollY(0);
            }, 100);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            LogUtils.outputLog("webView actionUrl " + url);
            // Every link opens in this same WebView, and returning true tells the WebView not to
            // load the URL itself as well, so each link is loaded once.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // Shows the no-data view in place of the page and records the failure.
            mNoDataView.setVisibility(View.VISIBLE);
            view.setVisibility(View.INVISIBLE);
            mAnalytics.logEvent("load_error", null);
        }



        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // Only the page itself failing hides it; a failed image or script leaves it shown. The
            // base class is not called, as it hands a page error to the callback above, which
            // would show and log it a second time.
            if (!request.isForMainFrame()) {
                return;
            }
            mNoDataView.setVisibility(View.VISIBLE);
            view.setVisibility(View.INVISIBLE);
            mAnalytics.logEvent("load_error", null);
        }

        @Override
        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);
            // An HTTP error of a sub-resource, such as a missing image or favicon, leaves the page
            // shown.
            if (!request.isForMainFrame()) {
                return;
            }
            mNoDataView.setVisibility(View.VISIBLE);
            view.setVisibility(View.INVISIBLE);
            // Only a 404 on the page replaces the reload area with the no-news message; any other
            // status keeps the text and reload area the no-data view already had.
            if (errorResponse.getStatusCode() == HttpStatus.NOT_FOUND.value()) {
                mReloadLayout.setVisibility(View.GONE);
                mNoDataText.setText(R.string.notice_news_no_data_error);
            }
            mAnalytics.logEvent("load_error", null);
        }

    };

    @SuppressLint("SetJavaScriptEnabled")
    public void initWebView(WebView webView, View loadingView, View noDataView, Context context,
                            TextView noDataText,
                            LinearLayout reloadLayout) {
        // The fields are set before the clients are attached, because every client callback reads
        // them.
        mAnalytics = FirebaseAnalytics.getInstance(context);
        mLoadingView = loadingView;
        mNoDataView = noDataView;
        mWebView = webView;
        mNoDataText = noDataText;
        mReloadLayout = reloadLayout;

        // The java_obj bridge that onPageFinished calls is registered only below Lollipop, and not
        // below Jelly Bean MR1, where any page's script could reach every Java method through it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1
                && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            mWebView.addJavascriptInterface(new InJavaScriptLocalObj(), "java_obj");
        }

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true); //JSを許可する
        webSettings.setDomStorageEnabled(true);
        webSettings.setBuiltInZoomControls(false);//画面のズームコントロールを表示しない
        webSettings.setSupportZoom(true);//ズームコントロール可能
        webSettings.setDisplayZoomControls(false);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE); //キャッシュを使用しない
        // Opens pages at 25 percent scale.
        webView.setInitialScale(25);
        webView.setWebChromeClient(chromeClient);
        webView.setWebViewClient(client);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
    }

    private void showNetWorkErrorToast() {
        NToast.makeText(mActivity, R.string.toast_connect_error, Toast.LENGTH_SHORT).show();
    }

    /**
     * Gives the same screen state as a page-level 404 in onReceivedHttpError, and is reached when
     * the bridge reports a body of {}.
     */
    private void showNotFoundPage() {
        mNoDataView.setVisibility(View.VISIBLE);
        mReloadLayout.setVisibility(View.GONE);
        mNoDataText.setText(R.string.notice_news_no_data_error);
        mWebView.setVisibility(View.INVISIBLE);
        mAnalytics.logEvent("load_error", null);
    }

    /**
     * Bridge object that page script reaches as java_obj; script can call only the methods marked
     * JavascriptInterface.
     */
    private class InJavaScriptLocalObj {
        @JavascriptInterface
        public void showSource(String html) {
            // The page counts as not found only when its whole visible text is {}; any other text,
            // or null, leaves the page shown.
            if (TextUtils.equals(html, "{}")) {
                // The WebView calls bridge methods on a background thread rather than the UI
                // thread, so the view changes are posted to the activity's UI thread.
                mActivity.runOnUiThread(() -> {
                    showNotFoundPage();
                });
            }
        }
    }
}
