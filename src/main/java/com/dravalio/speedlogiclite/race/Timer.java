/*
 * Counts down for up to 900000 ms (15 minutes), ticking every 155 ms. Each tick shows the time
 * elapsed since the race started. When the countdown expires, the race stops as completed.
 */
package com.dravalio.speedlogiclite.race;

import android.os.CountDownTimer;

import com.dravalio.speedlogiclite.main.App;

class Timer extends CountDownTimer {

    private long startTime;
    private final Dashboard dashboard;
    private final Listener listener;

    Timer(Listener l, Dashboard d) {
        super(900000, 155);
        startTime = 0;
        listener = l;
        dashboard = d;
    }

    public void start(long s) {
        startTime = s;
        start();
    }

    @Override
    public void onTick(long l) {
        dashboard.setTime(App.now() - startTime);
    }

    @Override
    public void onFinish() {
        listener.onStopRace(true);
    }

}
