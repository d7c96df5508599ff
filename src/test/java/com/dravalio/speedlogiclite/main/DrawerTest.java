/*
 * Checks drawer navigation in a started Main. Each item shows its fragment class under its toolbar
 * title, Back retraces the screens shown and finally finishes Main, and a recreated Main keeps
 * both its current screen and that history.
 */
package com.dravalio.speedlogiclite.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dravalio.speedlogiclite.AppTest;
import com.dravalio.speedlogiclite.R;
import com.dravalio.speedlogiclite.night.Night;
import com.dravalio.speedlogiclite.race.Race;
import com.dravalio.speedlogiclite.results.Results;
import com.dravalio.speedlogiclite.settings.Settings;
import com.dravalio.speedlogiclite.speedometer.Speedometer;
import com.dravalio.speedlogiclite.topspeed.TopSpeed;

import org.junit.Test;

public class DrawerTest extends AppTest {

    /**
     * The fragment currently held by the main content container.
     */
    private Fragment shown() {
        return main.getSupportFragmentManager().findFragmentById(R.id.rlMainContent);
    }

    private void back() {
        // Called directly, as the system Back key would call it.
        main.onBackPressed();
        idle();
    }

    @Test
    public void everyDrawerItemShowsItsScreenUnderItsTitle() {
        start();
        // Race comes last, so the loop ends on the default screen and the final check sees
        // menuRace as the current item; Race Pro and Race both show Race and differ only in their
        // title.
        int[] items = {R.id.menuRacePro, R.id.menuResults, R.id.menuSpeedometer, R.id.menuTopSpeed,
                R.id.menuNight, R.id.menuSettings, R.id.menuAbout, R.id.menuRace};
        String[] titles = {"Race Pro", "Results", "Speedometer", "Top speed", "Night", "Settings", "About", "Race"};
        Class<?>[] screens = {Race.class, Results.class, Speedometer.class, TopSpeed.class, Night.class,
                Settings.class, Fragments.About.class, Race.class};
        for (int i = 0; i < items.length; i++) {
            open(items[i]);
            assertEquals(titles[i], title());
            assertEquals(screens[i], shown().getClass());
            if (items[i] == R.id.menuAbout) {
                // The About layout's root view is a TextView that holds the app name.
                assertEquals("SpeedLogic Lite", ((TextView) shown().getView()).getText().toString());
            }
        }
        assertEquals(R.id.menuRace, main.getFragment().getId());
    }

    @Test
    public void backWalksTheScreensShownThenLeaves() {
        start();
        open(R.id.menuSpeedometer);
        open(R.id.menuTopSpeed);
        open(R.id.menuTopSpeed);             // the same item again adds no step
        back();
        assertEquals("Speedometer", title());
        back();
        assertEquals("Race", title());
        assertFalse(main.isFinishing());
        // Race is at the bottom of the history, so one more Back finishes Main instead of changing
        // the screen.
        back();
        assertTrue(main.isFinishing());
    }

    @Test
    public void aRotatedActivityKeepsItsScreenAndHistory() {
        start();
        open(R.id.menuSpeedometer);
        rotate();
        assertEquals("Speedometer", title());
        assertEquals(Speedometer.class, shown().getClass());
        open(R.id.menuAbout);
        rotate();
        // The recreated About must still inflate its layout and show the app name.
        assertEquals("SpeedLogic Lite", ((TextView) shown().getView()).getText().toString());
        // The history survives both recreations, so Back goes from About to Speedometer and then
        // to Race.
        back();
        assertEquals("Speedometer", title());
        back();
        assertEquals("Race", title());
    }
}
