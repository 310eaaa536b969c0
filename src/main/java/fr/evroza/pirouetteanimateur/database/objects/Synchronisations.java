package fr.evroza.pirouetteanimateur.database.objects;

import java.io.Serializable;

/**
 * The id column has no field here and its constant is private, so this object carries only the
 * date. SQLite assigns the key when the insert leaves it out.
 */
public class Synchronisations implements Serializable {

    //Nom de la table :
    public static final String TABLE_SYNCHRONISATIONS = "synchronisations";

    //Liste des noms de colonne :
    private static final String ID_SYNCHRONISATION = "id_synchronisation";
    public static final String DT_SYNCHRONISATION = "dt_synchronisation";

    //Requete pour la création de la table :
    public static final String CREATE_TABLE_SYNCHRONISATIONS =
            "CREATE TABLE IF NOT EXISTS "+TABLE_SYNCHRONISATIONS+" ( "+
            ID_SYNCHRONISATION+" INTEGER primary key, "+
            DT_SYNCHRONISATION+" INTEGER"+
            ");";

    //Attributs de la table :
    private long dt_synchronisation;

    public Synchronisations(){

    }

    public long getDt_synchronisation() {
        return dt_synchronisation;
    }

    public void setDt_synchronisation(long dt_synchronisation) {
        this.dt_synchronisation = dt_synchronisation;
    }
}
