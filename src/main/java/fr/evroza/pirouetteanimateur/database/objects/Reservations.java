/*
 * Defines the schema of the reservations table as string constants and holds one row of it as a
 * mutable Serializable bean. The column-name constants are concatenated into
 * CREATE_TABLE_RESERVATIONS, so the statement and any query built from these constants use the
 * same names. The private fields mirror those columns one for one, with a no-argument constructor
 * plus getters and setters. Nothing here opens or queries a database: callers run the create
 * statement and copy values between rows and instances.
 */
package fr.evroza.pirouetteanimateur.database.objects;

import java.io.Serializable;

public class Reservations implements Serializable {

    //Nom de la table :
    public static final String TABLE_RESERVATIONS = "reservations";

    //Liste des noms de colonne :
    public static final String ID_RESERVATION_APP = "id_reservation_app";
    /**
     * id_reservation is a plain column, separate from the id_reservation_app key that
     * AUTOINCREMENT generates. One row is therefore identified by id_reservation_app, and nothing
     * stops two rows from sharing an id_reservation value, including 0.
     */
    public static final String ID_RESERVATION = "id_reservation";
    public static final String HDEB_RESERVATION = "hdeb_reservation";
    public static final String HFIN_RESERVATION = "hfin_reservation";
    public static final String DT_RESERVATION = "dt_reservation";
    public static final String DT_CLIQUE_RESERVATION = "dt_clique_reservation";
    public static final String DT_ENTREE_RESERVATION = "dt_entree_reservation";
    public static final String DT_SORTIE_RESERVATION = "dt_sortie_reservation";
    public static final String PRESENCE_RESERVATION = "presence_reservation";
    public static final String SURPLUS_RESERVATION = "surplus_reservation";
    public static final String FLAG_RESERVATION = "flag_reservation";
    /**
     * None of the id_*_reservation columns has a FOREIGN KEY, UNIQUE or NOT NULL clause in the
     * create statement, so the table accepts any integer or NULL in them.
     */
    public static final String ID_RESERVATIONDETAIL_RESERVATION = "id_reservationdetail_reservation";
    public static final String ID_ENFANT_RESERVATION = "id_enfant_reservation";
    public static final String ID_DECOUPAGEJOUR_RESERVATION = "id_decoupagejour_reservation";
    public static final String ID_CENTRE_RESERVATION = "id_centre_reservation";
    public static final String ID_RESERVATIONTYPE_RESERVATION = "id_reservationtype_reservation";
    public static final String MOMENT_RESERVATION = "moment_reservation";
    /**
     * The create statement lists the columns in a different order from these constants; for
     * example, id_reservationdetail_reservation comes second. Positional column indexes therefore
     * cannot be read off this list. IF NOT EXISTS makes the statement do nothing when the table is
     * already there, so an existing table keeps its old columns even if this text changes.
     */
    public static final String ID_TYPEABSENCE_RESERVATION = "id_typeabsence_reservation";

    //Requete pour la création de la table :
    public static final String CREATE_TABLE_RESERVATIONS =
            "CREATE TABLE IF NOT EXISTS "+TABLE_RESERVATIONS+" ( "+
            ID_RESERVATION_APP+" INTEGER primary key AUTOINCREMENT, "+
            ID_RESERVATIONDETAIL_RESERVATION+" INTEGER , "+
            ID_RESERVATION+" INTEGER, "+
            ID_CENTRE_RESERVATION+" INTEGER, "+
            ID_ENFANT_RESERVATION+" INTEGER, "+
            ID_DECOUPAGEJOUR_RESERVATION+" INTEGER, "+
            ID_RESERVATIONTYPE_RESERVATION+" INTEGER, "+
            HDEB_RESERVATION+" FLOAT, "+
            HFIN_RESERVATION+" FLOAT, "+
            DT_RESERVATION+" int, "+
            DT_CLIQUE_RESERVATION+" INTEGER, "+
            DT_ENTREE_RESERVATION+" INTEGER, "+
            DT_SORTIE_RESERVATION+" INTEGER, "+
            PRESENCE_RESERVATION+" INTEGER(11), "+
            SURPLUS_RESERVATION+" INTEGER(11), "+
            FLAG_RESERVATION+" TINYINT(1), "+
            MOMENT_RESERVATION+" INTEGER, "+
            ID_TYPEABSENCE_RESERVATION+" INTEGER"+
            ");";

    //Attributs de la table :
    private int id_reservation_app;
    private int id_reservation;
    /**
     * Start and end times are held as Java float over FLOAT columns, not as the long values used
     * by the dt_ fields.
     */
    private float hdeb_reservation;
    private float hfin_reservation;
    /**
     * The dt_ fields are long, while their columns are declared INTEGER, or int for
     * dt_reservation. A freshly built instance holds 0 in each until its setter runs.
     */
    private long dt_reservation;
    private long dt_clique_reservation;
    private long dt_entree_reservation;
    private long dt_sortie_reservation;
    /**
     * Presence, surplus and flag are plain int fields. Nothing in this class limits
     * flag_reservation to 0 or 1, although its column is declared TINYINT(1).
     */
    private int presence_reservation;
    private int surplus_reservation;
    private int flag_reservation;
    private int id_reservationdetail_reservation;
    private int id_enfant_reservation;
    private int id_decoupagejour_reservation;
    private int id_centre_reservation;
    private int id_reservationtype_reservation;
    private int moment_reservation;
    private int id_typeabsence_reservation;

    /**
     * Leaves every field at 0, so an instance not yet filled reports id_reservation_app 0 until
     * setId_reservation_app is called.
     */
    public Reservations(){
    }

    // Getters :

    public int getId_reservation_app() {
        return id_reservation_app;
    }

    public int getId_reservation() {
        return id_reservation;
    }

    public float getHdeb_reservation() {
        return hdeb_reservation;
    }

    public float getHfin_reservation() {
        return hfin_reservation;
    }

    public long getDt_reservation() {
        return dt_reservation;
    }

    public long getDt_clique_reservation() {
        return dt_clique_reservation;
    }

    public long getDt_entree_reservation() {
        return dt_entree_reservation;
    }

    public long getDt_sortie_reservation() {
        return dt_sortie_reservation;
    }

    public int getPresence_reservation() {
        return presence_reservation;
    }

    public int getSurplus_reservation() {
        return surplus_reservation;
    }

    public int getFlag_reservation() {
        return flag_reservation;
    }

    public int getId_reservationdetail_reservation() {
        return id_reservationdetail_reservation;
    }

    public int getId_enfant_reservation() {
        return id_enfant_reservation;
    }

    /**
     * Returns Integer by autoboxing a primitive int field, so the result is never null, and a
     * stored 0 comes back as 0. Two results compared with == match by identity, which is
     * guaranteed only inside the Integer cache range of -128 to 127.
     */
    public Integer getId_decoupagejour_reservation() {
        return id_decoupagejour_reservation;
    }

    public int getId_centre_reservation() {
        return id_centre_reservation;
    }

    public int getId_reservationtype_reservation() {
        return id_reservationtype_reservation;
    }

    /**
     * Boxed the same way as getId_decoupagejour_reservation: the result is never null and carries
     * the same == caveat outside -128 to 127.
     */
    public Integer getMoment_reservation() {
        return moment_reservation;
    }

    public int getId_typeabsence_reservation() {
        return id_typeabsence_reservation;
    }

    //Setters :

    public void setId_reservation_app(int id_reservation_app) {
        this.id_reservation_app = id_reservation_app;
    }

    public void setId_reservation(int id_reservation) {
        this.id_reservation = id_reservation;
    }

    public void setHdeb_reservation(float hdeb_reservation) {
        this.hdeb_reservation = hdeb_reservation;
    }

    public void setHfin_reservation(float hfin_reservation) {
        this.hfin_reservation = hfin_reservation;
    }

    public void setDt_reservation(long dt_reservation) {
        this.dt_reservation = dt_reservation;
    }

    public void setDt_clique_reservation(long dt_clique_reservation) {
        this.dt_clique_reservation = dt_clique_reservation;
    }

    public void setDt_entree_reservation(long dt_entree_reservation) {
        this.dt_entree_reservation = dt_entree_reservation;
    }

    public void setDt_sortie_reservation(long dt_sortie_reservation) {
        this.dt_sortie_reservation = dt_sortie_reservation;
    }

    public void setPresence_reservation(int presence_reservation) {
        this.presence_reservation = presence_reservation;
    }

    public void setSurplus_reservation(int surplus_reservation) {
        this.surplus_reservation = surplus_reservation;
    }

    public void setFlag_reservation(int flag_reservation) {
        this.flag_reservation = flag_reservation;
    }

    public void setId_reservationdetail_reservation(int id_reservationdetail_reservation) {
        this.id_reservationdetail_reservation = id_reservationdetail_reservation;
    }

    public void setId_enfant_reservation(int id_enfant_reservation) {
        this.id_enfant_reservation = id_enfant_reservation;
    }

    public void setId_decoupagejour_reservation(int id_decoupagejour_reservation) {
        this.id_decoupagejour_reservation = id_decoupagejour_reservation;
    }

    public void setId_centre_reservation(int id_centre_reservation) {
        this.id_centre_reservation = id_centre_reservation;
    }

    public void setId_reservationtype_reservation(int id_reservationtype_reservation) {
        this.id_reservationtype_reservation = id_reservationtype_reservation;
    }

    public void setMoment_reservation(int moment_reservation) {
        this.moment_reservation = moment_reservation;
    }

    public void setId_typeabsence_reservation(int id_typeabsence_reservation) {
        this.id_typeabsence_reservation = id_typeabsence_reservation;
    }
}
