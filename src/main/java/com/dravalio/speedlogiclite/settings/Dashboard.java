package com.dravalio.speedlogiclite.settings;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.StringRes;
import androidx.appcompat.widget.SwitchCompat;

import com.dravalio.speedlogiclite.R;
import com.dravalio.speedlogiclite.main.App;
import com.dravalio.speedlogiclite.main.Main;
import com.dravalio.speedlogiclite.main.Preferences;
import com.dravalio.speedlogiclite.points.PointsDialogs;
import com.dravalio.speedlogiclite.points.PointsListener;

/**
 * Fills the settings screen from Preferences and routes its clicks to dialogs or switch saves.
 */
@SuppressWarnings("ConstantConditions")
class Dashboard implements View.OnClickListener, PointsListener {
	// Ints.
	static final int ACC_SENSITIVITY = 1;
	static final int GPS_SENSITIVITY = 2;
	
	private final Main main;
	
	Dashboard(Main main) {
		this.main = main;
		setValuesToViews();
	}
	
	public void onClick(View v) {
		int id = v.getId();
		if(v instanceof LinearLayout) {
			int type;
			if(id == R.id.llPoints) {
				// Select points.
				new PointsDialogs().show(main, this, PointsDialogs.SHOW_CHECKPOINTS);
				return;
			} else if(id == R.id.llStartDetection) {
				// Set dialog type.
				type = Dialogs.START_DETECTION;
			} else if(id == R.id.llAccSensitivity) {
				type = Dialogs.ACC_SENSITIVITY;
			} else if(id == R.id.llGpsSensitivity) {
				type = Dialogs.GPS_SENSITIVITY;
			} else if(id == R.id.llMileageType) {
				type = Dialogs.MILEAGE_TYPE;
			} else if(id == R.id.llSpeedUnits) {
				type = Dialogs.SPEED_UNITS;
			} else {
				// Any other row id falls through to TEMPERATURE.
				type = id == R.id.llTimeFormat? Dialogs.TIME_FORMAT: id == R.id.llLanguage?
					Dialogs.LANGUAGE: Dialogs.TEMPERATURE;
			}
			// Show dialog.
			new Dialogs().show(main, type, this);
		} else if(v instanceof SwitchCompat) {
			boolean b = ((SwitchCompat) v).isChecked();
			String opt;
			// Set option.
			if(id == R.id.swSoundAlert) {
				opt = Preferences.SOUND_ALERT;
			} else if(id == R.id.swDigitalFont) {
				opt = Preferences.NIGHT_FONT;
			} else if(id == R.id.swNotifications) {
				opt = Preferences.NOTIFICATIONS;
			} else if(id == R.id.swFullScreen) {
				opt = Preferences.FULLSCREEN;
			} else if(id == R.id.swSatWarning) {
				opt = Preferences.SAT_WARNING;
			} else {
				// Any other switch is treated as the night-mode mirror switch.
				opt = Preferences.NIGHT_MIRROR;
			}
			Preferences.putBool(opt, b);
			// Switch full screen.
			if(id == R.id.swFullScreen && main != null) {
				main.switchFullScreen();
			}
		}
	}
	
	@Override public void onPointsChanged() {
		try {
			// Get data.
			Bundle bn = PointsDialogs.getAllPoints();
			boolean[] checked = bn.getBooleanArray("checked");
			String[] items = bn.getStringArray("items");
			// Returns early when there is no data, leaving the old text in place. This assumes
			// items is at least as long as checked.
			if(checked == null || items == null || items.length == 0) return;
			StringBuilder text = new StringBuilder();
			// Set selected items.
			for(int i = 0; i < checked.length; i++) {
				if(checked[i]) {
					text.append(items[i]).append("\n");
				}
			}
			// Set text view.
			TextView tv = main.findViewById(R.id.tvPoints);
			// trim drops the trailing newline left by the last item.
			if(tv != null) tv.setText(text.toString().trim());
		} catch(Exception e) {
			App.e(e);
		}
	}
	
	/**
	 * Gets the value string for the appropriate setting.
	 *
	 * @param value progress
	 * @param type measure point
	 * @return full string
	 */
	String getValues(int value, int type) {
		// An unknown type gives a value of 0 with an empty title and empty units.
		float v = 0;
		// Set string title.
		String title = "";
		String units = "";
		switch(type) {
			case ACC_SENSITIVITY:
				// Progress 0 gives 1.0 m/s and rises in 0.5 steps. Example: the default 3 gives
				// 2.5.
				v = (value + 2) * 0.5f;
				title = App.getAppString(R.string.tvStartAt);
				units = App.getAppString(R.string.unitsMs);
				break;
			case GPS_SENSITIVITY:
				// Progress 0 gives 0.1 km/h and rises in 0.1 steps. Example: the default 3 gives
				// 0.4.
				v = (value + 1f) / 10f;
				title = App.getAppString(R.string.tvStartAt);
				units = App.getAppString(R.string.unitsKmh);
				break;
		}
		return App.f("%s %.1f %s", title, v, units);
	}
	
	/**
	 * Sets onClickListener to all views of the dashboard.
	 *
	 * @param b use onClickListener?
	 */
	void setListeners(boolean b) {
		try {
			// Get ids.
			TypedArray ta = App.getIdArray(R.array.settingsItems);
			for(int i = 0; i < ta.length(); i++) {
				View v = findView(ta.getResourceId(i, 0));
				// Passing false removes the listeners, so the detached Dashboard no longer gets
				// clicks.
				v.setOnClickListener(b? this: null);
			}
			ta.recycle();
		} catch(Exception e) {
			App.e(e);
		}
	}
	
	/**
	 * Sets the string from the string resource to the text view.
	 * @param id text view id
	 * @param string_id string resource id
	 */
	void setText(int id, @StringRes int string_id) {
		((TextView) findView(id)).setText(string_id);
	}
	
	/**
	 * Sets the text to the text view.
	 * @param id text view id
	 * @param text string
	 */
	void setText(int id, String text) {
		((TextView) findView(id)).setText(text);
	}
	
	/**
	 * Finds the view on the screen by id.
	 * @param id view id
	 * @return view
	 */
	private View findView(int id) {
		return main.findViewById(id);
	}
	
	/* Show values to views. */
	
	/**
	 * Sets the start detection value to the text view.
	 */
	private void setStartDetection() {
		int startDetection = Preferences.getInt(Preferences.START_DETECTION, Preferences.START_DETECTION_BOTH);
		int res_id;
		switch(startDetection) {
			// The values match the dialog order: 1 is GPS, 2 is accelerometer, and anything else,
			// including the default 3, is both.
			case Preferences.START_DETECTION_GPS:
				res_id = R.string.tvStartDetectionGps;
				break;
			case Preferences.START_DETECTION_ACC:
				res_id = R.string.tvStartDetectionAcc;
				break;
			default:
				res_id = R.string.tvStartDetectionBoth;
				break;
		}
		setText(R.id.tvStartDetection, res_id);
	}
	
	/**
	 * Sets language name to text view.
	 */
	private void setLanguage() {
		@StringRes int res_id;
		// Any code other than ru, de or en shows the default-locale label.
		switch(Preferences.getStr(Preferences.LANGUAGE)) {
			case Preferences.LANGUAGE_RU:
				res_id = R.string.tvLocaleRu;
				break;
			case Preferences.LANGUAGE_DE:
				res_id = R.string.tvLocaleDe;
				break;
			case Preferences.LANGUAGE_EN:
				res_id = R.string.tvLocaleEn;
				break;
			default:
				res_id = R.string.tvLocaleDefault;
				break;
		}
		setText(R.id.tvLanguage, res_id);
	}
	
	/**
	 * Sets the values for all views.
	 */
	private void setValuesToViews() {
		try {
			onPointsChanged();
			// Language.
			setLanguage();
			// Start detection.
			setStartDetection();
			// Speed units.
			String[] speedUnits = App.getArray(R.array.speedUnits);
			int su = App.getSpeedUnit();
			((TextView) findView(R.id.tvSpeedUnit)).setText(speedUnits[su - 1]);
			// Time units.
			String[] timeUnits = App.getArray(R.array.timeUnits);
			int tu = Preferences.getInt(Preferences.TIME_FORMAT, Preferences.TIME_FORMAT_24_HOURS);
			((TextView) findView(R.id.tvTimeFormat)).setText(timeUnits[tu - 1]);
			// Temperature units.
			String[] tempUnits = App.getArray(R.array.tempUnits);
			int temp = Preferences.getInt(Preferences.TEMP_UNITS, Preferences.TEMP_CELSIUS);
			((TextView) findView(R.id.tvTemp)).setText(tempUnits[temp - 1]);
			// Accelerometer sensitivity.
			String acc = getValues(Preferences.getInt(Preferences.ACC_SENSITIVITY, Preferences.ACC_SENSITIVITY_REGULAR), ACC_SENSITIVITY);
			((TextView) findView(R.id.tvAccSensitivity)).setText(acc);
			// GPS sensitivity.
			String gps = getValues(Preferences.getInt(Preferences.GPS_SENSITIVITY, Preferences.GPS_SENSITIVITY_REGULAR), GPS_SENSITIVITY);
			((TextView) findView(R.id.tvGpsSensitivity)).setText(gps);
			// Mileage type.
			String[] types = App.getArray(R.array.mileageTypes);
			int type = Preferences.getInt(Preferences.MILEAGE_TYPE, Preferences.MILEAGE_STRAIGHT);
			((TextView) findView(R.id.tvMileageType)).setText(types[type - 1]);
			// Switch values.
			((SwitchCompat) findView(R.id.swSoundAlert)).setChecked(Preferences.getBool(Preferences.SOUND_ALERT));
			((SwitchCompat) findView(R.id.swSatWarning)).setChecked(Preferences.getBool(Preferences.SAT_WARNING));
			((SwitchCompat) findView(R.id.swNightMode)).setChecked(Preferences.getBool(Preferences.NIGHT_MIRROR));
			((SwitchCompat) findView(R.id.swDigitalFont)).setChecked(Preferences.getBool(Preferences.NIGHT_FONT));
			((SwitchCompat) findView(R.id.swNotifications)).setChecked(Preferences.getBool(Preferences.NOTIFICATIONS));
			((SwitchCompat) findView(R.id.swFullScreen)).setChecked(Preferences.getBool(Preferences.FULLSCREEN));
		} catch(Exception e) {
			App.e(e);
		}
	}
}
