/*
 * Describes the reservationstype table (its name differs from the class name) through a table
 * constant, column constants and a create statement. It holds one row as a Serializable bean with
 * a no-argument constructor, getters and setters. The column constants are the same strings
 * concatenated into CREATE_TABLE_RESERVATIONSTYPES, so queries built from them match the created
 * table.
 */
package fr.evroza.pirouetteanimateur.database.objects;

import java.io.Serializable;

public class ReservationsTypes implements Serializable {

    //Nom de la table :
    public static final String TABLE_RESERVATIONSTYPES = "reservationstype";

    //Liste des noms de colonne :
    public static final String ID_RESERVATIONTYPE = "id_reservationtype";
    /**
     * Unlike the reservations key, id_reservationtype has no AUTOINCREMENT, so the id value
     * written with a row is the one kept as its key.
     */
    public static final String TYPE_RESERVATIONTYPE = "type_reservationtype";
    public static final String TYPEPOINTAGE_RESERVATIONTYPE = "typepointage_reservationtype";
    public static final String ID_SERVICE_RESERVATIONTYPE = "id_service_reservationtype";
    public static final String NOM_SERVICE_RESERVATIONTYPE = "nom_service_reservationtype";

    //Requete pour la création de la table :
    public static final String CREATE_TABLE_RESERVATIONSTYPES =
            "CREATE TABLE IF NOT EXISTS "+TABLE_RESERVATIONSTYPES+" ( "+
            ID_RESERVATIONTYPE+" INTEGER primary key, "+
            TYPE_RESERVATIONTYPE+" VARCHAR(30), "+
            TYPEPOINTAGE_RESERVATIONTYPE+" INTEGER, "+
            ID_SERVICE_RESERVATIONTYPE+" INTEGER, "+
            NOM_SERVICE_RESERVATIONTYPE+" VARCHAR(100)"+
            ");";

    //Attributs de la table :
    private int id_reservationtype;
    private String type_reservationtype;
    /**
     * The fields put id_service before typepointage, while the create statement puts typepointage
     * first. Field order does not follow column order.
     */
    private int id_service_reservationtype;
    private int typepointage_reservationtype;
    private String nom_service_reservationtype;

    /**
     * The String fields stay null and the int fields stay 0 until their setters run.
     */
    public ReservationsTypes(){

    }

    //Getters

    public int getId_reservationtype() {
        return id_reservationtype;
    }

    public String getType_reservationtype() {
        return type_reservationtype;
    }

    public int getId_service_reservationtype() {
        return id_service_reservationtype;
    }

    public int getTypepointage_reservationtype() {
        return typepointage_reservationtype;
    }

    public String getNom_service_reservationtype() {
        return nom_service_reservationtype;
    }

    //Setters

    public void setId_reservationtype(int id_reservationtype) {
        this.id_reservationtype = id_reservationtype;
    }

    public void setType_reservationtype(String type_reservationtype) {
        this.type_reservationtype = type_reservationtype;
    }

    public void setId_service_reservationtype(int id_service_reservationtype) {
        this.id_service_reservationtype = id_service_reservationtype;
    }

    public void setTypepointage_reservationtype(int typepointage_reservationtype) {
        this.typepointage_reservationtype = typepointage_reservationtype;
    }

    public void setNom_service_reservationtype(String nom_service_reservationtype) {
        this.nom_service_reservationtype = nom_service_reservationtype;
    }
}
