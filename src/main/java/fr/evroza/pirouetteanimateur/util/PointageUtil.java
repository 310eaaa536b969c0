/*
 * Draws the presence buttons of the attendance screens, moves a child's reservation to its next
 * state when a button is tapped, and saves each change to the local database. There are two row
 * layouts. Découpage rows get one tagged button per day slot, and these are kept per child in the
 * shared static mapButtons, which callers must assign before any builder or handler runs. Forfait
 * rows get a single untagged button whose text holds the state, plus start and end time fields
 * edited through a time picker. Every tap goes through buttonPresenceClicked, which picks the next
 * state and dispatches on the tag and holder type; the button's view id carries the app id of its
 * reservation so the handler can reload it. The remaining helpers build the child information
 * dialog, export reservations and deletions as JSON, filter day slots, and raise a notification
 * for reservations that have not been checked.
 */
package fr.evroza.pirouetteanimateur.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.google.common.io.Files;
import com.squareup.picasso.Picasso;

import fr.evroza.pirouetteanimateur.R;
import fr.evroza.pirouetteanimateur.activites.AddEnfantActivity;
import fr.evroza.pirouetteanimateur.adapters.AjoutEnfantAdapter;
import fr.evroza.pirouetteanimateur.adapters.ParentsAdapter;
import fr.evroza.pirouetteanimateur.adapters.PointageAdapterDecoupage;
import fr.evroza.pirouetteanimateur.adapters.PointageAdapterForfait;
import fr.evroza.pirouetteanimateur.database.PirouetteDatabaseHandler;
import fr.evroza.pirouetteanimateur.database.objects.Centres;
import fr.evroza.pirouetteanimateur.database.objects.CentresServices;
import fr.evroza.pirouetteanimateur.database.objects.DecoupagesJours;
import fr.evroza.pirouetteanimateur.database.objects.Deletes;
import fr.evroza.pirouetteanimateur.database.objects.Enfants;
import fr.evroza.pirouetteanimateur.database.objects.Reservations;
import fr.evroza.pirouetteanimateur.database.objects.ReservationsTypes;
import fr.evroza.pirouetteanimateur.database.objects.TypesAbsences;
import fr.evroza.pirouetteanimateur.listeners.DoubleClickListener;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.DateTimeConstants;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * Classe utilitaire pour la gestion du pointage des enfants : boutons de présence,
 * ajout ou suppression des réservations, notification des réservations non pointées
 * et affichage des informations de l'enfant.
 */
public class PointageUtil {
    // mapButtons : boutons de présence par id d'enfant, un bouton par découpage de jour
    // disponible pour l'enfant sur la journée.

    public static Map<Integer, List<Button>> mapButtons;

    /**
     * Returns an SQL ORDER BY fragment built from the "tri" preference stored in the activity's
     * private preferences. A null activity or the name choice gives last-name order. The age
     * choice and the first-name choice get their own orderings. Any other value, including the
     * empty default when the key was never saved, falls through to class order.
     */
    public static String getTriEnfants(Activity activity) {
        String ordreTri = null;
        String textOrdre;
        if (activity != null) {
            // getPreferences is scoped to this activity's class, so the sort choice is only shared
            // with code that reads the same activity preferences. The second argument is the
            // default returned when the key is absent.
            ordreTri = activity.getPreferences(Context.MODE_PRIVATE).getString("tri", "");
        }
        // The name choice and a null preference share the default branch. An unset preference is
        // not null, so it reaches the inner chain and ends in the class ordering, not the name
        // ordering.
        if (ordreTri != null && !ordreTri.equals(activity.getString(R.string.tri_enfant_nom))) {
            if (ordreTri.equals(activity.getString(R.string.tri_enfant_age))) {
                // Birth date descending puts the most recent birth dates first, and children with
                // the same birth date are then ordered by last name.
                textOrdre = "dt_naissance_enfant DESC, nom_enfant ASC";
            } else if (ordreTri.equals(activity.getString(R.string.tri_enfant_prenom))) {
                textOrdre = "prenom_enfant ASC";
            } else {
                textOrdre = "classe_enfant ASC";
            }
        } else {
            textOrdre = "nom_enfant ASC";
        }
        return textOrdre;
    }

    /**
     * Builds the single button shown for a child on the add-child screen. If a reservation for
     * this child already exists elsewhere for the date, moment and service, the button names that
     * centre and is tagged PRESENT. Otherwise it offers "add", is tagged PAS_PREVU and gets id 0.
     * The button is appended to the layout and, when tagged, stored as the child's only entry in
     * mapButtons, replacing any earlier list for that child.
     */
    public static void ajouterBouttonsAjout(Context context, LinearLayout linearLayout, PirouetteDatabaseHandler instanceBDD, DecoupagesJours decoupagesJourSpinner,
                                            CentresServices centresServices, String textViewDate, Activity activity, Enfants enfant, RecyclerView.ViewHolder viewHolder, AjoutEnfantAdapter ajoutEnfantAdapter) {
        Centres centre = instanceBDD.getCentre(centresServices.getId_centre_centreservice());
        // Always holds at most this one button. It becomes the child's mapButtons entry, unlike
        // the découpage rows, which store one button per slot.
        List<Button> listButtons = new ArrayList<Button>();//pour stocker les vues

        Button button = new Button(context);
        // The date text goes through DateUtil.dateStringToLong, and the moment comes from the
        // spinner's découpage. The service id decides which query autreCentre_ajoutEnfants runs.
        Reservations reservationAutreCentre = autreCentre_ajoutEnfants(instanceBDD, DateUtil.dateStringToLong(textViewDate),
                decoupagesJourSpinner.getId_moment_decoupagejour(), enfant.getId_enfant(), centresServices.getId_service_centreservice());

        button.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        // si une réservation existe déjà dans un autre centre, le bouton l'indique
        if (reservationAutreCentre != null) {
            Centres autreCentre = instanceBDD.getCentre(reservationAutreCentre.getId_centre_reservation());
            // A surplus count above 0 means the other reservation was added on site, so the text
            // says "added". A count of 0 shows it as planned in that centre.
            if (reservationAutreCentre.getSurplus_reservation() > 0) {
                button.setText(context.getString(R.string.ajoute_autre_centre, autreCentre.getNom_centre()));
            } else {
                button.setText(context.getString(R.string.prevu_autre_centre, autreCentre.getNom_centre()));
            }
            // Context.getColor only exists from API 23 (M). Older devices go through
            // Resources.getColor, which is why every colour change in this class is written twice
            // behind the same version check.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                button.setBackgroundColor(context.getColor(R.color.colorPresencePrevu));
                button.setTextColor(context.getColor(R.color.colorWhite));
            } else {
                button.setBackgroundColor(context.getResources().getColor(R.color.colorPresencePrevu));
                button.setTextColor(context.getResources().getColor(R.color.colorWhite));
            }
            // In this branch the button id is never set from the other reservation. The PRESENT
            // tag sends a later tap to cancelEnfantPresent, because only a PAS_PREVU tag leads to
            // setEnfantPresent.
            button.setTag(context.getResources().getString(R.string.PRESENCE_MOMENT_PRESENT));
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                button.setBackgroundColor(context.getColor(R.color.colorPresencePasPrevu));
            } else {
                button.setBackgroundColor(context.getResources().getColor(R.color.colorPresencePasPrevu));
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                button.setTextColor(context.getColor(R.color.colorPresencePrevu));
            } else {
                button.setTextColor(context.getResources().getColor(R.color.colorPresencePrevu));
            }
            // PAS_PREVU together with id 0 is the "no reservation yet" pair. A tap maps PAS_PREVU
            // to state 2, and setEnfantPresent then creates a surplus reservation and writes its
            // new id back onto the button.
            button.setTag(context.getResources().getString(R.string.PRESENCE_MOMENT_PAS_PREVU));
            button.setText(R.string.appbar_ajouter_enfant);
            button.setId(0);//...au boutton on associe la reservation de l'enfant
        }
        button.setPadding(10, 0, 10, 0);
        if (button.getTag() != null && button.getTag().toString().length() > 0) {
            // The nulls passed for the time layouts and text views are only read by the forfait
            // path. A tagged button never reaches that path, and idDecoupage 0 is only used by the
            // découpage handler.
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tag and text are read when the click happens, not when the button is built.
                    // The updates made by setEnfantPresent or cancelEnfantPresent therefore decide
                    // what the next tap does.
                    PointageUtil.buttonPresenceClicked(context, button, null, null, instanceBDD, decoupagesJourSpinner,
                            centresServices, textViewDate, activity, null, null, enfant, viewHolder,
                            (String) button.getTag(), (String) button.getText(), null, null, 0);
                }
            });
            listButtons.add(button);//ajout du boutton à la liste
            linearLayout.addView(button);
            mapButtons.put(enfant.getId_enfant(), listButtons);
        } else {
            button.setPadding(10, 0, 10, 0);
            linearLayout.addView(button);
        }
    }


    /**
     * Computes the layout parameters for one découpage button. The width is an equal share of the
     * row minus 30 px, capped at 100 px. With a 600 px row and 4 slots this gives 600/4-30 = 120,
     * which is capped to 100. With a 300 px row it gives 75-30 = 45. When findWidth is true the
     * computed width is ignored and the button wraps its content. Both cases use 15 px side
     * margins.
     */
    private static LinearLayout.LayoutParams setLayoutParam(LinearLayout linearLayout, boolean findWidth, List<DecoupagesJours> listDecoupagesJours) {
        // getWidth is 0 before the first layout pass. That is why ajoutersBoutonsPointageDecoupage
        // calls this from a posted Runnable, after the row has been measured.
        int widthButton = (linearLayout.getWidth()) / listDecoupagesJours.size() - 30;
        if (widthButton > 100) {
            widthButton = 100;
        }
        if (findWidth) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(15, 0, 15, 0);
            return layoutParams;
        } else {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    widthButton, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(15, 0, 15, 0);
            return layoutParams;
        }
    }

    /**
     * Sets up the single forfait button for a child. It scans the centre's reservations for the
     * first one belonging to this child. The presence code of that reservation sets the colour and
     * text, shows or hides the start and end time rows, and arms the time pickers when the child
     * is present. The reservation's app id is stored as the button id. No tag is ever set, so
     * buttonPresenceClicked routes taps on this button to changerEtatPresenceForfait.
     */
    public static void ajoutersBoutonsPointageForfait(final Context context, Button button, LinearLayout lhdebut, LinearLayout lhfin, final PirouetteDatabaseHandler instanceBDD,
                                                      List<Reservations> currentCentreReservation, DecoupagesJours spinnerMoments, CentresServices centresServices, String textViewDate,
                                                      final Activity activity, TextView tvhdeb, TextView tvhfin, final Enfants enfant, final PointageAdapterForfait.ViewHolder pointageAdapterForfait,
                                                      TextView tvTitreHdeb, TextView tvTitreHfin) {
        Iterator<Reservations> reservationIterator = currentCentreReservation.iterator();
        boolean findReservation = false;
        // The break after a match stops the scan, so only the child's first reservation in the
        // list is shown. Later ones for the same child are ignored.
        while (reservationIterator.hasNext()) {
            Reservations r = reservationIterator.next();
            if (r.getId_enfant_reservation() == enfant.getId_enfant()) {
                // presence_reservation : 1 présent, 0 absent, 9 prévu
                switch (r.getPresence_reservation()) {
                    case 1:
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            button.setBackgroundColor(context.getColor(R.color.colorPresencePresent));
                        } else {
                            button.setBackgroundColor(context.getResources().getColor(R.color.colorPresencePresent));
                        }
                        lhdebut.setVisibility(View.VISIBLE);
                        pointageAdapterForfait.imgAbsence.setVisibility(View.GONE);
                        boolean heureDebutPresent = false;
                        // A stored entry time above 0 counts as already recorded. Passing true
                        // makes textViewHeureClicked display that time instead of stamping the
                        // current time and saving it.
                        if (r.getDt_entree_reservation() > 0) {
                            heureDebutPresent = true;
                        }
                        // For a present child this both fills the time text and attaches the
                        // picker. When no start time is stored yet, the call also writes the
                        // current time into the reservation and saves it.
                        textViewHeureClicked(context, context.getResources().getString(R.string.selection_heure_deb),
                                tvhdeb, tvTitreHdeb, activity, heureDebutPresent, instanceBDD, r);

                        lhfin.setVisibility(View.VISIBLE);
                        boolean heureFinPresent = false;
                        if (r.getDt_sortie_reservation() > 0) {
                            heureFinPresent = true;
                        }
                        textViewHeureClicked(context, context.getResources().getString(R.string.selection_heure_fin),
                                tvhfin, tvTitreHfin, activity, heureFinPresent, instanceBDD, r);
                        // On forfait buttons the text is the state. buttonPresenceClicked compares
                        // it with the same resource strings on the next tap.
                        button.setText(context.getResources().getString(R.string.PRESENCE_MOMENT_PRESENT));
                        break;
                    case 0:
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            button.setBackgroundColor(context.getColor(R.color.colorPresenceAbsent));
                        } else {
                            button.setBackgroundColor(context.getResources().getColor(R.color.colorPresenceAbsent));
                        }
                        // INVISIBLE hides the time rows while keeping their space, so the row
                        // height does not jump when the state changes.
                        lhdebut.setVisibility(View.INVISIBLE);
                        lhfin.setVisibility(View.INVISIBLE);
                        button.setText(context.getResources().getString(R.string.PRESENCE_MOMENT_ABSENT));
                        break;
                    case 9:
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            button.setBackgroundColor(context.getColor(R.color.colorPresencePrevu));
                        } else {
                            button.setBackgroundColor(context.getResources().getColor(R.color.colorPresencePrevu));
                        }
                        lhdebut.setVisibility(View.VISIBLE);
                        lhfin.setVisibility(View.VISIBLE);
                        pointageAdapterForfait.imgAbsence.setVisibility(View.GONE);
                        button.setText(context.getResources().getString(R.string.PRESENCE_MOMENT_PREVU));
                        // A planned child only gets the planned hours, converted from their float
                        // form by DateUtil.getHeureFromFloat. The pickers are not armed until the
                        // child is marked present.
                        tvTitreHdeb.setText(context.getString(R.string.titre_heuredeb, DateUtil.getHeureFromFloat(r.getHdeb_reservation())));
                        tvTitreHfin.setText(context.getString(R.string.titre_heurefin, DateUtil.getHeureFromFloat(r.getHfin_reservation())));
                        break;
                    default:
                        // si dans la table des reservations l'état de la reservation ne correspond à aucun des cas
                        // ci-dessus, il s'agit d'un problème interne que l'on notifie..
                        Toast.makeText(context, "Problème de configuration", Toast.LENGTH_SHORT).show();
                        // Returning here skips the findReservation flag, the button id and the
                        // click listener, so a reservation with an unknown presence code leaves a
                        // button that does nothing.
                        return;
                }
                findReservation = true;
                button.setId(r.getId_reservation_app());//...au boutton on associe la reservation de l'enfant
                break;
            }
        }
        // When the child has no reservation, the button id is not changed. A tap on the PAS PREVU
        // text then builds a new surplus reservation in changerEtatPresenceForfait instead of
        // using the looked-up one.
        if (!findReservation) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                button.setBackgroundColor(context.getColor(R.color.colorPresencePasPrevu));
            } else {
                button.setBackgroundColor(context.getResources().getColor(R.color.colorPresencePasPrevu));
            }
            button.setText(context.getResources().getString(R.string.PRESENCE_MOMENT_PAS_PREVU));
            lhdebut.setVisibility(View.INVISIBLE);
            lhfin.setVisibility(View.INVISIBLE);
        }
        // getTag is null for these buttons. That null is what buttonPresenceClicked uses to choose
        // the forfait handler.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PointageUtil.buttonPresenceClicked(context, button, lhdebut, lhfin, instanceBDD, spinnerMoments,
                        centresServices, textViewDate, activity, tvhdeb, tvhfin, enfant, pointageAdapterForfait,
                        (String) button.getTag(), (String) button.getText(), tvTitreHdeb,
                        tvTitreHfin, 0);
            }
        });
    }


    /**
     * Entry point for every presence button. It reloads the reservation whose app id is stored as
     * the button id, then works out the next state from whichever of the tag or the text matches a
     * state string. If nothing matches, it does nothing. Otherwise it hands the new state to one
     * of four handlers, chosen by whether a tag exists and by the runtime class of the view
     * holder.
     */
    public static void buttonPresenceClicked(Context context, Button buttonPresence, LinearLayout lhdebut, LinearLayout lhfin, PirouetteDatabaseHandler instanceBDD,
                                             DecoupagesJours spinnerMoments, CentresServices serviceCentre, String textViewDate, Activity activity, TextView tvhdeb,
                                             TextView tvhfin, Enfants enfant, RecyclerView.ViewHolder viewHolder, String tagBouton,
                                             String texteBouton, TextView tvTitreHdeb, TextView tvTitreHfin, int idDecoupage) {
        // New buttons carry id 0 and buttons for another centre keep their default id, so this
        // lookup can return null. Of the branches below, only the PRESENT branch checks for that
        // here.
        Reservations r = instanceBDD.getReservationById(buttonPresence.getId());
        Centres centre = instanceBDD.getCentre(serviceCentre.getId_centre_centreservice());
        // nouvel état : 0 pas prévu, 1 prévu, 2 présent, 3 absent, 99 aucun changement
        int etatModifie = 99;
        // Découpage and add-child buttons hold their state in the tag, forfait buttons in the
        // text. Either one matching selects the next state. The cycle is: prévu → present,
        // present → absent (or pas prévu), absent → prévu, pas prévu → present.
        if ((tagBouton != null && tagBouton.equals(context.getResources().getString(R.string.PRESENCE_MOMENT_PREVU))) || (texteBouton != null && texteBouton.equals(context.getResources().getString(R.string.PRESENCE_MOMENT_PREVU)))) {
            // Example: a découpage button tagged PREVU yields 2, and changerEtatPresenceDecoupage
            // then updates the existing reservation to present instead of creating one.
            etatModifie = 2; // passage à l'etat PRESENT
        } else if ((tagBouton != null && tagBouton.equals(context.getResources().getString(R.string.PRESENCE_MOMENT_PRESENT)))
                || (texteBouton != null && texteBouton.equals(context.getResources().getString(R.string.PRESENCE_MOMENT_PRESENT)))) {
            // passage à l'état ABSENT si la réservation n'est pas en surplus, sinon à l'état PAS PREVU
            if (r != null && r.getSurplus_reservation() == 0) {
                etatModifie = 3; // passage à l'etat ABSENT
            } else {
                etatModifie = 0; // passage à l'etat PAS PREVU
            }
        } else if ((tagBouton != null && tagBouton.equals(context.getResources().getString(R.string.PRESENCE_MOMENT_ABSENT)))
                || (texteBouton != null && texteBouton.equals(context.getResources().getString(R.string.PRESENCE_MOMENT_ABSENT)))) {
            etatModifie = 1; // passage à l'etat PREVU
        } else if ((tagBouton != null && tagBouton.equals(context.getResources().getString(R.string.PRESENCE_MOMENT_PAS_PREVU)))
                || (texteBouton != null && texteBouton.equals(context.getResources().getString(R.string.PRESENCE_MOMENT_PAS_PREVU)))) {
            etatModifie = 2; // passage à l'etat PRESENT
        }
        // 99 is the "no match" value. This covers an untagged, non-clickable other-centre button,
        // or text that matches none of the four state strings.
        if (etatModifie != 99) {
            // The forfait buttons built in ajoutersBoutonsPointageForfait never get a tag. A null
            // tagBouton is therefore what sends the click to changerEtatPresenceForfait.
            if (tagBouton != null) {
                // The holder is identified by comparing its runtime class name with
                // AjoutEnfantAdapter's nested ViewHolder. Every other tagged button is cast to
                // PointageAdapterDecoupage.ViewHolder, so tagged buttons must come from one of
                // these two holder types.
                if (viewHolder.getClass().getName().equals("fr.evroza.pirouetteanimateur.adapters.AjoutEnfantAdapter$ViewHolder")) {
                    // On the add-child screen, the button's current tag decides between setting
                    // and cancelling, not etatModifie. A PAS_PREVU tag always means create, and
                    // any other tag means cancel.
                    if (buttonPresence.getTag().equals(context.getResources().getString(R.string.PRESENCE_MOMENT_PAS_PREVU))) {
                        setEnfantPresent((AjoutEnfantAdapter.ViewHolder) viewHolder, etatModifie, buttonPresence,
                                (AddEnfantActivity) activity, instanceBDD, spinnerMoments,
                                serviceCentre, textViewDate, enfant);
                        Timber.d("set " + "buttonPresenceClicked: " + buttonPresence.getTag());
                    } else {
                        cancelEnfantPresent((AjoutEnfantAdapter.ViewHolder) viewHolder, etatModifie, buttonPresence,
                                (AddEnfantActivity) activity, instanceBDD, spinnerMoments,
                                serviceCentre, textViewDate, enfant);
                        Timber.d("cancel " + "buttonPresenceClicked: " + buttonPresence.getId());
                    }
                } else {
                    // idDecoupage is the slot the tapped button was drawn for. The découpage
                    // handler needs it to attach a new surplus reservation to the right slot.
                    changerEtatPresenceDecoupage((PointageAdapterDecoupage.ViewHolder) viewHolder, etatModifie, buttonPresence,
                            activity, instanceBDD, spinnerMoments,
                            serviceCentre, textViewDate, enfant, idDecoupage);
                }
            } else {
                // Reached only with a null tag, which in the shown builders means a forfait
                // button. The time views and title views are forwarded so the handler can re-arm
                // the pickers.
                changerEtatPresenceForfait((PointageAdapterForfait.ViewHolder) viewHolder, etatModifie, buttonPresence,
                        lhdebut, lhfin, activity, instanceBDD, spinnerMoments,
                        serviceCentre, textViewDate, tvhdeb, tvhfin, enfant, tvTitreHdeb, tvTitreHfin);
            }
        }
    }


    /**
     * Prepares one time field of reservation r, either the start or the end field, chosen by
     * comparing titre with the two selection strings. When updateBDD is true it shows the stored
     * time. When it is false, a start field is stamped with the current time and saved, while an
     * end field shows a placeholder. A tap on the field then opens a 24-hour TimePickerDialog
     * seeded from the same calendar. Picking a time writes it into the matching field of r, sets
     * the flag and saves.
     */
    private static void textViewHeureClicked(final Context context, final String titre, final TextView textView, final TextView tvTitre,
                                             final Activity activity, boolean updateBDD, final PirouetteDatabaseHandler instanceBDD, final Reservations r) {
        final Calendar myCalendar = Calendar.getInstance();
        // The pattern uses k, so hours run from 1 to 24: a quarter past midnight is shown as
        // 24:15, not 00:15.
        final SimpleDateFormat sdf = new SimpleDateFormat("kk:mm", Locale.getDefault());

        // titre must equal one of the two selection strings. Any other title leaves the calendar
        // at the current time and leaves the title view unchanged.
        if (titre.equals(context.getResources().getString(R.string.selection_heure_deb))) {
            if (r.getDt_entree_reservation() > 0) {
                myCalendar.setTimeInMillis(r.getDt_entree_reservation());
            } else {
                myCalendar.setTimeInMillis(DateUtil.getCurrentDateLong());
            }
            // The title line always shows the planned start hour from hdeb, whatever actual time
            // is displayed in the field below it.
            tvTitre.setText(context.getString(R.string.titre_heuredeb, DateUtil.getHeureFromFloat(r.getHdeb_reservation())));
        } else if (titre.equals(context.getResources().getString(R.string.selection_heure_fin))) {
            if (r.getDt_sortie_reservation() > 0) {
                myCalendar.setTimeInMillis(r.getDt_sortie_reservation());
            } else {
                myCalendar.setTimeInMillis(DateUtil.getCurrentDateLong());
            }
            tvTitre.setText(context.getString(R.string.titre_heurefin, DateUtil.getHeureFromFloat(r.getHfin_reservation())));
        }
        // calendrier utilisé par le sélecteur d'heure
        final Calendar pickerCalendar;
        // true here means a time is already stored. Nothing is saved in this branch, and the
        // picker starts from that stored time.
        if (updateBDD) {
            textView.setText(sdf.format(myCalendar.getTime()));
            pickerCalendar = myCalendar;
        } else {
            if (titre.equals(context.getResources().getString(R.string.selection_heure_deb))) {
                final Calendar myCalendar2 = Calendar.getInstance();
                textView.setText(myCalendar2.get(Calendar.HOUR_OF_DAY) + ":" + myCalendar2.get(Calendar.MINUTE));
                // Showing a present child without a start time records "now" as the entry time
                // straight away, and saves it before the user touches the picker.
                r.setFlag_reservation(1);
                r.setDt_entree_reservation(myCalendar2.getTimeInMillis());
                instanceBDD.updateReservation(r);
                pickerCalendar = myCalendar2;
            } else {
                // The end time is left unsaved here. It only reaches the database once a time is
                // chosen in the picker.
                textView.setText("h:m");
                pickerCalendar = myCalendar;
            }
        }
        // The listener changes the same calendar that seeds the picker, so reopening the picker
        // starts at the last chosen time. Only the hour and minute are changed, and the calendar's
        // date part stays as it was.
        final TimePickerDialog.OnTimeSetListener ecouteurHeure = new TimePickerDialog.OnTimeSetListener() {
            public void onTimeSet(TimePicker view, int selectedHour, int selectedMinute) {
                pickerCalendar.set(Calendar.HOUR_OF_DAY, selectedHour);
                pickerCalendar.set(Calendar.MINUTE, selectedMinute);
                textView.setText(sdf.format(pickerCalendar.getTime()));
                if (titre.equals(context.getResources().getString(R.string.selection_heure_deb))) {
                    r.setDt_entree_reservation(pickerCalendar.getTimeInMillis());
                } else if (titre.equals(context.getResources().getString(R.string.selection_heure_fin))) {
                    r.setDt_sortie_reservation(pickerCalendar.getTimeInMillis());
                }
                // Every time edit sets the flag to 1 before saving, as the state handlers in this
                // class also do.
                r.setFlag_reservation(1);
                instanceBDD.updateReservation(r);
            }
        };

        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hour and minute are read at click time, not when the listener is created, so a
                // time picked earlier is the one the picker opens on.
                final int hour = pickerCalendar.get(Calendar.HOUR_OF_DAY);
                final int minute = pickerCalendar.get(Calendar.MINUTE);
                // The last argument true puts the picker in 24-hour mode, which matches the
                // k-based format used to display the result.
                TimePickerDialog mTimePicker = new TimePickerDialog(activity, AlertDialog.THEME_TRADITIONAL, ecouteurHeure, hour, minute, true);
                mTimePicker.setTitle(titre);
                mTimePicker.show();
            }

        });
    }

    /**
     * Gives each view a click listener that opens the child information dialog on tab numTab. The
     * same builder is reused for every click and on every view.
     */
    public static void miseEnPlaceElementsClickable(List<View> vues, AlertDialog.Builder builder, Enfants enfant, Activity activity, int numTab) {
        // mise en place des vues que l'on veut cliquables pour voir les informations de l'enfant
        for (final View vue : vues) {
            vue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Context context = activity.getApplicationContext();
                    // The one builder is passed both as the dialog builder and as the photo
                    // builder. A double tap on the photo therefore reuses it with the photo layout
                    // as its view.
                    afficherInfosEnfants(context, builder, builder, enfant, activity, numTab);
                }
            });
        }
    }

    /**
     * Counts the reservations not yet checked for the displayed date. A notification is raised
     * only when that count is positive, and nothing happens at zero.
     */
    public static void verifierPointages(Activity activity, String textViewDate, PirouetteDatabaseHandler instanceBDD) {
        int nbMomentsNonPointes = instanceBDD.getNbReservationNonPointees(DateUtil.dateStringToLong(textViewDate));
        if (nbMomentsNonPointes > 0) {
            NotifUtil.creerNotification(activity, nbMomentsNonPointes);
        }
    }

    /**
     * Retourne le créneau courant pour le centre :
     * 0 : après la fin du matin et avant le début du soir (ou, le mercredi, avant le début du soir du mercredi)
     * 1 : sinon
     */
    public static int findCreneau(Centres centre) {
        // heure courante
        final Calendar myCalendar = Calendar.getInstance();
        // The current time is rebuilt as text and parsed with the same formatter as the centre's
        // hours, so all four values are compared on clock time only.
        String dtshortformat = myCalendar.get(Calendar.HOUR_OF_DAY) + ":" + myCalendar.get(Calendar.MINUTE) + ":" + myCalendar.get(Calendar.SECOND);
        DateTimeFormatter dtFormat = DateTimeFormat.forPattern("HH:mm:ss");
        DateTime currentDate = dtFormat.parseLocalTime(dtshortformat).toDateTimeToday();
        // Each centre hour must be text in the HH:mm:ss form. Joda's parseLocalTime throws
        // IllegalArgumentException on text it cannot parse.
        DateTime heurematinfin = dtFormat.parseLocalTime(centre.getHeurematinfin_centre()).toDateTimeToday();
        DateTime heuresoirdebut = dtFormat.parseLocalTime(centre.getHeuresoirdebut_centre()).toDateTimeToday();
        // The Wednesday evening start is parsed every time, so it must be valid even on other
        // days.
        DateTime heuresoirdebutMercredi = dtFormat.parseLocalTime(centre.getHeuresoirdebutmercredi_centre()).toDateTimeToday();
        int positionCreneau = 1;
        // Bounds are strict, so exactly at the morning end the result is 1. On Wednesday only the
        // Wednesday evening start counts: with morning end 12:00, evening 16:30 and Wednesday
        // evening 13:30, Wednesday 15:00 gives 1.
        if (currentDate.isAfter(heurematinfin) && currentDate.isBefore(
                currentDate.getDayOfWeek() == DateTimeConstants.WEDNESDAY ? heuresoirdebutMercredi : heuresoirdebut)) {
            positionCreneau = 0;
        }
        // Example with morning end 12:00 and evening start 16:30: on a Monday at 14:00 the result
        // is 0, and at 17:00 it is 1.
        return positionCreneau;
    }

    /**
     * Changer l'état de présence de l'enfant pour un créneau spécifique.
     *
     * @param etatModifie 0 pas prévu, 1 prévu, 2 présent, 3 absent
     */
    private static void changerEtatPresenceDecoupage(final PointageAdapterDecoupage.ViewHolder pointageAdapterDecoupage, int etatModifie, Button buttonPresence,
                                                     Activity activity, PirouetteDatabaseHandler instanceBDD, DecoupagesJours spinnerMoments,
                                                     CentresServices serviceCentre, String textViewDate, Enfants enfant, int idDecoupagejour) {
        // Applies one state change to the reservation behind a découpage button. It then recolours
        // and retags the button, puts it back into the child's mapButtons list, and hands the
        // adapter a freshly queried list of reservations. The application context is used for
        // colours, strings and toasts, while dialogs use the activity.
        Context context = activity.getApplicationContext();
        Centres centre = instanceBDD.getCentre(serviceCentre.getId_centre_centreservice());
        // The tag is read before anything changes. Case 2 uses it to choose between creating a
        // surplus reservation and updating the existing one.
        String tag = (String) buttonPresence.getTag();
        // Cases 1 and 3, and the update branch of case 2, call methods on r directly, so they need
        // the button id to point at an existing reservation.
        Reservations r = instanceBDD.getReservationById(buttonPresence.getId());
        boolean error = false;
        String tag_etat_moment = null;
        int colorButton = 0;
        // The pattern expects a weekday abbreviation, the day, a month abbreviation and a
        // two-digit year, all in the default locale. The date text must have been produced the
        // same way for parsing to succeed.
        SimpleDateFormat sdf = new SimpleDateFormat("EEE dd MMM yy", Locale.getDefault());
        Date d = null;
        try {
            d = sdf.parse(textViewDate);
        } catch (ParseException e) {
            Timber.e(e, "Can't parse date");
        }
        // If parsing fails, dateLong stays 0. A surplus reservation created below then gets date
        // 0, and the adapter refresh queries date 0.
        long dateLong = 0;
        if (d != null) {
            dateLong = d.getTime();
        }
        switch (etatModifie) {
            case 1:
                // Changer l'état de l'enfant pour ce moment à PREVU
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    colorButton = context.getColor(R.color.colorPresencePrevu);
                } else {
                    colorButton = context.getResources().getColor(R.color.colorPresencePrevu);
                }
                tag_etat_moment = context.getResources().getString(R.string.PRESENCE_MOMENT_PREVU);
                // 9 is the planned code, the same value the builders map to the PREVU colour and
                // tag.
                r.setPresence_reservation(9);
                r.setFlag_reservation(1);
                instanceBDD.updateReservation(r);
                pointageAdapterDecoupage.imgAbsence.setVisibility(View.GONE);
                break;
            case 0:
                // Changer l'état de l'enfant pour ce moment à PAS PREVU
                if (r != null && r.getSurplus_reservation() > 1) {
                    new AlertDialog.Builder(activity)
                            .setTitle(R.string.delete_reservation_impossible_titre)
                            .setMessage(R.string.delete_reservation_impossible_message)
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .setIcon(R.drawable.ic_error_outline_black_36dp)
                            .show();
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        colorButton = context.getColor(R.color.colorPresencePasPrevu);
                    } else {
                        colorButton = context.getResources().getColor(R.color.colorPresencePasPrevu);
                    }
                    tag_etat_moment = context.getResources().getString(R.string.PRESENCE_MOMENT_PAS_PREVU);
                    // A Deletes row, keyed by the reservation detail id, is queued for export only
                    // when the reservation has an app id. The local row is removed in either case.
                    if (r != null && r.getId_reservation_app() != 0) {
                        // on enregistre la suppression dans la table deletes
                        Deletes delete = new Deletes();
                        delete.setId_reservation_delete(r.getId_reservationdetail_reservation());
                        instanceBDD.addDelete(delete);
                    }
                    instanceBDD.deleteReservation(r);
                }
                pointageAdapterDecoupage.imgAbsence.setVisibility(View.GONE);
                break;
            case 2:
                // Changer l'état de l'enfant pour ce moment à PRESENT
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    colorButton = context.getColor(R.color.colorPresencePresent);
                } else {
                    colorButton = context.getResources().getColor(R.color.colorPresencePresent);
                }
                tag_etat_moment = context.getResources().getString(R.string.PRESENCE_MOMENT_PRESENT);
                // A PAS_PREVU tag means the slot has no reservation. A present surplus reservation
                // is created for the tapped slot, with surplus 1, flag 1 and the entry time set to
                // now.
                if (tag.equals(context.getResources().getString(R.string.PRESENCE_MOMENT_PAS_PREVU))) {
                    ReservationsTypes type = getReservationTypeForDay(serviceCentre, textViewDate, spinnerMoments, instanceBDD);
                    // The slot comes from the tapped button's idDecoupagejour, not from the
                    // spinner. The new reservation's moment is copied from that slot.
                    DecoupagesJours d1 = instanceBDD.getDecoupageJoursById(idDecoupagejour);
                    // on rajoute une reservation en surplus.
                    Reservations reservation_surplus = new Reservations();
                    reservation_surplus.setId_reservation(0);
                    reservation_surplus.setId_reservationdetail_reservation(0);
                    reservation_surplus.setId_centre_reservation(centre.getId_centre());
                    reservation_surplus.setId_enfant_reservation(enfant.getId_enfant());
                    reservation_surplus.setId_decoupagejour_reservation(d1.getId_decoupagejour());
                    reservation_surplus.setMoment_reservation(d1.getId_moment_decoupagejour());
                    reservation_surplus.setId_reservationtype_reservation(type.getId_reservationtype());
                    reservation_surplus.setHdeb_reservation(0);
                    reservation_surplus.setHfin_reservation(0);
                    reservation_surplus.setDt_reservation(dateLong);
                    reservation_surplus.setDt_clique_reservation(0);
                    reservation_surplus.setPresence_reservation(1);
                    reservation_surplus.setSurplus_reservation(1);
                    reservation_surplus.setFlag_reservation(1);

                    // Date du moment ou l'enfant est marqué comme surplus
                    reservation_surplus.setDt_entree_reservation(DateUtil.getCurrentDateLong());
                    reservation_surplus.setDt_sortie_reservation(0);
                    int id = instanceBDD.addReservation(reservation_surplus);
                    Timber.d("id reservation: " + id);
                    // Storing the new id on the button lets the next tap reload this reservation.
                    // Without it, the button would keep id 0.
                    buttonPresence.setId(id);
                } else {
                    Timber.d("changerEtatPresenceDecoupage: " + r.getId_decoupagejour_reservation() + " " + r.getMoment_reservation() + " " + spinnerMoments.getId_moment_decoupagejour());

                    // Changer l'état de l'enfant pour ce moment à PRESENT
                    int decoupage = r.getId_decoupagejour_reservation();// From reservation
                    // The current instant comes from Joda, so time.getTime() equals those
                    // milliseconds.
                    Timestamp time = new Timestamp(new DateTime().getMillis());
                    // moment 3 : heure de sortie, sinon heure d'entrée
                    if (spinnerMoments.getId_moment_decoupagejour() == 3) {
                        r.setDt_sortie_reservation(time.getTime());
                    } else {
                        r.setDt_entree_reservation(time.getTime());
                    }
                    // A planned or absent reservation that becomes present has its surplus count
                    // reset to 0.
                    r.setSurplus_reservation(0);
                    r.setPresence_reservation(1);
                    r.setFlag_reservation(1);
                    instanceBDD.updateReservation(r);

                }
                pointageAdapterDecoupage.imgAbsence.setVisibility(View.GONE);
                pointageAdapterDecoupage.spinnerAbs.setVisibility(View.GONE);
                // Position 0 is the placeholder entry. Selecting it resets the absence reason
                // display for the next time the child is marked absent.
                pointageAdapterDecoupage.spinnerAbs.setSelection(0);
                break;
            case 3:
                // Changer l'état de l'enfant pour ce moment à ABSENT
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    colorButton = context.getColor(R.color.colorPresenceAbsent);
                } else {
                    colorButton = context.getResources().getColor(R.color.colorPresenceAbsent);
                }
                tag_etat_moment = context.getResources().getString(R.string.PRESENCE_MOMENT_ABSENT);
                r.setFlag_reservation(1);
                r.setPresence_reservation(0);
                // Marking a child absent also clears the surplus count. A later tap on PRESENT
                // then chooses absent, not deletion.
                r.setSurplus_reservation(0);
                instanceBDD.updateReservation(r);
                // Gestion du spinner des motifs d'absences
                Spinner spinnerAbs = pointageAdapterDecoupage.spinnerAbs;
                // If the list is null, the absence icon and spinner are left as they were.
                // Otherwise the array is the placeholder followed by the reason names in list
                // order: two reasons give an array of three.
                List<TypesAbsences> list_typesAbsences = instanceBDD.getTypesAbsences();
                if (list_typesAbsences != null) {
                    pointageAdapterDecoupage.imgAbsence.setVisibility(View.VISIBLE);
                    Iterator<TypesAbsences> it = list_typesAbsences.iterator();
                    String[] arrayTypeAbsences = new String[list_typesAbsences.size() + 1];
                    // libellé par défaut en premier
                    arrayTypeAbsences[0] = activity.getResources().getString(R.string.spinner_first_item);
                    int indice = 1;
                    while (it.hasNext()) {
                        TypesAbsences t = it.next();
                        arrayTypeAbsences[indice] = t.getNom_typeabsence();
                        indice++;
                    }
                    spinnerAbs.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_dropdown_item, arrayTypeAbsences) {

                        // Disabling the first item
                        @Override
                        public boolean isEnabled(int position) {
                            // The placeholder stays visible as a prompt but cannot be selected.
                            return position != 0;

                        }

                        @Override
                        public boolean areAllItemsEnabled() {
                            return false;
                        }

                        // premier élément en gras
                        @Override
                        public View getDropDownView(int position, View convertView, ViewGroup parent) {
                            View view = super.getDropDownView(position, convertView, parent);
                            TextView tv = (TextView) view;
                            if (position == 0) {
                                tv.setTypeface(null, Typeface.BOLD);
                            }
                            return view;
                        }
                    });
                    // ArrayAdapter reports each item's position as its id, so the stored type id
                    // is matched against a position. A stored value of 2 selects the third entry,
                    // and 0 selects the placeholder.
                    int indexId = r.getId_typeabsence_reservation();
                    for (int i = 0; i < pointageAdapterDecoupage.spinnerAbs.getCount(); i++) {
                        if (pointageAdapterDecoupage.spinnerAbs.getItemIdAtPosition(i) == indexId) {
                            pointageAdapterDecoupage.spinnerAbs.setSelection(i);
                            break;
                        }
                    }

                    // The absence icon toggles the reason spinner between visible and gone.
                    pointageAdapterDecoupage.imgAbsence.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (pointageAdapterDecoupage.spinnerAbs.getVisibility() == View.VISIBLE) {
                                pointageAdapterDecoupage.spinnerAbs.setVisibility(View.GONE);
                            } else {
                                pointageAdapterDecoupage.spinnerAbs.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                    pointageAdapterDecoupage.spinnerAbs.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        public void onItemSelected(AdapterView<?> adapter, View v, int i, long id) {
                            // With an ArrayAdapter, id equals the position. The chosen position is
                            // stored as the absence type id, and position 0 leaves the stored
                            // value as it was and shows the light icon.
                            if (id > 0) {
                                r.setId_typeabsence_reservation((int) id);
                                instanceBDD.updateReservationByIdReservation(r);
                                pointageAdapterDecoupage.imgAbsence.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_missing_child));
                            } else {
                                pointageAdapterDecoupage.imgAbsence.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_missing_child_light));
                            }
                        }

                        public void onNothingSelected(AdapterView<?> adapter) {
                        }
                    });
                }
                break;
            default:
                // si dans la table des reservations l'état de la reservation ne correspond à aucun des cas
                // ci-dessus, il s'agit d'un problème interne que l'on notifie..
                Toast.makeText(context, context.getString(R.string.probleme_interne), Toast.LENGTH_SHORT).show();
                error = true;
                break;
        }
        if (!error) {
            // modification de l'état du boutton pour prendre en compte le changement d'état demandé.
            buttonPresence.setBackgroundColor(colorButton);
            buttonPresence.setTag(tag_etat_moment);
            // mapButtons must already hold a list for this child, as filled by
            // ajoutersBoutonsPointageDecoupage. The entry whose text equals the spinner slot's
            // code, ignoring case, is replaced by the clicked button. Example: with code "M" (a
            // placeholder code), the button labelled "m" is the one replaced.
            List<Button> listButtons = mapButtons.get(enfant.getId_enfant());
            // Il y a autant de boutons que le nombre de decoupages de jours présents pour l'enfant
            // Il faut donc récuperer le bon bouton et le mettre à jour. (Pas forcément
            // le bouton clické).
            for (int i = 0; i < listButtons.size(); i++) {
                if (listButtons.get(i).getText().toString().equalsIgnoreCase(spinnerMoments.getCode_decoupagejour())) {
                    listButtons.set(i, buttonPresence);
                    mapButtons.put(enfant.getId_enfant(), listButtons);
                }
            }
            // The adapter gets a fresh query for the date, the spinner's moment, the centre and
            // the service, so rows are redrawn from the database rather than from the edited
            // objects.
            pointageAdapterDecoupage.modifiedReservation(instanceBDD.getReservationForPointage(activity, dateLong,
                    spinnerMoments.getId_moment_decoupagejour(), centre.getId_centre(),
                    serviceCentre.getId_service_centreservice()));
        }
    }

    /**
     * Changer l'état de présence de l'enfant.
     *
     * @param etatModifie 0 pas prévu, 1 prévu, 2 présent, 3 absent
     */
    private static void changerEtatPresenceForfait(PointageAdapterForfait.ViewHolder pointageAdapterForfait, int etatModifie, Button buttonPresence, LinearLayout lhdebut,
                                                   LinearLayout lhfin, Activity activity, PirouetteDatabaseHandler instanceBDD, DecoupagesJours spinnerMoments,
                                                   CentresServices serviceCentre, String textViewDate, final TextView tvhdeb, final TextView tvhfin,
                                                   final Enfants enfant, TextView tvTitreHdeb, TextView tvTitreHfin) {
        // Applies one state change to the reservation behind a forfait button. The state lives in
        // the button text, and the start and end time rows are shown or hidden to match. A failure
        // in case 2 or the default case sets error and leaves the button as it was.
        Context context = activity.getApplicationContext();
        Centres centre = instanceBDD.getCentre(serviceCentre.getId_centre_centreservice());
        // The text is read before the switch. Case 2 uses it to decide whether to create a surplus
        // reservation or update the existing one.
        String texteBouton = (String) buttonPresence.getText();
        Reservations r = instanceBDD.getReservationById(buttonPresence.getId());
        // The reservation type is computed before the switch but only used in case 2, to look up
        // the candidate slots.
        ReservationsTypes type = getReservationTypeForDay(serviceCentre, textViewDate, spinnerMoments, instanceBDD);
        boolean error = false;
        String tag_etat_moment = null;
        int colorButton = 0;
        SimpleDateFormat sdf = new SimpleDateFormat("EEE dd MMM yy", Locale.getDefault());
        Date d = null;
        try {
            d = sdf.parse(textViewDate);
        } catch (ParseException e) {
            Timber.e(e, "Can't parse date");
        }
        long dateLong = 0;
        if (d != null) {
            dateLong = d.getTime();
        }
        switch (etatModifie) {
            case 1:
                // Changer l'état de l'enfant pour ce moment à PREVU
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    colorButton = context.getColor(R.color.colorPresencePrevu);
                } else {
                    colorButton = context.getResources().getColor(R.color.colorPresencePrevu);
                }
                tag_etat_moment = context.getResources().getString(R.string.PRESENCE_MOMENT_PREVU);
                r.setPresence_reservation(9);
                r.setFlag_reservation(1);
                instanceBDD.updateReservation(r);
                // Going back to planned clears both time texts but shows the rows again. Their
                // existing click listeners stay attached.
                tvhdeb.setText("");
                tvhfin.setText("");
                lhdebut.setVisibility(View.VISIBLE);
                lhfin.setVisibility(View.VISIBLE);
                pointageAdapterForfait.imgAbsence.setVisibility(View.GONE);
                break;
            case 0:
                // Changer l'état de l'enfant pour ce moment à PAS PREVU
                if (r != null && r.getSurplus_reservation() > 1) {
                    new AlertDialog.Builder(activity)
                            .setTitle(R.string.delete_reservation_impossible_titre)
                            .setMessage(R.string.delete_reservation_impossible_message)
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .setIcon(R.drawable.ic_error_outline_black_36dp)
                            .show();
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        colorButton = context.getColor(R.color.colorPresencePasPrevu);
                    } else {
                        colorButton = context.getResources().getColor(R.color.colorPresencePasPrevu);
                    }
                    tag_etat_moment = context.getResources().getString(R.string.PRESENCE_MOMENT_PAS_PREVU);
                    // Unlike the découpage handler, the local delete happens here only inside the
                    // app-id check, together with queuing the Deletes row.
                    if (r != null && r.getId_reservation_app() != 0) {
                        // on enregistre la suppression dans la table deletes
                        Deletes delete = new Deletes();
                        delete.setId_reservation_delete(r.getId_reservationdetail_reservation());
                        instanceBDD.addDelete(delete);
                        Timber.d("remove enfant: " + enfant.getId_enfant());
                        instanceBDD.deleteReservation(r);
                    }
                }
                lhdebut.setVisibility(View.INVISIBLE);
                lhfin.setVisibility(View.INVISIBLE);
                break;
            case 2:
                // Changer l'état de l'enfant pour ce moment à PRESENT
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    colorButton = context.getColor(R.color.colorPresencePresent);
                } else {
                    colorButton = context.getResources().getColor(R.color.colorPresencePresent);
                }
                tag_etat_moment = context.getResources().getString(R.string.PRESENCE_MOMENT_PRESENT);
                pointageAdapterForfait.imgAbsence.setVisibility(View.GONE);
                // PAS PREVU text means there is no reservation, so one is created for the first
                // slot that survives filtrerDecoupagesJours for the spinner's moment, type and
                // centre.
                if (texteBouton.equals(context.getResources().getString(R.string.PRESENCE_MOMENT_PAS_PREVU))) {
                    List<DecoupagesJours> decoupagesjours = instanceBDD.getDecoupageJours(spinnerMoments.getId_moment_decoupagejour(), type.getId_reservationtype(), centre.getId_centre());
                    decoupagesjours = filtrerDecoupagesJours(decoupagesjours, textViewDate, enfant.getId_ecole());
                    // With no usable slot, a toast is shown and error stays true. The break skips
                    // the rest of the case, so the button keeps its old text and colour.
                    if (decoupagesjours == null || decoupagesjours.isEmpty()) {
                        error = true;
                        Timber.w("Aucun decoupage de jour trouvé");
                        Toast.makeText(context, context.getString(R.string.ajout_impossible_spinner), Toast.LENGTH_SHORT).show();
                        break;
                    }
                    DecoupagesJours decoupagejour = decoupagesjours.get(0);
                    // on rajoute une reservation en surplus.
                    Reservations reservation_surplus = new Reservations();
                    reservation_surplus.setId_reservation(0);
                    reservation_surplus.setId_reservationdetail_reservation(0);
                    reservation_surplus.setId_centre_reservation(centre.getId_centre());
                    reservation_surplus.setId_enfant_reservation(enfant.getId_enfant());
                    reservation_surplus.setId_decoupagejour_reservation(decoupagejour.getId_decoupagejour());
                    reservation_surplus.setMoment_reservation(decoupagejour.getId_moment_decoupagejour());
                    reservation_surplus.setId_reservationtype_reservation(type.getId_reservationtype());
                    reservation_surplus.setDt_reservation(dateLong);
                    reservation_surplus.setDt_clique_reservation(0);
                    // Both times start at 0, so the textViewHeureClicked calls below stamp "now"
                    // as the entry time and show the placeholder for the exit time.
                    reservation_surplus.setDt_entree_reservation(0);
                    reservation_surplus.setDt_sortie_reservation(0);
                    reservation_surplus.setPresence_reservation(1);
                    reservation_surplus.setSurplus_reservation(1);
                    reservation_surplus.setFlag_reservation(1);
                    int id = instanceBDD.addReservation(reservation_surplus);
                    // The new id is copied into the object the time pickers will save, and onto
                    // the button so the next tap reloads this reservation.
                    reservation_surplus.setId_reservation_app(id);
                    buttonPresence.setId(id);
                    // afficher les heures.
                    lhdebut.setVisibility(View.VISIBLE);
                    boolean heureDebutPresent = reservation_surplus.getDt_entree_reservation() > 0;
                    textViewHeureClicked(context, context.getResources().getString(R.string.selection_heure_deb),
                            tvhdeb, tvTitreHdeb, activity, heureDebutPresent, instanceBDD, reservation_surplus);

                    lhfin.setVisibility(View.VISIBLE);
                    boolean heureFinPresent = reservation_surplus.getDt_sortie_reservation() > 0;
                    textViewHeureClicked(context, context.getResources().getString(R.string.selection_heure_fin),
                            tvhfin, tvTitreHfin, activity, heureFinPresent, instanceBDD, reservation_surplus);
                } else {
                    // An existing planned or absent reservation becomes present with surplus 0.
                    // The pickers are then re-armed with its stored times.
                    r.setSurplus_reservation(0);
                    r.setPresence_reservation(1);
                    r.setFlag_reservation(1);
                    instanceBDD.updateReservation(r);
                    // afficher les heures.
                    lhdebut.setVisibility(View.VISIBLE);
                    boolean heureDebutPresent = r.getDt_entree_reservation() > 0;
                    textViewHeureClicked(context, context.getResources().getString(R.string.selection_heure_deb),
                            tvhdeb, tvTitreHdeb, activity, heureDebutPresent, instanceBDD, r);

                    lhfin.setVisibility(View.VISIBLE);
                    boolean heureFinPresent = r.getDt_sortie_reservation() > 0;
                    textViewHeureClicked(context, context.getResources().getString(R.string.selection_heure_fin),
                            tvhfin, tvTitreHfin, activity, heureFinPresent, instanceBDD, r);
                }

                break;
            case 3:
                // Changer l'état de l'enfant pour ce moment à ABSENT
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    colorButton = context.getColor(R.color.colorPresenceAbsent);
                } else {
                    colorButton = context.getResources().getColor(R.color.colorPresenceAbsent);
                }
                tag_etat_moment = context.getResources().getString(R.string.PRESENCE_MOMENT_ABSENT);
                lhdebut.setVisibility(View.INVISIBLE);
                lhfin.setVisibility(View.INVISIBLE);
                // Gestion du spinner des motifs d'absences
                final Spinner spinnerAbs = pointageAdapterForfait.spinnerAbs;
                List<TypesAbsences> list_typesAbsences = instanceBDD.getTypesAbsences();
                if (list_typesAbsences != null) {
                    pointageAdapterForfait.imgAbsence.setVisibility(View.VISIBLE);
                    Iterator<TypesAbsences> it = list_typesAbsences.iterator();
                    String[] arrayTypeAbsences = new String[list_typesAbsences.size() + 1];
                    arrayTypeAbsences[0] = activity.getResources().getString(R.string.spinner_first_item);
                    int indice = 1;
                    while (it.hasNext()) {
                        TypesAbsences t = it.next();
                        arrayTypeAbsences[indice] = t.getNom_typeabsence();
                        indice++;
                    }
                    spinnerAbs.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_dropdown_item, arrayTypeAbsences) {

                        // Disabling the first item
                        @Override
                        public boolean isEnabled(int position) {
                            return position != 0;

                        }

                        @Override
                        public boolean areAllItemsEnabled() {
                            return false;
                        }

                        // premier élément en gras
                        @Override
                        public View getDropDownView(int position, View convertView, ViewGroup parent) {
                            View view = super.getDropDownView(position, convertView, parent);
                            TextView tv = (TextView) view;
                            if (position == 0) {
                                tv.setTypeface(null, Typeface.BOLD);
                            }
                            return view;
                        }
                    });
                    // Positions double as ids in an ArrayAdapter, so a stored absence type id is
                    // looked up as a position.
                    int indexId = r.getId_typeabsence_reservation();
                    for (int i = 0; i < pointageAdapterForfait.spinnerAbs.getCount(); i++) {
                        if (pointageAdapterForfait.spinnerAbs.getItemIdAtPosition(i) == indexId) {
                            pointageAdapterForfait.spinnerAbs.setSelection(i);
                            break;
                        }
                    }
                    pointageAdapterForfait.imgAbsence.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (pointageAdapterForfait.spinnerAbs.getVisibility() == View.VISIBLE) {
                                pointageAdapterForfait.spinnerAbs.setVisibility(View.GONE);
                            } else {
                                pointageAdapterForfait.spinnerAbs.setVisibility(View.VISIBLE);
                            }
                        }
                    });

                    pointageAdapterForfait.spinnerAbs.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        public void onItemSelected(AdapterView<?> adapter, View v, int i, long id) {
                            if (id > 0) {
                                r.setId_typeabsence_reservation((int) id);
                                instanceBDD.updateReservationByIdReservation(r);
                                pointageAdapterForfait.imgAbsence.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_missing_child));
                            } else {
                                pointageAdapterForfait.imgAbsence.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_missing_child_light));
                            }
                        }

                        public void onNothingSelected(AdapterView<?> adapter) {
                        }
                    });
                }
                // The absent state is saved after the spinner is set up. If no reason list exists,
                // the reservation is still marked absent.
                r.setFlag_reservation(1);
                r.setSurplus_reservation(0);
                r.setPresence_reservation(0);
                instanceBDD.updateReservation(r);

                break;
            default:
                // si dans la table des reservations l'état de la reservation ne correspond à aucun des cas
                // ci-dessus, il s'agit d'un problème interne que l'on notifie..
                Toast.makeText(context, context.getString(R.string.probleme_interne), Toast.LENGTH_SHORT).show();
                error = true;
                break;
        }
        if (!error) {
            // modification de l'état du boutton pour prendre en compte le changement d'état demandé.
            buttonPresence.setBackgroundColor(colorButton);
            // On forfait buttons the state string goes into the text, not the tag. This keeps the
            // tag null, which is what sends the next tap back to this handler.
            buttonPresence.setText(tag_etat_moment);
            pointageAdapterForfait.modifiedReservation(instanceBDD.getReservationForPointage(activity,
                    dateLong,
                    spinnerMoments.getId_moment_decoupagejour(),
                    centre.getId_centre(),
                    serviceCentre.getId_service_centreservice()));
        }
    }


    /**
     * Chooses the reservation type for a date, a slot and a centre service. On the day whose text
     * starts with "mer.", when the moment is 3 and the service is 1, it loads type 2 by id. In
     * every other case it loads the type attached to the service.
     */
    public static ReservationsTypes getReservationTypeForDay(CentresServices serviceCentre, String textViewDate, DecoupagesJours decoupagesJours,
                                                             PirouetteDatabaseHandler instanceBDD) {
        ReservationsTypes type;
        SimpleDateFormat sdf = new SimpleDateFormat("EEE dd MMM yy", Locale.getDefault());
        Date d = null;
        try {
            d = sdf.parse(textViewDate);
        } catch (ParseException e) {
            Timber.e(e, "Can't parse date");
        }
        // The check looks only at the first space-separated word of the date text. It matches only
        // when the date was written with that exact abbreviation, including the dot.
        boolean isWednesday = textViewDate.split(" ")[0].equals("mer.");
        // mercredi, moment 3, service 1 : type de réservation 2
        if (isWednesday && 3 == decoupagesJours.getId_moment_decoupagejour()
                && serviceCentre.getId_service_centreservice() == 1) {
            type = instanceBDD.getReservationTypeByID(2);
        } else {
            type = instanceBDD.getReservationTypeByIDService(serviceCentre.getId_service_centreservice());
        }
        return type;
    }


    /**
     * Crée le fichier json des réservations et des suppressions, et en sauvegarde une copie.
     *
     * @param listReservations réservations à envoyer
     * @param listDeletes      suppressions à envoyer
     * @return le chemin du fichier json
     */
    public static String creerJsonReservations(List<Reservations> listReservations, List<Deletes> listDeletes, PirouetteDatabaseHandler instanceBDD) throws IllegalStateException {
        //Creer le fichier
        String sdcard = Environment.getExternalStorageDirectory().toString();
        // Fixed location under the external storage root. The pirouette folder must already exist,
        // because createNewFile throws IOException when the parent directory is missing.
        String path = sdcard + "/pirouette/fichierJson.txt";
        JSONObject reservJson = new JSONObject();
        try {
            //Creation du json
            JSONArray reservationsJSONArray = new JSONArray();
            JSONObject reservationJSONObject;

            // ajout des reservations
            for (Reservations r : listReservations) {
                reservationJSONObject = new JSONObject();
                reservationJSONObject.put("id_reservation", r.getId_reservation());
                reservationJSONObject.put("id_reservationdetail_reservation", r.getId_reservationdetail_reservation());
                reservationJSONObject.put("id_centre_reservation", r.getId_centre_reservation());
                reservationJSONObject.put("id_enfant_reservation", r.getId_enfant_reservation());
                reservationJSONObject.put("id_decoupagejour_reservation", r.getId_decoupagejour_reservation());
                reservationJSONObject.put("id_reservationtype_reservation", r.getId_reservationtype_reservation());
                reservationJSONObject.put("hdeb_reservation", r.getHdeb_reservation());
                reservationJSONObject.put("hfin_reservation", r.getHfin_reservation());
                reservationJSONObject.put("dt_reservation", r.getDt_reservation());
                reservationJSONObject.put("dt_clique_reservation", r.getDt_clique_reservation());
                reservationJSONObject.put("dt_entree_reservation", r.getDt_entree_reservation());
                reservationJSONObject.put("dt_sortie_reservation", r.getDt_sortie_reservation());
                reservationJSONObject.put("presence_reservation", r.getPresence_reservation());
                reservationJSONObject.put("surplus_reservation", r.getSurplus_reservation());
                reservationJSONObject.put("flag_reservation", r.getFlag_reservation());
                reservationJSONObject.put("id_typeabsence_reservation", r.getId_typeabsence_reservation());
                // Each reservation needs a découpage row that can be found by its id. That row
                // supplies the moment id added to the reservation's JSON.
                DecoupagesJours decoupagesJours = instanceBDD.getDecoupageJoursById(r.getId_decoupagejour_reservation());
                reservationJSONObject.put("id_moment_decoupagejour", decoupagesJours.getId_moment_decoupagejour());

                reservationsJSONArray.put(reservationJSONObject);
            }
            reservJson.put("reservations", reservationsJSONArray);

            //ajout des deletes
            JSONArray deletesJSONArray = new JSONArray();
            JSONObject deleteJSONObject;

            for (Deletes d : listDeletes) {
                deleteJSONObject = new JSONObject();
                // Only the reservation detail id is exported for a deletion, matching what the
                // state handlers put into each Deletes row.
                deleteJSONObject.put("id_reservation_delete", d.getId_reservation_delete());

                deletesJSONArray.put(deleteJSONObject);
            }
            reservJson.put("deletes", deletesJSONArray);

        } catch (JSONException e) {
            Timber.e(e, "Erreur lors de la généation du json de réservation");
            // The new exception carries no cause. The original error is only visible in the Timber
            // log just above.
            throw new IllegalStateException();
        }

        //Ecriture du fichier
        File json = new File(path);
        String writeStr = reservJson.toString();

        try {
            // createNewFile returns false when the file already exists. In that case nothing is
            // written, and the existing file's path is still returned.
            if (json.createNewFile() && json.exists()) {
                Timber.d(writeStr);
                Files.write(writeStr, json, Charset.forName("UTF-8"));
            }
        } catch (IOException e) {
            Timber.e(e, "Erreur lors de l'ajout des réservations au fichier json");
            throw new IllegalStateException();
        }

        //Sauvegarde du json
        try {
            // The backup runs even when the main file already existed and was not rewritten.
            saveToJsonFile(writeStr);
        } catch (IOException e) {
            Timber.e(e, "Erreur lors de la sauvegarde du json des résas");
            throw new IllegalStateException();
        }
        return path;
    }

    /**
     * Sauvegarde du json des réservations dans un fichier horodaté du dossier Documents
     *
     * @param jSon contenu à sauvegarder
     */
    private static void saveToJsonFile(String jSon) throws IOException {
        // Writes a backup copy named with the current time to the minute, in a pirouette_save
        // folder under Documents. From KITKAT onwards the public Documents directory is used;
        // before that, a Documents folder under the external storage root.
        File destinationFolder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            destinationFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
        } else {
            destinationFolder = new File(Environment.getExternalStorageDirectory() + "/Documents");
        }
        // The stamp has minute precision. A second backup in the same minute finds the file
        // already created, and createNewFile returns false, so nothing is written.
        File exportFileName = new File(destinationFolder, "pirouette_save/fichierJson" + DateUtil.dateLongToString(DateUtil.getCurrentDateLong(), "ddMMyyHHmm") + ".txt");
        Timber.d("Création du fichier json de sauvegarde des résas : " + exportFileName.getPath());
        // mkdirs creates the whole missing chain, so the first backup on a device also creates
        // Documents and pirouette_save if needed.
        if (!exportFileName.getParentFile().exists()) {// REPERTOIRE N'EXISTE PAS
            exportFileName.getParentFile().mkdirs();
        }

        if (exportFileName.createNewFile() && exportFileName.exists()) {
            Files.write(jSon, exportFileName, Charset.forName("UTF-8"));
        }
    }

    /**
     * Fills and shows the child information dialog. A header carries the name, class, age and
     * member. Four tabs hold parents, authorised people, emergency contacts and the health sheet,
     * with one button per vaccination attachment. The dialog is shown before the JSON fields are
     * filled, and the photo, take-photo link and starting tab are set up afterwards. Views changed
     * after show() still update the open dialog, since it holds the same view tree.
     */
    private static void afficherInfosEnfants(final Context context, AlertDialog.Builder builder, final AlertDialog.Builder builderPhoto, final Enfants enfant, final Activity activity, int numTab) {
        View mView;
        //On utilise le LayoutInflater
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // The root of dialog_enfant is cast to TabHost, so that layout's root element must be a
        // TabHost.
        mView = layoutInflater.inflate(R.layout.dialog_enfant, null);
        //on ajoute notre layout
        final TabHost tabs = (TabHost) mView;
        builder.setView(tabs);
        // The dialog returned here is discarded. The one actually shown comes from builder.show()
        // further down.
        builder.create();

        //informations sur l'enfant
        //Nom et prénom de l'enfant
        TextView tvInfosEnfant = (TextView) tabs.findViewById(R.id.dialog_textViewEnfant);
        tvInfosEnfant.setText(activity.getResources().getString(R.string.personne, enfant.getPrenom_enfant(), enfant.getNom_enfant()));
        //groupe et age
        TextView tvInfosAge = (TextView) tabs.findViewById(R.id.dialog_textViewInfosAge);
        // genre 1 gives the masculine form "né". Any other value gives "née".
        String sexe = enfant.getGenre_enfant() == 1 ? "né" : "née";

        // A null class, or "Non applicable" in any case with surrounding spaces, gives an empty
        // class prefix. Otherwise the class is followed by " - ".
        if (enfant.getClasse_enfant() == null
                || enfant.getClasse_enfant().trim().toLowerCase().equals("Non applicable".toLowerCase())) {
            // Age is computed from the birth date to now by DateUtil.calculerAge. The resource
            // string is parsed as HTML, so markup inside it is rendered.
            tvInfosAge.setText(Html.fromHtml(activity.getResources().getString(R.string.classe_et_age, "", DateUtil.calculerAge(enfant.getDt_naissance_enfant(), DateUtil.getCurrentDateLong(), false),
                    sexe, DateUtil.dateLongToString(enfant.getDt_naissance_enfant(), "dd/MM/yyyy"))));
        } else {
            tvInfosAge.setText(Html.fromHtml(activity.getResources().getString(R.string.classe_et_age, enfant.getClasse_enfant() + " - "
                    , DateUtil.calculerAge(enfant.getDt_naissance_enfant(), DateUtil.getCurrentDateLong(), false),
                    sexe, DateUtil.dateLongToString(enfant.getDt_naissance_enfant(), "dd/MM/yyyy"))));
        }
        //informations sur l'adherent
        TextView tvInfosAdherent = (TextView) tabs.findViewById(R.id.dialog_textViewInfosAdherent);
        tvInfosAdherent.setText(activity.getResources().getString(R.string.rattache_adherent, CiviliteUtil.getCivilite(activity,
                enfant.getGenre_adherent_enfant()), enfant.getPrenom_adherent_enfant(),
                enfant.getNom_adherent_enfant()));

        //Informations sur les parents
        TabHost mTabs = (TabHost) tabs.findViewById(R.id.TabHost);
        // setup() must run before addTab when the TabHost is found by id rather than hosted by a
        // TabActivity.
        mTabs.setup();
        TabHost.TabSpec tabParents = mTabs.newTabSpec("tabParents");
        tabParents.setIndicator(context.getString(R.string.dialog_enfant_parents));
        tabParents.setContent(R.id.ScrollViewParents);
        mTabs.addTab(tabParents);

        ListView listViewParent = (ListView) tabs.findViewById(R.id.listViewParent);
        listViewParent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Each row item is one person JSONObject given to ParentsAdapter. Its id_personne
                // names the photo file, and a missing file means the tap does nothing.
                JSONObject rowResult = (JSONObject) listViewParent.getAdapter().getItem(i);
                try {
                    File imgFile = new File(Environment.getExternalStorageDirectory().toString()
                            + "/pirouette/synchronisations/photos/personnes_" + rowResult.getString("id_personne") + ".jpg");
                    if (imgFile.exists()) {
                        Uri imageUri = Uri.parse("file://" + imgFile.getAbsolutePath());
                        // display image on image viewer
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setDataAndType(imageUri, "image/*");
                        activity.startActivity(intent);
                    }
                } catch (JSONException e) {
                    Timber.e(e, "Problème lors de la récupération des infos sur la personne");
                }
            }
        });

        //Informations sur les personnes autorisées à aller chercher l'enfant
        TabHost.TabSpec tabAutorisations = mTabs.newTabSpec("tabAutorisations");
        tabAutorisations.setIndicator(context.getString(R.string.dialog_enfant_chercher));
        tabAutorisations.setContent(R.id.ScrollViewAutorisations);
        mTabs.addTab(tabAutorisations);

        TextView textViewAutorisationRentrerSeul = (TextView) tabs.findViewById(R.id.textViewAutorisationRentrerSeul);
        // rentrer_seul must be numeric text, since Integer.valueOf throws NumberFormatException
        // otherwise. Any positive value shows the "may go home alone" line, and 0 or less hides
        // it.
        if (Integer.valueOf(enfant.getRentrer_seul_enfant()) > 0) {
            textViewAutorisationRentrerSeul.setText(context.getString(R.string.dialog_enfant_rentrer_seul));
        } else {
            textViewAutorisationRentrerSeul.setVisibility(View.GONE);
        }
        ListView listViewAutorisations = (ListView) tabs.findViewById(R.id.listViewAutorisations);
        listViewAutorisations.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                JSONObject rowResult = (JSONObject) listViewAutorisations.getAdapter().getItem(i);
                try {
                    File imgFile = new File(Environment.getExternalStorageDirectory().toString()
                            + "/pirouette/synchronisations/photos/personnes_" + rowResult.getString("id_personne") + ".jpg");
                    if (imgFile.exists()) {
                        Uri imageUri = Uri.parse("file://" + imgFile.getAbsolutePath());
                        // display image on image viewer
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setDataAndType(imageUri, "image/*");
                        activity.startActivity(intent);
                    }
                } catch (JSONException e) {
                    Timber.e(e, "Can't get photo");
                }
            }
        });

        // Informations sur les urgences
        TabHost.TabSpec tabUrgences = mTabs.newTabSpec("tabUrgences");
        tabUrgences.setIndicator(context.getString(R.string.dialog_enfant_urgence));
        tabUrgences.setContent(R.id.ScrollViewUrgences);
        mTabs.addTab(tabUrgences);

        ListView listViewUrgences = (ListView) tabs.findViewById(R.id.listViewUrgences);
        listViewUrgences.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                JSONObject rowResult = (JSONObject) listViewUrgences.getAdapter().getItem(i);
                try {
                    File imgFile = new File(Environment.getExternalStorageDirectory().toString()
                            + "/pirouette/synchronisations/photos/personnes_" + rowResult.getString("id_personne") + ".jpg");
                    if (imgFile.exists()) {
                        Uri imageUri = Uri.parse("file://" + imgFile.getAbsolutePath());
                        // display image on image viewer
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setDataAndType(imageUri, "image/*");
                        activity.startActivity(intent);
                    }
                } catch (JSONException e) {
                    Timber.e(e, "Problème lors de la récupération des infos sur la personne");
                }
            }
        });

        // Informations sur la SANTE de l'enfant
        TabHost.TabSpec tabFicheSanitaire = mTabs.newTabSpec("tabFicheSanitaire");
        tabFicheSanitaire.setIndicator(context.getString(R.string.dialog_enfant_fiche_sanitaire));
        tabFicheSanitaire.setContent(R.id.ScrollViewFicheSanitaire);
        mTabs.addTab(tabFicheSanitaire);
        //Fichiers en PJ
        Button button_pj_fiche = (Button) tabs.findViewById(R.id.dialog_ButtonSanitaire);

        String pathPiecesJointes = Environment.getExternalStorageDirectory().toString() + "/pirouette/synchronisations/fichiers";
        // Attachments are the files in the synchronised files folder whose names match the pattern
        // built from the child id. They are listed through FileUtil.listFilesMatching.
        final File[] directoryListing = FileUtil.listFilesMatching(new File(pathPiecesJointes), "vaccins_" + enfant.getId_enfant() + "(.)+");

        // One button slot per attachment. With no attachments, the layout's own button is hidden
        // but keeps its space.
        Button[] buttonVaccins = new Button[directoryListing.length];
        if (directoryListing.length == 0) {
            button_pj_fiche.setVisibility(View.INVISIBLE);
        } else {
            int compteur = 0;
            // The first attachment reuses the button already in the layout. Each later one gets a
            // new button placed to the left of it, sized 125 by 50 dp converted to pixels for this
            // screen.
            buttonVaccins[0] = button_pj_fiche;
            for (File directoryListingVaccins : directoryListing) {
                if (compteur > 0) {
                    Resources r = context.getResources();
                    float heightPixels = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, r.getDisplayMetrics());
                    float widthPixels = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 125, r.getDisplayMetrics());

                    RelativeLayout relativeLayoutPjFiche = (RelativeLayout) tabs.findViewById(R.id.relativelayout_fiche_sanitaire);
                    button_pj_fiche.setText("vaccin 2");
                    buttonVaccins[compteur] = new Button(context);
                    buttonVaccins[compteur].setText("vaccin 1");
                    buttonVaccins[compteur].setTag("buttonVaccin_" + compteur);
                    relativeLayoutPjFiche.addView(buttonVaccins[compteur]);

                    // After addView into a RelativeLayout, the generated layout params are
                    // RelativeLayout.LayoutParams, so the cast and the LEFT_OF rule apply.
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) buttonVaccins[compteur].getLayoutParams();
                    lp.addRule(RelativeLayout.LEFT_OF, R.id.dialog_ButtonSanitaire);
                    lp.width = (int) widthPixels;
                    lp.height = (int) heightPixels;
                }
                // A final copy of the counter is needed because the listener captures it. Each
                // button opens the file at its own index.
                final int finalCompteur = compteur;
                buttonVaccins[compteur].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MimeTypeMap myMime = MimeTypeMap.getSingleton();
                        Intent newIntent = new Intent(Intent.ACTION_VIEW);
                        String fileExtension = FileUtil.fileExt(directoryListing[finalCompteur].getPath());
                        // The MIME type is looked up from the file extension. An unknown extension
                        // gives null, and if no app accepts the intent, the catch below shows a
                        // toast.
                        String mimeType = myMime.getMimeTypeFromExtension(fileExtension);
                        newIntent.setDataAndType(Uri.fromFile(directoryListing[finalCompteur]), mimeType);
                        // The context here may be an application context, as in
                        // miseEnPlaceElementsClickable. Starting an activity from such a context
                        // needs FLAG_ACTIVITY_NEW_TASK.
                        newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        try {
                            context.startActivity(newIntent);
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(context, "No handler for this type of file.", Toast.LENGTH_LONG).show();
                        }
                    }
                });
                compteur++;
            }
        }

        //Changer la couleur des touches du Tab
        TabWidget tabwidget = mTabs.getTabWidget();

        // The tab titles are recoloured white one by one, because each tab indicator is a child
        // view holding the standard title TextView.
        for (int i = 0; i < tabwidget.getChildCount(); i++) {
            View tabView = tabwidget.getChildAt(i);

            final TextView tv = (TextView) tabView.findViewById(android.R.id.title);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                tv.setTextColor(context.getColor(R.color.colorWhite));
            } else {
                tv.setTextColor(context.getResources().getColor(R.color.colorWhite));
            }
        }
        // ad is kept so the take-photo link can close this dialog.
        final AlertDialog ad = builder.show();
        try {
            // If the child's JSON cannot be parsed, every section below is skipped. Each section
            // has its own try, so a missing key skips only that section.
            JSONObject jsonData = new JSONObject(enfant.getJson_data_enfant());
            // Ecole
            try {
                String nomEcole = jsonData.getString("nom_ecole");
                TextView tv = (TextView) tabs.findViewById(R.id.dialog_textViewInfosEcole);
                tv.setVisibility(View.VISIBLE);
                // A non-blank school name is appended to the view's existing text. A blank one
                // hides the view but keeps its space.
                if (!nomEcole.trim().equals("")) {
                    tv.append(context.getString(R.string.ecole, nomEcole));
                } else {
                    tv.setVisibility(View.INVISIBLE);
                }
            } catch (JSONException e) {
                Timber.e(e, "Problème sur le nom de l'ecole dans le json");
            }

            try {
                ListView lv = (ListView) tabs.findViewById(R.id.listViewParent);
                JSONArray parents = jsonData.getJSONArray("parents");
                afficherPersonnesConcernees_image(lv, parents, context);
            } catch (JSONException e) {
                Timber.e(e, "Problème sur les parents dans le json");
            }
            // Autorisations à venir chercher l'enfant
            try {
                ListView lv = (ListView) tabs.findViewById(R.id.listViewAutorisations);
                JSONArray autorisations = jsonData.getJSONArray("autorisation");
                afficherPersonnesConcernees_image(lv, autorisations, context);
            } catch (JSONException e) {
                Timber.e(e, "Problème sur les authorisations dans le json");
            }
            // Urgence
            try {
                ListView lv = (ListView) tabs.findViewById(R.id.listViewUrgences);
                JSONArray urgence = jsonData.getJSONArray("urgence");
                afficherPersonnesConcernees_image(lv, urgence, context);
            } catch (JSONException e) {
                Timber.e(e, "Problème sur les urgences dans le json");
            }
            // Medecins
            try {
                TextView tv = (TextView) tabs.findViewById(R.id.dialog_textViewMedecins);
                // The bold doctor heading is appended before the array is read, so it still
                // appears when the "medecin" key is missing.
                tv.append(Html.fromHtml("<b>" + context.getString(R.string.dialog_enfant_medecin) + "</b>\n"));
                JSONArray medecins = jsonData.getJSONArray("medecin");
                afficherPersonnesConcernees(tv, "medecin", medecins, context);
            } catch (JSONException e) {
                Timber.e(e, "Problème sur le medecin dans le json");
            }
            // Numero de secu
            try {
                String numsecu = jsonData.getString("numsecu");
                // An empty social security value adds nothing. Otherwise it is added in bold,
                // followed by a blank line.
                if (numsecu.length() > 0) {
                    TextView tv = (TextView) tabs.findViewById(R.id.dialog_textViewFicheSanitaire);
                    tv.append(Html.fromHtml("<b>" + context.getString(R.string.dialog_enfant_num_secu, numsecu) + "</b>"));
                    tv.append("\n\n");
                }
            } catch (JSONException e) {
                Timber.e(e, "Problème sur le numero de secu dans le json");
            }
            // Handicape, santé, traitements et remarques
            try {
                String handicape = jsonData.getString("handicape_enfant");
                TextView tv = (TextView) tabs.findViewById(R.id.dialog_textViewFicheSanitaire);
                // handicape_enfant must be numeric text when it is not empty. Any non-zero value
                // adds the disability line before the health sections.
                if (handicape.length() > 0) {
                    if (Integer.valueOf(handicape) != 0) {
                        tv.append(Html.fromHtml("<b> L'enfant présente un handicape </b>"));
                        tv.append("\n\n");
                    }
                }
                tv.append(Html.fromHtml("<b> Problème(s) de santé particulier(s) : </b>"));
                tv.append("\n");
                // Health, treatment and remark each show "Néant" when their text is empty. A
                // missing key stops the remaining health sections, because they share one try.
                String sante_enfant = jsonData.getString("sante_enfant");
                if (sante_enfant.length() == 0) {
                    tv.append("Néant");
                } else {
                    tv.append(sante_enfant);
                }
                tv.append("\n\n");

                tv.append(Html.fromHtml("<b> Traitement(s) : </b>"));
                tv.append("\n");
                String traitement_enfant = jsonData.getString("traitement_enfant");
                if (traitement_enfant.length() == 0) {
                    tv.append("Néant");
                } else {
                    tv.append(traitement_enfant);
                }

                tv.append("\n\n");

                tv.append(Html.fromHtml("<b> Remarque(s) : </b>"));
                tv.append("\n");
                String remarque_enfant = jsonData.getString("remarque_enfant");
                if (remarque_enfant.length() == 0) {
                    tv.append("Néant");
                } else {
                    tv.append(remarque_enfant);
                }
            } catch (JSONException e) {
                Timber.e(e, "Problème sur la fiche sanitaire dans le json");
            }
        } catch (JSONException e) {
            Timber.e(e, "Problème sur le json");
        }

        ImageView img = (ImageView) tabs.findViewById(R.id.dialog_imageViewEnfant);
        File imgFile = new File(Environment.getExternalStorageDirectory().toString()
                + "/pirouette/synchronisations/photos/enfants_" + enfant.getId_enfant() + ".jpg");
        // The child's synchronised photo is loaded if present. Otherwise a shared placeholder
        // image from the same folder is used.
        if (imgFile.exists()) {
            Picasso.with(context).load(imgFile).into(img);
        } else {
            imgFile = new File(Environment.getExternalStorageDirectory().toString()
                    + "/pirouette/synchronisations/photos/sans_photo.jpg");
            Picasso.with(context).load(imgFile).into(img);
        }
        // A single tap does nothing. A double tap opens a larger copy of the photo in a second
        // dialog built with builderPhoto.
        img.setOnClickListener(new DoubleClickListener() {
            @Override
            public void onSingleClick(View v) {
            }

            @Override
            public void onDoubleClick(View v) {
                // custom dialog
                LayoutInflater layoutInflater = LayoutInflater.from(context);
                // inflate save view
                ViewGroup viewRoot = (ViewGroup) activity.getWindow().getDecorView().getRootView();
                // The root view is passed so layout parameters are resolved, but attachToRoot is
                // false, so the photo view is only placed in the dialog.
                View photoView = layoutInflater.inflate(R.layout.dialog_photo, viewRoot, false);
                final ImageView imagePhoto = (ImageView) photoView.findViewById(R.id.imageView);
                File imgFile = new File(Environment.getExternalStorageDirectory().toString()
                        + "/pirouette/synchronisations/photos/enfants_" + enfant.getId_enfant() + ".jpg");
                if (imgFile.exists()) {
                    Picasso.with(context).load(imgFile).into(imagePhoto);
                } else {
                    imgFile = new File(Environment.getExternalStorageDirectory().toString()
                            + "/pirouette/synchronisations/photos/sans_photo.jpg");
                    Picasso.with(context).load(imgFile).into(imagePhoto);
                }
                builderPhoto.setView(photoView);
                builderPhoto.create();
                builderPhoto.show();
            }

        });
        // Making prendre_photo clickable
        TextView tv_prendre_photo = (TextView) tabs.findViewById(R.id.dialog_textViewPrendre_photo);
        tv_prendre_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taking a photo closes the information dialog, so it must be reopened to see the
                // new picture.
                ImageUtil.prendrePhoto(context, activity, enfant.getId_enfant());
                ad.dismiss();
            }
        });
        // The tabs were added in this order: parents 0, authorisations 1, emergencies 2, health
        // sheet 3. numTab must be one of these indexes.
        mTabs.setCurrentTab(numTab);
    }


    /**
     * Appends each person in the array to the text view. Each entry has a bold first and last
     * name, the relation to the child in parentheses unless typePersonne is the doctor type, and
     * the phone numbers that are present, joined by " - ". A malformed element stops the loop, and
     * the people appended before it stay.
     */
    private static void afficherPersonnesConcernees(TextView tv, String typePersonne, JSONArray personnes, Context context) {
        try {
            for (int i = 0; i < personnes.length(); i++) {
                JSONObject personne = personnes.getJSONObject(i);
                // A blank line separates entries. The only shown caller appends a heading first,
                // so even the first person is set apart from it.
                if (tv.getText().toString().length() > 0) {
                    tv.append("\n\n");
                }
                tv.append(Html.fromHtml("<b>" + personne.getString("prenom_personne") + " "
                        + personne.getString("nom_personne") + "</b>"));
                // This compares references. The only shown call passes the same string literal,
                // and equal literals are interned, so the doctor never gets a relation.
                if (typePersonne != "medecin") {
                    tv.append(" (" + personne.getString("lien_personneenfant") + ") ");
                }
                tv.append("\n");
                String tmpTel = "";
                // A value counts only when it is longer than one character. For example, with an
                // empty home number and filled office and mobile numbers, the line reads "Bureau :
                // … - Mobile : …".
                if (personne.getString("teldom_personne").length() > 1) {
                    if (!tmpTel.equals("")) {
                        tmpTel = tmpTel + " - ";
                    }
                    tmpTel = tmpTel + "Domicile : " + personne.getString("teldom_personne");
                }
                if (personne.getString("telbur_personne").length() > 1) {
                    if (!tmpTel.equals("")) {
                        tmpTel = tmpTel + " - ";
                    }
                    tmpTel = tmpTel + "Bureau : " + personne.getString("telbur_personne");
                }
                if (personne.getString("telmob_personne").length() > 1) {
                    if (!tmpTel.equals("")) {
                        tmpTel = tmpTel + " - ";
                    }
                    tmpTel = tmpTel + "Mobile : " + personne.getString("telmob_personne");
                }
                tv.append(tmpTel);
            }
        } catch (JSONException e) {
            Timber.e(e, "Problème sur le json");
        }
    }

    /**
     * Copies the JSON array into a list of person objects and gives it to a ParentsAdapter on the
     * list view. If an element is malformed, the catch runs before the adapter is set, so the list
     * keeps its previous adapter.
     */
    private static void afficherPersonnesConcernees_image(ListView lv, JSONArray personnes, Context context) {
        try {
            List<JSONObject> personneList = new ArrayList<JSONObject>();
            for (int i = 0; i < personnes.length(); i++) {
                JSONObject personne = personnes.getJSONObject(i);
                personneList.add(personne);
            }
            ParentsAdapter listViewAdapter = new ParentsAdapter(context, personneList);
            lv.setAdapter(listViewAdapter);
            lv.refreshDrawableState();
        } catch (JSONException e) {
            Timber.e(e, "Problème sur le json");
        }
    }

    /**
     * Draws one presence button per day slot for a child. It loads the slots for the spinner's
     * moment, the centre and the reservation type, then filters them by weekday, school and date.
     * Each button takes its colour and tag from the child's reservation for that slot. Without
     * one, it shows a reservation in another centre, or offers PAS_PREVU with id 0. The tagged
     * buttons become the child's list in mapButtons once all slots are drawn.
     */
    public static void ajoutersBoutonsPointageDecoupage(final Context context, LinearLayout llDecoupages, final ReservationsTypes type, final PirouetteDatabaseHandler instanceBDD,
                                                        final List<Reservations> currentCentreReservations, final DecoupagesJours decoupagesJourSpinner, CentresServices serviceCentre, final String textViewDate,
                                                        final Activity activity, final Enfants enfant, final RecyclerView.ViewHolder viewHolder) {
        Centres centre = instanceBDD.getCentre(serviceCentre.getId_centre_centreservice());
        List<DecoupagesJours> listDecoupagesJours = instanceBDD.getAllDecoupagesJours(decoupagesJourSpinner.getId_moment_decoupagejour(), centre.getId_centre(), type.getId_reservationtype());
        listDecoupagesJours = filtrerDecoupagesJours(listDecoupagesJours, textViewDate, enfant.getId_ecole());
        final List<DecoupagesJours> listDecoupagesJours_filtre = listDecoupagesJours;
        final List<Button> listButtons = new ArrayList<Button>();//pour stocker les vues

        // petit workaround pour avoir une taille d'acces pour dessiner ensuite...
        llDecoupages.post(new Runnable() {
            @Override
            public void run() {
                for (final DecoupagesJours decoupagesJour : listDecoupagesJours_filtre) {
                    Button button = new Button(context);
                    button.setTextColor(context.getResources().getColor(R.color.colorWhite));
                    button.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    // The slot code is the label, and changerEtatPresenceDecoupage later relies on
                    // it to find this button again in mapButtons.
                    button.setText(decoupagesJour.getCode_decoupagejour());

                    Iterator<Reservations> reservationIterator = currentCentreReservations.iterator();
                    boolean findReservation = false;
                    while (reservationIterator.hasNext()) {
                        Reservations r = reservationIterator.next();
                        if (r.getId_enfant_reservation() == enfant.getId_enfant()) {
                            // A reservation is used only when both the child and the slot match.
                            // The break then keeps the first such reservation.
                            if (r.getId_decoupagejour_reservation() == decoupagesJour.getId_decoupagejour()) {
                                // presence_reservation : 1 présent, 0 absent, 9 prévu
                                switch (r.getPresence_reservation()) {
                                    case 1:
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                            button.setBackgroundColor(context.getColor(R.color.colorPresencePresent));
                                        } else {
                                            button.setBackgroundColor(context.getResources().getColor(R.color.colorPresencePresent));
                                        }
                                        button.setTag(context.getResources().getString(R.string.PRESENCE_MOMENT_PRESENT));
                                        break;
                                    case 0:
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                            button.setBackgroundColor(context.getColor(R.color.colorPresenceAbsent));
                                        } else {
                                            button.setBackgroundColor(context.getResources().getColor(R.color.colorPresenceAbsent));
                                        }
                                        button.setTag(context.getResources().getString(R.string.PRESENCE_MOMENT_ABSENT));
                                        break;
                                    case 9:
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                            button.setBackgroundColor(context.getColor(R.color.colorPresencePrevu));
                                        } else {
                                            button.setBackgroundColor(context.getResources().getColor(R.color.colorPresencePrevu));
                                        }
                                        button.setTag(context.getResources().getString(R.string.PRESENCE_MOMENT_PREVU));
                                        break;
                                    default:
                                        // si dans la table des reservations l'état de la reservation ne correspond à aucun des cas
                                        // ci-dessus, il s'agit d'un problème interne que l'on notifie..
                                        Toast.makeText(context, context.getString(R.string.probleme_interne), Toast.LENGTH_SHORT).show();
                                        // The return leaves run() entirely. Later slots are not
                                        // drawn and the child's mapButtons entry is not replaced.
                                        return;
                                }
                                findReservation = true;
                                button.setId(r.getId_reservation_app());//...au boutton on associe la reservation de l'enfant
                                break;
                            }
                        }
                    }
                    if (!findReservation) {
                        // The other-centre lookup uses this slot's moment and excludes the current
                        // centre.
                        Reservations r = autreCentre(instanceBDD, DateUtil.dateStringToLong(textViewDate),
                                decoupagesJour.getId_moment_decoupagejour(), centre.getId_centre(), enfant.getId_enfant());

                        if (r != null) {
                            Centres autreCentre = instanceBDD.getCentre(r.getId_centre_reservation());
                            button.setText(context.getString(R.string.prevu_autre_centre, autreCentre.getNom_centre()));
                            // The other-centre button gets no tag and no listener, and is not
                            // clickable. Its label is the other centre's name.
                            button.setClickable(false);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                button.setBackgroundColor(context.getColor(R.color.colorPresencePrevu));
                            } else {
                                button.setBackgroundColor(context.getResources().getColor(R.color.colorPresencePrevu));
                            }
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                button.setTextColor(context.getColor(R.color.colorWhite));
                            } else {
                                button.setTextColor(context.getResources().getColor(R.color.colorWhite));
                            }
                        } else {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                button.setBackgroundColor(context.getColor(R.color.colorPresencePasPrevu));
                            } else {
                                button.setBackgroundColor(context.getResources().getColor(R.color.colorPresencePasPrevu));
                            }
                            button.setTag(context.getResources().getString(R.string.PRESENCE_MOMENT_PAS_PREVU));
                            // Id 0 marks the absence of a reservation. On tap, the découpage
                            // handler creates a surplus reservation for this slot and writes the
                            // new id here.
                            button.setId(0);//...au boutton on associe la reservation de l'enfant
                        }
                    }
                    // A button with no tag is one showing a reservation in another centre. It is
                    // added at wrap-content width, and the loop goes on to the later découpages.
                    if (button.getTag() == null || button.getTag().toString().length() <= 0) {
                        button.setPadding(10, 0, 10, 0);
                        llDecoupages.addView(button, setLayoutParam(llDecoupages, true, listDecoupagesJours_filtre));
                        continue;
                    } else {
                        button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                PointageUtil.buttonPresenceClicked(context, button, null, null, instanceBDD, decoupagesJourSpinner,
                                        serviceCentre, textViewDate, activity, null, null, enfant,
                                        viewHolder, (String) button.getTag(),
                                        (String) button.getText(), null, null, decoupagesJour.getId_decoupagejour());
                            }
                        });
                        listButtons.add(button);//ajout du boutton à la liste
                        llDecoupages.addView(button, setLayoutParam(llDecoupages, false, listDecoupagesJours_filtre));
                    }
                }
                // The whole list replaces the child's previous entry in one step, after every slot
                // is drawn. Untagged other-centre buttons are never part of it.
                mapButtons.put(enfant.getId_enfant(), listButtons);
            }
        });
    }

    // Filtrer les decoupages pour l'école de l'enfant et la date du jour
    public static List<DecoupagesJours> filtrerDecoupagesJours(List<DecoupagesJours> listDecoupagesJours, String textViewDate, int id_ecole) {
        List<DecoupagesJours> listDecoupagesJours_filtre = new ArrayList<DecoupagesJours>();
        // The weekday id is turned into text so it can be compared with the comma-separated
        // entries of each slot.
        String jourSemaine = String.valueOf(DateUtil.getDayId(textViewDate));
        String ecole = String.valueOf(id_ecole);
        for (DecoupagesJours decoupagesJour : listDecoupagesJours) {

            //check if jour_decoupage correspond
            List<String> jour_decoupage = Arrays.asList(decoupagesJour.getIds_jour_decoupagejour().split(","));

            // A weekday list whose single entry is empty means every day. Example: "1,3" keeps the
            // slot on day 3 and skips it on day 2.
            if (jour_decoupage.size() > 0 && (jour_decoupage.size() != 1 || !jour_decoupage.get(0).isEmpty())) {
                if (!jour_decoupage.contains(jourSemaine)) {
                    continue;
                }
            }

            //check if id_ecole_decoupage correspond
            List<String> id_ecole_decoupage = Arrays.asList(decoupagesJour.getIds_ecole_decoupagejour().split(","));
            // The school check is skipped when the child's school is 0, or when the slot's list is
            // a single "0" or a single empty entry. Otherwise the child's school id must appear in
            // the list.
            if (id_ecole_decoupage.size() > 0 && id_ecole != 0 && (id_ecole_decoupage.size() != 1 || (!"0".equals(id_ecole_decoupage.get(0)) && !id_ecole_decoupage.get(0).isEmpty()))) {
                if (!id_ecole_decoupage.contains(ecole)) {
                    continue;
                }
            }

            // DateUtil.isPassed must report the slot's start as passed for the displayed date, or
            // the slot is skipped. An end date of 0 means the slot never ends.
            if (DateUtil.isPassed(decoupagesJour.getDt_deb_decoupagejour(), DateUtil.dateStringToLong(textViewDate))) {
                long dt_fin_decoupagejour = decoupagesJour.getDt_fin_decoupagejour();
                if (dt_fin_decoupagejour > 0) {
                    if (DateUtil.isPassed(dt_fin_decoupagejour, DateUtil.dateStringToLong(textViewDate))) {
                        continue;
                    }
                }
            } else {
                continue;
            }
            listDecoupagesJours_filtre.add(decoupagesJour);
        }
        return listDecoupagesJours_filtre;
    }


    /**
     * Looks up a reservation for this child, date and moment in a centre other than the current
     * one, through getReservationForOtherCentre. The result is null when there is none.
     */
    public static Reservations autreCentre(PirouetteDatabaseHandler instanceBDD,
                                           long date,
                                           int id_moment,
                                           int id_centre_Courant,
                                           int id_enfant) {
        Reservations reservationAutreCentre = instanceBDD.getReservationForOtherCentre(date, id_moment, id_centre_Courant, id_enfant);
        return reservationAutreCentre;
    }

    /**
     * Finds an existing reservation for the child on the add-child screen. For service id 9 it
     * queries by date and child only, through getReservationCreche, so the moment is ignored. Any
     * other service uses getReservationCentre with the date, moment and child.
     */
    public static Reservations autreCentre_ajoutEnfants(PirouetteDatabaseHandler instanceBDD,
                                                        long date,
                                                        int id_moment,
                                                        int id_enfant, int id_service_centreservice) {
        Reservations reservationAutreCentre;
        if (id_service_centreservice == 9) {
            reservationAutreCentre = instanceBDD.getReservationCreche(date, id_enfant);
        } else {
            reservationAutreCentre = instanceBDD.getReservationCentre(date, id_moment, id_enfant);
        }
        return reservationAutreCentre;
    }


    /**
     * Marks a child present from the add-child screen. With a PAS_PREVU tag, it creates a surplus
     * reservation for the first slot that survives the filter for the spinner's moment. The button
     * is then switched to a PRESENT tag, the surplus text and the dark colour, and gets the new
     * reservation id. Any other tag updates the existing reservation to present, with surplus 0
     * and flag 1, and leaves the button unchanged.
     */
    private static void setEnfantPresent(final AjoutEnfantAdapter.ViewHolder ajoutEnfantHolder, int etatModifie, Button buttonPresence,
                                         AddEnfantActivity activity, PirouetteDatabaseHandler instanceBDD, DecoupagesJours spinnerMoments,
                                         CentresServices serviceCentre, String textViewDate, Enfants enfant) {
        Context context = activity.getApplicationContext();
        Centres centre = instanceBDD.getCentre(serviceCentre.getId_centre_centreservice());
        String tag = (String) buttonPresence.getTag();
        Reservations r = instanceBDD.getReservationById(buttonPresence.getId());

        SimpleDateFormat sdf = new SimpleDateFormat("EEE dd MMM yy", Locale.getDefault());
        Date d = null;
        try {
            d = sdf.parse(textViewDate);
        } catch (ParseException e) {
            Timber.e(e, "Can't parse date");
        }
        long dateLong = 0;
        if (d != null) {
            dateLong = d.getTime();
        }
        Timber.d("setEnfantPresent: " + d);

        if (tag.equals(context.getResources().getString(R.string.PRESENCE_MOMENT_PAS_PREVU))) {
            ReservationsTypes type = getReservationTypeForDay(serviceCentre, textViewDate, spinnerMoments, instanceBDD);

            List<DecoupagesJours> decoupagesjours = instanceBDD.getDecoupageJours(spinnerMoments.getId_moment_decoupagejour(),
                    type.getId_reservationtype(), centre.getId_centre());
            decoupagesjours = filtrerDecoupagesJours(decoupagesjours, textViewDate, enfant.getId_ecole());
            // With no slot left after filtering, a toast is shown and nothing is stored. The
            // button stays tagged PAS_PREVU, so the user can try again.
            if (decoupagesjours == null || decoupagesjours.isEmpty()) {
                Timber.w("Aucun decoupage de jour trouvé");
                Toast.makeText(context, context.getString(R.string.ajout_impossible_spinner), Toast.LENGTH_SHORT).show();
                return;
            } else {
                DecoupagesJours decoupagejour = decoupagesjours.get(0);
                // on rajoute une reservation en surplus.
                Reservations reservation_surplus = new Reservations();
                reservation_surplus.setId_reservation(0);
                reservation_surplus.setId_reservationdetail_reservation(0);
                reservation_surplus.setId_centre_reservation(centre.getId_centre());
                reservation_surplus.setId_enfant_reservation(enfant.getId_enfant());
                // Here the moment comes from the spinner, while the slot is the first filtered
                // one. The forfait handler instead copies the moment from the slot itself.
                reservation_surplus.setMoment_reservation(spinnerMoments.getId_moment_decoupagejour());
                reservation_surplus.setId_decoupagejour_reservation(decoupagejour.getId_decoupagejour());
                reservation_surplus.setId_reservationtype_reservation(type.getId_reservationtype());
                reservation_surplus.setHdeb_reservation(0);
                reservation_surplus.setHfin_reservation(0);
                reservation_surplus.setDt_reservation(dateLong);
                reservation_surplus.setDt_clique_reservation(0);
                reservation_surplus.setPresence_reservation(1);
                reservation_surplus.setSurplus_reservation(1);
                reservation_surplus.setFlag_reservation(1);

                Timber.d("moment reservation: " + reservation_surplus.getMoment_reservation() + " enfant reservation : " + reservation_surplus.getId_enfant_reservation() + " dt_reservation : " + reservation_surplus.getDt_reservation() + " découpage jours : " + reservation_surplus.getId_decoupagejour_reservation());

                // Date du moment ou l'enfant est marqué comme surplus
                reservation_surplus.setDt_entree_reservation(DateUtil.getCurrentDateLong());
                reservation_surplus.setDt_sortie_reservation(0);
                int id = instanceBDD.addReservation(reservation_surplus);

                // The PRESENT tag makes the next tap on this button go to cancelEnfantPresent.
                buttonPresence.setTag(context.getResources().getString(R.string.PRESENCE_MOMENT_PRESENT));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    buttonPresence.setBackgroundColor(context.getColor(R.color.colorPrimaryDark));
                } else {
                    buttonPresence.setBackgroundColor(context.getResources().getColor(R.color.colorPrimaryDark));
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    buttonPresence.setTextColor(context.getColor(R.color.colorWhite));
                } else {
                    buttonPresence.setTextColor(context.getResources().getColor(R.color.colorWhite));
                }
                buttonPresence.setText(context.getString(R.string.prevu_surplus));
                Timber.d("id reservation: " + id);
                buttonPresence.setId(id);
            }
        } else {
            r.setSurplus_reservation(0);
            r.setPresence_reservation(1);
            r.setFlag_reservation(1);
            instanceBDD.updateReservation(r);
        }
    }


    /**
     * Undoes an add-child reservation. A surplus count above 1 only shows a refusal dialog. A
     * reservation with an app id is queued in deletes by its detail id, removed locally, and the
     * button goes back to the "add" text with a PAS_PREVU tag. When the reservation is missing or
     * has app id 0, nothing changes.
     */
    private static void cancelEnfantPresent(final AjoutEnfantAdapter.ViewHolder ajoutEnfantHolder, int etatModifie, Button buttonPresence,
                                            AddEnfantActivity activity, PirouetteDatabaseHandler instanceBDD, DecoupagesJours spinnerMoments,
                                            CentresServices serviceCentre, String textViewDate, Enfants enfant) {
        Context context = activity.getApplicationContext();
        Reservations r = instanceBDD.getReservationById(buttonPresence.getId());
        SimpleDateFormat sdf = new SimpleDateFormat("EEE dd MMM yy", Locale.getDefault());
        if (r != null && r.getSurplus_reservation() > 1) {
            new AlertDialog.Builder(activity)
                    .setTitle(R.string.delete_reservation_impossible_titre)
                    .setMessage(R.string.delete_reservation_impossible_message)
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .setIcon(R.drawable.ic_error_outline_black_36dp)
                    .show();
        } else if (r != null && r.getId_reservation_app() != 0) {
            // on enregistre la suppression dans la table deletes
            Deletes delete = new Deletes();
            delete.setId_reservation_delete(r.getId_reservationdetail_reservation());
            instanceBDD.addDelete(delete);
            // The local row is removed right after its deletion is queued, so the export only
            // learns about it through the deletes list.
            instanceBDD.deleteReservation(r);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                buttonPresence.setBackgroundColor(context.getColor(R.color.colorPresencePasPrevu));
            } else {
                buttonPresence.setBackgroundColor(context.getResources().getColor(R.color.colorPresencePasPrevu));
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                buttonPresence.setTextColor(context.getColor(R.color.colorPrimaryDark));
            } else {
                buttonPresence.setTextColor(context.getResources().getColor(R.color.colorPrimaryDark));
            }
            buttonPresence.setText(context.getString(R.string.appbar_ajouter_enfant));
            // Restoring the PAS_PREVU tag means the next tap creates a fresh surplus reservation
            // through setEnfantPresent.
            buttonPresence.setTag(context.getResources().getString(R.string.PRESENCE_MOMENT_PAS_PREVU));
        }
    }

}
