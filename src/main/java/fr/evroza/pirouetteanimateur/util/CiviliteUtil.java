package fr.evroza.pirouetteanimateur.util;

import android.content.Context;

import fr.evroza.pirouetteanimateur.R;

/**
 * Civilité de l'adhérent selon son genre : 1 donne "M.", toute autre valeur "Mme".
 */
public class CiviliteUtil {

    public static String getCivilite(Context context, int genre) {
        return context.getString(genre == 1 ? R.string.civilite_monsieur : R.string.civilite_madame);
    }
}
