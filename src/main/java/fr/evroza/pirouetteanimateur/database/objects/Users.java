/*
 * Defines the users table as a name, column constants and a create statement whose id_user key is
 * generated by AUTOINCREMENT, and carries one user row as a Serializable bean. Each field mirrors
 * one column. The constructor sets nothing, so instances are filled and read only through the
 * getters and setters.
 */
package fr.evroza.pirouetteanimateur.database.objects;

import java.io.Serializable;

public class Users implements Serializable{

    //Nom de la table :
    public static final String TABLE_USERS = "users";

    //Liste des noms de colonne :
    public static final String ID_USER = "id_user";
    public static final String PIN_USER = "pin_user";
    public static final String NOM_USER = "nom_user";
    public static final String PRENOM_USER = "prenom_user";
    public static final String EMAIL_USER = "email_user";
    public static final String ID_CLIENT_USER = "id_client_user";
    /**
     * In the create statement nbessais_user comes before id_client_user, the reverse of this
     * constant list, so column positions do not follow constant order.
     */
    public static final String NBESSAIS_USER = "nbessais_user";
    public static final String DT_EXPIRATION_USER = "dt_expiration_user";
    public static final String NBJOURSAJOUT_USER = "nbjoursajout_user";

    //Requete pour la création de la table :
    public static final String CREATE_TABLE_USERS =
            "CREATE TABLE IF NOT EXISTS "+TABLE_USERS+" ( "+
            ID_USER+" INTEGER primary key AUTOINCREMENT, "+
            PIN_USER+" INTEGER, "+
            NOM_USER+" VARCHAR(50), "+
            PRENOM_USER+" VARCHAR(50), "+
            EMAIL_USER+" VARCHAR(100), "+
            NBESSAIS_USER+" INTEGER, "+
            ID_CLIENT_USER+" INTEGER, "+
            DT_EXPIRATION_USER+" INTEGER, "+
            NBJOURSAJOUT_USER+" INTEGER "+
            ");";

    //Attributs de la table :
    private int id_user;
    private int pin_user;
    private String nom_user;
    private String prenom_user;
    private String email_user;
    private int id_client_user;
    private int nbessais_user;
    /**
     * dt_expiration_user is a long over an INTEGER column, like the dt_ fields elsewhere in this
     * package, while nbjoursajout_user is an int count. Nothing in this class derives one from the
     * other.
     */
    private long dt_expiration_user;
    private int nbjoursajout_user;

    /**
     * Text fields start null and numeric fields start 0, so an unfilled user reports id_user 0.
     * With AUTOINCREMENT the database picks the key only when the insert leaves id_user out or
     * NULL; an explicit value is stored as given.
     */
    public Users(){

    }

    //Getters
    public int getId_user() {
        return id_user;
    }

    public int getPin_user() {
        return pin_user;
    }

    public String getNom_user() {
        return nom_user;
    }

    public String getPrenom_user() {
        return prenom_user;
    }

    public String getEmail_user() {
        return email_user;
    }

    public int getId_client_user() {
        return id_client_user;
    }

    public int getNbessais_user() {
        return nbessais_user;
    }

    public long getDt_expiration_user() {
        return dt_expiration_user;
    }

    public int getNbjoursajout_user() {
        return nbjoursajout_user;
    }

    //Setters
    public void setId_user(int id_user) {
        this.id_user = id_user;
    }

    public void setPin_user(int pin_user) {
        this.pin_user = pin_user;
    }

    public void setNom_user(String nom_user) {
        this.nom_user = nom_user;
    }

    public void setPrenom_user(String prenom_user) {
        this.prenom_user = prenom_user;
    }

    public void setEmail_user(String email_user) {
        this.email_user = email_user;
    }

    public void setId_client_user(int id_client_user) {
        this.id_client_user = id_client_user;
    }

    public void setNbessais_user(int nbessais_user) {
        // Stores the count as given; nothing here keeps it non-negative or bounded.
        this.nbessais_user = nbessais_user;
    }

    public void setDt_expiration_user(long dt_expiration_user) {
        this.dt_expiration_user = dt_expiration_user;
    }

    public void setNbjoursajout_user(int nbjoursajout_user) {
        this.nbjoursajout_user = nbjoursajout_user;
    }
}
