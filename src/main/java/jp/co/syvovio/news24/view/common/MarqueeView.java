/*
 * Shows a ticker title in a horizontal list that scrolls itself. Construction installs the layout
 * manager and adapter, then posts the view as its own Runnable, and run() scrolls 3 px and reposts
 * every 20 ms. setTickerModel stores the model, hands its title to the adapter and picks the
 * background and live tag from procDiv. dispatchTouchEvent consumes every touch, and a release
 * inside the view runs the action for procDiv. Live, category and prevention taps go to the host's
 * TickerActionCallBack, while an article or a URL is opened by the view itself.
 */
package jp.co.syvovio.news24.view.common;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import jp.co.syvovio.news24.R;
import jp.co.syvovio.news24.data.model.TickerModel;
import jp.co.syvovio.news24.util.LogUtils;
import jp.co.syvovio.news24.view.newsdetail.NewsDetailActivity_;

/**
 * Horizontal ticker that scrolls itself by reposting itself as a Runnable, and on a tap performs
 * the action selected by the ticker model's procDiv.
 */
public class MarqueeView extends RecyclerView implements Runnable {
    /**
     * Null until setTickerModel is called, and taps before that do nothing.
     */
    private TickerModel mTickerModel;

    private MarqueeAdapter mMarqueeAdapter;
    private Context mContext;
    /**
     * Created on the first tap and then reused; isInView rewrites its bounds on every call.
     */
    private Rect mViewRect = null;
    private TickerActionCallBack mActionCallBack;

    /**
     * Action codes compared with getProcDiv(). MainActivity uses the same codes, as strings, for
     * push payloads.
     */
    private final int NO_ACTION = 0;
    private final int OPEN_LIVE = 1;
    private final int OPEN_ARTICLE = 2;
    private final int MOVE_TO_CATEGORY = 3;
    private final int MOVE_TO_PREVENTION = 4;
    private final int OPEN_BROWSER = 5;

    /**
     * Implemented by the host to receive the taps the view does not handle itself. Each method
     * gets the ticker title, and moveToCategory also gets the category id.
     */
    public interface TickerActionCallBack {
        void moveToLive(String title);

        void moveToCategory(String categoryId, String title);

        void moveToPrevention(String title);
    }

    public MarqueeView(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public MarqueeView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    private void init() {
        setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
        mMarqueeAdapter = new MarqueeAdapter();
        setAdapter(mMarqueeAdapter);
        // Queues the first run(). Nothing in this class removes the callback, so the scroll loop
        // keeps reposting itself.
        post(this);
    }

    public void setScreenWidth(int width) {
        mMarqueeAdapter.setScreenWidth(width);
    }

    public void setActionCallBack(TickerActionCallBack actionCallBack) {
        mActionCallBack = actionCallBack;
    }

    /**
     * The background and live tag are reset first, so a model that is no longer OPEN_LIVE drops
     * the live styling. tickerModel must not be null.
     */
    public void setTickerModel(TickerModel tickerModel) {
        mTickerModel = tickerModel;
        //title
        mMarqueeAdapter.setMarqueeStr(tickerModel.getTitle());

        resetBg();
        mMarqueeAdapter.setLiveTag(false);
        //bg
        switch (mTickerModel.getProcDiv()) {
            case OPEN_LIVE:
                setLiveBg();
                break;
            default:
                break;
        }

    }

    private void setLiveBg() {
        mMarqueeAdapter.setLiveTag(true);
        setBackgroundResource(R.drawable.marquee_bg_live_color);
    }

    private void moveToPrevention() {
        if (mActionCallBack != null) {
            mActionCallBack.moveToPrevention(mTickerModel.getTitle());
        }
    }

    /**
     * values holds the category id. When it is empty, nothing happens.
     */
    private void moveToCategory() {
        String categoryId = mTickerModel.getValues();
        if (TextUtils.isEmpty(categoryId)) {
            return;
        }
        if (mActionCallBack != null) {
            mActionCallBack.moveToCategory(categoryId, mTickerModel.getTitle());
        }
    }

    private void resetBg() {
        setBackgroundResource(R.drawable.marquee_bg_color);
    }

    private void openToLive() {
        mActionCallBack.moveToLive(mTickerModel.getTitle());
    }

    /**
     * Never calls super, so the list cannot be dragged or flung by hand and every event is
     * consumed. Selected is set on press and cleared on release, so selector drawables can show
     * the press.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            this.setSelected(false);
        }
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            this.setSelected(true);
        }
        // Only a release inside isInView counts as a tap, so a press dragged off the view and
        // released outside runs no action.
        if (ev.getAction() == MotionEvent.ACTION_UP && isInView(ev.getX(), ev.getY())) {
            if (mTickerModel == null) {
                return true;
            }
            switch (mTickerModel.getProcDiv()) {
                case NO_ACTION:
                    break;
                case OPEN_LIVE:
                    openToLive();
                    break;
                case OPEN_ARTICLE:
                    moveToDetail();
                    break;
                case MOVE_TO_CATEGORY:
                    moveToCategory();
                    break;
                case MOVE_TO_PREVENTION:
                    moveToPrevention();
                    break;
                case OPEN_BROWSER:
                    openUrl();
                    break;
                default:
                    break;
            }
        }
        return true;
    }

    private void openUrl() {
        String url = mTickerModel.getValues();
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // values holds the URL. ACTION_VIEW lets the system choose the app, and a failed start,
        // such as no app for the URI, is logged rather than thrown.
        Intent it = new Intent();
        it.setAction(Intent.ACTION_VIEW);
        Uri content_url = Uri.parse(mTickerModel.getValues());
        LogUtils.outputLog("ticker: url " + content_url.toString());
        it.setData(content_url);
        // 访问浏览器
        try {
            getContext().startActivity(it);
        } catch (Exception e) {
            LogUtils.outputLog(Log.ERROR, "openBrowserException ", e);
        }
    }

    private void moveToDetail() {
        String articleId = mTickerModel.getValues();
        if (TextUtils.isEmpty(articleId)) {
            return;
        }
        // FLAG_ACTIVITY_NEW_TASK lets the start work even when the view's context is not an
        // Activity.
        NewsDetailActivity_.intent(getContext()).flags(Intent.FLAG_ACTIVITY_NEW_TASK).
                articleId(mTickerModel.getValues()).start();
    }

    /**
     * Builds the comparison rect from the local drawing rect: left and right are moved by the
     * view's screen x, while top and bottom stay local. For a view at screen x 100 with a drawing
     * rect 0..1080 wide, the rect runs from 100 to 1180.
     */
    private boolean isInView(float x, float y) {
        if (mViewRect == null) {
            mViewRect = new Rect();
        }
        getDrawingRect(mViewRect);
        int[] location = new int[2];
        getLocationOnScreen(location);
        mViewRect.left = location[0];
        mViewRect.right = mViewRect.right + location[0];
        return mViewRect.contains((int) x, (int) y);
    }

    /**
     * Each tick scrolls 3 px, which at one tick per 20 ms is 150 px per second. When the layout
     * manager cannot scroll horizontally, the list is reset to position 0 instead.
     */
    @Override
    public void run() {
        if (getLayoutManager().canScrollHorizontally()) {
            scrollBy(3, 0);
        } else {
            scrollToPosition(0);
        }
        // 以20ms一次的频率进行滚动
        postDelayed(this, 20L);
    }
}
