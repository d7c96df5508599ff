/*
 * Fragment that hosts the race screen. It picks the layout from main.getFragment().isRacePro(),
 * with false when there is no activity. Each onResume builds a fresh Lite or Listener and turns
 * its listeners on. onPause turns them off and drops the object, so sensors are used only while
 * the screen is shown. The options menu opens the checkpoint dialogs or the results screen, and
 * onPointsChanged refreshes the selection.
 */
package com.dravalio.speedlogiclite.race;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.dravalio.speedlogiclite.R;
import com.dravalio.speedlogiclite.main.Lite;
import com.dravalio.speedlogiclite.main.Main;
import com.dravalio.speedlogiclite.points.PointsDialogs;
import com.dravalio.speedlogiclite.points.PointsListener;

public class Race extends Fragment implements PointsListener {

    private Main main;
    private View view;
    private Listener listener;
    private boolean isRacePro;
    private Lite lite;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        main = (Main) getActivity();
        if (main != null) {
            isRacePro = main.getFragment().isRacePro();
        }
        view = inflater.inflate(isRacePro ? R.layout.lite : R.layout.race, container, false);
        return view;
    }

    @Override
    public void onResume(){
        super.onResume();
        setHasOptionsMenu(true);
        main.setTitle(isRacePro ? R.string.menuRacePro : R.string.menuRace);
        if (isRacePro) {
            lite = new Lite(main, view);
        } else {
            // A new Listener on every resume means race state is not kept across a pause.
            listener = new Listener(main, view);
            listener.setListeners(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (listener != null) {
            listener.setListeners(false);
            listener = null;
        }
        if (lite != null) {
            lite.setListeners(false);
            lite = null;
        }
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.checkpoints, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menuCheckpoints) {
            new PointsDialogs().show(main, this, PointsDialogs.SHOW_CHECKPOINTS);
        } else if (id == R.id.menuAddPoint) {
            new PointsDialogs().show(main, this, PointsDialogs.ADD_CHECKPOINT);
        } else if (id == R.id.menuOpenResults) {
            main.setFragment(R.id.menuResults);
        }
        // Returns true for every item, including ones it does not handle.
        return true;
    }

    @Override
    public void onPointsChanged() {
        // The listener is null between a pause and a resume and in Pro mode; in those cases
        // nothing is refreshed.
        if (listener == null) { return; }
        listener.loadPoints();
        listener.showCheckpointsInLog();
    }

}
