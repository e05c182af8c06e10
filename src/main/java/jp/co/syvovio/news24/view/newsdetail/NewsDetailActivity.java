/*
 * Shows one news article: the presenter loads its detail and its related list, and the callbacks
 * fill in the title, date, HTML body, thumbnail or video player, ad banner and related-article
 * list. initViews creates the presenter and requests the detail. onGetArticleDetailSuccess stores
 * the model and calls loadView, which fills the page and, for an article with a video id, builds
 * the Brightcove player once, with IMA ads, HLS-only sources and seek-bar ad markers. Full screen
 * is driven from two sides, rotation in onConfigurationChanged and the player's own full-screen
 * events, and both resize the video layout, scroll-view margins and tool bars. Share buttons build
 * title, URL and optional hashtag text, and user actions and page events are logged to Firebase
 * Analytics. The intent extras, mDetailModel and the related list are kept across recreation
 * through @InstanceState.
 */
package jp.co.syvovio.news24.view.newsdetail;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brightcove.ima.GoogleIMAComponent;
import com.brightcove.ima.GoogleIMAEvent;
import com.brightcove.ima.GoogleIMAEventType;
import com.brightcove.player.edge.Catalog;
import com.brightcove.player.edge.VideoListener;
import com.brightcove.player.event.Event;
import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.event.EventListener;
import com.brightcove.player.event.EventType;
import com.brightcove.player.media.DeliveryType;
import com.brightcove.player.mediacontroller.BrightcoveMediaController;
import com.brightcove.player.mediacontroller.BrightcoveSeekBar;
import com.brightcove.player.model.CuePoint;
import com.brightcove.player.model.Source;
import com.brightcove.player.model.Video;
import com.brightcove.player.view.BaseVideoView;
import com.brightcove.player.view.BrightcoveExoPlayerVideoView;
import com.brightcove.player.view.BrightcovePlayer;
import com.bumptech.glide.Glide;
import com.google.ads.interactivemedia.v3.api.AdDisplayContainer;
import com.google.ads.interactivemedia.v3.api.AdsManager;
import com.google.ads.interactivemedia.v3.api.AdsRequest;
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;
import com.google.ads.interactivemedia.v3.api.ImaSdkSettings;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.syvovio.news24.R;
import jp.co.syvovio.news24.data.model.AdBannerModel;
import jp.co.syvovio.news24.data.model.ArticleDetailModel;
import jp.co.syvovio.news24.data.model.ArticleItemModel;
import jp.co.syvovio.news24.data.repository.NewsDataRepository;
import jp.co.syvovio.news24.util.DateUtil;
import jp.co.syvovio.news24.util.Exclusive;
import jp.co.syvovio.news24.util.LayoutUtils;
import jp.co.syvovio.news24.util.LogUtils;
import jp.co.syvovio.news24.util.NetWorkUtil;
import jp.co.syvovio.news24.util.ShareUtil;
import jp.co.syvovio.news24.view.adapter.RelatedNewsListAdapter;
import jp.co.syvovio.news24.view.common.NotoSansBold;
import jp.co.syvovio.news24.view.common.NotoSansRegular;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

/**
 * Acts as the View side of NewsDetailContract and extends BrightcovePlayer, whose own handling is
 * kept through the super calls in onResume, onPause and onConfigurationChanged.
 */
@EActivity(R.layout.activity_news_detail)
public class NewsDetailActivity extends BrightcovePlayer implements NewsDetailContract.View {
    @ViewById(R.id.loading_view)
    View loadingView;
    @ViewById(R.id.news_detail_no_data)
    View noDataView;
    @ViewById(R.id.news_detail_data_view)
    View dataView;
    @ViewById(R.id.news_detail_category_tv)
    TextView categoryTv;
    @ViewById(R.id.news_detail_category_line)
    View categoryLineView;

    @ViewById(R.id.news_detail_toolbar_title)
    NotoSansRegular mTitleTv;


    /**
     * Set from the launching intent. The related-article click passes only articleId, so
     * articleName, categoryName and categoryId can be null on a page opened from that list.
     */
    @Extra
    @InstanceState
    String articleId;
    @Extra
    @InstanceState
    String articleName;
    @Extra
    @InstanceState
    String categoryName;
    @Extra
    @InstanceState
    String categoryId;
    /**
     * Filled from NewsDataRepository.sAdUrl each time the player asks for ads, with null stored as
     * an empty string.
     */
    @InstanceState
    String videoAdTag;
    /**
     * Computed once in initViews from NewsDataRepository.sHashTag; every share method takes it to
     * decide whether the hashtag line is appended.
     */
    @InstanceState
    boolean isHashTagEmpty;
    // small tool bar
    @ViewById(R.id.include_news_small)
    View mSmallView;

    // big tool bar
    @ViewById(R.id.include_news_big)
    View mBigView;


    // 数据view
    // 标题
    @ViewById(R.id.news_detail_title_tv)
    NotoSansBold titleTv;
    // 发表时间
    @ViewById(R.id.news_detail_date_tv)
    NotoSansRegular dateTv;
    // news图片
    @ViewById(R.id.detail_iv)
    ImageView detailIv;
    // news内容
    @ViewById(R.id.news_detail_body_tv)
    NotoSansRegular bodyTv;
    // 横幅view
    @ViewById(R.id.banner_web_view)
    WebView mBannerWebView;

    // 相关联新闻
    @ViewById(R.id.news_detail_report_view)
    LinearLayout mReportView;
    // 相关联新闻列表
    @ViewById(R.id.news_detail_related_list)
    RecyclerView relatedRecyclerList;

    @ViewById(R.id.scroll_view)
    NestedScrollView mScrollView;

    // no data view
    @ViewById(R.id.no_data_text)
    TextView noDataNoticeTv;
    @ViewById(R.id.no_data_reload_btn)
    View reloadBtn;

    // video view
    @ViewById(R.id.brightcove_video_view)
    BrightcoveExoPlayerVideoView brightcoveExoPlayerVideoView;
    /**
     * Set only in initVideo. loadView uses its null state to build the player just once, and
     * whenever ifShowVideo is true initVideo has already set it, which onConfigurationChanged
     * relies on.
     */
    private EventEmitter eventEmitter;
    @ViewById(R.id.video_view_layout)
    LinearLayout videoLayout;
    /**
     * Created at the end of setupGoogleIMA; the ADS_REQUEST_FOR_VIDEO handler reads its video ad
     * player, so it must exist before the first ad request.
     */
    private GoogleIMAComponent googleIMAComponent;
    /**
     * True when the loaded model has a non-empty video id. It decides thumbnail versus player,
     * which orientations are allowed and whether rotation changes the player layout.
     */
    private boolean ifShowVideo ;

    /**
     * Null until the first detail arrives. The share and copy handlers read it directly, so they
     * expect a loaded article.
     */
    @InstanceState
    ArticleDetailModel mDetailModel;
    @InstanceState
    ArrayList<ArticleItemModel> mRelatedArticleList;

    /**
     * Latch for the bottom-of-page event: set when the end is reached and cleared when the view
     * can scroll down again, so view_screen_complete is logged once per arrival at the bottom.
     */
    boolean isToBottom;
    /**
     * True only after full screen is entered while in portrait, and cleared when full screen is
     * left in portrait; a landscape full screen leaves it unchanged.
     */
    boolean isFullScreen;
    private FirebaseAnalytics mAnalytics;
    private RelatedNewsListAdapter relatedListAdapter;
    /**
     * Language code handed to the IMA SDK settings for its ad UI.
     */
    public final String videoLanguage = "ja";

    @ViewById(R.id.toolbar_layout)
    RelativeLayout toolBarLayout;
    @InstanceState
    String imaPublisherID;

    {
        ifShowVideo = false;
        isFullScreen = false;
    }

    /**
     * Created in initViews; setPresenter can replace it.
     */
    NewsDetailContract.Presenter mPresenter;

    @Override
    protected void onResume() {
        super.onResume();
        // Reports the article screen to Analytics each time the page comes to the front. This runs
        // after initViews, so mAnalytics is already set.
        mAnalytics.setCurrentScreen(this, "article", null);
        mPresenter.start();
        mPresenter.startReceiveDataEvent();
        // FLAG_SECURE keeps the window out of screenshots and the recent-apps preview.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with onResume: data events stop while the page is not in front, and start and
        // startReceiveDataEvent run again on resume.
        mPresenter.stopReceiveDataEvent();
        mPresenter.stop();
    }

    @Click(R.id.no_data_reload_btn)
    void onReloadDetailClick() {
        // The reload runs inside Exclusive.Normal().tap rather than directly from the click.
        Exclusive.Normal().tap(() -> {
            // The detail is requested only when the network check returns true; the loading view
            // then stays up until stopLoadingView hides it.
            if (NetWorkUtil.isNetworkConnectedToast(this)) {
                mPresenter.getArticleDetail(articleId);
                // 加载中
                loadingView.setVisibility(View.VISIBLE);
            }
        });

    }

    /**
     * Runs once the layout is bound. It hides the page, creates the presenter before asking it for
     * the detail of articleId, sets up Analytics, and logs view_article with the four extras.
     */
    @AfterViews
    void initViews() {
        // 刚打开时上面显示白色
        showWhiteView();
        mPresenter = new NewsDetailPresenterImpl(this);
        mPresenter.start();
        mPresenter.startReceiveDataEvent();
        mPresenter.getArticleDetail(articleId);
        // Shows the category from the extra until setNewsData replaces it with the name looked up
        // for the loaded article.
        mTitleTv.setText(categoryName);
        // 先把下方的页面移动到不可见区域
        mBigView.animate().translationY(1000f).setDuration(0).start();
        // The loading view stays visible until the presenter calls stopArticleLoadingView.
        loadingView.setVisibility(View.VISIBLE);
        //获取FirebaseAnalytics的实例
        mAnalytics = FirebaseAnalytics.getInstance(this);
        // When mDetailModel was restored from saved state this fills the page at once; with no
        // model it does nothing until the detail arrives.
        loadView();
        // A null or empty hashtag both count as empty, and shares then leave out the hashtag line.
        isHashTagEmpty = NewsDataRepository.sHashTag == null || NewsDataRepository.sHashTag.isEmpty();
        Bundle b = new Bundle();
        b.putString("article_title", articleName);
        b.putString("article_id", articleId);
        b.putString("category_id", categoryId);
        b.putString("category_name", categoryName);

        mAnalytics.logEvent("view_article", b);
    }

    /**
     * Shared by the first load, refresh, reload and restore, so everything it sets must be safe to
     * apply again to the same or a new model.
     */
    private void loadView() {
        if (mDetailModel != null) {
            ifShowVideo = !TextUtils.isEmpty(mDetailModel.getVideoId());
            // 设置数据view的数据（title date thumbnail body）
            setNewsData();
            // 设置横幅view
            setBannerWebView();
        }
        // The player is set up once; a refresh or reload of the same article keeps it.
        if (ifShowVideo && eventEmitter == null) {
            // 设置video
            initVideo();
        }
    }

    /**
     * Visibility follows isAdDisplay, but the URL is loaded whenever a usable banner model is
     * found. A banner with an empty height or URL falls back to
     * NewsDataRepository.adBannerArticle, and a null banner leaves the web view untouched.
     */
    private void setBannerWebView() {
        if (mDetailModel.isAdDisplay()) {
            mBannerWebView.setVisibility(View.VISIBLE);
        } else {
            mBannerWebView.setVisibility(View.GONE);
        }

        AdBannerModel bannerModel = mDetailModel.getAdBanner();
        boolean isEmptyModel = bannerModel == null;

        if (!isEmptyModel) {
            if (TextUtils.isEmpty(bannerModel.getHeight()) || TextUtils.isEmpty(bannerModel.getUrl())) {
                bannerModel = NewsDataRepository.adBannerArticle;
            }

            if (bannerModel != null) {
                setWebView();
                int bannerHeight = 0;

                // A non-numeric height leaves 0, so the banner takes no space. A height of "250"
                // gives a 250 px banner.
                try {
                    bannerHeight = Integer.valueOf(bannerModel.getHeight());
                } catch (NumberFormatException e) {
                }

                mBannerWebView.getLayoutParams().height = bannerHeight;
                mBannerWebView.loadUrl(bannerModel.getUrl());
            }
        }
    }

    /**
     * Hands the link to whatever app handles ACTION_VIEW for it. A failure, such as no matching
     * app, is logged instead of crashing the page.
     */
    public void startBrowser(Context context, String url) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        Uri u = Uri.parse(url);
        intent.setData(u);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            LogUtils.outputLog(e.toString());
        }

    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setWebView() {
        // JavaScript is turned on for the banner content.
        mBannerWebView.getSettings().setJavaScriptEnabled(true);
        // Both overloads are overridden: the String one is called before API 24 and the
        // WebResourceRequest one from API 24. Returning true stops the banner from navigating
        // itself and sends each link to startBrowser.
        mBannerWebView.setWebViewClient(new WebViewClient() {
                                            @Override
                                            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                                startBrowser(view.getContext(), url);
                                                return true;
                                            }

                                            @TargetApi(Build.VERSION_CODES.N)
                                            @Override
                                            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                                                startBrowser(view.getContext(), request.getUrl().toString());
                                                return true;
                                            }
                                        }
        );
        // A plain WebChromeClient with no overrides.
        mBannerWebView.setWebChromeClient(new WebChromeClient() {
                                          }
        );

    }

    /**
     * Requires mDetailModel and ifShowVideo to be set first, as loadView does.
     */
    private void setNewsData() {
        // 不播放Video
        if (!ifShowVideo) {
            brightcoveExoPlayerVideoView.setVisibility(View.GONE);
            detailIv.setVisibility(View.VISIBLE);
            Glide.with(this)
                    .load(mDetailModel.getThumbnail())
                    .asBitmap()
                    .fitCenter()
                    .placeholder(R.drawable.undefined_newsdetail_image)
                    .into(detailIv);
            // An article without video is locked to portrait. One with video may rotate, and
            // onConfigurationChanged turns that rotation into full screen.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
        titleTv.setText(mDetailModel.getTitle());
        // The article date string is parsed and reformatted by the two DateUtil calls before
        // display.
        String readableDate = DateUtil.calToYMDHM(DateUtil.ymdhmsToCal(mDetailModel.getArticleDate()));
        dateTv.setText(readableDate);
        Spanned styledContent;
        // FROM_HTML_MODE_LEGACY on API 24 and up gives the same result as the one-argument form
        // used on older versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            styledContent = Html.fromHtml(mDetailModel.getBody(), Html.FROM_HTML_MODE_LEGACY);
        } else {
            styledContent = Html.fromHtml(mDetailModel.getBody());
        }
        bodyTv.setText(styledContent);

        // The name comes from the category map, keyed by the model's category id, and replaces the
        // toolbar text set in initViews. An id with no entry gives null, which hides the category
        // label and line.
        String detailCategoryName = NewsDataRepository.sCategoryNameMap.get(mDetailModel.getCategoryId());
        mTitleTv.setText(detailCategoryName);

        if (!TextUtils.isEmpty(detailCategoryName)) {
            categoryLineView.setVisibility(View.VISIBLE);
            categoryTv.setVisibility(View.VISIBLE);

            // Names over 12 characters keep their first 11 plus three dots, so a 15-character name
            // shows as 14 characters. A name of exactly 12 is shown whole.
            if (detailCategoryName.length() > 12) {
                String shortenName = detailCategoryName.substring(0, 11) + "...";
                categoryTv.setText(shortenName);
            } else {
                categoryTv.setText(detailCategoryName);
            }
        } else {
            categoryTv.setVisibility(View.GONE);
            categoryLineView.setVisibility(View.GONE);
        }
    }

    /**
     * 赋值给recycler view
     */
    private void setRelatedListData() {
        // The adapter is reused across calls, while the layout manager is rebuilt each time.
        if (relatedListAdapter == null) {
            relatedListAdapter = new RelatedNewsListAdapter(this);
        }
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setSmoothScrollbarEnabled(true);
        linearLayoutManager.setAutoMeasureEnabled(true);

        relatedRecyclerList.setHasFixedSize(true);
        // Nested scrolling is off so the list moves with the outer NestedScrollView instead of
        // scrolling on its own.
        relatedRecyclerList.setNestedScrollingEnabled(false);
        relatedRecyclerList.setLayoutManager(linearLayoutManager);
        relatedRecyclerList.setAdapter(relatedListAdapter);
        if (mRelatedArticleList != null) {
            // Sorted in place by ArticleItemModel's own ordering before the adapter receives it.
            Collections.sort(mRelatedArticleList);
        }
        relatedListAdapter.setDataSource(mRelatedArticleList);
        relatedListAdapter.notifyDataSetChanged();
        // 设置item单击事件，打开所选新闻的detail并关闭当前页面
        relatedListAdapter.setItemClickListener((view, position, data) -> {
            // The new page gets only articleId as an extra, and this page is finished, so Back
            // leads to the screen before this one rather than to this article.
            String dataArticleId = ((ArticleItemModel)data).getArticleId();
            NewsDetailActivity_.intent(this).articleId(dataArticleId).start();
            finish();

            // mDetailModel is still readable after finish, so the source article id is logged
            // together with the target.
            Bundle b = new Bundle();
            b.putString("article_id_from", mDetailModel.getArticleId());
            b.putString("article_id_to", dataArticleId);
            mAnalytics.logEvent("view_article_related", b);
        });
    }

    /**
     * Expects a non-null list. An empty list hides the related section, and any other list shows
     * the section and binds it.
     */
    @Override
    public void onRelatedArticleListSuccess(ArrayList<ArticleItemModel> articleList) {
        mRelatedArticleList = articleList;
        if (mRelatedArticleList.size() == 0) {
            mReportView.setVisibility(View.GONE);
        } else {
            mReportView.setVisibility(View.VISIBLE);
            setRelatedListData();
        }
    }

    /**
     * Stores the model before loadView reads it, then requests related articles by the model's id
     * rather than the extra.
     */
    @Override
    public void onGetArticleDetailSuccess(ArticleDetailModel detailModel) {
        noDataView.setVisibility(View.GONE);
        mSmallView.setVisibility(View.VISIBLE);
        dataView.setVisibility(View.VISIBLE);
        mDetailModel = detailModel;
        loadView();
        mPresenter.getRelatedArticleList(detailModel.getArticleId());
    }

    @Override
    public void stopArticleLoadingView() {
        stopLoadingView();
    }

    @Override
    public void onDetailFailed() {
        // A failed load offers the reload button alongside the no-data notice.
        reloadBtn.setVisibility(View.VISIBLE);
        noDataNoticeTv.setText(R.string.notice_news_no_data);
        showNoDataView();
    }

    @Override
    public void onDetailNotFound() {
        // Unlike onDetailFailed, this hides the reload button.
        reloadBtn.setVisibility(View.GONE);
        noDataNoticeTv.setText(R.string.notice_news_not_found);
        showNoDataView();
    }

    /**
     * Logs load_error with the requested articleId, because no model may exist at this point.
     */
    private void showNoDataView() {
        noDataView.setVisibility(View.VISIBLE);
        mSmallView.setVisibility(View.GONE);
        dataView.setVisibility(View.GONE);

        Bundle b = new Bundle();
        b.putString("article_id", articleId);
        mAnalytics.logEvent("load_error", b);
    }

    /**
     * 初期化时上面显示白色页面
     */
    private void showWhiteView() {
        // Only the small share bar and data view are hidden; the loading view shown in initViews
        // sits on top until data or an error arrives.
        mSmallView.setVisibility(View.GONE);
        dataView.setVisibility(View.GONE);
    }

    @UiThread
    public void stopLoadingView() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }

    /**
     * 设置video
     */
    private void initVideo() {
        // 获取video对象
        eventEmitter = brightcoveExoPlayerVideoView.getEventEmitter();
        setupAdMarkers(brightcoveExoPlayerVideoView);

        // Each play logs play_vod_start with the current orientation; any orientation other than
        // landscape is reported as portrait.
        eventEmitter.on(EventType.PLAY, event -> {
            Bundle b = new Bundle();
            b.putString("video_id", mDetailModel.getVideoId());
            b.putString("article_id", mDetailModel.getArticleId());
            b.putString("article_title", mDetailModel.getTitle());
            b.putString("category_id", mDetailModel.getCategoryId());
            b.putString("category_name", NewsDataRepository.sCategoryNameMap.get(mDetailModel.getCategoryId()));
            int screenOrientation = getResources().getConfiguration().orientation;
            String orientation;
            if (screenOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                orientation = "landscape";
            } else {
                orientation = "portrait";
            }
            b.putString("orientation", orientation);

            mAnalytics.logEvent("play_vod_start", b);
        });
        setupGoogleIMA();

        // Keep only the HLS sources of the video before adding it to the player.
        Catalog catalog = new Catalog(eventEmitter, getString(R.string.account), getString(R.string.policy));
        // The lookup is asynchronous. onVideo adds the filtered video to the player, and onError
        // leaves the player without a video.
        catalog.findVideoByID(mDetailModel.getVideoId(), new VideoListener() {
            @Override
            public void onVideo(Video video) {
                final Video HLSVideo = sourceSelectionFilter(DeliveryType.HLS.toString(),video);
                brightcoveExoPlayerVideoView.add(HLSVideo);
            }

            @Override
            public void onError(String s) {

            }
        });

        // When the page opens already in landscape it goes straight to full screen, since
        // onConfigurationChanged runs only on a later rotation.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            hideSystemUI();
            setScrollViewParams(true);
            setFullScreen();
        }

        /*
         * disable scroll when landscape or full screen mode
         */
        mScrollView.setOnTouchListener((view, motionEvent) -> {
            if (isFullScreen || LayoutUtils.isLandscape(this)) {
                return true;
            }
            return false;
        });
        // Registered only here, so the bottom-of-page event is tracked for video articles.
        // canScrollVertically(1) returning false means the view is at its end.
        mScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                if (!mScrollView.canScrollVertically(1)) {
                    // 最下方
                    if (!isToBottom) {
                        Bundle b = new Bundle();
                        b.putString("article_id", articleId);
                        mAnalytics.logEvent("view_screen_complete", b);
                        isToBottom = true;
                    }
                } else {
                    isToBottom = false;
                }
            }
        });
    }

    /**
     * Removes from the video's source collections every delivery type whose name differs from the
     * filter, and returns the same Video object. With HLS as the filter, only the HLS sources
     * remain.
     */
    private Video sourceSelectionFilter(String deliveryTypeFilter,Video video) {
        for (DeliveryType deliveryType : DeliveryType.values()) {
            if (!deliveryType.toString().equals(deliveryTypeFilter)) {
                LogUtils.outputLog("Removing the deliveryType " + deliveryType.name());
                video.getSourceCollections().remove(deliveryType);
            }
        }
        return video;
    }

    /**
     * Emits one cue point of type ad, positioned before the content and with empty properties,
     * each time a source is set on the player.
     */
    private void setupCuePoints(Source source) {
        Map<String, Object> cuePointProperties = new HashMap<>();
        Map<String, Object> details = new HashMap<>();
        // cue point type
        String cuePointType = "ad";
        CuePoint cuePoint = new CuePoint(CuePoint.PositionType.BEFORE, cuePointType, cuePointProperties);
        details.put(Event.CUE_POINT, cuePoint);
        eventEmitter.emit(EventType.SET_CUE_POINT, details);
    }

    /**
     * Registers the source, full-screen and ad-request listeners, then creates the
     * GoogleIMAComponent that works with them.
     */
    private void setupGoogleIMA() {
        eventEmitter.on(EventType.DID_SET_SOURCE, new EventListener() {
            @Override
            public void processEvent(Event event) {
                setupCuePoints((Source) event.properties.get(Event.SOURCE));
            }
        });

        final ImaSdkFactory sdkFactory = ImaSdkFactory.getInstance();

        eventEmitter.on(EventType.ENTER_FULL_SCREEN, event -> onEnterFullScreen());
        eventEmitter.on(EventType.EXIT_FULL_SCREEN, event -> onExitFullScreen());
        // Answers the IMA component's ad request. It builds one AdsRequest with the ad tag and a
        // display container over the player view, puts it into the event, and responds so the
        // component receives the request list.
        eventEmitter.on(GoogleIMAEventType.ADS_REQUEST_FOR_VIDEO, event -> {
            // Create the container for the SDK to render ads and internal UI components.
            AdDisplayContainer adDisplayContainer =
                    sdkFactory.createAdDisplayContainer();
            adDisplayContainer.setPlayer(googleIMAComponent.getVideoAdPlayer());
            // Set the ad container created in the XML layout.
            adDisplayContainer.setAdContainer(brightcoveExoPlayerVideoView);

            // Create an ad request with our ad tag and display container.
            AdsRequest request = sdkFactory.createAdsRequest();
            // A null ad URL is stored as an empty tag, so videoAdTag is never null after this
            // handler runs.
            if (NewsDataRepository.sAdUrl == null) {
                videoAdTag = "";
            } else {
                videoAdTag = NewsDataRepository.sAdUrl;
            }
            request.setAdTagUrl(videoAdTag);
            request.setAdDisplayContainer(adDisplayContainer);

            ArrayList<AdsRequest> requests = new ArrayList<AdsRequest>(1);
            requests.add(request);

            event.properties.put(GoogleIMAEvent.ADS_REQUESTS, requests);
            eventEmitter.respond(event);
        });


        //preroll広告のポップアップ
        ImaSdkSettings imaSdkSettings = ImaSdkFactory.getInstance().createImaSdkSettings();
        imaSdkSettings.setLanguage(videoLanguage);

        googleIMAComponent = new GoogleIMAComponent(brightcoveExoPlayerVideoView, eventEmitter, false, imaSdkSettings);
    }

    /**
     * Installs a media controller whose seek bar gets a marker at each ad cue point once the ads
     * manager has loaded.
     */
    private void setupAdMarkers(final BaseVideoView videoView) {
        final BrightcoveMediaController mediaController = new BrightcoveMediaController(brightcoveExoPlayerVideoView);
        mediaController.addListener(GoogleIMAEventType.ADS_MANAGER_LOADED, new EventListener() {
            @Override
            public void processEvent(Event event) {
                AdsManager manager = (AdsManager) event.properties.get("adsManager");
                List<Float> adCuePoints = manager.getAdCuePoints();
                for (int i = 0; i < adCuePoints.size(); i++) {
                    Float cuePoint = adCuePoints.get(i);
                    int cuePointMs;
                    BrightcoveSeekBar bcseekbar = mediaController.getBrightcoveSeekBar();
                    // Cue points are in seconds, and a negative one is placed at the seek bar's
                    // maximum, the end. A cue point of 30.5 puts the marker at 30500 ms.
                    if (cuePoint < 0) {
                        cuePointMs = bcseekbar.getMax();
                    } else {
                        cuePointMs = (int) (cuePoint * 1000);
                    }
                    mediaController.getBrightcoveSeekBar().addMarker(cuePointMs);
                }
            }
        });
        videoView.setMediaController(mediaController);
    }

    @Click(R.id.news_detail_share_btn)
    void setShareView() {
        // 显示share，属性动画
        mBigView.animate().translationY(0).setDuration(300).start();

        // The share panel forces portrait while open. Closing it lifts the lock, unless the
        // article has no video, whose page stays locked to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Click(R.id.share_close_btn)
    void setBottomView() {
        // 隐藏share，属性动画
        mBigView.animate().translationY(1000f).setDuration(300).start();

        setRequestedOrientation(ifShowVideo ? ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
                : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public void setPresenter(NewsDetailContract.Presenter presenter) {
        mPresenter = presenter;
    }

    /**
     * Returns the activity itself as the contract's Context.
     */
    @Override
    public Context getContext() {
        return this;
    }

    /**
     * Android calls this only when the activity handles orientation changes itself, so the page is
     * not recreated on rotation. It scrolls to the top first so the player, which sits at the top
     * of the scroll view, is in view. In portrait without a user-entered full screen, the player
     * is asked to leave full screen. Any other case enters full screen. The short delays let the
     * new layout settle before the player request is emitted. Without a player (no video, or the
     * article not loaded) only the scroll happens.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        mScrollView.smoothScrollTo(0, 0);
        super.onConfigurationChanged(newConfig);
        if (!ifShowVideo) {
            return;
        }

        if (!isFullScreen && newConfig.orientation != Configuration.ORIENTATION_LANDSCAPE) {
            brightcoveExoPlayerVideoView.postDelayed(() -> eventEmitter.request(EventType.EXIT_FULL_SCREEN, event -> {
            }), 50);
        } else {
            hideSystemUI();
            setScrollViewParams(true);
            setFullScreen();
            brightcoveExoPlayerVideoView.postDelayed(() -> eventEmitter.request(EventType.ENTER_FULL_SCREEN, event -> {
            }), 200);
        }
    }

    /**
     * The small and big share bars offer the same actions, and each pair calls the same share
     * method.
     */
    @Click(R.id.news_detail_small_share_facebook)
    void onSmallShareFaceBookClick() {
        shareFaceBook(isHashTagEmpty);
    }

    @Click(R.id.news_detail_small_share_twitter)
    void onSmallShareTwitterClick() {
        shareTwitter(isHashTagEmpty);
    }

    @Click(R.id.news_detail_small_share_line)
    void onSmallShareLineClick() {
        shareLine(isHashTagEmpty);
    }

    @Click(R.id.news_detail_big_share_facebook)
    void onBigShareFaceBookClick() {
        shareFaceBook(isHashTagEmpty);
    }

    @Click(R.id.news_detail_big_share_line)
    void onBigShareLineClick() {
        shareLine(isHashTagEmpty);
    }

    @Click(R.id.news_detail_big_share_twitter)
    void onBigShareTwitterClick() {
        shareTwitter(isHashTagEmpty);
    }

    @Click(R.id.news_detail_big_share_copy)
    void onShareCopyClick() {
        // Copies the article URL from the loaded model and logs a share event with URLCopy as the
        // target.
        ShareUtil.copyUrl(this, mDetailModel.getUrl());
        Bundle b = new Bundle();
        b.putString("content_type", "article");
        b.putString("share_to", "URLCopy");
        b.putString("article_id", mDetailModel.getArticleId());

        mAnalytics.logEvent("share", b);
    }

    @Click(R.id.news_detail_back_btn)
    void onBackClick() {
        finish();
    }

    @Click(R.id.news_detail_refresh_btn)
    void onRefreshClick() {
        // reload and view_article are logged before the network check, so both are logged even
        // when no request is made.
        Bundle b = new Bundle();
        b.putString("article_id", articleId);
        mAnalytics.logEvent("reload", b);

        Bundle bundle = new Bundle();
        bundle.putString("article_title", articleName);
        bundle.putString("article_id", articleId);
        bundle.putString("category_id", categoryId);
        bundle.putString("category_name", categoryName);
        mAnalytics.logEvent("view_article", bundle);

        if (NetWorkUtil.isNetworkConnectedToast(this)) {
            mPresenter.getArticleDetail(articleId);
            // 加载中
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * line share function
     *
     * @param isEmpty
     */
    private void shareLine(boolean isEmpty) {
        // The hashtag goes on a third line only when one exists.
        if (isEmpty) {
            ShareUtil.shareTo(this, mDetailModel.getTitle() + "\n" + mDetailModel.getUrl(), ShareUtil.LINE);
        } else {
            ShareUtil.shareTo(this, mDetailModel.getTitle() + "\n" + mDetailModel.getUrl() + "\n" + NewsDataRepository.sHashTag, ShareUtil.LINE);
        }

        // share_to names the target; the other share methods log the same event with their own
        // target.
        Bundle b = new Bundle();
        b.putString("content_type", "article");
        b.putString("share_to", "LINE");
        b.putString("article_id", mDetailModel.getArticleId());

        mAnalytics.logEvent("share", b);
    }

    /**
     * twitter share function
     *
     * @param isEmpty
     */
    private void shareTwitter(boolean isEmpty) {
        // Same text layout as shareLine: title, then URL, then the hashtag line only when a
        // hashtag exists.
        if (isEmpty) {
            ShareUtil.shareTo(this, mDetailModel.getTitle() + "\n" + mDetailModel.getUrl(), ShareUtil.TWITTER);
        } else {
            ShareUtil.shareTo(this, mDetailModel.getTitle() + "\n" + mDetailModel.getUrl() + "\n" + NewsDataRepository.sHashTag, ShareUtil.TWITTER);
        }

        Bundle b = new Bundle();
        b.putString("content_type", "article");
        b.putString("share_to", "Twitter");
        b.putString("article_id", mDetailModel.getArticleId());

        mAnalytics.logEvent("share", b);
    }

    /**
     * faceBook share function
     *
     * @param isEmpty
     */
    private void shareFaceBook(boolean isEmpty) {
        // Builds the same title, URL and optional hashtag text as the other share methods, then
        // sends it in a single call.
        String shareContentStr;
        if (isEmpty) {
            shareContentStr = mDetailModel.getTitle() + "\n" + mDetailModel.getUrl();
        } else {
            shareContentStr = mDetailModel.getTitle() + "\n" + mDetailModel.getUrl() + "\n" + NewsDataRepository.sHashTag;
        }
        ShareUtil.shareTo(this, shareContentStr, ShareUtil.FACE_BOOK);

        Bundle b = new Bundle();
        b.putString("content_type", "article");
        b.putString("share_to", "FaceBook");
        b.putString("article_id", mDetailModel.getArticleId());

        mAnalytics.logEvent("share", b);
    }

    /**
     * Runs on the player's ENTER_FULL_SCREEN event. It hides the bars and sizes the video
     * container to the screen. Only an entry while in portrait sets isFullScreen, and that flag
     * keeps a later rotation back to portrait from leaving full screen.
     */
    private void onEnterFullScreen() {
        hideSystemUI();
        setScrollViewParams(true);
        setVideoLayoutFullScreen();

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            isFullScreen = true;
        }
    }

    private void onExitFullScreen() {
        // In landscape the player stays full width and is sized to the screen height minus the
        // status bar. In portrait the flag is cleared and the margins, sizes and bars return to
        // normal. Both branches run 20 ms later through the player view's post.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            brightcoveExoPlayerVideoView.postDelayed(() -> {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) brightcoveExoPlayerVideoView.getLayoutParams();
                // A 1920 px full-screen height with a 72 px status bar gives a 1848 px player.
                params.height = LayoutUtils.getFullScreenSize(getContext()).y - LayoutUtils.getDefaultStatusBarHeight(this);
                params.width = LinearLayout.LayoutParams.MATCH_PARENT;
                brightcoveExoPlayerVideoView.setLayoutParams(params);
            }, 20);
        } else {
            isFullScreen = false;
            brightcoveExoPlayerVideoView.postDelayed(() -> {
                setScrollViewParams(false);
                setVideoLayoutNormal();
                setNormalScreen();
                showSystemUI();

            }, 20);

        }
    }

    /**
     * Sizes only the container; setFullScreen also sizes the player view inside it.
     */
    private void setVideoLayoutFullScreen() {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) videoLayout.getLayoutParams();
        params.height = LayoutUtils.getFullScreenSize(getContext()).y;
        params.width = LinearLayout.LayoutParams.MATCH_PARENT;
        videoLayout.setLayoutParams(params);
    }

    private void setVideoLayoutNormal() {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) videoLayout.getLayoutParams();
        layoutParams.height = getResources().getDimensionPixelOffset(R.dimen.video_height);
        layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
        videoLayout.setLayoutParams(layoutParams);
    }

    /**
     * The container and the player both return to the video_height dimension.
     */
    private void setNormalScreen() {
        setVideoLayoutNormal();
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) brightcoveExoPlayerVideoView.getLayoutParams();
        params.height = getResources().getDimensionPixelOffset(R.dimen.video_height);
        params.width = LinearLayout.LayoutParams.MATCH_PARENT;
        brightcoveExoPlayerVideoView.setLayoutParams(params);
    }

    private void setFullScreen() {
        setVideoLayoutFullScreen();
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) brightcoveExoPlayerVideoView.getLayoutParams();
        params.height = LayoutUtils.getFullScreenSize(getContext()).y;
        params.width = LinearLayout.LayoutParams.MATCH_PARENT;
        brightcoveExoPlayerVideoView.setLayoutParams(params);
    }

    /**
     * The parameter shadows the field and only chooses the margins. Normal mode leaves room for
     * the top and bottom tool bars, while full screen removes all margins.
     */
    private void setScrollViewParams(boolean isFullScreen) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mScrollView.getLayoutParams();

        if (!isFullScreen) {
            params.setMargins(0,
                    getResources().getDimensionPixelOffset(R.dimen.tool_top_height),
                    0,
                    getResources().getDimensionPixelOffset(R.dimen.tool_bottom_height));
        } else {
            params.setMargins(0, 0, 0, 0);
        }
        mScrollView.setLayoutParams(params);
    }

    private void hideSystemUI() {
        // FLAG_FULLSCREEN hides the status bar, and the tool bar and small share bar are hidden
        // with it.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setToolBarVisibility(false);

        mSmallView.setVisibility(View.GONE);
    }

    private void showSystemUI() {
        // Brings back the tool bar and small share bar hidden by hideSystemUI.
        setToolBarVisibility(true);

        mSmallView.setVisibility(View.VISIBLE);
    }

    private void setToolBarVisibility(boolean isShow) {
        if (isShow) {
            toolBarLayout.setVisibility(View.VISIBLE);
        } else {
            toolBarLayout.setVisibility(View.GONE);
        }
    }
}
