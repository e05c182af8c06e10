/*
 * Plays a live news stream, archived programmes split into chapters, and breaking-news clips in
 * one player, with a two-column list of them under the video. After the view is built it loads ad
 * settings and the live media. On each resume, when connected, it fetches the archive limit and
 * then polls archive and breaking-news media every 10 seconds; each archive answer with media
 * requests chapters, which fill the list and the per-media chapter caches. The playing media is
 * known only by the id stored in ChapterPlayer, and getPlayingMedia, getPlayingChapter and the
 * back, next, top and live moves resolve everything from that id against linearMedia,
 * archiveMedias, breakingMedias and allArchiveMedias. Overlays for expired content and errors
 * pause playback and disable the controls until the user goes live or retries, and playback,
 * navigation, error, scroll and share actions are passed to an OnChapterPlayerFragmentListener.
 */
package jp.melrovio.n24.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import jp.melrovio.n24.R;
import jp.melrovio.n24.adapter.ChapterListAdapter;
import jp.melrovio.n24.api.ConfigApi;
import jp.melrovio.n24.api.LogicaApi;
import jp.melrovio.n24.interfaces.OnChapterPlayerFragmentListener;
import jp.melrovio.n24.interfaces.OnRecyclerViewClickListener;
import jp.melrovio.n24.model.AdBannerLive;
import jp.melrovio.n24.model.AdMovieLive;
import jp.melrovio.n24.model.ChapterPlayerEvent;
import jp.melrovio.n24.model.LGChapter;
import jp.melrovio.n24.model.LGMedia;
import jp.melrovio.n24.model.LgListTitle;
import jp.melrovio.n24.reciver.ConnectionReceiver;
import jp.melrovio.n24.util.JsonParseUtil;
import jp.melrovio.n24.util.LogicaLog;
import jp.melrovio.n24.widget.ChapterPlayer;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * チャプタープレイヤーフラグメント
 */
public class ChapterPlayerFragment extends Fragment implements ConnectionReceiver.NetworkObserver {

    public static final String TAG = ChapterPlayerFragment.class.getSimpleName();
    /**
     * Argument keys. A missing MEDIA_ID or CHAPTER_ID reads back from the Bundle as 0, which the
     * rest of the class treats as no initial selection.
     */
    private static final String MEDIA_ID = "MEDIA_ID";
    private static final String CHAPTER_ID = "CHAPTER_ID";
    private static final String IS_AUTO_PLAY = "IS_AUTO_PLAY";

    //メディアロード用インターバル（10秒）
    private static final int MEDIA_LOAD_PERIOD_MILLIS = 10_000;

    /**
     * Static, so every instance shares it and it keeps the last value read from the app config; 2
     * is the archive request limit until an archive_limit answer arrives.
     */
    private static int archiveLimit = 2;

    private View root;
    private ImageView chapterPlayerThumbnail;
    private ChapterPlayer chapterPlayerVideoView;
    private View chapterListRecyclerViewArea;
    private View chapterListErrorText;
    private RecyclerView chapterListRecyclerView;
    private View chapterPlayerVideoViewArea;
    private View chapterPlayerControllerArea;
    private View chapterShareButtonArea;
    private View chapterPlayerControllerBottomArea;
    private View chapterShareButton;
    private View chapterPlayerFrontArea;
    private ImageView playPauseBtn;
    private ImageView playerBottomPlayPauseBtn;
    private View goForwardBtn;
    private View playerBottomGoForwardBtn;
    private View goBackBtn;
    private View playerBottomGoBackBtn;
    private View goLiveBtn;
    private View playerBottomGoLiveBtn;
    private View goTopBtn;
    private View playerBottomGoTopBtn;
    private View goToLiveBtn;
    private View goToLiveBtnArea;
    private View errorRetryBtn;
    private View errorRetryBtnArea;
    private View goToLiveExpiredText;
    private TextView errorRetryText;
    /**
     * Live media from the last successful linear request. While it is null the go-live buttons
     * stay disabled and goToLiveEdge requests it before playing.
     */
    private LGMedia linearMedia;
    /**
     * Every archive media seen since attach, keyed by media id, holding the newest object for each
     * id. Unlike archiveMedias it is not cleared by each poll, so media dropped from the latest
     * answer can still be resolved here along with their cached chapters.
     */
    private HashMap<Integer, LGMedia> allArchiveMedias = new HashMap<>();
    /**
     * Archive media from the latest archive answer only, in answer order, rebuilt on each poll. It
     * is the only list getMedia searches, so a media that has left it cannot be switched to.
     */
    private ArrayList<LGMedia> archiveMedias = new ArrayList<>();
    /**
     * Ids of every archive media seen, re-sorted highest first after each poll and not pruned
     * until onDetach. goToNext walks it to find the next higher id when a move crosses into
     * another media.
     */
    private ArrayList<Integer> archiveMediaIds = new ArrayList<>();
    /**
     * Breaking-news media from the latest answer that pass isAvailableForArchive, rebuilt on each
     * poll.
     */
    private ArrayList<LGMedia> breakingMedias = new ArrayList<>();
    /**
     * Initial selection from the arguments. Each is reset to 0 once its one-time check has run, so
     * later polls never select it again.
     */
    private int initMediaId;
    private int initChapterId;
    /**
     * Applies only to the first video set; setVideoUrl forces it to true afterwards, so every
     * later video starts on its own.
     */
    private boolean isAutoPlay = false;
    private Timer mediaLoadTimer;
    /**
     * checkInitMediaId acts only when both flags are true, because the initial media may be in
     * either list and the two requests can finish in either order.
     */
    private boolean breakingNewsLoaded;
    private boolean archiveLoaded;
    /**
     * Set by the player's error callback. The retry button then reopens the same non-live media at
     * errorPosition, the position read when the error was reported.
     */
    private boolean isPlayerError = false;
    private double errorPosition = 0.0D;
    /**
     * PLAYING lets setAutoPlayerButtonEnable restore the controls. Any other status set by an
     * overlay keeps them disabled until a go-live or retry tap sets PLAYING again.
     */
    private ChapterPlayerStatusType currentStatusType;
    /**
     * Read only by adConfigLoad in onViewCreated, so setConfigUrl has to be called before the view
     * is created for ads to load.
     */
    private String mConfigUrl;
    private boolean mIsDip;
    /**
     * Null until the ad config answers; setVideoUrl passes it for live and archive media only.
     */
    private AdMovieLive mAdMovieLive;
    private View chapterListBottomSpace;
    /**
     * Spacer height kept so that a value set before the view exists can be applied in
     * onCreateView; 0 means not set.
     */
    private int mHeightPx;
    /**
     * Start of a chapter tapped while an ad movie plays. onAdMovieComplete seeks to it and resets
     * it to 0, so when nothing was tapped the video seeks to 0.
     */
    private double adPlayingClickChapterSeconds;
    private OnChapterPlayerFragmentListener mOnChapterPlayerFragmentListener;
    private ChapterListAdapter mChapterListAdapter;
    /**
     * Created in each onResume and cleared in onDetach. While it is null isConnected reports
     * false, so list taps, retries, polling and the archive-limit request do nothing.
     */
    private ConnectionReceiver connectionReceiver;

    /**
     * インスタンス生成
     */
    public static ChapterPlayerFragment getInstance() {
        return getInstance(true);
    }

    /**
     * インスタンス生成
     */
    public static ChapterPlayerFragment getInstance(boolean isAutoPlay) {
        // Only IS_AUTO_PLAY is stored, so both ids read as 0 and onViewCreated starts the live
        // media.
        ChapterPlayerFragment fragment = new ChapterPlayerFragment();

        Bundle bundle = new Bundle();
        bundle.putBoolean(IS_AUTO_PLAY, isAutoPlay);
        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * インスタンス生成（MediaIDから選択するパターン）
     */
    public static ChapterPlayerFragment getInstanceWithMediaId(int mediaId) {
        return getInstanceWithMediaId(mediaId, true);
    }

    /**
     * インスタンス生成（MediaIDから選択するパターン）
     */
    public static ChapterPlayerFragment getInstanceWithMediaId(int mediaId, boolean isAutoPlay) {
        // With a media id the live media is only stored, not played. checkInitMediaId picks the
        // media once both lists have arrived, or shows the expired overlay if the id is in
        // neither.
        ChapterPlayerFragment fragment = new ChapterPlayerFragment();

        Bundle bundle = new Bundle();
        bundle.putInt(MEDIA_ID, mediaId);
        bundle.putBoolean(IS_AUTO_PLAY, isAutoPlay);
        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * インスタンス生成（ChapterIDから選択するパターン）
     */
    public static ChapterPlayerFragment getInstanceWithChapterId(int chapterId) {
        return getInstanceWithChapterId(chapterId, true);
    }

    /**
     * インスタンス生成（ChapterIDから選択するパターン）
     */
    public static ChapterPlayerFragment getInstanceWithChapterId(int chapterId, boolean isAutoPlay) {
        // With a chapter id the choice waits for the first chapter answer, where
        // checkInitChapterId looks the id up among the listed chapters.
        ChapterPlayerFragment fragment = new ChapterPlayerFragment();

        Bundle bundle = new Bundle();
        bundle.putInt(CHAPTER_ID, chapterId);
        bundle.putBoolean(IS_AUTO_PLAY, isAutoPlay);
        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * 広告設定用
     * @param configUrl
     * @param isDip
     */
    public void setConfigUrl(String configUrl, boolean isDip) {
        // Takes effect only if called before onViewCreated. isDip is later passed to AdBannerLive
        // when the config answer is parsed.
        mConfigUrl = configUrl;
        mIsDip = isDip;
    }

    /**
     * アーカイブ表示制限数取得後の通知用
     */
    private interface OnArchiveLimitListener{
        /**
         * Called when the archive-limit request ends, on success or failure alike, so media
         * polling can start with whatever limit is then in force.
         */
        void onResponse();
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);

        // A listener passed later to setOnChapterPlayerFragmentListener replaces this one. With
        // neither, events and scroll callbacks are not forwarded.
        if (activity instanceof OnChapterPlayerFragmentListener) {
            mOnChapterPlayerFragmentListener = (OnChapterPlayerFragmentListener) activity;
        }
    }

    /**
     * OnChapterPlayerFragmentListener設定
     * @param chapterPlayerFragmentListener
     */
    public void setOnChapterPlayerFragmentListener(OnChapterPlayerFragmentListener chapterPlayerFragmentListener) {
        this.mOnChapterPlayerFragmentListener = chapterPlayerFragmentListener;
    }

    /**
     * これはchapterListBottomSpaceの高さを設定する
     * @param heightPx
     */
    public void setChapterListBottomSpaceHeight(int heightPx) {
        // The height is always stored. Before onCreateView the spacer is still null, and
        // onCreateView applies the stored value instead. The cast requires the spacer's parent to
        // be a LinearLayout.
        this.mHeightPx = heightPx;
        if (this.chapterListBottomSpace != null) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) this.chapterListBottomSpace.getLayoutParams();
            layoutParams.height = mHeightPx;
            this.chapterListBottomSpace.setLayoutParams(layoutParams);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Drops the listener and receiver, empties every media list and the adapter, stops polling
        // and releases the player, so no media or chapters from this attachment remain cached.
        mOnChapterPlayerFragmentListener = null;
        connectionReceiver = null;

        if (allArchiveMedias != null) allArchiveMedias.clear();
        if (archiveMedias != null) archiveMedias.clear();
        if (breakingMedias != null) breakingMedias.clear();
        if (archiveMediaIds != null) archiveMediaIds.clear();

        if (chapterListRecyclerView != null) {
            chapterListRecyclerView.clearOnScrollListeners();
        }
        if (mChapterListAdapter != null) {
            mChapterListAdapter.setOnRecyclerViewClickListener(null);
            mChapterListAdapter.allClear();
        }

        stopMediaLoad();
        stop();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chapter_player, container, false);
        Bundle bundle = getArguments();
        // Arguments are read here, so the fragment has to be created through one of the
        // getInstance factories; without arguments the Bundle is null.
        initMediaId = bundle.getInt(MEDIA_ID);
        initChapterId = bundle.getInt(CHAPTER_ID);
        isAutoPlay = bundle.getBoolean(IS_AUTO_PLAY);
        LogicaLog.d("initMediaId", ""+initMediaId);
        LogicaLog.d("initChapterId", ""+initChapterId);
        LogicaLog.d("isAutoPlay", ""+isAutoPlay);
        root = view.findViewById(R.id.chapter_player_root);
        // Kept invisible until setVideoArea makes it visible after sizing the video area.
        root.setVisibility(View.INVISIBLE);

        chapterPlayerThumbnail = (ImageView) view.findViewById(R.id.chapter_player_thumbnail);

        chapterPlayerVideoView = (ChapterPlayer) view.findViewById(R.id.chapter_player_video_view);

        chapterPlayerVideoView.setOnChapterPlayerListener(new ChapterPlayer.OnChapterPlayerListener() {
            @Override
            public void onPlay() {
                // The top and bottom controller bars both mirror the player state, so each icon
                // change is made twice.
                playPauseBtn.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.pause_btn_selector));
                playerBottomPlayPauseBtn.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.pause_btn_selector));
                // 再生開始イベントを送る
                notifyEvent(ChapterPlayerEventType.PLAY_LIVE_START);
            }

            @Override
            public void onPause() {
                playPauseBtn.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.play_btn_selector));
                playerBottomPlayPauseBtn.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.play_btn_selector));
            }

            @Override
            public void onRelease() {

            }

            @Override
            public void onPrepared() {
                // The controller click listeners are installed only once a video is prepared, so
                // the buttons do nothing before the first video loads. They are installed again on
                // every prepare.
                chapterPlayerThumbnail.setVisibility(View.GONE);
                setControllerListener();
            }

            @Override
            public void onComplete() {
                // Archive media, or an id that resolves to nothing, continues to the next chapter
                // or media. Live or breaking media ends on the go-to-live overlay with the expired
                // text hidden.
                LGMedia playingMedia = getPlayingMedia();
                if (playingMedia == null || playingMedia.isTargetTagsArchive()) {
                    goToNext();
                } else {
                    setGoToLiveButton(ChapterPlayerStatusType.BREAKING_END);
                }
            }

            @Override
            public void onError(ExoPlaybackException error) {
                // The position is read before setErrorRetryButton pauses the player, so a retry
                // can seek back to it.
                isPlayerError = true;
                errorPosition = chapterPlayerVideoView.getCurrentPosition();
                setErrorRetryButton(ChapterPlayerStatusType.PLAYER_ERROR);
            }

            @Override
            public void onForwardSeek(int seconds) {
                // Only the direction is recorded; the number of seconds skipped is not sent.
                notifyEvent(ChapterPlayerEventType.PLAY_LIVE_CONTROL, ChapterPlayerSeekType.SECOND_FORWARD);
            }

            @Override
            public void onBackSeek(int seconds) {
                notifyEvent(ChapterPlayerEventType.PLAY_LIVE_CONTROL, ChapterPlayerSeekType.SECOND_BACK);
            }

            @Override
            public void onClickWebSiteLink(String url) {
                LogicaLog.d("onClickWebSiteLink", ""+url);
                // Empty or null URLs are ignored. FLAG_ACTIVITY_NEW_TASK opens the link in its own
                // task.
                if (!TextUtils.isEmpty(url)) {
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            }

            @Override
            public void onAdMovieComplete() {
                // Controls are restored and the chapter tapped during the ad is applied now that
                // seekSeconds no longer drops seeks. Resetting to 0 keeps a later ad from reusing
                // the old tap.
                setAutoPlayerButtonEnable();
                seekSeconds(adPlayingClickChapterSeconds);
                adPlayingClickChapterSeconds = 0;
            }
        });

        chapterListRecyclerViewArea = view.findViewById(R.id.chapter_list_recycler_view_area);

        chapterListErrorText = view.findViewById(R.id.chapter_list_error_text);

        chapterListRecyclerView = (RecyclerView) view.findViewById(R.id.chapter_list_recycler_view);
        // Two columns. Chapters fill one cell, while titles, breaking media and the banner span
        // both; any other item type gets a span size of 0.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 2, GridLayoutManager.VERTICAL, false);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                Object object = mChapterListAdapter.getItem(position);
                int spanSize = 0;
                if (object instanceof LGChapter) {
                    spanSize = 1;
                } else if (object instanceof LgListTitle
                        || object instanceof LGMedia
                        || object instanceof AdBannerLive) {
                    spanSize = 2;
                }
                return spanSize;
            }
        });
        chapterListRecyclerView.setLayoutManager(gridLayoutManager);
        chapterListRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            // Set once the end of the list is reached so that VIEW_SCREEN_COMPLETE is sent once.
            // It is cleared only when an upward scroll leaves the end again.
            private boolean isLatestScroll = false;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (mOnChapterPlayerFragmentListener != null) {
                    mOnChapterPlayerFragmentListener.onScrollStateChangedAtN24(recyclerView, newState);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (mOnChapterPlayerFragmentListener != null) {
                    mOnChapterPlayerFragmentListener.onScrolledAtN24(recyclerView, dx, dy);
                    int visibleItemCount = recyclerView.getChildCount();                    // 画面に表示されている数
                    int totalItemCount = recyclerView.getLayoutManager().getItemCount();    // 全部のアイテム数
                    int firstVisibleItem = ((GridLayoutManager)recyclerView.getLayoutManager()).findFirstVisibleItemPosition(); // 一番上の位置


                    if (dy > 0 && !isLatestScroll) { // 下方向へのスクロールで末尾に到達した場合
                        // The end is reached when the first visible position plus the visible
                        // child count equals the item count. For example, 20 items with first
                        // visible position 14 and 6 children counts as the end.
                        if (totalItemCount == visibleItemCount + firstVisibleItem) {
                            isLatestScroll = true;
                            notifyEvent(ChapterPlayerEventType.VIEW_SCREEN_COMPLETE);
                        }
                    } else if (dy < 0) {
                        if (totalItemCount > (visibleItemCount + firstVisibleItem)) {
                            isLatestScroll = false;
                        }
                    }
                }
            }
        });

        mChapterListAdapter = new ChapterListAdapter();
        chapterListRecyclerView.setAdapter(mChapterListAdapter);
        mChapterListAdapter.setOnRecyclerViewClickListener(new OnRecyclerViewClickListener() {
            @Override
            public void onRecyclerViewClick(Object object) {
                // Taps are ignored while offline. A chapter plays only if its media is in the
                // latest archiveMedias; otherwise the expired overlay is shown.
                if (isConnected()) {
                    currentStatusType = ChapterPlayerStatusType.PLAYING;
                    if (object instanceof LGChapter) {
                        LGChapter selectChapter = (LGChapter) object;
                        LGMedia selectMedia = null;
                        for (int i = 0; i < archiveMedias.size(); i++) {
                            LGMedia lgMedia = archiveMedias.get(i);
                            if (selectChapter.mediaId == lgMedia.media_id) {
                                selectMedia = lgMedia;
                                break;
                            }
                        }

                        if (selectMedia == null) {
                            setGoToLiveButton();
                            return;
                        }

                        // When the chapter belongs to the video already playing, only the seek
                        // happens and the video is not set again.
                        if (!selectMedia.isEqualToMeta(getPlayingMedia())) {
                            setVideoUrl(selectMedia);
                            LogicaLog.d("selectMedia", "setVideoUrl");
                        }
                        seekChapter(selectChapter);
                        setAutoPlayerButtonEnable();
                        notifyEvent(ChapterPlayerEventType.PLAY_LIVE_THUMB);
                    } else if (object instanceof LGMedia) {
                        // The only media items in the list are breaking-news clips, which play
                        // from the start without a seek.
                        LGMedia selectMedia = (LGMedia) object;
                        setVideoUrl(selectMedia);
                        setAutoPlayerButtonEnable();
                        notifyEvent(ChapterPlayerEventType.PLAY_LIVE_BREAKING);
                    }
                }
            }
        });

        chapterPlayerVideoViewArea = view.findViewById(R.id.chapter_player_video_view_area);

        chapterPlayerControllerArea = view.findViewById(R.id.chapter_player_controller_area);

        chapterPlayerControllerBottomArea = view.findViewById(R.id.chapter_player_controller_bottom_area);

        chapterShareButtonArea = view.findViewById(R.id.chapter_share_button_area);

        chapterShareButton = view.findViewById(R.id.chapter_share_button);

        chapterPlayerFrontArea = view.findViewById(R.id.chapter_player_front_area);

        playPauseBtn = (ImageView) view.findViewById(R.id.play_pause_btn);

        playerBottomPlayPauseBtn = (ImageView) view.findViewById(R.id.player_bottom_play_pause_btn);

        goForwardBtn = view.findViewById(R.id.go_forward_btn);

        playerBottomGoForwardBtn = view.findViewById(R.id.player_bottom_go_forward_btn);

        goBackBtn = view.findViewById(R.id.go_back_btn);

        playerBottomGoBackBtn = view.findViewById(R.id.player_bottom_go_back_btn);

        goLiveBtn = view.findViewById(R.id.go_live_btn);

        playerBottomGoLiveBtn = view.findViewById(R.id.player_bottom_go_live_btn);

        goTopBtn = view.findViewById(R.id.go_top_btn);

        playerBottomGoTopBtn = view.findViewById(R.id.player_bottom_go_top_btn);

        goToLiveBtnArea = view.findViewById(R.id.go_to_live_btn_area);

        goToLiveBtn = view.findViewById(R.id.go_to_live_btn);

        errorRetryBtnArea = view.findViewById(R.id.error_retry_btn_area);

        errorRetryBtn = view.findViewById(R.id.error_retry_btn);

        goToLiveExpiredText = view.findViewById(R.id.go_to_live_expired_text);

        errorRetryText = (TextView) view.findViewById(R.id.error_retry_text);

        chapterListBottomSpace = view.findViewById(R.id.chapter_list_bottom_space);

        // Applies a spacer height that was set before the view existed.
        if (mHeightPx != 0) setChapterListBottomSpaceHeight(mHeightPx);

        // Sizes the video area for the current orientation, which also makes the root visible.
        setVideoArea(getActivity().getResources().getConfiguration());

        // Controls start disabled until a video is set and setAutoPlayerButtonEnable runs.
        setPlayerButtonEnable(false);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Ad settings are requested first, but setVideoUrl does not wait for them. The live media
        // plays at once only when neither initial id was given; otherwise it is only stored, so
        // the go-live buttons work while the initial selection waits for the lists.
        adConfigLoad();

        currentStatusType = ChapterPlayerStatusType.PLAYING;
        linearLoad(initMediaId == 0 && initChapterId == 0);
    }

    private void startMediaLoad() {
        // Any earlier timer is cancelled first so repeated resumes never leave two pollers
        // running. The first run is immediate and later runs follow every 10 seconds on the
        // Timer's own thread; each run is skipped while offline.
        stopMediaLoad();
        mediaLoadTimer = new Timer();
        mediaLoadTimer.schedule(new TimerTask(){
            @Override
            public void run() {
                if (isConnected()) {
                    archiveLoad();
                    breakingNewsLoad();
                }
            }
        }, 0, MEDIA_LOAD_PERIOD_MILLIS);
    }

    private void stopMediaLoad() {
        // Does nothing when no timer exists. The field is cleared because a cancelled Timer cannot
        // schedule again, so startMediaLoad always creates a new one.
        if (mediaLoadTimer != null) {
            mediaLoadTimer.cancel();
            mediaLoadTimer.purge();
            mediaLoadTimer = null;
        }
    }

    private void setControllerListener() {
        // Each controller action has a top and a bottom button with identical handlers; the bottom
        // bar is the one shown in landscape.
        playPauseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (chapterPlayerVideoView.isPlaying()) {
                    chapterPlayerVideoView.pause();
                } else {
                    chapterPlayerVideoView.play();
                }
            }
        });

        playerBottomPlayPauseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (chapterPlayerVideoView.isPlaying()) {
                    chapterPlayerVideoView.pause();
                } else {
                    chapterPlayerVideoView.play();
                }
            }
        });

        goForwardBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The event is sent after the move, so it reports the media or chapter reached
                // rather than the one left.
                goToNext();
                notifyEvent(ChapterPlayerEventType.PLAY_LIVE_CONTROL, ChapterPlayerSeekType.FORWARD);
            }
        });

        playerBottomGoForwardBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToNext();
                notifyEvent(ChapterPlayerEventType.PLAY_LIVE_CONTROL, ChapterPlayerSeekType.FORWARD);
            }
        });

        goBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToBack();
                notifyEvent(ChapterPlayerEventType.PLAY_LIVE_CONTROL, ChapterPlayerSeekType.BACK);
            }
        });

        playerBottomGoBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToBack();
                notifyEvent(ChapterPlayerEventType.PLAY_LIVE_CONTROL, ChapterPlayerSeekType.BACK);
            }
        });

        goLiveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToLiveEdge();
                notifyEvent(ChapterPlayerEventType.PLAY_LIVE_CONTROL, ChapterPlayerSeekType.LIVE);
            }
        });

        playerBottomGoLiveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToLiveEdge();
                notifyEvent(ChapterPlayerEventType.PLAY_LIVE_CONTROL, ChapterPlayerSeekType.LIVE);
            }
        });

        goTopBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToTop();
                notifyEvent(ChapterPlayerEventType.PLAY_LIVE_CONTROL, ChapterPlayerSeekType.TOP);
            }
        });

        playerBottomGoTopBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToTop();
                notifyEvent(ChapterPlayerEventType.PLAY_LIVE_CONTROL, ChapterPlayerSeekType.TOP);
            }
        });

        // What is shared depends on what plays. The live media shares the first archive media with
        // the first listed chapter, a breaking clip shares itself with no chapter, and anything
        // else shares the chapter under the play position with its archive media. Nothing is
        // shared when the needed media or chapter cannot be found.
        chapterShareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ここはリニアからのシェア、それ以外のRecentNewsを知らせる
                LGMedia playingMedia = getPlayingMedia();
                if (linearMedia != null && linearMedia.isEqualToMeta(playingMedia)) {
                    if (archiveMedias != null && !archiveMedias.isEmpty()) {
                        LGMedia firstMedia = archiveMedias.get(0);
                        LGChapter firstChapter = getFirstChapter();
                        if (firstMedia != null && firstChapter != null) {
                            mOnChapterPlayerFragmentListener.onClickShareButtonAtN24(firstMedia, firstChapter);
                        }
                    }
                } else {
                    // 「速報」のShareか
                    if (breakingMedias != null && !breakingMedias.isEmpty()) {
                        for (LGMedia breakingMedia : breakingMedias) {
                            if (breakingMedia.isEqualToMeta(playingMedia)) {
                                mOnChapterPlayerFragmentListener.onClickShareButtonAtN24(breakingMedia, null);
                                return;
                            }
                        }
                    }
                    // 上記以外は再生中のチャプターでシェアする
                    LGChapter playingChapter = getPlayingChapter();
                    if (playingChapter != null) {
                        LGMedia archiveMedia = getMedia(playingChapter.mediaId);
                        if (archiveMedia != null) {
                            mOnChapterPlayerFragmentListener.onClickShareButtonAtN24(archiveMedia, playingChapter);
                        }
                    }
                }
            }
        });

        // Applies the button states for the current media once the listeners exist.
        setAutoPlayerButtonEnable();
    }

    private void setAutoPlayerButtonEnable() {
        // Does nothing unless the status is PLAYING and the playing id resolves, so an overlay's
        // disabled buttons stay disabled. All buttons are enabled and then narrowed: go-live needs
        // linearMedia, live disables forward and go-live and hides the in-player skip buttons,
        // archive keeps the bar but hides them, and breaking news disables forward, back and top
        // and shows them.
        if (ChapterPlayerStatusType.PLAYING == currentStatusType) {
            LGMedia playingMedia = getPlayingMedia();
            if (playingMedia != null) {
                setPlayerButtonEnable(true);

                if (linearMedia == null) {
                    goLiveBtn.setEnabled(false);
                    playerBottomGoLiveBtn.setEnabled(false);
                } else {
                    goLiveBtn.setEnabled(true);
                    playerBottomGoLiveBtn.setEnabled(true);
                }

                if (playingMedia.isEqualToMeta(linearMedia)) {
                    goForwardBtn.setEnabled(false);
                    playerBottomGoForwardBtn.setEnabled(false);
                    goLiveBtn.setEnabled(false);
                    playerBottomGoLiveBtn.setEnabled(false);
                    chapterPlayerVideoView.setForwardRewindButtonVisible(false);
                } else if (playingMedia.isTargetTagsArchive()) {
                    // アーカイブ
                    chapterPlayerVideoView.setForwardRewindButtonVisible(false);
                } else {
                    // 速報
                    goForwardBtn.setEnabled(false);
                    playerBottomGoForwardBtn.setEnabled(false);
                    goBackBtn.setEnabled(false);
                    playerBottomGoBackBtn.setEnabled(false);
                    goTopBtn.setEnabled(false);
                    playerBottomGoTopBtn.setEnabled(false);
                    chapterPlayerVideoView.setForwardRewindButtonVisible(true);
                }
            }
        }
    }

    /**
     * Covers play/pause, live, top, forward and back in both bars. The share button and the
     * in-player skip buttons are left alone.
     */
    private void setPlayerButtonEnable(boolean isEnable) {
        playPauseBtn.setEnabled(isEnable);
        playerBottomPlayPauseBtn.setEnabled(isEnable);
        goLiveBtn.setEnabled(isEnable);
        playerBottomGoLiveBtn.setEnabled(isEnable);
        goTopBtn.setEnabled(isEnable);
        playerBottomGoTopBtn.setEnabled(isEnable);
        goForwardBtn.setEnabled(isEnable);
        playerBottomGoForwardBtn.setEnabled(isEnable);
        goBackBtn.setEnabled(isEnable);
        playerBottomGoBackBtn.setEnabled(isEnable);
    }

    private void linearLoad(boolean isSetVideoUrl) {
        // Asks for one media tagged linear and keeps the first entry. With isSetVideoUrl the
        // thumbnail is loaded, or hidden when it has no URL, until onPrepared hides it, and the
        // live media starts; without it only linearMedia is updated. Failures and malformed
        // answers leave linearMedia unchanged.
        Map<String, String> linearParams = new HashMap<>();
        linearParams.put("tags", "linear");
        linearParams.put("limit", "1");
        LogicaApi.requestMedia(linearParams, new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                if (JsonParseUtil.isJsonObject(response)) {
                    JsonObject jsonObject = response.body().getAsJsonObject();
                    if (jsonObject.get("medias") != null && jsonObject.get("medias").isJsonArray()) {
                        JsonArray mediaJsonArray = jsonObject.get("medias").getAsJsonArray();
                        if (mediaJsonArray.size() > 0 && mediaJsonArray.get(0).isJsonObject()) {
                            linearMedia = new LGMedia(mediaJsonArray.get(0).getAsJsonObject());

                            if (isSetVideoUrl) {
                                if (!TextUtils.isEmpty(linearMedia.thumbnail_url)) {
                                    Glide.with(getContext()).load(linearMedia.thumbnail_url).into(chapterPlayerThumbnail);
                                } else {
                                    chapterPlayerThumbnail.setVisibility(View.GONE);
                                }
                                setVideoUrl(linearMedia);
                                setAutoPlayerButtonEnable();
                            }
                        }
                    }
                }
            }
            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {}
        });
    }

    private void adConfigLoad() {
        // Skipped when no config URL was set. The banner goes into the list only if it has a URL,
        // while the ad movie settings are kept either way and used by later setVideoUrl calls; the
        // video already set is not reloaded with them.
        if (!TextUtils.isEmpty(mConfigUrl)) {
            ConfigApi.requestAppConfig(mConfigUrl, new Callback<JsonElement>() {
                @Override
                public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                    if (JsonParseUtil.isJsonObject(response)) {
                        JsonObject configJson = response.body().getAsJsonObject();
                        AdBannerLive adBannerLive = new AdBannerLive(configJson, mIsDip);
                        if (!TextUtils.isEmpty(adBannerLive.url)) {
                            mChapterListAdapter.setAdBannerLive(adBannerLive);
                        }
                        mAdMovieLive = new AdMovieLive(configJson);
                    }
                }
                @Override
                public void onFailure(Call<JsonElement> call, Throwable t) {}
            });
        }
    }

    private void archiveLimitLoad(OnArchiveLimitListener onArchiveLimitListener) {
        // Runs only while connected; offline the listener is never called, so polling waits for a
        // later onResume. A missing or non-numeric archive_limit keeps the previous limit, because
        // getAsInt throws and the exception is caught.
        if (isConnected()) {
            LogicaApi.requestAppConfig(new Callback<JsonElement>() {
                @Override
                public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                    if (JsonParseUtil.isJsonObject(response)) {
                        JsonObject appJson = response.body().getAsJsonObject();
                        if (appJson.get("archive_limit") != null) {
                            try {
                                archiveLimit = appJson.get("archive_limit").getAsInt();
                            } catch (Exception e) {}
                        }
                    }
                    if (onArchiveLimitListener != null) onArchiveLimitListener.onResponse();
                }
                @Override
                public void onFailure(Call<JsonElement> call, Throwable t) {
                    if(onArchiveLimitListener != null) onArchiveLimitListener.onResponse();
                }
            });
        }
    }

    private void archiveLoad() {
        // An answer with a medias array replaces archiveMedias, while archiveMediaIds and
        // allArchiveMedias only grow. Media failing isAvailableForArchive go into none of the
        // three. Answers without the array, and failures, change nothing and request no chapters.
        Map<String, String> archiveMediaParams = new HashMap<>();
        archiveMediaParams.put("tags", "archive");
        archiveMediaParams.put("limit", String.valueOf(archiveLimit));
        LogicaApi.requestMedia(archiveMediaParams, new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                if (JsonParseUtil.isJsonObject(response)) {
                    JsonObject jsonObject = response.body().getAsJsonObject();
                    if (jsonObject.get("medias") != null && jsonObject.get("medias").isJsonArray()) {
                        archiveMedias.clear();
                        JsonArray mediaJsonArray = jsonObject.getAsJsonArray("medias");
                        for (int i = 0; i < mediaJsonArray.size(); i++) {
                            if (mediaJsonArray.get(i).isJsonObject()) {
                                LGMedia addMedia = new LGMedia(mediaJsonArray.get(i).getAsJsonObject());
                                if (addMedia.isAvailableForArchive()) {
                                    archiveMedias.add(addMedia);
                                    if (!archiveMediaIds.contains(addMedia.media_id)) archiveMediaIds.add(addMedia.media_id);
                                    allArchiveMedias.put(addMedia.media_id, addMedia);
                                }
                            }
                        }

                        // Highest id first: ids added as 10, 30 and 20 end up as [30, 20, 10].
                        Collections.sort(archiveMediaIds, new Comparator<Integer>() {
                            @Override
                            public int compare(Integer o1, Integer o2) {
                                return o2.intValue() - o1.intValue();
                            }
                        });

                        // Set even when the answer held no usable media, so checkInitMediaId can
                        // still fall back to the expired overlay.
                        archiveLoaded = true;
                        checkInitMediaId();

                        // アーカイブが読み込まれたのでチャプターの読み込みを行う
                        chapterLoad();
                    }
                }
            }
            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {}
        });
    }

    private void chapterLoad() {
        // Nothing is requested when archiveMedias is empty. Ids of 0 are skipped and the trailing
        // comma is cut, so ids 12, 0 and 15 give "12,15"; if every id is 0 the string stays null
        // and no request is made.
        if (archiveMedias != null && !archiveMedias.isEmpty()) {
            Map<String, String> mediaIdsParams = new HashMap<>();
            StringBuffer strBuf = new StringBuffer();
            for (int i = 0; i < archiveMedias.size(); i++) {
                LGMedia lgMedia = archiveMedias.get(i);
                if (lgMedia.media_id != 0) {
                    strBuf.append(lgMedia.media_id + ",");
                }
            }

            String mediaIdsString = null;
            if (strBuf.length() > 0) {
                mediaIdsString = strBuf.substring(0, strBuf.length() - 1);
            }

            if (!TextUtils.isEmpty(mediaIdsString)) {
                mediaIdsParams.put("media_id", mediaIdsString);

                LogicaApi.requestChapters(mediaIdsParams,  new Callback<JsonElement>() {
                    @Override
                    public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                        if (JsonParseUtil.isJsonObject(response)) {
                            JsonObject jsonObject = response.body().getAsJsonObject();
                            if (jsonObject.get("chapters") != null && jsonObject.get("chapters").isJsonArray()) {

                                JsonArray chaptersArray = jsonObject.getAsJsonArray("chapters");

                                // Runs for every answer that has a chapters array, including an
                                // empty one, before the list is refilled.
                                mChapterListAdapter.chapterClear();

                                if (chaptersArray.size() != 0) {
                                    ArrayList<LGChapter> chapterList = new ArrayList<>();
                                    // The list shows only chapters passing isAvailableForArchive,
                                    // while chapterList keeps clones of all of them for the
                                    // per-media caches that getPlayingChapter and the navigation
                                    // fallbacks search.
                                    LgListTitle lgListTitle = new LgListTitle("直近のニュース", true);
                                    mChapterListAdapter.add(lgListTitle);
                                    for (int i = 0; i < chaptersArray.size(); i++) {
                                        if (chaptersArray.get(i).isJsonObject()) {
                                            LGChapter lgChapter = new LGChapter(chaptersArray.get(i).getAsJsonObject());
                                            if (lgChapter.isAvailableForArchive()) mChapterListAdapter.add(lgChapter); // アーカイブ対象外の場合、リストには追加しない
                                            chapterList.add(lgChapter.clone()); // ただし保持用には必ず追加する
                                        }
                                    }

                                    mChapterListAdapter.notifyDataSetChanged();

                                    // The caches and button states are refreshed on every poll,
                                    // while checkInitChapterId acts only until its id is used up.
                                    setChapters(chapterList);

                                    setAutoPlayerButtonEnable();

                                    checkInitChapterId();
                                } else {
                                    mChapterListAdapter.notifyDataSetChanged();
                                }
                            }
                        }
                    }
                    @Override
                    public void onFailure(Call<JsonElement> call, Throwable t) {}
                });
            }
        }
    }

    /**
     * Every cached archive media receives the same full chapter list for all requested media;
     * LGMedia.setChapters keeps only the chapters of its own mediaId.
     */
    private void setChapters(ArrayList<LGChapter> lgChapterList) {
        for (LGMedia targetMedia : allArchiveMedias.values()) {
            targetMedia.setChapters(lgChapterList);
        }
    }

    private void breakingNewsLoad() {
        // No limit is sent, so every breaking media in the answer that passes
        // isAvailableForArchive is kept. Like archiveLoad it sets its loaded flag and tries the
        // initial media before rebuilding the list; an answer with no usable media still calls
        // breakingClear and refreshes the list.
        Map<String, String> breakingNewsMediaParams = new HashMap<>();
        breakingNewsMediaParams.put("tags", "breaking_news");
        LogicaApi.requestMedia(breakingNewsMediaParams, new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                if (JsonParseUtil.isJsonObject(response)) {
                    JsonObject jsonObject = response.body().getAsJsonObject();
                    if (jsonObject.get("medias") != null && jsonObject.get("medias").isJsonArray()) {
                        breakingMedias.clear();
                        JsonArray mediaJsonArray = jsonObject.getAsJsonArray("medias");
                        for (int i = 0; i < mediaJsonArray.size(); i++) {
                            if (mediaJsonArray.get(i).isJsonObject()) {
                                LGMedia addMedia = new LGMedia(mediaJsonArray.get(i).getAsJsonObject());
                                if (addMedia.isAvailableForArchive()) breakingMedias.add(addMedia); // アーカイブ対象外の場合、リストには追加しない
                            }
                        }

                        breakingNewsLoaded = true;
                        checkInitMediaId();

                        mChapterListAdapter.breakingClear();

                        if (breakingMedias.size() != 0) {
                            LgListTitle lgListTitle = new LgListTitle("速報", false);
                            mChapterListAdapter.add(lgListTitle);

                            for (int i = 0; i < breakingMedias.size(); i++) {
                                LGMedia lgMedia = breakingMedias.get(i);
                                mChapterListAdapter.add(lgMedia);
                            }
                        }
                        mChapterListAdapter.notifyDataSetChanged();
                    }
                }
            }
            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {}
        });
    }

    /**
     * 最初にMediaIDから選択するパターンの場合
     */
    private void checkInitMediaId() {
        // Breaking news is searched before archive media, and an id found in neither shows the
        // expired overlay. initMediaId is reset on every outcome, so later polls skip this.
        if (initMediaId != 0 && breakingNewsLoaded && archiveLoaded) {
            LogicaLog.d("checkInitMediaId", "checkInitMediaId");
            for (LGMedia targetMedia : breakingMedias) {
                if (initMediaId == targetMedia.media_id) {
                    setVideoUrl(targetMedia);
                    setAutoPlayerButtonEnable();
                    initMediaId = 0;
                    return;
                }
            }

            for (LGMedia targetMedia : archiveMedias) {
                if (initMediaId == targetMedia.media_id) {
                    setVideoUrl(targetMedia);
                    setAutoPlayerButtonEnable();
                    initMediaId = 0;
                    return;
                }
            }

            setGoToLiveButton();
            initMediaId = 0;
        }
    }

    /**
     * 最初にChapterIDから選択するパターンの場合
     */
    private void checkInitChapterId() {
        // Searches the chapters returned by mChapterListAdapter.getLgChapter(), not the per-media
        // caches, and the chapter's media must still be in archiveMedias. The id is used up after
        // the first chapter answer whether or not it was found.
        if (initChapterId != 0) {
            LogicaLog.d("checkInitChapterId", "checkInitChapterId");
            ArrayList<LGChapter> chapters = mChapterListAdapter.getLgChapter();
            for (LGChapter chapter : chapters) {
                if (initChapterId == chapter.chapterId) {
                    LGMedia targetMedia = getMedia(chapter.mediaId);
                    if (targetMedia != null) {
                        setVideoUrl(targetMedia);
                        seekChapter(chapter);
                        setAutoPlayerButtonEnable();
                    } else {
                        setGoToLiveButton();
                    }
                    initChapterId = 0;
                    return;
                }
            }
            initChapterId = 0;
            setGoToLiveButton();
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        // Pauses, stops polling and unregisters the receiver registered in onResume. The field
        // keeps the unregistered receiver until the next onResume replaces it or onDetach clears
        // it.
        pause();
        stopMediaLoad();
        getActivity().unregisterReceiver(connectionReceiver);
        // The ad movie timer is paused here and restarted in onResume.
        if(chapterPlayerVideoView != null) chapterPlayerVideoView.onPauseAdMovieTimerTask();
    }

    @Override
    public void onResume() {
        super.onResume();

        // リスナー登録
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // A new receiver is created on every resume, with this fragment as its observer. Polling
        // starts only after the archive-limit request ends, so the first archive request uses the
        // fetched limit.
        connectionReceiver = new ConnectionReceiver(this, getContext());
        getActivity().registerReceiver(connectionReceiver, filter);

        // アーカイブ表示制限数を取得してからArchiveをロードする
        archiveLimitLoad(new OnArchiveLimitListener() {
            @Override
            public void onResponse() {
                // An answer after onPause or onDetach starts no polling; the next onResume does.
                if (isResumed()) startMediaLoad();
            }
        });

        // 復帰した場合ネットワークエラーになっていたらエラー復帰ボタンを表示する
        if (!isConnected())setErrorRetryButton(ChapterPlayerStatusType.NETWORK_ERROR);
        if(chapterPlayerVideoView != null) chapterPlayerVideoView.onRestartAdMovieTimerTask();
    }

    /**
     * Empty, so regaining the network does not clear the error overlay; the user recovers with the
     * retry button.
     */
    @Override
    public void onConnect() {
    }

    @Override
    public void onDisconnect() {
        // Losing the network shows the network-error overlay, which also hides and empties the
        // list.
        setErrorRetryButton(ChapterPlayerStatusType.NETWORK_ERROR);
    }

    private boolean isConnected() {
        return connectionReceiver == null ? false : connectionReceiver.isConnected();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * 画面の向きが変更された場合、レイアウト及び動画表示サイズの調整を行う
     *
     * @param newConfig
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Landscape puts the player into full screen; any other orientation leaves it.
        super.onConfigurationChanged(newConfig);

        setVideoArea(newConfig);

        chapterPlayerVideoView.setFullScreen(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE);
    }

    /**
     * 画面の向き変更に併せてvideoArea周りのレイアウトを調整する
     * @param configuration
     */
    private void setVideoArea(Configuration configuration) {
        // Landscape hides the share bar, the list and the top controller, lets the video fill the
        // screen and shows the bottom controller. Portrait restores them and then resizes the
        // video after 200 ms. Any other orientation changes nothing and leaves the root invisible.
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            chapterShareButtonArea.setVisibility(View.GONE);
            chapterListRecyclerViewArea.setVisibility(View.GONE);
            LinearLayout.LayoutParams playerVideoViewParams = (LinearLayout.LayoutParams) chapterPlayerVideoViewArea.getLayoutParams();
            playerVideoViewParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
            playerVideoViewParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
            chapterPlayerVideoViewArea.setLayoutParams(playerVideoViewParams);
            chapterPlayerControllerArea.setVisibility(View.GONE);
            chapterPlayerControllerBottomArea.setVisibility(View.VISIBLE);
            root.setVisibility(View.VISIBLE);
            chapterPlayerVideoView.show();
        } else if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            chapterShareButtonArea.setVisibility(View.VISIBLE);
            chapterListRecyclerViewArea.setVisibility(View.VISIBLE);
            chapterPlayerControllerArea.setVisibility(View.VISIBLE);
            chapterPlayerControllerBottomArea.setVisibility(View.GONE);
            // 200ms後に動画エリアの高さを16:9に調整する
            chapterPlayerVideoViewArea.postDelayed(new Runnable() {
                @Override
                public void run() {
                    int width = chapterPlayerVideoViewArea.getWidth();
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) chapterPlayerVideoViewArea.getLayoutParams();
                    // The width is read after the delay, once the view has been laid out. Integer
                    // division rounds first: a 1080-pixel width gives 1080 / 16 = 67, times 9 =
                    // 603.
                    params.height = width / 16 * 9;
                    chapterPlayerVideoViewArea.setLayoutParams(params);
                    // The list is redrawn after the resize, and the root becomes visible only now,
                    // so the first frame shown already has the final height.
                    mChapterListAdapter.notifyDataSetChanged();
                    root.setVisibility(View.VISIBLE);
                    chapterPlayerVideoView.show();
                }
            }, 200L);
        }
    }

    /**
     * チャプターシーク・シーク位置変更処理
     * @param lgChapter
     */
    public void seekChapter(LGChapter lgChapter) {
        if (lgChapter != null) {
            LogicaLog.d("seekChapter", ""+lgChapter.seconds);
            // While the ad movie plays, the chapter is stored and applied in onAdMovieComplete. It
            // is stored only for non-linear media when the chapter belongs to the playing media;
            // otherwise the tap is dropped.
            if(chapterPlayerVideoView.isAdPlayingCheck()) {
                if (!getPlayingMedia().isEqualToMeta(linearMedia) && getPlayingMediaId() == lgChapter.mediaId) {
                    // 違うMediaIdの場合はむりに後ろめにseekさせない
                    adPlayingClickChapterSeconds = lgChapter.seconds;
                    LogicaLog.d("seekChapter", "adPlaying : "+adPlayingClickChapterSeconds);
                }
            } else {
                seekSeconds(lgChapter.seconds);
            }
        }
    }

    /**
     * ライブに戻るボタン表示処理
     */
    public void setGoToLiveButton() {
        // Used wherever the wanted content is missing or no longer archived, so the expired
        // message is shown.
        setGoToLiveButton(ChapterPlayerStatusType.EXPIRED_ERROR);
    }

    /**
     * ライブに戻るボタン表示処理 ChapterPlayerStatusType指定ver.
     * @param statusType
     */
    public void setGoToLiveButton(ChapterPlayerStatusType statusType) {
        // Replaces the retry overlay with the go-to-live overlay, pauses and disables the
        // controls. The status keeps setAutoPlayerButtonEnable out until the button sets PLAYING
        // and jumps to live. Statuses other than EXPIRED_ERROR and BREAKING_END leave the expired
        // text as it was, and the click listener is replaced on every call.
        currentStatusType = statusType;
        pause();
        errorRetryBtnArea.setVisibility(View.GONE);
        errorRetryBtn.setVisibility(View.GONE);
        chapterPlayerFrontArea.setVisibility(View.VISIBLE);
        goToLiveBtnArea.setVisibility(View.VISIBLE);
        goToLiveBtn.setVisibility(View.VISIBLE);
        if (ChapterPlayerStatusType.EXPIRED_ERROR == statusType) {
            goToLiveExpiredText.setVisibility(View.VISIBLE);
        } else if (ChapterPlayerStatusType.BREAKING_END == statusType) {
            goToLiveExpiredText.setVisibility(View.GONE);
        }
        setPlayerButtonEnable(false);

        goToLiveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                currentStatusType = ChapterPlayerStatusType.PLAYING;
                goToLiveEdge();
            }
        });
    }

    /**
     * エラー復帰ボタン表示処理
     */
    public void setErrorRetryButton(ChapterPlayerStatusType statusType) {
        // Shows the retry overlay in place of the go-to-live overlay. A network error also hides
        // and empties the chapter list, a player error keeps the list, and other statuses show no
        // text. LOAD_ERROR is sent on every call.
        currentStatusType = statusType;
        pause();
        errorRetryBtnArea.setVisibility(View.VISIBLE);
        errorRetryBtn.setVisibility(View.VISIBLE);
        chapterPlayerFrontArea.setVisibility(View.VISIBLE);
        goToLiveBtnArea.setVisibility(View.GONE);
        goToLiveBtn.setVisibility(View.GONE);
        setPlayerButtonEnable(false);

        if (ChapterPlayerStatusType.NETWORK_ERROR == statusType) {
            errorRetryText.setText("インターネットに接続していません。");
            chapterListErrorText.setVisibility(View.VISIBLE);
            chapterListRecyclerView.setVisibility(View.GONE);
            mChapterListAdapter.allClear();
            mChapterListAdapter.notifyDataSetChanged();
        }  else if (ChapterPlayerStatusType.PLAYER_ERROR == statusType) {
            errorRetryText.setText("再生に失敗しました。");
            chapterListErrorText.setVisibility(View.GONE);
            chapterListRecyclerView.setVisibility(View.VISIBLE);
        } else {
            errorRetryText.setText("");
            chapterListErrorText.setVisibility(View.GONE);
            chapterListRecyclerView.setVisibility(View.VISIBLE);
        }
        notifyEvent(ChapterPlayerEventType.LOAD_ERROR);

        errorRetryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps are ignored while offline. A network-type error, or a player error on live
                // media, reloads live, archive and breaking media and plays live. A player error
                // elsewhere reopens the same archive or breaking media at the saved position, or
                // shows the expired overlay when the media is in neither list.
                if (isConnected()) {
                    currentStatusType = ChapterPlayerStatusType.PLAYING;
                    chapterListErrorText.setVisibility(View.GONE);
                    chapterListRecyclerView.setVisibility(View.VISIBLE);
                    if (isPlayerError) {
                        LogicaLog.d("isPlayerError", "isPlayerError");
                        int playingMediaId = getPlayingMediaId();
                        if (linearMedia != null && linearMedia.media_id == playingMediaId) {
                            LogicaLog.d("isPlayerError", "linear load");
                            resetLoad();
                        } else {
                            LogicaLog.d("isPlayerError", "archive check");
                            LGMedia targetMedia = getMedia(playingMediaId);
                            LGMedia targetBreakingMedia = getBreakingMedia(playingMediaId);
                            if (targetMedia != null) {
                                LogicaLog.d("isPlayerError", "archive check OK");
                                LogicaLog.d("isPlayerError", "archive errorPosition : "+errorPosition);
                                setVideoUrl(targetMedia);
                                seekSeconds(errorPosition);
                                setAutoPlayerButtonEnable();
                            } else if (targetBreakingMedia != null) {
                                setVideoUrl(targetBreakingMedia);
                                seekSeconds(errorPosition);
                                setAutoPlayerButtonEnable();
                            } else {
                                LogicaLog.d("isPlayerError", "not archive");
                                setGoToLiveButton();
                            }
                            errorReset();
                        }
                    } else {
                        LogicaLog.d("isPlayerError", "not isPlayerError");
                        resetLoad();
                    }
                }
            }

            // Clears the player-error state so a later network error is not handled as a player
            // error.
            private void errorReset() {
                isPlayerError = false;
                errorPosition = 0.0D;
            }

            // Hides the overlay at once without waiting for the live answer; the click has already
            // set the status to PLAYING.
            private void resetLoad() {
                errorReset();
                linearLoad(true);
                archiveLoad();
                breakingNewsLoad();
                chapterPlayerFrontArea.setVisibility(View.GONE);
            }
        });
    }

    /**
     * ArchiveMediaからマッチするMediaIDのMediaを選択再生する
     * @param mediaId
     */
    public void playWithMediaID(int mediaId) {
        // Only media from the latest archive answer can be chosen; any other id shows the expired
        // overlay.
        if (chapterPlayerVideoView != null) {
            LGMedia targetMedia = getMedia(mediaId);
            if (targetMedia == null) {
                setGoToLiveButton();
            } else {
                setVideoUrl(targetMedia);
                // chapters holds only this media's chapters, highest chapter id first, so this
                // seeks to its newest chapter.
                if (targetMedia.chapters != null && !targetMedia.chapters.isEmpty()) {
                    seekChapter(targetMedia.chapters.get(0));
                }
            }
        }
    }

    /**
     * ArchiveMediaからマッチするChapterIDのChapterを選択再生する
     * @param chapterId
     */
    public void playWithChapterId(int chapterId) {
        // Both the chapter and its media are looked up in the chapter caches of archiveMedias, so
        // before the first chapter answer neither is found and the expired overlay is shown.
        if (chapterPlayerVideoView != null) {
            LGChapter targetChapter = getChapter(chapterId);
            LGMedia targetMedia = getMediaFromChapterId(chapterId);
            if (targetChapter != null && targetMedia != null) {
                setVideoUrl(targetMedia);
                seekChapter(targetChapter);
            } else {
                setGoToLiveButton();
            }
        }
    }

    /**
     * SEEK処理
     * @param seconds
     */
    public void seekSeconds(double seconds) {
        // Seeks are dropped while an ad movie plays; seekChapter keeps a chapter tapped during the
        // ad so it can be applied afterwards.
        if(!chapterPlayerVideoView.isAdPlayingCheck()) {
            if (chapterPlayerVideoView != null) {
                chapterPlayerVideoView.seekTo(seconds);
            }
        }
    }

    /**
     * 再生処理
     */
    public void play() {
        if (chapterPlayerVideoView != null) {
            chapterPlayerVideoView.play();
        }
    }

    /**
     * 一時停止処理
     */
    public void pause() {
        if (chapterPlayerVideoView != null) {
            chapterPlayerVideoView.pause();
        }
    }

    /**
     * 停止処理
     */
    public void stop() {
        // Releases the player; onDetach calls this after stopping the polling.
        if (chapterListRecyclerView != null) {
            chapterPlayerVideoView.release();
        }
    }

    /**
     * 戻る処理・前の動画へ遷移
     */
    public void goToBack() {
        // 現在再生しているのがチャプターかアーカイブか速報のチェック
        LogicaLog.d("goToBack", "goToBack1");
        // On live media, a position of 2 seconds or more seeks to 0, and below that goToTop
        // switches to the first archive media. Elsewhere the move goes through the chapter under
        // the play position.
        LGMedia playingMedia = getPlayingMedia();
        // 現在再生中のリニアかチェック
        if (linearMedia != null && linearMedia.isEqualToMeta(playingMedia)) {
            LogicaLog.d("goToBack", "goToTop");
            // Topに遷移させる/Top判定
            if (chapterPlayerVideoView.getCurrentPosition() >= 2) {
                seekSeconds(0);
            } else {
                goToTop();
            }
        } else {
            LGChapter playingChapter = getPlayingChapter();
            // チャプターが取得できない==速報 or アーカイブの場合
            if (playingChapter == null) {
                LogicaLog.d("goToBack", "playingChapter null");
                // No chapter resolves for breaking news, or for archive media whose chapters are
                // unknown, so back shows the expired overlay there.
                setGoToLiveButton();
            } else {
                ArrayList<LGChapter> lgList = mChapterListAdapter.getLgChapter();

                // lgListがnullは考えずメイン画面のAdapterから取得にする
                if (lgList == null || lgList.isEmpty()) {
                    // With no listed chapters the current media restarts from 0.
                    seekSeconds(0);
                    setAutoPlayerButtonEnable();
                    LogicaLog.d("goToBack", "seekSeconds");
                    return;
                }
                int currentIndex = -1;
                for (int i = 0; i < lgList.size(); i++) {
                    LGChapter lgChapter = lgList.get(i);
                    if (playingChapter.chapterId == lgChapter.chapterId) {
                        currentIndex = i;
                        LogicaLog.d("goToBack", "currentIndex : "+currentIndex);
                        break;
                    }
                }

                double position = chapterPlayerVideoView.getCurrentPosition();
                // At least 2 seconds into the chapter restarts it; otherwise the move goes to the
                // chapter one index later in the list. For a chapter starting at 120, position 125
                // seeks back to 120, while position 121 moves on.
                if (position - playingChapter.seconds >= 2) {
                    // 2秒以上再生している場合は頭出しして、更に戻ろうとした場合前のチャプター付近になる
                    seekChapter(playingChapter);
                    return;
                } else if (currentIndex >=0) {
                    LogicaLog.d("goToBack", "再生できる範囲内だった場合");
                    // 再生できる範囲内だった場合
                    if (lgList.size() > currentIndex + 1 ) {
                        LGChapter backChapter = lgList.get(currentIndex + 1);
                        if (backChapter.mediaId == getPlayingMediaId()) {
                            LogicaLog.d("goToBack", "再生中のmediaIdが同じなのでシークして位置を切り替える");
                            // media跨ぎなし
                            seekChapter(backChapter);
                        } else {
                            LogicaLog.d("goToBack", "再生中のmediaIdが違うのでMediaごと切り替えるかエラーをだす必要がある");
                            // media跨ぎ
                            // 今アーカイブされているmediaかチェック
                            LGMedia targetMedia = getMedia(backChapter.mediaId);
                            // The chapter belongs to another media, which is opened only if it is
                            // still in archiveMedias, and the chapter is applied after switching.
                            if (targetMedia != null) {
                                setVideoUrl(targetMedia);
                                seekChapter(backChapter);
                            } else {
                                LogicaLog.d("goToBack", "再生中のmediaIdが違ったが、今アーカイブされているMediaではなかったんでエラーをだす必要がある");
                                setGoToLiveButton();
                            }
                        }
                    } else {
                        // The last listed chapter has no neighbour one index later, so the whole
                        // media restarts.
                        LogicaLog.d("goToBack", "最後のChapterだったのでseek0に");
                        seekSeconds(0);
                    }
                } else {
                    LogicaLog.d("goToBack", "再生できる範囲外だった場合");
                    // 再生できる範囲外だった場合
                    if (allArchiveMedias.containsKey(getPlayingMediaId())) {
                        // 切り替え
                        LGMedia media = allArchiveMedias.get(getPlayingMediaId());
                        // The playing chapter is missing from the visible list, so the media's
                        // cached chapter list is searched.
                        for (int i = 0; i < media.chapters.size(); i++) {
                            LGChapter lgChapter = media.chapters.get(i);
                            if (playingChapter.chapterId == lgChapter.chapterId) {
                                currentIndex = i;
                                LogicaLog.d("goToBack", "currentIndex : "+currentIndex);
                                break;
                            }
                        }

                        if (media.chapters.size() > currentIndex + 1) {
                            LGChapter backChapter = media.chapters.get(currentIndex + 1);
                            if (backChapter.mediaId == getPlayingMediaId()) {
                                // media跨ぎなし
                                seekChapter(backChapter);
                            } else {
                                setGoToLiveButton();
                            }
                        } else {
                            seekSeconds(0);
                        }
                    } else {
                        setGoToLiveButton();
                    }
                }
                // Button states are refreshed after the move, though an overlay status keeps them
                // disabled.
                setAutoPlayerButtonEnable();
            }
        }
    }

    /**
     * 進む処理・次の動画へ遷移
     */
    public void goToNext() {
        // 現在再生しているのがチャプターかアーカイブか速報のチェック
        LogicaLog.d("goToNext", "goToNext1");
        // Only archive chapters move forward. With no resolved chapter the expired overlay is
        // shown, with an empty list nothing happens, and the first listed chapter goes to live
        // instead.
        LGChapter playingChapter = getPlayingChapter();
        // チャプターが取得できない==速報 or アーカイブの場合
        if (playingChapter == null) {
            LogicaLog.d("goToNext", "playingChapter null");
            setGoToLiveButton();
        } else {
            ArrayList<LGChapter> lgList = mChapterListAdapter.getLgChapter();

            // lgListがnullは考えずメイン画面のAdapterから取得にする
            if (lgList == null || lgList.isEmpty()) {
                LogicaLog.d("goToNext", "lgList null or empty");
                return;
            }

            // 再生中の動画がリスト最初の動画かどうかチェック
            if (isPlayingChapterFirst()) {
                // リストの最初の次はLiveになるのでgoToLiveEdge()にジャンプする
                goToLiveEdge();
                return;
            }

            int currentIndex = -1;
            for (int i = 0; i < lgList.size(); i++) {
                LGChapter lgChapter = lgList.get(i);
                LogicaLog.d("goToNext", "playingChapter.chapterId = "+playingChapter.chapterId +" : lgChapter.chapterId = "+lgChapter.chapterId);
                if (playingChapter.chapterId == lgChapter.chapterId) {
                    currentIndex = i;
                    LogicaLog.d("goToNext", "currentIndex : "+currentIndex);
                    break;
                }
            }
            if (currentIndex >=0) {
                LogicaLog.d("goToNext", "再生できる範囲内だった場合");
                // 再生できる範囲内だった場合
                if (-1 < currentIndex - 1 ) {
                    LGChapter nextChapter = lgList.get(currentIndex - 1);
                    LogicaLog.d("goToNext", "nextChapter.mediaId = " + nextChapter.chapterId + " : playingChapter.chapterId = " + playingChapter.chapterId);
                    if (nextChapter.mediaId == playingChapter.mediaId) {
                        LogicaLog.d("goToNext", "再生中のmediaIdが同じなのでシークして位置を切り替える");
                        // media跨ぎなし
                        seekChapter(nextChapter);
                    } else {
                        LogicaLog.d("goToNext", "再生中のmediaIdが違うのでMediaごと切り替えるかエラーをだす必要がある");
                        // media跨ぎ
                        LGMedia targetMedia = null;
                        int nextArchiveIndex = -1;
                        // archiveMediaIds is highest first and is searched from its end; the entry
                        // just before the playing media's id is the next higher id. For [30, 20,
                        // 10] and playing media 20, index 1 gives index 0 and media 30, which must
                        // still be in archiveMedias. The highest id has no successor and shows the
                        // overlay.
                        for (int i = archiveMediaIds.size() - 1; -1 < i; i--) {
                            Integer archiveMediaId = archiveMediaIds.get(i);

                            LogicaLog.d("goToNext", "archiveMediaId : " + archiveMediaId);
                            if (playingChapter.mediaId == archiveMediaId) {
                                nextArchiveIndex = i - 1;
                                break;
                            }
                        }
                        if (-1 < nextArchiveIndex && archiveMediaIds.size() - 1 >= nextArchiveIndex) {
                            int nextMediaId = archiveMediaIds.get(nextArchiveIndex).intValue();
                            targetMedia = getMedia(nextMediaId);
                        }

                        if (targetMedia != null) {
                            LogicaLog.d("goToNext", "再生中のmediaIdが違ったので次のMediaに遷移させる");
                            setVideoUrl(targetMedia);
                            // The chapter is applied after switching, so the new video starts at
                            // its position.
                            seekChapter(nextChapter);
                        } else {
                            LogicaLog.d("goToNext", "再生中のmediaIdが違ったが、今アーカイブされているMediaではなかったのでエラーをだす必要がある");
                            setGoToLiveButton();
                        }
                    }
                }
            } else {
                LogicaLog.d("goToNext", "再生できる範囲外だった場合");
                // 再生できる範囲外だった場合
                if (allArchiveMedias.containsKey(getPlayingMediaId())) {
                    LGMedia media = allArchiveMedias.get(getPlayingMediaId());
                    int nextCurrentIndex = -1;
                    // Fallback for a chapter missing from the visible list. The media's cached
                    // chapter list gives the newer neighbour, and the first entry in that list
                    // falls through to switching media.
                    for (int i = 0; i < media.chapters.size(); i++) {
                        LGChapter lgChapter = media.chapters.get(i);
                        if (playingChapter.chapterId == lgChapter.chapterId) {
                            nextCurrentIndex = i - 1;
                            LogicaLog.d("goToNext", "nextCurrentIndex : " + nextCurrentIndex);
                            break;
                        }
                    }

                    if (-1 < nextCurrentIndex) {
                        LGChapter nextChapter = media.chapters.get(nextCurrentIndex);
                        if (nextChapter.mediaId == getPlayingMediaId()) {
                            // media跨ぎなし
                            seekChapter(nextChapter);
                        } else {
                            setGoToLiveButton();
                        }
                    } else {
                        // The playing chapter is the first of its media's cached chapters, so the
                        // next higher media id is opened from its start without a chapter seek.
                        LGMedia targetMedia = null;
                        int nextArchiveIndex = -1;
                        for (int i = archiveMediaIds.size() - 1; -1 < i; i--) {
                            Integer archiveMediaId = archiveMediaIds.get(i);
                            LogicaLog.d("goToNext", "archiveMediaId : " + archiveMediaId);
                            if (playingChapter.mediaId == archiveMediaId) {
                                nextArchiveIndex = i - 1;
                                LogicaLog.d("goToNext", "nextArchiveIndex : " + nextArchiveIndex);
                                break;
                            }
                        }
                        LogicaLog.d("goToNext", "archiveMediaIds.size() : "+archiveMediaIds.size());
                        if (-1 < nextArchiveIndex && archiveMediaIds.size() - 1 >= nextArchiveIndex) {
                            int nextMediaId = archiveMediaIds.get(nextArchiveIndex).intValue();
                            LogicaLog.d("goToNext", "nextMediaId : " + nextMediaId);
                            targetMedia = getMedia(nextMediaId);
                        }

                        if (targetMedia != null) {
                            LogicaLog.d("goToNext", "再生中のmediaIdが違ったので次のMediaに遷移させる");
                            setVideoUrl(targetMedia);
                        } else {
                            LogicaLog.d("goToNext", "再生中のmediaIdが違ったが、今アーカイブされているMediaではなかったのでエラーをだす必要がある");
                            setGoToLiveButton();
                        }

                    }
                } else {
                    setGoToLiveButton();
                }
            }
            // Button states are refreshed after the move, though an overlay status keeps them
            // disabled.
            setAutoPlayerButtonEnable();
        }
    }

    /**
     * ライブに接続する
     */
    public void goToLiveEdge() {
        // Without linearMedia it requests the live media and plays it on arrival, and the button
        // states update in that callback. Otherwise the live media is set only when something else
        // plays, so pressing live while live does not restart the stream.
        if (linearMedia == null) {
            linearLoad(true); // リニアが未取得の場合はloadを行う
        } else {
            LGMedia playingMedia = getPlayingMedia();
            if (!linearMedia.isEqualToMeta(playingMedia)) {
                // 違う場合
                setVideoUrl(linearMedia);
            }
            setAutoPlayerButtonEnable();
        }
    }

    /**
     * アーカイブの最新の動画へ切り替える
     */
    public void goToTop() {
        // From live it opens the first media of the latest archive answer at 0, and does nothing
        // if that list is empty. Elsewhere a position of 2 seconds or more rewinds to 0, and below
        // that the playing media is set again from the start.
        LGMedia playingMedia = getPlayingMedia();
        if (linearMedia != null && linearMedia.isEqualToMeta(playingMedia)) {
            if (archiveMedias == null || archiveMedias.isEmpty()) {
                return;
            }
            LGMedia topMedia = archiveMedias.get(0);
            setVideoUrl(topMedia);
            seekSeconds(0);
        } else if (chapterPlayerVideoView.getCurrentPosition() >= 2) {
            // Topに遷移させる/Top判定
            seekSeconds(0);
        } else {
            setVideoUrl(playingMedia);
            seekSeconds(0);
        }
        setAutoPlayerButtonEnable();
    }

    /**
     * 引数のLGMediaのVideoUrlをPlayerにセットする
     * @param lgMedia
     */
    public void setVideoUrl(LGMedia lgMedia) {
        // Null media and media without a URL are ignored, keeping the current video and any
        // overlay. Breaking news gets no ad settings, other media get mAdMovieLive, which may
        // still be null. Hiding the front area removes any overlay, but currentStatusType is not
        // changed here.
        if (lgMedia != null) {
            if (!TextUtils.isEmpty(lgMedia.url)) {
                LogicaLog.d("setVideoUrl", "media_id : "+lgMedia.media_id+" url : "+lgMedia.url);
                if (lgMedia.isTargetTagsBreakingNews()) {
                    chapterPlayerVideoView.setVideo(lgMedia.url, null, isAutoPlay);
                } else {
                    chapterPlayerVideoView.setVideo(lgMedia.url, mAdMovieLive, isAutoPlay);
                }
                isAutoPlay = true;
                chapterPlayerVideoView.setPlayingMediaId(lgMedia.media_id); // ビデオを切り替えてからセットする
                chapterPlayerFrontArea.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 再生中のMediaIDに一致するLGMediaを各リストから探して返す。一致しなければnullを返す
     * @return lgMedia
     */
    public LGMedia getPlayingMedia() {
        // The player's id is checked in order against the live media, the latest archive list, the
        // breaking list (skipping entries tagged archive) and finally the cache of earlier archive
        // media. Null means it matches none of them.
        int mediaId = getPlayingMediaId();
        if (linearMedia != null && mediaId == linearMedia.media_id) {
            return linearMedia;
        }  else {
            for (LGMedia media : archiveMedias) {
                if (mediaId == media.media_id) {
                    return media;
                }
            }
            for (LGMedia media : breakingMedias) {
                if (mediaId == media.media_id) {
                    if (!media.isTargetTagsArchive()) return media;
                }
            }
            if (allArchiveMedias.containsKey(mediaId)) {
                return allArchiveMedias.get(mediaId);
            }
        }
        return null;
    }

    /**
     * 引数のmediaIdからarchiveMediasのmediaを検索して返す
     * @param mediaId
     * @return lgMedia
     */
    public LGMedia getMedia(int mediaId) {
        // Searches only the latest archive answer, so media kept only in allArchiveMedias count as
        // gone; callers such as playWithMediaID then show the expired overlay.
        if (archiveMedias != null) {
            Iterator<LGMedia> iterator = archiveMedias.iterator();
            while (iterator.hasNext()) {
                LGMedia media = iterator.next();
                if (mediaId == media.media_id) {
                    return media;
                }
            }
        }
        return null;
    }

    /**
     * 引数のchapterIdを含むmediaをarchiveMediasから検索して返す
     * @param chapterId
     * @return
     */
    public LGMedia getMediaFromChapterId(int chapterId) {
        // Media with null or empty chapter caches are skipped, and the first media holding the
        // chapter id is returned.
        if (archiveMedias != null) {
            for (LGMedia targetMedia : archiveMedias) {
                if (targetMedia.chapters == null || targetMedia.chapters.isEmpty()) continue;
                for (LGChapter targetChapter : targetMedia.chapters) {
                    if (chapterId == targetChapter.chapterId) {
                        return targetMedia;
                    }
                }
            }
        }
        return null;
    }

    /**
     * 引数のchapterIdに一致するLGChapterをarchiveMediasのチャプターから検索して返す
     * @param chapterId
     * @return lgChapter
     */
    public LGChapter getChapter(int chapterId) {
        // Returns the first cached chapter with that id across the latest archive media.
        if (archiveMedias != null) {
            for (LGMedia targetMedia : archiveMedias) {
                // A media's chapters stay null until a chapters answer lists some.
                if (targetMedia.chapters == null) continue;
                for (LGChapter chapter : targetMedia.chapters) {
                    if (chapterId == chapter.chapterId) {
                        return chapter;
                    }
                }
            }
        }
        return null;
    }

    /**
     * 引数のmediaIdからbreakingMedias（速報のMedia）からmediaを検索して返す
     * @param mediaId
     * @return
     */
    public LGMedia getBreakingMedia(int mediaId) {
        // Unlike getPlayingMedia, this does not skip breaking entries that are tagged archive.
        if (breakingMedias != null) {
            Iterator<LGMedia> iterator = breakingMedias.iterator();
            while (iterator.hasNext()) {
                LGMedia media = iterator.next();
                if (mediaId == media.media_id) {
                    return media;
                }
            }
        }
        return null;
    }

    /**
     * 再生中のMediaIDを返す
     * @return mediaId
     */
    public int getPlayingMediaId() {
        // Within this class the player's id is set only by setVideoUrl.
        return chapterPlayerVideoView.getPlayingMediaId();
    }

    /**
     * 再生中のChapterを返す
     * @return
     */
    public LGChapter getPlayingChapter() {
        // On live media the first listed chapter is returned. Otherwise the chapters are scanned
        // from the last entry towards the first, keeping each index whose start is at or before
        // the position and stopping at the first start beyond it. With starts [300, 120, 0] and
        // position 150, indexes 2 and 1 qualify, 300 stops the scan, and the chapter at 120 is
        // returned; if the last entry starts after the position, the result is null.
        LGChapter chapter = null;
        LGMedia playingMedia = getPlayingMedia();
        if (playingMedia == null) {
            LogicaLog.d("getPlayingChapter", "playingMedia null");
        } else {
            if (!playingMedia.isEqualToMeta(linearMedia)) {
                double position = chapterPlayerVideoView.getCurrentPosition();
                LogicaLog.d("getPlayingChapter", ""+position);

                // If the list has nothing for this media, the cached chapters of an archive media
                // are used, once a chapters answer has given it some.
                ArrayList<LGChapter> playingLgList = mChapterListAdapter.getLgChapter(playingMedia.media_id);
                if (playingLgList == null || playingLgList.isEmpty()) {
                    LogicaLog.d("getPlayingChapter", "playingLgList null or empty return null");
                    if (allArchiveMedias.containsKey(playingMedia.media_id) && allArchiveMedias.get(playingMedia.media_id).chapters != null) {
                        LGMedia targetMedia = allArchiveMedias.get(playingMedia.media_id);
                        playingLgList = targetMedia.chapters;
                        LogicaLog.d("getPlayingChapter", "allArchiveMedias cache");
                    } else {
                        LogicaLog.d("getPlayingChapter", "allArchiveMedias no cache");
                        return chapter;
                    }
                }
                int lgChapterIndex = -1;
                for (int i = playingLgList.size() - 1; -1 < i; i--) {
                    LGChapter lgChapter = playingLgList.get(i);
                    if (position < lgChapter.seconds) {
                        LogicaLog.d("getPlayingChapter", "break seconds : "+lgChapter.seconds);
                        break;
                    } else {
                        lgChapterIndex = i;
                        LogicaLog.d("getPlayingChapter", ""+lgChapterIndex);
                    }
                }
                LogicaLog.d("getPlayingChapter", "lgChapterIndex : "+lgChapterIndex);
                if (lgChapterIndex > -1) chapter = playingLgList.get(lgChapterIndex);
            } else {
                ArrayList<LGChapter> lgList = mChapterListAdapter.getLgChapter();
                if (lgList == null || lgList.isEmpty()) {
                    LogicaLog.d("getPlayingChapter", "lgList null or empty return null");
                } else {
                    LogicaLog.d("getPlayingChapter", "lgList.get(0)");
                    chapter = lgList.get(0);
                }
            }
        }
        return chapter;
    }

    /**
     * 再生中のChapterが一覧にある中の最初のChapterか判定する
     * @return
     */
    public boolean isPlayingChapterFirst() {
        // Compares chapter ids with the first listed chapter. On live media getPlayingChapter
        // returns that same chapter, so this is true whenever live plays and the list has
        // chapters.
        LGChapter playingChapter = getPlayingChapter();
        if (playingChapter != null) {
            ArrayList<LGChapter> lgList = mChapterListAdapter.getLgChapter();
            if (lgList != null && !lgList.isEmpty()) {
                LGChapter topCh = lgList.get(0);
                return topCh.chapterId == playingChapter.chapterId;
            }
        }
        return false;
    }


    /**
     * Null when the list holds no chapters.
     */
    public LGChapter getFirstChapter() {
        ArrayList<LGChapter> lgList = mChapterListAdapter.getLgChapter();
        if (lgList != null && !lgList.isEmpty()) {
            return lgList.get(0);
        }
        return null;
    }

    /**
     * SeekLiveType
     */
    public enum ChapterPlayerSeekType {
        /**
         * Each name is the value sent as seekType in PLAY_LIVE_CONTROL events.
         */
        LIVE("LIVE"), TOP("TOP"), BACK("項目戻り"), FORWARD("項目送り"), SECOND_BACK("秒戻し"), SECOND_FORWARD("秒送り");
        private String name;
        private ChapterPlayerSeekType(String name) {
            this.name = name;
        }
        public String getName() {
            return name;
        }
    }

    /**
     * 再生イベント（アナリティクス用）
     */
    public enum ChapterPlayerEventType {
        /**
         * Each name is the value placed in the event field of ChapterPlayerEvent.
         */
        PLAY_LIVE_START("play_live_start"),
        PLAY_LIVE_CONTROL("play_live_control"),
        PLAY_LIVE_BREAKING("play_live_breaking"),
        PLAY_LIVE_THUMB("play_live_thumb"),
        LOAD_ERROR("load_error"),
        VIEW_SCREEN_COMPLETE("view_screen_complete");

        private String name;

        private ChapterPlayerEventType(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * 再生イベント送信処理
     *
     * @param eventType
     */
    private void notifyEvent(ChapterPlayerEventType eventType) {
        // Sends no seek type, so a PLAY_LIVE_CONTROL sent through this form would be dropped.
        notifyEvent(eventType, null);
    }

    /**
     * 再生イベント送信処理
     *
     * @param eventType
     * @param seekType
     */
    private void notifyEvent(ChapterPlayerEventType eventType, ChapterPlayerSeekType seekType) {
        // Nothing is sent without a listener. LOAD_ERROR and VIEW_SCREEN_COMPLETE are sent with
        // only the event name and orientation set here. Other events also get the playing media
        // id, and the chapter id and name, or the media name when no chapter resolves;
        // PLAY_LIVE_CONTROL goes out only with a seek type.
        if(mOnChapterPlayerFragmentListener != null) {
            ChapterPlayerEvent chapterPlayerEvent = ChapterPlayerEvent.getInstance();
            chapterPlayerEvent.event = eventType.getName();
            // Orientation is read when the event is sent, so events from landscape full screen
            // report landscape.
            chapterPlayerEvent.orientation = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? "landscape" : "portrait";

            if (eventType != ChapterPlayerEventType.LOAD_ERROR && eventType != ChapterPlayerEventType.VIEW_SCREEN_COMPLETE) {
                // 取得できない場合に備えてnullチェックする
                LGMedia playingMedia = getPlayingMedia();
                if (playingMedia != null) {
                    // mediaIdはチャプターが見つからないケースを見越してこっちで取得しておく
                    chapterPlayerEvent.mediaId = playingMedia.media_id;
                }

                LGChapter playingChapter = getPlayingChapter();
                if (playingChapter != null) {
                    chapterPlayerEvent.chapterId = playingChapter.chapterId;
                    chapterPlayerEvent.chapterName = playingChapter.name;
                } else if (playingMedia != null) {
                    // チャプターが取得できない場合はMediaのnameを記録する
                    chapterPlayerEvent.chapterName = playingMedia.name;
                }
                if (eventType == ChapterPlayerEventType.PLAY_LIVE_START || eventType == ChapterPlayerEventType.PLAY_LIVE_BREAKING || eventType == ChapterPlayerEventType.PLAY_LIVE_THUMB) {
                    mOnChapterPlayerFragmentListener.onEventAtN24(chapterPlayerEvent);
                } else if (eventType == ChapterPlayerEventType.PLAY_LIVE_CONTROL) {
                    if (seekType != null) {
                        chapterPlayerEvent.seekType = seekType.getName();
                        mOnChapterPlayerFragmentListener.onEventAtN24(chapterPlayerEvent);
                    }
                }
            } else {
                mOnChapterPlayerFragmentListener.onEventAtN24(chapterPlayerEvent);
            }
        }
    }

    /**
     * PLAYING is the only status under which setAutoPlayerButtonEnable restores the controls; the
     * others are set by the overlay that is showing.
     */
    public enum ChapterPlayerStatusType {
        PLAYING,
        NETWORK_ERROR,
        PLAYER_ERROR,
        EXPIRED_ERROR,
        BREAKING_END
    }
}
