/*
 * Drives the generated PushWebviewActivity_ under Robolectric as the drawer opens the terms page,
 * and checks three things: its toolbar title, the URL its web view loads, and how its
 * WebViewClient switches between the page, the loading view and the no-data view. Each test starts
 * from the activity built in the @Before method. It then calls the installed client's callbacks
 * directly, with hand-made requests, responses and errors, or clicks the toolbar refresh and the
 * no-data reload button. Only the first test starts the stub server, because only it fetches the
 * page's URL.
 */
package jp.co.syvovio.news24.view.webview;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;


import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import jp.co.syvovio.news24.R;
import jp.co.syvovio.news24.testing.Screens;
import jp.co.syvovio.news24.testing.Stub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushWebviewActivityTest {

    @Rule
    public final Screens screens = new Screens();

    private static final String TERMS_URL = "https://mobile-news.example/app/pages/terms.html";

    private Application app;
    private PushWebviewActivity_ activity;
    private WebView webView;

    /**
     * Runs before each test, so every test gets a fresh activity launched with the title and URL
     * extras under the drawer's keys; webView is looked up here and shared by the helpers at the
     * end.
     */
    @Before
    public void startAsTheDrawerDoes() {
        app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, PushWebviewActivity_.class);
        intent.putExtra("push_web_key_title", app.getString(R.string.use_statute_drawer_title));
        intent.putExtra("push_web_key_url", TERMS_URL);
        activity = screens.start(PushWebviewActivity_.class, intent).get();
        webView = activity.findViewById(R.id.webview_web);
    }

    /** The page of the URL it was given (served by the pages host), its title; refresh loads it again. */
    @Test
    public void loadsThePageShowsTheTitleAndReloadsOnRefresh() throws Exception {
        assertEquals(app.getString(R.string.use_statute_drawer_title),
                ((TextView) activity.findViewById(R.id.toolbar_title)).getText().toString());
        ShadowWebView shadowWebView = shadowOf(webView);
        // Launching is enough to trigger the load: the shadow records the last URL passed to
        // loadUrl, so this shows the extra reached the web view without any network.
        assertEquals(TERMS_URL, shadowWebView.getLastLoadedUrl());

        // what the web view fetches: the pages host answers it
        Stub.start();
        // The shadow does not fetch anything, so the test opens the recorded URL itself against
        // the stub server and checks the status and that the body holds the terms heading.
        HttpsURLConnection connection = (HttpsURLConnection) new URL(shadowWebView.getLastLoadedUrl()).openConnection();
        assertEquals(200, connection.getResponseCode());
        try (InputStream in = connection.getInputStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("<h1>利用規約</h1>"));
        }

        // Loading about:blank first changes the recorded URL, so the assertion after refresh only
        // passes if refresh called loadUrl with the terms URL again.
        webView.loadUrl("about:blank");
        activity.findViewById(R.id.toolbar_refresh).performClick();
        assertEquals(TERMS_URL, shadowWebView.getLastLoadedUrl());
        // Refresh must also log an analytics event; the test reads it back from the captured log
        // lines under the FirebaseAnalytics tag.
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream().anyMatch(log -> log.msg.equals("event reload")));
    }

    /** Offline: the failed load shows the no-data view, and refresh only shows the connect-error toast. */
    @Test
    public void offlineShowsNoDataViewAndConnectErrorToast() {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing the active network info makes the device look offline to code that asks the
        // ConnectivityManager.
        shadowOf(connectivity).setActiveNetworkInfo(null);

        // Uses the four-argument onReceivedError, which carries a code, description and URL but no
        // request object.
        client().onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "net::ERR_INTERNET_DISCONNECTED", TERMS_URL);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.include_no_data).getVisibility());
        // The test expects INVISIBLE here, not GONE.
        assertEquals(View.INVISIBLE, webView.getVisibility());

        webView.loadUrl("about:blank");
        activity.findViewById(R.id.toolbar_refresh).performClick();
        // With no network, refresh must not load: the recorded URL stays about:blank and the
        // connect-error toast is the only effect.
        assertEquals("about:blank", shadowOf(webView).getLastLoadedUrl());
        assertEquals(app.getString(R.string.toast_connect_error), ShadowToast.getTextOfLatestToast());
    }

    /**
     * The web view's error handling: a new load hides the error view and shows loading, a finished
     * load hides loading, a 404 shows the not-found text without the reload button.
     */
    @Test
    public void webViewErrorHandling() {
        View noData = activity.findViewById(R.id.include_no_data);
        View loading = activity.findViewById(R.id.loading_view);
        // Starts in the error state so the steps below can show that a new load clears it.
        client().onReceivedError(webView, WebViewClient.ERROR_CONNECT, "net::ERR_CONNECTION_REFUSED", TERMS_URL);
        assertEquals(View.VISIBLE, noData.getVisibility());

        activity.findViewById(R.id.no_data_reload_btn).performClick();
        // The test calls onPageStarted itself, as the web view would for the load the reload
        // button asks for; the assertions check the state it sets.
        client().onPageStarted(webView, TERMS_URL, null);
        assertEquals(View.GONE, noData.getVisibility());
        assertEquals(View.VISIBLE, webView.getVisibility());
        assertEquals(View.VISIBLE, loading.getVisibility());
        client().onPageFinished(webView, TERMS_URL);
        assertEquals(View.GONE, loading.getVisibility());

        // A main-frame HTTP 404 is expected to differ from a connection error: the no-data view
        // shows the not-found text and hides its reload button.
        client().onReceivedHttpError(webView, request(TERMS_URL, true), notFound());
        assertEquals(View.VISIBLE, noData.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.no_data_reload_btn).getVisibility());
        assertEquals(app.getString(R.string.notice_news_no_data_error),
                ((TextView) activity.findViewById(R.id.no_data_text)).getText().toString());
    }

    /** A failed image or missing favicon leaves the page shown; the page's own failure hides it. */
    @Test
    public void onlyThePagesOwnFailureHidesIt() {
        View noData = activity.findViewById(R.id.include_no_data);
        // A complete load first, so the page starts out shown and the loading view hidden.
        client().onPageStarted(webView, TERMS_URL, null);
        client().onPageFinished(webView, TERMS_URL);
        // Both subresource failures pass isForMainFrame false: a 404 on the favicon and a refused
        // connection for an image must leave the no-data view gone.
        client().onReceivedHttpError(webView, request("https://mobile-news.example/favicon.ico", false), notFound());
        client().onReceivedError(webView, request("https://images.example/photo.png", false), error());
        assertEquals(View.GONE, noData.getVisibility());
        assertEquals(View.VISIBLE, webView.getVisibility());

        // The same error object with mainFrame true stands for the page itself, which must hide
        // the web view.
        client().onReceivedError(webView, request(TERMS_URL, true), error());
        assertEquals(View.VISIBLE, noData.getVisibility());
        assertEquals(View.INVISIBLE, webView.getVisibility());
    }

    /**
     * A 404 response with an empty body, for the HTTP-error callback.
     */
    private static WebResourceResponse notFound() {
        return new WebResourceResponse("text/html", "utf-8", 404, "Not Found", null, new ByteArrayInputStream(new byte[0]));
    }

    /**
     * A fixed connection-refused error for the two-argument onReceivedError, which takes a
     * WebResourceError instead of a code and description.
     */
    private static WebResourceError error() {
        return new WebResourceError() {
            @Override
            public int getErrorCode() {
                return WebViewClient.ERROR_CONNECT;
            }

            @Override
            public CharSequence getDescription() {
                return "net::ERR_CONNECTION_REFUSED";
            }
        };
    }

    /** A request as the web view hands it over, of the page itself (main frame) or of a resource in it. */
    private static WebResourceRequest request(String url, boolean mainFrame) {
        // Every other member is fixed (a plain GET, no redirect, no gesture, no headers), so only
        // the URL and the frame flag vary between calls.
        return new WebResourceRequest() {
            @Override
            public Uri getUrl() {
                return Uri.parse(url);
            }

            @Override
            public boolean isForMainFrame() {
                return mainFrame;
            }

            @Override
            public boolean isRedirect() {
                return false;
            }

            @Override
            public boolean hasGesture() {
                return false;
            }

            @Override
            public String getMethod() {
                return "GET";
            }

            @Override
            public Map<String, String> getRequestHeaders() {
                return Collections.emptyMap();
            }
        };
    }

    /**
     * Reads the client the activity installed from the shadow on every call, so each test
     * exercises the client that is current at that moment.
     */
    private WebViewClient client() {
        return shadowOf(webView).getWebViewClient();
    }
}
