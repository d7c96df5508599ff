/*
 * Shows a one-message alert for a connection problem, chosen by the dialog kind stored in type.
 * setValues sets that kind to the GPS-disabled case and keeps the activity. onCreateDialog then
 * builds the dialog from the kind. Only the GPS-disabled dialog has a second button, and it opens
 * the location settings through the stored activity.
 */
package com.dravalio.speedlogiclite.connections;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import androidx.appcompat.app.AlertDialog;

import com.dravalio.speedlogiclite.R;
import com.dravalio.speedlogiclite.main.Main;

public class ConnectionDialogs extends DialogFragment {

    /**
     * Dialog kinds compared against type in onCreateDialog. If setValues is never called, type
     * stays 0, no branch matches, and the dialog is created with no message or buttons.
     */
    private static final int DIALOG_GPS_DISABLE = 1;
    private static final int DIALOG_NO_DEVICE_SELECTED = 2;
    private static final int DIALOG_BLUETOOTH_UNAVAILABLE = 3;
    private static final int DIALOG_NO_PAIRED_DEVICES = 4;

    /**
     * Activity used by EnableSatellites to start the settings screen.
     */
    private Main main;
    private int type;

    public void setValues(Main main) {
        type = DIALOG_GPS_DISABLE;
        this.main = main;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        if (type == DIALOG_GPS_DISABLE)
            builder.setMessage(R.string.messageGpsDisabled).setNegativeButton(R.string.buttonOk, null)
                    .setPositiveButton(R.string.messageGpsEnable, new EnableSatellites());

        else if (type == DIALOG_NO_DEVICE_SELECTED)
            builder.setMessage(R.string.messageNoDeviceSelected).setPositiveButton(R.string.buttonOk, null);

        else if (type == DIALOG_BLUETOOTH_UNAVAILABLE)
            builder.setMessage(R.string.messageBluetoothUnavailable).setPositiveButton(R.string.buttonOk, null);

        else if (type == DIALOG_NO_PAIRED_DEVICES)
            builder.setMessage(R.string.messageNoPairedDevices).setPositiveButton(R.string.buttonOk, null);

        return builder.create();
    }

    private class EnableSatellites implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Opens the system location-source settings so the user can switch GPS on; the Ok
            // button only closes the dialog.
            main.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
        }
    }
}
