/*
 * Binds one LGChapter to a list row showing a thumbnail and title, sized so each image takes about
 * half the RecyclerView's width at a 16:9 ratio. Padding alternates by position so neighbouring
 * items get mirrored inner and outer gaps. Clicks hand the chapter to the supplied
 * OnRecyclerViewClickListener. Bind needs the RecyclerView to be laid out already, because it
 * reads the view's width.
 */
package jp.melrovio.n24.holder;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import jp.melrovio.n24.R;
import jp.melrovio.n24.interfaces.OnRecyclerViewClickListener;
import jp.melrovio.n24.model.LGChapter;
import jp.melrovio.n24.util.LayoutUtil;

/**
 * {@link} RecyclerViewのViewHolderクラスです。
 * チャプターリストの項目の1つを表します。
 */
public class ChapterListHolder extends RecyclerView.ViewHolder {
    private View chapterListRoot;
    private ImageView chapterListImage;
    private TextView chapterListTitle;

    public ChapterListHolder(View itemView) {
        super(itemView);
        chapterListRoot = itemView.findViewById(R.id.chapter_list_root);
        chapterListImage = (ImageView) itemView.findViewById(R.id.chapter_list_image);
        chapterListTitle = (TextView) itemView.findViewById(R.id.chapter_list_title);
    }

    /**
     * チャプターリストの表示設定をします。
     *
     * @param lgChapter                   チャプター情報
     * @param chapterPosition             リスト内の位置
     * @param attachRecyclerView          表示先のRecyclerView
     * @param onRecyclerViewClickListener リスナー
     */
    public void bind(final LGChapter lgChapter, int chapterPosition, RecyclerView attachRecyclerView, final OnRecyclerViewClickListener onRecyclerViewClickListener) {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) chapterListImage.getLayoutParams();
        // The width is recomputed on every bind from the current RecyclerView width. For example,
        // if the view is 1080 px wide and 24dp comes to 72 px, then 1080 / 2 − 72 = 468 px.
        int width = attachRecyclerView.getWidth() / 2 - LayoutUtil.dp2px(chapterListImage.getContext(), 24);
        layoutParams.width = width;
        // Integer division runs before the multiply, so the height is rounded down. For 468 px:
        // 468 / 16 = 29, and 29 × 9 = 261, instead of 263.25.
        layoutParams.height = width / 16 * 9;
        chapterListImage.setLayoutParams(layoutParams);

        final int UD_PADDING = LayoutUtil.dp2px(chapterListRoot.getContext(), 20), LG_PADDING = LayoutUtil.dp2px(chapterListRoot.getContext(), 12), SM_PADDING = LayoutUtil.dp2px(chapterListRoot.getContext(), 8);
        // Positions 1, 3, 5 give 0 here and get the large left inset. Positions 2, 4 get the large
        // right inset. Position 0 gives −1 in Java and falls to the else branch.
        if ((chapterPosition - 1) % 2 == 0) {
            chapterListRoot.setPadding(LG_PADDING, UD_PADDING, SM_PADDING, 0);
        } else {
            chapterListRoot.setPadding(SM_PADDING, UD_PADDING, LG_PADDING, 0);
        }

        // An empty or null URL skips Glide and shows no_image at once. Otherwise no_image stays up
        // only until the load finishes.
        if (!TextUtils.isEmpty(lgChapter.thumbnailURL)) {
            Glide.with(chapterListImage.getContext()).load(lgChapter.thumbnailURL).placeholder(R.drawable.no_image).into(chapterListImage);
        } else {
            chapterListImage.setImageDrawable(ContextCompat.getDrawable(chapterListImage.getContext(), R.drawable.no_image));
        }
        chapterListTitle.setText(lgChapter.name);
        // The listener is replaced on every bind, so a recycled row always reports the chapter it
        // was last bound to. A null listener makes the click do nothing.
        chapterListRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onRecyclerViewClickListener != null) {
                    onRecyclerViewClickListener.onRecyclerViewClick(lgChapter);
                }
            }
        });
    }
}
