/*
 * Drives the night-mode speed display: a Sensors subclass that writes each location update's speed
 * into the night layout's speed TextView. It also recolours the toolbar when listening starts or
 * stops. The constructor reads the mirror and digital-font settings once and caches the speed
 * conversion factor, so changes to them take effect only in a new instance.
 */
package com.dravalio.speedlogiclite.night;

import android.graphics.Typeface;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.dravalio.speedlogiclite.R;
import com.dravalio.speedlogiclite.connections.Sensors;
import com.dravalio.speedlogiclite.main.App;
import com.dravalio.speedlogiclite.main.Main;
import com.dravalio.speedlogiclite.main.Preferences;

class Listener extends Sensors {
    private static final String FONT = "fonts/digital.ttf";
    private final float speedConverter;
    private final TextView tvSpeed;
    private final Main main;

    Listener(Main main) {
        super(main, UPDATE_SPEED);
        this.main = main;
        tvSpeed = main.findViewById(R.id.tvSpeedValue);
        // Zero speed by default
        tvSpeed.setText(R.string.value0);
        // Mirror image of numbers
        if (Preferences.getBool(Preferences.NIGHT_MIRROR, true)) {
            // Both the mirror and the digital font are on when their setting is unset.
            tvSpeed.setScaleX(-1);
        }
        // Switch to digital
        if (Preferences.getBool(Preferences.NIGHT_FONT, true)) {
            Typeface typeface = Typeface.createFromAsset(main.getAssets(), FONT);
            tvSpeed.setTypeface(typeface);
        }
        // Set value to speed converter
        speedConverter = App.getSpeedConverter();
    }

    @Override
    public void setListeners(boolean mode) {
        // When mode is true the toolbar gets the night colours. When false it gets back the
        // bordered background and gray title. The null check covers a layout without a toolbar.
        super.setListeners(mode);
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        if (toolbar != null) {
            if (mode) {
                toolbar.setBackgroundColor(ContextCompat.getColor(main, R.color.night));
                toolbar.setTitleTextColor(ContextCompat.getColor(main, R.color.black));
            } else {
                toolbar.setBackground(ContextCompat.getDrawable(main, R.drawable.cell_border_bottom));
                toolbar.setTitleTextColor(ContextCompat.getColor(main, R.color.gray_text));
            }
        }
    }

    @Override
    public void onLocChanged(float speed, double lat, double lng, float altitude) {
        if (tvSpeed != null) {
            // Only speed is used. The int cast truncates toward zero, so a converted value of 36.9
            // is shown as "36".
            speed *= speedConverter;
            tvSpeed.setText(String.valueOf((int) speed));
        }
    }
}
