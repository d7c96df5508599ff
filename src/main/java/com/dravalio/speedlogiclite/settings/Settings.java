/*
 * Shows the settings screen: each resume builds a Dashboard, which fills the views from
 * preferences, and turns its click listeners on.
 */
package com.dravalio.speedlogiclite.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.dravalio.speedlogiclite.R;
import com.dravalio.speedlogiclite.main.Main;

public class Settings extends Fragment {
	private Dashboard dashboard;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.settings, container, false);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		Main main = (Main) getActivity();
		if(main == null) return;
		main.setTitle(R.string.menuSettings);
		dashboard = new Dashboard(main);
		dashboard.setListeners(true);
	}
	
	public void onPause() {
		super.onPause();
		// Listeners are removed and the dashboard dropped so no clicks reach it while paused; the
		// next resume builds a new one.
		dashboard.setListeners(false);
		dashboard = null;
	}
}
