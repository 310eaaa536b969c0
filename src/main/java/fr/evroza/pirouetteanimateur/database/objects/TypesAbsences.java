/*
 * Holds the typesabsences table name, its column names and its create statement, and carries one
 * row as a Serializable bean with matching fields, getters and setters.
 */
package fr.evroza.pirouetteanimateur.database.objects;

import java.io.Serializable;

public class TypesAbsences implements Serializable {

    //Nom de la table :
    public static final String TABLE_TYPESABSENCES = "typesabsences";

    //Liste des noms de colonne :
    public static final String ID_TYPEABSENCE = "id_typeabsence";
    public static final String NOM_TYPEABSENCE = "nom_typeabsence";
    public static final String ORDRE_TYPEABSENCE = "ordre_typeabsence";
    /**
     * The column string is justificaion_typeabsence, spelled like the field and its accessors
     * rather than like the constant name. Any query that names this column directly must use that
     * exact string.
     */
    public static final String JUSTIFICATION_TYPEABSENCE = "justificaion_typeabsence";

    //Requete pour la création de la table :
    public static final String CREATE_TABLE_TYPESABSENCES =
            "CREATE TABLE IF NOT EXISTS "+TABLE_TYPESABSENCES+" ( "+
            ID_TYPEABSENCE+" INTEGER primary key, "+
            NOM_TYPEABSENCE+" VARCHAR(50), "+
            ORDRE_TYPEABSENCE+" INTEGER, "+
            JUSTIFICATION_TYPEABSENCE+" INTEGER"+
            ");";

    //Attributs de la table :
    private int id_typeabsence;
    private String nom_typeabsence;
    /**
     * ordre_typeabsence is a plain int, and the table sets no uniqueness or range rule on it, so
     * equal or negative values are accepted.
     */
    private int ordre_typeabsence;
    private int justificaion_typeabsence;

    /**
     * nom_typeabsence stays null and the int fields stay 0 until their setters run.
     */
    public TypesAbsences(){

    }

    //Getters

    public int getId_typeabsence() {
        return id_typeabsence;
    }

    public String getNom_typeabsence() {
        return nom_typeabsence;
    }

    public int getOrdre_typeabsence() {
        return ordre_typeabsence;
    }

    public int getJustificaion_typeabsence() {
        return justificaion_typeabsence;
    }

    //Setters

    public void setId_typeabsence(int id_typeabsence) {
        this.id_typeabsence = id_typeabsence;
    }

    public void setNom_typeabsence(String nom_typeabsence) {
        this.nom_typeabsence = nom_typeabsence;
    }

    public void setOrdre_typeabsence(int ordre_typeabsence) {
        this.ordre_typeabsence = ordre_typeabsence;
    }

    public void setJustificaion_typeabsence(int justificaion_typeabsence) {
        this.justificaion_typeabsence = justificaion_typeabsence;
    }
}
