/*
 * Base class for Robolectric screen tests: a subclass calls start, or calls seed, changes
 * preferences and then calls launch, and then drives Main through the helpers. controller and main
 * are shared state that launch and rotate replace, so every helper that looks up a view goes
 * through the current main. Each action helper idles the main looper afterwards, so posted work
 * such as fragment transactions and listener callbacks has run before the test asserts.
 */
package com.dravalio.speedlogiclite;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.location.GnssStatus;
import android.location.Location;
import android.location.LocationManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.dravalio.speedlogiclite.main.Main;
import com.dravalio.speedlogiclite.main.Preferences;
import com.google.android.material.navigation.NavigationView;

import java.time.Duration;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts Main as after the first launch and its Welcome, and feeds it what the device would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Kept so that rotate can recreate the same activity later.
     */
    protected ActivityController<Main> controller;
    protected Main main;

    /** Main after Welcome, with the location permission granted. */
    protected Main start() {
        seed();
        return launch();
    }

    /** What the first launch and its Welcome leave behind. */
    protected void seed() {
        Preferences.setDefaultSettings();
        Preferences.setDefaultCheckpoints();
        Preferences.putBool(Preferences.SHOW_WELCOME_SCREEN, false);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    protected Main launch() {
        // setup takes Main through create, start and resume until it is visible, so its first
        // screen is attached before the test looks at it.
        controller = Robolectric.buildActivity(Main.class).setup();
        main = controller.get();
        idle();
        return main;
    }

    /** Recreates Main as a rotation does. */
    protected void rotate() {
        controller.recreate();
        // recreate builds a new Main instance, so main is fetched again; without this, later
        // lookups would reach the destroyed activity.
        main = controller.get();
        idle();
    }

    protected void idle() {
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Advances the paused main looper's clock by ms and runs the delayed tasks that fall due in
     * that time.
     */
    protected void wait(int ms) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Taps a drawer item. */
    protected void open(int menuId) {
        NavigationView nav = main.findViewById(R.id.nav_view);
        // Selects the item through the drawer's menu, so the drawer never has to be opened first.
        nav.getMenu().performIdentifierAction(menuId, 0);
        idle();
    }

    protected void tap(int viewId) {
        main.findViewById(viewId).performClick();
        idle();
    }

    protected void menu(int itemId) {
        // Selects an options-menu item by id through the activity's shadow, as a tap in the
        // toolbar menu would.
        shadowOf(main).clickMenuItem(itemId);
        idle();
    }

    protected String text(int viewId) {
        return ((TextView) main.findViewById(viewId)).getText().toString();
    }

    protected String title() {
        return ((Toolbar) main.findViewById(R.id.toolbar)).getTitle().toString();
    }

    protected static LocationManager locationManager() {
        return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
    }

    /** A GPS fix at the given speed, 5 m accurate. */
    protected void fix(float kmh, double lat, double lon) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        // Location speed is in m/s, so for example 88.6 km/h is stored as about 24.6 m/s.
        location.setSpeed(kmh / 3.6f);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        shadowOf(locationManager()).simulateLocation(location);
        idle();
    }

    protected void satellites(int used) {
        GnssStatus.Builder builder = new GnssStatus.Builder();
        // Adds used + 2 GPS satellites with ids from 1 upward, and only the first used of them are
        // marked as used in the fix; for example, satellites(4) sends six satellites with four
        // used.
        for (int i = 1; i <= used + 2; i++) {
            builder.addSatellite(GnssStatus.CONSTELLATION_GPS, i, 30, 45, 90, true, true, i <= used, false, 0, false, 0);
        }
        shadowOf(locationManager()).sendGnssStatus(builder.build());
        idle();
    }

    protected static AlertDialog dialog() {
        // The most recently shown dialog, cast to the AppCompat AlertDialog type that the app's
        // dialog builders create.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return (AlertDialog) dialog;
    }

    protected static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    protected void press(AlertDialog dialog, int button) {
        // button is one of the DialogInterface.BUTTON_* constants.
        dialog.getButton(button).performClick();
        idle();
    }
}
