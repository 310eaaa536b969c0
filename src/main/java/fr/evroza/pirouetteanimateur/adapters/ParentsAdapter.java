/*
 * Fills a list of related persons, one JSONObject per row, with a thumbnail, a name-and-link line
 * and a labelled phone line. getView reads each field by key. The photo, the name and the phones
 * each sit in their own try block. A missing key therefore leaves only that part as inflated and
 * logs the error through Timber.
 */
package fr.evroza.pirouetteanimateur.adapters;

import android.content.Context;
import android.graphics.Color;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import fr.evroza.pirouetteanimateur.R;

import java.io.File;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class ParentsAdapter extends ArrayAdapter<JSONObject> {
    private final Context context;

    public ParentsAdapter(Context context, List<JSONObject> list) {
        super(context, R.layout.list_item_parents, list);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.list_item_parents, parent, false);

        TextView textView = (TextView) rowView.findViewById(R.id.parent_name);
        textView.setTextColor(Color.BLACK);

        TextView textViewTelephone = (TextView) rowView.findViewById(R.id.parent_phone);
        textViewTelephone.setTextColor(Color.BLACK);

        ImageView imageView = (ImageView) rowView.findViewById(R.id.icon);

        // get the item of the respective position
        JSONObject jsonObject = getItem(position);

        File imgFile;
        try{
            // The thumbnail file is personnes_<id_personne>_min.jpg in external storage, and
            // sans_photo.jpg is used when it is absent. A missing id_personne key only logs the
            // error and leaves the image as inflated.
            imgFile = new  File(Environment.getExternalStorageDirectory().toString() + "/pirouette/synchronisations/photos/personnes_"+jsonObject.getString("id_personne")+"_min.jpg");
            if(imgFile.exists()) {
                Picasso.with(context).load(imgFile).into(imageView);
            } else {
                imgFile = new  File(Environment.getExternalStorageDirectory().toString()+"/pirouette/synchronisations/photos/sans_photo.jpg");
                Picasso.with(context).load(imgFile).into(imageView);
            }
        } catch (Exception e) {
            Timber.e(e, "Problème sur la photo");
        }

        try {
            // now set the text
            textView.setText(
                    jsonObject.getString("nom_personne")+" "+
                            jsonObject.getString("prenom_personne")+" ("+
                            jsonObject.getString("lien_personneenfant")+") "
            );
        } catch (JSONException e) {
            Timber.e(e, "Problème sur les info de la personne dans le json");
        }
        try {
            // Each number is added only when longer than one character, so empty or
            // single-character values are skipped, and any number after the first is preceded by "
            // - ". Example: teldom "0102", telbur "" and telmob "0607" give "Domicile : 0102 -
            // Mobile : 0607". If any of the three keys is missing, getString throws and the phone
            // line is left unset.
            String listeTel = "";
            if(jsonObject.getString("teldom_personne").length()>1) {
                if (!listeTel.equals("")) {
                    listeTel = listeTel + " - ";
                }
                listeTel = listeTel + "Domicile : " + jsonObject.getString("teldom_personne");
            }
            if(jsonObject.getString("telbur_personne").length()>1) {
                if (!listeTel.equals("")) {
                    listeTel = listeTel + " - ";
                }
                listeTel = listeTel + "Bureau : " + jsonObject.getString("telbur_personne");
            }
            if(jsonObject.getString("telmob_personne").length()>1) {
                if (!listeTel.equals("")) {
                    listeTel = listeTel + " - ";
                }
                listeTel = listeTel + "Mobile : " + jsonObject.getString("telmob_personne");
            }
            textViewTelephone.setText(listeTel);

        } catch (JSONException e) {
            Timber.e(e, "Problème sur les numéro dans le json");
        }

        return rowView;
    }
}
