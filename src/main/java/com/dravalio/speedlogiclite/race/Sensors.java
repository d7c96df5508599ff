/*
 * Relays sensor callbacks to the race Logic and Dashboard. Location fixes go to setSpeed, and
 * satellite counts are stored and shown. A stop request ends the run without the finish sound, and
 * acceleration at or above the sensitivity starts a run that is waiting for movement.
 */
package com.dravalio.speedlogiclite.race;

import android.app.FragmentManager;

import com.dravalio.speedlogiclite.connections.ConnectionSensors;
import com.dravalio.speedlogiclite.main.App;
import com.dravalio.speedlogiclite.main.Main;

class Sensors extends ConnectionSensors
{
	private final float sensitivity;

	private final Logic logic;

	private final Dashboard dashboard;

	Sensors(Main main, Dashboard dashboard, Logic logic, FragmentManager fragmentManager)
	{
		super(main, fragmentManager, UPDATE_SPEED_LOC_SAT);

		this.dashboard = dashboard;
		this.logic = logic;

		sensitivity = App.getAccSensitivity();
	}

	@Override
	public void onStopRace()
	{
		logic.stopRace(false);
	}

	@Override
	public void onSatChanged(final int n)
	{
		// Stored on Logic so a later start press can warn when fewer than 5 satellites are in
		// view.
		logic.satellites = n;

		dashboard.setSatellites();
	}

	@Override
	public void onAccChanged(final float total)
	{
		if(logic.startTime == 1 && total >= sensitivity) // 1 == waiting for movement
			logic.startRace();
	}

	@Override
	public void onLocChanged(final float speed, final double lat, final double lng, final float acc)
	{
		logic.setSpeed(speed, lat, lng, acc);
	}
}
