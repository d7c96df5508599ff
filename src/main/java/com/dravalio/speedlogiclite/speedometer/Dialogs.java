/*
 * Shows a confirmation dialog asking whether to clear the odometer. Pressing OK calls clearMileage
 * on the Listener passed to show, and Cancel only closes the dialog.
 */
package com.dravalio.speedlogiclite.speedometer;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.dravalio.speedlogiclite.R;
import com.dravalio.speedlogiclite.main.Dialogues;
import com.dravalio.speedlogiclite.main.Main;

public class Dialogs extends Dialogues implements DialogInterface.OnClickListener {

    /**
     * Set only by show, so on an instance made any other way it is null and OK does nothing.
     */
    private Listener sensors;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        return new AlertDialog.Builder(getMain())
                .setMessage(R.string.messageClearMileage)
                .setNegativeButton(R.string.buttonCancel, null)
                .setPositiveButton(R.string.buttonOk, this)
                .create();
    }

    void show(Main main, Listener sensors) {

        // With no activity there is no fragment manager to show the dialog through.
        if (main == null) {
            return;
        }

        this.sensors = sensors;
        show(main.getSupportFragmentManager(), "TAG_CLEAR");
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (sensors != null) {
            sensors.clearMileage();
        }
    }
}
