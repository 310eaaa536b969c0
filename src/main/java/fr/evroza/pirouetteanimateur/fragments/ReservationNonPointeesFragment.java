package fr.evroza.pirouetteanimateur.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import fr.evroza.pirouetteanimateur.R;
import fr.evroza.pirouetteanimateur.activites.GestionFragment;
import fr.evroza.pirouetteanimateur.adapters.ReservationNonpointeesAdapter;
import fr.evroza.pirouetteanimateur.database.PirouetteDatabaseHandler;
import fr.evroza.pirouetteanimateur.util.DateUtil;

import java.util.List;

import timber.log.Timber;

/**
 * Liste des jours passés ayant encore des réservations "prévu". Un appui sur un jour ouvre le
 * pointage de ce jour (voir ReservationNonpointeesAdapter).
 */
public class ReservationNonPointeesFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Timber.d("onCreateView");

        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_reservations_non_pointees, container, false);

        // Set the Toolbar and the navigation drawer; the host activity must be a GestionFragment
        ((GestionFragment) getActivity()).installerToolbar((Toolbar) rootView.findViewById(R.id.toolbar),
                getString(R.string.ecran_reservations_non_pointees_titre), R.id.nav_reservations_non_pointees);

        // BDD
        PirouetteDatabaseHandler instanceBDD = PirouetteDatabaseHandler.getInstance(getActivity().getApplicationContext());

        // Les reservations "prevu" des jours avant aujourd'hui (minuit)
        long aujourdhui = DateUtil.dateStringToLong(DateUtil.dateLongToString(DateUtil.getCurrentDateLong()));
        List<List<String>> reservationsNonPointees = instanceBDD.getReservationNonPointees(aujourdhui);

        // Le contexte de l'adapter doit etre la GestionFragment (il remplace flContent au clic)
        ListView listView = (ListView) rootView.findViewById(R.id.listViewReservationsNonPointees);
        listView.setEmptyView(rootView.findViewById(R.id.textViewAucuneReservation));
        listView.setAdapter(new ReservationNonpointeesAdapter(getActivity(), getActivity(), reservationsNonPointees));

        return rootView;
    }
}
