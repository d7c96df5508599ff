package com.dravalio.speedlogiclite.results;

import android.app.Dialog;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import com.dravalio.speedlogiclite.R;
import com.dravalio.speedlogiclite.main.App;
import com.dravalio.speedlogiclite.main.Dialogues;
import com.dravalio.speedlogiclite.main.Main;

/**
 * One dialog class serves two cases: confirming that all results are cleared, and offering the
 * full version.
 */
public class Dialogs extends Dialogues implements DialogInterface.OnClickListener {
	public static final int TYPE_CLEAR_RESULTS = 1;
	public static final int TYPE_FULL_VERSION = 2;
	
	private int type;
	private Results results;
	
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// A dialog recreated by the system takes its type back from the saved state.
		if(savedInstanceState != null) type = savedInstanceState.getInt("type");
		AlertDialog.Builder builder = getBuilder();
		// Set message.
		if(type != TYPE_FULL_VERSION) {
			builder.setTitle(R.string.tvClearResults)
				.setMessage(R.string.messageClearResults)
				.setPositiveButton(R.string.buttonClear, this)
				.setNegativeButton(R.string.buttonCancel, null);
		} else {
			builder.setTitle(R.string.menuResults)
				.setMessage(R.string.messageTryFullVersion)
				.setPositiveButton(R.string.buttonFullVersion, this)
				.setNegativeButton(R.string.buttonCancel, null);
		}
		// Resets the negative button already set in both branches; the result is the same.
		builder.setNegativeButton(R.string.buttonCancel, null);
		return builder.create();
	}
	
	public void onClick(DialogInterface dialog, int which) {
		if(type == TYPE_FULL_VERSION) {
			App.openPlayMarket(getMain());
			return;
		}
		if(type == TYPE_CLEAR_RESULTS) {
			SQLiteDatabase db = null;
			try {
				db = App.getSQLiteDatabase();
				// Deletes every stored result. Resetting the sqlite_sequence row makes new ids
				// start again from 1.
				db.execSQL("delete from points");
				db.execSQL("update sqlite_sequence set seq = 0 where name = 'points'");
				// Reloads the list so the empty state appears at once; a recreated dialog reloads the
				// Results screen shown now.
				if(results == null) results = (Results) getMain().getSupportFragmentManager().findFragmentById(R.id.rlMainContent);
				results.onUpdate();
			} catch(Exception e) {
				App.e(e);
			}
			// Closed outside the try so the database is released even if a statement fails.
			if(db != null) db.close();
		}
	}
	
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("type", type);
	}
	
	/**
	 * Shows the dialog with the full version offer.
	 * @param main Main instance
	 */
	public void show(Main main) {
		type = TYPE_FULL_VERSION;
		super.show(main.getSupportFragmentManager(), "DIALOG_" + type);
	}
	
	/**
	 * Shows the dialog with the questions about clearing the results.
	 * @param main Main instance
	 * @param results Results fragment class
	 */
	public void show(Main main, Results results) {
		// results must be set before the dialog is shown, because onClick calls it after the rows
		// are deleted.
		type = TYPE_CLEAR_RESULTS;
		this.results = results;
		super.show(main.getSupportFragmentManager(), "DIALOG_" + type);
	}
}
