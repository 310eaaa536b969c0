/*
 * Shows days that still have unchecked reservations, one row per day, and opens the check-in
 * screen for a day when its row is tapped. Each item is a list of three strings: the day as a long
 * value in text form, the text for the second line, and the number of reservations.
 */
package fr.evroza.pirouetteanimateur.adapters;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import fr.evroza.pirouetteanimateur.R;
import fr.evroza.pirouetteanimateur.activites.GestionFragment;
import fr.evroza.pirouetteanimateur.fragments.PointageFragment;
import fr.evroza.pirouetteanimateur.util.DateUtil;

import java.text.MessageFormat;
import java.util.List;

/**
 * Gère la vue des réservations non pointées
 */
public class ReservationNonpointeesAdapter extends ArrayAdapter<List<String>> {
    private final Context context;
    private final Activity activity;

    public ReservationNonpointeesAdapter(Context context, Activity activity, List<List<String>> lines) {
        super(context, R.layout.list_item_pointage_forfait, lines);

        this.context = context;
        this.activity = activity;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row is inflated only when no recycled view is offered; every field is set again below
        // so a reused row shows the new item.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.list_item_reservations_non_pointees, null);
        }

        TextView textViewLigne1 = (TextView) convertView.findViewById(R.id.textViewLigne1);
        TextView textViewLigne2 = (TextView) convertView.findViewById(R.id.textViewLigne2);
        TextView textViewLigne3 = (TextView) convertView.findViewById(R.id.textViewLigne3);

        // On affiche les éléments
        final List<String> reservation = getItem(position);

        // Item 0 must parse as a long and item 2 as an integer, or valueOf throws
        // NumberFormatException. The formatted day must not be empty, since its first character is
        // taken next; for example "mardi ..." becomes "Mardi ...".
        String temp = DateUtil.dateLongToString(Long.valueOf(reservation.get(0)), "EEEE dd MMMM yyyy");

        // On met en Maj le début
        temp = MessageFormat.format("{0}{1}", temp.substring(0, 1).toUpperCase(), temp.substring(1).toLowerCase());
        textViewLigne1.setText(temp);

        textViewLigne2.setText(reservation.get(1));

        // The count chooses the plural form and is also the format argument, so 1 and 3 can pick
        // different strings.
        textViewLigne3.setText(this.activity.getResources().getQuantityString(R.plurals.nb_reservations_non_pointees,
                Integer.valueOf(reservation.get(2)), Integer.valueOf(reservation.get(2))));

        LinearLayout layoutItem = (LinearLayout) convertView.findViewById(R.id.layout);

        // Tapping the row replaces the content of flContent with a new PointageFragment that
        // carries the day under the key "day". The cast means the adapter's context must be a
        // GestionFragment, otherwise a ClassCastException is thrown on click.
        layoutItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment fragment = new PointageFragment();
                FragmentManager fragmentManager = ((GestionFragment) context).getSupportFragmentManager();
                Bundle b = new Bundle();
                b.putLong("day", Long.valueOf(reservation.get(0)));
                fragment.setArguments(b);
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.flContent, fragment);
                fragmentTransaction.commit();
            }
        });

        return convertView;
    }
}
