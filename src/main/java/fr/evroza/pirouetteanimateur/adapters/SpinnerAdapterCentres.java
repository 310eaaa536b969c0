/*
 * Feeds a spinner of centre/service pairs. The closed view shows only the centre name, with icons
 * that depend on orientation; each dropdown row shows the centre and service names joined by " -
 * ". Names are looked up through the database handler on every call, from the ids held by each
 * CentresServices item. Text sizes are chosen once, in the constructor, from the screen density.
 */
package fr.evroza.pirouetteanimateur.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import fr.evroza.pirouetteanimateur.R;
import fr.evroza.pirouetteanimateur.database.PirouetteDatabaseHandler;
import fr.evroza.pirouetteanimateur.database.objects.Centres;
import fr.evroza.pirouetteanimateur.database.objects.CentresServices;
import fr.evroza.pirouetteanimateur.database.objects.ReservationsTypes;

import java.util.List;

/**
 * Gère l'adapter permettant de choisir le centre
 */
public class SpinnerAdapterCentres extends ArrayAdapter<CentresServices> {
    private final Context context;
    private PirouetteDatabaseHandler instanceBDD;
    private final float textSizeOpen;
    private final float textSizeClose;
    private final int currentOrientation;

    /**
     * The context is cast to Activity to read the display metrics, so passing a non-Activity
     * context throws ClassCastException here.
     */
    public SpinnerAdapterCentres(Context context, List<CentresServices> centresServicesList, int orientation, PirouetteDatabaseHandler instanceBDD) {
        super(context, R.layout.list_item_spinner, R.id.textView, centresServicesList);
        this.context = context;
        this.instanceBDD = instanceBDD;
        this.currentOrientation = orientation;

        DisplayMetrics dm = new DisplayMetrics();

        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);

        // Si la densité de l'écran est faible
        if (dm.densityDpi < DisplayMetrics.DENSITY_HIGH) {
            // Screens below DENSITY_HIGH (240 dpi) use the smaller sizes. getDimension returns
            // pixels, which is why the setters below use COMPLEX_UNIT_PX.
            this.textSizeOpen = context.getResources().getDimension(R.dimen.app_bar_select_text_little_open);
            this.textSizeClose = context.getResources().getDimension(R.dimen.app_bar_select_text_little);
        } else {
            this.textSizeOpen = context.getResources().getDimension(R.dimen.app_bar_select_text_big_open);
            this.textSizeClose = context.getResources().getDimension(R.dimen.app_bar_select_text_big);
        }

    }

    @Override
    @NonNull
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        View view = getViewGlobal(position, parent);

        TextView tvSpinner = (TextView) view.findViewById(R.id.textView);

        tvSpinner.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_place_white_24dp, 0, R.drawable.ic_keyboard_arrow_down_white_24dp, 0);

        // Portrait shows only the down arrow; landscape also puts the place icon to the left of
        // the text.
        if (currentOrientation == Configuration.ORIENTATION_PORTRAIT)
            tvSpinner.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_keyboard_arrow_down_white_24dp, 0);
        else
            tvSpinner.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_place_white_24dp, 0, R.drawable.ic_keyboard_arrow_down_white_24dp, 0);

        tvSpinner.setGravity(Gravity.CENTER_VERTICAL);

        tvSpinner.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeClose);

        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
        // A dropdown row gets a right arrow, centred text at the larger open size and 20 px of
        // padding above and below. Its centre-only text is then replaced with the centre and
        // service names.
        View view = getViewGlobal(position, parent);

        TextView tvSpinner = (TextView) view.findViewById(R.id.textView);

        tvSpinner.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_keyboard_arrow_right_white_24dp, 0, 0, 0);

        tvSpinner.setGravity(Gravity.CENTER);

        tvSpinner.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeOpen);

        tvSpinner.setPadding(0, 20, 0, 20);

        // On affiche de manière spéciale
        CentresServices item = getItem(position);

        if (item != null) {
            // Neither lookup is checked for null, so each item's centre id and service id must
            // resolve in the database.
            Centres centres = instanceBDD.getCentre(item.getId_centre_centreservice());
            ReservationsTypes reservationsTypes = instanceBDD.getReservationTypeByIDService(item.getId_service_centreservice());

            tvSpinner.setText(centres.getNom_centre() + " - " + reservationsTypes.getNom_service_reservationtype());
        }

        return view;
    }

    /**
     * Inflates a new row on every call and sets the centre name; a null item leaves the text
     * unset.
     */
    private View getViewGlobal(int position, ViewGroup parent) {
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = mInflater.inflate(R.layout.list_item_spinner, parent, false);

        TextView tvSpinner = (TextView) view.findViewById(R.id.textView);

        final CentresServices item = getItem(position);

        if (item != null)
            tvSpinner.setText(instanceBDD.getCentre(item.getId_centre_centreservice()).getNom_centre());

        return view;
    }
}
