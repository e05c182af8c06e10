/*
 * Shows the media tagged "archive" in a vertical list and opens a chapter player for the one the
 * user taps. Once the view exists, listLoad requests medias with tags=archive and adds each JSON
 * object in the "medias" array to the adapter as an LGMedia. The progress bar is hidden after any
 * response or failure. A tap builds a ChapterPlayerFragment for that media, gives it a config URL
 * and swaps it into chapter_player_fragment_area with a back-stack entry.
 */
package jp.melrovio.n24.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

import jp.melrovio.n24.R;
import jp.melrovio.n24.adapter.ChapterListAdapter;
import jp.melrovio.n24.api.LogicaApi;
import jp.melrovio.n24.interfaces.OnChapterPlayerFragmentListener;
import jp.melrovio.n24.interfaces.OnRecyclerViewClickListener;
import jp.melrovio.n24.model.ChapterPlayerEvent;
import jp.melrovio.n24.model.LGChapter;
import jp.melrovio.n24.model.LGMedia;
import jp.melrovio.n24.util.JsonParseUtil;
import jp.melrovio.n24.util.LogicaLog;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 *
 *
 * BackNumberListFragment
 *
 **/

public class ArchiveListFragment extends Fragment {
    /**
     * Used as the tag when the fragment is added by a manager.
     */
    public static final String TAG = ArchiveListFragment.class.getSimpleName();

    /**
     * Sets an empty argument bundle. The fragment reads no arguments.
     */
    public static ArchiveListFragment getInstance(){
        ArchiveListFragment archiveFragment = new ArchiveListFragment();
        Bundle bundle = new Bundle();
        archiveFragment.setArguments(bundle);
        return archiveFragment;
    }

    private ProgressBar loadingProgressbar;
    private RecyclerView archiveListRecyclerView;
    private ChapterListAdapter chapterListAdapter;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view;
        view = inflater.inflate(R.layout.fragment_archive, container, false);
        loadingProgressbar = (ProgressBar)view.findViewById(R.id.loading_progress_bar);

        this.archiveListRecyclerView = (RecyclerView)view.findViewById(R.id.archive_list_recycler_view);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        this.archiveListRecyclerView.setLayoutManager(layoutManager);
        this.chapterListAdapter = new ChapterListAdapter();
        this.archiveListRecyclerView.setAdapter(this.chapterListAdapter);

        // バックナンバーを押した時
        this.chapterListAdapter.setOnRecyclerViewClickListener(new OnRecyclerViewClickListener() {
            @Override
            public void onRecyclerViewClick(Object object) {
                // Only LGMedia items open a player. Any other clicked object is ignored.
                if(object instanceof LGMedia){
                    // タップした項目がアーカイブ動画だと判断してchapterPlayerFragmentを作成
                    LGMedia media = (LGMedia)object;
                    ChapterPlayerFragment chapterPlayerFragment = ChapterPlayerFragment.getInstanceWithMediaId(media.media_id, false);
                    // Player events are only written to the log. Share and scroll callbacks do
                    // nothing here.
                    chapterPlayerFragment.setOnChapterPlayerFragmentListener(new OnChapterPlayerFragmentListener() {
                        @Override
                        public void onEventAtN24(ChapterPlayerEvent chapterPlayerEvent) {
                            LogicaLog.d("onEventAtN24", chapterPlayerEvent.toString());
                        }

                        @Override
                        public void onClickShareButtonAtN24(LGMedia playingMedia, LGChapter playingChapter) {

                        }

                        @Override
                        public void onScrolledAtN24(RecyclerView recyclerView, int dx, int dy) {

                        }

                        @Override
                        public void onScrollStateChangedAtN24(RecyclerView recyclerView, int newState) {

                        }
                    });
                    // Set before the transaction is committed, so the value is already in place
                    // when the new fragment's lifecycle runs.
                    chapterPlayerFragment.setConfigUrl("https://config.example/staging/app/",true);

                    // chapterPlayerFragmentを置き換え
                    getActivity().getSupportFragmentManager().beginTransaction()
                            .replace(R.id.chapter_player_fragment_area, chapterPlayerFragment, ChapterPlayerFragment.TAG)
                            // backキーを押した時にFragmentが戻るようにする
                            .addToBackStack(null)
                            .commit();
                }
            }
        });

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Loads here, after onCreateView has created the adapter and progress bar that the
        // callbacks use.
        this.listLoad();
    }


    /**
     * archiveタグを持っているMediaの一覧を取得する
     */
    private void listLoad(){
        // Together with the ids LogicaApi appends, this becomes
        // medias?tags=archive&app_id=…&device_code=….
        Map<String, String> archiveMediaParams = new HashMap<>();
        archiveMediaParams.put("tags", "archive");
        LogicaApi.requestMedia(archiveMediaParams, new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                // The body is read only when JsonParseUtil.isJsonObject accepts the response.
                // Otherwise the list stays as it was.
                if ( JsonParseUtil.isJsonObject(response) ) {
                    JsonObject jsonObject = response.body().getAsJsonObject();
                    // A missing or non-array "medias" key adds nothing and skips the notify.
                    if ( jsonObject.get("medias") != null && jsonObject.get("medias").isJsonArray() ) {
                        JsonArray mediaJsonArray = jsonObject.getAsJsonArray("medias");
                        // Elements that are not objects are skipped. For example, [{…}, 5, {…}]
                        // adds two items.
                        for( int i = 0; i < mediaJsonArray.size(); i++ ) {
                            if( mediaJsonArray.get(i).isJsonObject() ) {
                                // The adapter is not cleared first, so each load appends after any
                                // items already there.
                                LGMedia addMedia = new LGMedia(mediaJsonArray.get(i).getAsJsonObject());
                                // RecyclerViewにMediaを追加していく
                                chapterListAdapter.add(addMedia);
                            }
                        }
                        // One refresh after the loop instead of one for each add.
                        chapterListAdapter.notifyDataSetChanged();
                    }
                }
                // Runs for every response, including HTTP error statuses, so the spinner never
                // stays visible.
                loadingProgressbar.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                // Error
                loadingProgressbar.setVisibility(View.INVISIBLE);
            }
        });
    }
}
