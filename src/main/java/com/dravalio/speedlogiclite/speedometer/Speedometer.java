/*
 * Hosts the speedometer layout. On each resume it builds a fresh Listener, which finds the views
 * and reads the preferences, and turns it on. On pause it turns that Listener off and drops it.
 */
package com.dravalio.speedlogiclite.speedometer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.dravalio.speedlogiclite.R;
import com.dravalio.speedlogiclite.main.Main;

public class Speedometer extends Fragment {

    private Listener sensors;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.speedometer, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();

        Main main = (Main)getActivity();
        if (main == null) {
            return;
        }

        main.setTitle(R.string.menuSpeedometer);
        // Built here rather than in onCreateView so the views exist and the current unit and
        // format preferences are read again on every resume.
        sensors = new Listener(main);
        sensors.setListeners(true);
    }

    @Override
    public void onPause() {
        super.onPause();

        if (sensors == null) {
            return;
        }

        sensors.setListeners(false);
        // Cleared so that a later onPause without a matching resume skips the teardown.
        sensors = null;
    }
}
