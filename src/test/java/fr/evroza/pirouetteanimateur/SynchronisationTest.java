/*
 * Robolectric tests of the download synchronisation, of the reset, and of DecompressAsync and
 * MiseAJour called directly. Most tests start from a synchronised screen and change the local
 * database through raw SQL. They then trigger a path from the toolbar menu or the drawer and poll
 * with Outils.attendre until a condition holds: usually a newer synchronisation date with nothing
 * in progress, or a given toast. The private helpers all read the same database through
 * Outils.base(). derniereSynchro returns the last synchronisation time, which is both the baseline
 * for waiting and the source of the expected menu title. presence and compter read raw rows. The
 * last test runs MiseAJour in both of its modes: true with a folder of child files, false with one
 * global JSON file.
 */
package fr.evroza.pirouetteanimateur;

import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
import android.os.Environment;
import android.support.v7.widget.Toolbar;
import android.widget.EditText;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import fr.evroza.pirouetteanimateur.activites.GestionFragment;
import fr.evroza.pirouetteanimateur.asyncTasks.DecompressAsync;
import fr.evroza.pirouetteanimateur.database.MiseAJour;
import fr.evroza.pirouetteanimateur.database.objects.Users;
import fr.evroza.pirouetteanimateur.util.DateUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Jobs 4 (synchronisation descendante) et 14 (remise à zéro), et les règles du téléchargement. */
@RunWith(RobolectricTestRunner.class)
public class SynchronisationTest {

    @Before
    public void preparer() throws Exception {
        Outils.preparer();
    }

    /** Job 4 : le menu puis le tiroir relancent le téléchargement ; la base reprend les données du serveur. */
    @Test
    public void leMenuEtLeTiroirRetelechargentLesDonneesDuServeur() throws Exception {
        GestionFragment gestion = Outils.synchroniser();
        long premiere = derniereSynchro();
        // After a download, the synchronise menu item shows the time of the last synchronisation.
        assertEquals(titreAttendu(gestion, premiere), titreMenu(gestion));

        // Une modification locale qui n'est pas à envoyer : le téléchargement l'écrase
        executer("UPDATE reservations SET presence_reservation = 0 WHERE id_reservationdetail_reservation = 7");
        Outils.synchroniserParLeMenu(gestion);
        // Presence 0 written locally becomes 9 again, the value downloaded for detail 7.
        assertEquals(9, presence(7));
        // This newer time becomes the baseline that the drawer's download must pass.
        long deuxieme = derniereSynchro();
        assertEquals(titreAttendu(gestion, deuxieme), titreMenu(gestion));

        // Le tiroir : même demande de confirmation, même téléchargement
        executer("DELETE FROM enfants");
        Outils.tiroir(gestion, R.id.nav_synchroniser);
        Outils.attendre(() -> Outils.dialogue().isShowing());
        Outils.cliquer(Outils.dialogue(), AlertDialog.BUTTON_POSITIVE);
        // Waits for a synchronisation time later than the second one, with no work left in
        // progress.
        attendreSynchro(gestion, deuxieme);
        assertEquals("Léa", Outils.base().getEnfantByID(1).getPrenom_enfant());
        assertEquals(6, Outils.base().getAllEnfantsByName(gestion, "").size());
    }

    /** Job 14 : un mauvais code garde la boîte avec une erreur ; le bon code retélécharge tout, sans envoyer. */
    @Test
    public void laRemiseAZeroDemandeLeCodePuisRetelechargeTout() throws Exception {
        GestionFragment gestion = Outils.synchroniser();
        long premiere = derniereSynchro();
        // Un pointage en attente d'envoi : la remise à zéro l'abandonne
        executer("UPDATE reservations SET presence_reservation = 1, flag_reservation = 1 WHERE id_reservationdetail_reservation = 7");

        Outils.tiroir(gestion, R.id.nav_raz);
        Outils.attendre(() -> Outils.dialogue().isShowing());
        AlertDialog boite = Outils.dialogue();
        EditText code = boite.findViewById(R.id.editTextCode);

        // A wrong code must leave the dialog open, put an error on the field and clear what was
        // typed.
        code.setText("9999");
        Outils.cliquer(boite, AlertDialog.BUTTON_POSITIVE);
        assertTrue(boite.isShowing());
        assertEquals("Code d'accès incorrect", String.valueOf(code.getError()));
        assertEquals("", code.getText().toString());

        code.setText(String.valueOf(Outils.PIN));
        Outils.cliquer(boite, AlertDialog.BUTTON_POSITIVE);
        // The right code closes the dialog. The download then puts presence 9 back for detail 7
        // and leaves no reservation waiting to be sent, so the pending local change was dropped
        // rather than sent.
        assertFalse(boite.isShowing());
        attendreSynchro(gestion, premiere);
        assertEquals(9, presence(7));
        assertTrue(Outils.base().getAllReservationsForSend().isEmpty());
    }

    /** Un téléchargement refusé (client inconnu du serveur : 404) : une erreur, ni synchronisation ni perte de données. */
    @Test
    public void unTelechargementEchoueNEnregistrePasDeSynchronisation() throws Exception {
        GestionFragment gestion = Outils.synchroniser();
        long premiere = derniereSynchro();
        // Client 99 has no data on the server side, so the download request fails.
        executer("UPDATE users SET id_client_user = 99");
        Outils.tiroir(gestion, R.id.nav_synchroniser);
        Outils.attendre(() -> Outils.dialogue().isShowing());
        Outils.cliquer(Outils.dialogue(), AlertDialog.BUTTON_POSITIVE);
        // La chaîne s'arrête sur un message, sans décompresser
        Outils.attendre(() -> gestion.getString(R.string.majencours_telechargement_erreur).equals(ShadowToast.getTextOfLatestToast())
                && !Outils.enCours(gestion));

        // Nothing changed: still 6 children, the same synchronisation time, an expiration still at
        // 0, and the same menu title.
        assertEquals(6, Outils.base().getAllEnfantsByName(gestion, "").size());
        assertEquals(premiere, derniereSynchro());
        assertEquals(0, Outils.base().getUser().getDt_expiration_user());
        assertEquals(titreAttendu(gestion, premiere), titreMenu(gestion));
    }

    /** Une archive tronquée : un message, la chaîne s'arrête et la base garde ses données. */
    @Test
    public void uneArchiveTronqueeNEffacePasLesDonnees() throws Exception {
        GestionFragment gestion = Outils.synchroniser();
        // The archive is written where the app keeps its synchronisation files on external
        // storage.
        File dossier = new File(Environment.getExternalStorageDirectory(), "pirouette/synchronisations");
        ByteArrayOutputStream octets = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(octets)) {
            zip.putNextEntry(new ZipEntry("enfants/enfant_1.txt"));
            // Random bytes, seeded for repeatability, barely compress, so the compressed entry
            // stays near 4000 bytes and cutting the archive in half lands inside its data.
            byte[] contenu = new byte[4000];
            new Random(1).nextBytes(contenu);
            zip.write(contenu);
        }
        File archive = new File(dossier, "download.zip");
        // Only the first half is written, so the entry is cut off and the end of the archive is
        // missing.
        Files.write(archive.toPath(), Arrays.copyOf(octets.toByteArray(), octets.size() / 2));

        ShadowToast.reset();
        new DecompressAsync(archive, dossier, gestion, 0).execute();
        // The failure must show the internal-problem toast and stop all work, while the 6 children
        // stay in the database.
        Outils.attendre(() -> gestion.getString(R.string.probleme_interne).equals(ShadowToast.getTextOfLatestToast())
                && !Outils.enCours(gestion));
        assertEquals(6, Outils.base().getAllEnfantsByName(gestion, "").size());
    }

    /** MiseAJour : fichiers enfants illisibles sautés, prénom et service vides gardés, dossier absent sans effet, sections globales nulles sautées, section absente bloquante. */
    @Test
    public void miseAJourSauteLesSectionsNullesEtSArreteSurUneAbsente() throws Exception {
        Context contexte = RuntimeEnvironment.getApplication();
        Users utilisateur = new Users();
        utilisateur.setId_client_user(1);
        utilisateur.setNbjoursajout_user(7);
        // The user must already exist: the global load updates it, as the number of days going
        // from 7 to 5 shows.
        Outils.base().addUser(utilisateur);

        // Mode enfants : le fichier illisible est sauté, l'autre est chargé, tous sont supprimés
        File enfants = new File(contexte.getCacheDir(), "enfants");
        enfants.mkdirs();
        JSONObject jean = new JSONObject().put("id_enfant", 1)
                .put("prenom_enfant", "jEAN").put("nom_enfant", "o'neil").put("classe_enfant", "CP")
                .put("genre_enfant", 1).put("dt_naissance_enfant", "2018-03-04").put("json_data_enfant", "{}")
                .put("prenom_adherent_enfant", "anne").put("nom_adherent_enfant", "o'neil")
                .put("id_adherent_enfant", 9).put("genre_adherent_enfant", 2).put("vigilance_enfant", 0)
                .put("id_ecole", 1).put("type_classe", "Elémentaire").put("ordretype_classe", 2)
                .put("rentrer_seul_enfant", 0);
        // Three files: a valid child, text that is not JSON, and a copy with id 3 and an empty
        // first name. jean.put changes jean itself, which is harmless because file 1 is already
        // written.
        ecrire(new File(enfants, "enfant_1.txt"), jean.toString());
        ecrire(new File(enfants, "enfant_2.txt"), "{illisible");
        ecrire(new File(enfants, "enfant_3.txt"), jean.put("id_enfant", 3).put("prenom_enfant", "").toString());
        // true selects the children mode: one JSON object per file in the folder.
        new MiseAJour(enfants, contexte, true);
        assertEquals("Jean", Outils.base().getEnfantByID(1).getPrenom_enfant());
        // Worked example: first name "jEAN" is stored as "Jean"; last name "o'neil" as "O NEIL",
        // upper case with the apostrophe turned into a space.
        assertEquals("O NEIL", Outils.base().getEnfantByID(1).getNom_enfant());
        assertEquals("", Outils.base().getEnfantByID(3).getPrenom_enfant());
        // Every file is removed from the folder, the unreadable one included.
        assertEquals(0, enfants.list().length);
        // Sans dossier, rien n'est effacé
        new MiseAJour(new File(contexte.getCacheDir(), "absent"), contexte, true);
        assertEquals("Jean", Outils.base().getEnfantByID(1).getPrenom_enfant());

        // Global : les sections à null sont sautées, la synchronisation et l'utilisateur sont enregistrés
        JSONObject global = new JSONObject()
                .put("centres", new JSONArray().put(centre(1)))
                .put("decoupagesjours", JSONObject.NULL)
                .put("reservations", JSONObject.NULL)
                .put("reservationstype", new JSONArray().put(new JSONObject().put("id_reservationtype", 1)
                        .put("type_reservationtype", "PERISCOLAIRE").put("typepointage_reservationtype", 1)
                        .put("id_service_reservationtype", 1).put("nom_service_reservationtype", "GARDERIE"))
                        .put(new JSONObject().put("id_reservationtype", 2).put("type_reservationtype", "AUTRE")
                                .put("typepointage_reservationtype", 1).put("id_service_reservationtype", 2)
                                .put("nom_service_reservationtype", "")))
                .put("centresservices", JSONObject.NULL)
                .put("vacances", JSONObject.NULL)
                .put("typesabsences", JSONObject.NULL)
                .put("dt_expiration_user", "2030-01-02")
                .put("nbjoursajout_user", 5);
        File fichier = new File(contexte.getCacheDir(), "global.json");
        ecrire(fichier, global.toString());
        // false selects the global mode: one JSON file of sections.
        new MiseAJour(fichier, contexte, false);
        // The file is deleted once read, and after the failed run below as well.
        assertFalse(fichier.exists());
        assertEquals(1, Outils.base().getAllCentres().size());
        // Service name "GARDERIE" becomes "Garderie", while an empty name stays "".
        assertEquals("Garderie", Outils.base().getReservationTypeByID(1).getNom_service_reservationtype());
        assertEquals("", Outils.base().getReservationTypeByID(2).getNom_service_reservationtype());
        assertEquals(1, compter("synchronisations"));
        // The expiration string is stored as milliseconds parsed with the pattern yyyy-MM-dd.
        assertEquals(DateUtil.dateStringToLong("2030-01-02", "yyyy-MM-dd"), Outils.base().getUser().getDt_expiration_user());
        assertEquals(5, Outils.base().getUser().getNbjoursajout_user());

        // Une section absente arrête le chargement avant la date de synchronisation
        global.put("centres", new JSONArray().put(centre(2))).put("reservationstype", new JSONArray())
                .put("nbjoursajout_user", 9).remove("vacances");
        ecrire(fichier, global.toString());
        new MiseAJour(fichier, contexte, false);
        assertFalse(fichier.exists());
        assertEquals(1, compter("synchronisations"));
        // The days to add stay at 5 and the synchronisation count at 1, so the 9 was never
        // applied.
        assertEquals(5, Outils.base().getUser().getNbjoursajout_user());
    }

    private static JSONObject centre(int id) throws Exception {
        // A centre as the global section expects it, with times written as HH:mm:ss strings.
        return new JSONObject().put("id_centre", id).put("nom_centre", "Centre " + id)
                .put("heurematindebut_centre", "07:30:00").put("heurematinfin_centre", "08:30:00")
                .put("heuresoirdebut_centre", "16:30:00").put("heuresoirfin_centre", "18:30:00")
                .put("heuresoirdebutmercredi_centre", "12:00:00");
    }

    private static String titreMenu(GestionFragment gestion) {
        Toolbar toolbar = gestion.findViewById(R.id.toolbar);
        return toolbar.getMenu().findItem(R.id.action_synchroniser).getTitle().toString();
    }

    private static String titreAttendu(GestionFragment gestion, long synchro) {
        // Fills the menu-title string resource with the time formatted as "EEE dd MMM à HH:mm", so
        // it matches the title only to the minute.
        return gestion.getString(R.string.derniere_synchronisation,
                DateUtil.dateLongToString(synchro, "EEE dd MMM \u00e0 HH:mm"));
    }

    private static long derniereSynchro() {
        // Needs at least one synchronisation row; each test calls it only after a download.
        return Outils.base().getLastSynchronisation().getDt_synchronisation();
    }

    private static void attendreSynchro(GestionFragment gestion, long avant) throws Exception {
        // Both parts matter: a newer date alone could be read while the chain is still running.
        Outils.attendre(() -> derniereSynchro() > avant && !Outils.enCours(gestion));
    }

    private static void ecrire(File fichier, String texte) throws Exception {
        // Creates the file or replaces its content, as UTF-8.
        Files.write(fichier.toPath(), texte.getBytes(StandardCharsets.UTF_8));
    }

    private static void executer(String sql) {
        // Raw SQL writes straight to the tables, so the tests can set up states that no screen
        // would produce.
        Outils.base().getWritableDatabase().execSQL(sql);
    }

    private static int compter(String table) {
        // The table name is concatenated into the query; only the constant "synchronisations" is
        // passed.
        try (Cursor c = Outils.base().getReadableDatabase().rawQuery("SELECT COUNT(*) FROM " + table, null)) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    private static int presence(int idDetail) {
        try (Cursor c = Outils.base().getReadableDatabase().rawQuery(
                "SELECT presence_reservation FROM reservations WHERE id_reservationdetail_reservation = ?",
                new String[]{String.valueOf(idDetail)})) {
            // -1 when no reservation has that detail id, so a missing row cannot be mistaken for
            // presence 0.
            return c.moveToFirst() ? c.getInt(0) : -1;
        }
    }
}
