/*
 * Fragment for the top-speed screen. On each resume it enables its options menu and builds and
 * starts a new Listener, and on pause it turns that Listener off. Each menu item except the
 * settings item opens a confirmation dialog carrying the item id.
 */
package com.dravalio.speedlogiclite.topspeed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.dravalio.speedlogiclite.R;
import com.dravalio.speedlogiclite.main.Main;

public class TopSpeed extends Fragment {

    private Main main;
    private Listener sensors;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.top_speed, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Declared on every resume so the top_speed menu is inflated while this fragment is shown.
        setHasOptionsMenu(true);

        main = (Main)getActivity();
        if (main == null) {
            return;
        }

        main.setTitle(R.string.menuTopSpeed);
        // Built after the view exists, because the Listener looks up its text views through the
        // activity.
        sensors = new Listener(main);
        sensors.setListeners(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        sensors.setListeners(false);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.top_speed, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // The settings item opens no dialog here, and true is returned for every item, so
        // selections are consumed.
        if (id != R.id.menuTopSpeedSettings) {
            new Dialogs().show(main, id, sensors);
        }

        return true;
    }
}
