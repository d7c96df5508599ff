/*
 * Tests the checkpoint list and add dialogs reached from Main's options menu, and checks the
 * results through the checkpoints stored in preferences and through the race log text. The tests
 * cover toggling an item, adding in speed and distance mode, refusing equal bounds, deleting
 * checked items, keeping and ordering items that differ only in their unit, and falling back to
 * 0–100 km/h when the list is empty. They also check how Point converts its bounds to km/h and
 * metres.
 */
package com.dravalio.speedlogiclite.points;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.Color;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.google.android.material.button.MaterialButton;

import com.dravalio.speedlogiclite.AppTest;
import com.dravalio.speedlogiclite.R;
import com.dravalio.speedlogiclite.main.App;
import com.dravalio.speedlogiclite.main.Preferences;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class CheckpointsTest extends AppTest {

    /** The stored checkpoints as "start-finish/type/unit/checked" items. */
    private static String points() {
        StringBuilder sb = new StringBuilder();
        JSONArray array = App.getPoints();
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.optJSONObject(i);
            // optInt and optBoolean give 0 and false for missing keys, so an item without a field
            // still prints instead of throwing.
            sb.append(App.f(" %d-%d/%d/%d/%b", o.optInt("start"), o.optInt("finish"), o.optInt("type"),
                    o.optInt("unit"), o.optBoolean("checked")));
        }
        // trim removes the leading space added before the first item.
        return sb.toString().trim();
    }

    /** Fills the open add dialog and taps Add. */
    private void add(String start, String finish, int unitPosition) {
        // Reads the latest dialog, so the add dialog has to be the one shown last.
        AlertDialog add = dialog();
        ((EditText) add.findViewById(R.id.etStart)).setText(start);
        ((EditText) add.findViewById(R.id.etFinish)).setText(finish);
        ((Spinner) add.findViewById(R.id.spUnits)).setSelection(unitPosition);
        // The positive button is Add.
        press(add, DialogInterface.BUTTON_POSITIVE);
    }

    /** The mode buttons have no fill, and the chosen one shows its text in the checked colour. */
    private void assertChosen(int chosen, int other) {
        for (int id : new int[]{chosen, other}) {
            MaterialButton button = dialog().findViewById(id);
            // A tint alpha of 0 for the current state means the button has no fill; the fallback
            // of -1 is opaque, so a state with no matching colour fails the check.
            assertEquals(0, Color.alpha(button.getBackgroundTintList().getColorForState(button.getDrawableState(), -1)));
            int color = id == chosen ? R.color.drawer_text_checked : R.color.gray;
            assertEquals(ContextCompat.getColor(main, color), button.getCurrentTextColor());
        }
    }

    @Test
    public void listTogglesAddsAndDeletesCheckpoints() {
        start();
        menu(R.id.menuCheckpoints);
        // Each row shows its bounds in its own unit, and the seeded default is 0–100 km/h.
        assertEquals("0 — 100 km/h", dialog().getListView().getAdapter().getItem(0).toString());
        // Tapping a row unchecks it in storage at once, and the race log then reports that nothing
        // is selected.
        shadowOf(dialog().getListView()).performItemClick(0);
        assertEquals("0-100/1/1/false", points());
        assertTrue(text(R.id.tvRaceLog).startsWith("No checkpoints selected."));

        press(dialog(), DialogInterface.BUTTON_NEGATIVE);   // Add, in speed mode from the start
        assertEquals("100", ((EditText) dialog().findViewById(R.id.etFinish)).getText().toString());
        assertChosen(R.id.btnSpeed, R.id.btnDistance);
        // Unit positions 0, 1 and 2 are stored as unit codes 1, 2 and 3; in speed mode these are
        // km/h, mph and kn.
        assertEquals("mph", ((Spinner) dialog().findViewById(R.id.spUnits)).getItemAtPosition(1).toString());
        add("0", "60", 0);
        // The new item is stored checked, and the expected strings put lower starts and finishes
        // first.
        assertEquals("0-60/1/1/true 0-100/1/1/false", points());
        assertTrue(text(R.id.tvRaceLog).startsWith("Selected checkpoints:\n0 - 60 km/h"));

        menu(R.id.menuAddPoint);
        dialog().findViewById(R.id.btnDistance).performClick();
        assertChosen(R.id.btnDistance, R.id.btnSpeed);
        // Switching to distance mode prefills 402 as the finish.
        assertEquals("402", ((EditText) dialog().findViewById(R.id.etFinish)).getText().toString());
        add("0", "402", 1);
        // Distance mode is stored as type 2, and position 1 becomes unit 2, which getPoint shows
        // as ft; speed items stay ahead of distance items.
        assertEquals("0-60/1/1/true 0-100/1/1/false 0-402/2/2/true", points());
        // After an add, the latest dialog is the checkpoint list, which now has three rows.
        assertEquals(3, dialog().getListView().getAdapter().getCount());

        menu(R.id.menuAddPoint);
        add("50", "50", 0);                                // equal start and finish add nothing
        assertEquals("0-60/1/1/true 0-100/1/1/false 0-402/2/2/true", points());

        menu(R.id.menuCheckpoints);
        press(dialog(), DialogInterface.BUTTON_NEUTRAL);    // Delete asks first
        assertEquals("Delete the checked checkpoints?", message(dialog()));
        // Confirming removes both checked items and leaves only the unchecked 0–100.
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("0-100/1/1/false", points());

        // A single checked item in mph, so deleting it leaves nothing behind.
        Preferences.putStr(Preferences.CHECKPOINTS, "[{\"start\":0,\"finish\":60,\"type\":1,\"unit\":2,\"checked\":true}]");
        menu(R.id.menuCheckpoints);
        press(dialog(), DialogInterface.BUTTON_NEUTRAL);
        press(dialog(), DialogInterface.BUTTON_POSITIVE);   // nothing left: back to 0-100 km/h
        assertEquals("0-100/1/1/true", points());
    }

    @Test
    public void addedCheckpointsAreSortedAndTwinsInAnotherUnitKept() {
        seed();
        // Stored out of order and with one item unchecked, so the add shows where a new item lands
        // among them.
        Preferences.putStr(Preferences.CHECKPOINTS, "["
                + "{\"start\":0,\"finish\":402,\"type\":2,\"unit\":1,\"checked\":true},"
                + "{\"start\":50,\"finish\":100,\"type\":1,\"unit\":1,\"checked\":true},"
                + "{\"start\":0,\"finish\":100,\"type\":1,\"unit\":1,\"checked\":false}]");
        launch();
        menu(R.id.menuAddPoint);
        add("0", "60", 1);
        // 0–60 mph is stored with unit code 2 and comes first; the rest are listed by type, then
        // by start and finish, and keep their checked state.
        assertEquals("0-60/1/2/true 0-100/1/1/false 50-100/1/1/true 0-402/2/1/true", points());
        menu(R.id.menuAddPoint);
        add("50", "100", 2);                                // 50-100 kn stays beside 50-100 km/h
        assertEquals("0-60/1/2/true 0-100/1/1/false 50-100/1/1/true 50-100/1/3/true 0-402/2/1/true", points());
    }

    @Test
    public void anEmptyListFallsBackToZeroToHundred() {
        seed();
        // An empty but readable array, unlike an unreadable value, which App.getPoints also reads
        // as no items.
        Preferences.putStr(Preferences.CHECKPOINTS, "[]");
        launch();
        menu(R.id.menuCheckpoints);
        assertEquals(1, dialog().getListView().getAdapter().getCount());
        // Opening the list with nothing stored puts back one checked 0–100 km/h item, in storage
        // as well as on screen.
        assertEquals("0-100/1/1/true", points());
    }

    @Test
    public void pointsConvertTheirBoundsToKilometresAndMetres() {
        start();
        Point mph = new Point(60, 100, 1, 2);
        // 60 mph is about 96.6 km/h and 100 mph about 160.9 km/h, so the bounds in km/h are cut
        // down to whole numbers.
        assertEquals(96, mph.getStartSi());
        assertEquals(160, mph.getFinishSi());
        // 100 knots is about 185.2 km/h, which becomes 185.
        assertEquals(185, new Point(0, 100, 1, 3).getFinishSi());
        // 402 ft is about 122.5 m, which becomes 122; distance unit 1 is already metres, so it
        // stays at 402.
        assertEquals(122, new Point(0, 402, 2, 2).getFinishSi());
        assertEquals(402, new Point(0, 402, 2, 1).getFinishSi());
        assertEquals("0 - 402 ft", new Point(0, 402, 2, 2).getPoint());
    }
}
