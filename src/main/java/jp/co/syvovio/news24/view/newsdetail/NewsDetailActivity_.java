/*
 * Holds the article detail screen's setup as a subclass of NewsDetailActivity, plus a fluent
 * builder for the intent that opens it. The builder stores article and category strings as intent
 * extras. On creation, this class copies those extras into inherited fields, then lets saved state
 * overwrite them. Setting the layout makes its notifier call back into onViewChanged, which looks
 * up the inherited view fields, attaches click handlers and then calls initViews. Saved-state keys
 * must match between onSaveInstanceState and restoreSavedInstanceState_, and each builder key must
 * match its *_EXTRA constant.
 */
package jp.co.syvovio.news24.view.newsdetail;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brightcove.player.view.BrightcoveExoPlayerVideoView;

import java.util.ArrayList;

import jp.co.syvovio.news24.R;
import jp.co.syvovio.news24.data.model.ArticleDetailModel;
import jp.co.syvovio.news24.data.model.ArticleItemModel;
import jp.co.syvovio.news24.view.common.NotoSansBold;
import jp.co.syvovio.news24.view.common.NotoSansRegular;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class NewsDetailActivity_
    extends NewsDetailActivity
    implements HasViews, OnViewChangedListener
{

    public final static String CATEGORY_NAME_EXTRA = "categoryName";
    public final static String CATEGORY_ID_EXTRA = "categoryId";
    public final static String ARTICLE_NAME_EXTRA = "articleName";
    public final static String ARTICLE_ID_EXTRA = "articleId";
    /**
     * Per-instance notifier. Each setContentView override fires it, and it delivers onViewChanged
     * to this activity because init_ registered the activity on it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // registerOnViewChangedListener in init_ registers on whichever notifier is current, so
        // this one is swapped in first. The previous notifier is put back afterwards so other code
        // sees the same notifier as before.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so the extras and restored values are already in the fields
        // when the parent's onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Runs after the notifier is restored, which is fine because the override below notifies
        // through the instance field directly.
        setContentView(R.layout.activity_news_detail);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        // Unchecked cast: a caller assigning the result to the wrong view type fails with
        // ClassCastException at that assignment. An id absent from the layout yields null.
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Extras go in first and saved state second, so on re-creation the saved values win over
        // the launching intent's values.
        injectExtras_();
        restoreSavedInstanceState_(savedInstanceState);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every setContentView variant notifies, so the views are looked up and bound again
        // whenever the content is replaced.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static NewsDetailActivity_.IntentBuilder_ intent(Context context) {
        return new NewsDetailActivity_.IntentBuilder_(context);
    }

    public static NewsDetailActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new NewsDetailActivity_.IntentBuilder_(fragment);
    }

    public static NewsDetailActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment fragmentSupport) {
        return new NewsDetailActivity_.IntentBuilder_(fragmentSupport);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Casts throw ClassCastException if the layout puts a different view type under an id. Ids
        // missing from the layout leave the field null.
        toolBarLayout = ((RelativeLayout) hasViews.internalFindViewById(R.id.toolbar_layout));
        noDataView = hasViews.internalFindViewById(R.id.news_detail_no_data);
        noDataNoticeTv = ((TextView) hasViews.internalFindViewById(R.id.no_data_text));
        reloadBtn = hasViews.internalFindViewById(R.id.no_data_reload_btn);
        dataView = hasViews.internalFindViewById(R.id.news_detail_data_view);
        mScrollView = ((NestedScrollView) hasViews.internalFindViewById(R.id.scroll_view));
        videoLayout = ((LinearLayout) hasViews.internalFindViewById(R.id.video_view_layout));
        brightcoveExoPlayerVideoView = ((BrightcoveExoPlayerVideoView) hasViews.internalFindViewById(R.id.brightcove_video_view));
        titleTv = ((NotoSansBold) hasViews.internalFindViewById(R.id.news_detail_title_tv));
        categoryTv = ((TextView) hasViews.internalFindViewById(R.id.news_detail_category_tv));
        categoryLineView = hasViews.internalFindViewById(R.id.news_detail_category_line);
        dateTv = ((NotoSansRegular) hasViews.internalFindViewById(R.id.news_detail_date_tv));
        bodyTv = ((NotoSansRegular) hasViews.internalFindViewById(R.id.news_detail_body_tv));
        detailIv = ((ImageView) hasViews.internalFindViewById(R.id.detail_iv));
        mSmallView = hasViews.internalFindViewById(R.id.include_news_small);
        mBigView = hasViews.internalFindViewById(R.id.include_news_big);
        relatedRecyclerList = ((RecyclerView) hasViews.internalFindViewById(R.id.news_detail_related_list));
        loadingView = hasViews.internalFindViewById(R.id.loading_view);
        mTitleTv = ((NotoSansRegular) hasViews.internalFindViewById(R.id.news_detail_toolbar_title));
        mReportView = ((LinearLayout) hasViews.internalFindViewById(R.id.news_detail_report_view));
        mBannerWebView = ((WebView) hasViews.internalFindViewById(R.id.banner_web_view));
        // These lookups are kept only long enough to attach click handlers, so they stay local
        // instead of becoming fields.
        View view_share_bottom_share_img = hasViews.internalFindViewById(R.id.share_bottom_share_img);
        View view_include_news_big_cancel = hasViews.internalFindViewById(R.id.include_news_big_cancel);
        View view_share_bottom_facebook_img = hasViews.internalFindViewById(R.id.share_bottom_facebook_img);
        View view_share_bottom_twitter_img = hasViews.internalFindViewById(R.id.share_bottom_twitter_img);
        View view_share_bottom_line_img = hasViews.internalFindViewById(R.id.share_bottom_line_img);
        View view_share_big_facebook = hasViews.internalFindViewById(R.id.share_big_facebook);
        View view_share_big_line = hasViews.internalFindViewById(R.id.share_big_line);
        View view_share_big_twitter = hasViews.internalFindViewById(R.id.share_big_twitter);
        View view_share_big_copy = hasViews.internalFindViewById(R.id.share_big_copy);
        View view_news_detail_back_img = hasViews.internalFindViewById(R.id.news_detail_back_img);
        View view_news_detail_toolbar_refresh_img = hasViews.internalFindViewById(R.id.news_detail_toolbar_refresh_img);
        // Each handler is attached only when its view exists, so a layout lacking a button skips
        // that handler instead of crashing.
        if (reloadBtn!= null) {
            reloadBtn.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    onReloadDetailClick();
                }

            });
        }
        if (view_share_bottom_share_img!= null) {
            view_share_bottom_share_img.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    setShareView();
                }

            });
        }
        if (view_include_news_big_cancel!= null) {
            view_include_news_big_cancel.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    setBottomView();
                }

            });
        }
        if (view_share_bottom_facebook_img!= null) {
            view_share_bottom_facebook_img.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    onSmallShareFaceBookClick();
                }

            });
        }
        if (view_share_bottom_twitter_img!= null) {
            view_share_bottom_twitter_img.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    onSmallShareTwitterClick();
                }

            });
        }
        if (view_share_bottom_line_img!= null) {
            view_share_bottom_line_img.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    onSmallShareLineClick();
                }

            });
        }
        if (view_share_big_facebook!= null) {
            view_share_big_facebook.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    onBigShareFaceBookClick();
                }

            });
        }
        if (view_share_big_line!= null) {
            view_share_big_line.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    onBigShareLineClick();
                }

            });
        }
        if (view_share_big_twitter!= null) {
            view_share_big_twitter.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    onBigShareTwitterClick();
                }

            });
        }
        if (view_share_big_copy!= null) {
            view_share_big_copy.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    onShareCopyClick();
                }

            });
        }
        if (view_news_detail_back_img!= null) {
            view_news_detail_back_img.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    onBackClick();
                }

            });
        }
        if (view_news_detail_toolbar_refresh_img!= null) {
            view_news_detail_toolbar_refresh_img.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    onRefreshClick();
                }

            });
        }
        // Called last, once every view field is assigned and every handler attached.
        initViews();
    }

    private void injectExtras_() {
        // A missing extras bundle leaves all four fields as they were. Each field is overwritten
        // only when its key is present, so an absent key does not reset a field to null.
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(ARTICLE_ID_EXTRA)) {
                articleId = extras_.getString(ARTICLE_ID_EXTRA);
            }
            if (extras_.containsKey(CATEGORY_NAME_EXTRA)) {
                categoryName = extras_.getString(CATEGORY_NAME_EXTRA);
            }
            if (extras_.containsKey(CATEGORY_ID_EXTRA)) {
                categoryId = extras_.getString(CATEGORY_ID_EXTRA);
            }
            if (extras_.containsKey(ARTICLE_NAME_EXTRA)) {
                articleName = extras_.getString(ARTICLE_NAME_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Re-reads the extras so a replacement intent updates the fields. Views are not rebound
        // here.
        injectExtras_();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle_) {
        super.onSaveInstanceState(bundle_);
        // The keys must match the strings read back in restoreSavedInstanceState_. The article
        // model and the related list are stored as Serializable values.
        bundle_.putSerializable("mDetailModel", mDetailModel);
        bundle_.putSerializable("mRelatedArticleList", mRelatedArticleList);
        bundle_.putString("articleId", articleId);
        bundle_.putString("categoryName", categoryName);
        bundle_.putString("categoryId", categoryId);
        bundle_.putString("articleName", articleName);
        bundle_.putString("imaPublisherID", imaPublisherID);
        bundle_.putString("videoAdTag", videoAdTag);
        bundle_.putBoolean("isHashTagEmpty", isHashTagEmpty);
    }

    /**
     * A null bundle means a fresh start, and the extras stay in place. A non-null bundle
     * overwrites all nine fields, and a key it lacks gives null, or false for the boolean.
     */
    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        if (savedInstanceState!= null) {
            mDetailModel = ((ArticleDetailModel) savedInstanceState.getSerializable("mDetailModel"));
            // Unchecked cast: the list is trusted to hold ArticleItemModel elements because
            // onSaveInstanceState wrote it from the same field.
            mRelatedArticleList = ((ArrayList<ArticleItemModel> ) savedInstanceState.getSerializable("mRelatedArticleList"));
            articleId = savedInstanceState.getString("articleId");
            categoryName = savedInstanceState.getString("categoryName");
            categoryId = savedInstanceState.getString("categoryId");
            articleName = savedInstanceState.getString("articleName");
            imaPublisherID = savedInstanceState.getString("imaPublisherID");
            videoAdTag = savedInstanceState.getString("videoAdTag");
            isHashTagEmpty = savedInstanceState.getBoolean("isHashTagEmpty");
        }
    }

    @Override
    public void stopLoadingView() {
        // Hands the parent's stopLoadingView to the main thread through UiThreadExecutor, so it
        // may be called from a background thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                // Qualified super call reaches the parent's implementation. Calling
                // stopLoadingView() here would post this same override again, over and over.
                NewsDetailActivity_.super.stopLoadingView();
            }

        }, 0L);
    }

    /**
     * Builds the launch intent. Each constructor records where the launch comes from, so
     * startForResult can deliver the result to the matching fragment or activity.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<NewsDetailActivity_.IntentBuilder_>
    {

        private android.support.v4.app.Fragment fragmentSupport_;
        private Fragment fragment_;

        public IntentBuilder_(Context context) {
            super(context, NewsDetailActivity_ .class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), NewsDetailActivity_ .class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), NewsDetailActivity_ .class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        Activity activity = ((Activity) context);
                        ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

        public NewsDetailActivity_.IntentBuilder_ articleId(String articleId) {
            // The key equals ARTICLE_ID_EXTRA, which injectExtras_ looks for. The three setters
            // below match the other *_EXTRA constants in the same way.
            return ((NewsDetailActivity_.IntentBuilder_) super.extra("articleId", articleId));
        }

        public NewsDetailActivity_.IntentBuilder_ categoryName(String categoryName) {
            return ((NewsDetailActivity_.IntentBuilder_) super.extra("categoryName", categoryName));
        }

        public NewsDetailActivity_.IntentBuilder_ categoryId(String categoryId) {
            return ((NewsDetailActivity_.IntentBuilder_) super.extra("categoryId", categoryId));
        }

        public NewsDetailActivity_.IntentBuilder_ articleName(String articleName) {
            return ((NewsDetailActivity_.IntentBuilder_) super.extra("articleName", articleName));
        }

    }

}
