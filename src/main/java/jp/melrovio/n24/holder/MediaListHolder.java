/*
 * Binds one LGMedia to a list row showing its name and a bottom divider, and sends the media to an
 * OnRecyclerViewClickListener when the row is tapped. The caller decides through isLast whether
 * the divider shows.
 */
package jp.melrovio.n24.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import jp.melrovio.n24.R;
import jp.melrovio.n24.interfaces.OnRecyclerViewClickListener;
import jp.melrovio.n24.model.LGMedia;

/**
 * {@link} RecyclerViewのViewHolderクラスです。
 * メディアリストの項目の1つを表します。
 */
public class MediaListHolder extends RecyclerView.ViewHolder {
    private View mediaListRoot;
    private TextView mediaListTitle;
    private View mediaListBottomBorder;

    public MediaListHolder(View itemView) {
        super(itemView);
        mediaListRoot = itemView.findViewById(R.id.media_list_root);
        mediaListTitle = (TextView) itemView.findViewById(R.id.media_list_title);
        mediaListBottomBorder = itemView.findViewById(R.id.media_list_bottom_border);
    }

    /**
     * メディアリストの表示設定をします。
     *
     * @param lgMedia     メディア情報
     * @param isLast      リストの最後の要素いかどうかを表します。true の場合、枠線を消します。
     * @param onRecyclerViewClickListener 　リスナー
     */
    public void bind(final LGMedia lgMedia, boolean isLast, final OnRecyclerViewClickListener onRecyclerViewClickListener) {
        mediaListTitle.setText(lgMedia.name);
        // Both branches set visibility, because a recycled row may have hidden the divider for an
        // earlier last item.
        if (isLast) {
            mediaListBottomBorder.setVisibility(View.GONE);
        } else {
            mediaListBottomBorder.setVisibility(View.VISIBLE);
        }
        // A new listener each bind captures this lgMedia, so taps report the media currently
        // bound; a null listener is ignored.
        mediaListRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onRecyclerViewClickListener != null) {
                    onRecyclerViewClickListener.onRecyclerViewClick(lgMedia);
                }
            }
        });
    }
}
