/*
 * Confirmation dialog for clearing either the best or the top speed. The menu item id given to
 * show chooses the message and is passed back to clearSpeed when OK is pressed.
 */
package com.dravalio.speedlogiclite.topspeed;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.dravalio.speedlogiclite.R;
import com.dravalio.speedlogiclite.main.Dialogues;
import com.dravalio.speedlogiclite.main.Main;

import java.util.Objects;

public class Dialogs extends Dialogues implements DialogInterface.OnClickListener {

    private Listener sensors;
    /**
     * The menu item id: menuClearBestSpeed means the stored best speed, and any other id means the
     * top speed for this session.
     */
    private int item;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Any id other than menuClearBestSpeed gets the top-speed message, matching the else
        // branch in clearSpeed.
        int message = item == R.id.menuClearBestSpeed ? R.string.messageClearBestSpeed : R.string.messageClearTopSpeed;

        // requireNonNull throws if the dialog is built while not attached to an activity.
        return new AlertDialog.Builder(Objects.requireNonNull(getActivity()))
                .setMessage(message)
                .setNegativeButton(R.string.buttonCancel, null)
                .setPositiveButton(R.string.buttonOk, this)
                .create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (sensors != null) {
            sensors.clearSpeed(item);
        }
    }

    public void show(Main main, int item, Listener sensors) {

        if (main == null) {
            return;
        }

        this.item = item;
        this.sensors = sensors;
        // item and sensors are set before show so that onCreateDialog and onClick can read them.
        show(main.getSupportFragmentManager(), "TOP_SPEED");
    }
}
