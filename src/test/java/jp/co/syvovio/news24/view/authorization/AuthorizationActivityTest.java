package jp.co.syvovio.news24.view.authorization;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;


import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import jp.co.syvovio.news24.R;
import jp.co.syvovio.news24.testing.Screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AuthorizationActivityTest {

    @Rule
    public final Screens screens = new Screens();

    /** The drawer's licence item starts the screen; it shows copyrights.txt under its title, back leaves. */
    @Test
    public void showsCopyrightsUnderTitleAndBackFinishes() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = AuthorizationActivity_.intent(app).get();
        AuthorizationActivity_ activity = screens.start(AuthorizationActivity_.class, intent).get();

        String copyrights;
        // Read from the same asset the screen shows, so the comparison below is exact.
        try (InputStream in = app.getAssets().open("copyrights.txt")) {
            copyrights = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // Rules out an empty or unrelated asset, which would make the equality below pass without
        // showing anything useful.
        assertTrue(copyrights.contains("Apache License 2.0"));
        assertEquals(app.getString(R.string.authorization_information_drawer_title),
                ((TextView) activity.findViewById(R.id.toolbar_title)).getText().toString());
        assertEquals(copyrights, ((TextView) activity.findViewById(R.id.authorization_text)).getText().toString());
        // The toolbar's refresh icon must be hidden on this screen.
        assertEquals(View.GONE, activity.findViewById(R.id.toolbar_refresh).getVisibility());

        // The left toolbar icon acts as back and finishes the activity.
        activity.findViewById(R.id.toolbar_icon_left).performClick();
        assertTrue(activity.isFinishing());
    }
}
