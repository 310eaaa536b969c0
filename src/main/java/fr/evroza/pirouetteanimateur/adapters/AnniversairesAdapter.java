/*
 * Shows a birthday list in which each row holds a child's photo, name and two birthday texts from
 * DateUtil. The first text uses the birth date and gender; the second uses only the birth date.
 * Rows alternate between two background colours by position. The list is shown exactly as passed
 * in, without filtering.
 */
package fr.evroza.pirouetteanimateur.adapters;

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
import fr.evroza.pirouetteanimateur.database.objects.Enfants;
import fr.evroza.pirouetteanimateur.util.DateUtil;

import java.io.File;
import java.util.List;

public class AnniversairesAdapter extends RecyclerView.Adapter<AnniversairesAdapter.ViewHolder> {

    private final List<Enfants> allEnfants;
    private final Context context;

    /**
     * The list is kept by reference, so after changing it the caller must use the RecyclerView
     * notify methods. A null element would make onBindViewHolder throw when reading its names.
     */
    public AnniversairesAdapter(Context contextAniv, List<Enfants> enfants) {
        this.allEnfants = enfants;
        this.context = contextAniv;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_anniversaire_enfant, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        // Even positions use the info background and odd ones white. Below API 23 the deprecated
        // Resources.getColor is used because Context.getColor does not exist there.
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

        final Enfants enfant = allEnfants.get(position);
        holder.textViewLigne1.setText(context.getResources().getString(R.string.personne, enfant.getPrenom_enfant(), enfant.getNom_enfant()));
        // Birth date and gender go to DateUtil for the displayed birthday text, while the third
        // line is computed from the birth date alone.
        holder.textViewLigne2.setText(DateUtil.getDateAnniversaire(enfant.getDt_naissance_enfant(), enfant.getGenre_enfant(), context));
        holder.textViewLigne3.setText(DateUtil.getDelaisAnniversaire(enfant.getDt_naissance_enfant()));

        // Photo fallback: enfants_<id>.jpg if that file is present, otherwise the shared
        // sans_photo.jpg from the same folder.
        File imgFile = new  File(Environment.getExternalStorageDirectory().toString()+"/pirouette/synchronisations/photos/enfants_"+enfant.getId_enfant()+".jpg");
        if(imgFile.exists()){
            Picasso.with(context)
                    .load(imgFile)
                    .into(holder.imageView);
        }else{
            imgFile = new  File(Environment.getExternalStorageDirectory().toString()+"/pirouette/synchronisations/photos/sans_photo.jpg");
            Picasso.with(context)
                    .load(imgFile)
                    .into(holder.imageView);
        }
    }

    @Override
    public int getItemCount() {
        return allEnfants.size();
    }

    /**
     * Holds the views of list_item_anniversaire_enfant; layoutItem is the view whose background
     * alternates by position.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final TextView textViewLigne1;
        public final TextView textViewLigne2;
        public final TextView textViewLigne3;
        public final ImageView imageView;
        public final LinearLayout layoutItem;


        public ViewHolder(View view) {
            super(view);

            textViewLigne1 = (TextView) view.findViewById(R.id.textViewLigne1);
            textViewLigne2 = (TextView) view.findViewById(R.id.textViewLigne2);
            textViewLigne3 = (TextView) view.findViewById(R.id.textViewLigne3);
            imageView = (ImageView) view.findViewById(R.id.imageViewEnfant);
            layoutItem = view.findViewById(R.id.layout);
        }


    }
}
