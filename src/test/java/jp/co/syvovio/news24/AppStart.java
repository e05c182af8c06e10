/*
 * Drives the app screen by screen inside Robolectric. It resolves the launcher activity through
 * the package manager and builds each activity from a stack of intents. For each one it pumps the
 * main looper for up to six seconds while collecting the activities it starts, prints and renders
 * the screen, then pushes the app's own started intents for the next round. show and printTexts
 * read the window's decor view, so each report reflects the state the wait left. At most ten
 * screens are visited, which bounds the loop even when screens keep starting one another.
 */
package jp.co.syvovio.news24;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import jp.co.syvovio.news24.testing.Stub;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (README: mvn -B test -Dtest=AppStart), not a test: with the stub server up, launches
 * the launcher activity of the manifest the way Android does, lets its timers and network run,
 * follows every activity it starts (the one started last, on top, first), and for each screen
 * prints its title and visible texts and writes target/screen-N-Name.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        // The stub server is started before any activity is built, because setup runs onCreate and
        // a screen's first requests can go out at once.
        Stub.start();
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        // The class comes from resolveActivity, so the run begins at whatever activity the
        // manifest marks as launcher.
        launch.setClassName(app, app.getPackageManager().resolveActivity(launch, 0).activityInfo.name);
        // Mirrors a launcher start, where the first activity begins a new task.
        launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Used as a stack: push and pop both work at the head, so the intent pushed last is
        // visited next.
        Deque<Intent> pending = new ArrayDeque<>();
        pending.push(launch);
        // Counts visited activities and caps them at ten. For example, a launch screen that starts
        // one other screen gives round 1 showing it and pushing one intent, round 2 popping and
        // showing that one, and then the stack is empty.
        for (int screen = 1; !pending.isEmpty() && screen <= 10; screen++) {
            Intent intent = pending.pop();
            // setup drives the activity through create, start and resume and makes it visible, so
            // it is fully on screen before the wait.
            Activity activity = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                    .setup().get();
            // Timers and network run on their own threads; the main looper and its clock follow.
            List<Intent> started = new ArrayList<>();
            // Six seconds of wall time in 50 ms steps, about 120 rounds. Each round advances the
            // looper clock by 50 ms and sleeps 50 ms so work on other threads can post back.
            for (long end = System.currentTimeMillis() + 6000; System.currentTimeMillis() < end; ) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                Thread.sleep(50);
                // Drains every start recorded since the previous round. getNextStartedActivity
                // removes each intent it returns, so none is collected twice.
                for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
                    started.add(next);
                }
                // An activity that finishes ends its wait early instead of idling out the full six
                // seconds.
                if (activity.isFinishing()) {
                    break;
                }
            }
            show(screen, activity);
            // started holds the newest first; that one is on top, so it is shown first.
            for (int i = started.size() - 1; i >= 0; i--) {
                Intent next = started.get(i);
                // An implicit intent has no component, so the whole intent is printed instead of a
                // class name.
                System.out.println("  starts " + (next.getComponent() != null ? next.getComponent().getShortClassName() : next));
                // Only intents aimed at this app's package are followed. Those without a component
                // or for other apps are only printed.
                if (next.getComponent() != null && next.getComponent().getPackageName().equals(app.getPackageName())) {
                    pending.push(next);
                }
            }
        }
    }

    private static void show(int screen, Activity activity) throws Exception {
        String name = activity.getClass().getSimpleName();
        TextView toolbarTitle = activity.findViewById(R.id.toolbar_title);
        // A non-empty toolbar_title takes precedence. Otherwise the activity's own title is
        // printed.
        CharSequence title = toolbarTitle != null && toolbarTitle.length() > 0 ? toolbarTitle.getText() : activity.getTitle();
        System.out.println("== screen " + screen + ": " + name + ", title \"" + title + "\"");
        View root = activity.getWindow().getDecorView();
        printTexts(root);
        // The bitmap matches the decor view's laid-out size. Under the qualifiers
        // w360dp-h640dp-xhdpi (density 2), the screen is 720 by 1280 pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // target must already exist, since FileOutputStream does not create directories.
        File file = new File("target", "screen-" + screen + "-" + name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  screenshot " + file);
    }

    private static void printTexts(View view) {
        // isShown checks every ancestor, so a hidden view and its whole subtree are skipped.
        if (!view.isShown()) {
            return;
        }
        // Buttons and edit fields are TextViews too, so their text is printed as well. An empty
        // text prints nothing.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  | " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
