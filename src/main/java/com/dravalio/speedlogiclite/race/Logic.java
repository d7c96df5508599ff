/*
 * Runs a timed acceleration, braking or distance run from GPS fixes. The start button arms a run.
 * Each fix passed to setSpeed converts the speed, adds the distance travelled and closes any
 * checkpoint reached. A closed checkpoint is saved and logged on screen, and the run stops once
 * none is left active. The single field startTime doubles as state: 0 is idle, 1 waits for
 * movement, 2 waits for a start speed, and any larger value is the clock time the run began.
 * setDashboard must be called before the first press or fix, because both use the dashboard.
 */
package com.dravalio.speedlogiclite.race;

import android.app.FragmentManager;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.media.MediaPlayer;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.TextView;

import com.dravalio.speedlogiclite.R;
import com.dravalio.speedlogiclite.main.App;
import com.dravalio.speedlogiclite.main.Main;
import com.dravalio.speedlogiclite.main.Preferences;

import java.util.ArrayList;

class Logic
{
	static private final int STATUS_IDLE = 0;
	static private final int STATUS_WAITING_FOR_MOVEMENT = 1;
	static private final int STATUS_WAITING_FOR_SPEED = 2;
	static private final int STATUS_RACE_STARTED = 3;

	final int speedType;

	int mileage;
	long startTime;
	float speed;
	int satellites;

	private final float speedConverter;

	private final Main main;

	private final TextView tvRaceLog;

	private final FragmentManager fragmentManager;

	private final Labels labels;

	private final RaceTimer timer;

	private final boolean isSoundEnabled;

	private final ArrayList<Point> points;

	private MediaPlayer player;

	/**
	 * Every message so far, newest first and joined by line breaks; null until the first message.
	 */
	private String log;

	private Dashboard dashboard;

	/**
	 * Last accepted position; a latitude of 0 means no position has been taken since the run was
	 * armed.
	 */
	private double latitude, longitude;

	private float topSpeed;

	Logic(Labels labels, FragmentManager fragmentManager, Main main, View v)
	{
		this.labels = labels;
		this.main = main;
		this.fragmentManager = fragmentManager;

		player = null;
		log = null;
		speed = 0;
		mileage = 0;
		latitude = 0;
		longitude = 0;
		startTime = 0;
		satellites = 0;

		tvRaceLog = v.findViewById(R.id.tvRaceLog);

		isSoundEnabled = Preferences.getBool("soundAlert", false);

		speedType = App.getSpeedUnit();

		speedConverter = App.getSpeedConverter();

		timer = new RaceTimer();

		points = new ArrayList<>();

		getCheckpoints();

		showCheckpointsInLog();
	}

	/**
	 * Adds the custom range only when its two speeds differ and no enabled checkpoint already has
	 * the same pair, so one range is never timed twice; for example, a custom 50 to 100 in
	 * kilometres is dropped if the 50-100 preset is on.
	 */
	private void getCheckpoints()
	{
		points.clear();

		final String[] list = {
			"POINT_0_50",
			"POINT_0_60",
			"POINT_0_100",
			"POINT_0_120",
			"POINT_0_150",
			"POINT_0_200",

			"POINT_50_100",
			"POINT_80_120",
			"POINT_100_150",
			"POINT_100_200",

			"POINT_EIGHTH_MILE",
			"POINT_QUARTER_MILE",
			"POINT_HALF_MILE",
			"POINT_FULL_MILE"
		};

		for(String content: list)
			if(Preferences.getBool(content, false))
				points.add(new Point(content));

		Point customPoint = new Point("POINT_CUSTOM");

		if(customPoint.startSpeed != customPoint.finishSpeed)
		{
			boolean exists = false;

			for(Point point: points)
			{
				if(point.startSpeed == customPoint.startSpeed && point.finishSpeed == customPoint.finishSpeed)
				{
					exists = true;

					break;
				}
			}

			if(!exists)
				points.add(customPoint);
		}
	}

	private int getPendingCheckpoints()
	{
		int cnt = 0;

		for(Point point: points)
			if(point.isActive)
				cnt ++;

		return cnt;
	}

	/**
	 * A press while armed or running stops the run without the finish sound. Otherwise the
	 * checkpoints are reloaded so that changed preferences apply. The run is not armed when none
	 * is selected. Fewer than 5 satellites only shows a warning, and the run is still armed.
	 */
	void onStartButtonClick()
	{
		if(startTime != 0)
		{
			stopRace(false);

			return;
		}

		getCheckpoints();

		if(getPendingCheckpoints() == 0)
		{
			Dialogs dialogs = new Dialogs();
			dialogs.setValues(1);
			dialogs.show(fragmentManager, "CHECKPOINTS_ERROR");

			return;
		}
		if(satellites < 5)
		{
			Dialogs dialogs = new Dialogs();
			dialogs.setValues(2);
			dialogs.show(fragmentManager, "LOW_SIGNAL");
		}

		latitude = 0;
		longitude = 0;
		mileage = 0;
		topSpeed = 0;

		dashboard.btnStartRace.setSelected(true);
		dashboard.btnStartRace.setText(R.string.tvStopRace);
		dashboard.tvTime.setText(R.string.value00);
		dashboard.setMileage();

		// A checkpoint starting from 0 needs a standing start, so the run waits for movement;
		// otherwise it waits for the first custom start speed.
		boolean isStartWithFormation = false;

		for(Point point: points)
		{
			if(point.startSpeed == 0)
			{
				isStartWithFormation = true;

				break;
			}
		}

		if(isStartWithFormation)
		{
			startTime = STATUS_WAITING_FOR_MOVEMENT;

			showNotification(labels.waitingForMovement, 0);
		}
		else
		{
			startTime = STATUS_WAITING_FOR_SPEED;

			showNotification(labels.waitingForSpeed, 0);
		}
	}

	void startRace()
	{
		showNotification(App.f("%s.", labels.raceStarted), labels.soundStart);

		startTime = App.now();

		timer.start();
	}

	/**
	 * startTime is reset first, so later fixes and ticks see an idle run even if a dashboard call
	 * below throws.
	 */
	void stopRace(boolean fromRace)
	{
		startTime = 0;

		try
		{
			dashboard.btnStartRace.setSelected(false);
			dashboard.btnStartRace.setText(R.string.tvStartRace);

			showNotification(labels.raceDone, (fromRace)? labels.soundFinish: 0);

			timer.cancel();
		}
		catch(Exception e)
		{
			App.e(e);
		}
	}

	void setSpeed(float speed, final double lat, final double lng, final float acc)
	{
		this.speed = speedConverter * speed;

		if(this.speed > topSpeed)
			topSpeed = this.speed;

		dashboard.setSpeed();

		if(startTime == STATUS_WAITING_FOR_MOVEMENT && this.speed > 0.5f) // min speed that counts as movement
			startRace();

		// While idle or waiting for movement, only the displayed speed and top speed change.
		if(startTime == 0 || startTime == STATUS_WAITING_FOR_MOVEMENT)
			return;

		// Clock times are far above the status codes, so distance counts only after startRace; the
		// first fix after arming only records the position.
		if(startTime > STATUS_RACE_STARTED && acc <= 15f) // skip fixes less accurate than 15 meters
		{
			if(latitude != 0)
			{
				final float result[] = new float[3];
				Location.distanceBetween(latitude, longitude, lat, lng, result);

				mileage += (int)result[0];
			}

			latitude = lat;
			longitude = lng;

			dashboard.setMileage();
		}

		String string = "";

		long interval = 0;

		for(Point point: points)
		{
			if(!point.isActive)
				continue;

			// A 0-to-X checkpoint is timed from the run start less 500 ms. If it is the last one
			// left, the shown speed is set to exactly its target.
			if(point.type == Point.TYPE_SPEED_CHECKPOINT && this.speed >= point.finishSpeed)
			{
				point.isActive = false;
				interval = App.now() - startTime;
				interval -= 500;

				if(getPendingCheckpoints() == 0)
				{
					this.speed = point.finishSpeed;

					dashboard.setSpeed();
				}

				saveRace(1, 0, point.finishSpeed, interval, 0, mileage, latitude, longitude);

				if(string.length() > 0)
					string += "\n";

				// Unit 1 shows metres as they are; any other unit shows feet, so 402 m becomes
				// (int)(402 * 3.28) = 1318.
				final int distance = (int)(mileage * ((speedType == 1)? 1: 3.28));
				final String mileageString = App.f("%d %s", distance, labels.distanceUnit);

				string = App.f("%s0 - %d %s %s %.2f %s %s %s", string, point.finishSpeed, labels.speedUnit, labels.passed, (interval / 1000f), labels.sec, labels.and, mileageString);
			}
			else if(point.type == Point.TYPE_DISTANCE_CHECKPOINT && mileage >= point.mileage)
			{
				// A distance checkpoint is timed from the run start and logged with the speed at
				// the moment it is reached.
				point.isActive = false;

				interval = App.now() - startTime;

				saveRace(2, 0, point.mileage, interval, speed, 0, latitude, longitude);

				if(string.length() > 0)
					string += "\n";

				string = App.f("%s%s %s %.2f %s %s %.1f %s", string, point.label, labels.passed, (interval / 1000f), labels.sec, labels.and, this.speed, labels.speedUnit);
			}
			else if(point.type == Point.TYPE_SPEED_CUSTOM_CHECKPOINT)
			{
				// A custom range starts its own clock on the first fix at or above its start
				// speed. If the run was waiting for speed, that fix also starts the run.
				if(point.startTime == 0 && this.speed >= point.startSpeed)
				{
					point.startTime = App.now();
					point.startMileage = mileage;

					if(startTime == STATUS_WAITING_FOR_SPEED)
						startRace();

					if(point.startSpeed > 0)
					{
						if(string.length() > 0)
							string += "\n";

						string = App.f("%s%s %d - %d %s", string, labels.raceStarted, point.startSpeed, point.finishSpeed, labels.speedUnit);
					}
				}
				else if(point.startTime > 0 && point.startSpeed > point.finishSpeed && this.speed > point.startSpeed) // brake restart
				{
					// For a braking range, any fix above the start speed restarts its clock and
					// distance. Timing therefore counts from the last time the car was above that
					// speed.
					point.startTime = App.now();
					point.startMileage = mileage;
				}
				else if(point.startTime > 0)
				{
					// Acceleration ends at or above the finish speed. Braking ends at or below it,
					// and when the finish is 0, any speed of 3 or less counts as stopped. For
					// example, 100 to 0 ends on the first fix at 3 or slower.
					final boolean isAcceleration = point.finishSpeed > point.startSpeed && this.speed >= point.finishSpeed;
					final boolean isBraking = ((point.finishSpeed == 0 && this.speed <= 3f) || point.finishSpeed > 0 && this.speed <= point.finishSpeed) && point.startSpeed > point.finishSpeed;

					if(isAcceleration || isBraking)
					{
						point.isActive = false;
						point.mileage = mileage - point.startMileage;

						interval = App.now() - point.startTime;

						saveRace(1, point.startSpeed, point.finishSpeed, interval, 0, point.mileage, latitude, longitude);

						if(string.length() > 0)
							string += "\n";

						if(point.startSpeed > point.finishSpeed)
							string = App.f("%s%s ", string, labels.braking);

						string = App.f("%s%d - %d %s %s %.2f %s %s %d %s", string, point.startSpeed, point.finishSpeed, labels.speedUnit, labels.passed, (interval / 1000f), labels.sec, labels.and, point.mileage, labels.meter);
					}
				}
			}
		}

		if(!string.isEmpty())
			showNotification(string, labels.soundCheckpoint);

		// When nothing is left, interval holds the time of the checkpoint closed on this fix, and
		// that time becomes the final clock reading.
		if(getPendingCheckpoints() == 0)
		{
			if(topSpeed > 1)
				showNotification(App.f("%s %.1f %s", labels.topSpeed, topSpeed, labels.speedUnit), 0);

			dashboard.tvTime.setText(App.f("%02.2f", (interval / 1000f)));

			stopRace(true);
		}
	}

	void setDashboard(Dashboard dashboard)
	{
		this.dashboard = dashboard;
	}

	/**
	 * Puts the new message above the earlier ones. A sound plays only when its resource id is
	 * non-zero and alerts are on, and any clip still playing is stopped and released first.
	 */
	private void showNotification(String string, final int sound)
	{
		try
		{
			if(log != null)
				string = App.f("%s\n%s", string, log);

			log = string;

			if(tvRaceLog != null)
				tvRaceLog.setText(string);

			if(sound > 0 && isSoundEnabled)
			{
				if(player != null)
				{
					player.stop();
					player.reset();
					player.release();
				}

				player = MediaPlayer.create(main, sound);
				// A clip that plays to its end is released at once, so none is left when the race closes.
				player.setOnCompletionListener(mp -> { mp.release(); player = null; });
				player.start();
			}
		}
		catch(Exception e)
		{
			App.e(e);
		}
	}

	private void showCheckpointsInLog()
	{
		String string = App.getAppString(R.string.tvSelectedCheckpoints) +':';

		for(Point point: points)
		{
			if(point.type == Point.TYPE_DISTANCE_CHECKPOINT)
				string = App.f("%s\n%s", string, point.label);
			else
				string = App.f("%s\n%d - %d %s", string, point.startSpeed, point.finishSpeed, labels.speedUnit);
		}

		showNotification(string, 0);
	}

	/**
	 * Writes one result row, with type 1 for a speed range and 2 for a distance. The database is
	 * opened for this insert and closed in finally, and failures are only logged.
	 */
	private void saveRace(final int type, final int start, final int finish, final long time, final float speed, final int mileage, final double latitude, final double longitude)
	{
		SQLiteDatabase db = null;

		try
		{
			final String q = App.f("insert into races (type, units, start, finish, time, speed, mileage, latitude, longitude, date) " +
							"values (%d, %d, %d, %d, %d, %f, %d, %f, %f, %d)",
						type, speedType, start, finish, time, speed, mileage, latitude, longitude, App.time());

			db = App.getSQLiteDatabase();

			db.execSQL(q);
		}
		catch(Exception e)
		{
			App.e(e);
		}
		finally
		{
			if(db != null)
				db.close();
		}
	}

	/**
	 * Refreshes the elapsed time about every 155 ms, and after 15 minutes it ends the run as a
	 * finish.
	 */
	private class RaceTimer extends CountDownTimer
	{
		static private final int INTERVAL = 155;
		static private final long TIMEOUT = 1000 * 60 * 15; // 15min

		RaceTimer()
		{
			super(TIMEOUT, INTERVAL);
		}

		@Override
		public void onTick(long millisUntilFinished)
		{
			dashboard.tvTime.setText(App.f("%02.2f", ((App.now() - startTime) / 1000f)));
		}

		@Override
		public void onFinish()
		{
			stopRace(true);
		}
	}
}
