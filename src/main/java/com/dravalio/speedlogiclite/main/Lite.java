package com.dravalio.speedlogiclite.main;

import android.view.View;

import com.dravalio.speedlogiclite.R;

/**
 * The Race Pro screen of the lite version: its button opens the full version's store page.
 */
public class Lite implements View.OnClickListener {
    private final Main main;
    private final View button;

    public Lite(Main main, View view) {
        this.main = main;
        button = view.findViewById(R.id.btnFullVersion);
        // Listens from the start; setListeners(false) drops the listener again.
        setListeners(true);
    }

    public void setListeners(boolean enable) {
        // Null clears the listener, so taps do nothing until it is set again.
        button.setOnClickListener(enable ? this : null);
    }

    @Override
    public void onClick(View v) {
        App.openPlayMarket(main);
    }
}
