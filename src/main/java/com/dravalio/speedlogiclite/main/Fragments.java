package com.dravalio.speedlogiclite.main;

import android.content.pm.PackageManager;

import androidx.fragment.app.Fragment;

import com.dravalio.speedlogiclite.R;
import com.dravalio.speedlogiclite.night.Night;
import com.dravalio.speedlogiclite.race.Race;
import com.dravalio.speedlogiclite.results.Results;
import com.dravalio.speedlogiclite.settings.Settings;
import com.dravalio.speedlogiclite.speedometer.Speedometer;
import com.dravalio.speedlogiclite.topspeed.TopSpeed;

/**
 * One drawer item: its id, title and the screen it shows.
 */
public class Fragments {
    private final int id;
    /**
     * The screen getInstance built last; setPermission restarts it and does nothing while it is
     * null.
     */
    private Fragment instance;

    /**
     * The About screen, a class of its own so a recreated activity rebuilds it with its layout.
     */
    public static class About extends Fragment {
        public About() {
            // The layout id makes the base class inflate the About layout. The public no-argument
            // constructor lets the fragment manager rebuild this screen after recreation.
            super(R.layout.about);
        }
    }

    public Fragments(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public boolean isRacePro() {
        return id == R.id.menuRacePro;
    }

    /**
     * A new screen for this item; Race serves both race items.
     */
    public Fragment getInstance() {
        // Every call builds a new screen and replaces the one remembered before.
        if (id == R.id.menuRace || id == R.id.menuRacePro) {
            instance = new Race();
        } else if (id == R.id.menuSpeedometer) {
            instance = new Speedometer();
        } else if (id == R.id.menuTopSpeed) {
            instance = new TopSpeed();
        } else if (id == R.id.menuNight) {
            instance = new Night();
        } else if (id == R.id.menuResults) {
            instance = new Results();
        } else if (id == R.id.menuSettings) {
            instance = new Settings();
        } else {
            // Any id not matched above shows About.
            instance = new About();
        }
        return instance;
    }

    public int getTitle() {
        if (id == R.id.menuRace) {
            return R.string.menuRace;
        } else if (id == R.id.menuRacePro) {
            return R.string.menuRacePro;
        } else if (id == R.id.menuSpeedometer) {
            return R.string.menuSpeedometer;
        } else if (id == R.id.menuTopSpeed) {
            return R.string.menuTopSpeed;
        } else if (id == R.id.menuNight) {
            return R.string.menuNight;
        } else if (id == R.id.menuResults) {
            return R.string.menuResults;
        } else if (id == R.id.menuSettings) {
            return R.string.menuSettings;
        }
        // The same fallback as getInstance: an unknown id is titled About.
        return R.string.menuAbout;
    }

    /**
     * Once the location permission is granted the shown screen starts again, so its sensors
     * register.
     */
    public void setPermission(int grantResult) {
        // A denial, or no screen built yet, leaves the shown screen as it is.
        if (grantResult == PackageManager.PERMISSION_GRANTED && instance != null) {
            // commitAllowingStateLoss doesn't throw once the activity's state is saved; the
            // replacement may then be lost.
            instance.getParentFragmentManager().beginTransaction()
                    .replace(R.id.rlMainContent, getInstance())
                    .commitAllowingStateLoss();
        }
    }
}
