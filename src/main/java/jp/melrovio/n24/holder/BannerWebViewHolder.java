/*
 * Shows a banner ad from an AdBannerLive model in a JavaScript-enabled WebView inside a
 * RecyclerView row, hiding the WebView when there is no URL. Each bind sets the banner height and
 * loads the page only when the URL differs from the one the WebView already holds.
 */
package jp.melrovio.n24.holder;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import jp.melrovio.n24.R;
import jp.melrovio.n24.model.AdBannerLive;
import jp.melrovio.n24.util.LayoutUtil;

/**
 * {@link} RecyclerViewのViewHolderクラスです。
 * バナーを表示します。
 */
public class BannerWebViewHolder extends RecyclerView.ViewHolder {
    private WebView webView;

    public BannerWebViewHolder(View itemView) {
        super(itemView);
        webView = (WebView) itemView.findViewById(R.id.banner_webview);
        // JavaScript is turned on once per holder, so every page later loaded by bind runs with
        // it.
        webView.getSettings().setJavaScriptEnabled(true);
    }

    /**
     * バナーの設定をします。
     *
     * @param adBannerLive 広告情報
     */
    public void bind(AdBannerLive adBannerLive) {
        if (!TextUtils.isEmpty(adBannerLive.url)) {
            webView.setVisibility(View.VISIBLE);
            // A recycled holder bound again with the same URL keeps its current page, so scrolling
            // does not reload the banner or reset its height.
            if (!adBannerLive.url.equals(webView.getOriginalUrl())) {
                ViewGroup.LayoutParams layoutParams = webView.getLayoutParams();
                // With isDip set, the model height is passed through LayoutUtil.dp2px; otherwise
                // it is used as a raw pixel count.
                if (adBannerLive.isDip) {
                    layoutParams.height = LayoutUtil.dp2px(webView.getContext(), adBannerLive.height);
                } else {
                    layoutParams.height = adBannerLive.height;
                }
                webView.setLayoutParams(layoutParams);
                webView.loadUrl(adBannerLive.url);
            }
        } else {
            // An AdBannerLive whose JSON lacked the banner object has a null url, which
            // TextUtils.isEmpty treats as empty, so it lands here.
            webView.setVisibility(View.GONE);
        }
    }
}
