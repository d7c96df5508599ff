/*
 * Runs the checkpoint dialogs from one fragment class in three modes: a checklist of saved
 * checkpoints, a form to add one, and a confirmation before deleting the checked ones. Mode,
 * listener and host are set through show, and a button that leads to another mode opens a new
 * instance instead of reusing this one. Checkpoints are kept as a JSON array string under
 * Preferences.CHECKPOINTS. Edits made through the dialogs are written back there and then reported
 * to the listener.
 */
package com.dravalio.speedlogiclite.points;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

import com.dravalio.speedlogiclite.R;
import com.dravalio.speedlogiclite.main.App;
import com.dravalio.speedlogiclite.main.Dialogues;
import com.dravalio.speedlogiclite.main.Main;
import com.dravalio.speedlogiclite.main.Preferences;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

public class PointsDialogs extends Dialogues implements DialogInterface.OnClickListener, DialogInterface.OnMultiChoiceClickListener, View.OnClickListener {
	private int type, startSpeed, finishSpeed, startDistance, finishDistance, pointType; // dialog type and add checkpoint dialog variables
	private View dialog; // add checkpoint dialog view
	private PointsListener listener; // notified when checkpoints change
	private Main main;
	/**
	 * SHOW_WARNING is private and is reached only from the checklist's Delete button.
	 */
	public final static int SHOW_CHECKPOINTS = 1, ADD_CHECKPOINT = 2;
	private final static int SHOW_WARNING = 3;
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder dialog = getBuilder();
		main = getMain();
		JSONArray points = App.getPoints();
		sortPoints(points);
		switch (type) {
			case SHOW_CHECKPOINTS: setShowPointsDialog(dialog); break;
			case ADD_CHECKPOINT: setNewPointDialog(dialog); break;
			case SHOW_WARNING: dialog.setMessage(R.string.messageDeletePoints).setNegativeButton(R.string.buttonCancel, null).setPositiveButton(R.string.buttonDelete, this); break;
		}
		return dialog.create();
	}
	/**
	 * Use this instead of the inherited show so the mode is set before onCreateDialog reads it;
	 * the tag differs per mode, e.g. DIALOG_RACE_2 for adding.
	 */
	public void show(Main main, PointsListener listener, int type) {
		this.main = main;
		this.listener = listener;
		this.type = type;
		String tag = App.f("DIALOG_RACE_%d", type);
		show(main.getSupportFragmentManager(), tag);
	}
	private void setShowPointsDialog(AlertDialog.Builder dialog) {
		try {
			Bundle points = getAllPoints();
			boolean[] checked = points.getBooleanArray("checked");
			String[] items = points.getStringArray("items");
			// Negative is Add and neutral is Delete; the positive OK has no listener and only
			// closes the dialog.
			dialog.setTitle(R.string.buttonSelectCheckpoints).setNeutralButton(R.string.buttonDelete, this).setNegativeButton(R.string.buttonAdd, this).setPositiveButton(R.string.buttonOk, null).setMultiChoiceItems(items, checked, this);
		} catch (Exception e) {
			App.e(e);
		}
	}
	/**
	 * Builds one label per saved checkpoint, such as "0 — 100 km/h", its check state, and all
	 * labels joined by newlines, under the keys items, checked and points. On an exception it logs
	 * and returns the Bundle with whatever was put so far.
	 */
	public static Bundle getAllPoints() { // stateless
		Bundle response = new Bundle();
		try {
			String[]
					speedUnits = {"", App.getAppString(R.string.unitsKmh), App.getAppString(R.string.unitsMph), App.getAppString(R.string.unitsKn)},
					distanceUnits = {"", App.getAppString(R.string.unitsMeter), App.getAppString(R.string.unitsFoot)};
			JSONArray points = App.getPoints();
			// An empty store is seeded with a checked 0 — 100 km/h speed checkpoint and saved, so
			// the list shows at least that entry.
			if (points.length() == 0) {
				points.put(new JSONObject().put("start", 0).put("finish", 100).put("type", Preferences.TYPE_SPEED_CHECKPOINT).put("unit", Preferences.SPEED_UNITS_KILOMETERS).put("checked", true));
				Preferences.putStr(Preferences.CHECKPOINTS, points.toString());
			}
			String[] items = new String[points.length()];
			boolean[] checked = new boolean[items.length];
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < points.length(); i++) {
				JSONObject o = points.optJSONObject(i);
				int
						type = o.optInt("type"),
						unit = o.optInt("unit");
				// Distance labels exist only for units 1 and 2, matching what createPoint stores
				// for distance checkpoints.
				String units = type == Preferences.TYPE_SPEED_CHECKPOINT ? speedUnits[unit] : distanceUnits[unit];
				items[i] = App.f("%d — %d %s", o.optInt("start"), o.optInt("finish"), units);
				// A missing flag counts as checked here.
				checked[i] = o.optBoolean("checked", true);
				sb.append(items[i]).append("\n");
			}
			response.putStringArray("items", items);
			response.putBooleanArray("checked", checked);
			response.putString("points", sb.toString().trim());
		} catch (Exception e) {
			App.e(e);
		}
		return response;
	}
	private void setNewPointDialog(AlertDialog.Builder dialog) {
		// Both modes' defaults are reset on each build, speed 0 to 100 and distance 0 to 402;
		// pointType starts as speed, so only the Distance button has an effect at first.
		startSpeed = 0;
		startDistance = 0;
		finishSpeed = 100;
		finishDistance = 402;
		pointType = Preferences.TYPE_SPEED_CHECKPOINT;
		this.dialog = View.inflate(main, R.layout.point, null);
		this.dialog.findViewById(R.id.btnSpeed).setOnClickListener(this);
		this.dialog.findViewById(R.id.btnDistance).setOnClickListener(this);
		dialog.setView(this.dialog).setPositiveButton(R.string.buttonAdd, this).setNegativeButton(R.string.buttonCancel, null);
	}
	@Override
	public void onClick(DialogInterface d, int button) {
		try {
			if (type == SHOW_CHECKPOINTS && button == DialogInterface.BUTTON_NEGATIVE) new PointsDialogs().show(main, listener, ADD_CHECKPOINT);
			else if (type == SHOW_CHECKPOINTS && button == DialogInterface.BUTTON_NEUTRAL) new PointsDialogs().show(main, listener, SHOW_WARNING);
			else if (type == ADD_CHECKPOINT && button == DialogInterface.BUTTON_POSITIVE) createPoint();
			else if (type == SHOW_WARNING && button == DialogInterface.BUTTON_POSITIVE) {
				deletePoints();
				listener.onPointsChanged();
				new PointsDialogs().show(main, listener, SHOW_CHECKPOINTS);
			}
		} catch (Exception e) {
			App.e(e);
		}
	}
	@Override
	public void onClick(DialogInterface dialog, int which, boolean isChecked) {
		try {
			JSONArray array = App.getPoints();
			if (which >= array.length()) return;
			JSONObject point = array.optJSONObject(which);
			point.putOpt("checked", isChecked);
			Preferences.putStr(Preferences.CHECKPOINTS, array.toString());
			listener.onPointsChanged();
		} catch (Exception e) {
			App.e(e);
		}
	}
	@Override
	public void onClick(View v) { // add checkpoint alert dialog
		Button
				speed = dialog.findViewById(R.id.btnSpeed),
				distance = dialog.findViewById(R.id.btnDistance);
		EditText
				start = dialog.findViewById(R.id.etStart),
				finish = dialog.findViewById(R.id.etFinish);
		Spinner spUnits = dialog.findViewById(R.id.spUnits);
		int resources;
		// A tap on the mode already shown changes nothing.
		if ((v.equals(speed) ? Preferences.TYPE_SPEED_CHECKPOINT : Preferences.TYPE_DISTANCE_CHECKPOINT) == pointType) return;
		if (v.equals(speed)) {
			pointType = Preferences.TYPE_SPEED_CHECKPOINT;
			startDistance = getInt(start);
			finishDistance = getInt(finish);
			start.setText(String.valueOf(startSpeed));
			finish.setText(String.valueOf(finishSpeed));
			speed.setTextColor(getResources().getColor(R.color.drawer_text_checked));
			distance.setTextColor(getResources().getColor(R.color.gray));
			resources = R.array.speedTypes;
		} else {
			pointType = Preferences.TYPE_DISTANCE_CHECKPOINT;
			startSpeed = getInt(start);
			finishSpeed = getInt(finish);
			start.setText(String.valueOf(startDistance));
			finish.setText(String.valueOf(finishDistance));
			speed.setTextColor(getResources().getColor(R.color.gray));
			distance.setTextColor(getResources().getColor(R.color.drawer_text_checked));
			resources = R.array.distanceTypes;
		}
		// The unit list is replaced to match the mode; createPoint maps its positions to unit
		// codes.
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(main, resources, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spUnits.setAdapter(adapter);
	}
	private void createPoint() {
		try {
			JSONArray array = App.getPoints();
			int
					start = getInt((EditText) dialog.findViewById(R.id.etStart)),
					finish = getInt((EditText) dialog.findViewById(R.id.etFinish));
			// Equal bounds add nothing, though the button still closes the form; getInt reads
			// empty text as 0, so two empty fields end here.
			if (start == finish) return;
			int selectedUnit = ((Spinner) dialog.findViewById(R.id.spUnits)).getSelectedItemPosition();
			// Spinner positions map to unit codes by adding one: speed positions 0 to 2 give 1 to
			// 3, and distance positions 0 and 1 give 1 and 2.
			int[] units = pointType == Preferences.TYPE_SPEED_CHECKPOINT ? new int[] {1, 2, 3} : new int[] {1, 2};
			int unit = units[selectedUnit];
			boolean unique = true;
			if (array.length() > 0) {
				for (int i = 0; i < array.length(); i++) {
					JSONObject point = array.optJSONObject(i);
					// A point is a duplicate only if start, finish, type and unit all match, so
					// 0-100 km/h and 0-100 mph are both kept.
					if (point.optInt("start", 0) == start && point.optInt("finish", 0) == finish && point.optInt("type", 0) == pointType && point.optInt("unit", 0) == unit) {
						unique = false;
						App.d("unique false");
						break;
					}
				}
			}
			// When a duplicate is skipped, the array is still sorted, saved and reported, and the
			// checklist reopens.
			if (unique) array.put(new JSONObject().put("start", start).put("finish", finish).put("type", pointType).put("unit", unit).put("checked", true));
			Preferences.putStr(Preferences.CHECKPOINTS, sortPoints(array));
			listener.onPointsChanged();
			new PointsDialogs().show(main, listener, SHOW_CHECKPOINTS);
		} catch (Exception e) {
			App.e(e);
		}
	}
	/**
	 * Orders points by type (speed first), then start, then finish, using SparseArray's ascending
	 * keys. Entries whose start, finish and type repeat in another unit follow one another; types
	 * other than 1 or 2 are dropped.
	 */
	private String sortPoints(JSONArray array) {
		JSONArray newArray = new JSONArray();
		SparseArray<ArrayList<Integer>>
				s = new SparseArray<>(),
				d = new SparseArray<>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject point = array.optJSONObject(i);
			int
					start = point.optInt("start", 0),
					finish = point.optInt("finish", 0),
					type = point.optInt("type", Preferences.TYPE_SPEED_CHECKPOINT);
			if (type == Preferences.TYPE_SPEED_CHECKPOINT) {
				// Each start maps to its sorted, distinct finishes, and SparseArray keeps starts
				// ascending; e.g. speed points 60-100, 0-100 and 0-60 come out as 0-60, 0-100,
				// 60-100.
				ArrayList<Integer> finishes = s.get(start, new ArrayList<>());
				if (!finishes.contains(finish)) {
					finishes.add(finish);
					Collections.sort(finishes);
					s.put(start, finishes);
				}
			} else if (type == Preferences.TYPE_DISTANCE_CHECKPOINT) {
				ArrayList<Integer> finishes = d.get(start, new ArrayList<>());
				if (!finishes.contains(finish)) {
					finishes.add(finish);
					Collections.sort(finishes);
					d.put(start, finishes);
				}
			}
		}
		for (int type: new int[] {Preferences.TYPE_SPEED_CHECKPOINT, Preferences.TYPE_DISTANCE_CHECKPOINT}) {
			SparseArray<ArrayList<Integer>> points = type == Preferences.TYPE_SPEED_CHECKPOINT ? s : d;
			for (int i = 0; i < points.size(); i++) {
				int start = points.keyAt(i);
				for (int finish: points.valueAt(i)) {
					// Matches are removed from the input, so the passed array is changed and only
					// the returned string holds the sorted list.
					for (int j = 0; j < array.length(); j++) {
						JSONObject point = array.optJSONObject(j);
						if (
								start == point.optInt("start") &&
								finish == point.optInt("finish") &&
								type == point.optInt("type")
						) {
							newArray.put(point);
							// Removing the match stops a later equal triple from picking the same
							// object twice; the search goes on, so twins in another unit stay.
							array.remove(j);
							j--;
						}
					}
				}
			}
		}
		return newArray.toString();
	}
	/**
	 * Empty or non-numeric text, or a value beyond int range, reads as 0.
	 */
	private int getInt(EditText editText) {
		try {
			return Integer.parseInt(editText.getText().toString());
		} catch (Exception e) {
			return 0;
		}
	}
	/**
	 * Keeps only unchecked points, and here a missing flag counts as unchecked, so such points
	 * stay. When none are left, Preferences.setDefaultCheckpoints resets the stored list.
	 */
	private void deletePoints() {
		JSONArray points = App.getPoints();
		JSONArray newPoints = new JSONArray();
		for (int i = 0; i < points.length(); i++) {
			JSONObject o = points.optJSONObject(i);
			if (!o.optBoolean("checked")) newPoints.put(o);
		}
		if (newPoints.length() > 0) Preferences.putStr(Preferences.CHECKPOINTS, newPoints.toString());
		else Preferences.setDefaultCheckpoints();
	}
}
