package jp.melrovio.n24.interfaces;

import android.support.v7.widget.RecyclerView;

import jp.melrovio.n24.model.ChapterPlayerEvent;
import jp.melrovio.n24.model.LGChapter;
import jp.melrovio.n24.model.LGMedia;

/**
 * N24向けに公開する ChapterPlayerFragment のイベントリスナーです。
 */
public interface OnChapterPlayerFragmentListener {

    /**
     * メディアシェアがタップされたときの処理を記述します。
     *
     * @param lgMedia   シェアを行うメディア
     * @param lgChapter シェアを行うチャプター
     */
    void onClickShareButtonAtN24(LGMedia lgMedia, LGChapter lgChapter);

    /**
     * LG.push.event のタイミングで呼び出されます。
     *
     * @param event イベントの種類と、イベントを送ったメディアやチャプターの情報
     */
    void onEventAtN24(ChapterPlayerEvent event);

    /**
     * リスナー Scrolled 処理に加え、
     * チャプターリストの表示制御をしたい場合に使用します。
     *
     * @param recyclerView スクロールするRecyclerView
     * @param dx 横軸にスクロールした範囲
     * @param dy 縦軸にスクロールした範囲
     */
    void onScrolledAtN24(RecyclerView recyclerView, int dx, int dy);

    /**
     * リスナー ScrollStateChanged 処理に加え、
     * チャプターリストの表示制御をしたい場合に使用します。
     *
     * @param recyclerView スクロールするRecyclerView
     * @param newState 変更後のステート
     */
    void onScrollStateChangedAtN24(RecyclerView recyclerView, int newState);
}
