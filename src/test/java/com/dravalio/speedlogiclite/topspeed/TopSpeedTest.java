/*
 * Checks the top-speed screen. It keeps a session top that restarts each time the screen is
 * opened, and a best speed stored in Preferences that lasts across screens and unit changes. Each
 * can be cleared on its own after a confirmation dialog.
 */
package com.dravalio.speedlogiclite.topspeed;

import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;

import com.dravalio.speedlogiclite.AppTest;
import com.dravalio.speedlogiclite.R;
import com.dravalio.speedlogiclite.main.Preferences;

import org.junit.Test;

public class TopSpeedTest extends AppTest {

    @Test
    public void keepsTopAndBestSpeedAndClearsThemAfterConfirmation() {
        start();
        open(R.id.menuTopSpeed);
        assertEquals("0", text(R.id.tvBestSpeed));
        fix(80, 55, 37);
        // The displayed speed follows the last fix, while the top and best keep the 80 km/h
        // maximum.
        fix(50, 55, 37);
        assertEquals("50.0", text(R.id.tvSpeed));
        assertEquals("80.0", text(R.id.tvTopSpeed));
        assertEquals("80.0", text(R.id.tvBestSpeed));

        Preferences.putInt(Preferences.SPEED_UNITS, Preferences.SPEED_UNITS_KNOTS);
        open(R.id.menuRace);                 // the session top starts again, the best is kept
        open(R.id.menuTopSpeed);
        // The stored best of 80 km/h shows in knots: 80 / 1.852 is 43.2.
        assertEquals("43.2", text(R.id.tvBestSpeed));
        fix(60, 55, 37);
        // The session top restarted on reopening, so it is this 60 km/h fix, 32.4 knots, and not
        // the earlier 80.
        assertEquals("32.4", text(R.id.tvTopSpeed));

        menu(R.id.menuClearTopSpeed);
        assertEquals("Clear the top speed?", message(dialog()));
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("0", text(R.id.tvTopSpeed));
        assertEquals("43.2", text(R.id.tvBestSpeed));
        menu(R.id.menuClearBestSpeed);
        assertEquals("Clear the best speed?", message(dialog()));
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("0", text(R.id.tvBestSpeed));
        // Clearing the best writes 0 to the stored preference.
        assertEquals(0f, Preferences.getFloat(Preferences.BEST_SPEED, -1f), 0f);
    }
}
