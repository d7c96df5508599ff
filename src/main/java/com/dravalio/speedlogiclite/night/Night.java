/*
 * Shows the night speed screen and ties a Listener's lifetime to the resumed state. onResume
 * creates and starts a Listener, and onPause stops it and drops the reference.
 */
package com.dravalio.speedlogiclite.night;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.dravalio.speedlogiclite.R;
import com.dravalio.speedlogiclite.main.Main;

public class Night extends Fragment {
    private Listener sensors;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.night, container, false);
    }

    @Override
    public void onResume () {
        super.onResume();
        Main main = (Main) getActivity();
        if (main == null) {
            return;
        }
        main.setTitle(R.string.menuNight);
        // A fresh Listener on each resume re-reads the mirror, font and conversion settings.
        sensors = new Listener(main);
        sensors.setListeners(true);
    }

    @Override
    public void onPause () {
        super.onPause();
        // Stops listening before releasing the instance, so updates do not continue while the
        // screen is hidden.
        sensors.setListeners(false);
        sensors = null;
    }
}
