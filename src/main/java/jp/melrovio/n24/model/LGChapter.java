/*
 * Models a chapter built from JSON, with its publish times kept both as strings and as parsed
 * Dates. The constructor and clone both call generate to derive the Dates from the strings, and
 * isAvailableForArchive reads the start Date to decide whether the chapter may be shown yet. Only
 * the strings and other non-transient fields survive Java serialization.
 */
package jp.melrovio.n24.model;

import android.text.TextUtils;

import com.google.gson.JsonObject;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * チャプター情報を表すモデルクラスです。
 */
public class LGChapter extends BaseModel implements Serializable {
    private static final long serialVersionUID = -67660995499858830L;
    /**
     * Transient Dates come back null after deserialization until generate is called again, and a
     * null start makes isAvailableForArchive return true.
     */
    transient Date publishStartAtDate;
    transient Date publishEndAtDate;
    /**
     * チャプターID
     */
    public int chapterId;
    /**
     * チャプター名
     */
    public String name;
    /**
     * チャプターの説明文
     */
    public String text;
    /**
     * チャプターのサムネイル画像
     */
    public String thumbnailURL;
    /**
     * チャプターの画像著作権
     */
    public String thumbnailCopyright;
    /**
     * チャプター秒数
     */
    public double seconds;
    /**
     * 所属しているメディアのID
     */
    public int mediaId;
    /**
     * チャプター開始日時
     */
    public String publish_start_at;
    /**
     * チャプター終了日時
     */
    public String publish_end_at;

    /***
     * コンストラクタ
     */
    public LGChapter() {

    }

    /**
     * コンストラクタ
     *
     * @param jsonObject インスタンスを作成するのに必要なJSONデータ
     */
    public LGChapter(JsonObject jsonObject) {
        // Missing or null keys give 0, the empty string or 0.0 through BaseModel's getters, not an
        // exception.
        chapterId = getInt(jsonObject, "chapter_id");
        mediaId = getInt(jsonObject, "media_id");
        name = getString(jsonObject, "name");
        text = getString(jsonObject, "text");
        thumbnailURL = getString(jsonObject, "thumbnail_url");
        thumbnailCopyright = getString(jsonObject, "thumbnail_copyright");
        seconds = getDouble(jsonObject, "seconds");
        publish_start_at = getString(jsonObject, "publish_start_at");
        publish_end_at = getString(jsonObject, "publish_end_at");
        // The parse step must come after the publish strings are assigned.
        generate();
    }

    public void generate() {
        // An empty or unparseable string leaves the matching Date unchanged. After construction,
        // that means null.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        if (!TextUtils.isEmpty(publish_start_at)) {
            try {
                publishStartAtDate = sdf.parse(publish_start_at);
            } catch (ParseException e) {
            }
        }
        if (!TextUtils.isEmpty(publish_end_at)) {
            try {
                publishEndAtDate = sdf.parse(publish_end_at);
            } catch (ParseException e) {
            }
        }
    }

    /**
     * 現在担っているデータの配信期間が公開期間内であるか否かを返します。
     *
     * @return 現在の日時とセットされている公開日時の時点がアーカイブ公開期間内の場合のみtrueを返します
     */
    public boolean isAvailableForArchive() {
        boolean rtn;
        // With no parsed start time the chapter counts as available.
        if (publishStartAtDate == null) {
            rtn = true;
        } else {
            // Now is moved back 30 seconds. For a start time T, at T+20s the shifted time is
            // T−10s, giving false; at T+31s it is T+1s, giving true. The end date is not
            // consulted.
            Date currentDate = new Date(System.currentTimeMillis() - (1 * 1000 * 30));
            rtn = currentDate.after(publishStartAtDate);
        }
        return rtn;
    }

    @Override
    public LGChapter clone() {
        // Builds a new instance field by field and does not call super.clone(). The copy has an
        // empty text-only state until generate runs.
        LGChapter chapter = new LGChapter();
        chapter.chapterId = chapterId;
        chapter.name = name;
        chapter.text = text;
        chapter.thumbnailURL = thumbnailURL;
        chapter.thumbnailCopyright = thumbnailCopyright;
        chapter.seconds = seconds;
        chapter.mediaId = mediaId;
        chapter.publish_start_at = publish_start_at;
        chapter.publish_end_at = publish_end_at;
        // Re-parses the copied strings, since the Dates are not copied directly.
        chapter.generate();
        return chapter;
    }
}
