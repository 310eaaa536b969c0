package fr.evroza.pirouetteanimateur;

import android.app.AlertDialog;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import fr.evroza.pirouetteanimateur.activites.GestionFragment;
import fr.evroza.pirouetteanimateur.database.objects.Deletes;
import fr.evroza.pirouetteanimateur.database.objects.Reservations;
import fr.evroza.pirouetteanimateur.util.DateUtil;
import fr.evroza.pirouetteanimateur.util.PointageUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Job 5 (envoi des modifications) et les règles de l'envoi. */
@RunWith(RobolectricTestRunner.class)
public class EnvoiTest {

    @Before
    public void preparer() throws Exception {
        Outils.preparer();
    }

    /** Job 5 : un pointage fait dans la liste est envoyé, appliqué par le serveur et revient au téléchargement. */
    @Test
    public void unPointageEnvoyeRevientDuServeur() throws Exception {
        GestionFragment gestion = Outils.synchroniser();

        // Chloé Petit, prévue sur M1 (réservation 7) : un appui la passe présente
        Button m1 = bouton(gestion, "Chloé PETIT", "M1");
        m1.performClick();
        assertEquals(1, valeur("presence_reservation", 7));
        assertEquals(1, valeur("flag_reservation", 7));

        Outils.synchroniserParLeMenu(gestion);
        // La base a été vidée puis rechargée du serveur : la présence vient de lui, sans marque d'envoi
        assertEquals(1, valeur("presence_reservation", 7));
        assertEquals(0, valeur("flag_reservation", 7));
    }

    /** creerJsonReservations : un surplus part avec l'id 0 et le moment de son découpage, un delete avec l'id du détail ; le serveur les applique. */
    @Test
    public void leJsonPorteSurplusEtDeletesQueLeServeurApplique() throws Exception {
        GestionFragment gestion = Outils.synchroniser();
        long aujourdhui = DateUtil.dateStringToLong(DateUtil.dateLongToString(DateUtil.getCurrentDateLong()));

        // Inès Leroy ajoutée en surplus sur le repas (découpage 13, moment 2) du centre 1
        Reservations surplus = new Reservations();
        surplus.setId_reservation(0);
        surplus.setId_reservationdetail_reservation(0);
        surplus.setId_centre_reservation(1);
        surplus.setId_enfant_reservation(5);
        surplus.setId_decoupagejour_reservation(13);
        surplus.setId_reservationtype_reservation(1);
        surplus.setDt_reservation(aujourdhui);
        surplus.setPresence_reservation(1);
        surplus.setSurplus_reservation(1);
        surplus.setFlag_reservation(1);
        Outils.base().addReservation(surplus);
        // Le surplus de Tom Moreau (détail 15) retiré
        Deletes delete = new Deletes();
        delete.setId_reservation_delete(15);
        Outils.base().addDelete(delete);

        String chemin = PointageUtil.creerJsonReservations(Outils.base().getAllReservationsForSend(),
                Outils.base().getAllDeletesForSend(), Outils.base());
        JSONObject json = new JSONObject(new String(Files.readAllBytes(new File(chemin).toPath()), StandardCharsets.UTF_8));
        assertEquals(1, json.getJSONArray("reservations").length());
        JSONObject envoyee = json.getJSONArray("reservations").getJSONObject(0);
        assertEquals(0, envoyee.getInt("id_reservationdetail_reservation"));
        assertEquals(5, envoyee.getInt("id_enfant_reservation"));
        assertEquals(1, envoyee.getInt("surplus_reservation"));
        assertEquals(2, envoyee.getInt("id_moment_decoupagejour"));
        assertEquals(aujourdhui, envoyee.getLong("dt_reservation"));
        assertEquals(1, json.getJSONArray("deletes").length());
        assertEquals(15, json.getJSONArray("deletes").getJSONObject(0).getInt("id_reservation_delete"));

        Outils.synchroniserParLeMenu(gestion);
        // Le surplus revient avec un id de détail donné par le serveur, le delete a retiré le détail 15
        try (Cursor c = Outils.base().getReadableDatabase().rawQuery("SELECT id_reservationdetail_reservation, surplus_reservation"
                + " FROM reservations WHERE id_enfant_reservation = 5 AND id_decoupagejour_reservation = 13", null)) {
            assertTrue(c.moveToFirst());
            assertTrue(c.getInt(0) > 0);
            assertEquals(1, c.getInt(1));
        }
        assertEquals(-1, valeur("presence_reservation", 15));
        assertFalse(new File(chemin).exists());
    }

    /** SendFichierAsync : un envoi refusé (client inconnu : 500) garde les pointages ; l'envoi suivant repart de la base. */
    @Test
    public void unEnvoiRefuseGardeLesPointagesPourLeSuivant() throws Exception {
        GestionFragment gestion = Outils.synchroniser();
        long premiere = Outils.base().getLastSynchronisation().getDt_synchronisation();
        executer("UPDATE users SET id_client_user = 99");
        executer("UPDATE reservations SET presence_reservation = 1, flag_reservation = 1 WHERE id_reservationdetail_reservation = 7");

        Toolbar toolbar = gestion.findViewById(R.id.toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.action_synchroniser, 0);
        Outils.cliquer(Outils.dialogue(), AlertDialog.BUTTON_POSITIVE);
        Outils.attendre(() -> gestion.getString(R.string.majencours_envoi_erreur).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(Outils.enCours(gestion));
        assertEquals(premiere, Outils.base().getLastSynchronisation().getDt_synchronisation());
        assertEquals(1, valeur("flag_reservation", 7));

        // Un second pointage avant de réessayer : l'envoi suivant porte les deux
        executer("UPDATE users SET id_client_user = 1");
        executer("UPDATE reservations SET presence_reservation = 0, flag_reservation = 1 WHERE id_reservationdetail_reservation = 9");
        Outils.synchroniserParLeMenu(gestion);
        assertEquals(1, valeur("presence_reservation", 7));
        assertEquals(0, valeur("presence_reservation", 9));
        assertTrue(Outils.base().getAllReservationsForSend().isEmpty());
    }

    private static void executer(String sql) {
        Outils.base().getWritableDatabase().execSQL(sql);
    }

    /** Le bouton de découpage (texte code) de la ligne de l'enfant nommé, une fois la liste dessinée. */
    private static Button bouton(GestionFragment gestion, String enfant, String code) throws Exception {
        Button[] trouve = new Button[1];
        Outils.attendre(() -> {
            RecyclerView liste = gestion.findViewById(R.id.recyclerViewPointage);
            for (int i = 0; i < liste.getChildCount(); i++) {
                View ligne = liste.getChildAt(i);
                TextView nom = ligne.findViewById(R.id.textViewLigne1);
                ViewGroup boutons = ligne.findViewById(R.id.layoutBoutons);
                for (int j = 0; nom.getText().toString().equals(enfant) && j < boutons.getChildCount(); j++) {
                    Button b = (Button) boutons.getChildAt(j);
                    if (code.equals(b.getText().toString())) {
                        trouve[0] = b;
                    }
                }
            }
            return trouve[0] != null;
        });
        return trouve[0];
    }

    private static int valeur(String colonne, int idDetail) {
        try (Cursor c = Outils.base().getReadableDatabase().rawQuery(
                "SELECT " + colonne + " FROM reservations WHERE id_reservationdetail_reservation = ?",
                new String[]{String.valueOf(idDetail)})) {
            return c.moveToFirst() ? c.getInt(0) : -1;
        }
    }
}
