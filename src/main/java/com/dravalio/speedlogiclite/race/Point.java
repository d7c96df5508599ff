/*
 * Builds one checkpoint from its preference key and sets its type and the speeds or distance that
 * Logic tests on each fix. Speeds are whole numbers in the current unit, and distances are metres.
 * Logic later changes isActive, startTime, startMileage and, for custom ranges, mileage.
 */
package com.dravalio.speedlogiclite.race;

import com.dravalio.speedlogiclite.R;
import com.dravalio.speedlogiclite.main.App;
import com.dravalio.speedlogiclite.main.Preferences;

/**
 * One checkpoint from a preference key; preset speeds depend on the speed unit, with kilometres
 * taking the first value of each pair.
 */
class Point
{
	/**
	 * Fixed 0-to-X ranges are timed from the run start, custom ranges keep their own start time,
	 * and distance checkpoints compare metres travelled.
	 */
	static final int TYPE_SPEED_CHECKPOINT = 1;
	static final int TYPE_SPEED_CUSTOM_CHECKPOINT = 2;
	static final int TYPE_DISTANCE_CHECKPOINT = 3;

	/**
	 * Cleared once reached; Logic ends the run when no checkpoint is still set.
	 */
	boolean isActive;

	/**
	 * mileage is the target metres for a distance checkpoint; for a custom range it is overwritten
	 * with the metres covered between start and finish.
	 */
	int type, startSpeed, finishSpeed, startMileage, mileage;

	long startTime;

	String label;

	Point(String string)
	{
		final int units = App.getSpeedUnit();

		isActive = true;

		finishSpeed = 0;
		mileage = 0;
		startMileage = 0;
		startTime = 0;
		startSpeed = 0;

		label = "";

		switch(string)
		{
			case "POINT_0_50":

				this.type = Point.TYPE_SPEED_CHECKPOINT;
				finishSpeed = (units == Preferences.SPEED_UNITS_KILOMETERS)? 50: 30;

				break;

			case "POINT_0_60":

				this.type = Point.TYPE_SPEED_CHECKPOINT;
				finishSpeed = (units == Preferences.SPEED_UNITS_KILOMETERS)? 60: 50;

				break;

			case "POINT_0_100":

				this.type = Point.TYPE_SPEED_CHECKPOINT;
				finishSpeed = (units == Preferences.SPEED_UNITS_KILOMETERS)? 100: 60;

				break;

			case "POINT_0_120":

				this.type = Point.TYPE_SPEED_CHECKPOINT;
				finishSpeed = (units == Preferences.SPEED_UNITS_KILOMETERS)? 120: 80;

				break;

			case "POINT_0_150":

				this.type = Point.TYPE_SPEED_CHECKPOINT;
				finishSpeed = (units == Preferences.SPEED_UNITS_KILOMETERS)? 150: 90;

				break;

			case "POINT_0_200":

				this.type = Point.TYPE_SPEED_CHECKPOINT;
				finishSpeed = (units == Preferences.SPEED_UNITS_KILOMETERS)? 200: 100;

				break;

			case "POINT_CUSTOM":

				this.type = Point.TYPE_SPEED_CUSTOM_CHECKPOINT;
				// Custom speeds are stored in tens, so a stored 5 and 12 give 50 to 120; equal
				// values make Logic skip the range.
				startSpeed = Preferences.getInt("POINT_CUSTOM_START", 0) * 10;
				finishSpeed = Preferences.getInt("POINT_CUSTOM_FINISH", 0) * 10;

				break;

			case "POINT_50_100":

				// A range not starting at 0 uses the custom type, so timing starts at its start
				// speed rather than at the run start.
				this.type = Point.TYPE_SPEED_CUSTOM_CHECKPOINT;
				startSpeed = (units == Preferences.SPEED_UNITS_KILOMETERS)? 50: 30;
				finishSpeed = (units == Preferences.SPEED_UNITS_KILOMETERS)? 100: 60;

				break;

			case "POINT_80_120":

				this.type = Point.TYPE_SPEED_CUSTOM_CHECKPOINT;
				startSpeed = (units == Preferences.SPEED_UNITS_KILOMETERS)? 80: 50;
				finishSpeed = (units == Preferences.SPEED_UNITS_KILOMETERS)? 120: 80;

				break;

			case "POINT_100_150":

				this.type = Point.TYPE_SPEED_CUSTOM_CHECKPOINT;
				startSpeed = (units == Preferences.SPEED_UNITS_KILOMETERS)? 100: 60;
				finishSpeed = (units == Preferences.SPEED_UNITS_KILOMETERS)? 150: 120;

				break;

			case "POINT_100_200":

				this.type = Point.TYPE_SPEED_CUSTOM_CHECKPOINT;
				startSpeed = (units == Preferences.SPEED_UNITS_KILOMETERS)? 100: 60;
				finishSpeed = (units == Preferences.SPEED_UNITS_KILOMETERS)? 200: 160;

				break;

			case "POINT_EIGHTH_MILE":

				this.type = Point.TYPE_DISTANCE_CHECKPOINT;
				// 201 m is an eighth of a mile, with 402, 804 and 1609 for the quarter, half and
				// full mile.
				mileage = 201;
				label = App.getAppString(R.string.tvMileEighth);

				break;

			case "POINT_QUARTER_MILE":

				this.type = Point.TYPE_DISTANCE_CHECKPOINT;
				mileage = 402;
				label = App.getAppString(R.string.tvMileQuarter);

				break;

			case "POINT_HALF_MILE":

				this.type = Point.TYPE_DISTANCE_CHECKPOINT;
				mileage = 804;
				label = App.getAppString(R.string.tvMileHalf);

				break;

			case "POINT_FULL_MILE":

				this.type = Point.TYPE_DISTANCE_CHECKPOINT;
				mileage = 1609;
				label = App.getAppString(R.string.tvMileFull);

				break;
		};
	}
}
