package fr.evroza.pirouetteanimateur.fragments;

import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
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

        // Set the Toolbar
        final Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        // The title is set before setSupportActionBar so the window title does not replace it
        toolbar.setTitle(getString(R.string.ecran_reservations_non_pointees_titre));
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);

        // Set the navigation drawer
        final DrawerLayout drawer = (DrawerLayout) getActivity().findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(getActivity(), drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();
        NavigationView navigationView = (NavigationView) getActivity().findViewById(R.id.nav_view);
        // The host activity must be a GestionFragment.
        navigationView.setNavigationItemSelectedListener((GestionFragment) getActivity());
        navigationView.setCheckedItem(navigationView.getMenu().findItem(R.id.nav_reservations_non_pointees).getItemId());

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
