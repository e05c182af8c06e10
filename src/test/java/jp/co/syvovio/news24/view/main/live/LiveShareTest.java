/*
 * Checks the live tab's share sheet in a MainActivity_ built directly with Robolectric. It first
 * registers the three share apps as installed and loads the app config so the hash tag is known.
 * It then waits for the live player to play media 100 and hold a first chapter, and opens the
 * sheet from the chapter share button. Each app button must start an ACTION_SEND aimed at its
 * package, copy must fill the clipboard and raise a toast, and cancel must dismiss the sheet. The
 * activity is taken down through its controller at the end.
 */
package jp.co.syvovio.news24.view.main.live;

import static jp.melrovio.n24.PlayerTesting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ApplicationInfo;

import jp.co.syvovio.news24.R;
import jp.co.syvovio.news24.data.repository.NewsDataRepository;
import jp.co.syvovio.news24.testing.Stub;
import jp.co.syvovio.news24.view.main.MainActivity_;
import jp.melrovio.n24.fragment.ChapterPlayerFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The live tab's share button opens the share sheet inside MainActivity_. */
@RunWith(RobolectricTestRunner.class)
public class LiveShareTest {

    @BeforeClass
    public static void startStub() {
        // Started once before the test; the config, the stream and the chapters all come from it.
        Stub.start();
    }

    /** LINE / Facebook / Twitter get "title\nurl\nhashTag", copy puts the URL on the clipboard, cancel closes the sheet. */
    @Test
    public void shareSheetSendsToEachAppCopiesAndCancels() {
        Application app = RuntimeEnvironment.getApplication();
        String[] apps = {"jp.naver.line.android", "com.facebook.katana", "com.twitter.android"};
        for (String name : apps) {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = name;
            // Gives the package manager an installed package under each name, so the sheet has an
            // app to aim each intent at.
            shadowOf(app.getPackageManager()).installPackage(info);
        }
        // the hash tag comes with the app config, as at the launch
        NewsDataRepository.sHashTag = null;
        // Clearing the static first means the wait below ends only once this fetch has set it, not
        // on a value left by an earlier test.
        NewsDataRepository.getInstance(app).getVersionName(this);
        waitFor("the config", () -> NewsDataRepository.sHashTag != null);

        // setup takes the activity through create, start and resume; with no Screens rule in this
        // class, the controller is kept for the teardown at the end.
        ActivityController<MainActivity_> controller = Robolectric.buildActivity(MainActivity_.class).setup();
        MainActivity_ main = controller.get();
        LiveFragment live = main.findFragment(LiveFragment_.class);
        // The player is a child fragment of the live tab, looked up by its container id.
        ChapterPlayerFragment player = (ChapterPlayerFragment) live.getChildFragmentManager().findFragmentById(R.id.live_player);
        // while the linear stream plays, the share is the newest archive media with its top chapter
        waitFor("the stream and the chapters", () -> player.getPlayingMediaId() == 100 && player.getFirstChapter() != null);
        main.findViewById(R.id.chapter_share_button).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());

        // Media 103 with chapter 1033, the archive and chapter picked while stream 100 plays, not
        // the stream itself.
        String url = "ntvnews24://live?m=103&c=1033";
        int[] buttons = {R.id.share_big_line, R.id.share_big_facebook, R.id.share_big_twitter};
        // buttons and apps share one order, so button i must send to package apps[i].
        for (int i = 0; i < 3; i++) {
            sheet.findViewById(buttons[i]).performClick();
            // Each call consumes one started intent, so round i reads only what button i started.
            Intent sent = shadowOf(main).getNextStartedActivity();
            assertEquals(Intent.ACTION_SEND, sent.getAction());
            assertEquals(apps[i], sent.getPackage());
            assertEquals("ニュース24 ライブ配信中\n" + url + "\n#news24", sent.getStringExtra(Intent.EXTRA_TEXT));
        }

        sheet.findViewById(R.id.share_big_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(url, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // The copy also confirms itself with a toast showing the copied-notice string.
        assertEquals(app.getString(R.string.notice_copy_over), ShadowToast.getTextOfLatestToast());

        sheet.findViewById(R.id.include_news_big_cancel).performClick();
        assertFalse(sheet.isShowing());
        // Ends the activity's lifecycle within the test, since it was built outside any rule.
        controller.pause().stop().destroy();
    }
}
