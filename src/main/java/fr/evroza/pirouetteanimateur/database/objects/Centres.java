/*
 * Defines the "centres" table and holds the values of one of its rows. The static constants supply
 * the table name, each column name and the CREATE statement built from them, so queries written
 * with these constants stay in step with the schema. The instance fields match the columns one for
 * one. They are read and written only through getters and setters that store values as given, with
 * no checks or conversion.
 */
package fr.evroza.pirouetteanimateur.database.objects;

import java.io.Serializable;

public class Centres implements Serializable
{
    public static final String TABLE_CENTRES = "centres";
    public static final String ID_CENTRE = "id_centre";
    public static final String NOM_CENTRE = "nom_centre";
    public static final String HEUREMATINDEBUT_CENTRE = "heurematindebut_centre";
    public static final String HEUREMATINFIN_CENTRE = "heurematinfin_centre";
    public static final String HEURESOIRDEBUT_CENTRE = "heuresoirdebut_centre";
    public static final String HEURESOIRFIN_CENTRE = "heuresoirfin_centre";
    public static final String HEURESOIRDEBUTMERCREDI_CENTRE = "heuresoirdebutmercredi_centre";
    /**
     * IF NOT EXISTS makes the statement do nothing once the table exists, so it can run on every
     * start. It also means a column added here never reaches a table that was already created. All
     * five hour columns are VARCHAR(50), so hours are kept as text and nothing here checks their
     * format.
     */
    public static final String CREATE_TABLE_CENTRES =
            "CREATE TABLE IF NOT EXISTS " +
                    TABLE_CENTRES + " ( "
                    + ID_CENTRE + " INTEGER primary key, "
                    + NOM_CENTRE + " VARCHAR(50), "
                    + HEUREMATINDEBUT_CENTRE + " VARCHAR(50), "
                    + HEUREMATINFIN_CENTRE + " VARCHAR(50), "
                    + HEURESOIRDEBUT_CENTRE + " VARCHAR(50), "
                    + HEURESOIRFIN_CENTRE + " VARCHAR(50), "
                    + HEURESOIRDEBUTMERCREDI_CENTRE + " VARCHAR(50) );";
    private int id_centre;
    private String nom_centre;
    /**
     * The five hour fields are Strings that hold whatever text their columns store. No setter
     * parses them or checks their range, so an empty or malformed value passes through unchanged.
     */
    private String heurematindebut_centre;
    private String heurematinfin_centre;
    private String heuresoirdebut_centre;
    private String heuresoirfin_centre;
    private String heuresoirdebutmercredi_centre;

    public int getId_centre()
    {
        return id_centre;
    }

    public String getNom_centre()
    {
        return nom_centre;
    }

    public String getHeurematindebut_centre()
    {
        return heurematindebut_centre;
    }

    public String getHeurematinfin_centre()
    {
        return heurematinfin_centre;
    }

    public String getHeuresoirdebut_centre()
    {
        return heuresoirdebut_centre;
    }

    public String getHeuresoirfin_centre()
    {
        return heuresoirfin_centre;
    }

    public String getHeuresoirdebutmercredi_centre()
    {
        return heuresoirdebutmercredi_centre;
    }

    public void setId_centre(final int id_centre)
    {
        this.id_centre = id_centre;
    }

    public void setNom_centre(final String nom_centre)
    {
        this.nom_centre = nom_centre;
    }

    public void setHeurematindebut_centre(final String heurematindebut_centre)
    {
        this.heurematindebut_centre = heurematindebut_centre;
    }

    public void setHeurematinfin_centre(final String heurematinfin_centre)
    {
        this.heurematinfin_centre = heurematinfin_centre;
    }

    public void setHeuresoirdebut_centre(final String heuresoirdebut_centre)
    {
        this.heuresoirdebut_centre = heuresoirdebut_centre;
    }

    public void setHeuresoirfin_centre(final String heuresoirfin_centre)
    {
        this.heuresoirfin_centre = heuresoirfin_centre;
    }

    public void setHeuresoirdebutmercredi_centre(final String heuresoirdebutmercredi_centre)
    {
        this.heuresoirdebutmercredi_centre = heuresoirdebutmercredi_centre;
    }
}
