/*
 * Defines the "decoupagesjours" table and holds the values of one of its rows. The constants give
 * the table name, thirteen column names and the CREATE statement built from them, and the fields
 * and accessors match those columns one for one. Most id columns are INTEGER with int fields, but
 * id_decoupagejour_decoupagejour and the two ids_ columns are text with String fields, so each
 * value must be read with the type of its column. Nothing here validates or converts values.
 */
package fr.evroza.pirouetteanimateur.database.objects;

import java.io.Serializable;

public class DecoupagesJours implements Serializable
{
    public static final String TABLE_DECOUPAGESJOURS = "decoupagesjours";
    public static final String ID_DECOUPAGEJOUR = "id_decoupagejour";
    public static final String NOM_DECOUPAGEJOUR = "nom_decoupagejour";
    public static final String CODE_DECOUPAGEJOUR = "code_decoupagejour";
    public static final String NOM_MOMENT_DECOUPAGEJOUR = "nom_moment_decoupagejour";
    public static final String ORDRE_DECOUPAGEJOUR = "ordre_decoupagejour";
    public static final String ID_DECOUPAGEJOUR_DECOUPAGEJOUR = "id_decoupagejour_decoupagejour";
    public static final String ID_MOMENT_DECOUPAGEJOUR = "id_moment_decoupagejour";
    public static final String ID_CENTRE_DECOUPAGEJOUR = "id_centre_decoupagejour";
    public static final String ID_RESERVATIONTYPE_DECOUPAGEJOUR = "id_reservationtype_decoupagejour";
    public static final String IDS_JOUR_DECOUPAGEJOUR = "ids_jour_decoupagejour";
    public static final String IDS_ECOLE_DECOUPAGEJOUR = "ids_ecole_decoupagejour";
    public static final String DT_DEB_DECOUPAGEJOUR = "dt_deb_decoupagejour";
    public static final String DT_FIN_DECOUPAGEJOUR = "dt_fin_decoupagejour";
    /**
     * Column order in the created table follows this string, not the order in which the name
     * constants are declared. For example, id_decoupagejour_decoupagejour is the second column and
     * nom_decoupagejour the third. Code that reads columns by position must follow this order,
     * while reading by the name constants avoids the issue. IF NOT EXISTS leaves an existing table
     * untouched, so edits here do not reach tables already created.
     */
    public static final String CREATE_TABLE_DECOUPAGESJOURS =
            "CREATE TABLE IF NOT EXISTS " +
                    TABLE_DECOUPAGESJOURS + " ( " +
                    ID_DECOUPAGEJOUR + " INTEGER primary key, " +
                    ID_DECOUPAGEJOUR_DECOUPAGEJOUR + " VARCHAR(20), " +
                    NOM_DECOUPAGEJOUR + " VARCHAR(20), " +
                    CODE_DECOUPAGEJOUR + " VARCHAR(5), " +
                    ID_MOMENT_DECOUPAGEJOUR + " INTEGER, " +
                    NOM_MOMENT_DECOUPAGEJOUR + " VARCHAR(20), " +
                    ORDRE_DECOUPAGEJOUR + " TINYINT(4), " +
                    ID_CENTRE_DECOUPAGEJOUR + " INTEGER, " +
                    ID_RESERVATIONTYPE_DECOUPAGEJOUR + " INTEGER, " +
                    IDS_JOUR_DECOUPAGEJOUR + " VARCHAR(20), " +
                    IDS_ECOLE_DECOUPAGEJOUR + " VARCHAR(20), " +
                    DT_DEB_DECOUPAGEJOUR + " INTEGER, " +
                    DT_FIN_DECOUPAGEJOUR + " INTEGER);";
    /**
     * An object made with new and not yet filled holds 0 in every numeric field and null in every
     * String field.
     */
    private int id_decoupagejour;
    /**
     * Held as a String because its column is VARCHAR(20), unlike the other single id fields, which
     * are int.
     */
    private String id_decoupagejour_decoupagejour;
    private String nom_decoupagejour;
    private String code_decoupagejour;
    private int id_moment_decoupagejour;
    private String nom_moment_decoupagejour;
    /**
     * The column is TINYINT(4) but the field is an int, and the setter does not limit the range.
     */
    private int ordre_decoupagejour;
    private int id_centre_decoupagejour;
    private int id_reservationtype_decoupagejour;
    /**
     * The ids_jour and ids_ecole values are kept as raw VARCHAR(20) text. This class neither
     * splits nor checks them.
     */
    private String ids_jour_decoupagejour;
    private String ids_ecole_decoupagejour;
    /**
     * The start and end values are longs to match their INTEGER columns. Nothing here keeps the
     * start before the end, and an unset object holds 0 for both.
     */
    private long dt_deb_decoupagejour;
    private long dt_fin_decoupagejour;

    public int getId_decoupagejour()
    {
        return id_decoupagejour;
    }

    public String getNom_decoupagejour()
    {
        return nom_decoupagejour;
    }

    public String getCode_decoupagejour()
    {
        return code_decoupagejour;
    }

    public String getNom_moment_decoupagejour()
    {
        return nom_moment_decoupagejour;
    }

    public int getOrdre_decoupagejour()
    {
        return ordre_decoupagejour;
    }

    public String getId_decoupagejour_decoupagejour()
    {
        return id_decoupagejour_decoupagejour;
    }

    public int getId_moment_decoupagejour()
    {
        return id_moment_decoupagejour;
    }

    public int getId_centre_decoupagejour()
    {
        return id_centre_decoupagejour;
    }

    public int getId_reservationtype_decoupagejour()
    {
        return id_reservationtype_decoupagejour;
    }

    public String getIds_jour_decoupagejour()
    {
        return ids_jour_decoupagejour;
    }

    public String getIds_ecole_decoupagejour()
    {
        return ids_ecole_decoupagejour;
    }

    public long getDt_deb_decoupagejour()
    {
        return dt_deb_decoupagejour;
    }

    public long getDt_fin_decoupagejour()
    {
        return dt_fin_decoupagejour;
    }

    public void setId_decoupagejour(final int id_decoupagejour)
    {
        this.id_decoupagejour = id_decoupagejour;
    }

    public void setNom_decoupagejour(final String nom_decoupagejour)
    {
        this.nom_decoupagejour = nom_decoupagejour;
    }

    public void setCode_decoupagejour(final String code_decoupagejour)
    {
        this.code_decoupagejour = code_decoupagejour;
    }

    public void setNom_moment_decoupagejour(final String nom_moment_decoupagejour)
    {
        this.nom_moment_decoupagejour = nom_moment_decoupagejour;
    }

    public void setOrdre_decoupagejour(final int ordre_decoupagejour)
    {
        this.ordre_decoupagejour = ordre_decoupagejour;
    }

    public void setId_decoupagejour_decoupagejour(final String id_decoupagejour_decoupagejour)
    {
        this.id_decoupagejour_decoupagejour = id_decoupagejour_decoupagejour;
    }

    public void setId_moment_decoupagejour(final int id_moment_decoupagejour)
    {
        this.id_moment_decoupagejour = id_moment_decoupagejour;
    }

    public void setId_centre_decoupagejour(final int id_centre_decoupagejour)
    {
        this.id_centre_decoupagejour = id_centre_decoupagejour;
    }

    public void setId_reservationtype_decoupagejour(final int id_reservationtype_decoupagejour)
    {
        this.id_reservationtype_decoupagejour = id_reservationtype_decoupagejour;
    }

    public void setIds_jour_decoupagejour(final String ids_jour_decoupagejour)
    {
        this.ids_jour_decoupagejour = ids_jour_decoupagejour;
    }

    public void setIds_ecole_decoupagejour(final String ids_ecole_decoupagejour)
    {
        this.ids_ecole_decoupagejour = ids_ecole_decoupagejour;
    }

    public void setDt_deb_decoupagejour(final long dt_deb_decoupagejour)
    {
        this.dt_deb_decoupagejour = dt_deb_decoupagejour;
    }

    public void setDt_fin_decoupagejour(final long dt_fin_decoupagejour)
    {
        this.dt_fin_decoupagejour = dt_fin_decoupagejour;
    }
}
