/*
 * Hosts the live, news and prevention tab fragments under a bottom bar and a drawer, and routes
 * push payloads and ntvnews24 scheme links to a tab or screen. onCreate builds or recovers the
 * three fragments in mFragments and gives each a presenter. initViews wires the bottom bar and
 * captures the original bar behavior and toolbar scroll flags, and onResume reselects
 * selectTabIndex. A tab switch shows the new fragment, tells every fragment whether it is showing
 * and swaps toolbar buttons; on the live tab it also pins the bars and allows rotation.
 */
package jp.co.syvovio.news24.view.main;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.HashMap;

import jp.co.syvovio.news24.R;
import jp.co.syvovio.news24.base.BaseDrawerActivity;
import jp.co.syvovio.news24.base.BaseMainTabFrag;
import jp.co.syvovio.news24.base.NewsApplication;
import jp.co.syvovio.news24.util.Constants;
import jp.co.syvovio.news24.util.LogUtils;
import jp.co.syvovio.news24.util.NetWorkUtil;
import jp.co.syvovio.news24.util.PrefUtils;
import jp.co.syvovio.news24.view.common.CommonBottomBar;
import jp.co.syvovio.news24.view.main.live.LiveContract;
import jp.co.syvovio.news24.view.main.live.LiveFragment;
import jp.co.syvovio.news24.view.main.live.LiveFragment_;
import jp.co.syvovio.news24.view.main.live.LivePresenterImpl;
import jp.co.syvovio.news24.view.main.news.NewsContract;
import jp.co.syvovio.news24.view.main.news.NewsFragment;
import jp.co.syvovio.news24.view.main.news.NewsFragment_;
import jp.co.syvovio.news24.view.main.news.NewsPresenterImpl;
import jp.co.syvovio.news24.view.main.prevention.PreventionContract;
import jp.co.syvovio.news24.view.main.prevention.PreventionFragment_;
import jp.co.syvovio.news24.view.main.prevention.PreventionPresenterImpl;
import jp.co.syvovio.news24.view.newsdetail.NewsDetailActivity_;
import jp.co.syvovio.news24.view.splash.SplashActivity_;
import jp.co.syvovio.news24.view.webview.RefreshClickListener;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_main)
public class MainActivity extends BaseDrawerActivity implements CommonBottomBar.OnTabSelectedListener, RefreshClickListener {

    @ViewById(R.id.bottom_bar)
    CommonBottomBar mBottomBar;

    /**
     * Comes from the launch extra and survives recreation. onTabSelected keeps it in step, and
     * onRefreshClick sends it as the tab to refresh.
     */
    @Extra
    @InstanceState
    int selectTabIndex;

    @ViewById(R.id.tool_bar)
    View toolBarLayout;

    @ViewById(R.id.coordinatorlayout)
    CoordinatorLayout rightLayout;

    /**
     * The bottom bar's original behavior, saved once so it can be taken off on the live tab and
     * put back on the others.
     */
    private CoordinatorLayout.Behavior mTabBehavior;

    /**
     * Original toolbar scroll flags, kept in saved state and restored when leaving the live tab,
     * which sets the flags to 0.
     */
    @InstanceState
    public int mToolBarFlag;

    /**
     * Toolbar height saved on entering live full screen. A value of 0 means none was saved, and
     * then the height is not restored.
     */
    private int mToolbarHeight;

    private FirebaseAnalytics mAnalytics;

    //Push的值
    private final String NO_ACTION = "0";
    /**
     * Push procDiv codes; they match the numeric codes MarqueeView uses for ticker taps.
     */
    private final String OPEN_LIVE = "1";
    private final String OPEN_ARTICLE = "2";
    private final String MOVE_TO_CATEGORY = "3";
    private final String MOVE_TO_PREVENTION = "4";
    private final String OPEN_BROWSER = "5";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Close action
        if (NewsApplication.getContext().isClosed()) {
            Intent it = new Intent(this, SplashActivity_.class);
            startActivity(it);
            finish();
            //Real action
        } else {
            // A fresh start creates new fragments. After the process is killed, the fragment
            // manager re-creates them, so they are looked up instead of duplicated.
            if (savedInstanceState == null) {
                newLiveFrag();
                newNewsFrag();
                newPreventionFrag();
            } else {
                //avoid fragment be null after killed process by system then back to the app.
                mFragments[Constants.LIVE_PAGE_INDEX] = findFragment(LiveFragment_.class);
                mFragments[Constants.NEWS_PAGE_INDEX] = findFragment(NewsFragment_.class);
                mFragments[Constants.PREVENTION_PAGE_INDEX] = findFragment(PreventionFragment_.class);
            }

            // Any lookup that came back null gets a new fragment, so every slot is filled before
            // presenters are attached.
            if (mFragments[Constants.LIVE_PAGE_INDEX] == null) {
                newLiveFrag();
            }
            if (mFragments[Constants.NEWS_PAGE_INDEX] == null) {
                newNewsFrag();
            }
            if (mFragments[Constants.PREVENTION_PAGE_INDEX] == null) {
                newPreventionFrag();
            }

            //build Presenter
            new LivePresenterImpl((LiveContract.View) mFragments[Constants.LIVE_PAGE_INDEX]);
            new NewsPresenterImpl((NewsContract.View) mFragments[Constants.NEWS_PAGE_INDEX]);
            new PreventionPresenterImpl((PreventionContract.View) mFragments[Constants.PREVENTION_PAGE_INDEX]);

            if (savedInstanceState == null) {
                // Only a fresh start adds the fragments to tab_container, with live shown first;
                // after a restore the manager already holds them.
                loadMultipleRootFragment(R.id.tab_container, Constants.LIVE_PAGE_INDEX, mFragments[Constants.LIVE_PAGE_INDEX], mFragments[Constants.NEWS_PAGE_INDEX], mFragments[Constants.PREVENTION_PAGE_INDEX]);
            }

            mAnalytics = FirebaseAnalytics.getInstance(this);

            // tokenless_open is logged only when no user key is stored.
            if (TextUtils.isEmpty(PrefUtils.getBoltzUserKey(this))) {
                mAnalytics.logEvent("tokenless_open", null);
            }
            //防止截屏
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    /**
     * The serializable map wins over the bundle when it is non-empty. Both carry the payload's
     * value under "values". An empty or unknown procDiv does nothing.
     */
    private void notifyAction(Intent intent) {
        Bundle bundle = intent.getBundleExtra("newsTvBundleKey");
        HashMap<String, String> dataMap = (HashMap<String, String>) intent.getSerializableExtra("newsTvMapKey");
        String procDiv, value;

        // Example: a map holding procDiv "3" and values "12" selects the news tab and opens that
        // category. With both extras missing or empty, nothing happens.
        if (dataMap != null && dataMap.size() != 0) {
            procDiv = dataMap.get("procDiv");
            value = dataMap.get("values");
            LogUtils.outputLog("MainActivity notifyAction dataMap  procDiv = " + procDiv + ", value " + value);
        } else if (bundle != null && bundle.size() != 0) {
            procDiv = bundle.getString("procDiv");
            value = bundle.getString("values");
            LogUtils.outputLog("MainActivity notifyAction bundle procDiv = "
                    + procDiv + ", value " + value);
        } else {
            return;
        }

        if (TextUtils.isEmpty(procDiv)) {
            return;
        }
        //判断类型
        switch (procDiv) {
            case NO_ACTION:
                break;
            case OPEN_LIVE:
                moveToLive();
                break;
            case OPEN_ARTICLE:
                moveToDetail(value);
                break;
            case MOVE_TO_CATEGORY:
                moveToCategory(value);
                break;
            case MOVE_TO_PREVENTION:
                moveToPrevention();
                break;
            case OPEN_BROWSER:
                openUrl(value);
                break;
            default:
                break;
        }

    }

    /**
     * Selects the news tab, then hands the id over as the extra "moveToCategoryKey".
     */
    private void moveToCategory(String categoryId) {
        // An empty id leaves the current tab unchanged.
        if (TextUtils.isEmpty(categoryId)) {
            return;
        }
        mBottomBar.setCurrentItem(Constants.NEWS_PAGE_INDEX);
        Intent it = new Intent();
        it.putExtra("moveToCategoryKey", categoryId);
        ((NewsFragment) mFragments[Constants.NEWS_PAGE_INDEX]).moveToCategory(it);
    }

    private void openUrl(String url) {

        if (TextUtils.isEmpty(url)) {
            return;
        }
        // Same handling as the ticker: ACTION_VIEW on the parsed URL, with a failed start logged
        // instead of thrown.
        Intent it = new Intent();
        it.setAction(Intent.ACTION_VIEW);
        Uri content_url = Uri.parse(url);
        LogUtils.outputLog("push : url " + content_url.toString());
        it.setData(content_url);
        // 访问浏览器
        try {
            startActivity(it);
        } catch (Exception e) {
            LogUtils.outputLog(Log.ERROR, "openBrowserException ", e);
        }
    }

    private void moveToDetail(String articleId) {
        // An empty id opens nothing; otherwise the article detail screen starts for that id.
        if (TextUtils.isEmpty(articleId)) {
            return;
        }
        NewsDetailActivity_.intent(this).flags(Intent.FLAG_ACTIVITY_NEW_TASK).articleId(articleId).start();
    }


    //----------------------------------
    // Navigation Fragments
    //----------------------------------
    private void newPreventionFrag() {
        mFragments[Constants.PREVENTION_PAGE_INDEX] = PreventionFragment_.builder().build();
    }

    private void newNewsFrag() {
        mFragments[Constants.NEWS_PAGE_INDEX] = NewsFragment_.builder().build();
    }

    private void newLiveFrag() {
        mFragments[Constants.LIVE_PAGE_INDEX] = LiveFragment_.builder().build();
    }


    //----------------------------------
    // Views
    //----------------------------------
    @AfterViews
    void initViews() {
        // The toolbar and drawer are set up before the bottom bar. The bar gets the fragments,
        // icons and titles in tab order and reports selections back to this activity.
        setupToolbar();
        setupDrawer();
        setDrawerScrollListener();
        mBottomBar.setData(this, mFragments, mDrawableIds, getResources().getStringArray(R.array.tab_bottom_bar_titles));
        mBottomBar.setOnTabSelectedListener(this);

        CoordinatorLayout.LayoutParams layoutParam = (CoordinatorLayout.LayoutParams) mBottomBar.getLayoutParams();
        AppBarLayout.LayoutParams toolBarParam = (AppBarLayout.LayoutParams) getToolbar().getLayoutParams();

        //保存behavior
        if (mTabBehavior == null) {
            // Captured only once, before setTabTitleScrollEnable can replace it with null on the
            // live tab.
            mTabBehavior = layoutParam.getBehavior();
        }
        // A value of 0 or 8 makes the flags be re-read from the toolbar; any other saved value,
        // such as one restored from instance state, is kept.
        if (mToolBarFlag == 0 || mToolBarFlag == 8) {
            mToolBarFlag = toolBarParam.getScrollFlags();
        }

        // Toolbar and bottom bar scrolling is off when the live tab is selected.
        setTabTitleScrollEnable(selectTabIndex != Constants.LIVE_PAGE_INDEX);

        LogUtils.outputLog("MainActivity initView");
        // Handles the payload that launched the activity, posted so that the tab fragments have
        // their views first (a tab switch tells each tab). Later payloads arrive through onNewIntent.
        rightLayout.post(() -> notifyAction(getIntent()));
    }


    /**
     * Passing false removes the bottom bar's behavior and clears the toolbar's scroll flags, so
     * both stay put. Passing true restores the values captured in initViews.
     */
    private void setTabTitleScrollEnable(boolean enable) {
        CoordinatorLayout.LayoutParams layoutParam =
                (CoordinatorLayout.LayoutParams) mBottomBar.getLayoutParams();
        AppBarLayout.LayoutParams toolBarParam = (AppBarLayout.LayoutParams) getToolbar().getLayoutParams();

        if (!enable) {
            // Brings back a bottom bar that scrolling had moved off screen, since no behavior will
            // move it afterwards.
            mBottomBar.setTranslationY(0);
        }
        //Live时不出现toolbar 和BottomBar
        layoutParam.setBehavior(enable ? mTabBehavior : null);
        toolBarParam.setScrollFlags(enable ? mToolBarFlag : 0);

        // Reapplying the params makes the behavior change take effect.
        mBottomBar.setLayoutParams(layoutParam);
    }

    private void setDrawerScrollListener() {

        mDrawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                // While the drawer slides, the content is laid out from the drawer's right edge to
                // that edge plus the display width, so it is pushed aside rather than covered.
                // With the drawer edge at 300 and a 1080 px display, it spans 300 to 1380.
                WindowManager manager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                Display display = manager.getDefaultDisplay();
                rightLayout.layout(mNavigationView.getRight(), rightLayout.getTop(), mNavigationView.getRight() + display.getWidth(), rightLayout.getTop() + rightLayout.getHeight());
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                // Opening the drawer is recorded as the setting screen.
                mAnalytics.setCurrentScreen(MainActivity.this, "setting", null);
            }

            @Override
            public void onDrawerClosed(View drawerView) {

            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // An out-of-range index leaves the bottom bar as it is, but the toolbar and showing
        // callbacks still receive that index.
        if (selectTabIndex >= 0 && selectTabIndex < mFragments.length) {
            mBottomBar.setCurrentItem(selectTabIndex);
        }
        changeToolbar(selectTabIndex);
        sendShowingPageCallBack(selectTabIndex);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LogUtils.outputLog("MainActivity onNewIntent");
        // Open drawers are closed so that the screen the payload leads to is visible.
        if (mDrawerLayout != null) {
            mDrawerLayout.closeDrawers();
        }
        // A push payload in the new intent is handled before any scheme link.
        notifyAction(intent);

        Uri data = intent.getData();
        // ntvnews24 links select the live tab and pass the m and c query parameters to the live
        // fragment. selectTabIndex comes from the extra and defaults to live.
        if ((data != null) && (data.getScheme().equals("ntvnews24"))) {
            selectTabIndex = intent.getIntExtra("selectTabIndex", Constants.LIVE_PAGE_INDEX);
            mBottomBar.setCurrentItem(Constants.LIVE_PAGE_INDEX);
            String mediaId = data.getQueryParameter("m");
            String chapterId = data.getQueryParameter("c");
            LogUtils.outputLog("MainActivity schema :: mediaId = "
                    + mediaId + ", chapterId = " + chapterId);
            LiveFragment liveFragment = (LiveFragment) mFragments[Constants.LIVE_PAGE_INDEX];
            liveFragment.onUrlClick(mediaId, chapterId);
        }

    }

    /**
     * Indexed by the Constants page indices, and filled in onCreate before initViews hands it to
     * the bottom bar.
     */
    private BaseMainTabFrag[] mFragments = new BaseMainTabFrag[3];
    /**
     * These icons and the titles below follow the same tab order as mFragments.
     */
    private int[] mDrawableIds = {R.drawable.tabbar_icons_unselected_1,
            R.drawable.tabbar_icons_unselected_2,
            R.drawable.tabbar_icons_unselected_3,
    };
    private int[] mTitleIds = {R.string.main_home_title,
            R.string.main_news_title,
            R.string.main_prevention_title,
    };



    //----------------------------------
    // Click Listeners
    //----------------------------------
    @Override
    public void onTabSelected(int position, int prePosition) {
        // The live fragment performs the switch, showing the new tab's fragment and hiding the
        // previous one.
        mFragments[Constants.LIVE_PAGE_INDEX].showHideFragment(mFragments[position], mFragments[prePosition]);
        setTitle(mTitleIds[position]);
        Bundle bundle = new Bundle();
        // The tap is logged with the tab's title, taken from the same array the bottom bar shows.
        bundle.putString("menu_title", getResources().getStringArray(R.array.tab_bottom_bar_titles)[position]);
        mAnalytics.logEvent("tap_menu", bundle);
        changeToolbar(position);
        sendShowingPageCallBack(position);
        //刷新按钮的表示位index
        selectTabIndex = position;
        setTabTitleScrollEnable(position != Constants.LIVE_PAGE_INDEX);
        /**
         * Tab 切换时设置横竖屏
         */
        if (position == Constants.LIVE_PAGE_INDEX) {
            // Live lets the system choose the orientation; the other tabs are locked to portrait.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    private void sendShowingPageCallBack(int position) {
        // Each fragment is told whether it is the one showing; for a valid position exactly one
        // gets true.
        mFragments[Constants.LIVE_PAGE_INDEX].ifShowing(position == Constants.LIVE_PAGE_INDEX);
        mFragments[Constants.NEWS_PAGE_INDEX].ifShowing(position == Constants.NEWS_PAGE_INDEX);
        mFragments[Constants.PREVENTION_PAGE_INDEX].ifShowing(position == Constants.PREVENTION_PAGE_INDEX);
    }

    private void changeToolbar(int position) {
        // Live shows the guide button without refresh. The other tabs show refresh, wired to
        // onRefreshClick, and hide the guide button.
        if (position == Constants.LIVE_PAGE_INDEX) {
            showToolbarGuideButton();
            hideToolbarRefresh();
        } else {
            showToolbarRefresh(this);
            hideToolbarGuideButton();
        }
    }

    @Override
    public void onTabUnselected(int position) {

    }

    @Override
    public void onTabReselected(int position) {

    }

    @Override
    public void onRefreshClick() {
        // Only broadcasts with a network connection. The tab index rides along so receivers can
        // tell which tab should reload.
        if (NetWorkUtil.isNetworkConnectedToast(this)) {
            Intent it = new Intent();
            it.putExtra("refresh_key", selectTabIndex);
            it.setAction("jp.co.syvovio.news.view.main.Action_REFRESH");
            sendBroadcast(it);
        }
    }

    public void moveToPrevention() {//防災tabに遷移
        mBottomBar.setCurrentItem(Constants.PREVENTION_PAGE_INDEX);
    }

    public void moveToLive() {
        mBottomBar.setCurrentItem(Constants.LIVE_PAGE_INDEX);
    }

    /**
     * live全屏时隐藏toolbar和CommonBottomBar。
     * 回复时候显示。
     * @param isFullScreen
     */
    public void onLiveFullScreen(boolean isFullScreen) {
        // Entering full screen saves the current toolbar height and collapses it to 0. Leaving
        // restores it only when a height was saved, and the bottom bar is hidden or shown to
        // match.
        if (isFullScreen) {
            mToolbarHeight = toolBarLayout.getLayoutParams().height;
            changeToolBarHeight(0);
        } else {
            if (mToolbarHeight != 0) {
                changeToolBarHeight(mToolbarHeight);
            }
        }

        mBottomBar.setVisibility(isFullScreen ? View.GONE : View.VISIBLE);
    }

    private void changeToolBarHeight(int heightPx) {
        // The height is set in px on the layout params and reapplied so the toolbar relays out.
        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) toolBarLayout.getLayoutParams();
        layoutParams.height = heightPx;
        toolBarLayout.setLayoutParams(layoutParams);
    }
}
