package jp.melrovio.n24.interfaces;

/**
 * チャプターリスト、メディアリスト向けの onClick イベントリスナーです。
 */
public interface OnRecyclerViewClickListener {
    /**
     * RecyclerViewのクリック時のリスナー
     *
     * @param selectTarget 選択されたモデルオブジェクト。メディアリストのときは LGMedia 、チャプターリストのときは LGChapter が渡されます。
     */
    void onRecyclerViewClick(Object selectTarget);
}
