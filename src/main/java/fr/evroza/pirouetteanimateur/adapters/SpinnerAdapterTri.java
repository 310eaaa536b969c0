/*
 * Supplies spinner rows from a list of strings. Each row is inflated from list_item_spinner and
 * its text is set to the item at that position. The closed view and the drop-down rows share that
 * inflation step and differ only in icon, gravity and text size. The drop-down text size is chosen
 * once, at construction, from the screen density.
 */
package fr.evroza.pirouetteanimateur.adapters;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import fr.evroza.pirouetteanimateur.R;

import java.util.List;

public class SpinnerAdapterTri extends ArrayAdapter<String> {
	private final Context context;
	private final float textSizeOpen;

	/**
	 * The context is cast to Activity to read the display metrics, so callers must pass an
	 * Activity; a plain Context would throw ClassCastException here.
	 */
	public SpinnerAdapterTri(Context context, List<String> objects) {
		super(context, R.layout.list_item_spinner, R.id.textView, objects);
		this.context = context;

		DisplayMetrics metrics = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);

		// Below the high-density bucket of 240 dpi, for example a 160 dpi screen, the smaller
		// open-list dimension is used, and 240 dpi or more takes the larger one. getDimension
		// returns pixels, which is why getDropDownView sets the size in COMPLEX_UNIT_PX.
		if (metrics.densityDpi < DisplayMetrics.DENSITY_HIGH) {
			textSizeOpen = context.getResources().getDimension(R.dimen.app_bar_select_text_little_open);
		} else {
			textSizeOpen = context.getResources().getDimension(R.dimen.app_bar_select_text_big_open);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View topView = getViewGlobal(position, parent);
		TextView textView = (TextView) (topView.findViewById(R.id.textView));
		textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_keyboard_arrow_down_white_18dp, 0, 0, 0);
		textView.setGravity(Gravity.CENTER_VERTICAL);
		// The closed spinner uses a fixed 10 sp size whatever the density.
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
		return topView;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		View topView = getViewGlobal(position, parent);
		TextView textView = (TextView) (topView.findViewById(R.id.textView));
		textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_keyboard_arrow_right_white_24dp, 0, 0, 0);
		textView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeOpen);
		return topView;
	}

	/**
	 * Inflates with attachToRoot false so the spinner adds the row itself; convertView is not
	 * consulted, so each call builds a new row.
	 */
	private View getViewGlobal(int position, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView = inflater.inflate(R.layout.list_item_spinner, parent, false);
		TextView textView = (TextView) (rowView.findViewById(R.id.textView));
		textView.setText(getItem(position));

		return rowView;
	}

}
