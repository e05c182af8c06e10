/*
 * Shows one URL in a nested web view, with loading and no-data views around it, and reports
 * analytics screens and events. The tab title and URL arrive as fragment arguments. initViews
 * loads the page at once and installs a scroll listener that logs one event each time the view
 * reaches the bottom. The parent pager fragment calls loadPageFragmentWebView when a page is
 * selected and reloadPageFragmentWebView on refresh; both do nothing while the web view is
 * unbound.
 */
package jp.co.syvovio.news24.view.main.prevention;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;

import jp.co.syvovio.news24.R;
import jp.co.syvovio.news24.base.annotations.BaseWebViewFragment;
import jp.co.syvovio.news24.util.NetWorkUtil;
import jp.co.syvovio.news24.view.common.NestWebView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_prevention_page)
public class PreventionPageFragment extends BaseWebViewFragment {


    @ViewById(R.id.prevention_page_web_view)
    NestWebView mWebView;
    @ViewById(R.id.loading_view)
    View loadingView;
    @ViewById(R.id.include_no_data)
    View noDataView;
    @ViewById(R.id.no_data_text)
    TextView mNoDataText;
    @ViewById(R.id.no_data_reload_btn)
    LinearLayout mReloadLayout;
    @FragmentArg
    String tabTitle;
    @FragmentArg
    String mUrl;
    @InstanceState
    boolean isTsunamiFirstShow;
    @InstanceState
    boolean isTyphoonFirstShow;

    private FirebaseAnalytics mAnalytics;
    /**
     * True while the view rests at the bottom, so the completion event is logged once per arrival
     * rather than on every scroll step.
     */
    private boolean isToBottom;


    @AfterViews
    void initViews() {
        mAnalytics = FirebaseAnalytics.getInstance(getContext());
        loadPageFragmentWebView();
        mWebView.setOnCustomScrollChangeListener(new NestWebView.ScrollInterface() {
            @Override
            public void onSChanged(int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // canScrollVertically(1) is false when no further downward scrolling is possible,
                // that is, at the bottom.
                if (!mWebView.canScrollVertically(1)) {
                    if (!isToBottom) {
                        isToBottom = true;
                        mAnalytics.logEvent("view_screen_complete", null);
                    }
                } else {
                    isToBottom = false;
                }
            }
        });
    }

    public void loadPageFragmentWebView() {
        if (mWebView != null) {
            // tabTitle must be non-null here. Comparing it with the localized strings picks the
            // screen name, and any title other than earthquake or tsunami is treated as typhoon.
            if (tabTitle.equals(getString(R.string.earthquake))){
                mAnalytics.setCurrentScreen(getActivity(), "earthquake", null);
            } else if (tabTitle.equals(getString(R.string.tsunami))) {
                // The first load of the tsunami tab only sets its flag and reports no screen;
                // later loads report it. The typhoon branch below works the same way.
                if (!isTsunamiFirstShow) {
                    isTsunamiFirstShow = true;
                } else {
                    mAnalytics.setCurrentScreen(getActivity(), "tsunami", null);
                }
            } else {
                if (!isTyphoonFirstShow) {
                    isTyphoonFirstShow = true;
                } else {
                    mAnalytics.setCurrentScreen(getActivity(), "typhoon", null);
                }
            }
            // The web view is configured with its loading and no-data views before every load,
            // including loads started from the no-data reload button.
            initWebView(mWebView, loadingView, noDataView, getContext(), mNoDataText,
                    mReloadLayout);
            mWebView.loadUrl(mUrl);
        }
    }

    public void reloadPageFragmentWebView() {
        if (mWebView != null) {
            mAnalytics.logEvent("reload", null);
            mWebView.reload();
        }
    }


    @Click(R.id.no_data_reload_btn)
    public void reloadData() {
        if (NetWorkUtil.isNetworkConnectedToast(mActivity)) {
            loadPageFragmentWebView();
        }
    }


}
