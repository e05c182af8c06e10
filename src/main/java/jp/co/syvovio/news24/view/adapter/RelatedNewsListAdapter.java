/*
 * Shows related articles in a RecyclerView with one row layout and one holder type. Rows are
 * filled the same way as article rows in NewsListAdapter: title, thumbnail, a short category label
 * read from NewsDataRepository's static name map, and the date. The holder is an inner class, so
 * bindData reads the item at its position directly from the adapter's mDatas, and onBindViewHolder
 * sends row clicks to the listener given to setItemClickListener.
 */
package jp.co.syvovio.news24.view.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import jp.co.syvovio.news24.R;
import jp.co.syvovio.news24.base.recyclerview.BaseRecyclerViewAdapter;
import jp.co.syvovio.news24.data.model.ArticleItemModel;
import jp.co.syvovio.news24.data.repository.NewsDataRepository;
import jp.co.syvovio.news24.util.DateUtil;
import jp.co.syvovio.news24.view.common.NotoSansBold;
import jp.co.syvovio.news24.view.common.NotoSansRegular;

public class RelatedNewsListAdapter
    extends BaseRecyclerViewAdapter<RelatedNewsListAdapter.RelatedNewsListHolder, ArticleItemModel> {

  /**
   * Called from every row's click listener, so it must be set before the user can tap a row.
   */
  private OnItemClickListener mItemClickListener;

  public void setItemClickListener(OnItemClickListener itemClickListener) {
    mItemClickListener = itemClickListener;
  }

  public RelatedNewsListAdapter(Context context) {
    super(context);
  }

  /**
   * Non-static so bindData can read the enclosing adapter's mDatas.
   */
  public class RelatedNewsListHolder extends RecyclerView.ViewHolder {
    NotoSansBold titleTv;
    ImageView headIv;
    NotoSansRegular contentTv;
    TextView categoryTv;
    View lineView;

    public RelatedNewsListHolder(final View itemView) {
      super(itemView);

      titleTv = (NotoSansBold) itemView.findViewById(R.id.news_item_title_tv);
      headIv = (ImageView) itemView.findViewById(R.id.news_iv);
      contentTv = (NotoSansRegular) itemView.findViewById(R.id.news_item_body_tv);
      categoryTv = (TextView) itemView.findViewById(R.id.news_item_category_tv);
      lineView = itemView.findViewById(R.id.news_item_line);
    }

    /**
     * The position must be within mDatas.
     */
    public void bindData(int position) {
      final ArticleItemModel model = mDatas.get(position);
      titleTv.setText(model.getTitle());
      // Glide shows the placeholder drawable until the thumbnail bitmap, scaled to fit inside the
      // view, is ready.
      Glide.with(itemView.getContext())
          .load(model.getThumbnail())
          .asBitmap()
          .fitCenter()
          .placeholder(R.drawable.undefined_newslist_thumb)
          .into(headIv);
      String date = DateUtil.calToYMDHM(DateUtil.ymdhmsToCal(model.getArticleDate()));

      // A missing or empty name hides both the label and its divider line.
      String categoryName = NewsDataRepository.sCategoryNameMap.get(model.getCategoryId());
      if (!TextUtils.isEmpty(categoryName)) {
        categoryTv.setVisibility(View.VISIBLE);
        lineView.setVisibility(View.VISIBLE);
        // Names longer than four characters keep the first three plus "...", so "ABCDE" becomes
        // "ABC...".
        if (categoryName.length() > 4) {
          categoryName = categoryName.substring(0, 3) + "...";
        }
        categoryTv.setText(categoryName);
      } else {
        categoryTv.setVisibility(View.GONE);
        lineView.setVisibility(View.GONE);
      }

      // The body text view shows the formatted article date.
      contentTv.setText(date);
    }
  }

  @Override
  public RelatedNewsListHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(parent.getContext())
        .inflate(R.layout.item_news, parent, false);
    return new RelatedNewsListHolder(view);
  }

  @Override
  public void onBindViewHolder(RelatedNewsListHolder holder, final int position) {
    holder.bindData(position);
    // The item is looked up again from mDatas at click time, using the position captured at bind
    // time.
    holder.itemView.setOnClickListener(v -> {
      mItemClickListener.onItemClick(holder.itemView, position, mDatas.get(position));
    });
  }
}
