/*
 * Feeds a spinner of day slots, showing each slot's moment name both closed and in the dropdown.
 * The closed view adds a down arrow, plus a clock icon in landscape, at the smaller size. Dropdown
 * rows are centred, larger and padded. Text sizes are chosen once, in the constructor, from the
 * screen density.
 */
package fr.evroza.pirouetteanimateur.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import fr.evroza.pirouetteanimateur.R;
import fr.evroza.pirouetteanimateur.database.objects.DecoupagesJours;

import java.util.List;

/**
 * Gère l'adapter permettant de choisir le moment de la journée
 */
public class SpinnerAdapterMoments extends ArrayAdapter<DecoupagesJours> {
    private final Context context;
    private final float textSizeOpen;
    private final float textSizeClose;
    private final int currentOrientation;

    /**
     * The context is cast to Activity to read the display metrics, so it must be one. Screens
     * below DENSITY_HIGH use the little dimensions, and getDimension yields pixels for the
     * COMPLEX_UNIT_PX setters.
     */
    public SpinnerAdapterMoments(Context context, List<DecoupagesJours> decoupagesJoursList, int orientation) {
        super(context, R.layout.list_item_spinner, R.id.textView, decoupagesJoursList);
        this.context = context;
        this.currentOrientation = orientation;

        DisplayMetrics dm = new DisplayMetrics();

        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);

        // Si la densité de l'écran est faible
        if (dm.densityDpi < DisplayMetrics.DENSITY_HIGH) {
            this.textSizeOpen = context.getResources().getDimension(R.dimen.app_bar_select_text_little_open);
            this.textSizeClose = context.getResources().getDimension(R.dimen.app_bar_select_text_little);
        } else {
            this.textSizeOpen = context.getResources().getDimension(R.dimen.app_bar_select_text_big_open);
            this.textSizeClose = context.getResources().getDimension(R.dimen.app_bar_select_text_big);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = getViewGlobal(position, parent);

        TextView tvSpinner = (TextView) view.findViewById(R.id.textView);

        // Portrait shows only the down arrow; landscape adds the clock icon on the left.
        if (currentOrientation == Configuration.ORIENTATION_PORTRAIT)
            tvSpinner.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_keyboard_arrow_down_white_24dp, 0);
        else
            tvSpinner.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_access_time_white_24dp, 0, R.drawable.ic_keyboard_arrow_down_white_24dp, 0);

        tvSpinner.setGravity(Gravity.CENTER_VERTICAL);

        tvSpinner.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeClose);

        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // A dropdown row shows a right arrow, centred text at the open size and 20 px of padding
        // above and below.
        View view = getViewGlobal(position, parent);

        TextView tvSpinner = (TextView) view.findViewById(R.id.textView);

        tvSpinner.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_keyboard_arrow_right_white_24dp, 0, 0, 0);

        tvSpinner.setGravity(Gravity.CENTER);

        tvSpinner.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeOpen);

        tvSpinner.setPadding(0, 20, 0, 20);

        return view;
    }

    /**
     * Inflates a new row on every call and sets the moment name. Unlike the centres adapter there
     * is no null check, so every list entry must be non-null.
     */
    private View getViewGlobal(int position, ViewGroup parent) {
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = mInflater.inflate(R.layout.list_item_spinner, parent, false);

        TextView tvSpinner = (TextView) view.findViewById(R.id.textView);

        tvSpinner.setText(getItem(position).getNom_moment_decoupagejour());

        return view;
    }
}
