/*
 * Shows articles in a RecyclerView where each item is either an article row or a web banner,
 * picked by its article id. onCreateViewHolder inflates the layout for the view type and builds
 * the matching holder, and onBindViewHolder looks up the model by position, hands it to that
 * holder's bindData, then sends clicks on the whole row to the listener given to
 * setItemClickListener. Both holders read shared static data from NewsDataRepository: article rows
 * read the category name map, and banners read the common banner. The item list is mDatas from the
 * base adapter.
 */
package jp.co.syvovio.news24.view.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import jp.co.syvovio.news24.R;
import jp.co.syvovio.news24.base.recyclerview.BaseRecyclerViewAdapter;
import jp.co.syvovio.news24.data.model.AdBannerModel;
import jp.co.syvovio.news24.data.model.ArticleItemModel;
import jp.co.syvovio.news24.data.repository.NewsDataRepository;
import jp.co.syvovio.news24.util.DateUtil;
import jp.co.syvovio.news24.util.LogUtils;
import jp.co.syvovio.news24.view.common.NotoSansBold;
import jp.co.syvovio.news24.view.common.NotoSansRegular;

public class NewsListAdapter
    extends BaseRecyclerViewAdapter<RecyclerView.ViewHolder, ArticleItemModel> {

  /**
   * View type codes returned by getItemViewType and compared in onCreateViewHolder; an item gets
   * TYPE_BANNER only when its article id is "000000".
   */
  private final int TYPE_NEWS = 0;
  private final int TYPE_BANNER = 1;
  /**
   * Called from every row's click listener set in onBindViewHolder, so it must be set before the
   * user can tap a row.
   */
  private OnItemClickListener mItemClickListener;

  public void setItemClickListener(OnItemClickListener itemClickListener) {
    mItemClickListener = itemClickListener;
  }

  public NewsListAdapter(Context context) {
    super(context);
  }

  /**
   * Holder for article rows; child views are looked up once here so bindData only sets values on a
   * recycled view.
   */
  public class NewsListHolder extends RecyclerView.ViewHolder {
    NotoSansBold titleTv;
    ImageView headIv;
    NotoSansRegular contentTv;
    TextView categoryTv;
    View lineView;


    public NewsListHolder(final View itemView) {
      super(itemView);
      titleTv = (NotoSansBold) itemView.findViewById(R.id.news_item_title_tv);
      headIv = (ImageView) itemView.findViewById(R.id.news_iv);
      contentTv = (NotoSansRegular) itemView.findViewById(R.id.news_item_body_tv);
      categoryTv = (TextView) itemView.findViewById(R.id.news_item_category_tv);
      lineView = itemView.findViewById(R.id.news_item_line);
    }

    public void bindData(ArticleItemModel model) {
      // タイトルを表示
      titleTv.setText(model.getTitle());

      // サムネイルを設定
      headIv.setScaleType(ImageView.ScaleType.FIT_CENTER);
      // Glide decodes the thumbnail as a bitmap scaled to fit inside the view, showing the
      // placeholder drawable until the image is ready.
      Glide.with(itemView.getContext())
          .load(model.getThumbnail())
          .asBitmap()
          .fitCenter()
          .placeholder(R.drawable.undefined_newslist_thumb)
          .into(headIv);

      // 「カテゴリ名」「日付」を表示
      String date = DateUtil.calToYMDHM(DateUtil.ymdhmsToCal(model.getArticleDate()));
      // A missing or empty name hides both the label and its divider line instead of showing an
      // empty label.
      String categoryName = NewsDataRepository.sCategoryNameMap.get(model.getCategoryId());
      if (!TextUtils.isEmpty(categoryName)) {
        categoryTv.setVisibility(View.VISIBLE);
        lineView.setVisibility(View.VISIBLE);
        // Names longer than four characters keep only the first three plus "...", so "ABCDE"
        // becomes "ABC..." while "ABCD" stays whole.
        if (categoryName.length() > 4) {
          categoryName = categoryName.substring(0, 3) + "...";
        }
        categoryTv.setText(categoryName);
      } else {
        // GONE frees the space in the row, and both branches set visibility so a recycled holder
        // never keeps the state of its previous item.
        categoryTv.setVisibility(View.GONE);
        lineView.setVisibility(View.GONE);
      }

      // The body text view shows the formatted article date.
      contentTv.setText(date);
    }
  }

  public class BannerHolder extends RecyclerView.ViewHolder {
    WebView webView;
    /**
     * Last URL loaded into this WebView, kept across rebinds so a recycled holder showing the same
     * banner does not reload the page.
     */
    private String oldUrl;

    public BannerHolder(View itemView) {
      super(itemView);
      webView = (WebView) itemView.findViewById(R.id.banner_web_view);
      setWebView();
    }

    /**
     * Start Browser by open link of WebView
     */
    public void startBrowser(Context context, String url) {
      // An ACTION_VIEW intent with the URL as data lets the system choose the app; if
      // startActivity throws, for example when no app handles the URL, the error is only logged.
      Intent intent = new Intent();
      intent.setAction(Intent.ACTION_VIEW);
      Uri browserUrl = Uri.parse(url);
      intent.setData(browserUrl);
      try {
        context.startActivity(intent);
      } catch (Exception e) {
        LogUtils.outputLog(e.toString());
      }
    }

    private void setWebView() {
      webView.getSettings().setJavaScriptEnabled(true);
      // Both overloads are overridden because older Android versions call the String form and
      // newer ones the WebResourceRequest form; returning true stops the WebView from loading the
      // link itself, so every navigation goes to startBrowser.
      webView.setWebViewClient(new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
          startBrowser(view.getContext(), url);
          return true;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
          startBrowser(view.getContext(), request.getUrl().toString());
          return true;
        }
      });
      webView.setWebChromeClient(new WebChromeClient() {
        // Default WebChromeClient
      });
    }


    public void bindData(ArticleItemModel model) {
      // 広告バナー表示
      AdBannerModel bannerModel = model.getAdBanner();
      // The item's own banner is used only when it has both a height and a URL; otherwise the
      // common banner is used, which may itself be null.
      if (TextUtils.isEmpty(bannerModel.getHeight()) || TextUtils.isEmpty(bannerModel.getUrl())) {
        // バナー情報が不足している時は共通の広告バナーを使う
        bannerModel = NewsDataRepository.adBannerArticle;
      }
      if (bannerModel != null) {
        LogUtils.outputLog("banner url " + bannerModel.getUrl());
        // Because the test uses endsWith, a new URL that is a suffix of the old one counts as
        // unchanged and is not reloaded.
        if (TextUtils.isEmpty(oldUrl) || !oldUrl.endsWith(bannerModel.getUrl())) {
          webView.loadUrl(bannerModel.getUrl());
          oldUrl = bannerModel.getUrl();
          // Height is applied only when a new URL loads; a value of "250" sets 250 pixels, and a
          // non-numeric value leaves 0, which collapses the WebView.
          int height = 0;
          try {
            height = Integer.valueOf(bannerModel.getHeight());
          } catch (NumberFormatException e) {
            // keep height at 0
          }
          webView.getLayoutParams().height = height;
        }
      }
    }
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    LayoutInflater inflater = LayoutInflater.from(parent.getContext());
    RecyclerView.ViewHolder holder;
    if (viewType == TYPE_NEWS) {
      View view = inflater.inflate(R.layout.item_news, parent, false);
      holder = new NewsListHolder(view);
    } else {
      View view = inflater.inflate(R.layout.item_news_ad_banner, null, false);
      holder = new BannerHolder(view);
    }
    return holder;
  }

  @Override
  public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
    final ArticleItemModel model = getItemModel(position);
    if (getItemViewType(position) == TYPE_NEWS) {
      ((NewsListHolder)holder).bindData(model);
    } else {
      ((BannerHolder)holder).bindData(model);
    }
    // A fresh listener replaces the previous one on each bind, capturing the position and model of
    // this bind.
    holder.itemView.setOnClickListener(v -> {
      mItemClickListener.onItemClick(holder.itemView, position, model);
    });
  }

  public ArticleItemModel getItemModel(int position) {
    return mDatas.get(position);
  }

  @Override
  public int getItemViewType(int position) {
    // The article id must not be null here; every other id gives an article row.
    return getItemModel(position).getArticleId().equals("000000") ? TYPE_BANNER : TYPE_NEWS;
  }
}
