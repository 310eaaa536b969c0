/*
 * Declares the vacances table with its three columns and create statement, and carries one row as
 * a Serializable bean of an id, a long date value and an id_reservationtype_vacance value.
 */
package fr.evroza.pirouetteanimateur.database.objects;

import java.io.Serializable;

public class Vacances implements Serializable {

    //Nom de la table :
    public static final String TABLE_VACANCES = "vacances";
    
    //Liste des noms de colonne :
    public static final String ID_VACANCE = "id_vacance";
    public static final String DT_VACANCE = "dt_vacance";
    /**
     * id_reservationtype_vacance has no FOREIGN KEY clause, so the table does not check its value
     * against any other table.
     */
    public static final String ID_RESERVATIONTYPE_VACANCE = "id_reservationtype_vacance";

    //Requete pour la création de la table :
    public static final String CREATE_TABLE_VACANCES =
            "CREATE TABLE IF NOT EXISTS "+TABLE_VACANCES+" ( "+
            ID_VACANCE+" INTEGER primary key, "+
            DT_VACANCE+" INTEGER, "+
            ID_RESERVATIONTYPE_VACANCE+" INTEGER"+
            ");";

    //Attributs de la table :
    private int id_vacance;
    /**
     * dt_vacance is held as a long over an INTEGER column and is 0 after construction until
     * setDt_vacance runs.
     */
    private long dt_vacance;
    private int id_reservationtype_vacance;

    public Vacances(){

    }

    public int getId_vacance() {
        return id_vacance;
    }

    public long getDt_vacance() {
        return dt_vacance;
    }

    public int getId_reservationtype_vacance() {
        return id_reservationtype_vacance;
    }

    public void setId_vacance(int id_vacance) {
        this.id_vacance = id_vacance;
    }

    public void setDt_vacance(long dt_vacance) {
        this.dt_vacance = dt_vacance;
    }

    public void setId_reservationtype_vacance(int id_reservationtype_vacance) {
        this.id_reservationtype_vacance = id_reservationtype_vacance;
    }
}
