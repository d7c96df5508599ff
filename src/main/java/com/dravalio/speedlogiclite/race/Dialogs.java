/*
 * Shows a single-button message dialog of one of two kinds: no checkpoints selected, or low
 * satellite signal. show() records the kind and displays the dialog through the activity's
 * fragment manager. onSaveInstanceState stores the kind so that onCreateDialog can rebuild the
 * same message.
 */
package com.dravalio.speedlogiclite.race;

import android.app.Dialog;
import android.os.Bundle;

import com.dravalio.speedlogiclite.R;
import com.dravalio.speedlogiclite.main.Dialogues;
import com.dravalio.speedlogiclite.main.Main;

public class Dialogs extends Dialogues {

    static final int CHECKPOINTS_ERROR = 1;
    static final int LOW_SIGNAL = 2;

    private int type;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A dialog recreated by the system takes its type back from the saved state.
        if (savedInstanceState != null) { type = savedInstanceState.getInt("type"); }
        // Any type other than CHECKPOINTS_ERROR gets the low-signal message.
        int message = (type == CHECKPOINTS_ERROR) ? R.string.messageNoCheckpointsSelected : R.string.messageLowSignal;
        return getBuilder()
            .setMessage(message)
            .setPositiveButton(R.string.buttonOk, null)
            .create();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("type", type);
    }

    void show(Main m, int t) {
        // A null activity means no fragment manager, so nothing is shown; the tag is "TAG"
        // followed by the type.
        if (m == null) { return; }
        type = t;
        show(m.getSupportFragmentManager(), "TAG" + t);
    }

}
