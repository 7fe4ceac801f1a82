/*
 * Feeds a ListView from the list of TimeTableRow it is given, keeping that list reference as
 * passed in. For each position it inflates or reuses R.layout.timetable_row and fills its three
 * text views from the row's getters.
 */
package pt.daldator.android.adapters;

import android.app.Activity;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import pt.daldator.android.Model.TimeTableRow;
import pt.daldator.android.R;

/**
 * One timetable row per day: the day, the Funchal departure and the Porto Santo departure.
 */
public class TimeTableAdapter extends BaseAdapter {
	private final Activity activity;
	private final ArrayList<TimeTableRow> rows;

	public TimeTableAdapter(Activity activity, ArrayList<TimeTableRow> rows,
			Resources res) {
		this.activity = activity;
		this.rows = rows;
	}

	@Override
	public int getCount() {
		return rows.size();
	}

	@Override
	public Object getItem(int position) {
		return rows.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so an id stays tied to a row only while the list order
		// does.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row view is reused as it is. All three text views are set again on every
		// call, so no text from an earlier row survives.
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(
					R.layout.timetable_row, parent, false);
		}
		TimeTableRow row = rows.get(position);
		((TextView) convertView.findViewById(R.id.day)).setText(row.getDayName());
		((TextView) convertView.findViewById(R.id.funchalTime)).setText(row.getFunchalTime());
		((TextView) convertView.findViewById(R.id.portoSantoTime)).setText(row.getPortoSantoTime());
		return convertView;
	}
}
