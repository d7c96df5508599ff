/*
 * Controls the three history toolbar icons. The race icon switches to the race fragment. The share
 * icon opens a dialog offering the full version in the Play Store. The delete icon asks for
 * confirmation before clearing every saved race. Confirming the clear deletes all rows from races,
 * empties the list and runs Show again, which then adds the empty-state layout. The last dialog
 * shown is kept so setListeners(false) can dismiss it when the screen pauses.
 */
package com.dravalio.speedlogiclite.history;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.gms.analytics.HitBuilders;
import com.dravalio.speedlogiclite.R;
import com.dravalio.speedlogiclite.main.App;
import com.dravalio.speedlogiclite.main.Main;

import java.util.concurrent.ScheduledThreadPoolExecutor;

class Menu {

    /**
     * Tell DialogListener which dialog its positive button belongs to.
     */
    private static final int DIALOG_CLEAR = 1;
    private static final int DIALOG_TRY_FULL_VERSION = 2;

    private final Main main;
    private final ImageView ivRace;
    private final ImageView ivShare;
    private final ImageView ivDelete;
    /**
     * Most recent dialog, dismissed when the listeners are turned off.
     */
    private AlertDialog dialog;

    Menu(Main main) {

        this.main = main;

        // The views are looked up once from the activity's current layout, so the history layout
        // must already be inflated.
        ivRace = main.findViewById(R.id.ivRace);
        ivShare = main.findViewById(R.id.ivShare);
        ivDelete = main.findViewById(R.id.ivDelete);

        // Wiring listeners and clearing old rows here means each new Menu starts from an empty
        // list.
        setListeners(true);

        removeAllViews();
    }

    void setListeners(boolean enable) {

        try {
            if (enable) {
                // Each icon gets its own listener instance; ImageListener tells them apart by
                // comparing the clicked view.
                ivRace.setOnClickListener(new ImageListener());
                ivShare.setOnClickListener(new ImageListener());
                ivDelete.setOnClickListener(new ImageListener());
            } else {
                ivRace.setOnClickListener(null);
                ivShare.setOnClickListener(null);
                ivDelete.setOnClickListener(null);

                // Dismissing here keeps a dialog from staying open after the fragment pauses.
                if (dialog != null)
                    dialog.dismiss();
            }
        } catch (Exception e) {
            App.e(e);
        }
    }

    private void removeAllViews() {

        try {
            LinearLayout llRace = main.findViewById(R.id.llRace);
            // A missing llRace raises an exception that is caught and only logged.
            llRace.removeAllViews();
        } catch (Exception e) {
            App.e(e);
        }
    }

    private class DialogListener implements DialogInterface.OnClickListener {

        final int type;

        DialogListener(int type) {

            this.type = type;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {

            if (type == DIALOG_TRY_FULL_VERSION) {
                App.getTracker().send(new HitBuilders.EventBuilder()
                        .setCategory("Action")
                        .setAction("Try full version in History")
                        .build());

                // The market scheme opens the store app; NO_HISTORY keeps the store screen out of
                // the back stack.
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.dravalio.speedlogic"));
                i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                try {
                    main.startActivity(i);
                } catch (ActivityNotFoundException e) {
                    // Without an app for the market scheme, the same listing opens as a web URL.
                    main.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.dravalio.speedlogic")));
                }

            } else if (type == DIALOG_CLEAR) {
                SQLiteDatabase db = null;
                try {
                    db = App.getSQLiteDatabase();
                    // Removes every saved race, not just the rows shown; the list shows at most
                    // 250.
                    db.execSQL("delete from races");

                    // Clears the list first so Show's rerun adds only the empty layout and does
                    // not repeat old rows.
                    removeAllViews();
                    ScheduledThreadPoolExecutor scheduledThreadPoolExecutor = new ScheduledThreadPoolExecutor(1);
                    scheduledThreadPoolExecutor.execute(new Show(main));
                    scheduledThreadPoolExecutor.shutdown();

                } catch (Exception e) {
                    App.e(e);
                } finally {
                    if (db != null)
                        db.close();
                }
            }
        }
    }

    private class ImageListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {

            // Icons are told apart by view identity, which is why the three fields are kept.
            if (view.equals(ivRace)) {
                // show main fragment
                main.setFragment(R.id.menuRace);

            } else if (view.equals(ivShare)) {
                // show full version dialog
                dialog = new AlertDialog.Builder(main).setTitle(R.string.menuHistory).setMessage(R.string.messageTryFullVersion)
                        .setPositiveButton(R.string.buttonFullVersion, new DialogListener(DIALOG_TRY_FULL_VERSION))
                        .setNegativeButton(R.string.buttonCancel, null).create();
                dialog.show();

            } else if (view.equals(ivDelete)) {
                // clear
                dialog = new AlertDialog.Builder(main).setTitle(R.string.tlClearTitle).setMessage(R.string.tlClearMessage)
                        .setNegativeButton(R.string.buttonCancel, null).setPositiveButton(R.string.buttonClear, new DialogListener(DIALOG_CLEAR)).create();

                dialog.show();
            }
        }
    }
}
