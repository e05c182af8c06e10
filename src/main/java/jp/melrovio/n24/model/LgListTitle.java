/*
 * Holds a section title and a flag that LgTitleHolder uses to pick the header's background colour.
 */
package jp.melrovio.n24.model;

/**
 * チャプターリスト、メディアリストのタイトルを表します。
 */
public class LgListTitle {
    /**
     *  タイトル名
     */
    public String title;

    /**
     * true の場合はチャプターのタイトル、
     * false の場合はブレイキングニュースのタイトルとして表示します。
     */
    public boolean isChapter;

    public LgListTitle(String title, boolean isChapter) {
        this.title = title;
        this.isChapter = isChapter;
    }
}
