package fr.evroza.pirouetteanimateur.fragments;

import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import fr.evroza.pirouetteanimateur.R;
import fr.evroza.pirouetteanimateur.activites.GestionFragment;
import fr.evroza.pirouetteanimateur.adapters.AnniversairesAdapter;
import fr.evroza.pirouetteanimateur.database.PirouetteDatabaseHandler;
import fr.evroza.pirouetteanimateur.database.objects.Enfants;
import fr.evroza.pirouetteanimateur.util.DateUtil;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.joda.time.Days;
import org.joda.time.LocalDate;

import timber.log.Timber;

/**
 * Liste des enfants avec leur anniversaire, le plus proche en premier.
 */
public class AnniversairesFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Timber.d("onCreateView");

        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_anniversaires, container, false);

        // Set the Toolbar
        final Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        // The title is set before setSupportActionBar so the window title does not replace it
        toolbar.setTitle(getString(R.string.ecran_anniversaires_titre));
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);

        // Set the navigation drawer
        final DrawerLayout drawer = (DrawerLayout) getActivity().findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(getActivity(), drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();
        NavigationView navigationView = (NavigationView) getActivity().findViewById(R.id.nav_view);
        // The host activity must be a GestionFragment.
        navigationView.setNavigationItemSelectedListener((GestionFragment) getActivity());
        navigationView.setCheckedItem(navigationView.getMenu().findItem(R.id.nav_anniversaires).getItemId());

        // BDD : tous les enfants (une recherche vide les renvoie tous)
        PirouetteDatabaseHandler instanceBDD = PirouetteDatabaseHandler.getInstance(getActivity().getApplicationContext());
        List<Enfants> enfants = instanceBDD.getAllEnfantsByName(getActivity(), "");

        // L'anniversaire le plus proche en premier ; le tri est stable, l'ordre de la base departage
        final LocalDate aujourdhui = new LocalDate(DateUtil.getCurrentDateLong());
        Collections.sort(enfants, new Comparator<Enfants>() {
            @Override
            public int compare(Enfants e1, Enfants e2) {
                return Integer.compare(joursAvantAnniversaire(e1.getDt_naissance_enfant(), aujourdhui),
                        joursAvantAnniversaire(e2.getDt_naissance_enfant(), aujourdhui));
            }
        });

        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerViewAnniversaires);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(new AnniversairesAdapter(getActivity(), enfants));

        return rootView;
    }

    /**
     * Nombre de jours entre aujourd'hui et le prochain anniversaire (0 si c'est aujourd'hui). Un
     * 29 fevrier tombe le 28 les annees non bissextiles.
     */
    private static int joursAvantAnniversaire(long dtNaissance, LocalDate aujourdhui) {
        LocalDate naissance = new LocalDate(dtNaissance);
        LocalDate anniversaire = naissance.withYear(aujourdhui.getYear());
        if (anniversaire.isBefore(aujourdhui)) {
            anniversaire = naissance.withYear(aujourdhui.getYear() + 1);
        }
        return Days.daysBetween(aujourdhui, anniversaire).getDays();
    }
}
