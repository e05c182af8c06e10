package jp.melrovio.n24.activity;

import static jp.melrovio.n24.PlayerTesting.requested;
import static jp.melrovio.n24.PlayerTesting.tapRow;
import static jp.melrovio.n24.PlayerTesting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import jp.co.syvovio.news24.testing.Screens;
import jp.co.syvovio.news24.testing.Stub;
import jp.melrovio.n24.R;
import jp.melrovio.n24.fragment.ChapterPlayerFragment;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 19: the library's archive screen lists the archive media of the video API; a tap opens a player. */
@RunWith(RobolectricTestRunner.class)
public class ChapterPlayerActivityTest {

    @Rule
    public final Screens screens = new Screens();

    @BeforeClass
    public static void server() {
        Stub.start();
    }

    @Test
    public void listsArchiveMediaAndOpensAPlayerOnTap() {
        int since = Stub.requests().size();
        ChapterPlayerActivity activity = screens.open(ChapterPlayerActivity.class);
        RecyclerView list = activity.findViewById(R.id.archive_list_recycler_view);

        waitFor("the archive list", () -> list.getAdapter().getItemCount() == 4);
        assertTrue(requested(since, "ntv-vcms.logica.io/api/v1/medias?tags=archive&app_id=2&device_code=3"));
        waitFor("the rows laid out", () -> list.findViewHolderForAdapterPosition(1) != null);
        assertEquals("4月2日 昼のニュース", ((TextView) list.findViewHolderForAdapterPosition(1).itemView
                .findViewById(R.id.media_list_title)).getText().toString());
        tapRow(list, 1);

        waitFor("the player fragment", () -> {
            Fragment player = activity.getSupportFragmentManager().findFragmentByTag(ChapterPlayerFragment.TAG);
            return player != null && player.isResumed();
        });
        waitFor("its linear stream from the same API", () -> requested(since, "ntv-vcms.logica.io/api/v1/medias?limit=1&tags=linear"));
    }
}
