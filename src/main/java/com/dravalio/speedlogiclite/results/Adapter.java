/*
 * Binds stored result records to list rows: each item is a JSON string whose "settings" time, in
 * seconds, fills the date view and whose "points" arrays become Point objects, one getResult line
 * each. Errors while parsing are logged through App.e.
 */
package com.dravalio.speedlogiclite.results;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.TabStopSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dravalio.speedlogiclite.R;
import com.dravalio.speedlogiclite.main.App;
import com.dravalio.speedlogiclite.main.Main;
import com.dravalio.speedlogiclite.points.Point;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Adapter extends RecyclerView.Adapter<Adapter.Holder> {
	private final Main main;
	/**
	 * Shared with the Results fragment, which refills it in place; item count and positions read
	 * straight from it.
	 */
	private final ArrayList<String> points;
	
	Adapter(Main main, ArrayList<String> points) {
		this.main = main;
		this.points = points;
	}
	
	@Override public Holder onCreateViewHolder(ViewGroup parent, int type) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.results_item , parent, false);
		return new Holder(view);
	}
	
	@Override public void onBindViewHolder(Holder holder, int position) {
		try {
			JSONObject jResults = new JSONObject(points.get(position));
			JSONObject jSettings = jResults.optJSONObject("settings");
			// A record without "settings" is skipped, returning before either view is set.
			if(jSettings == null) return;
			// Set time.
			String time = App.getTime(jSettings.getInt("time") * 1000L, 3);
			// The time above is scaled to milliseconds with a long factor so it cannot overflow
			// int; each element of "points" must itself be a JSON array or getJSONArray throws.
			JSONArray jPoints = jResults.getJSONArray("points");
			StringBuilder sb = new StringBuilder();
			// Get points items.
			for(int i = 0; i < jPoints.length(); i++) {
				JSONArray jPoint = jPoints.getJSONArray(i);
				Point point = new Point(jPoint);
				sb.append(point.getResult()).append("\n");
			}
			// Set results to view.
			holder.date.setText(time);
			holder.points.setText(getTabText(sb.toString()), TextView.BufferType.SPANNABLE);
		} catch(Exception e) {
			App.e(e);
		}
	}
	
	/**
	 * Returns string with tab stops.
	 *
	 * @param str string
	 * @param px tab stop width in dp
	 * @return spans
	 */
	@NonNull
	private SpannableStringBuilder getTabText(String str, float...px) {
		// With no width given the stop is 100 dp, converted to pixels and truncated: on a
		// 2.0-density screen that is 200 px.
		int tab = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, px.length > 0? px[0]: 100
			, main.getResources().getDisplayMetrics());
		// Add span.
		SpannableStringBuilder ssb = new SpannableStringBuilder(str);
		// Spanning the whole text makes any tab in a result line advance to that offset.
		ssb.setSpan(new TabStopSpan.Standard(tab), 0, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return ssb;
	}
	
	@Override public int getItemCount() {
		return points.size();
	}
	
	/**
	 * Represents information about a result.
	 */
	static class Holder extends RecyclerView.ViewHolder {
		final TextView date;
		final TextView points;
		
		Holder(View itemView) {
			super(itemView);
			date = itemView.findViewById(R.id.resultDate);
			points = itemView.findViewById(R.id.resultPoints);
		}
	}
}
