/*
 * Builds one RecyclerView row per child for a given day (a date string) and day slot: photo,
 * birthday, names, class, guardian, check-in controls and absence handling. The constructor drops
 * unknown children. Each bind then asks the database handler for the child's presence and
 * reservation, and hands the check-in button and entry/exit layouts to PointageUtil. The
 * reservation list lives in a static field shared by every instance and by
 * ViewHolder.modifiedReservation, and getAllReservations returns that same list. Absence types
 * fill a per-row spinner, and a choice made in it is written back to the child's reservation.
 */
package fr.evroza.pirouetteanimateur.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import fr.evroza.pirouetteanimateur.R;
import fr.evroza.pirouetteanimateur.database.PirouetteDatabaseHandler;
import fr.evroza.pirouetteanimateur.database.objects.CentresServices;
import fr.evroza.pirouetteanimateur.database.objects.DecoupagesJours;
import fr.evroza.pirouetteanimateur.database.objects.Enfants;
import fr.evroza.pirouetteanimateur.database.objects.Reservations;
import fr.evroza.pirouetteanimateur.database.objects.TypesAbsences;
import fr.evroza.pirouetteanimateur.util.CiviliteUtil;
import fr.evroza.pirouetteanimateur.util.DateUtil;
import fr.evroza.pirouetteanimateur.util.PointageUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The RecyclerView adapter also exposes its reservation list through PointageAdapterInterface.
 */
public class PointageAdapterForfait extends RecyclerView.Adapter<PointageAdapterForfait.ViewHolder> implements PointageAdapterInterface {
    private final Context context;
    private final AlertDialog.Builder builder;
    private final Activity activity;
    private final String textViewDate;
    private final PirouetteDatabaseHandler instanceBDD;
    /**
     * Static, so it holds whichever list was given last, by any constructor call or by
     * ViewHolder.modifiedReservation. That list is what onBindViewHolder passes to PointageUtil
     * and what getAllReservations returns.
     */
    private static List<Reservations> allReservations;
    private final List<Enfants> allEnfants;
    private final DecoupagesJours decoupagesJours;
    private final CentresServices centresServices;

    /**
     * The children are copied into a new list while filtering, so later changes to the caller's
     * list do not change the rows. The reservation list is stored as the same object it was given.
     */
    public PointageAdapterForfait(Context context, Activity activity, List<Enfants> enfantsList, List<Reservations> reservationsList, DecoupagesJours decoupagesJours, CentresServices centresServices, String textViewDate) {
        this.context = context;
        this.builder = new AlertDialog.Builder(activity);
        this.activity = activity;
        this.instanceBDD = PirouetteDatabaseHandler.getInstance(context);

        PointageAdapterForfait.allReservations = reservationsList;

        List<Enfants> enfants1 = new ArrayList<>();

        // Enlève les enfants inconnus
        for (Enfants e : enfantsList) {
            // Null entries and children with id 0 are dropped, so getItemCount counts only the
            // kept ones; for example 5 entries with one null and one id 0 give 3 rows.
            if (e != null && e.getId_enfant() != 0)
                enfants1.add(e);
        }

        this.allEnfants = enfants1;
        this.decoupagesJours = decoupagesJours;
        this.centresServices = centresServices;
        this.textViewDate = textViewDate;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_pointage_forfait, parent, false);

        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // Rows alternate by position: 0, 2, 4 get the info background and 1, 3, 5 get white. Both
        // branches set a colour because a recycled row keeps the colour of its previous position.
        if (position % 2 == 0) {
            // Context.getColor exists only from API 23, so older devices go through
            // Resources.getColor.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                holder.layoutItem.setBackgroundColor(context.getColor(R.color.colorInfosEnfantsBackground));
            else
                holder.layoutItem.setBackgroundColor(context.getResources().getColor(R.color.colorInfosEnfantsBackground));
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                holder.layoutItem.setBackgroundColor(context.getColor(R.color.colorWhite));
            else
                holder.layoutItem.setBackgroundColor(context.getResources().getColor(R.color.colorWhite));
        }

        final Enfants enfant =allEnfants.get(position);
        // A child with a negative id passes the constructor's filter but is skipped here, so its
        // row keeps whatever the recycled views last showed.
        if (enfant != null && enfant.getId_enfant() > 0) {
            // Gestion de l'image
            File imgFile = new File(Environment.getExternalStorageDirectory().toString() + "/pirouette/synchronisations/photos/enfants_" + enfant.getId_enfant() + ".jpg");
            // The photo is looked up on external storage by child id, for example id 42 gives
            // enfants_42.jpg under pirouette/synchronisations/photos. When that file is missing,
            // sans_photo.jpg from the same folder is loaded instead.
            if (imgFile.exists()) {
                Picasso.with(context)
                        .load(imgFile)
                        .into(holder.imageView);
            } else {
                File imgFile2 = new File(Environment.getExternalStorageDirectory().toString() + "/pirouette/synchronisations/photos/sans_photo.jpg");
                Picasso.with(context)
                        .load(imgFile2)
                        .into(holder.imageView);
            }

            // Gestion de l'anniversaire
            DateUtil.afficherAnniversaire(holder.textViewAnniversaire, context, enfant.getDt_naissance_enfant(), DateUtil.dateStringToLong(textViewDate), enfant);

            // Fills the personne string resource with first name then last name.
            holder.textViewLigne1.setText(this.activity.getResources().getString(R.string.personne, enfant.getPrenom_enfant(), enfant.getNom_enfant()));
            // The comparison is trimmed and case-insensitive, so " NON APPLICABLE " also counts as
            // no class, and the text is emptied.
            if (!enfant.getClasse_enfant().trim().toLowerCase().equals("Non applicable".toLowerCase()))
                holder.textViewLigne2.setText(enfant.getClasse_enfant());
            else
                holder.textViewLigne2.setText("");

            // The guardian line joins a civility, chosen by CiviliteUtil from the guardian's
            // gender code, with the guardian's first and last names.
            holder.textViewLigne3.setText(this.activity.getResources().getString(R.string.adherent,
                    CiviliteUtil.getCivilite(this.activity, enfant.getGenre_adherent_enfant()),
                    enfant.getPrenom_adherent_enfant(), enfant.getNom_adherent_enfant()));

            // PointageUtil wires the check-in button, the entry and exit layouts and their time
            // labels for this child, using the shared reservation list, the current slot, the
            // service and the day. The holder itself is passed along as well.
            PointageUtil.ajoutersBoutonsPointageForfait(context, holder.buttonPointage, holder.layoutEntree, holder.layoutSortie,
                    instanceBDD, allReservations, decoupagesJours, centresServices, textViewDate, this.activity,
                    holder.textViewHeureDeb, holder.textViewHeureFin,
                    enfant, holder, holder.textViewTitreHeureDeb, holder.textViewTitreHeureFin);


            // Tapping any of these six views goes through the same handler set up by
            // miseEnPlaceElementsClickable with mode 0; the warning icon below uses mode 3.
            List<View> listItemsClick = new ArrayList<>();
            listItemsClick.add(holder.imageView);
            listItemsClick.add(holder.textViewLigne1);
            listItemsClick.add(holder.textViewLigne2);
            listItemsClick.add(holder.textViewLigne3);
            listItemsClick.add(holder.textViewAnniversaire);
            listItemsClick.add(holder.textViewIconPlus);

            PointageUtil.miseEnPlaceElementsClickable(listItemsClick, builder, enfant, this.activity, 0);

            // The warning icon is shown and clickable only when the vigilance flag is exactly 1.
            // The else branch hides it again because the row may be recycled from a flagged child,
            // and INVISIBLE keeps its space so the layout does not shift.
            if (enfant.getVigilance_enfant() == 1) {
                List<View> listItemsVigilance = new ArrayList<>();
                listItemsVigilance.add(holder.imgWarning);
                holder.imgWarning.setVisibility(View.VISIBLE);
                PointageUtil.miseEnPlaceElementsClickable(listItemsVigilance, builder, enfant, this.activity, 3);
            } else
                holder.imgWarning.setVisibility(View.INVISIBLE);

            // On gère l'absence
            int enfantPresent = instanceBDD.getEnfantPresence(enfant.getId_enfant(), DateUtil.dateStringToLong(textViewDate), decoupagesJours);
            // The presence code drives the absence views. 1 hides the icon (keeping its space) and
            // the spinner; 0 looks at the reservation; 9 removes both from the layout. Any other
            // value leaves them as the recycled row had them.
            switch (enfantPresent) {
                case 1:
                    holder.imgAbsence.setVisibility(View.INVISIBLE);
                    holder.spinnerAbs.setVisibility(View.GONE);
                    break;
                case 0:
                    // On doit gérer s'il y a une absence non sauvegardée et laissée par l'animateur
                    Reservations reservation = instanceBDD.getReservationByEnfantDateDecoupage(enfant.getId_enfant(), DateUtil.dateStringToLong(textViewDate), decoupagesJours);

                    // On récupère la liste des absences
                    List<TypesAbsences> typesAbsences = instanceBDD.getTypesAbsences();

                    // Si c'est une absence
                    if (reservation.getPresence_reservation() == 0) {
                        // The reservation is used without a null check, so the lookup must find
                        // one whenever the code is 0. When its own presence is 0 the spinner
                        // starts hidden and the icon toggles it; any other presence only shows the
                        // icon.
                        holder.spinnerAbs.setVisibility(View.GONE);

                        // With no absence types, the spinner keeps whatever adapter a previous
                        // bind gave it.
                        if (typesAbsences != null) {
                            holder.imgAbsence.setVisibility(View.VISIBLE);

                            // On spécifie comment sera le spinner
                            Spinner spinner = holder.spinnerAbs;

                            Iterator<TypesAbsences> itrAbsences = typesAbsences.iterator();
                            // The array has one extra slot: index 0 holds the prompt and the types
                            // follow in list order, so 3 types fill indices 1 to 3.
                            String[] typesAbsencesArray = new String[typesAbsences.size() + 1];
                            typesAbsencesArray[0] = this.activity.getResources().getString(R.string.spinner_first_item);
                            int index = 1;
                            while (itrAbsences.hasNext()) {
                                TypesAbsences typeAbsence = itrAbsences.next();
                                typesAbsencesArray[index] = typeAbsence.getNom_typeabsence();
                                index++;
                            }

                            // The prompt at position 0 is drawn bold in the dropdown and reported
                            // as disabled, so it cannot be picked there; areAllItemsEnabled
                            // returns false to match.
                            ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_dropdown_item, typesAbsencesArray) {

                                @Override
                                public View getDropDownView(int position, View convertView,
                                                            ViewGroup parent) {

                                    View view = super.getDropDownView(position, convertView, parent);
                                    TextView tv = (TextView) view;

                                    if (position == 0) {
                                        tv.setTypeface(null, Typeface.BOLD);
                                    }

                                    return view;
                                }

                                @Override
                                public boolean areAllItemsEnabled() {
                                    return false;
                                }

                                @Override
                                public boolean isEnabled(int position) {
                                    if (position == 0) {
                                        return false;
                                    } else {
                                        return true;
                                    }
                                }
                            };

                            // On met le adapteur du spinner
                            spinner.setAdapter(adapter);
                        }

                        // Si l'absence n'est pas vide, on va mettre la valeur dans le spinner
                        int idTypeAbsence = reservation.getId_typeabsence_reservation();
                        // ArrayAdapter reports each item's id as its position, so this selects the
                        // entry whose index equals the stored absence type id. For example id 2
                        // selects the second type after the prompt, while id 0 selects the prompt
                        // and leaves the icon unchanged. An id past the end selects nothing.
                        for (int i = 0; i < holder.spinnerAbs.getCount(); i++) {
                            if (holder.spinnerAbs.getItemIdAtPosition(i) == idTypeAbsence) {
                                holder.spinnerAbs.setSelection(i);

                                if (i > 0)
                                    holder.imgAbsence.setImageDrawable(ContextCompat.getDrawable(this.activity, R.drawable.ic_missing_child));
                                break;
                            }
                        }

                    } else {
                        holder.imgAbsence.setVisibility(View.VISIBLE);
                    }
                    break;
                case 9:
                    holder.imgAbsence.setVisibility(View.GONE);
                    holder.spinnerAbs.setVisibility(View.GONE);
                    break;
                default:
            }

            // Listeners are set on every bind so they capture this row's child and replace the
            // ones left by the previously bound child.
            holder.imgAbsence.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (holder.spinnerAbs.getVisibility() == View.VISIBLE)
                        holder.spinnerAbs.setVisibility(View.GONE);
                    else
                        holder.spinnerAbs.setVisibility(View.VISIBLE);
                }
            });

            holder.spinnerAbs.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // The reservation is fetched again at selection time. The id received is the
                    // position, which is stored as the absence type id.
                    Reservations reservation = instanceBDD.getReservationByEnfantDateDecoupage(enfant.getId_enfant(), DateUtil.dateStringToLong(textViewDate), decoupagesJours);

                    reservation.setId_typeabsence_reservation((int) id);

                    // Only a real type (position above 0) is saved, and it turns the icon dark.
                    // Position 0 switches to the light icon and writes nothing.
                    if (id > 0) {
                        instanceBDD.updateReservation(reservation);

                        // On met à jour
                        holder.imgAbsence.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_missing_child));
                    } else
                        holder.imgAbsence.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_missing_child_light));
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // Counts the filtered list, not the list passed to the constructor.
        return allEnfants.size();
    }

    /**
     * Looks up the row's views once per inflated row, so binding does not search the layout again.
     * Each id must exist in list_item_pointage_forfait, otherwise findViewById leaves that field
     * null.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        // Icône des informations
        final TextView textViewIconPlus;
        // Anniversaire
        final TextView textViewAnniversaire;
        // Infos
        final TextView textViewLigne1;
        final TextView textViewLigne2;
        final TextView textViewLigne3;
        // Horaires
        final TextView textViewHeureDeb;
        final TextView textViewHeureFin;
        final TextView textViewTitreHeureDeb;
        final TextView textViewTitreHeureFin;
        // Bouton de pointage
        final Button buttonPointage;
        final LinearLayout layoutEntree;
        final LinearLayout layoutSortie;
        final LinearLayout layoutItem;
        final ImageView imageView;
        final ImageView imgWarning;
        public final ImageView imgAbsence;
        public final Spinner spinnerAbs;

        ViewHolder(View v) {
            super(v);

            textViewIconPlus = (TextView) v.findViewById(R.id.textViewIconPlus);
            textViewAnniversaire = (TextView) v.findViewById(R.id.textViewAnniversaire);
            textViewLigne1 = (TextView) v.findViewById(R.id.textViewLigne1);
            textViewLigne2 = (TextView) v.findViewById(R.id.textViewLigne2);
            textViewLigne3 = (TextView) v.findViewById(R.id.textViewLigne3);
            textViewHeureDeb = (TextView) v.findViewById(R.id.textViewHeureDeb);
            textViewHeureFin = (TextView) v.findViewById(R.id.textViewHeureFin);
            buttonPointage = (Button) v.findViewById(R.id.buttonPointage);
            layoutEntree = (LinearLayout) v.findViewById(R.id.layoutEntree);
            layoutSortie = (LinearLayout) v.findViewById(R.id.layoutSortie);
            layoutItem = (LinearLayout) v.findViewById(R.id.layout);
            imageView = (ImageView) v.findViewById(R.id.imageViewEnfant);
            textViewTitreHeureDeb = (TextView) v.findViewById(R.id.textViewTitreHeureDeb);
            textViewTitreHeureFin = (TextView) v.findViewById(R.id.textViewTitreHeureFin);
            imgWarning = (ImageView) v.findViewById(R.id.imgVigilance);
            imgAbsence = (ImageView) v.findViewById(R.id.imgAbsence);
            spinnerAbs = (Spinner) v.findViewById(R.id.spinnerAbsences);
        }

        /**
         * Replaces the static reservation list, which changes it for every adapter instance and
         * for getAllReservations. Rows already bound are not refreshed by this call.
         */
        public void modifiedReservation(List<Reservations> reservations) {
            allReservations = reservations;
        }
    }

    /**
     * Returns the static list, so it reflects whichever came last: a constructor call or
     * modifiedReservation.
     */
    @Override
    public List<Reservations> getAllReservations() {
        return allReservations;
    }
}
