/*
 * Shows the live speed in a large text view for a night display and tints the toolbar by
 * connection state. The constructor sets the view up once from preferences: it mirrors it
 * horizontally and uses an asset font when those options are on, and it caches the unit factor.
 * Each location update then writes the converted speed, as a whole number, into that view.
 */
package com.dravalio.speedlogiclite.night;

import android.app.FragmentManager;
import android.graphics.Typeface;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.dravalio.speedlogiclite.R;
import com.dravalio.speedlogiclite.connections.ConnectionSensors;
import com.dravalio.speedlogiclite.main.App;
import com.dravalio.speedlogiclite.main.Main;
import com.dravalio.speedlogiclite.main.Preferences;

class Sensors extends ConnectionSensors
{
	private final float speedConverter;
	private final TextView tvSpeed;
	private final Main main;

	Sensors(Main main, FragmentManager fragmentManager)
	{
		super(main, fragmentManager, UPDATE_SPEED);

		this.main = main;

		tvSpeed = main.findViewById(R.id.tvSpeedValue);
		tvSpeed.setText(R.string.value0);

		if(Preferences.getBool("nightModeMirror", true))
			tvSpeed.setScaleX(-1f);

		if(Preferences.getBool("digitalFont", true))
			tvSpeed.setTypeface(Typeface.createFromAsset(main.getAssets(), "fonts/digital.ttf"));

		speedConverter = App.getSpeedConverter();
	}

	@Override
	public void setListeners(final boolean isConnected)
	{
		super.setListeners(isConnected);

		final Toolbar toolbar = main.findViewById(R.id.toolbar);

		// The toolbar lookup can give null, in which case the colouring is skipped.
		if(toolbar != null)
		{
			if(isConnected)
			{
				toolbar.setBackgroundColor(ContextCompat.getColor(main, R.color.night));
				toolbar.setTitleTextColor(ContextCompat.getColor(main, R.color.black));
			}
			else
			{
				toolbar.setBackground(ContextCompat.getDrawable(main, R.drawable.cell_border_bottom));
				toolbar.setTitleTextColor(ContextCompat.getColor(main, R.color.gray_text));
			}
		}
	}

	@Override
	public void onLocChanged(final float speed, final double lat, final double lng, final float acc)
	{
		// The cast drops the fraction rather than rounding, so 59.9 after conversion shows as 59;
		// the null check guards the update if the layout lacks the view.
		if(tvSpeed != null)
			tvSpeed.setText(String.valueOf((int)(speed * speedConverter)));
	}
}
