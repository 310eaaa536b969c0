/*
 * Binds one RecyclerView row per child for a given day and time slot, showing the photo, name,
 * class, guardian, birthday marker, check-in buttons, vigilance warning and absence state. The
 * constructor drops null or id-0 children, then resets the shared PointageUtil.mapButtons before
 * any row is bound. For each row, onBindViewHolder reads the child's presence and reservation from
 * PirouetteDatabaseHandler and lets PointageUtil build the buttons. Choosing an absence type in
 * the row's spinner writes it back to that reservation. The reservations list is static, so every
 * adapter instance and every ViewHolder reads and replaces the same list.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import fr.evroza.pirouetteanimateur.R;
import fr.evroza.pirouetteanimateur.database.PirouetteDatabaseHandler;
import fr.evroza.pirouetteanimateur.database.objects.Centres;
import fr.evroza.pirouetteanimateur.database.objects.CentresServices;
import fr.evroza.pirouetteanimateur.database.objects.DecoupagesJours;
import fr.evroza.pirouetteanimateur.database.objects.Enfants;
import fr.evroza.pirouetteanimateur.database.objects.Reservations;
import fr.evroza.pirouetteanimateur.database.objects.ReservationsTypes;
import fr.evroza.pirouetteanimateur.database.objects.TypesAbsences;
import fr.evroza.pirouetteanimateur.util.CiviliteUtil;
import fr.evroza.pirouetteanimateur.util.DateUtil;
import fr.evroza.pirouetteanimateur.util.PointageUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Renseigne la liste des boutons pointage du découpage
 */

public class PointageAdapterDecoupage extends RecyclerView.Adapter<PointageAdapterDecoupage.ViewHolder> implements PointageAdapterInterface {

    /**
     * Static, so the last constructor call or ViewHolder.modifiedReservation decides the list that
     * every instance passes to PointageUtil and returns from getAllReservations.
     */
    private static List<Reservations> allReservations;
    private final Context context;
    private final PirouetteDatabaseHandler instanceBDD;
    private final CentresServices centresServices;
    private final Activity activity;
    private final DecoupagesJours decoupagesJours;
    private final ReservationsTypes reservationsTypes;
    private final Centres centres;
    private final String textViewDate;
    private final List<Enfants> allEnfants;
    private final AlertDialog.Builder builder;
    private final static int NO_OF_EVENTS = 1;
    private int m_intSpinnerInitiCount = 0;

    /**
     * allEnfants and centresServices must not be null: the loop iterates the list, and the centre
     * lookup dereferences centresServices.
     */
    public PointageAdapterDecoupage(final Context context,
                                    final Activity activity,
                                    final ReservationsTypes reservationsTypes,
                                    List<Enfants> allEnfants,
                                    List<Reservations>allReservations,
                                    final DecoupagesJours decoupagesJours,
                                    final CentresServices centresServices,
                                    final String textViewDate) {
        this.context = context;
        this.builder = new AlertDialog.Builder(activity);
        this.activity = activity;
        this.instanceBDD = PirouetteDatabaseHandler.getInstance(context);
        this.reservationsTypes = reservationsTypes;
        // Assigns the static field through the instance, replacing the list for every existing
        // adapter as well.
        this.allReservations = allReservations;

        //Ne conserve que les enfants renseignés
        List<Enfants> allEnfantsTemp = new ArrayList<>();
        // The result is a new list and the caller's list is left untouched; for example [A(id 5),
        // null, B(id 0)] keeps only A.
        for (Enfants enfant : allEnfants) {
            if (enfant != null && enfant.getId_enfant() != 0) {
                allEnfantsTemp.add(enfant);
            }
        }
        this.allEnfants = allEnfantsTemp;
        this.decoupagesJours = decoupagesJours;
        this.centresServices = centresServices;
        this.textViewDate = textViewDate;
        this.centres = instanceBDD.getCentre(centresServices.getId_centre_centreservice());
        // Replaces PointageUtil's static map with an empty one each time an adapter is built, so
        // the map starts empty for this adapter's rows.
        PointageUtil.mapButtons = new HashMap<>();
    }

    @Override
    public PointageAdapterDecoupage.ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_pointage_decoupage, parent, false);
        return new PointageAdapterDecoupage.ViewHolder(view);

    }

    /**
     * Rows are recycled, so every view state set here must be set again on each bind, or a row
     * keeps the previous child's values.
     */
    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        //Alterne la couleur de fond pour différencier chaque ligne
        if (position % 2 == 0) {
            //Version API surchargée
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                holder.layoutItem.setBackgroundColor(context.getColor(R.color.colorInfosEnfantsBackground));
            } else { //Version API pas surchargée
                holder.layoutItem.setBackgroundColor(context.getResources().getColor(R.color.colorInfosEnfantsBackground));
            }
        } else {
            //Version API surchargée
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                holder.layoutItem.setBackgroundColor(context.getColor(R.color.colorWhite));
            } else { //Version API pas surchargée
                holder.layoutItem.setBackgroundColor(context.getResources().getColor(R.color.colorWhite));
            }
        }

        // Position in the filtered list, so it lines up with getItemCount.
        final Enfants enfant = allEnfants.get(holder.getAdapterPosition());
        // Children with negative ids pass the constructor filter but get no content bound here.
        if (enfant != null && enfant.getId_enfant() > 0) {

            // For example, child id 42 loads photos/enfants_42.jpg under external storage; when it
            // is missing, sans_photo.jpg is loaded instead.
            final File imgFile = new File(Environment.getExternalStorageDirectory().toString() + "/pirouette/synchronisations/photos/" + "enfants_" + enfant.getId_enfant() + ".jpg");

            if (imgFile.exists()) {
                Picasso.with(context).load(imgFile).into(holder.imageView);
            } else {
                final File imgSansPhoto = new File(Environment.getExternalStorageDirectory().toString() + "/pirouette/synchronisations/photos/" + "sans_photo" + ".jpg");
                Picasso.with(context).load(imgSansPhoto).into(holder.imageView);
            }



            //AFFICHAGE DU G/J/M ANNIVERSAIRE -- DEBUT
            //Détermine si l'anniversaire doit surgir ou non
            DateUtil.afficherAnniversaire(holder.textViewAnniversaire, context, enfant.getDt_naissance_enfant(), DateUtil.dateStringToLong(textViewDate), enfant);

            holder.textViewLigne1.setText(activity.getResources().getString(R.string.personne, enfant.getPrenom_enfant(), enfant.getNom_enfant()));
            // The comparison trims and ignores case, so " non applicable " also leaves the class
            // line empty.
            if(!enfant.getClasse_enfant().trim().toLowerCase().equals("Non applicable".toLowerCase()))
            {
                holder.textViewLigne2.setText(enfant.getClasse_enfant());
            }
            else
            {
                // Cleared explicitly so a recycled row does not keep the previous child's class.
                holder.textViewLigne2.setText("");
            }
            // The guardian's civility is derived from the guardian's gender before formatting the
            // third line.
            holder.textViewLigne3.setText(activity.getResources().getString(R.string.adherent, CiviliteUtil.getCivilite(activity, enfant.getGenre_adherent_enfant()), enfant.getPrenom_adherent_enfant(), enfant.getNom_adherent_enfant()));
            // Without clearing, the buttons PointageUtil adds would pile onto those of the child
            // previously bound to this recycled row.
            holder.layoutBoutons.removeAllViews();


            PointageUtil.ajoutersBoutonsPointageDecoupage(context, holder.layoutBoutons, reservationsTypes, instanceBDD, allReservations, decoupagesJours,centresServices, textViewDate, activity, enfant, holder);

            // The last argument to miseEnPlaceElementsClickable is 0 for these views and 3 for the
            // warning icon.
            List<View> listImgEnfant = new ArrayList<>();
            listImgEnfant.add(holder.imageView);
            listImgEnfant.add(holder.textViewLigne1);
            listImgEnfant.add(holder.textViewLigne2);
            listImgEnfant.add(holder.textViewLigne3);
            listImgEnfant.add(holder.textViewAnniversaire);
            listImgEnfant.add(holder.textViewIconPlus);

            PointageUtil.miseEnPlaceElementsClickable(listImgEnfant, builder, enfant, activity, 0);

            // Hidden with INVISIBLE rather than GONE in the else branch, so the icon's space stays
            // reserved and rows stay aligned.
            if(enfant.getVigilance_enfant() == 1)
            {
                List<View> listWarning = new ArrayList<>();
                listWarning.add(holder.imgWarning);
                holder.imgWarning.setVisibility(View.VISIBLE);
                PointageUtil.miseEnPlaceElementsClickable(listWarning, builder, enfant, activity, 3);
            }

            else
            {
                holder.imgWarning.setVisibility(View.INVISIBLE);
            }

            // Per the case comments, 1 means present and 0 absent; any code other than 1, 0 or 9
            // leaves both views as the previous binding left them.
            int intPresenceEnfant = instanceBDD.getEnfantPresence(enfant.getId_enfant(), DateUtil.dateStringToLong(textViewDate), decoupagesJours);
            switch (intPresenceEnfant) {
                case 1: //statut présent
                    holder.imgAbsence.setVisibility(View.GONE);
                    holder.spinnerAbs.setVisibility(View.GONE);

                    break;
                case 0: //statut absent
                    //Récupération de la réservation de l'enfant pour la date et le découpage
                    Reservations resa = instanceBDD.getReservationByEnfantDateDecoupage(enfant.getId_enfant(), DateUtil.dateStringToLong(textViewDate), decoupagesJours);
                    List<TypesAbsences> typesAbsences = instanceBDD.getTypesAbsences();
                    // resa must not be null here; a zero presence flag shows the absence icon and
                    // the type spinner.
                    if (resa.getPresence_reservation() == 0) {
                        holder.spinnerAbs.setVisibility(View.GONE);
                        // When the type list is null, the spinner keeps whatever adapter it had
                        // and the icon's visibility is not changed.
                        if (typesAbsences != null) {
                            holder.imgAbsence.setVisibility(View.VISIBLE);
                            //Libellés du spinner : un premier item d'invite puis les types d'absence
                            String[] typesAbsencesArray = new String[typesAbsences.size() + 1];
                            // With three absence types the array holds four labels: the prompt at
                            // index 0 and the types at 1 to 3.
                            typesAbsencesArray[0] = activity.getResources().getString(R.string.spinner_first_item);
                            int index = 1;
                            for (TypesAbsences typeAbsence : typesAbsences) {
                                typesAbsencesArray[index] = typeAbsence.getNom_typeabsence();
                                index++;
                            }
                            //Initialisation du spinner
                            holder.spinnerAbs.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_spinner_dropdown_item, typesAbsencesArray) {
                                @Override
                                //Met le premier item de la liste déroulante en gras
                                public View getDropDownView(int position, View convertView, ViewGroup parent) {
                                    View v = super.getDropDownView(position, convertView, parent);
                                    TextView tv = (TextView) v;
                                    // The prompt is drawn in bold, with the other items kept at
                                    // the default typeface.
                                    if (position == 0) {
                                        tv.setTypeface(null, Typeface.BOLD);
                                    }
                                    return v;
                                }

                                @Override
                                //Met le premier item comme non cliquable
                                public boolean areAllItemsEnabled() {
                                    // Returning false makes the list query isEnabled for each item
                                    // instead of treating all items as enabled.
                                    return false;
                                }

                                //Met le premier item comme non cliquable
                                @Override
                                public boolean isEnabled(int position) {
                                    // Disables only the prompt, so it shows in the dropdown but
                                    // cannot be picked.
                                    return position != 0;
                                }

                            });
                        }
                        //Récupération de l'identifiant du type d'absence de la réservation
                        int idTypeAbsence = resa.getId_typeabsence_reservation();

                        //Si un type d'absence existe déjà en bd
                        //D'abord vérifie que le spinner contient des éléments
                        if (holder.spinnerAbs.getCount() > 0) {
                            // ArrayAdapter item ids equal positions, so a stored type id 2 selects
                            // position 2, the second type. An id past the last position selects
                            // nothing.
                            for (int i = 0; i < holder.spinnerAbs.getCount(); i++) {
                                if (holder.spinnerAbs.getItemIdAtPosition(i) == idTypeAbsence) {
                                    holder.spinnerAbs.setSelection(i);
                                    // Position 0 is the prompt, so it selects without switching to
                                    // the full missing-child icon.
                                    if(i >0) holder.imgAbsence.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_missing_child));
                                    break;
                                }
                            }
                        }
                    } else //si la personne était présente - On conserve quand même l'image
                    {
                        // The reservation's presence flag is non-zero while the status is absent,
                        // so only the icon is shown and the spinner's visibility is left
                        // unchanged.
                        holder.imgAbsence.setVisibility(View.VISIBLE);
                    }

                    break;
                case 9:
                    holder.imgAbsence.setVisibility(View.GONE);
                    holder.spinnerAbs.setVisibility(View.GONE);
                    break;
            }

            // Set again on each bind so the listener toggles this holder's current spinner; a tap
            // shows it when hidden and hides it otherwise.
            holder.imgAbsence.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(holder.spinnerAbs.getVisibility() == View.VISIBLE)
                    {
                        holder.spinnerAbs.setVisibility(View.GONE);
                    }
                    else
                    {
                        holder.spinnerAbs.setVisibility(View.VISIBLE);
                    }
                }

            });

            //Gestion des selections du spinner
            holder.spinnerAbs.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    Reservations resa = instanceBDD.getReservationByEnfantDateDecoupage(enfant.getId_enfant(), DateUtil.dateStringToLong(textViewDate), decoupagesJours);
                    // The stored type, selected while binding, is not a change to send.
                    if(id > 0 && resa.getId_typeabsence_reservation() == id) return;
                    // The new type and flag are set on the freshly read object, but only stored
                    // when a real type (id above 0) is chosen.
                    resa.setId_typeabsence_reservation((int) id);
                    resa.setFlag_reservation(1);
                    if(id > 0) //Le premier item n'est pas un type d'absence
                    {
                        // Example: stored type 1, user picks position 2, so id 2 differs and the
                        // reservation is saved with type 2 and flag 1.
                        instanceBDD.updateReservation(resa);
                        holder.imgAbsence.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_missing_child));
                    }
                    else //Permet de faire remarquer à l'animateur qu'un type d'absence doit être choisi
                    {
                        // The prompt (id 0) saves nothing and shows the light icon, so the missing
                        // type stays visible.
                        holder.imgAbsence.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_missing_child_light));
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        }

    }

    @Override
    public int getItemCount() {
        // Counts the filtered children, so dropped null or id-0 entries never get rows.
        return allEnfants.size();
    }

    @Override
    public List<Reservations> getAllReservations() {
        // Returns the shared static list, which modifiedReservation may have replaced since
        // construction.
        return allReservations;
    }

    /**
     * Looks up each child view once per inflated row so binding does not search the layout again.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView textViewLigne1, textViewLigne2, textViewLigne3, textViewAnniversaire, textViewIconPlus;
        final ImageView imageView,imgWarning;
        final LinearLayout layoutItem;
        final LinearLayout layoutBoutons;
        /**
         * Public so PointageUtil, in another package, can change the absence icon and spinner
         * through the holder it receives.
         */
        public final ImageView imgAbsence;
        public final Spinner spinnerAbs;


        ViewHolder(View itemView) {
            super(itemView);
            textViewIconPlus = itemView.findViewById(R.id.textViewIconPlus);
            textViewAnniversaire = itemView.findViewById(R.id.textViewAnniversaire);
            textViewLigne1 = itemView.findViewById(R.id.textViewLigne1);
            textViewLigne2 = itemView.findViewById(R.id.textViewLigne2);
            textViewLigne3 = itemView.findViewById(R.id.textViewLigne3);
            imageView = itemView.findViewById(R.id.imageViewEnfant);
            layoutBoutons = itemView.findViewById(R.id.layoutBoutons);
            layoutItem = itemView.findViewById(R.id.layout);
            imgWarning = itemView.findViewById(R.id.imgVigilance);
            imgAbsence = itemView.findViewById(R.id.imgAbsence);
            spinnerAbs = itemView.findViewById(R.id.spinnerAbsences);


        }

        /**
         * Replaces the static list for all adapter instances and rows, not only this holder's row.
         */
        public void modifiedReservation(List<Reservations> allReservations){
            PointageAdapterDecoupage.allReservations = allReservations;
        }
    }

}
