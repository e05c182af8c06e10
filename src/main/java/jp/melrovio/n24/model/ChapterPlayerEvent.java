/*
 * Carries the fields of one player event as plain public fields that callers fill after
 * getInstance, with a semicolon-separated text form.
 */
package jp.melrovio.n24.model;

/**
 * LG.push.event の発出タイミングで送出されるモデルクラスです。
 */
public class ChapterPlayerEvent {

    /**
     *  イベントの種類
     */
    public String event;

    /**
     * メディアID
     */
    public int mediaId;

    /**
     * 再生中のチャプターID
     */
    public int chapterId;

    /**
     * 再生中のチャプター名
     */
    public String chapterName;

    /**
     * シークバーで行われるアクションのタイプ
     */
    public String seekType;

    /**
     * デバイスの端末向き向きの状態
     */
    public String orientation;

    /**
     * Returns a fresh object each call; ints start at 0 and strings at null.
     */
    public static ChapterPlayerEvent getInstance() {
        return new ChapterPlayerEvent();
    }

    @Override
    public String toString() {
        // Unset string fields appear as the text "null" and unset ids as 0.
        return "event=" + event + ";" +
                "media_id=" + mediaId + ";" +
                "chapter_id=" + chapterId + ";" +
                "chapter_name=" + chapterName + ";" +
                "seek_type=" + seekType + ";" +
                "orientation=" + orientation + ";";
    }
}
