/*
 * Walks through the first launch from end to end without AppTest's seeding. A fresh Main stores
 * the default settings and checkpoints, sends one launcher-shortcut broadcast and finishes in
 * favour of Welcome. Tapping Welcome's button clears the welcome flag and opens a second Main,
 * which stays open, sends no further broadcast and opens on Race.
 */
package com.dravalio.speedlogiclite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.appcompat.widget.Toolbar;

import com.dravalio.speedlogiclite.main.App;
import com.dravalio.speedlogiclite.main.Main;
import com.dravalio.speedlogiclite.main.Preferences;
import com.dravalio.speedlogiclite.race.Race;
import com.dravalio.speedlogiclite.welcome.Welcome;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FirstLaunchTest {

    /**
     * Counts the install-shortcut broadcasts the shadow application has recorded, so that a count
     * taken across both launches shows the shortcut is sent only once.
     */
    private static long shortcutBroadcasts() {
        return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()
                .stream().filter(i -> "com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction())).count();
    }

    @Test
    public void firstLaunchSeedsDefaultsThenWelcomeOpensMainOnRace() {
        // Nothing is seeded here, so the preferences start empty, as on a fresh install.
        Main first = Robolectric.buildActivity(Main.class).setup().get();
        assertTrue(first.isFinishing());
        assertEquals(1, shortcutBroadcasts());
        assertEquals(Preferences.START_DETECTION_BOTH, Preferences.getInt(Preferences.START_DETECTION, 0));
        assertEquals("[{\"start\":0,\"finish\":100,\"type\":1,\"unit\":1,\"checked\":true}]", App.getPoints().toString());
        // the finishing Main still shows Race, which asks for the location permission
        Intent intent = shadowOf(first).getNextStartedActivity();
        // Skips started intents that name no component until it reaches the one that names an
        // activity.
        while (intent.getComponent() == null) {
            intent = shadowOf(first).getNextStartedActivity();
        }
        assertEquals(Welcome.class.getName(), intent.getComponent().getClassName());

        // Welcome is built from the intent that Main sent, as the system would start it.
        Welcome welcome = Robolectric.buildActivity(Welcome.class, intent).setup().get();
        welcome.findViewById(R.id.btnWelcome).performClick();
        assertFalse(Preferences.getBool(Preferences.SHOW_WELCOME_SCREEN, true));
        assertTrue(welcome.isFinishing());
        intent = shadowOf(welcome).getNextStartedActivity();
        assertEquals(Main.class.getName(), intent.getComponent().getClassName());

        // This second Main is started from Welcome's intent with the welcome flag already cleared.
        Main main = Robolectric.buildActivity(Main.class, intent).setup().get();
        assertFalse(main.isFinishing());
        assertEquals(1, shortcutBroadcasts());           // the second launch sends none
        assertEquals("Race", ((Toolbar) main.findViewById(R.id.toolbar)).getTitle().toString());
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.rlMainContent) instanceof Race);
    }
}
