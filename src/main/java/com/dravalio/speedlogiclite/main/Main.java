/*
 * Hosts the app's screens as fragments inside one activity with a navigation drawer, and keeps its
 * own back-navigation list of menu ids. onCreate first applies the saved language and full-screen
 * setting and may hand over to the welcome screen. It then builds one Fragments entry per id in
 * the menu array and shows either the race screen or the screen saved in the bundle. Drawer picks,
 * back presses and restores all go through setFragment, which swaps the content, records the id in
 * navHistory, and syncs the toolbar title and the checked drawer item. Permission results go to
 * whichever fragment is current.
 */
package com.dravalio.speedlogiclite.main;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.navigation.NavigationView;
import com.dravalio.speedlogiclite.R;
import com.dravalio.speedlogiclite.welcome.Welcome;

import java.util.ArrayList;
import java.util.Locale;

public class Main extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    private static final String INSTANCE_STATE_FRAGMENT = "STATE_FRAGMENT";
    private static final String INSTANCE_STATE_HISTORY = "STATE_HISTORY";
    /**
     * One entry per menu item id. Only ids loaded from the menu array have an entry here.
     */
    private SparseArray<Fragments> fragments;
    /**
     * Ids of the visited screens in order, with the last one being the current screen. The same id
     * is never appended twice in a row.
     */
    private ArrayList<Integer> navHistory;
    private DrawerLayout drawer;
    private NavigationView navigationView;
    /**
     * Starts as the about entry, so the first setFragment call in onCreate (race) sees a different
     * id and replaces the content.
     */
    private Fragments fragment;
    private Toolbar toolbar;

    /**
     * A screen whose layout buttons call back into it from XML.
     */
    public interface XmlClickable {
        void deleteHistoryItem(View view);
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the stored language differs from the default, setLocale calls recreate(), so this
        // activity restarts with the new configuration.
        setLocale();
        switchFullScreen();
        // When the welcome screen is due, this starts Welcome and calls finish(), but the rest of
        // onCreate still runs.
        showWelcomeScreen();
        setContentView (R.layout.main);
        navHistory = new ArrayList<>();
        fragments = new SparseArray<>();
        TypedArray array = App.getIdArray(R.array.menu);
        for (int i = 0; i < array.length(); i++) {
            // An entry that is not a resource falls back to the about id, so it is stored under
            // that key.
            int id = array.getResourceId(i, R.id.menuAbout);
            fragments.put(id, new Fragments(id));
        }
        // The TypedArray must not be read after recycle().
        array.recycle();
        fragment = fragments.get(R.id.menuAbout);
        toolbar = findViewById(R.id.toolbar);
        drawer = findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.nav_view);
        setSupportActionBar(toolbar);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this,
                drawer, toolbar, R.string.appName, R.string.appName);
        // Aligns the toolbar's drawer indicator with the drawer's current open or closed state.
        toggle.syncState();
        drawer.addDrawerListener(toggle);
        navigationView.setNavigationItemSelectedListener(this);
        // Добавление ярлыка на рабочий стол
        addShortcutToDesktop(this);
        int defaultId = R.id.menuRace;
        // On a fresh start the race screen is shown, and history becomes [race].
        if (savedInstanceState == null) {
            setFragment(defaultId);
        } else {
            navHistory = savedInstanceState
                    .getIntegerArrayList(INSTANCE_STATE_HISTORY);
            // getInt returns 0 when the key is absent, and the code then falls back to the race
            // screen.
            int value = savedInstanceState
                    .getInt(INSTANCE_STATE_FRAGMENT);
            if (value==0) {
                value = defaultId;
            }
            setFragment(value);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Saves the current screen id and the history so that a recreated activity (for example
        // after rotation) restores both.
        savedInstanceState.putInt(INSTANCE_STATE_FRAGMENT, fragment.getId());
        savedInstanceState.putIntegerArrayList(INSTANCE_STATE_HISTORY, navHistory);
    }

    @Override
    public void onBackPressed() {
        // Pops two entries and lets setFragment push the target back. Example: with [race, night,
        // about], id is night, the list shrinks to [race], and setFragment(night) makes it [race,
        // night].
        if (navHistory.size() > 1) {
            int pos = navHistory.size() - 1;
            int id = navHistory.get(--pos);
            navHistory.remove(pos+1);
            navHistory.remove(pos);
            // Переход на предыдущий фрагмент
            setFragment(id);
        } else {
            // With one entry or fewer there is nothing to go back to, so default handling runs and
            // the activity finishes.
            super.onBackPressed();
            finish();
        }
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        setFragment(item.getItemId());
        item.setChecked(true);
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only results for request code 12345 that carry at least one grant value are forwarded;
        // the fragment receives the first one.
        if (requestCode == 12345 && grantResults.length != 0) {
            fragment.setPermission(grantResults[0]);
        }
    }

    public Fragments getFragment() {
        return fragment;
    }

    public void setFragment(int id) {
        // Reselecting the current id leaves the content and history untouched, but the drawer
        // check mark and closing below still happen.
        if (fragment.getId() != id) {
            fragment = fragments.get(id);
            int pos = navHistory.size() - 1;
            // The check on the last id is what stops consecutive duplicates. After onBackPressed
            // removes the top two entries, this re-adds the target id.
            if (navHistory.isEmpty() || navHistory.get(pos) != id) {
                navHistory.add(id);
            }
            // commitAllowingStateLoss lets this commit run even after the instance state has been
            // saved, without throwing IllegalStateException.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.rlMainContent, fragment.getInstance())
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .addToBackStack(null)
                    .commitAllowingStateLoss();
            toolbar.setTitle(fragment.getTitle());
        }
        navigationView.setCheckedItem(id);
        drawer.closeDrawer(GravityCompat.START);
    }

    public void setLocale() {
        String lang = Preferences.getStr(Preferences.LANGUAGE);
        if (lang.isEmpty()) {
            return;
        }
        Locale locale = new Locale(lang);
        // Locale.setDefault below makes this check true after recreate(), so the restarted
        // activity returns here instead of recreating again.
        if (Locale.getDefault().getLanguage().equals(locale.getLanguage())) {
            return;
        }
        Resources res = getResources();
        Configuration conf = new Configuration(res.getConfiguration());
        Locale.setDefault(locale);
        conf.setLocale(locale);
        res.updateConfiguration(conf, res.getDisplayMetrics());
        recreate();
    }

    public void switchFullScreen() {
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        // Full screen is on when the setting is unset. Keep-screen-on is added in either case.
        if (Preferences.getBool(Preferences.FULLSCREEN, true)) {
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        } else {
            attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
        }
        attrs.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        getWindow().setAttributes(attrs);
    }

    private void addShortcutToDesktop(Context context) {
        // This runs only once, because the flag is stored right after the broadcast, whether or
        // not a launcher acts on it.
        if (Preferences.getBool(Preferences.IS_SHORTCUT_INSTALLED)) {
            return;
        }
        Intent shortcutIntent = new Intent();
        Intent launchIntent = new Intent(context, Main.class).setAction(Intent.ACTION_MAIN);
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launchIntent);
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, App.getAppString(R.string.appName));
        Intent.ShortcutIconResource resource = Intent.ShortcutIconResource.fromContext(context, R.mipmap.ic_launcher);
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,resource);
        // Asks a launcher that reads this extra not to add another copy of the icon.
        shortcutIntent.putExtra("duplicate", false);
        shortcutIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
        context.sendBroadcast(shortcutIntent);
        // Установка параметра
        Preferences.putBool(Preferences.IS_SHORTCUT_INSTALLED, true);
    }

    private void showWelcomeScreen() {
        // The welcome flow runs while SHOW_WELCOME_SCREEN is true or unset.
        if (!Preferences.getBool(Preferences.SHOW_WELCOME_SCREEN, true)) {
            return;
        }
        // Установка настроек по умолчанию
        Preferences.setDefaultSettings();
        // Установка первичных контрольных точек
        Preferences.setDefaultCheckpoints();
        Intent intent = new Intent(this, Welcome.class);
        // NEW_TASK together with CLEAR_TASK empties the task, so Welcome becomes its root. The
        // finish() call then ends this activity.
        intent.addFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
}
