package fr.evroza.pirouetteanimateur.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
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

        // Set the Toolbar and the navigation drawer; the host activity must be a GestionFragment
        ((GestionFragment) getActivity()).installerToolbar((Toolbar) rootView.findViewById(R.id.toolbar),
                getString(R.string.ecran_anniversaires_titre), R.id.nav_anniversaires);

        // BDD : tous les enfants (une recherche vide les renvoie tous)
        PirouetteDatabaseHandler instanceBDD = PirouetteDatabaseHandler.getInstance(getActivity().getApplicationContext());
        List<Enfants> enfants = instanceBDD.getAllEnfantsByName(getActivity(), "");

        // L'anniversaire le plus proche en premier ; le tri est stable, l'ordre de la base departage
        Collections.sort(enfants, new Comparator<Enfants>() {
            @Override
            public int compare(Enfants e1, Enfants e2) {
                return Integer.compare(DateUtil.getJoursAvantAnniversaire(e1.getDt_naissance_enfant()),
                        DateUtil.getJoursAvantAnniversaire(e2.getDt_naissance_enfant()));
            }
        });

        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerViewAnniversaires);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(new AnniversairesAdapter(getActivity(), enfants));

        return rootView;
    }
}
