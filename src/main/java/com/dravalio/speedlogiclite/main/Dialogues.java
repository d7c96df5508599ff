package com.dravalio.speedlogiclite.main;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

/**
 * Base of the app's dialogs: they are shown over Main and built with its theme.
 */
public class Dialogues extends DialogFragment {

    public Main getMain() {
        // Null while the dialog isn't attached to an activity.
        return (Main) getActivity();
    }

    public AlertDialog.Builder getBuilder() {
        // Built on Main, so the dialog takes the activity's theme.
        return new AlertDialog.Builder(getMain());
    }
}
