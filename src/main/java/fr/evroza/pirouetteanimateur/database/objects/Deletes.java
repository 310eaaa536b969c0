/*
 * Defines the "deletes" table and holds one row's two integers, its own id and a reservation id,
 * through plain accessors.
 */
package fr.evroza.pirouetteanimateur.database.objects;

import java.io.Serializable;

public class Deletes implements Serializable
{
    public static final String TABLE_DELETE = "deletes";
    public static final String ID_DELETE = "id_delete";
    public static final String ID_RESERVATION_DELETE = "id_reservation_delete";
    /**
     * This statement has no IF NOT EXISTS, so running it on a database that already has the table
     * fails. It must run only when the table is absent.
     */
    public static final String CREATE_TABLE_DELETE = "CREATE TABLE " + TABLE_DELETE + " ( "
            + ID_DELETE + " INTEGER PRIMARY KEY , "
            + ID_RESERVATION_DELETE + " INTEGER );";
    private int id_delete;
    private int id_reservation_delete;

    public int getId_delete()
    {
        return id_delete;
    }

    public int getId_reservation_delete()
    {
        return id_reservation_delete;
    }

    public void setId_delete(final int id_delete)
    {
        this.id_delete = id_delete;
    }

    public void setId_reservation_delete(final int id_reservation_delete)
    {
        this.id_reservation_delete = id_reservation_delete;
    }
}
