/*
 * Models one acceleration checkpoint: start and finish bounds in the user's unit, the same bounds
 * converted to km/h or meters, and the measured time, speed and mileage. It is built from raw
 * bounds or from a positional JSON array, gets its results through setters, and formats them into
 * display strings with localized unit labels.
 */
package com.dravalio.speedlogiclite.points;

import com.dravalio.speedlogiclite.R;
import com.dravalio.speedlogiclite.main.App;
import com.dravalio.speedlogiclite.main.Preferences;

import org.json.JSONArray;

public class Point {
	/**
	 * Positions of each value in the JSON array read by the array constructor.
	 */
	private final static int
			TYPE = 0,
			UNIT = 1,
			START = 2,
			FINISH = 3,
			TIME = 4,
			SPEED =5,
			MILEAGE = 6;
	private int mileage, startMileage;
	private boolean isActive = true;
	private final int start, finish, type, unit, startSi, finishSi;
	private float speed;
	private long startTime, time;
	private final String seconds, speedUnit, distanceUnit;
	public Point(JSONArray array) {
		this(array.optInt(START), array.optInt(FINISH), array.optInt(TYPE), array.optInt(UNIT));
		mileage = array.optInt(MILEAGE);
		time = array.optLong(TIME);
		speed = (float) array.optDouble(SPEED);
	}
	public Point(int start, int finish, int type, int unit) {
		this.start = start;
		this.finish = finish;
		this.type = type;
		float koeff = 1f;
		// Speed bounds convert to km/h (miles 1.60934, knots 1.852), and distance bounds in any
		// unit but meters are taken as feet (0.3048); e.g. a 1320 ft finish becomes 402 m.
		if (type == Preferences.TYPE_SPEED_CHECKPOINT) switch (unit) {
			case Preferences.SPEED_UNITS_MILES: koeff = 1.60934f; break;
			case Preferences.SPEED_UNITS_KNOTS: koeff = 1.852f;
		} else if (type == Preferences.TYPE_DISTANCE_CHECKPOINT && unit != Preferences.DISTANCE_UNITS_METERS) koeff = 0.3048f;
		// Both label arrays are indexed by unit, so unit must lie in 0 to 3 or the lookup throws;
		// index 0 gives an empty label.
		String[]
				speedUnits = {"", App.getAppString(R.string.unitsKmh), App.getAppString(R.string.unitsMph), App.getAppString(R.string.unitsKn)},
				distanceUnits = {"", App.getAppString(R.string.unitsMeter), App.getAppString(R.string.unitsFoot), App.getAppString(R.string.unitsFoot)};
		this.unit = unit;
		seconds = App.getAppString(R.string.unitsSec);
		this.speedUnit = speedUnits[unit];
		this.distanceUnit = distanceUnits[unit];
		// The int cast truncates, so 0-60 mph gives a finishSi of 96, not 97.
		startSi = (int) (start * koeff);
		finishSi = (int) (finish * koeff);
	}
	public boolean isActive() {
		return isActive;
	}
	public boolean isSpeedPoint() {
		return type == Preferences.TYPE_SPEED_CHECKPOINT;
	}
	public int getStart() {
		return start;
	}
	public int getStartSi() {
		return startSi;
	}
	public int getStartMileage() {
		return startMileage;
	}
	public int getFinish() {
		return finish;
	}
	public int getFinishSi() {
		return finishSi;
	}
	public int getType() {
		return type;
	}
	public int getUnit() {
		return unit;
	}
	public long getStartTime() {
		return startTime;
	}
	/**
	 * Time is stored in milliseconds, so 5230 shows as 5.23 s; speed points report mileage and
	 * distance points report speed.
	 */
	public String getResult() {
		float seconds = time / 1000f;
		return isSpeedPoint() ?
				App.f("%d - %d %s \t\t %.2f %s \t %d %s", start, finish, speedUnit, seconds, this.seconds, mileage, distanceUnit) :
				App.f("%d - %d %s \t\t %.2f %s \t %.1f %s", start, finish, distanceUnit, seconds, this.seconds, speed, speedUnit);
	}
	public String getPoint() {
		return isSpeedPoint() ?
				App.f("%d - %d %s", start, finish, speedUnit) :
				App.f("%d - %d %s", start, finish, distanceUnit);
	}
	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}
	public void setStartMileage(int startMileage) {
		this.startMileage = startMileage;
	}
	public void setTime(long time) {
		this.time = time;
	}
	public void setMileage(int mileage) {
		this.mileage = mileage;
	}
	public void setSpeed(float speed) {
		this.speed = speed;
	}
	public void setInactive() {
		isActive = false;
	}
}
