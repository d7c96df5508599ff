package com.dravalio.speedlogiclite.race;

import android.media.MediaPlayer;

import com.dravalio.speedlogiclite.main.App;
import com.dravalio.speedlogiclite.main.Main;

/**
 * Plays one sound resource per run and releases the previous player first, so only one player is
 * held at a time.
 */
class Player implements Runnable {

    private final Main main;

    private MediaPlayer player;
    private int sound;

    Player(Main m) {
        main = m;
    }

    public void setSound(int s) {
        sound = s;
    }

    @Override
    public synchronized void run() {
        try {
            if (player != null) {
                player.release();
                player = null;
            }
            player = MediaPlayer.create(main, sound);
            // A clip that plays to its end is released at once, so none is left when the race closes.
            player.setOnCompletionListener(MediaPlayer::release);
            player.start();
        } catch (Exception e) {
            App.e(e);
        }
    }

}
