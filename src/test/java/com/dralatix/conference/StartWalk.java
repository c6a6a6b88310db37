package com.dralatix.conference;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.VideoView;

import com.dralatix.LegacyToastShadow;
import com.dralatix.common.VideoPlayActivity;
import com.dralatix.ita.napaexpo2015.R;
import com.dralatix.server.ConferenceServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The start command: runs the launcher, follows each activity the app starts and prints every screen
 * reached (activity, title, visible texts). With OPEN=&lt;title&gt; in the environment, it then taps the
 * home-screen item of that title and follows on (a path of steps: see walkAndOpen). The conference-server
 * replacement runs meanwhile, and the services the app starts (the data update) run against it. Run: OPEN=Speakers mvn -q test -Dtest=StartWalk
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

    /**
     * OPEN is a path of steps separated by "&gt;", each taken on the screen the one before reached: "id=text" types
     * the text into the view of that id name (the open dialog's first), or else sends it as a field of the page the
     * dialog's web view shows; "back" presses Back; "hold text" long-presses the list row of that text; any other step
     * taps the home-screen item, text, view id name, dialog button or menu item of that name.
     */
    private void walkAndOpen() throws Exception {
        Activity current = walkFromLauncher(true);
        String open = System.getenv("OPEN");
        for (String step : open == null || open.isEmpty() || current == null ? new String[0] : open.split(">")) {
            step = step.trim();
            int equals = step.indexOf('=');
            Dialog shown = ShadowDialog.getLatestDialog();
            shown = shown != null && shown.isShowing() ? shown : null;
            if (equals > 0) {
                View field = shown != null ? shown.findViewById(idOf(step.substring(0, equals))) : null;
                field = field != null ? field : current.findViewById(idOf(step.substring(0, equals)));
                if (field instanceof TextView) {
                    ((TextView) field).setText(step.substring(equals + 1));
                    continue;
                }
                // a field of the page the dialog's web view shows: the form is sent, and the page's answer followed
                WebView web = (WebView) shown.findViewById(R.id.qmWebViewWebView);
                HttpURLConnection page = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl() + "&" + step).openConnection();
                page.setInstanceFollowRedirects(false);
                shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, page.getHeaderField("Location"));
                current = follow(current, true);
                continue;
            }
            if (step.equals("back")) {
                current.onBackPressed();
                current = follow(current, true);
                print(current);
                continue;
            }
            boolean hold = step.startsWith("hold ");
            step = hold ? step.substring(5) : step;
            View item = shown != null ? findText(shown.getWindow().getDecorView(), step) : null;
            item = item != null ? item : findOnPages(current, step);
            item = item != null || idOf(step) == 0 ? item : current.findViewById(idOf(step));
            if (item == null && !clickMenuItem(current, step)) {
                System.out.println("No item titled " + step + " on " + current.getClass().getName());
                return;
            }
            while (item != null && !item.isClickable() && item.getParent() instanceof View && !(item.getParent() instanceof AdapterView)) {
                item = (View) item.getParent();
            }
            if (item != null && item.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) item.getParent();
                int position = list.getPositionForView(item);
                if (hold) {
                    list.getOnItemLongClickListener().onItemLongClick(list, item, position, list.getItemIdAtPosition(position));
                } else {
                    list.performItemClick(item, position, list.getItemIdAtPosition(position));
                }
            } else if (item != null) {
                item.performClick();
            }
            Activity before = current;
            current = follow(current, true);
            if (current == before) {
                print(current);
            }
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                System.out.println("   dialog: " + visibleTexts(dialog.getWindow().getDecorView()));
            }
        }
    }

    private static int idOf(String name) {
        return RuntimeEnvironment.getApplication().getResources().getIdentifier(name, "id", RuntimeEnvironment.getApplication().getPackageName());
    }

    /** Taps the visible options-menu item of that title, if the screen has one. */
    public static boolean clickMenuItem(Activity activity, String title) {
        Menu menu = new RoboMenu(activity);
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        activity.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).isVisible() && title.contentEquals(menu.getItem(i).getTitle())) {
                return shadowOf(activity).clickMenuItem(menu.getItem(i).getItemId());
            }
        }
        return false;
    }

    /**
     * Starts TheStartActivity and follows the activities started until none is, watching a welcome video to its end;
     * returns the last one.
     */
    public static Activity walkFromLauncher(boolean print) throws Exception {
        ActivityController<TheStartActivity> start = Robolectric.buildActivity(TheStartActivity.class).setup();
        Activity activity = start.get();
        SCREENS.clear();
        SCREENS.add(new Object[] {activity, start, -1});
        settle();
        if (print) {
            print(activity);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5)); // the splash screen's five seconds
        Activity current = follow(activity, print);
        while (current instanceof VideoPlayActivity && !current.isFinishing()) {
            playVideoToItsEnd(current);
            current = follow(current, print);
        }
        return current;
    }

    /** The screens the walk opened, the top last: the activity, its controller (null if not built here), request code. */
    private static final List<Object[]> SCREENS = new ArrayList<>();

    /** The controller that built a screen the walk opened (to turn the device, for one). */
    public static ActivityController<?> controllerOf(Activity activity) {
        for (Object[] screen : SCREENS) {
            if (screen[0] == activity) {
                return (ActivityController<?>) screen[1];
            }
        }
        return null;
    }

    /**
     * Follows the activities started from here on, printing each; returns the last one. A screen that finishes hands
     * its result to the one below it, which restarts, as on a device.
     */
    public static Activity follow(Activity current, boolean print) throws Exception {
        if (SCREENS.isEmpty() || SCREENS.get(SCREENS.size() - 1)[0] != current) {
            SCREENS.clear();
            SCREENS.add(new Object[] {current, null, -1});
        }
        for (int i = 0; i < 20; i++) {
            settle();
            runStartedServices();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            IntentForResult forResult = ReflectionHelpers.callInstanceMethod(
                    Shadow.extract(ShadowInstrumentation.getInstrumentation()), "getNextStartedActivityForResult");
            if (next == null || next.getComponent() == null) {
                if (current == null || !current.isFinishing() || SCREENS.size() < 2) {
                    break;
                }
                int requestCode = (Integer) SCREENS.remove(SCREENS.size() - 1)[2];
                Object[] below = SCREENS.get(SCREENS.size() - 1);
                if (requestCode >= 0) {
                    shadowOf((Activity) below[0]).callOnActivityResult(requestCode, shadowOf(current).getResultCode(), shadowOf(current).getResultIntent());
                }
                if (below[1] != null) {
                    ((ActivityController<?>) below[1]).restart().resume();
                }
                current = (Activity) below[0];
                continue;
            }
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            Object[] top = SCREENS.get(SCREENS.size() - 1);
            if (current != null && current.isFinishing()) {
                SCREENS.remove(SCREENS.size() - 1);
            } else if (top[1] != null) {
                ((ActivityController<?>) top[1]).pause().stop();
            }
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, next).setup();
            current = controller.get();
            SCREENS.add(new Object[] {current, controller, forResult == null ? -1 : forResult.requestCode});
            settle();
            if (print) {
                print(current);
            }
        }
        return current;
    }

    /** A video screen's video plays to its end (Robolectric's VideoView never completes on its own). */
    private static void playVideoToItsEnd(Activity current) {
        View video = current.findViewById(R.id.VideoView);
        if (video instanceof VideoView && ((ShadowVideoView) Shadow.extract(video)).getOnCompletionListener() != null) {
            ((ShadowVideoView) Shadow.extract(video)).getOnCompletionListener().onCompletion(null);
        }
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
        if (view instanceof WebView && shadowOf((WebView) view).getLastLoadDataWithBaseURL() != null) {
            texts.add("[page] " + shadowOf((WebView) view).getLastLoadDataWithBaseURL().data);
        } else if (view instanceof WebView && shadowOf((WebView) view).getLastLoadedUrl() != null) {
            texts.add("[page] " + shadowOf((WebView) view).getLastLoadedUrl());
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
