/*
 * Lists the newest saved results: on each resume it reloads up to 250 rows from the points table
 * into a list that a fresh Adapter shares, and flips between the empty view and the list. The
 * clear-results dialog calls onUpdate, which refills that same list and notifies the adapter;
 * export and import menu items only open the full-version dialog.
 */
package com.dravalio.speedlogiclite.results;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewFlipper;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dravalio.speedlogiclite.R;
import com.dravalio.speedlogiclite.main.App;
import com.dravalio.speedlogiclite.main.Main;

import java.util.ArrayList;

public class Results extends Fragment {
	// Arraylist of results.
	private ArrayList<String> points;
	private Main main;
	/**
	 * Null until the first onResume, which lets onUpdate ignore calls before the list exists.
	 */
	private Adapter adapter;
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.results, container, false);
	}
	
	public void onResume() {
		super.onResume();
		setHasOptionsMenu(true);

		this.main = (Main) getActivity();
		if(main == null) return;
		main.setTitle(R.string.menuResults);
		
		// Set points array.
		points = new ArrayList<>();
		// Needs main set above, since getResults finds the flipper through it; loading before the
		// adapter exists gives the first layout its data.
		getResults();
		// Set recycler view.
		RecyclerView rv = main.findViewById(R.id.rvResults);
		rv.setHasFixedSize(true);
		LinearLayoutManager llm = new LinearLayoutManager(main);
		rv.setLayoutManager(llm);
		this.adapter = new Adapter(main, points);
		rv.setAdapter(adapter);
	}
	
	/**
	 * Reloads the results after clearing them.
	 * Called from {@link Dialogs}.
	 */
	public void onUpdate() {
		if(adapter == null) return;
		getResults();
		adapter.notifyDataSetChanged();
	}
	
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.results, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	public boolean onOptionsItemSelected(MenuItem item) {
		// Get selected item.
		int id = item.getItemId();
		
		if(id == R.id.menuExportResults || id == R.id.menuImportResults) {
			// Open full version dialog.
			new Dialogs().show(main);
		} else if(id == R.id.menuDeleteResults) {
			// Open dialog with options to delete.
			new Dialogs().show(main, this);
		}
		
		return true;
	}
	
	/**
	 * Gets the latest results from the database.
	 */
	private void getResults() {
		try {
			// Empty points array.
			points.clear();
			// Get results from the database.
			SQLiteDatabase db = App.getSQLiteDatabase();
			// Newest first by id, capped at 250 rows; each row's points column holds one JSON
			// record for the adapter.
			Cursor c = db.rawQuery("select points from points order by id desc limit 250", null);
			if(c.moveToFirst()) {
				// Get index.
				int colPoints = c.getColumnIndex("points");
				do {
					points.add(c.getString(colPoints));
				} while(c.moveToNext());
			}
			c.close();
			db.close();
			// Switch view.
			ViewFlipper flipper = main.findViewById(R.id.flipper);
			// Child 1 shows the list when any result loaded, child 0 the empty state.
			flipper.setDisplayedChild(points.size() > 0? 1: 0);
		} catch(Exception e) {
			App.e(e);
		}
	}
}
