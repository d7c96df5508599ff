/*
 * Checks the settings screen. Each list row opens a dialog whose picked item is stored in
 * Preferences and shown on the row at once. Each sensitivity row's seek bar updates a live label,
 * and OK stores the progress. The checkpoints row and switches are checked the same way, along
 * with the full-screen window flag and a language change that restarts the main activity. choose()
 * and slide() drive a row's dialog, with idle() after a list click so the stored value and row
 * text are updated before the asserts.
 */
package com.dravalio.speedlogiclite.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dravalio.speedlogiclite.AppTest;
import com.dravalio.speedlogiclite.R;
import com.dravalio.speedlogiclite.main.Preferences;

import org.junit.Test;

public class SettingsTest extends AppTest {

    /** Taps a row and picks an item of its list dialog. */
    private void choose(int row, int item) {
        tap(row);
        shadowOf(dialog().getListView()).performItemClick(item);
        idle();
    }

    /** Taps a sensitivity row, moves its seek bar and returns the label the dialog shows. */
    private String slide(int row, int seekBar, int label, int progress) {
        tap(row);
        AlertDialog dialog = dialog();
        ((SeekBar) dialog.findViewById(seekBar)).setProgress(progress);
        // The label is read before OK, so it is the text the dialog shows while sliding. After OK
        // the row shows the same text.
        String shown = ((TextView) dialog.findViewById(label)).getText().toString();
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        return shown;
    }

    @Test
    public void everyRowStoresItsValueAndShowsItAtOnce() {
        start();
        open(R.id.menuSettings);
        assertEquals("Kilometers", text(R.id.tvSpeedUnit));
        assertEquals("Start at 2.5 m/s²", text(R.id.tvAccSensitivity));
        assertEquals("Start at 0.4 km/h", text(R.id.tvGpsSensitivity));

        choose(R.id.llSpeedUnits, 1);
        // Item 1 of each list is stored as the value 2 for time format, temperature and mileage
        // type. For speed units it is the miles constant.
        assertEquals(Preferences.SPEED_UNITS_MILES, Preferences.getInt(Preferences.SPEED_UNITS, 0));
        assertEquals("Miles", text(R.id.tvSpeedUnit));
        choose(R.id.llTimeFormat, 1);
        assertEquals(2, Preferences.getInt(Preferences.TIME_FORMAT, 0));
        assertEquals("12 hours", text(R.id.tvTimeFormat));
        choose(R.id.llTemp, 1);
        assertEquals(2, Preferences.getInt(Preferences.TEMP_UNITS, 0));
        assertEquals("Fahrenheit", text(R.id.tvTemp));
        choose(R.id.llStartDetection, 0);
        assertEquals(Preferences.START_DETECTION_GPS, Preferences.getInt(Preferences.START_DETECTION, 0));
        assertEquals("GPS", text(R.id.tvStartDetection));
        choose(R.id.llMileageType, 1);
        assertEquals(2, Preferences.getInt(Preferences.MILEAGE_TYPE, 0));
        assertEquals("Along the route", text(R.id.tvMileageType));

        assertEquals("Start at 3.5 m/s²", slide(R.id.llAccSensitivity, R.id.sbAccSensitivity, R.id.tvAccValue, 5));
        assertEquals(5, Preferences.getInt(Preferences.ACC_SENSITIVITY, 0));
        assertEquals("Start at 3.5 m/s²", text(R.id.tvAccSensitivity));
        // Progress 0 gives the lowest GPS start speed. The default 3 passed to getInt would hide a
        // missing write only if it equalled 0, so the assert can tell the two apart.
        assertEquals("Start at 0.1 km/h", slide(R.id.llGpsSensitivity, R.id.sbGpsSensitivity, R.id.tvGpsValue, 0));
        assertEquals(0, Preferences.getInt(Preferences.GPS_SENSITIVITY, 3));
        assertEquals("Start at 0.1 km/h", text(R.id.tvGpsSensitivity));
    }

    @Test
    public void switchesStoreTheirPreferenceAndFullScreenAppliesAtOnce() {
        start();
        open(R.id.menuSettings);
        int[] switches = {R.id.swSoundAlert, R.id.swSatWarning, R.id.swNightMode, R.id.swDigitalFont,
                R.id.swNotifications, R.id.swFullScreen};
        String[] keys = {Preferences.SOUND_ALERT, Preferences.SAT_WARNING, Preferences.NIGHT_MIRROR,
                Preferences.NIGHT_FONT, Preferences.NOTIFICATIONS, Preferences.FULLSCREEN};
        // Each tap must flip the stored boolean, whatever its starting value. The key is the
        // assert message, so a failure names the preference.
        for (int i = 0; i < switches.length; i++) {
            boolean before = Preferences.getBool(keys[i]);
            tap(switches[i]);
            assertEquals(keys[i], !before, Preferences.getBool(keys[i]));
        }
        // The loop's single tap on the full-screen switch set the window flag at once. A second
        // tap clears it.
        assertTrue((main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        tap(R.id.swFullScreen);
        assertFalse((main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
    }

    @Test
    public void checkpointsRowOpensTheListAndShowsTheCheckedOnes() {
        seed();
        Preferences.putStr(Preferences.CHECKPOINTS, "["
                + "{\"start\":0,\"finish\":100,\"type\":1,\"unit\":1,\"checked\":true},"
                + "{\"start\":0,\"finish\":402,\"type\":2,\"unit\":1,\"checked\":true}]");
        launch();
        open(R.id.menuSettings);
        // Only checked checkpoints are listed, one per line, with an em dash between start and
        // finish.
        assertEquals("0 — 100 km/h\n0 — 402 m", text(R.id.tvPoints));
        tap(R.id.llPoints);
        // Item 0 is 0-100; clicking it unchecks it and the row drops it.
        shadowOf(dialog().getListView()).performItemClick(0);
        idle();
        assertEquals("0 — 402 m", text(R.id.tvPoints));
    }

    @Test
    public void aChosenLanguageRestartsMainInIt() {
        start();
        open(R.id.menuSettings);
        String[] languages = {"de", "ru", "en"};
        String[] titles = {"Einstellungen", "Настройки", "Settings"};
        for (int i = 0; i < languages.length; i++) {
            // English is list item 0 and is picked last. German and Russian sit at items 1 and 2,
            // so i + 1 picks them.
            choose(R.id.llLanguage, i == 2 ? 0 : i + 1);
            // A language change recreates the activity, so main is fetched again before reading
            // its title and strings.
            main = controller.get();
            assertEquals(languages[i], Preferences.getStr(Preferences.LANGUAGE));
            assertEquals(titles[i], title());
            assertEquals(titles[i], main.getString(R.string.menuSettings));
        }
    }
}
