/*
 * Sets up the static settings of the API client, then shows the archive list fragment. The
 * settings are the context, debug mode, app id, a device code chosen by screen size, the API
 * endpoint and the browser user agent. All of them are set in onCreate before the fragment
 * transaction, so the fragment starts with them in place. The fragment reports share taps, list
 * scrolling and player events back through the listener interface. Share taps show a toast and the
 * other events are only logged, while the lifecycle overrides only call the superclass.
 */
package jp.melrovio.n24.activity;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.Toast;

import jp.melrovio.n24.R;
import jp.melrovio.n24.api.Logica;
import jp.melrovio.n24.api.LogicaApi;
import jp.melrovio.n24.fragment.ArchiveListFragment;
import jp.melrovio.n24.interfaces.OnChapterPlayerFragmentListener;
import jp.melrovio.n24.model.ChapterPlayerEvent;
import jp.melrovio.n24.model.LGChapter;
import jp.melrovio.n24.model.LGMedia;
import jp.melrovio.n24.util.LogicaLog;

public class ChapterPlayerActivity extends FragmentActivity implements OnChapterPlayerFragmentListener {
    private ArchiveListFragment mArchiveListFragment;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chapter_player);

        Logica.setContext(this);
        Logica.setDebugMode(true);
        Logica.setAppId(2);

        //*** Device Code ******************************
        // スマートフォンとタブレットでは、Logicaの判別用コードを変える
        final int deviceCode;
        // Masking screenLayout keeps only the size class: small and normal screens give 0, and
        // large or larger screens give 1.
        if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) < Configuration.SCREENLAYOUT_SIZE_LARGE) {
            deviceCode = 0;
        } else {
            deviceCode = 1;
        }

        // Trace: a phone has deviceCode 0, which sends 3; a tablet has deviceCode 1, which sends
        // 5.
        Logica.setDeviceCode((deviceCode == 0) ? 3 : 5);
        // 本番環境のAPIを参照する
        LogicaApi.setEndpoint("https://ntv-vcms.logica.io/api/v1/");
        // ブラウザのUser Agent
        String userAgent = new WebView(getApplicationContext()).getSettings().getUserAgentString();
        // A temporary WebView on the application context supplies the default browser user agent
        // string, which is then passed to the API client.
        LogicaApi.setUserAgent(userAgent);


        mArchiveListFragment = ArchiveListFragment.getInstance();

        // The fragment replaces whatever is in the container and is tagged with
        // ArchiveListFragment.TAG, so it can be looked up by that tag later.
        FragmentTransaction     tr = getSupportFragmentManager().beginTransaction()
                .replace(R.id.chapter_player_fragment_area, mArchiveListFragment, ArchiveListFragment.TAG);

        tr.commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    @Override
    public void onClickShareButtonAtN24(@Nullable LGMedia playingMedia, @Nullable LGChapter playingChapter) {
        // With both media and chapter, the toast shows the chapter name. With media only, it shows
        // a breaking label and the media name. In every other case no toast is shown.
        if (playingMedia != null && playingChapter != null) {
            Toast.makeText(getApplicationContext(), "再生中 : " + playingChapter.name, Toast.LENGTH_SHORT).show();
        } else if (playingMedia != null) {
            Toast.makeText(getApplicationContext(), "ブレイキング再生中 : " + playingMedia.name, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onScrollStateChangedAtN24(RecyclerView recyclerView, int newState) {
        // Scroll and player events are only logged here, with no other effect.
        LogicaLog.d("onScrollStateChangedAtN24", newState+"");
    }

    @Override
    public void onScrolledAtN24(RecyclerView recyclerView, int dx, int dy) {
        LogicaLog.d("onScrolledAtN24", "dx : "+dx+" dy : " + dy);
    }

    @Override
    public void onEventAtN24(ChapterPlayerEvent chapterPlayerEvent) {
        LogicaLog.d("onEventAtN24", chapterPlayerEvent.toString());
    }
}
