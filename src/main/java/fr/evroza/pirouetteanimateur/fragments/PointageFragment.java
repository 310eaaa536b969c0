/*
 * Shows the attendance screen for one day, one centre-service and one moment of the day, and runs
 * the menu actions for statistics, synchronisation and printing. onCreateView finds the widgets,
 * loads the user from the local database singleton, fills the date label and the three spinners,
 * restores the last choices from the activity preferences, handles the flags passed in the
 * arguments, then calls raffraichirAffichage. That method reads the date label and both spinners,
 * loads the reservations and binds one of two adapters. The spinners and date label are static
 * fields that every other method reads. The synchronisation methods store their async tasks on the
 * host activity.
 */
package fr.evroza.pirouetteanimateur.fragments;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintManager;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import fr.evroza.pirouetteanimateur.R;
import fr.evroza.pirouetteanimateur.activites.AddEnfantActivity;
import fr.evroza.pirouetteanimateur.activites.GestionFragment;
import fr.evroza.pirouetteanimateur.activites.MainActivity;
import fr.evroza.pirouetteanimateur.adapters.PointageAdapterDecoupage;
import fr.evroza.pirouetteanimateur.adapters.PointageAdapterForfait;
import fr.evroza.pirouetteanimateur.adapters.PointageAdapterInterface;
import fr.evroza.pirouetteanimateur.adapters.SpinnerAdapterCentres;
import fr.evroza.pirouetteanimateur.adapters.SpinnerAdapterMoments;
import fr.evroza.pirouetteanimateur.adapters.SpinnerAdapterTri;
import fr.evroza.pirouetteanimateur.asyncTasks.CompressAsync;
import fr.evroza.pirouetteanimateur.asyncTasks.DownloadFileAsync;
import fr.evroza.pirouetteanimateur.database.PirouetteDatabaseHandler;
import fr.evroza.pirouetteanimateur.database.objects.Centres;
import fr.evroza.pirouetteanimateur.database.objects.CentresServices;
import fr.evroza.pirouetteanimateur.database.objects.DecoupagesJours;
import fr.evroza.pirouetteanimateur.database.objects.Deletes;
import fr.evroza.pirouetteanimateur.database.objects.Enfants;
import fr.evroza.pirouetteanimateur.database.objects.NouvellesPhotos;
import fr.evroza.pirouetteanimateur.database.objects.Reservations;
import fr.evroza.pirouetteanimateur.database.objects.ReservationsTypes;
import fr.evroza.pirouetteanimateur.database.objects.Synchronisations;
import fr.evroza.pirouetteanimateur.database.objects.Users;
import fr.evroza.pirouetteanimateur.database.objects.Vacances;
import fr.evroza.pirouetteanimateur.util.DateUtil;
import fr.evroza.pirouetteanimateur.util.PointageUtil;
import fr.evroza.pirouetteanimateur.util.ViewUtil;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

import timber.log.Timber;

/**
 * The host activity must be both an AppCompatActivity and a GestionFragment and must contain
 * drawer_layout and nav_view, because onCreateView and the synchronisation code cast getActivity()
 * to these types and look these views up.
 */
public class PointageFragment extends Fragment {

    /** Spinner des centres (lieux d'accueil) */
    public static Spinner spinnerLieux;
    /** Spinner des moments de la journee */
    public static Spinner spinnerMoments;
    /** Spinner de tri */
    private static Spinner spinnerTri;
    /**Libelle affichant la date*/
    public static TextView textViewDate;
    /** View de la page*/
    private View rootView;
    /** WebView de l'impression, gardée jusqu'à la fin du chargement */
    private WebView printWebView;
    /** User */
    private Users user;
    /** BDD */
    private PirouetteDatabaseHandler instanceBDD;
    /** Menu */
    private Menu menu = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this flag onCreateOptionsMenu is never called, so the menu is not inflated and
        // the last-synchronisation check in afficherLastSynchronisation never runs.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_pointage, container, false);

        // Component of the fragment
        spinnerMoments = (Spinner) rootView.findViewById(R.id.spinnerMoments);
        // The widgets are stored in static fields, so the last created view's widgets are the ones
        // every method and listener reads.
        spinnerLieux = (Spinner) rootView.findViewById(R.id.spinnerLieux);
        spinnerTri = (Spinner) rootView.findViewById(R.id.spinnerTri);
        textViewDate = (TextView) rootView.findViewById(R.id.textViewDate);

        // BDD
        instanceBDD = PirouetteDatabaseHandler.getInstance(getActivity().getApplicationContext());
        // The user is read once here; ajouterEnfant uses its day limit and lancerMAJ its client id
        // from this copy, while remiseAZero and synchroniser read the user again from the
        // database.
        user = instanceBDD.getUser();

        // Set the Toolbar
        final Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);

        // Date
        miseEnPlaceDate();

        // Init the spinner
        miseEnPlaceSpinners();

        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        // Set the navigation drawer
        final DrawerLayout drawer = (DrawerLayout) getActivity().findViewById(R.id.drawer_layout);
        // The toggle links the drawer to this fragment's toolbar, and syncState draws the
        // navigation icon to match the drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(getActivity(), drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();
        NavigationView navigationView = (NavigationView) getActivity().findViewById(R.id.nav_view);
        // The host activity receives drawer clicks, which is why it has to be a GestionFragment;
        // the next line marks the attendance entry as the current one.
        navigationView.setNavigationItemSelectedListener((GestionFragment) getActivity());
        navigationView.setCheckedItem(navigationView.getMenu().findItem(R.id.nav_pointage).getItemId());

        // The activity-private preferences hold the last day, centre-service, moment and sort; a
        // stored day of 0 means nothing was saved, so the date set by miseEnPlaceDate (today)
        // stays in place.
        SharedPreferences preferences = getActivity().getPreferences(Context.MODE_PRIVATE);
        long date = preferences.getLong("day", 0);
        if(0 != date) {
            // raffraichirAffichage later parses this label with the pattern "EEE dd MMM yy"; a
            // label it cannot parse makes it query with a day of 0.
            textViewDate.setText(DateUtil.dateLongToString(date));
        }

        // On recupere les derniers pointages enregistres
        int centresServicesId = preferences.getInt("centresservices", 0);
        // Ids of 0 stand for "not saved", so the spinners are restored only when both a
        // centre-service and a moment were stored.
        int decoupageJourId =  preferences.getInt("decoupagesjours", 0);
        // An empty string means no sort was saved, and the sort spinner then keeps its first
        // entry.
        String tri = preferences.getString("tri", "");

        // On met a jour les spinners
        if(centresServicesId != 0 && decoupageJourId != 0) {
            // Both objects are loaded from the database by id; modifierSpinner ignores either one
            // if it is null and leaves that spinner unchanged when no entry matches.
            modifierSpinner(instanceBDD.getCentreService(centresServicesId), instanceBDD.getMomentDecoupageJoursById(decoupageJourId));
        }

        // On met a jour le tri
        if(!"".equals(tri)) {
            // The sort is matched by its label text against the tri_enfants array, the same list
            // the sort spinner was filled with.
            modifierTri(tri);
        }

        // The argument flags are handled in this order: sync dialog, logout dialog, information
        // dialog, then a day with its centre-service and moment, then the reset dialog. A day
        // passed here replaces the one restored from the preferences.
        Bundle bundle = this.getArguments();
        if(null != bundle) {
            if(bundle.getBoolean("sync", false))
                synchroniser(true);
            if(bundle.getBoolean("deco", false))
                deconnexion();
            if(bundle.getBoolean("info", false))
                informations(true);
            long jour = bundle.getLong("day", 0l);
            if(jour != 0) {
                textViewDate.setText(DateUtil.dateLongToString(jour));
                // Both extras are read as Serializable and may be absent; modifierSpinner skips
                // any null value.
                modifierSpinner((CentresServices) bundle.getSerializable("centresservices"), (DecoupagesJours) bundle.getSerializable("decoupagesjours"));
            }
            if(bundle.getBoolean("raz", false))
                 remiseAZero();
        }

        // On affiche les enfants en fonction de la date et du lieu/moment
        raffraichirAffichage();

        // On verifie les pointages
        PointageUtil.verifierPointages(getActivity(), textViewDate.getText().toString(), instanceBDD);

        // The add button opens AddEnfantActivity through ajouterEnfant, but only after the
        // date-range and holiday checks in that method pass.
        final Button button = (Button) rootView.findViewById(R.id.buttonAjoutEnfant);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ajouterEnfant();
            }
        });

        // Si l'orientation est portrait, alors on masque le texte du bouton
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            // In portrait the label is cleared so that only the button's icon is shown.
            button.setText("");
        }

        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The items of app_bar_pointage_menu are handled by id in onOptionsItemSelected.
        inflater.inflate(R.menu.app_bar_pointage_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
        // The menu is kept before afficherLastSynchronisation runs, because that method looks up
        // the synchronisation item in it to set the item's title.
        this.menu = menu;
        // When no synchronisation has ever been recorded, this opens the non-cancellable
        // synchronisation dialog as soon as the menu is created.
        afficherLastSynchronisation();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each handled item returns true to consume the click; any other id goes to the parent
        // implementation.
        switch(item.getItemId())
        {
            case R.id.action_stats :
                afficherStatsEnfants();
                return true;
            case R.id.action_synchroniser :
                synchroniser(true);
                return true;
            case R.id.action_print :
                // The print path needs API 19 or later because imprimer uses PrintManager and
                // WebView.createPrintDocumentAdapter, which first appeared at that level; older
                // devices only get a toast.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    loadPrintWebView();
                } else {
                    Toast.makeText(getActivity(), R.string.non_disponible, Toast.LENGTH_SHORT).show();
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Builds the statistics dialog for the selected day, centre and moment. The dialog is shown
     * first and filled afterwards, which works because the text views belong to dialogView, the
     * view the dialog displays. The counts come from the database stats queries, and a grid of
     * per-class rows is appended at the end.
     */
    private void afficherStatsEnfants() {
        View dialogView = View.inflate(getContext(), R.layout.dialog_stats_enfants, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(dialogView);

        builder.show();

        GridLayout gridLayout = (GridLayout) dialogView.findViewById(R.id.gridLayoutStats);
        TextView textViewTitre = (TextView) dialogView.findViewById(R.id.textViewTitre);
        TextView textViewPrevus = (TextView) dialogView.findViewById(R.id.textViewPrevus);
        TextView textViewPrevusNombre = (TextView) dialogView.findViewById(R.id.textViewPrevusNombre);
        TextView textViewAbsents = (TextView) dialogView.findViewById(R.id.textViewAbsents);
        TextView textViewAbsentsNombre = (TextView) dialogView.findViewById(R.id.textViewAbsentsNombre);
        TextView textViewAjouts = (TextView) dialogView.findViewById(R.id.textViewAjouts);
        TextView textViewAjoutsNombre = (TextView) dialogView.findViewById(R.id.textViewAjoutsNombre);
        TextView textViewAjoutsDesc = (TextView) dialogView.findViewById(R.id.textViewAjoutsDesc);
        TextView textViewPresences = (TextView) dialogView.findViewById(R.id.textViewPresences);
        TextView textViewPresencesNombre = (TextView) dialogView.findViewById(R.id.textViewPresencesNombre);
        TextView textViewPresentEnCeMoment = (TextView) dialogView.findViewById(R.id.textViewPresentEnCeMoment);
        TextView textViewPresentEnCeMomentNombre = (TextView) dialogView.findViewById(R.id.textViewPresentEnCeMomentNombre);

        // Recuperation de la date
        long date = DateUtil.dateStringToLong(textViewDate.getText().toString());

        // Recuperation du moment selectionne
        DecoupagesJours decoupagesJours = (DecoupagesJours) spinnerMoments.getSelectedItem();

        // Centre
        CentresServices centresServices = (CentresServices) spinnerLieux.getSelectedItem();
        // The centre is resolved from the selected centre-service, and its id is the key for every
        // statistics query below.
        Centres centre = instanceBDD.getCentre(centresServices.getId_centre_centreservice());

        // Recuperation de l'id du moment
        int idMoment = ((DecoupagesJours) spinnerMoments.getSelectedItem()).getId_moment_decoupagejour();
        // This long day string is used both in the title and, below, to check whether the shown
        // day is today.
        String jour = DateUtil.dateLongToString(date, "EEEE dd MMMM yyyy");

        // On recupere les stats en base
        int nombreEnfantsPrevus = instanceBDD.getStatsEnfantsPrevus(date, centre.getId_centre(), idMoment);
        textViewPrevus.setText(getResources().getQuantityString(R.plurals.dialog_statsenfants_prevus, nombreEnfantsPrevus));
        textViewPrevusNombre.setText(String.valueOf(nombreEnfantsPrevus));
        int nombreEnfantsAbsents = instanceBDD.getStatsEnfantsAbsents(date, centre.getId_centre(), idMoment);
        textViewAbsents.setText(getResources().getQuantityString(R.plurals.dialog_statsenfants_absents, nombreEnfantsAbsents));
        textViewAbsentsNombre.setText(String.valueOf(nombreEnfantsAbsents));
        int nombreEnfantsAjouts = instanceBDD.getStatsEnfantsAjouts(date, centre.getId_centre(), idMoment);
        // For the centre with id 9, the number of added children comes from the extrascolaire
        // surplus query instead of the per-moment additions query.
        if(centre.getId_centre() == 9) {
            nombreEnfantsAjouts = instanceBDD.getStatsEnfantsPresentsActuellementSurplusExtrascolaire(date, centre.getId_centre());
        }
        textViewAjouts.setText(getResources().getQuantityString(R.plurals.dialog_statsenfants_ajouts, nombreEnfantsAjouts));
        textViewAjoutsDesc.setText(getResources().getQuantityString(R.plurals.dialog_statsenfants_ajouts_desc, nombreEnfantsAjouts));
        textViewAjoutsNombre.setText(String.valueOf(nombreEnfantsAjouts));
        // Presences include the added children: with 12 recorded presences and 3 additions, the
        // label shows 15.
        int nombreEnfantsPresences = instanceBDD.getStatsEnfantsPresences(date, centre.getId_centre(), idMoment)+nombreEnfantsAjouts;
        textViewPresences.setText(getResources().getQuantityString(R.plurals.dialog_statsenfants_presences, nombreEnfantsPresences));
        textViewPresencesNombre.setText(String.valueOf(nombreEnfantsPresences));
        int nombreEnfantsPartis = instanceBDD.getStatsEnfantsPartis(date, centre.getId_centre(), idMoment);
        // A value of 0 from findCreneau turns off the "present right now" figure below, which then
        // shows 0.
        int idCreneau = PointageUtil.findCreneau(centre);

        // On recupere le type de pointage (periscolaire, extrascolaire ...)
        ReservationsTypes reservationsTypes = PointageUtil.getReservationTypeForDay((CentresServices) spinnerLieux.getSelectedItem(), textViewDate.getText().toString(), decoupagesJours, instanceBDD);

        // For service 1 the title names the moment; for any other service it names only the centre
        // and the day.
        if (reservationsTypes.getId_service_reservationtype() != 1) {
            textViewTitre.setText(getResources().getString(R.string.dialog_statenfants_extrascolaire_titre, centre.getNom_centre(), jour));
        } else {
            textViewTitre.setText(getResources().getString(R.string.dialog_statenfants_titre, centre.getNom_centre(), jour, decoupagesJours.getNom_moment_decoupagejour()));
        }

        // Si on est a la date du jour et que le centre est ouvert actuellement
        if(jour.equals(DateUtil.dateLongToString(DateUtil.getCurrentDateLong(), "EEEE dd MMMM yyyy")) && idCreneau != 0) {
            DateTime dateTime = new DateTime(DateUtil.getCurrentDateLong());
            // Recuperation du nombre d'enfants presents en ce moment
            if(reservationsTypes.getId_service_reservationtype() == 1) {
                // For moment 1 the morning count is shown only while Joda's half-day field reads
                // "AM"; at 14:00 the figure shows 0, yet the plural label is still chosen from the
                // morning count.
                if(((DecoupagesJours) spinnerMoments.getSelectedItem()).getId_moment_decoupagejour() == 1) {
                    int nombreEnfantsMatin = instanceBDD.getStatsEnfantsPresentsActuellementPeriscolaireMatin(date, centre.getId_centre(), idMoment);
                    if(dateTime.toString(DateTimeFormat.forPattern("a")).equals("AM")) {
                        textViewPresentEnCeMomentNombre.setText(String.valueOf(nombreEnfantsMatin));
                    } else {
                        textViewPresentEnCeMomentNombre.setText(String.valueOf(0));
                    }
                    textViewPresentEnCeMoment.setText(getResources().getQuantityString(R.plurals.dialog_statsenfants_presents_mtn, nombreEnfantsMatin));
                } else {
                    // For the other moments, the children present now are presences minus
                    // departures, for example 15 − 4 = 11, shown only in the afternoon.
                    int nombreEnfantsPresentActuellement = nombreEnfantsPresences - nombreEnfantsPartis;
                    if(dateTime.toString(DateTimeFormat.forPattern("a")).equals("PM")) {
                        textViewPresentEnCeMomentNombre.setText(String.valueOf(nombreEnfantsPresentActuellement));
                    } else {
                        textViewPresentEnCeMomentNombre.setText(String.valueOf(0));
                    }
                    textViewPresentEnCeMoment.setText(getResources().getQuantityString(R.plurals.dialog_statsenfants_presents_mtn, nombreEnfantsPresentActuellement));
                }
            } else {
                // Outside service 1, the presences figure is overwritten with the extrascolaire
                // present count, and the children present now are the surplus plus those present
                // minus those gone, for example 2 + 20 − 5 = 17.
                int nombreEnfantsAjoutsExtrascolaire = instanceBDD.getStatsEnfantsPresentsActuellementSurplusExtrascolaire(date, centre.getId_centre());
                int nombreEnfantsPresentsExtrascolaire = instanceBDD.getStatsEnfantsPresentsExtrascolaire(date, centre.getId_centre());
                textViewPresencesNombre.setText(String.valueOf(nombreEnfantsPresentsExtrascolaire));
                int nombreEnfantsPresentActuellement = nombreEnfantsAjoutsExtrascolaire + nombreEnfantsPresentsExtrascolaire - instanceBDD.getStatsEnfantsPartisExtrascolaire(date, centre.getId_centre());
                textViewPresentEnCeMomentNombre.setText(String.valueOf(nombreEnfantsPresentActuellement));
                textViewPresentEnCeMoment.setText(getResources().getQuantityString(R.plurals.dialog_statsenfants_presents_mtn, nombreEnfantsPresentActuellement));
            }
            dialogView.findViewById(R.id.textViewPresentEnCeMomentDesc).setVisibility(View.VISIBLE);
        } else {
            // Sinon on met a zero
            textViewPresentEnCeMomentNombre.setText(String.valueOf(0));
            textViewPresentEnCeMoment.setText(getResources().getQuantityString(R.plurals.dialog_statsenfants_presents_mtn, 0));
            // The description line is made visible in both branches, so it also appears next to
            // the zero.
            dialogView.findViewById(R.id.textViewPresentEnCeMomentDesc).setVisibility(View.VISIBLE);
        }

        // On recupere les stats par classe
        HashMap<String, Integer> statsClasses = instanceBDD.getStatsByClasse(date, centre.getId_centre(), idMoment);

        // Rows are appended after the grid's existing rows: first a separator row, then one row
        // per class with the count in column 0 and the label in column 1. For a grid of 6 rows,
        // the separator goes at row 6 and the classes at rows 7, 8 and so on. The row count is
        // raised before each addView so that the target row exists.
        if(statsClasses != null && !statsClasses.isEmpty()) {
            int rowX = gridLayout.getRowCount();
            gridLayout.setRowCount(rowX+1);
            gridLayout.addView(ViewUtil.createSeparatorForStat(getContext(), 1, rowX));
            rowX++;
            // The map is a HashMap, so classes appear in no set order.
            for(Map.Entry<String, Integer> entry : statsClasses.entrySet()) {
                String classe = entry.getKey();
                Integer nombreEnfants = entry.getValue();

                Timber.d(classe+" : "+nombreEnfants);

                Timber.d("Add new stat row (" + classe + " " + nombreEnfants + ") at row " + rowX);

                gridLayout.setRowCount(rowX+1);
                gridLayout.addView(ViewUtil.createTextViewForStat(getContext(), 0, rowX, String.valueOf(nombreEnfants), true));

                // Si on a plusieurs enfants, on met un 's' a classe
                if (nombreEnfants > 1) {
                    classe += "s";
                }

                gridLayout.addView(ViewUtil.createTextViewForStat(getContext(), 1, rowX, classe + " " + getResources().getQuantityString(R.plurals.dialog_statsenfants_prevus, nombreEnfants), false));
                rowX++;
            }
            LinearLayout linearLayoutStats = (LinearLayout) dialogView.findViewById(R.id.layoutStat);
            // Both the grid and its enclosing layout are re-measured so the dialog grows to fit
            // the added rows.
            ViewUtil.refreshLayoutParams(gridLayout);
            ViewUtil.refreshLayoutParams(linearLayoutStats);
        }
    }

    /**
     * Methode gerant le clic sur le bouton (+) de la page Pointage
     */
    private void ajouterEnfant() {
        // On calcule la difference entre la date a afficher et la date du jour
        Calendar jour1 = DateUtil.toCalendar(DateUtil.dateStringToLong(textViewDate.getText().toString()));
        // The gap is the absolute millisecond difference divided by one day and truncated, so days
        // in the past and the future count alike; a gap of 2.5 days counts as 2.
        Calendar jour2 = DateUtil.toCalendar(System.currentTimeMillis());
        // Calcul du nombre de jours
        int nbJours = (int) (Math.abs(jour1.getTimeInMillis()-jour2.getTimeInMillis()) / (24 * 60 * 60 * 1000));

        // On verifie si l'ecart depasse nbjoursajout_user jours
        if(nbJours > user.getNbjoursajout_user()) {
            // The add is refused only when the gap is strictly above the user's limit; a gap equal
            // to the limit is allowed.
            Toast.makeText(getActivity(), getString(R.string.ajout_impossible_nbjours), Toast.LENGTH_SHORT).show();
        } else {
            // On verifie que le lieu correspond a la periode (vacances ou non)

            // Date
            SimpleDateFormat jourSimpleDate = new SimpleDateFormat("EEE dd MMM yy", Locale.getDefault());
            Date dateJour = null;
            try {
                // A label that cannot be parsed leaves dateJour null, and the holiday lookup then
                // runs with a day of 0.
                dateJour = jourSimpleDate.parse((String) textViewDate.getText());
            } catch (ParseException e) {
                Timber.e(e, "Can't parse date");
            }

            // On recupere la vacance
            Vacances vacances = instanceBDD.getVacanceByDate(dateJour != null ? dateJour.getTime() : 0);

            // On recupere le lieu
            CentresServices centresServices = (CentresServices) spinnerLieux.getSelectedItem();

            // A non-zero reservation type on the holiday means the day falls in a holiday period,
            // where service 1 is refused. On a day without holidays (type 0), service 2 is refused
            // instead. Every other combination opens the add screen.
            if(vacances.getId_reservationtype_vacance() != 0 && centresServices.getId_service_centreservice() == 1) {
                Toast.makeText(getActivity(), getString(R.string.ajout_impossible_spinner), Toast.LENGTH_SHORT).show();
            } else {
                if(vacances.getId_reservationtype_vacance() == 0 && centresServices.getId_service_centreservice() == 2) {
                    Toast.makeText(getActivity(), getString(R.string.ajout_impossible_spinner), Toast.LENGTH_SHORT).show();
                } else {
                    // The add screen receives the selected moment, the selected centre-service and
                    // the raw date label, the same three inputs raffraichirAffichage uses.
                    Intent addEnfant = new Intent(getActivity(), AddEnfantActivity.class);
                    addEnfant.putExtra("decoupagesjours", (DecoupagesJours) spinnerMoments.getSelectedItem());
                    addEnfant.putExtra("centresservices", (CentresServices) spinnerLieux.getSelectedItem());
                    addEnfant.putExtra("date", textViewDate.getText().toString());

                    startActivity(addEnfant);
                }
            }
        }
    }

    /**
     * Logique des spinner
     */
    private void miseEnPlaceSpinners() {
        // Spinner
        // Recuperation de la liste des centres/services de l'organisation
        List<CentresServices> listCentresServices = instanceBDD.getAllCentresServices();

        // Define the adapter fot the spinner
        SpinnerAdapterCentres adapterCentres = new SpinnerAdapterCentres(getContext(), listCentresServices, getResources().getConfiguration().orientation, instanceBDD);
        // The adapter receives the orientation and the database so it can lay out and label each
        // centre-service itself.
        spinnerLieux.setAdapter(adapterCentres);

        // Define on item selected listener
        spinnerLieux.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Any change of centre rebuilds the list of children.
                raffraichirAffichage();
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // With a single centre-service there is nothing to choose, so its row is hidden; INVISIBLE
        // keeps the row's space in the layout.
        if(1 == listCentresServices.size()) {
            // On recupere le RelativeLayout contenant le spinner
            RelativeLayout layoutSpinner = (RelativeLayout) rootView.findViewById(R.id.layoutLieux);
            layoutSpinner.setVisibility(View.INVISIBLE);
        }

        //  On recupere la liste des moments de la journee
        SpinnerAdapterMoments adapterMoments = new SpinnerAdapterMoments(getContext(), instanceBDD.getAllMoments(), getResources().getConfiguration().orientation);

        // The moments come straight from getAllMoments, the same list modifierSpinner searches, so
        // the positions match.
        spinnerMoments.setAdapter(adapterMoments);

        // Definition du on item selected listener
        spinnerMoments.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                raffraichirAffichage();
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // On recupere les tris possibles
        String[] tableauDeTri = getResources().getStringArray(R.array.tri_enfants);
        ArrayList<String> listDeTri = new ArrayList<>();
        // The sort entries come from the tri_enfants array; modifierTri builds the same list, so a
        // stored label maps back to the same position.
        Collections.addAll(listDeTri, tableauDeTri);

        SpinnerAdapterTri adapterTri = new SpinnerAdapterTri(getContext(), listDeTri);

        spinnerTri.setAdapter(adapterTri);
        spinnerTri.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The label text itself is stored, not its position, so restoring depends on the
                // array still containing that exact string.
                String tri = (String) spinnerTri.getItemAtPosition(position);
                SharedPreferences preferences = getActivity().getPreferences(Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();

                // On store le tri
                editor.putString("tri", tri);
                // apply writes in the background; the value is read back in onCreateView the next
                // time the view is created.
                editor.apply();

                // The list is rebuilt right after the sort is stored.
                raffraichirAffichage();
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    /**
     * Gestion de la date
     */
    private void miseEnPlaceDate() {

        // The calendar is captured by both the picker listener and the click handler. The picker
        // therefore opens on the last date picked here, or on today, even when onCreateView later
        // replaced the label with a stored or passed day.
        final Calendar myCalendar = Calendar.getInstance();
        final SimpleDateFormat sdf = new SimpleDateFormat("EEE dd MMM yy", Locale.getDefault());

        // This local variable points to the same view as the static field, which onCreateView has
        // already set.
        final TextView textViewDate = (TextView) rootView.findViewById(R.id.textViewDate);

        myCalendar.setTimeInMillis(DateUtil.getCurrentDateLong());
        // "EEE dd MMM yy" in the default locale is the text format that raffraichirAffichage,
        // ajouterEnfant and loadPrintWebView parse back.
        textViewDate.setText(sdf.format(myCalendar.getTime()));

        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            // In portrait only the drop-down arrow is shown; in landscape a calendar icon is added
            // on the left.
            textViewDate.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_keyboard_arrow_down_white_24dp, 0);
        } else {
            textViewDate.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_date_range_white_24dp, 0, R.drawable.ic_keyboard_arrow_down_white_24dp, 0);
        }

        final DatePickerDialog.OnDateSetListener ecouteurDate = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // Only the year, month and day change, so the calendar keeps the time of day it
                // was created with.
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                textViewDate.setText(sdf.format(myCalendar.getTime()));
                // Picking a date rewrites the label and immediately reloads the list for the new
                // day.
                raffraichirAffichage();
            }
        };

        textViewDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DatePickerDialog(getActivity(), ecouteurDate, myCalendar
                        .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
    }

    /**
     * Affiche les enfants en fonction de l'entree utilisateur (date, moment, centres)
     */
    private void raffraichirAffichage() {
        // Recuperation du Recycler View
        final RecyclerView recyclerViewPointage = (RecyclerView) rootView.findViewById(R.id.recyclerViewPointage);

        // On applique un layout a la liste
        recyclerViewPointage.setLayoutManager(new LinearLayoutManager(getContext()));

        // Recuperation du spinner
        DecoupagesJours decoupagesJours = (DecoupagesJours) spinnerMoments.getSelectedItem();
        // Both selections may be null while a spinner is still empty, and then nothing below runs,
        // not even the title update.
        CentresServices centresServices = (CentresServices) spinnerLieux.getSelectedItem();

        // On verifie date non nulle
        SimpleDateFormat simpleDate = new SimpleDateFormat("EEE dd MMM yy", Locale.getDefault());
        Date dateJour = null;
        try {
            dateJour = simpleDate.parse(textViewDate.getText().toString());
        } catch (ParseException e) {
            Timber.e(e, "Can't parse date");
        }

        // An unparseable label gives a day of 0 for the reservation query instead of an exception.
        long jour = dateJour != null ? dateJour.getTime() : 0;

        if(decoupagesJours != null && centresServices != null) {
            // On recupere le centre
            Centres centre = instanceBDD.getCentre(centresServices.getId_centre_centreservice());

            // The reservations are filtered by day, moment id, centre id and service id.
            List<Reservations> listReservations = instanceBDD.getReservationForPointage(getActivity(), jour, decoupagesJours.getId_moment_decoupagejour(),
                    centre.getId_centre(), centresServices.getId_service_centreservice());

            Timber.d("listReservations size : " + listReservations.size());

            // When the result is empty and the adapter already on screen also holds no
            // reservations, the method stops here after showing the empty message. The 5-second
            // retry below therefore runs once after a first empty result and then stops if the
            // list is still empty.
            if(listReservations.size() == 0) {
                PointageAdapterInterface adapter = (PointageAdapterInterface) recyclerViewPointage.getAdapter();
                if(adapter != null) {
                    List<Reservations> listReservationsLastTry = adapter.getAllReservations();
                    if(listReservationsLastTry != null && listReservationsLastTry.size() == 0) {
                        Timber.d("No reservations like the last try, so nothing to do");
                        changerTitreToolbar(null);
                        return;
                    }
                }
            }

            // On recupere le type de pointage (periscolaire, extrascolaire ...)
            ReservationsTypes reservationsTypes = PointageUtil.getReservationTypeForDay((CentresServices) spinnerLieux.getSelectedItem(), textViewDate.getText().toString(), decoupagesJours, instanceBDD);

            // Recuperation de chaque enfant
            Map<Integer, Enfants> mapEnfants = new LinkedHashMap<>();
            for(Reservations reservations : listReservations) {
                if(!mapEnfants.containsKey(reservations.getId_enfant_reservation())) {
                    Enfants e = instanceBDD.getEnfantByID(reservations.getId_enfant_reservation());
                    mapEnfants.put(e.getId_enfant(), e);
                }
            }

            Timber.d("raffraichirAffichage: " + reservationsTypes.getTypepointage_reservationtype());

            // Creation de la liste
            List<Enfants> p = new ArrayList<>(mapEnfants.values());
            // Type 1 binds the adapter by day parts and shows the moment toggle. Type 2 binds the
            // flat-rate adapter and hides the toggle unless the service is 1. Any other type keeps
            // the adapter already set.
            switch(reservationsTypes.getTypepointage_reservationtype()) {
                case 1:
                    // Set l'adapter des enfants
                    recyclerViewPointage.setAdapter(new PointageAdapterDecoupage(getContext(),
                            getActivity(),
                            reservationsTypes, p, listReservations, (DecoupagesJours) spinnerMoments.getSelectedItem(), (CentresServices) spinnerLieux.getSelectedItem(),
                            textViewDate.getText().toString()));
                    // Si c'est un periscolaire, on affiche le toggle pour M/S/C
                    rootView.findViewById(R.id.layoutMoment).setVisibility(View.VISIBLE);
                    break;
                case 2:
                    // Set l'adapter des enfants
                    recyclerViewPointage.setAdapter(new PointageAdapterForfait(getContext(), getActivity(), p, listReservations,
                            (DecoupagesJours) spinnerMoments.getSelectedItem(), (CentresServices) spinnerLieux.getSelectedItem(), textViewDate.getText().toString()));

                    // Si c'est un extrascolaire
                    if (centresServices.getId_service_centreservice() != 1) {
                        // On cache le toggle pour M/S/C
                        rootView.findViewById(R.id.layoutMoment).setVisibility(View.INVISIBLE);
                    }
                    break;
                default :
                    break;
            }

            // On applique au RecyclerView un layout adapte
            StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
            staggeredGridLayoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_MOVE_ITEMS_BETWEEN_SPANS);
            recyclerViewPointage.setLayoutManager(staggeredGridLayoutManager);
            // The title and the empty-list message follow the deduplicated list of children, not
            // the number of reservations.
            changerTitreToolbar(p);

            // On simule le "slide" a l'ouverture, sauf si aucune resa
            if(listReservations.size() == 0) {
                // We retry after 5sec, on the view, so that the retry ends with the screen
                rootView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Timber.d("Retry raffraichirAffichage");
                        raffraichirAffichage();
                    }
                }, 5000);
            } else {
                // When there are rows, a swipe is simulated on the list after 500 ms, once the new
                // adapter has had time to lay out its rows.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ViewUtil.simulateSwipeEvent(recyclerViewPointage);
                    }
                }, 500);
            }
        }
    }

    /**
     * The version name is read from the package info; if the package cannot be found it stays null
     * and the dialog shows "Version : null".
     */
    private void informations(boolean isShowDialog) {
        String versionName;
        try {
            versionName = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Timber.e(e, "Can't get version infos");
            versionName = null;
        }

        // Without the flag the version is read but no dialog is shown.
        if(isShowDialog) {
            final SpannableString spannableString = new SpannableString("http://market.android.com/details?id=fr.evroza.pirouetteanimateur");
            // Linkify turns the store address into a clickable span before it is placed in the
            // link view.
            Linkify.addLinks(spannableString, Linkify.ALL);

            LayoutInflater inflater = getActivity().getLayoutInflater();
            View dialoglayout = inflater.inflate(R.layout.dialog_informations, null);
            TextView textView = (TextView) dialoglayout.findViewById(R.id.dialog_textVersion);
            textView.setText("Version : " + versionName);

            TextView textViewLink = (TextView) dialoglayout.findViewById(R.id.dialog_link);
            textViewLink.setText(spannableString);

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setView(dialoglayout);
            builder.create().show();
            // Without LinkLinkMovementMethod the span would not react to taps; setting it after
            // show works because the view object is the same one the dialog displays.
            textViewLink.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    /**
     * Methode lancant les MAJ
     * @param isManuelle true si la synchronisation est demandee par l'utilisateur
     */
    private void synchroniser(final boolean isManuelle) {
        ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

        if(isManuelle) {
            String titre = getResources().getString(R.string.maj_normale_titre);
            String message = getResources().getString(R.string.maj_normale_message);

            // A network counts as usable only when it exists, is available and is connected;
            // otherwise only a toast is shown.
            if (networkInfo != null && networkInfo.isAvailable() && networkInfo.isConnected()) {
                new AlertDialog.Builder(getActivity()).setIcon(R.drawable.ic_sync_black_36dp).setTitle(titre)
                        .setMessage(message).setPositiveButton(getResources().getString(R.string.maj_bouton_lancer), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        lancerMAJ();
                    }
                }).setNegativeButton(getResources().getString(R.string.maj_bouton_annuler), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                }).show();
            } else {
                Toast.makeText(getContext(), getResources().getString(R.string.pas_de_connexion), Toast.LENGTH_LONG).show();
            }
        } else {
            // On affiche la boite pour lancer la premiere ou une synchronisation
            Synchronisations lastSynchronisations = instanceBDD.getLastSynchronisation();
            Users currentUser = instanceBDD.getUser();

            String titre;
            String message;

            // Premier lancement si aucune synchronisation ou si l'expiration vaut 1
            // 0 = bug, on force la synchronisation
            if(lastSynchronisations == null || currentUser.getDt_expiration_user() == 1) {
                titre = getResources().getString(R.string.maj_premier_lancement_titre);
                message = getResources().getString(R.string.maj_premier_lancement_message);
            } else {
                if(0 == currentUser.getDt_expiration_user()) {
                    titre = getResources().getString(R.string.maj_derniere_bug_titre);
                    message = getResources().getString(R.string.maj_derniere_bug_message);
                } else {
                    titre = getResources().getString(R.string.maj_derniere_trop_vieille_titre);
                    message = getResources().getString(R.string.maj_derniere_trop_vieille_message,
                            DateUtil.dateLongToString(lastSynchronisations.getDt_synchronisation()));
                }
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            // The dialog cannot be dismissed with back or an outside tap, so its only exit is
            // starting the update.
            builder.setCancelable(false);

            builder.setIcon(R.drawable.ic_sync_black_36dp).setTitle(titre).setMessage(message)
                    .setPositiveButton(getResources().getString(R.string.maj_bouton_lancer), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            lancerMAJ();
                        }
                    }).show();
        }
    }

    /**
     * Asks for the PIN before a full download. Both buttons get empty listeners when the dialog is
     * built, then their click listeners are replaced after show. This stops the positive button
     * from closing the dialog on its own, so a wrong PIN leaves the dialog open with an error.
     */
    private void remiseAZero() {

        // Boite de dialogue
        final View dialoglayout = View.inflate(getContext(), R.layout.dialog_raz, null);
        final AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).setTitle(getString(R.string.raz_titre)).setView(dialoglayout)
                .setNegativeButton(getString(R.string.raz_button_negative), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setPositiveButton(getString(R.string.raz_button_positive), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .create();
        alertDialog.show();

        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditText pinEditText = (EditText) dialoglayout.findViewById(R.id.editTextCode);

                Users users = instanceBDD.getUser();
                // Un code vide ou non numerique est considere comme faux
                boolean pinCorrect;
                try {
                    // An empty or non-numeric entry makes Integer.valueOf throw
                    // NumberFormatException, and the code counts that as a wrong PIN.
                    pinCorrect = users.getPin_user() == Integer.valueOf(pinEditText.getText().toString());
                } catch (NumberFormatException e) {
                    pinCorrect = false;
                }
                if(pinCorrect) {
                    // Dismiss the dialog
                    alertDialog.dismiss();

                    // Do a sync.
                    final String url = String.format("https://admin.app.example/api/downloadv2/%d/%d/", users.getId_client_user(), 0);
                    ((GestionFragment)getActivity()).downloadFileAsync = (DownloadFileAsync) new DownloadFileAsync(getActivity(), getContext(), 0).execute(url);
                } else {
                    // On a wrong PIN the field shows the error, takes focus and is emptied, so the
                    // next attempt starts from a blank entry.
                    pinEditText.setError(getString(R.string.code_acces_erreur_ancien));
                    pinEditText.requestFocus();
                    pinEditText.setText("");
                }
            }
        });
    }

    /**
     * After confirmation, the listed preference keys are removed, the activity is finished and
     * MainActivity is started. The stored sort is left in place.
     */
    private void deconnexion() {
        new AlertDialog.Builder(getActivity()).setIcon(R.drawable.ic_error_outline_black_36dp)
                .setTitle(getString(R.string.deconnexion)).setMessage(R.string.deconnecion_message)
                .setPositiveButton(getString(R.string.deconnexion_oui), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        SharedPreferences preferences = getActivity().getPreferences(Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.remove("day");
                        editor.remove("centres");
                        editor.remove("decoupagesjours");
                        editor.apply();
                        Toast.makeText(getContext(), getString(R.string.deconnexion), Toast.LENGTH_SHORT).show();
                        getActivity().finish();
                        Intent intent = new Intent(getActivity(), MainActivity.class);
                        getActivity().startActivity(intent);
                    }
                }).setNegativeButton(getString(R.string.deconnexion_non), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        }).show();
    }

    /**
     * Lance la mise a jour (envoi des donnees ou telechargement)
     */
    private void lancerMAJ() {
        // The connection is checked again here because the confirmation dialog may have stayed
        // open while the network changed.
        ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

        // Si un lien existe, on le lance
        if(networkInfo != null && networkInfo.isAvailable() && networkInfo.isConnected()) {

            // Recuperation des nouvelles photos
            List<String> listChemins = new ArrayList<>();
            // One path per new photo is built under external storage, as enfants_<child id>.jpg,
            // matching the file names the print page looks for.
            List<NouvellesPhotos> nouvellesPhotos = instanceBDD.getNouvellesPhotos();
            if(nouvellesPhotos != null) {
                for(NouvellesPhotos photo : nouvellesPhotos) {
                    listChemins.add(Environment.getExternalStorageDirectory().toString() + "/pirouette/synchronisations/photos/"
                            +"enfants_"+photo.getId_enfant_nouvellephoto()+".jpg");
                }
            }

            // On recupere toutes les reservations a envoyer
            List<Reservations> reservationsForSend = instanceBDD.getAllReservationsForSend();
            List<Deletes> deletesForSend = instanceBDD.getAllDeletesForSend();

            // On recupere la derniere date de synchronisation
            Synchronisations derniereSynchronisation = instanceBDD.getLastSynchronisation();
            // Without any recorded synchronisation the timestamp stays 0; otherwise milliseconds
            // become whole seconds, so 90,500 ms becomes 90.
            int timestampDerniereSynchro = 0;

            if(derniereSynchronisation != null) {
                long dt = derniereSynchronisation.getDt_synchronisation();

                // Date en secondes
                timestampDerniereSynchro = (int) (dt / 1000l);
            }

            // S'il y a des reservations ou des deletes, on ajoute le json au zip
            if(reservationsForSend.size() > 0 || deletesForSend.size() > 0) {
                String cheminJsonReservation = null;
                try {
                    cheminJsonReservation = PointageUtil.creerJsonReservations(reservationsForSend, deletesForSend, instanceBDD);
                } catch(IllegalStateException e) {
                    Timber.d("Erreur lors de la g\u00e9n\u00e9ration du json des resa, on bloque la MAJ");
                    Toast.makeText(getActivity(), getContext().getString(R.string.probleme_interne), Toast.LENGTH_SHORT).show();
                    return;
                }

                listChemins.add(cheminJsonReservation);
            }

            // When there are files to send, CompressAsync zips them into the pirouette folder with
            // the last timestamp. With nothing to send, the download starts directly from that
            // timestamp. Either task is stored on the host activity.
            if (listChemins.size() > 0) {
                // Creation d'un tableau de Chemins
                String[] chemins = new String[listChemins.size()+1];

                // The paths are copied in list order, photos first and the JSON file last.
                for(int i=0; i<listChemins.size(); i++){
                    chemins[i] = listChemins.get(i);
                }

                // Creation du zip
                String cheminDossier = Environment.getExternalStorageDirectory().toString() + "/pirouette/";

                // Zip et envoi au serveur
                ((GestionFragment)getActivity()).compressAsync = (CompressAsync) new CompressAsync(chemins, cheminDossier, getActivity(), timestampDerniereSynchro).execute();
            } else {
                // Do a sync.
                final String url = String.format("https://admin.app.example/api/downloadv2/%d/%d/", user.getId_client_user(), timestampDerniereSynchro);
                ((GestionFragment)getActivity()).downloadFileAsync = (DownloadFileAsync) new DownloadFileAsync(getActivity(), getContext(), timestampDerniereSynchro).execute(url);
            }
        } else {
            Toast.makeText(getContext(), getResources().getString(R.string.pas_de_connexion), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The toolbar title is the name of the reservation type for the selected centre-service, day
     * and moment. The empty-list message shows for a null or empty list; the early exit in
     * raffraichirAffichage passes null.
     */
    private void changerTitreToolbar(List<Enfants> enfants) {
        Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);

        // On definit le titre
        ReservationsTypes reservationsTypes = PointageUtil.getReservationTypeForDay((CentresServices) spinnerLieux.getSelectedItem(), textViewDate.getText().toString(),
                (DecoupagesJours) spinnerMoments.getSelectedItem(), instanceBDD);

        // Message affiche si aucun enfant
        TextView textViewPasEnfant = (TextView) rootView.findViewById(R.id.textViewPasEnfant);
        if(enfants == null || enfants.isEmpty()) {
            textViewPasEnfant.setVisibility(View.VISIBLE);
        } else {
            textViewPasEnfant.setVisibility(View.GONE);
        }
        toolbar.setTitle(reservationsTypes.getNom_service_reservationtype());
    }

    /**
     * When a synchronisation is recorded, the menu item title shows its date and time. Otherwise
     * the automatic synchronisation dialog opens.
     */
    private void afficherLastSynchronisation() {
        // Recuperation de la derniere synchronisation
        Synchronisations lastSynchronisation = instanceBDD.getLastSynchronisation();
        MenuItem itemSyncro = menu.findItem(R.id.action_synchroniser);

        if(lastSynchronisation == null || menu == null || itemSyncro == null) {
            synchroniser(false);
        } else {
            itemSyncro.setTitle(getResources().getString(R.string.derniere_synchronisation,
                    DateUtil.dateLongToString(lastSynchronisation.getDt_synchronisation(), "EEE dd MMM \u00e0 HH:mm")));
        }
    }

    /**
     * Centre-services are matched by id against a fresh database list, the same source as the
     * spinner's adapter, and the last match wins. Moments are matched by name, not by id. When
     * nothing matches, the spinner keeps its current selection.
     */
    private void modifierSpinner(CentresServices centresService, DecoupagesJours decoupagesJours) {
        // On met a jour le spinner des centres
        if(centresService != null) {
            List<CentresServices> listCentresServices = instanceBDD.getAllCentresServices();
            int position = -1;
            int i=0;
            for(CentresServices cs : listCentresServices) {
                if(cs.getId_centreservice() == centresService.getId_centreservice()) {
                    position = i;
                }
                i++;
            }
            if(position != -1) {
                spinnerLieux.setSelection(position);
            }
        }

        // On met a jour le spinner pour le moment de la journee
        if(decoupagesJours != null) {
            List<DecoupagesJours> listDecoupagesJours = instanceBDD.getAllMoments();
            int position = -1;
            int i=0;
            for(DecoupagesJours dj : listDecoupagesJours) {
                if(decoupagesJours.getNom_moment_decoupagejour().equals(dj.getNom_moment_decoupagejour())) {
                    position = i;
                }
                i++;
            }
            if(position != -1) {
                spinnerMoments.setSelection(position);
            }
        }
    }

    /**
     * A null or unknown label leaves the sort spinner as it is; otherwise the position of the last
     * matching entry is selected.
     */
    private void modifierTri(String tri) {
        if(tri != null) {
            String[] tableauDeTri = getResources().getStringArray(R.array.tri_enfants);
            ArrayList<String> listDeTri = new ArrayList<>();
            Collections.addAll(listDeTri, tableauDeTri);

            int position = -1;
            int i=0;
            for(String t : listDeTri) {
                if(tri.equals(t)) {
                    position = i;
                }
                i++;
            }

            if(position != -1) {
                spinnerTri.setSelection(position);
            }
        }
    }

    private void loadPrintWebView() {
        // The WebView is never attached to the screen; the field keeps a reference to it while the
        // page loads, and onPageFinished hands it to imprimer.
        printWebView = new WebView(getActivity());
        printWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load any link itself instead of passing it to
                // another app.
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                imprimer(view);
            }
        });

        // Acces aux fichiers (photos) et zoom
        WebSettings settings = printWebView.getSettings();
        settings.setAllowFileAccess(true);
        settings.setBuiltInZoomControls(true);

        // Recuperation du spinner
        DecoupagesJours decoupagesJours = (DecoupagesJours) spinnerMoments.getSelectedItem();
        CentresServices centresServices = (CentresServices) spinnerLieux.getSelectedItem();

        // Recuperation du centre
        Centres centre = instanceBDD.getCentre(centresServices.getId_centre_centreservice());

        // The heading shows the day with its full weekday name, converted from the label through
        // DateUtil.
        String jourStr = DateUtil.dateLongToString(DateUtil.dateStringToLong(textViewDate.getText().toString()), "EEEE dd MMM yy");
        // On verifie date non nulle
        SimpleDateFormat simpleDate = new SimpleDateFormat("EEE dd MMM yy", Locale.getDefault());
        Date dateJour = null;
        try {
            dateJour = simpleDate.parse(textViewDate.getText().toString());
        } catch (ParseException e) {
            Timber.e(e, "Can't parse date");
        }

        long jour = dateJour != null ? dateJour.getTime() : 0;

        // Printing starts only when a moment is selected and the centre was found; otherwise
        // nothing loads and no print job is made.
        if(decoupagesJours != null && centre != null) {
            List<Reservations> listReservations = instanceBDD.getReservationForPointage(getActivity(), jour, decoupagesJours.getId_moment_decoupagejour(), centre.getId_centre(), centresServices.getId_service_centreservice());

            // Recuperation de chaque enfant
            List<Enfants> listeEnfants = new ArrayList<>();
            int idDernierEnfant = 0;
            // Only consecutive reservations of the same child are merged, so the ids 4, 4, 7 give
            // the children 4 and 7.
            for(Reservations reservations : listReservations) {
                if(reservations.getId_enfant_reservation() != idDernierEnfant) {
                    listeEnfants.add(instanceBDD.getEnfantByID(reservations.getId_enfant_reservation()));
                }
                idDernierEnfant = reservations.getId_enfant_reservation();
            }

            // Creation de la page HTML
            String pathPhotos = Environment.getExternalStorageDirectory().toString() + "/pirouette/synchronisations/photos";
            // The image addresses point to the same folder lancerMAJ reads new photos from.
            String pathPhotosHTML = "file://"+pathPhotos+"/";

            /* ----- Partie HTML ------*/
            String data = "<html><body>";
            data += "<h4>"+jourStr+" - "+decoupagesJours.getNom_moment_decoupagejour()+" - "+centre.getNom_centre()+"</h4>";
            data += "<table width=\"100%\" style=\"border-collapse: collapse;\">";
            for(Enfants enfant: listeEnfants) {
                String balisePhoto;

                File photoEnfant = new File(Environment.getExternalStorageDirectory().toString() + "/pirouette/synchronisations/photos/"
                        +"enfants_"+enfant.getId_enfant()+".jpg");
                // A child without a photo file shows sans_photo.jpg from the same folder, 70
                // pixels high like the real photos.
                if(photoEnfant.exists()) {
                    balisePhoto = "<img src=\""+pathPhotosHTML+"enfants_"+enfant.getId_enfant()+".jpg\" height=\"70\" >";
                } else {
                    balisePhoto = "<img src=\""+pathPhotosHTML+"sans_photo.jpg\"  height=\"70\" >";
                }

                data += "<tr>";
                data += "<td width=\"33%\" align=\"center\" style=\"border:1px solid #999;\">"+balisePhoto+"</td>";
                // The first name is HTML-escaped before it is placed in the cell. The third column
                // of each row is left empty.
                data += "<td width=\"33%\" align=\"center\" style=\"border:1px solid #999;\">"+TextUtils.htmlEncode(String.valueOf(enfant.getPrenom_enfant()))+"</td>";
                data += "<td width=\"33%\" align=\"center\" style=\"border:1px solid #999;\"></td>";
                data += "</tr>";
            }

            data += "</body></html>";

            // When this page finishes loading, the WebViewClient's onPageFinished sends the view
            // to imprimer.
            printWebView.loadDataWithBaseURL("", data, "text/HTML", "UTF-8", "");
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void imprimer(WebView webView) {
        // The page is sent to the system print service in A5 format under a fixed job name.
        PrintManager printManager = (PrintManager) getActivity().getSystemService(Context.PRINT_SERVICE);

        PrintDocumentAdapter printDocumentAdapter = webView.createPrintDocumentAdapter();

        PrintAttributes.Builder builder = new PrintAttributes.Builder();
        builder.setMediaSize(PrintAttributes.MediaSize.ISO_A5);

        PrintJob printJob = printManager.print("Impression pirouette", printDocumentAdapter, builder.build());

        // The job status is checked only once, right after submission; a job that is neither
        // completed nor failed at that moment shows no toast.
        if (printJob.isCompleted()) {
            Toast.makeText(this.getContext(), "ok fini", Toast.LENGTH_LONG).show();
        } else if (printJob.isFailed()) {
            Toast.makeText(this.getContext(), "nok bug", Toast.LENGTH_LONG).show();
        }
    }
}
