/*
 * Checks how the Night screen looks. With the night font on, the speed text is mirrored, drawn in
 * a non-default typeface and shown in whole km/h, and the toolbar takes the night colour with a
 * black title. Leaving for Race brings back the gradient toolbar and gray title, and reopening
 * Night with both night options off shows plain, unmirrored text.
 */
package com.dravalio.speedlogiclite.night;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.dravalio.speedlogiclite.AppTest;
import com.dravalio.speedlogiclite.R;
import com.dravalio.speedlogiclite.main.Preferences;

import org.junit.Test;

public class NightTest extends AppTest {

    /**
     * Finds the toolbar's title view by matching its text against the toolbar title, because
     * Toolbar offers no getter for that view; the test fails if no child matches.
     */
    private int titleColor() {
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View child = toolbar.getChildAt(i);
            if (child instanceof TextView && ((TextView) child).getText().equals(toolbar.getTitle())) {
                return ((TextView) child).getCurrentTextColor();
            }
        }
        throw new AssertionError("no title");
    }

    @Test
    public void mirroredDigitalSpeedUnderANightToolbarWhileShown() {
        seed();
        // Set between seed and launch, so Main starts with the night font already on.
        Preferences.putBool(Preferences.NIGHT_FONT, true);
        launch();
        open(R.id.menuNight);
        TextView speed = main.findViewById(R.id.tvSpeedValue);
        // A scaleX of -1 mirrors the text horizontally; the mirror setting is left at its default
        // here.
        assertEquals(-1f, speed.getScaleX(), 0f);
        assertNotEquals(new TextView(main).getTypeface(), speed.getTypeface());
        fix(88.6f, 55, 37);
        // A fix of 88.6 km/h shows as 88, so the shown speed is cut down to whole units rather
        // than rounded.
        assertEquals("88", speed.getText().toString());
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        assertEquals(ContextCompat.getColor(main, R.color.night), ((ColorDrawable) toolbar.getBackground()).getColor());
        assertEquals(ContextCompat.getColor(main, R.color.black), titleColor());

        open(R.id.menuRace);
        assertTrue(toolbar.getBackground() instanceof GradientDrawable);
        assertEquals(ContextCompat.getColor(main, R.color.gray_text), titleColor());

        Preferences.putBool(Preferences.NIGHT_FONT, false);
        // Both options change in storage while Race is on screen, so reopening Night has to read
        // them again.
        Preferences.putBool(Preferences.NIGHT_MIRROR, false);
        open(R.id.menuNight);
        // Looked up again because reopening Night builds a new view.
        speed = main.findViewById(R.id.tvSpeedValue);
        assertEquals(1f, speed.getScaleX(), 0f);
        assertEquals(new TextView(main).getTypeface(), speed.getTypeface());
    }
}
