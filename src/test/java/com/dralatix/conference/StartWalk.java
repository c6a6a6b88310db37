package com.dralatix.conference;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dralatix.LegacyToastShadow;
import com.dralatix.ita.napaexpo2015.R;
import com.dralatix.server.ConferenceServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * The start command: runs the launcher, follows each activity the app starts and prints every screen
 * reached (activity, title, visible texts). With OPEN=&lt;title&gt; in the environment, it then taps the
 * home-screen item of that title and follows on. The conference-server replacement runs meanwhile, and the
 * services the app starts (the data update) run against it. Run: OPEN=Speakers mvn -q test -Dtest=StartWalk
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LegacyToastShadow.class)
public class StartWalk {

    @Test
    public void walk() throws Exception {
        ConferenceServer server = ConferenceServer.start();
        try {
            walkAndOpen();
        } finally {
            server.stop();
        }
    }

    private void walkAndOpen() throws Exception {
        Activity home = walkFromLauncher(true);
        String open = System.getenv("OPEN");
        if (home != null && open != null && !open.isEmpty()) {
            View item = findOnPages(home, open);
            if (item == null) {
                System.out.println("No item titled " + open + " on the home screen");
                return;
            }
            while (!item.isClickable() && item.getParent() instanceof View) {
                item = (View) item.getParent();
            }
            item.performClick();
            follow(home, true);
        }
    }

    /**
     * Starts TheStartActivity and follows the activities started until none is; returns the last one.
     */
    public static Activity walkFromLauncher(boolean print) throws Exception {
        Activity activity = Robolectric.buildActivity(TheStartActivity.class).setup().get();
        settle();
        if (print) {
            print(activity);
        }
        return follow(activity, print);
    }

    /** Follows the activities started from here on, printing each; returns the last one. */
    public static Activity follow(Activity current, boolean print) throws Exception {
        for (int i = 0; i < 20; i++) {
            settle();
            runStartedServices();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next == null || next.getComponent() == null) {
                break;
            }
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            current = Robolectric.buildActivity(type, next).setup().get();
            settle();
            if (print) {
                print(current);
            }
        }
        return current;
    }

    /** Runs the services the app started, each to the end of its start command's work. */
    public static void runStartedServices() throws Exception {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
            Robolectric.buildService(type, intent).create().startCommand(0, 1);
            settle();
        }
    }

    /** Lets background tasks finish and the main looper run what they post. */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 40; i++) {
            idle();
            Thread.sleep(25);
        }
        idle();
    }

    private static void idle() {
        try {
            shadowOf(Looper.getMainLooper()).idle();
        } catch (IllegalStateException e) {
            // Robolectric gives all receivers of an ordered broadcast one result to finish, and refuses the second
            // finish (the update service's "updateCompleted" has two receivers on the home screen); the looper goes on.
            System.out.println("   (" + e.getMessage() + ")");
        }
    }

    public static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getName() + " | " + activity.getTitle());
        for (String text : visibleTexts(activity.getWindow().getDecorView())) {
            System.out.println("   " + text);
        }
    }

    public static List<String> visibleTexts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /** Finds the item of that title on the home screen, turning its icon pages until it shows. */
    private static View findOnPages(Activity home, String title) throws InterruptedException {
        View item = findText(home.getWindow().getDecorView(), title);
        ViewPager pager = (ViewPager) home.findViewById(R.id.horizontalPager);
        for (int page = 0; item == null && pager != null && page < pager.getAdapter().getCount(); page++) {
            pager.setCurrentItem(page);
            settle();
            item = findText(home.getWindow().getDecorView(), title);
        }
        return item;
    }

    public static View findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
