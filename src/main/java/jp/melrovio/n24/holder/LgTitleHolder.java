/*
 * Shows a section header from an LgListTitle, setting its text and choosing its background colour
 * from the isChapter flag.
 */
package jp.melrovio.n24.holder;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import jp.melrovio.n24.R;
import jp.melrovio.n24.model.LgListTitle;

/**
 * {@link} RecyclerViewのViewHolderクラスです。
 * チャプター、メディアリストのタイトルを表します。
 */
public class LgTitleHolder extends RecyclerView.ViewHolder {
    private TextView lgTitle;

    public LgTitleHolder(View itemView) {
        super(itemView);
        lgTitle = (TextView) itemView.findViewById(R.id.lg_title);
    }

    /**
     * LGListTitleを表示します。
     *
     * @param lgListTitle 画面に表示するタイトル欄に対応した情報です。
     */
    public void bind(LgListTitle lgListTitle) {
        lgTitle.setText(lgListTitle.title);
        // The colour is set on both branches, so a recycled header never keeps the colour of the
        // title it showed before.
        if (lgListTitle.isChapter) {
            lgTitle.setBackgroundColor(ContextCompat.getColor(lgTitle.getContext(), R.color.black));
        } else {
            lgTitle.setBackgroundColor(ContextCompat.getColor(lgTitle.getContext(), R.color.breakingTitleRed));
        }
    }
}
