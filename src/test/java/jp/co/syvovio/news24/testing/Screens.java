package jp.co.syvovio.news24.testing;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Activities a test starts (created, started, resumed, visible), ended after it as Android ends
 * them, so that none stays registered on the app-wide event buses for the next tests.
 */
public final class Screens extends ExternalResource {

    private final List<ActivityController<?>> started = new ArrayList<>();

    public <T extends Activity> ActivityController<T> start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        started.add(controller);
        return controller;
    }

    public <T extends Activity> T open(Class<T> type) {
        return start(type, null).get();
    }

    /** Pauses, stops and destroys it now. */
    public void end(ActivityController<?> controller) {
        started.remove(controller);
        controller.pause().stop().destroy();
    }

    /** Ends every activity still open, last started first; after each test, or when a test closes its screens. */
    @Override
    public void after() {
        while (!started.isEmpty()) {
            end(started.get(started.size() - 1));
        }
    }
}
