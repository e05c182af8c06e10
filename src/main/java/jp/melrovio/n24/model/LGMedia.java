/*
 * Models a media item built from JSON. It picks the HLS stream URL from the sources array, takes
 * tags from values.extract_type, and parses its publish times into Dates through generate.
 * setChapters later attaches chapters whose mediaId matches, keeping them in a TreeMap by chapter
 * id and exposing them as a list in descending id order. Availability compares now, minus 10
 * seconds, with the start Date; the tag checks compare exact strings.
 */
package jp.melrovio.n24.model;

import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeMap;

/**
 * メディア情報を表すモデルクラスです。
 */
public class LGMedia extends BaseModel implements Serializable {
    private static final long serialVersionUID = 128505462422169625L;
    transient Date publishStartAtDate;
    transient Date publishEndAtDate;
    /**
     * チャプター明細に相当するハッシュマップ
     */
    public TreeMap<Integer, LGChapter> chapterHash = new TreeMap<>();
    /**
     * メディアID
     */
    public int media_id;
    /**
     * メディア名
     */
    public String name;
    /**
     * ダイレクトアクセス許可
     */
    public boolean allow_direct_access_flg;
    /**
     * 動画のサムネイル画像
     */
    public String thumbnail_url;
    /**
     * メディア公開開始日時
     */
    public String publish_start_at;
    /**
     * メディア公開終了日時
     */
    public String publish_end_at;
    /**
     * メディア上のURL
     */
    public String url;

    /**
     * タグ
     */
    public String tags;

    /**
     * 所属しているチャプター情報
     */
    public ArrayList<LGChapter> chapters;

    /**
     * コンストラクタ
     *
     * @param jsonObject インスタンスを作成するのに必要なJSONデータ
     */
    public LGMedia(JsonObject jsonObject) {
        media_id = getInt(jsonObject, "media_id");
        name = getString(jsonObject, "name");
        allow_direct_access_flg = getBoolean(jsonObject, "allow_direct_access_flg");
        thumbnail_url = getString(jsonObject, "thumbnail_url");
        publish_start_at = getString(jsonObject, "publish_start_at");
        publish_end_at = getString(jsonObject, "publish_end_at");
        // When authenticate_flg is a primitive, it overrides allow_direct_access_flg with its
        // inverse; true authentication means no direct access.
        if (jsonObject.get("authenticate_flg") != null && jsonObject.get("authenticate_flg").isJsonPrimitive()) {
            boolean authenticate_flg = getBoolean(jsonObject, "authenticate_flg");
            allow_direct_access_flg = !authenticate_flg;
        }
        if (jsonObject.get("sources") != null && jsonObject.get("sources").isJsonArray()) {
            JsonArray jsonArray = jsonObject.getAsJsonArray("sources");
            for (int i = 0; i < jsonArray.size(); i++) {
                if (jsonArray.get(i).isJsonObject()) {
                    JsonObject sourceObject = jsonArray.get(i).getAsJsonObject();
                    if (sourceObject.get("format") != null && sourceObject.get("format").isJsonPrimitive()) {
                        String format = getString(sourceObject, "format");
                        if (!TextUtils.isEmpty(format)) {
                            // Only the exact spellings "HLS" and "hls" match. The first matching
                            // source wins; if none match, url stays null.
                            if ("HLS".equals(format) || "hls".equals(format)) {
                                url = getString(sourceObject, "url");
                                break;
                            }
                        }
                    }
                }
            }
        }
        // tags stays null when values is absent or not an object, and the tag checks then return
        // false.
        if (jsonObject.get("values") != null && jsonObject.get("values").isJsonObject()) {
            JsonObject valuesObject = jsonObject.getAsJsonObject("values");
            tags = getString(valuesObject, "extract_type");
        }
        generate();
    }

    /**
     * インスタンスとの比較を行います。
     *
     * @param meta 比較するインスタンス
     * @return 比較結果１（同じだったらtrue）
     */
    public boolean isEqualToMeta(LGMedia meta) {
        // Two media count as equal on media_id alone; all other fields are ignored.
        if (meta == null) {
            return false;
        } else if (this.media_id == meta.media_id) {
            return true;
        } else {
            return false;
        }
    }

    public void generate() {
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
        if (publishStartAtDate == null) {
            rtn = true;
        } else {
            // The margin is 10 seconds here, against 30 in LGChapter. For a start time T,
            // availability begins just after T+10s.
            Date currentDate = new Date(System.currentTimeMillis() - (1 * 1000 * 10));
            rtn = currentDate.after(publishStartAtDate);
        }
        return rtn;
    }

    /**
     * タグがarchiveか否かを返します。
     *
     * @return tagsがarchiveのときにtrueが返却されます。
     */
    public boolean isTargetTagsArchive() {
        // An exact, case-sensitive match; a null or empty tags value gives false.
        return !TextUtils.isEmpty(tags) ? ("archive".equals(tags)) : false;
    }

    /**
     * タグがbreaking_newsか否かを返します。
     *
     * @return tagsがbreaking_newsのときにtrueが返却されます。
     */
    public boolean isTargetTagsBreakingNews() {
        return !TextUtils.isEmpty(tags) ? ("breaking_news".equals(tags)) : false;
    }

    /**
     * 所属しているチャプターのセットを行います。
     *
     * @param chapterList セットするチャプター情報。メディアIDが一致したもののみ有効となります。
     */
    public void setChapters(ArrayList<LGChapter> chapterList) {
        // Chapters from other media are skipped. A repeated chapterId replaces the earlier chapter
        // in the map.
        for (LGChapter chapter : chapterList) {
            if (chapter.mediaId == media_id) {
                chapterHash.put(chapter.chapterId, chapter);
            }
        }
        // The list is rebuilt from the whole map, including entries kept from earlier calls.
        chapters = new ArrayList<>();
        Set<Integer> keySet = chapterHash.keySet();
        Iterator<Integer> iterator = keySet.iterator();
        while (iterator.hasNext()) {
            Integer key = iterator.next();
            LGChapter tempChapter = chapterHash.get(key);
            chapters.add(tempChapter);
        }
        // The map iterates in ascending id order, so reversing gives descending order. For ids 3,
        // 1, 2 the map holds 1, 2, 3 and chapters becomes 3, 2, 1.
        Collections.reverse(chapters);
    }
}
