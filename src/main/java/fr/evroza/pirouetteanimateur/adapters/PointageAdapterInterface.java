package fr.evroza.pirouetteanimateur.adapters;

import fr.evroza.pirouetteanimateur.database.objects.Reservations;

import java.util.List;

/**
 * Gives access to the reservation list an adapter currently shares with its rows.
 */
public interface PointageAdapterInterface {
    /**
     * Permet d'obtenir la liste des réservations
     */
    public List<Reservations> getAllReservations();
}
