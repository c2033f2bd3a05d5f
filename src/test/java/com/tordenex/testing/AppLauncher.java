/*
 * Runs the whole app under Robolectric from its launcher activity. It opens each screen the app
 * starts, in turn, and prints the one it settles on. Each hop waits up to five seconds, idling the
 * main looper and completing HostDownloads on every pass. It takes the first intent started from
 * the application context or the current activity. The loop stops after ten hops or when nothing
 * new starts. Then every visible TextView of the final screen is printed with its resource id and
 * its text, or its hint when the text is empty.
 */
package com.tordenex.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/**
 * The start command (README): runs the app under Robolectric from its launcher activity, follows
 * each screen it opens, and prints the screen it reaches. Not one of the tests (surefire's default
 * names leave it out); run it by name.
 */
public class AppLauncher extends AppTest {

    @Test
    public void start() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0);
        // When several activities resolve, the first one is used.
        String name = found.isEmpty() ? null : found.get(0).activityInfo.name;
        if (name == null) {
            throw new AssertionError("no launcher activity in the manifest");
        }
        launcher.setClassName(RuntimeEnvironment.getApplication(), name);
        Activity screen = open(launcher);
        // Follow the screens the app opens, as the system would, until it settles.
        for (int i = 0; i < 10; i++) {
            Activity current = screen;
            Intent next = null;
            long end = System.currentTimeMillis() + 5000;
            // Each pass runs pending main-thread work, finishes downloads, and then checks intents
            // started from the application context before those started from the current activity.
            while (next == null && System.currentTimeMillis() < end) {
                shadowOf(android.os.Looper.getMainLooper()).idle();
                HostDownloads.completeAll();
                next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                if (next == null) {
                    next = shadowOf(current).getNextStartedActivity();
                }
                // The short sleep gives background work time to post results before the next pass.
                Thread.sleep(20);
            }
            if (next == null) {
                // Five seconds without a new start means the app has settled on this screen.
                break;
            }
            screen = open(next);
        }
        System.out.println("Screen reached: " + screen.getClass().getName());
        print(screen.getWindow().getDecorView(), "  ");
    }

    private static Activity open(Intent intent) throws Exception {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        System.out.println("Opened " + type.getName());
        return controller.get();
    }

    private static void print(View view, String indent) {
        // Hidden views are skipped together with everything inside them.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            // Views whose id is not positive have no resource entry name, so they print an empty
            // id.
            String id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
            System.out.println(indent + view.getClass().getSimpleName() + " " + id + ": \"" + text + "\""
                    + (hint != null && text.length() == 0 ? " (hint \"" + hint + "\")" : ""));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Children are printed with the same indent, so the output is a flat list in tree
                // order.
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
