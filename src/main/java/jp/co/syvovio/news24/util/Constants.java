/*
 * Holds shared string keys and small numbers: broadcast action names, Intent extra and map keys,
 * event and screen names, the main screen's page indexes, and an enum of data refresh kinds. Each
 * value is matched as an exact string or int where it is sent and where it is read, so changing
 * one changes every sender and reader together. The push service, for example, puts the
 * notification payload into its Intent under NEWS_TV_NOTIFY_MAP_KEY, and the reader must use the
 * same key to get it back.
 */
package jp.co.syvovio.news24.util;

/**
 * Every member is static, so no instance is ever needed to use these values.
 */
public class Constants {


    // 記事リストブロードキャストメッセージKEY
    public static final String ACTION_REFRESH = "jp.co.syvovio.news.view.main.Action_REFRESH";

    // ページ内遷移ブロードキャストメッセージKEY
    public static final String ACTION_PAGE_RELOAD = "jp.co.syvovio.news.view.main.Action_PAGE_RELOAD";

    // 記事リストブロードキャストリフレッシュ時のキーワード定義
    public static final String REFRESH_KEY = "refresh_key";

    // ブロードキャスト時リロード拠点指定ブロードキャストキー
    public static final String RELOAD_CATEGORY_KEY = "reload_categoryId";

    // 記事タイトル
    public static final String ARTICLE_TITLE = "article_title";

    // 選択したカテゴリーID
    public static final String CATEGORY_ID = "category_id";

    // カロゴリー名
    public static final String CATEGORY_NAME = "category_name";

    // 選択したChapterId
    public static final String CHAPTER_ID = "chapter_id";

    // Chapter名
    public static final String CHAPTER_NAME = "chapter_name";

    // ビデID
    public static final String VIDEO_ID = "video_id";

    // 選択した記事ID
    public static final String ARTICLE_ID = "article_id";

    // 選択したFromページのID
    public static final String ARTICLE_ID_FROM = "article_id_from";

    // 選択したToページのID
    public static final String ARTICLE_ID_TO = "article_id_to";

    // メディアID
    public static final String MEDIA_ID = "media_id";

    // 流通コードキーワード定義
    public static final String ORIENTATION = "orientation";

    // 記事の流通コード
    public static final String ARTICLE = "article";

    // 動画の流通コード
    public static final String LIVE = "live";

    // メイン画面生放送ページ
    public static final int LIVE_PAGE_INDEX = 0;

    // メイン画面記事ページ
    public static final int NEWS_PAGE_INDEX = 1;

    // メイン画面防災ページ
    public static final int PREVENTION_PAGE_INDEX = 2;

    // HOMEボタン押下Eventキーワード
    public static final String TAP_MENU = "tap_menu";

    // 記事タップEventキーワード
    public static final String TAP_TICKER = "tap_ticker";

    // 記事のタイトルキーワード定義
    public static final String TICKER_TITLE = "ticker_title";

    // 生放送のコントロル数値
    public static final String PLAY_LIVE_CONTROL = "play_live_control";

    // ツイート先キーワード定義
    public static final String SHARE_TO = "share_to";

    // Error発生Eventキーワード定義
    public static final String LOAD_ERROR = "load_error";

    // Home画面に戻るEventキーワード定義
    public static final String VIEW_SCREEN_COMPLETE = "view_screen_complete";

    // 生放送開始Eventキーワード定義
    public static final String PLAY_LIVE_START = "play_live_start";

    // 生放送サムネイルをタップEventキーワード定義
    public static final String PLAY_LIVE_THUMB = "play_live_thumb";

    // 生放送再生中につきEventキーワード定義
    public static final String PLAY_LIVE_BREAKING = "play_live_breaking";

    // ビデオ開始Eventキーワード定義
    public static final String PLAY_VOD_START = "play_vod_start";

    // ロード中Eventキーワード定義
    public static final String RELOAD = "reload";

    // 記事リスト画面キーワード定義
    public static final String VIEW_ARTICLE_LIST = "view_article_list";

    // 記事リスト画面ページ名
    public static final String ARTICLE_LIST_NAME = "articlelist";

    // 記事画面キーワード定義
    public static final String VIEW_ARTICLE = "view_article";

    // 設定画面ページ名
    public static final String SETTING_NAME = "setting";

    // プッシュ設定画面名
    public static final String PUSH_SETTING = "プッシュ通知設定";

    // 利用規約画面名
    public static final String USE_STATUTE = "利用規約";

    // プライバシーポリシー画面名
    public static final String PRIVACY_PROTECTION = "プライバシーポリシー";

    // よくある質問画面名
    public static final String COMMON_PROBLEM = "よくある質問";

    // ライセンス情報画面名
    public static final String AUTHORIZATION_INFORMATION = "ライセンス情報";

    // バージョン画面名
    public static final String VERSION_DRAWER = "バージョン";

    // 動画再生の種類を判断Eventキーワード定義
    public static final String SEEK_TYPE = "seek_type";

    // シェア先Eventキーワード定義
    public static final String SHARE = "share";

    // moveCategory 判定
    public static final String PUSH_ACTION_MOVE_TO_CATEGORY = "jp.co.syvovio.news.ACTION_MOVE_TO_CATEGORY";
    /**
     * This extra key is used alongside PUSH_ACTION_MOVE_TO_CATEGORY. Unlike the action it is a
     * short plain name, and it must match exactly on the sending and the receiving side.
     */
    public static final String PUSH_MOVE_CATEGORY_KEY = "moveToCategoryKey";

    // ウェブ遷移呼び先
    public static final String CONTENT_TYPE = "content_type";

    // 取扱説明書名
    public static final String TUTORIAL_NAME = "tutorial";

    // 利用規約名
    public static final String TERMS_NAME = "terms";

    // プライバシー名
    public static final String PRIVACY_NAME = "privacy";

    // よくある質問名
    public static final String FAQ_NAME = "faq";

    // 地震情報名
    public static final String EARTH_QUAKE_NAME = "earthquake";

    // 津波情報名
    public static final String TSUNAMI_NAME = "tsunami";

    // 台風情報名
    public static final String TYPHOON_NAME = "typhoon";

    // プッシュ通知名
    public static final String PUSH_NAME = "push";

    // 取扱説明書閲覧開始Eventキーワード
    public static final String TUTORIAL_BEGIN = "tutorial_begin";

    // 取扱説明書閲覧完了Eventキーワード
    public static final String TUTORIAL_COMPLETE = "tutorial_complete";

    // スプラッシュ画面名
    public static final String SPLASH_NAME = "splash";

    // ウェブ画面遷移key
    public static final String PUSH_WEB_KEY_TITLE = "push_web_key_title";
    /**
     * Title and URL go under two separate keys, so each one is put and read on its own, and a
     * value under one is never found under the other.
     */
    public static final String PUSH_WEB_KEY_URL = "push_web_key_url";

    // プッシュ設定して、トークンレス関連の処理
    public static final String MAP_KEY_LOGIN_USER_NAME = "username";
    /**
     * These are plain map keys, so the map reader must ask for exactly "username" and "password"
     * to find the values.
     */
    public static final String MAP_KEY_LOGIN_PASSWORD = "password";
    /**
     * Event names are plain strings. Renaming one makes it a different event to whatever records
     * it.
     */
    public static final String TOKEN_LESS_EVENT = "tokenless_open";
    public static final String PUSH_SET_ERROR_EVENT = "push_setting_error";

    // プッシュ・アーカイブの処理
    public static final String NEWS_TV_NOTIFY_MAP_KEY = "newsTvMapKey";
    /**
     * This key is distinct from NEWS_TV_NOTIFY_MAP_KEY, so a value put under one of them is not
     * found by looking up the other.
     */
    public static final String NEWS_TV_NOTIFY_BUNDLE_KEY = "newsTvBundleKey";

    //閲覧中記事遷移する場合、イベント
    public static final String VIEW_ARTICLE_RELOAD = "view_article_related";

    // データ更新イベント種別
    public enum DataRefreshEvent{
        /**
         * Constants keep their declaration order, so ordinal() runs from 0 for
         * KEY_PROFILE_DATA_UPDATED to 7 for KEY_TIMELINE_DATA_UPDATED. Inserting or reordering
         * entries shifts the ordinal of every later one, which matters anywhere ordinals are
         * stored or compared.
         */
        KEY_PROFILE_DATA_UPDATED,
        KEY_NOTICE_COUNT_UPDATED,
        KEY_NOTICE_DATA_UPDATED,
        KEY_CHANNEL_SLOTS_UPDATED,
        KEY_CHANNEL_DATA_UPDATED,
        KEY_TAGS_DATA_UPDATED,
        KEY_ARCHIVE_DATA_UPDATED,
        /**
         * Because this is the last entry, a new kind added after it leaves every existing ordinal
         * unchanged.
         */
        KEY_TIMELINE_DATA_UPDATED
    }

}
