/*
 * Defines the "nouvellesphotos" table and holds one row's two values, an id_enfant value and a dt
 * value, through plain accessors.
 */
package fr.evroza.pirouetteanimateur.database.objects;

import java.io.Serializable;

public class NouvellesPhotos implements Serializable
{
    public static final String TABLE_NOUVELLESPHOTOS = "nouvellesphotos";
    public static final String ID_ENFANT_NOUVELLEPHOTO = "id_enfant_nouvellephoto";
    public static final String DT_NOUVELLEPHOTO = "dt_nouvelle_photo";
    /**
     * The id_enfant column is the primary key, so the table holds at most one row per id, and a
     * second insert with the same id conflicts. The column name "dt_nouvelle_photo" has an
     * underscore that the field name dt_nouvellephoto lacks.
     */
    public static final String CREATE_TABLE_NOUVELLEPHOTO =
            "CREATE TABLE IF NOT EXISTS " +
                    TABLE_NOUVELLESPHOTOS + " ( "
                    + ID_ENFANT_NOUVELLEPHOTO + " INTEGER primary key, "
                    + DT_NOUVELLEPHOTO + " INTEGER);";
    private int id_enfant_nouvellephoto;
    private long dt_nouvellephoto;

    public int getId_enfant_nouvellephoto()
    {
        return id_enfant_nouvellephoto;
    }

    public long getDt_nouvellephoto()
    {
        return dt_nouvellephoto;
    }

    public void setId_enfant_nouvellephoto(final int id_enfant_nouvellephoto)
    {
        this.id_enfant_nouvellephoto = id_enfant_nouvellephoto;
    }

    public void setDt_nouvellephoto(final long dt_nouvellephoto)
    {
        this.dt_nouvellephoto = dt_nouvellephoto;
    }
}
