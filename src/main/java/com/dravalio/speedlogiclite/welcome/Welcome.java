/*
 * A one-button activity: it inflates the welcome layout and, when its button is tapped, stores
 * that the welcome screen is no longer wanted, starts Main and finishes itself.
 */
package com.dravalio.speedlogiclite.welcome;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.dravalio.speedlogiclite.R;
import com.dravalio.speedlogiclite.main.Main;
import com.dravalio.speedlogiclite.main.Preferences;

/**
 * Shown on the first launch only: its button leaves it for good and opens Main.
 */
public class Welcome extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.welcome);
        findViewById(R.id.btnWelcome).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The flag is saved before Main starts, so the new Main already sees it as false.
        Preferences.putBool(Preferences.SHOW_WELCOME_SCREEN, false);
        startActivity(new Intent(this, Main.class));
        // finish takes Welcome off the back stack, so Back from Main does not return here.
        finish();
    }
}
