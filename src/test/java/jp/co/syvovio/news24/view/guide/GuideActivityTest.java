/*
 * Steps through the tutorial screen, once with its next button and once with its toolbar close
 * button; either way the screen finishes and starts MainActivity_. The Screens rule ends the
 * activity after each test.
 */
package jp.co.syvovio.news24.view.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import jp.co.syvovio.news24.R;
import jp.co.syvovio.news24.testing.Screens;
import jp.co.syvovio.news24.view.main.MainActivity_;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The tutorial. */
@RunWith(RobolectricTestRunner.class)
public class GuideActivityTest {

    @Rule
    public final Screens screens = new Screens();

    @Test
    public void nextStepsThroughTheFiveImagesAndTheLastOpensMain() {
        GuideActivity_ guide = screens.open(GuideActivity_.class);
        ImageView image = guide.findViewById(R.id.guide_image);
        TextView next = guide.findViewById(R.id.guide_next_btn);
        // The tutorial images in the order the steps show them.
        int[] images = {R.drawable.tutorial01, R.drawable.tutorial02, R.drawable.tutorial03, R.drawable.tutorial04, R.drawable.tutorial05};
        // Step 0 checks the first image as opened, and each later step clicks next once, so four
        // clicks reach the fifth image.
        for (int i = 0; i < images.length; i++) {
            if (i > 0) {
                next.performClick();
            }
            // The drawable's shadow records the resource it was created from, which identifies the
            // image shown.
            assertEquals(images[i], shadowOf(image.getDrawable()).getCreatedFromResId());
            // The button reads 次へ on steps 0 to 3 and 閉じる on the last.
            assertEquals(i < images.length - 1 ? "次へ" : "閉じる", next.getText().toString());
        }
        // The fifth click, on 閉じる, ends the tutorial.
        next.performClick();
        assertTrue(guide.isFinishing());
        assertEquals(MainActivity_.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theToolbarCloseButtonOpensMain() {
        GuideActivity_ guide = screens.open(GuideActivity_.class);
        assertEquals("使い方", ((TextView) guide.findViewById(R.id.toolbar_title)).getText().toString());
        // The left icon is hidden on this screen, which leaves guide_close_btn as the way out.
        assertEquals(View.GONE, guide.findViewById(R.id.toolbar_icon_left).getVisibility());
        View close = guide.findViewById(R.id.guide_close_btn);
        assertEquals(View.VISIBLE, close.getVisibility());
        close.performClick();
        assertTrue(guide.isFinishing());
        assertEquals(MainActivity_.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
    }
}
