/*
 * Defines the "centresservices" table, which pairs an id_centre value with an id_service value
 * under its own row id, and holds one row's values. The constants give the names and the CREATE
 * statement, and the fields and accessors carry the three integers unchanged.
 */
package fr.evroza.pirouetteanimateur.database.objects;

import java.io.Serializable;

public class CentresServices implements Serializable
{
    public static final String TABLE_CENTRESSERVICES = "centresservices";
    public static final String ID_CENTRESERVICE = "id_centreservice";
    public static final String ID_CENTRE_CENTRESERVICE = "id_centre_centreservice";
    public static final String ID_SERVICE_CENTRESERVICE = "id_service_centreservice";
    /**
     * The row id uses AUTOINCREMENT, so the database assigns it on insert. The two pairing columns
     * have no unique or reference constraint, so duplicate pairs are accepted.
     */
    public static final String CREATE_TABLE_CENTRESSERVICES =
            "CREATE TABLE IF NOT EXISTS " +
                    TABLE_CENTRESSERVICES + " ( "
                    + ID_CENTRESERVICE + " INTEGER primary key AUTOINCREMENT, "
                    + ID_CENTRE_CENTRESERVICE + " INTEGER, "
                    + ID_SERVICE_CENTRESERVICE + " INTEGER);";
    private int id_centreservice;
    private int id_centre_centreservice;
    private int id_service_centreservice;

    public int getId_centreservice()
    {
        return id_centreservice;
    }

    public int getId_centre_centreservice()
    {
        return id_centre_centreservice;
    }

    public int getId_service_centreservice()
    {
        return id_service_centreservice;
    }

    public void setId_centreservice(final int id_centreservice)
    {
        this.id_centreservice = id_centreservice;
    }

    public void setId_centre_centreservice(final int id_centre_centreservice)
    {
        this.id_centre_centreservice = id_centre_centreservice;
    }

    public void setId_service_centreservice(final int id_service_centreservice)
    {
        this.id_service_centreservice = id_service_centreservice;
    }
}
