/*
 * Lists the children that can be added to a pointage for one day part (DecoupagesJours) and
 * service (CentresServices) on a date given as text. The constructor keeps only non-null children
 * with a non-zero id and gives PointageUtil a fresh static mapButtons. Each bind fills a row with
 * photo, birthday label, name, class and guardian. It then hands the row's button area, the
 * holder, this adapter and the AddEnfantActivity to PointageUtil, which builds the buttons and
 * click handling. Because mapButtons is static, creating a new adapter replaces the map used by
 * any earlier one.
 */
package fr.evroza.pirouetteanimateur.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import fr.evroza.pirouetteanimateur.R;
import fr.evroza.pirouetteanimateur.activites.AddEnfantActivity;
import fr.evroza.pirouetteanimateur.database.PirouetteDatabaseHandler;
import fr.evroza.pirouetteanimateur.database.objects.CentresServices;
import fr.evroza.pirouetteanimateur.database.objects.DecoupagesJours;
import fr.evroza.pirouetteanimateur.database.objects.Enfants;
import fr.evroza.pirouetteanimateur.util.CiviliteUtil;
import fr.evroza.pirouetteanimateur.util.DateUtil;
import fr.evroza.pirouetteanimateur.util.PointageUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import timber.log.Timber;

public class AjoutEnfantAdapter extends RecyclerView.Adapter<AjoutEnfantAdapter.ViewHolder> {

    private final List<Enfants> allEnfants;
    private final Context context;
    private final PirouetteDatabaseHandler instanceBDD;
    /**
     * One dialog builder, tied to the activity, is shared by the click handlers set up for every
     * row.
     */
    private final AlertDialog.Builder builder;
    private final AddEnfantActivity activity;

    private final DecoupagesJours decoupagesJours;
    private final CentresServices centresServices;
    /**
     * The selected date as displayed text. It is converted with DateUtil.dateStringToLong for the
     * birthday label and passed as is to PointageUtil.
     */
    private final String textViewDate;

    /**
     * activityAjoutEnfant must be an AddEnfantActivity, or the cast throws ClassCastException. The
     * children are copied into a new list, so later changes to the caller's list are not seen
     * here. Null children and children with id 0 are dropped, so getItemCount can be smaller than
     * the input size.
     */
    public AjoutEnfantAdapter(Context contextAjoutEnfant, Activity activityAjoutEnfant, List<Enfants> enfants, DecoupagesJours decoupagesJours, CentresServices centresServices, String textViewDate){
        this.context = contextAjoutEnfant;
        this.builder = new AlertDialog.Builder(activityAjoutEnfant);
        this.activity = (AddEnfantActivity) activityAjoutEnfant;
        this.instanceBDD= PirouetteDatabaseHandler.getInstance(contextAjoutEnfant);

        Timber.d("AjoutEnfantAdapter");

        List<Enfants> allEnf = new ArrayList<>();
        for (Enfants enf : enfants){
            if (enf != null && enf.getId_enfant() != 0)
                allEnf.add(enf);
        }
        this.allEnfants = allEnf;

        this.decoupagesJours = decoupagesJours;
        this.centresServices = centresServices;
        this.textViewDate = textViewDate;

        // Mapping "toutes" les entitées de la ligne avec leur enfant respectif
        PointageUtil.mapButtons = new HashMap<>();

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_pointage_decoupage, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        // Even positions get the info background and odd ones white, giving alternating rows.
        // Context.getColor exists only from API 23, so older devices use the deprecated
        // Resources.getColor.
        if (position % 2 == 0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                holder.layoutItem.setBackgroundColor(context.getColor(R.color.colorInfosEnfantsBackground));
            } else {
                //noinspection deprecation
                holder.layoutItem.setBackgroundColor(context.getResources().getColor(R.color.colorInfosEnfantsBackground));
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                holder.layoutItem.setBackgroundColor(context.getColor(R.color.colorWhite));
            } else {
                //noinspection deprecation
                holder.layoutItem.setBackgroundColor(context.getResources().getColor(R.color.colorWhite));
            }
        }

        final Enfants enfant = allEnfants.get(holder.getAdapterPosition());

        if (enfant != null && enfant.getId_enfant() > 0) {
            /* photo de l'enfant */
            File imgFile = new  File(Environment.getExternalStorageDirectory().toString() + "/pirouette/synchronisations/photos/enfants_"+enfant.getId_enfant()+".jpg");
            if(imgFile.exists()){
                Picasso.with(context).load(imgFile).into(holder.imageView);
            }else{
                imgFile = new  File(Environment.getExternalStorageDirectory().toString()+"/pirouette/synchronisations/photos/sans_photo.jpg");
                Picasso.with(context).load(imgFile).into(holder.imageView);
            }

            // The selected date, turned into a long, is passed with the birth date and the child
            // so DateUtil can fill the birthday label for that day.
            DateUtil.afficherAnniversaire(holder.textViewAnniversaire, context, enfant.getDt_naissance_enfant(), DateUtil.dateStringToLong(textViewDate), enfant);

            holder.textViewLigne1.setText(activity.getResources().getString(R.string.personne,
                    enfant.getPrenom_enfant(),
                    enfant.getNom_enfant()));

            // The class line is emptied when the class reads "Non applicable", ignoring case and
            // surrounding spaces.
            if (!enfant.getClasse_enfant().trim().toLowerCase().equals("Non applicable".toLowerCase())) {
                holder.textViewLigne2.setText(enfant.getClasse_enfant());

            } else {
                holder.textViewLigne2.setText("");
            }

            // The guardian line combines a civility from CiviliteUtil, chosen by the adherent's
            // gender, with the adherent's first and last name.
            holder.textViewLigne3.setText(activity.getResources().getString(R.string.adherent,
                    CiviliteUtil.getCivilite(activity, enfant.getGenre_adherent_enfant()),
                    enfant.getPrenom_adherent_enfant(),
                    enfant.getNom_adherent_enfant()));

            //Suppression de la liste des boutons
            holder.layoutBoutons.removeAllViews();
            // Clearing the button area first matters because holders are recycled: without it, the
            // buttons of the previously bound child would stay beside the new ones. PointageUtil
            // receives the holder and this adapter along with the day part, service, date and
            // activity.
            PointageUtil.ajouterBouttonsAjout(context, holder.layoutBoutons, this.instanceBDD, decoupagesJours, centresServices, textViewDate, activity, enfant, holder, this);
            Timber.d("dcpageJour :" + decoupagesJours.getNom_decoupagejour());

            // Every view of the row, down to the plus icon, is gathered so one call can give them
            // all the same click behaviour for this child.
            List<View> allElements = new ArrayList<>();
            // Ajout de tous les elements cliquables de la ligne
            allElements.add(holder.imageView);
            allElements.add(holder.textViewLigne1);
            allElements.add(holder.textViewLigne2);
            allElements.add(holder.textViewLigne3);
            allElements.add(holder.textViewAnniversaire);
            allElements.add(holder.textViewIconPlus);

            //Mise en place des vues cliquables
            PointageUtil.miseEnPlaceElementsClickable(allElements, builder, enfant, activity, 0);
        }
    }

    @Override
    public int getItemCount() {
        return allEnfants.size();
    }


    /**
     * Caches the views of list_item_pointage_decoupage so each bind avoids repeated lookups.
     * layoutBoutons receives the buttons built per child, and layoutItem carries the alternating
     * row background.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView textViewLigne1;
        final TextView textViewLigne2;
        final TextView textViewLigne3;
        final TextView textViewAnniversaire;
        final ImageView imageView;
        final LinearLayout layoutBoutons;
        final LinearLayout layoutItem;
        final TextView textViewIconPlus;

        ViewHolder(View view) {
            super(view);
            textViewIconPlus = view.findViewById(R.id.textViewIconPlus);
            textViewAnniversaire = view.findViewById(R.id.textViewAnniversaire);
            textViewLigne1 = view.findViewById(R.id.textViewLigne1);
            textViewLigne2 = view.findViewById(R.id.textViewLigne2);
            textViewLigne3 = view.findViewById(R.id.textViewLigne3);
            imageView = view.findViewById(R.id.imageViewEnfant);
            layoutBoutons = view.findViewById(R.id.layoutBoutons);
            layoutItem = view.findViewById(R.id.layout);
        }
    }
}
