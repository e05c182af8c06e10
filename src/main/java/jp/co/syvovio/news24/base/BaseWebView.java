package jp.co.syvovio.news24.base;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.co.syvovio.news24.base.annotations.BaseWebViewFragment;

/**
 * Activity form of BaseWebViewFragment: a screen whose WebView is tied to a loading view, an error
 * view and analytics. The fragment's web view handling is used as it is, through an instance of it
 * that is never attached, with this screen as its activity.
 */
public class BaseWebView extends BaseAppCompatActivity {

    private final BaseWebViewFragment mWebViewHandling = new BaseWebViewFragment();

    /**
     * See BaseWebViewFragment.initWebView: must run before a page loads for the errors to show.
     */
    public void initWebView(WebView webView, View loadingView, View noDataView, Context context,
                            TextView noDataText, LinearLayout reloadLayout) {
        mWebViewHandling.mActivity = this;
        mWebViewHandling.initWebView(webView, loadingView, noDataView, context, noDataText, reloadLayout);
    }
}
