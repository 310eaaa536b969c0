/*
 * Defines the "enfants" table and holds the values of one of its rows. The constants give the
 * table name, sixteen column names and the CREATE statement, and the sixteen fields and their
 * accessors match those columns, storing values as given. Several column names differ from their
 * field names. Code that maps a row to this object must therefore use the constants rather than
 * the field names.
 */
package fr.evroza.pirouetteanimateur.database.objects;

import java.io.Serializable;

public class Enfants implements Serializable
{
    public static final String TABLE_ENFANTS = "enfants";
    public static final String ID_ENFANT = "id_enfant";
    public static final String PRENOM_ENFANT = "prenom_enfant";
    public static final String NOM_ENFANT = "nom_enfant";
    public static final String CLASSE_ENFANT = "classe_enfant";
    public static final String GENRE_ENFANT = "genre_enfant";
    public static final String DT_NAISSANCE_ENFANT = "dt_naissance_enfant";
    public static final String JSON_DATA_ENFANT = "json_data_enfant";
    public static final String PRENOM_ADHERENT_ENFANT = "prenom_adherent_enfant";
    public static final String NOM_ADHERENT_ENFANT = "nom_adherent_enfant";
    public static final String ID_ADHERENT_ENFANT = "id_adherent_enfant";
    public static final String GENRE_ADHERENT_ENFANT = "genre_adherent_enfant";
    public static final String VIGILANCE_ENFANT = "vigilance_enfant";
    public static final String ID_ECOLE = "id_ecole";
    /**
     * These two constant names end in _ENFANT, but their values, "type_classe" and
     * "ordretype_classe", do not. The values also differ from the field names type_classe_enfant
     * and ordre_type_classe_enfant.
     */
    public static final String TYPE_CLASSE_ENFANT = "type_classe";
    public static final String ORDRE_TYPE_CLASSE_ENFANT = "ordretype_classe";
    public static final String RENTRER_SEUL_ENFANT = "rentrer_seul_enfant";
    /**
     * Only vigilance_enfant and id_ecole have a DEFAULT, so an insert that omits them stores 0,
     * while any other omitted column is stored as NULL. Column order follows this string, so
     * id_adherent_enfant comes before prenom_adherent_enfant even though its constant is declared
     * after it.
     */
    public static final String CREATE_TABLE_ENFANTS =
            "CREATE TABLE IF NOT EXISTS " +
                    TABLE_ENFANTS + " ( "
                    + ID_ENFANT + " INTEGER primary key, "
                    + PRENOM_ENFANT + " VARCHAR(50), "
                    + NOM_ENFANT + " VARCHAR(50), "
                    + CLASSE_ENFANT + " VARCHAR(3), "
                    + GENRE_ENFANT + " TINYINT(1), "
                    + DT_NAISSANCE_ENFANT + " INTEGER, "
                    + JSON_DATA_ENFANT + " TEXT, "
                    + ID_ADHERENT_ENFANT + " INTEGER, "
                    + PRENOM_ADHERENT_ENFANT + " VARCHAR(50), "
                    + NOM_ADHERENT_ENFANT + " VARCHAR(50), "
                    + GENRE_ADHERENT_ENFANT + " TINYINT(1), "
                    + VIGILANCE_ENFANT + " TINYINT(1) DEFAULT 0, "
                    + ID_ECOLE + " INTEGER DEFAULT 0, "
                    + TYPE_CLASSE_ENFANT + " VARCHAR(50), "
                    + ORDRE_TYPE_CLASSE_ENFANT + " INTEGER, "
                    + RENTRER_SEUL_ENFANT + " TINYINT(1));";
    private int id_enfant;
    private String prenom_enfant;
    private String nom_enfant;
    /**
     * The column is VARCHAR(3), and the setter does not enforce that width.
     */
    private String classe_enfant;
    /**
     * The genre, vigilance and rentrer_seul values come from TINYINT(1) columns and are held as
     * ints. Nothing here limits them to 0 or 1.
     */
    private int genre_enfant;
    /**
     * Held as a long to match the INTEGER column. This class does not fix its unit.
     */
    private long dt_naissance_enfant;
    /**
     * The TEXT column is carried as an opaque String. This class neither parses it nor validates
     * it as JSON.
     */
    private String json_data_enfant;
    private String prenom_adherent_enfant;
    private String nom_adherent_enfant;
    private int id_adherent_enfant;
    private int genre_adherent_enfant;
    private int vigilance_enfant;
    /**
     * A new object holds 0 here, the same value the column default gives a row inserted without
     * it.
     */
    private int id_ecole;
    private String type_classe_enfant;
    private int ordre_type_classe_enfant;
    private int rentrer_seul_enfant;

    public int getId_enfant()
    {
        return id_enfant;
    }

    public String getPrenom_enfant()
    {
        return prenom_enfant;
    }

    public String getNom_enfant()
    {
        return nom_enfant;
    }

    public String getClasse_enfant()
    {
        return classe_enfant;
    }

    public int getGenre_enfant()
    {
        return genre_enfant;
    }

    public long getDt_naissance_enfant()
    {
        return dt_naissance_enfant;
    }

    public String getJson_data_enfant()
    {
        return json_data_enfant;
    }

    public String getPrenom_adherent_enfant() { return prenom_adherent_enfant; }

    public String getNom_adherent_enfant() { return nom_adherent_enfant; }

    public int getId_adherent_enfant() { return id_adherent_enfant; }

    public int getGenre_adherent_enfant() { return genre_adherent_enfant; }

    public int getVigilance_enfant() { return vigilance_enfant; }

    public int getId_ecole()
    {
        return id_ecole;
    }

    public String getType_classe_enfant()
    {
        return type_classe_enfant;
    }

    public int getOrdre_type_classe_enfant()
    {
        return ordre_type_classe_enfant;
    }

    public int getRentrer_seul_enfant()
    {
        return rentrer_seul_enfant;
    }

    public void setId_enfant(final int id_enfant)
    {
        this.id_enfant = id_enfant;
    }

    public void setPrenom_enfant(final String prenom_enfant)
    {
        this.prenom_enfant = prenom_enfant;
    }

    public void setNom_enfant(final String nom_enfant)
    {
        this.nom_enfant = nom_enfant;
    }

    public void setClasse_enfant(final String classe_enfant)
    {
        this.classe_enfant = classe_enfant;
    }

    public void setGenre_enfant(final int genre_enfant)
    {
        this.genre_enfant = genre_enfant;
    }

    public void setDt_naissance_enfant(final long dt_naissance_enfant)
    {
        this.dt_naissance_enfant = dt_naissance_enfant;
    }

    public void setJson_data_enfant(final String json_data_enfant)
    {
        this.json_data_enfant = json_data_enfant;
    }

    public void setPrenom_adherent_enfant(final String prenom_adherent_enfant) {
        this.prenom_adherent_enfant = prenom_adherent_enfant;
    }

    public void setNom_adherent_enfant(final String nom_adherent_enfant) {
        this.nom_adherent_enfant = nom_adherent_enfant;
    }

    public void setId_adherent_enfant(final int id_adherent_enfant) {
        this.id_adherent_enfant = id_adherent_enfant;
    }

    public void setGenre_adherent_enfant(final int genre_adherent_enfant) {
        this.genre_adherent_enfant = genre_adherent_enfant;
    }

    public void setVigilance_enfant(final int vigilance_enfant) { this.vigilance_enfant = vigilance_enfant; }

    public void setId_ecole(final int id_ecole)
    {
        this.id_ecole = id_ecole;
    }

    public void setType_classe_enfant(final String type_classe_enfant)
    {
        this.type_classe_enfant = type_classe_enfant;
    }

    public void setOrdre_type_classe_enfant(final int ordre_type_classe_enfant)
    {
        this.ordre_type_classe_enfant = ordre_type_classe_enfant;
    }

    public void setRentrer_seul_enfant(final int rentrer_seul_enfant)
    {
        this.rentrer_seul_enfant = rentrer_seul_enfant;
    }
}
