/*
 * Hosts the live video player in a main tab. initViews configures the Logica API, builds a
 * ChapterPlayerFragment whose starting chapter or media comes from the launching intent's URI
 * query, and installs it as a child fragment. A listener on that player turns player events,
 * scroll-to-end and share taps into Firebase Analytics events; a share tap also opens a bottom
 * dialog whose buttons post text built from the media and chapter ids. Tab visibility drives play
 * and pause, orientation drives fullscreen through MainActivity, and resume and pause are passed
 * on to the presenter.
 */
package jp.co.syvovio.news24.view.main.live;

import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.google.firebase.analytics.FirebaseAnalytics;

import jp.co.syvovio.news24.R;
import jp.co.syvovio.news24.base.BaseMainTabFrag;
import jp.co.syvovio.news24.data.repository.NewsDataRepository;
import jp.co.syvovio.news24.util.LogUtils;
import jp.co.syvovio.news24.util.ShareUtil;
import jp.co.syvovio.news24.view.main.MainActivity;
import jp.melrovio.n24.api.Logica;
import jp.melrovio.n24.api.LogicaApi;
import jp.melrovio.n24.fragment.ChapterPlayerFragment;
import jp.melrovio.n24.interfaces.OnChapterPlayerFragmentListener;
import jp.melrovio.n24.model.ChapterPlayerEvent;
import jp.melrovio.n24.model.LGChapter;
import jp.melrovio.n24.model.LGMedia;
import jp.melrovio.n24.util.LogicaLog;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;

@EFragment(R.layout.fragment_live)
public class LiveFragment extends BaseMainTabFrag implements LiveContract.View {

    /**
     * Set through setPresenter and must be set before onResume, which calls start on it.
     */
    LiveContract.Presenter mPresenter;

    /**
     * Latch that logs view_screen_complete once per arrival at the end of the chapter list; it is
     * cleared as soon as the list can scroll down again.
     */
    private boolean isToBottom;
    /**
     * Holds the most recent event reported by the player and is replaced on each event callback.
     */
    private ChapterPlayerEvent mChapterPlayerEvent;
    private FirebaseAnalytics mAnalytics;
    /**
     * Built in initViews; the rest of setup, ifShowing and onUrlClick all call it, so they depend
     * on initViews having run first.
     */
    private ChapterPlayerFragment mChapterPlayerFragment;

    /**
     * AndroidAnnotations calls this once the fragment_live layout has been inflated. The global
     * Logica settings are applied before the player fragment is created below.
     */
    @AfterViews
    void initViews() {

        mActivity.showToolbarGuideButton();

        //Initialize Logica
        LogicaApi.setEndpoint("https://video-api.example/api/v1/");
        // Takes the user agent string of a temporary WebView so API requests carry the device's
        // browser user agent.
        LogicaApi.setUserAgent(new WebView(mActivity.getApplicationContext()).getSettings().getUserAgentString());
        mAnalytics = FirebaseAnalytics.getInstance(getContext());
        Logica.setContext(mActivity);
        Logica.setDebugMode(true);
        Logica.setAppId(2);
        // 3 = phone, 5 = tablet (large screens and up)
        int deviceCode = 3;
        // Masks the size class out of screenLayout; large and xlarge both pass the >= test, while
        // small and normal keep the phone code.
        if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE) {
            deviceCode = 5;
        }
        Logica.setDeviceCode(deviceCode);

        // A launch URI with query parameters such as m=12&c=34 picks the starting media or
        // chapter; with no URI the player is built with getInstance(false).
        Uri uri = mActivity.getIntent().getData();
        if (uri == null) {
            mChapterPlayerFragment = ChapterPlayerFragment.getInstance(false);
        } else {
            String mediaStr = uri.getQueryParameter("m");
            String chapterStr = uri.getQueryParameter("c");
            initPlayerFragment(mediaStr, chapterStr);
        }
        // Pads the end of the chapter list by the live bottom bar height dimension.
        mChapterPlayerFragment.setChapterListBottomSpaceHeight(this.getResources().getDimensionPixelSize(R.dimen.main_bottom_bar_height_live));
        mChapterPlayerFragment.setConfigUrl("https://app-config.example/app/", false);

        mChapterPlayerFragment.setOnChapterPlayerFragmentListener(new OnChapterPlayerFragmentListener() {

            @Override
            public void onClickShareButtonAtN24(LGMedia lgMedia, LGChapter lgChapter) {
                if (lgMedia == null) {
                    LogUtils.outputLog("share:: lgMedia = null");
                } else {
                    LogUtils.outputLog("share:: mediaId " + lgMedia.media_id);
                }
                if (lgChapter == null) {
                    LogUtils.outputLog("share:: lgChapter = null");
                } else {
                    LogUtils.outputLog("share:: name " + lgChapter.name);
                    LogUtils.outputLog("share:: seconds " + lgChapter.seconds);
                    LogUtils.outputLog("share:: text " + lgChapter.text);
                    LogUtils.outputLog("share:: chapterId " + lgChapter.chapterId);
                    LogUtils.outputLog("share:: thumbnailURL " + lgChapter.thumbnailURL);
                    LogUtils.outputLog("share:: thumbnailCopyright " + lgChapter.thumbnailCopyright);
                }
                showShareView(lgMedia, lgChapter);
            }

            @Override
            public void onScrollStateChangedAtN24(RecyclerView recyclerView, int newState) {
                // canScrollVertically(1) is false once the list cannot move further down, meaning
                // it sits at its end.
                if (!recyclerView.canScrollVertically(1)) {
                    if (!isToBottom) {
                        mAnalytics.logEvent("view_screen_complete", null);
                        isToBottom = true;
                    }
                } else {
                    isToBottom = false;
                }

            }

            @Override
            public void onScrolledAtN24(RecyclerView recyclerView, int dx, int dy) {

            }

            @Override
            public void onEventAtN24(ChapterPlayerEvent chapterPlayerEvent) {

                mChapterPlayerEvent = chapterPlayerEvent;

                // Every event gets media_id, chapter_id and chapter_name; the switch adds
                // orientation or seek_type for the two event types that carry them.
                Bundle bundle = new Bundle();

                bundle.putInt("media_id", chapterPlayerEvent.mediaId);
                bundle.putInt("chapter_id", chapterPlayerEvent.chapterId);
                bundle.putString("chapter_name", chapterPlayerEvent.chapterName);

                switch (chapterPlayerEvent.event) {
                    case "play_live_start":
                        bundle.putString("orientation", chapterPlayerEvent.orientation);
                        mAnalytics.logEvent("play_live_start", bundle);
                        break;
                    case "play_live_control":
                        bundle.putString("seek_type", chapterPlayerEvent.seekType);
                        mAnalytics.logEvent("play_live_control", bundle);
                        break;
                    case "play_live_breaking":
                        mAnalytics.logEvent("play_live_breaking", bundle);
                        break;
                    case "play_live_thumb":
                        mAnalytics.logEvent("play_live_thumb", bundle);
                        break;
                    // load_error is sent without the parameters built above.
                    case "load_error":
                        mAnalytics.logEvent("load_error", null);
                        break;
                    // Event names not listed here are not sent to Firebase and reach only the
                    // LogicaLog line below.
                    default:

                        break;
                }
                LogicaLog.d("chapterPlayerEvent", chapterPlayerEvent.toString());

            }
        });

        //Inflate Player Fragment
        getChildFragmentManager().beginTransaction().replace(R.id.live_player, mChapterPlayerFragment).commit();
        // The player starts here only if the tab is visible at creation; otherwise playback waits
        // for ifShowing(true).
        if (getUserVisibleHint()) {
            mChapterPlayerFragment.play();
        }
        // onConfigurationChanged reports only later changes, so a fragment created while already
        // in landscape enters fullscreen here.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            hideSystemUI();
        }
    }
    
    /**
     * Chapter id wins over media id: for m=12&c=34 the player opens chapter 34. A non-empty but
     * non-numeric value still goes through getInt and becomes 0. When the URI has neither
     * parameter, the no-argument getInstance is used, not getInstance(false).
     */
    private void initPlayerFragment(String mediaStr, String chapterStr) {
        if (!TextUtils.isEmpty(chapterStr)) {
            LogUtils.outputLog("LiveFragment initPlayerChapterId");
            mChapterPlayerFragment = ChapterPlayerFragment.getInstanceWithChapterId(getInt(chapterStr));
        } else if (!TextUtils.isEmpty(mediaStr)) {
            LogUtils.outputLog("LiveFragment initPlayerMediaId");
            mChapterPlayerFragment = ChapterPlayerFragment.getInstanceWithMediaId(getInt(mediaStr));
        } else {
            LogUtils.outputLog("LiveFragment initPlayerNormal");
            mChapterPlayerFragment = ChapterPlayerFragment.getInstance();
        }
    }

    /**
     * Builds the share text as the title, the URL and, when NewsDataRepository.sHashTag is
     * non-empty, the hashtag, each on its own line. The query appended to the base URL depends on
     * which ids exist: media 12 and chapter 34 give base plus m=12&c=34, and with both null the
     * bare base URL is shared.
     */
    private void showShareView(LGMedia media, LGChapter chapter) {
        String shareTitle = getString(R.string.live_share_title_text);
        String url = getString(R.string.live_share_base_url);


        if (media != null && chapter != null) {
            url += "m=" + media.media_id + "&c=" + chapter.chapterId;
        } else if (chapter != null) {
            url += "c=" + chapter.chapterId;
        } else if (media != null) {
            url += "m=" + media.media_id;
        }

        String shareText = shareTitle + "\n" + url;

        String hashtag = NewsDataRepository.sHashTag;

        if (!TextUtils.isEmpty(hashtag)) {
            shareText = shareText + "\n" + hashtag;
        }

        LogUtils.outputLog("share :: " + shareText);

        // Inflated with no parent; setDialogView attaches it to the dialog and shows the dialog
        // before the cancel and share listeners are wired.
        final View view = LayoutInflater.from(mActivity).inflate(R.layout.include_bottom_news_details_sharemore, null);
        Dialog bottomDialog = setDialogView(view);
        view.findViewById(R.id.include_news_big_cancel).setOnClickListener(v -> bottomDialog.dismiss());

        // Orientation is held at portrait while the dialog is open; the dismiss listener in
        // setDialogView sets it back to unspecified.
        mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setShareClickListener(view, shareText, url, chapter, media);
    }

    /**
     * All four buttons share one bundle. content_type and whichever ids exist are filled once, and
     * each click overwrites share_to before logging the share event. The copy button passes only
     * the URL, while the other three pass the full share text.
     */
    private void setShareClickListener(View view, String shareText, String url, LGChapter chapter, LGMedia media) {
        Bundle bundle = new Bundle();
        bundle.putString("content_type", "live");
        if (media != null) {
            bundle.putInt("media_id", media.media_id);
        }
        if (chapter != null) {
            bundle.putInt("chapter_id", chapter.chapterId);
        }
        view.findViewById(R.id.share_big_facebook).setOnClickListener(v -> {
            ShareUtil.shareTo(mActivity, shareText, ShareUtil.FACE_BOOK);
            bundle.putString("share_to", "FaceBook");
            mAnalytics.logEvent("share", bundle);
        });
        view.findViewById(R.id.share_big_line).setOnClickListener(v -> {
            ShareUtil.shareTo(mActivity, shareText, ShareUtil.LINE);
            bundle.putString("share_to", "LINE");
            mAnalytics.logEvent("share", bundle);
        });
        view.findViewById(R.id.share_big_twitter).setOnClickListener(v -> {
            ShareUtil.shareTo(mActivity, shareText, ShareUtil.TWITTER);
            bundle.putString("share_to", "Twitter");
            mAnalytics.logEvent("share", bundle);
        });
        view.findViewById(R.id.share_big_copy).setOnClickListener(v -> {
            ShareUtil.copyUrl(mActivity, url);
            bundle.putString("share_to", "URLCopy");
            mAnalytics.logEvent("share", bundle);
        });
    }

    /**
     * Returns a dialog that is already shown, pinned to the bottom edge at full screen width.
     * Because it is not cancelable, back presses and outside touches do not close it.
     */
    @NonNull
    private Dialog setDialogView(View view) {
        Dialog bottomDialog = new Dialog(mActivity, R.style.Theme_Design_BottomSheetDialog);
        bottomDialog.setContentView(view);
        // Layout params are read after setContentView because a view inflated with a null parent
        // has none until it is added to the window.
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.width = getResources().getDisplayMetrics().widthPixels;
        view.setLayoutParams(layoutParams);
        bottomDialog.getWindow().setGravity(Gravity.BOTTOM);
        bottomDialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
        bottomDialog.setCancelable(false);
        // Restores free rotation on every dismissal, undoing the portrait lock set in
        // showShareView.
        bottomDialog.setOnDismissListener(dialog -> mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED));
        bottomDialog.show();
        return bottomDialog;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            hideSystemUI();
        } else {
            showSystemUI();
        }
        super.onConfigurationChanged(newConfig);
    }

    private void hideSystemUI() {
        ((MainActivity) mActivity).onLiveFullScreen(true);
    }

    private void showSystemUI() {
        ((MainActivity) mActivity).onLiveFullScreen(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The presenter lifecycle follows the fragment's: start on every resume, stop on every
        // pause.
        mPresenter.start();
    }

    @Override
    public void onPause() {
        super.onPause();
        mPresenter.stop();
    }

    @Override
    public void setPresenter(LiveContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public void ifShowing(boolean visible) {
        if (!visible) {
            mChapterPlayerFragment.pause();
        } else {
            mChapterPlayerFragment.play();
            mAnalytics.setCurrentScreen(getActivity(), "live", null);
        }
    }

    /**
     * Chapter id takes precedence. An id counts as absent when getInt yields 0, so null, empty or
     * non-numeric strings fall through, and if both yield 0 nothing is played.
     */
    public void onUrlClick(String mediaId, String chapterId) {

        if (getInt(chapterId) != 0) {
            mChapterPlayerFragment.playWithChapterId(getInt(chapterId));
        } else if (getInt(mediaId) != 0) {
            mChapterPlayerFragment.playWithMediaID(getInt(mediaId));
        }

    }

    /**
     * Parses a decimal int and returns 0 when parsing fails. Integer.valueOf throws
     * NumberFormatException for null as well as for text like abc or values beyond int range, so
     * all of those give 0.
     */
    private int getInt(String intStr) {
        int number = 0;
        try {
            number = Integer.valueOf(intStr);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return number;
    }
}
