/*
 * Drives the languages screen end to end under Robolectric, against the test server that
 * ServerTestBase supplies through mEvent and mServer. openLanguages walks from the settings
 * component's main screen, through its language row, to the languages activity. listIn finds that
 * screen's list by a depth-first search of its views. One test picks the second entry and checks
 * that the home screen, once started again, shows its titles in the new locale. The other empties
 * the server's locale table and checks the empty list, the toast and the empty-state text.
 */
package com.dralatix.conference.languages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.dralatix.LegacyToastShadow;
import com.dralatix.ServerTestBase;
import com.dralatix.conference.StartWalk;
import com.dralatix.conference.settings.QPSettingsComponent;
import com.dralatix.ita.napaexpo2015.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The languages list the settings open: the event's locales come from the server, and choosing one brings its data. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LegacyToastShadow.class)
public class LanguagesTest extends ServerTestBase {

    /** Settings -> the language row, as the user opens the languages list. */
    private Activity openLanguages() throws Exception {
        // The settings component is looked up by its registered name, and the cast assumes that
        // name maps to a QPSettingsComponent.
        QPSettingsComponent settings = (QPSettingsComponent) mEvent.getQPComponentsByName().get(QPSettingsComponent.getComponentName());
        // A bare Activity only serves as the Context the intent is built with.
        Intent intent = settings.getMainViewIntent(Robolectric.buildActivity(Activity.class).get());
        // The target class is resolved by name from the intent's component, so the screen is built
        // as whatever activity the component chose and is taken through its full setup lifecycle.
        Activity screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        // The screen is settled before its texts are read and its row is clicked.
        StartWalk.settle();
        assertTrue(StartWalk.visibleTexts(screen.getWindow().getDecorView()).contains("Language"));
        screen.findViewById(R.id.myProfileChangeLanguageView).performClick();
        Activity languages = StartWalk.follow(screen, false);
        assertTrue(languages instanceof AvailableLanguagesFragmentActivity);
        return languages;
    }

    /**
     * Searches depth-first, in child order. It returns the view itself if it is a ListView, else
     * the first list found under a ViewGroup, else null. A caller that dereferences the result
     * therefore fails with a NullPointerException when the screen has no list.
     */
    private static ListView listIn(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView list = listIn(((ViewGroup) view).getChildAt(i));
                if (list != null) {
                    return list;
                }
            }
        }
        return null;
    }

    @Test
    public void choosingFrenchShowsTheHomeScreenTitlesInFrench() throws Exception {
        Activity home = StartWalk.walkFromLauncher(false);
        assertNotNull(StartWalk.findText(home.getWindow().getDecorView(), "Speakers"));

        Activity languages = openLanguages();
        ListView list = listIn(languages.getWindow().getDecorView());
        ListAdapter adapter = list.getAdapter();
        // The server's sample data yields two locales, with the French one at position 1, so the
        // click below passes 1 as both position and id.
        assertEquals(2, adapter.getCount());
        assertEquals("Français", adapter.getItem(1).toString());
        list.performItemClick(adapter.getView(1, null, list), 1, 1);
        // Services that the click started are run explicitly, then settled, before the selected
        // locale is checked.
        StartWalk.runStartedServices();
        StartWalk.settle();

        assertEquals("fr", mEvent.getQPEventLocaleManager().getSelectedLocale());
        // The home activity built earlier is taken through onStart again, and only then are its
        // titles expected in the chosen locale.
        new Instrumentation().callActivityOnStart(home);
        StartWalk.settle();
        assertNotNull(StartWalk.findText(home.getWindow().getDecorView(), "Intervenants"));
        assertNull(StartWalk.findText(home.getWindow().getDecorView(), "Speakers"));
    }

    @Test
    public void anEventWithoutLanguagesShowsTheNoLanguagesAlert() throws Exception {
        // Emptying the locales table on the server side is what makes the client's load come back
        // with nothing.
        mServer.getData().execSQL("DELETE FROM locales.Locales");

        Activity languages = openLanguages();

        assertEquals(0, listIn(languages.getWindow().getDecorView()).getAdapter().getCount());
        assertEquals("The languages could not be loaded. Please try again later.", ShadowToast.getTextOfLatestToast());
        assertNotNull(StartWalk.findText(languages.getWindow().getDecorView(), "No other languages are available."));
    }
}
