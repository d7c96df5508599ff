package com.dravalio.speedlogiclite.settings;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.dravalio.speedlogiclite.R;
import com.dravalio.speedlogiclite.main.App;
import com.dravalio.speedlogiclite.main.Dialogues;
import com.dravalio.speedlogiclite.main.Main;
import com.dravalio.speedlogiclite.main.Preferences;

/**
 * Builds and handles all settings dialogs. Stored list values are the item index plus 1.
 */
public class Dialogs extends Dialogues implements DialogInterface.OnClickListener, SeekBar.OnSeekBarChangeListener {
	// Ints.
	static final int SPEED_UNITS = 1;
	static final int TIME_FORMAT = 2;
	static final int TEMPERATURE = 3;
	static final int ACC_SENSITIVITY = 4;
	static final int GPS_SENSITIVITY = 5;
	static final int LANGUAGE = 6;
	static final int START_DETECTION = 7;
	static final int MILEAGE_TYPE = 8;
	
	private Dashboard dashboard;
	private View dialogAcc;
	private View dialogGps;
	private int type;
	
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// A dialog recreated by the system takes its type back and a dashboard on the screen shown.
		if(savedInstanceState != null) {
			type = savedInstanceState.getInt("type");
			dashboard = new Dashboard(getMain());
		}
		AlertDialog.Builder builder = getBuilder();
		// Set current dialog.
		switch(type) {
			case SPEED_UNITS:
				builder.setTitle(R.string.tvSelectSpeed)
					.setItems(R.array.speedUnits, this)
					.setNegativeButton(R.string.buttonCancel, null);
				break;
			case TIME_FORMAT:
				builder.setTitle(R.string.tvSelectTime)
					.setItems(R.array.timeUnits, this)
					.setNegativeButton(R.string.buttonCancel, null);
				break;
			case TEMPERATURE:
				builder.setTitle(R.string.tvSelectTemp)
					.setItems(R.array.tempUnits, this)
					.setNegativeButton(R.string.buttonCancel, null);
				break;
			case LANGUAGE:
				builder.setTitle(R.string.messageLanguage)
					.setItems(R.array.languages, this)
					.setNegativeButton(R.string.buttonCancel, null);
				break;
			case START_DETECTION:
				builder.setTitle(R.string.tvStartDetection)
					.setItems(R.array.startDetection, this)
					.setNegativeButton(R.string.buttonCancel, null);
				break;
			case MILEAGE_TYPE:
				builder.setTitle(R.string.tvMileageType)
					.setItems(R.array.mileageTypes, this)
					.setNegativeButton(R.string.buttonCancel, null);
				break;
			case ACC_SENSITIVITY:
				setAccDialog(builder);
				break;
			case GPS_SENSITIVITY:
				setGpsDialog(builder);
				break;
			default:
				break;
		}
		return builder.create();
	}
	
	/**
	 * Called when a list item or the "OK" button is selected.
	 * @param dialog dialog
	 * @param which selected item index or button
	 */
	public void onClick(DialogInterface dialog, int which) {
		try {
			int value, res_id = 0;
			String value_str = "", key = "";
			// This makes list choices 1-based. The seek-bar types replace it with the raw progress
			// below.
			value = which + 1;
			// Set locale.
			if(type == LANGUAGE) {
				String locale;
				// The order must match R.array.languages: en, de, then ru for any other choice.
				switch(value) {
					case 1:
						locale = Preferences.LANGUAGE_EN;
						break;
					case 2:
						locale = Preferences.LANGUAGE_DE;
						break;
					default:
						locale = Preferences.LANGUAGE_RU;
						break;
				}
				Preferences.putStr(Preferences.LANGUAGE, locale);
				// Returns before the shared save path because this setting is stored as a string.
				getMain().setLocale();
				return;
			}
			// Set speed units.
			int view_id = R.id.tvSpeedUnit;
			if(type == SPEED_UNITS) {
				key = Preferences.SPEED_UNITS;
				res_id = value == 1 ? R.string.unitsKilometers : value == 2 ?
					R.string.unitsMiles : R.string.unitsKnot;
			// Set time units.
			} else if(type == TIME_FORMAT) {
				key = Preferences.TIME_FORMAT;
				view_id = R.id.tvTimeFormat;
				res_id = value == 1? R.string.units24Hours: R.string.units12hours;
			// Set temperature units.
			} else if(type == TEMPERATURE) {
				key = Preferences.TEMP_UNITS;
				view_id = R.id.tvTemp;
				res_id = value == 1? R.string.unitsCelsius: R.string.unitsFahrenheit;
			// Set start detect units.
			} else if(type == START_DETECTION) {
				key = Preferences.START_DETECTION;
				view_id = R.id.tvStartDetection;
				res_id = value == 1 ? R.string.tvStartDetectionGps : value == 2 ?
					R.string.tvStartDetectionAcc : R.string.tvStartDetectionBoth;
			// Accelerometer sensitivity.
			} else if(type == ACC_SENSITIVITY) {
				key = Preferences.ACC_SENSITIVITY;
				view_id = R.id.tvAccSensitivity;
				SeekBar sb = dialogAcc.findViewById(R.id.sbAccSensitivity);
				// Progress is stored as-is; Dashboard.getValues turns it into the displayed value.
				value = sb.getProgress();
				value_str = dashboard.getValues(value, Dashboard.ACC_SENSITIVITY);
			// GPS sensitivity.
			} else if(type == GPS_SENSITIVITY) {
				key = Preferences.GPS_SENSITIVITY;
				view_id = R.id.tvGpsSensitivity;
				SeekBar sb = dialogGps.findViewById(R.id.sbGpsSensitivity);
				value = sb.getProgress();
				value_str = dashboard.getValues(value, Dashboard.GPS_SENSITIVITY);
			// Mileage type.
			} else if(type == MILEAGE_TYPE) {
				key = Preferences.MILEAGE_TYPE;
				view_id = R.id.tvMileageType;
				res_id = value == 1? R.string.tvMileageStraight: R.string.tvMileageRegular;
			} else {
				return;
			}
			// Set new units.
			Preferences.putInt(key, value);
			// Show the new value.
			if(res_id == 0) {
				dashboard.setText(view_id, value_str);
			} else {
				dashboard.setText(view_id, res_id);
			}
		} catch(Exception e) {
			App.e(e);
		}
	}
	
	/**
	 * Sets the title and adds the accelerometer sensitivity seek bar to the dialog.
	 * @param builder builder
	 */
	private void setAccDialog(@NonNull AlertDialog.Builder builder) {
		// The view is kept because onClick reads the seek bar when OK is pressed.
		dialogAcc = View.inflate(getMain(), R.layout.settings_acc, null);
		int value = Preferences.getInt(Preferences.ACC_SENSITIVITY, Preferences.ACC_SENSITIVITY_REGULAR);
		SeekBar sb = dialogAcc.findViewById(R.id.sbAccSensitivity);
		sb.setOnSeekBarChangeListener(this);
		// The listener is set before setProgress, so the label shows the current value right away.
		sb.setProgress(value);
		builder.setTitle(R.string.tvAccSensitivity)
			.setView(dialogAcc)
			.setPositiveButton(R.string.buttonOk, this)
			.setNegativeButton(R.string.buttonCancel, null);
	}
	
	/**
	 * Sets the title and adds the GPS sensitivity seek bar to the dialog.
	 * @param builder builder
	 */
	private void setGpsDialog(@NonNull AlertDialog.Builder builder) {
		dialogGps = View.inflate(getMain(), R.layout.settings_gps, null);
		int value = Preferences.getInt(Preferences.GPS_SENSITIVITY, Preferences.GPS_SENSITIVITY_REGULAR);
		SeekBar sb = dialogGps.findViewById(R.id.sbGpsSensitivity);
		sb.setOnSeekBarChangeListener(this);
		sb.setProgress(value);
		builder.setTitle(R.string.tvGpsSensitivity)
			.setView(dialogGps)
			.setPositiveButton(R.string.buttonOk, this)
			.setNegativeButton(R.string.buttonCancel, null);
	}
	
	/**
	 * Called when the value of the SeekBar changed.
	 * @param seekBar seek bar
	 * @param progress position
	 * @param fromUser given by the user?
	 */
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		try {
			int type, view_id = 0;
			switch(this.type) {
				case ACC_SENSITIVITY:
					type = Dashboard.ACC_SENSITIVITY;
					view_id = R.id.tvAccValue;
					break;
				case GPS_SENSITIVITY:
					type = Dashboard.GPS_SENSITIVITY;
					view_id = R.id.tvGpsValue;
					break;
				default:
					return;
			}
			// Uses the view inflated for the current type.
			View v = this.type == ACC_SENSITIVITY? dialogAcc: this.type == GPS_SENSITIVITY?
				dialogGps: null;
			if(v != null) {
				TextView tv = v.findViewById(view_id);
				if(tv != null && dashboard != null) {
					tv.setText(dashboard.getValues(progress, type));
				}
			}
		} catch(Exception e) {
			App.e(e);
		}
	}
	
	public void onStartTrackingTouch(SeekBar seekBar) {
	
	}
	
	public void onStopTrackingTouch(SeekBar seekBar) {
	
	}
	
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("type", type);
	}
	
	/**
	 * Called from {@link Dashboard}
	 * @param main Main instance
	 * @param type dialog type
	 * @param dashboard Dashboard instance
	 */
	void show(Main main, int type, Dashboard dashboard) {
		// type is saved with the dialog; a dialog recreated by the system makes a new dashboard.
		if(main == null) return;
		this.type = type;
		this.dashboard = dashboard;
		super.show(main.getSupportFragmentManager(), "TAG" + type);
	}
}
