/*
 * Robolectric tests of the daily attendance list in GestionFragment, starting from the state built
 * by Outils.preparer and Outils.synchroniser. Each test drives the toolbar spinners, the row
 * buttons and the dialogs, then runs the main looper so that adapters, listeners and database
 * writes have finished before it checks anything. Results are read both from the views (button
 * tags or texts, visibilities, labels) and from the database through Outils.base(). The helpers at
 * the end find rows and buttons by their displayed text, so the assertions depend on labels such
 * as "M1", "M2" or "Prévu" staying the same.
 */
package fr.evroza.pirouetteanimateur;

import android.app.TimePickerDialog;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import fr.evroza.pirouetteanimateur.activites.GestionFragment;
import fr.evroza.pirouetteanimateur.adapters.PointageAdapterDecoupage;
import fr.evroza.pirouetteanimateur.adapters.PointageAdapterForfait;
import fr.evroza.pirouetteanimateur.database.objects.Reservations;
import fr.evroza.pirouetteanimateur.util.DateUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 6 : la liste de pointage du jour (découpage pour le périscolaire, forfait pour l'accueil de loisirs). */
@RunWith(RobolectricTestRunner.class)
public class PointageTest {

    /**
     * Screen under test, reassigned in preparer before every test so no test sees views from an
     * earlier one.
     */
    private GestionFragment gestion;
    /**
     * Attendance RecyclerView taken from the current screen; noms() and Outils.ligne read its
     * rows.
     */
    private RecyclerView liste;

    @Before
    public void preparer() throws Exception {
        // Outils.preparer runs before synchroniser, and the list can only be looked up once
        // synchroniser has returned the activity.
        Outils.preparer();
        gestion = Outils.synchroniser();
        liste = gestion.findViewById(R.id.recyclerViewPointage);
    }

    @Test
    public void laListeSuitLaDateLeLieuLeMomentEtLeTri() throws Exception {
        // The toolbar title changes with the selected place, so it shows whether the slot mode
        // (périscolaire) or the flat-rate mode (accueil de loisirs) is active.
        Toolbar toolbar = gestion.findViewById(R.id.toolbar);
        // Aujourd'hui, Les Pinsons périscolaire, matin : tri par classe
        assertEquals(DateUtil.dateLongToString(System.currentTimeMillis()), dateAffichee());
        // The adapter class is the clearest sign of the mode: PointageAdapterDecoupage for slots,
        // PointageAdapterForfait for the flat rate.
        assertTrue(liste.getAdapter() instanceof PointageAdapterDecoupage);
        assertEquals("Périscolaire", toolbar.getTitle().toString());
        // Default sort is by class, so the rows are not in alphabetical order of first or last
        // name.
        assertEquals(Arrays.asList("Chloé PETIT", "Léa MARTIN", "Hugo BERNARD", "Nathan DURAND"), noms());

        // Les Pinsons accueil de loisirs : pointage au forfait, sans choix du moment
        choisir(R.id.spinnerLieux, 1);
        // Spinner position 1 of the places list is the flat-rate place, and it swaps the adapter.
        assertTrue(liste.getAdapter() instanceof PointageAdapterForfait);
        assertEquals("Accueil de loisirs", toolbar.getTitle().toString());
        // INVISIBLE rather than GONE, so the moment selector keeps its space in the toolbar
        // layout.
        assertEquals(View.INVISIBLE, gestion.findViewById(R.id.layoutMoment).getVisibility());
        assertEquals(Arrays.asList("Chloé PETIT", "Inès LEROY", "Hugo BERNARD"), noms());

        // Retour au périscolaire, le midi, puis tri par prénom
        choisir(R.id.spinnerLieux, 0);
        // Moment position 1 is the midday list, which drops Chloé and Nathan and adds Tom.
        choisir(R.id.spinnerMoments, 1);
        assertEquals(Arrays.asList("Léa MARTIN", "Hugo BERNARD", "Tom MOREAU"), noms());
        // Sort position 2 orders by first name: Hugo, Léa, Tom.
        choisir(R.id.spinnerTri, 2);
        assertEquals(Arrays.asList("Hugo BERNARD", "Léa MARTIN", "Tom MOREAU"), noms());
        // Une ligne reprise pour Tom (classe "Non applicable") n'affiche plus la classe précédente
        Outils.retrecir(liste);
        // An empty class on Tom's row shows that binding a recycled view clears the class text of
        // the row it last held.
        assertEquals("", Outils.classe(liste, "Tom MOREAU"));
        // The "no child" message stays hidden while the list has rows.
        assertEquals(View.GONE, gestion.findViewById(R.id.textViewPasEnfant).getVisibility());

        // Un jour sans réservation : le message "aucun enfant"
        Outils.choisirDate(gestion, 4);
        // The expected date is built the same way, today plus 4 days. Both sides go through
        // dateLongToString, so the time of day does not affect the comparison.
        Calendar jour = Calendar.getInstance();
        jour.add(Calendar.DAY_OF_MONTH, 4);
        assertEquals(DateUtil.dateLongToString(jour.getTimeInMillis()), dateAffichee());
        assertEquals(View.VISIBLE, gestion.findViewById(R.id.textViewPasEnfant).getVisibility());
    }

    /** Chaque appui sur un bouton de découpage passe à l'état suivant et l'enregistre. */
    @Test
    public void unAppuiFaitTournerLaPresenceDuDecoupage() throws Exception {
        // Chloé, M1 : prévu -> présent -> absent (avec son motif) -> prévu
        View chloe = Outils.ligne(liste, "Chloé PETIT");
        // The button is found by its label, and its tag holds the state.
        Button m1 = bouton(chloe, "M1");
        // Before any tap, the button id is the id of the existing reservation, so it can be read
        // back from the database.
        int id = m1.getId();
        assertEquals("Prévu", m1.getTag());
        appuyer(m1);
        assertEquals("Présent", m1.getTag());
        // Moving to Présent stores presence 1 and sets an entry timestamp.
        Reservations r = Outils.base().getReservationById(id);
        assertEquals(1, r.getPresence_reservation());
        assertTrue(r.getDt_entree_reservation() > 0);
        appuyer(m1);
        assertEquals("Absent", m1.getTag());
        // Absent stores presence 0.
        assertEquals(0, Outils.base().getReservationById(id).getPresence_reservation());
        Spinner motifs = chloe.findViewById(R.id.spinnerAbsences);
        // The absence reason spinner stays hidden until the absence icon is tapped.
        assertEquals(View.GONE, motifs.getVisibility());
        appuyer(chloe.findViewById(R.id.imgAbsence));
        assertEquals(View.VISIBLE, motifs.getVisibility());
        // setSelection only queues the change; idle() lets the listener run and write the reason
        // id.
        motifs.setSelection(1);
        idle();
        assertEquals(1, Outils.base().getReservationById(id).getId_typeabsence_reservation());
        appuyer(m1);
        assertEquals("Prévu", m1.getTag());
        // Going back to Prévu stores presence 9 and hides the absence icon again, which completes
        // the three-state cycle.
        assertEquals(9, Outils.base().getReservationById(id).getPresence_reservation());
        assertEquals(View.GONE, chloe.findViewById(R.id.imgAbsence).getVisibility());

        // Léa, M2 : pas prévu -> présent en surplus -> pas prévu (la réservation ajoutée est supprimée)
        Button m2 = bouton(Outils.ligne(liste, "Léa MARTIN"), "M2");
        // "Pas prévu" means Léa has no reservation for M2, so tapping must create one.
        assertEquals("Pas prévu", m2.getTag());
        appuyer(m2);
        assertEquals("Présent", m2.getTag());
        // After the tap, the button id is that of the newly inserted reservation, not the id it
        // had before.
        Reservations ajout = Outils.base().getReservationById(m2.getId());
        assertEquals(12, (int) ajout.getId_decoupagejour_reservation());
        assertEquals(1, ajout.getSurplus_reservation());
        assertEquals(1, ajout.getPresence_reservation());
        // The new reservation is dated on the displayed day, parsed back to a long.
        assertEquals(DateUtil.dateStringToLong(dateAffichee()), ajout.getDt_reservation());
        appuyer(m2);
        assertEquals("Pas prévu", m2.getTag());
        // The second tap deletes the added reservation and records the deletion once in the queue
        // of deletes to send.
        assertNull(Outils.base().getReservationById(ajout.getId_reservation_app()));
        assertEquals(1, Outils.base().getAllDeletesForSend().size());

        // Hugo, absent en M2 pour maladie : l'icône d'absence et son motif
        View hugo = Outils.ligne(liste, "Hugo BERNARD");
        // The seed data already holds Hugo as absent in M2, so the row shows the icon and the
        // reason without any tap.
        assertEquals("Absent", bouton(hugo, "M2").getTag());
        assertEquals(View.VISIBLE, hugo.findViewById(R.id.imgAbsence).getVisibility());
        assertEquals("Maladie", ((Spinner) hugo.findViewById(R.id.spinnerAbsences)).getSelectedItem());

        // Nathan, prévu le matin aux Mésanges : une étiquette sans état ni action
        Button autreCentre = bouton(Outils.ligne(liste, "Nathan DURAND"), "Prévu à Les Mésanges");
        // A reservation in another centre is shown as a plain label: it has no tag and cannot be
        // clicked.
        assertNull(autreCentre.getTag());
        assertFalse(autreCentre.isClickable());
        // ... et son M2 aux Pinsons, après l'étiquette, reste pointable
        Button m2Nathan = bouton(Outils.ligne(liste, "Nathan DURAND"), "M2");
        appuyer(m2Nathan);
        assertEquals("Présent", m2Nathan.getTag());
    }

    /** Au forfait : prévu -> présent (arrivée notée, départ choisi) -> absent (motif) -> prévu. */
    @Test
    public void leForfaitNoteArriveeDepartEtAbsence() throws Exception {
        // Switches to the flat-rate place; in this mode the state is the button text, not its tag.
        choisir(R.id.spinnerLieux, 1);
        View hugo = Outils.ligne(liste, "Hugo BERNARD");
        // Hugo is already present, with his arrival time shown.
        assertEquals("Présent", boutonForfait(hugo).getText().toString());
        assertEquals("08:40", texte(hugo, R.id.textViewHeureDeb));

        View ines = Outils.ligne(liste, "Inès LEROY");
        Button bouton = boutonForfait(ines);
        int id = bouton.getId();
        assertEquals("Prévu", bouton.getText().toString());
        // The titles include the planned arrival and departure times from the reservation.
        assertEquals("Arrivée (prévue à 8h30)", texte(ines, R.id.textViewTitreHeureDeb));
        assertEquals("Départ (prévu à 17h30)", texte(ines, R.id.textViewTitreHeureFin));

        appuyer(bouton);
        assertEquals("Présent", bouton.getText().toString());
        Reservations r = Outils.base().getReservationById(id);
        assertEquals(1, r.getPresence_reservation());
        // Only the date of the entry timestamp is compared, because its exact time depends on when
        // the test runs.
        assertEquals(DateUtil.dateLongToString(System.currentTimeMillis()), DateUtil.dateLongToString(r.getDt_entree_reservation()));
        // "h:m" is the placeholder shown until a departure time is chosen.
        assertEquals("h:m", texte(ines, R.id.textViewHeureFin));
        appuyer(ines.findViewById(R.id.textViewHeureFin));
        // Tapping the departure time opens a TimePickerDialog, the latest dialog shown.
        TimePickerDialog horloge = (TimePickerDialog) ShadowDialog.getLatestDialog();
        horloge.updateTime(17, 15);
        Outils.cliquer(horloge, TimePickerDialog.BUTTON_POSITIVE);
        assertEquals("17:15", texte(ines, R.id.textViewHeureFin));
        long sortie = Outils.base().getReservationById(id).getDt_sortie_reservation();
        // The saved exit timestamp combines the current day with the chosen 17:15, checked with a
        // pattern that includes hours and minutes.
        assertEquals(DateUtil.dateLongToString(System.currentTimeMillis()) + " 17:15", DateUtil.dateLongToString(sortie, "EEE dd MMM yy HH:mm"));

        appuyer(bouton);
        assertEquals("Absent", bouton.getText().toString());
        assertEquals(0, Outils.base().getReservationById(id).getPresence_reservation());
        // Absent hides the arrival and departure block.
        assertEquals(View.INVISIBLE, ines.findViewById(R.id.layoutEntree).getVisibility());
        appuyer(ines.findViewById(R.id.imgAbsence));
        Spinner motifs = ines.findViewById(R.id.spinnerAbsences);
        assertEquals(View.VISIBLE, motifs.getVisibility());
        motifs.setSelection(2);
        idle();
        assertEquals(2, Outils.base().getReservationById(id).getId_typeabsence_reservation());

        appuyer(bouton);
        assertEquals("Prévu", bouton.getText().toString());
        // Back to Prévu stores presence 9, shows the block again and clears the arrival time.
        assertEquals(9, Outils.base().getReservationById(id).getPresence_reservation());
        assertEquals(View.VISIBLE, ines.findViewById(R.id.layoutEntree).getVisibility());
        assertEquals("", texte(ines, R.id.textViewHeureDeb));

        // Hugo, présent en surplus de 2 : la suppression est refusée par un message
        Outils.base().getWritableDatabase().execSQL("UPDATE reservations SET surplus_reservation = 2 WHERE id_reservationdetail_reservation = 16");
        // The row is looked up again after the database change before it is tapped.
        hugo = Outils.ligne(liste, "Hugo BERNARD");
        appuyer(boutonForfait(hugo));
        // The refusal is shown as a dialog with the "impossible" title instead of changing the
        // state.
        assertEquals(gestion.getString(R.string.delete_reservation_impossible_titre), shadowOf(Outils.dialogue()).getTitle());
        // La boîte est celle de l'écran
        assertEquals(gestion, Outils.activiteDe(Outils.dialogue()));
        // Presence is still 1, so the refused tap changed nothing in the database.
        assertEquals(1, Outils.base().getReservationById(boutonForfait(hugo).getId()).getPresence_reservation());

        // Tom (classe "Non applicable") au forfait des Pinsons : sa ligne reprise n'affiche plus la classe précédente
        Outils.base().getWritableDatabase().execSQL("UPDATE reservations SET id_centre_reservation = 1, id_decoupagejour_reservation = 16 WHERE id_reservationdetail_reservation = 20");
        // Selecting another place and then coming back reloads the list from the database, so it
        // shows the updated row.
        choisir(R.id.spinnerLieux, 0);
        choisir(R.id.spinnerLieux, 1);
        Outils.retrecir(liste);
        assertEquals("", Outils.classe(liste, "Tom MOREAU"));
    }

    /** Sur un écran dense, les listes de la barre gardent la taille de texte prévue (une seule mise à l'échelle). */
    @Test
    @Config(qualifiers = "xhdpi")
    public void lesListesDeLaBarreGardentLeurTailleSurUnEcranDense() {
        // getDimension returns pixels already scaled for xhdpi, the size the text views are
        // expected to have.
        float ferme = gestion.getResources().getDimension(R.dimen.app_bar_select_text_big);
        float ouvert = gestion.getResources().getDimension(R.dimen.app_bar_select_text_big_open);
        // Each toolbar spinner is checked for its closed view and for its drop-down row.
        for (int id : new int[]{R.id.spinnerLieux, R.id.spinnerMoments, R.id.spinnerTri}) {
            Spinner spinner = gestion.findViewById(id);
            // The sort spinner's closed view is not compared with the big text size.
            if (id != R.id.spinnerTri) {
                assertEquals(ferme, taille(spinner.getAdapter().getView(0, null, spinner)), 0.01);
            }
            // A result around double the expected size would show the density scaling applied
            // twice.
            assertEquals(ouvert, taille(spinner.getAdapter().getDropDownView(0, null, spinner)), 0.01);
        }
    }

    /**
     * Text size in pixels of the row's R.id.textView, as set on the TextView.
     */
    private static float taille(View ligne) {
        return ((TextView) ligne.findViewById(R.id.textView)).getTextSize();
    }

    /** Prénoms et noms des lignes, dans l'ordre de la liste. */
    private List<String> noms() {
        // First and last names of the rows, read in list order.
        List<String> noms = new ArrayList<>();
        for (int i = 0; i < liste.getAdapter().getItemCount(); i++) {
            // Scrolling and idling bind the row first; findViewHolderForAdapterPosition returns
            // null for a position that has no view.
            liste.scrollToPosition(i);
            idle();
            noms.add(texte(liste.findViewHolderForAdapterPosition(i).itemView, R.id.textViewLigne1));
        }
        return noms;
    }

    /**
     * Selects a spinner position, then idles so the selection listener reloads the list.
     */
    private void choisir(int spinnerId, int position) {
        ((Spinner) gestion.findViewById(spinnerId)).setSelection(position);
        idle();
    }

    /**
     * Returns the row button whose label equals texte and fails the test when none matches. Each
     * child of layoutBoutons is cast to Button.
     */
    private static Button bouton(View ligne, String texte) {
        ViewGroup boutons = ligne.findViewById(R.id.layoutBoutons);
        for (int i = 0; i < boutons.getChildCount(); i++) {
            Button b = (Button) boutons.getChildAt(i);
            if (texte.equals(b.getText().toString())) {
                return b;
            }
        }
        throw new AssertionError("pas de bouton " + texte);
    }

    /** Le bouton de pointage d'une ligne au forfait (son id devient celui de la réservation), devant l'arrivée. */
    private static Button boutonForfait(View ligne) {
        // The first child of the layout that holds layoutEntree is the attendance button of a
        // flat-rate row.
        return (Button) ((ViewGroup) ligne.findViewById(R.id.layoutEntree).getParent()).getChildAt(0);
    }

    /**
     * Clicks, then idles so the click handler and its database write finish before the next check.
     */
    private static void appuyer(View vue) {
        vue.performClick();
        idle();
    }

    private static String texte(View ligne, int id) {
        return ((TextView) ligne.findViewById(id)).getText().toString();
    }

    /**
     * Date currently shown on the screen, in the format of DateUtil.dateLongToString.
     */
    private String dateAffichee() {
        return ((TextView) gestion.findViewById(R.id.textViewDate)).getText().toString();
    }

    /**
     * Runs every task queued on the main looper.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
