/*
 * Drives the add-child flow from the pointage screen under Robolectric. One test follows a search,
 * add, cancel and re-add cycle, then the return to the pointage list. The other probes which day
 * offsets and places open the add screen at all. Both use a GestionFragment synchronised before
 * each test. Every UI action is followed by draining the main looper, so posted work and dialogs
 * settle before the assertions.
 */
package fr.evroza.pirouetteanimateur;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import fr.evroza.pirouetteanimateur.activites.AddEnfantActivity;
import fr.evroza.pirouetteanimateur.activites.GestionFragment;
import fr.evroza.pirouetteanimateur.database.objects.Reservations;
import fr.evroza.pirouetteanimateur.util.DateUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 7 : ajouter un enfant non prévu (bouton "+" du pointage, AddEnfantActivity). */
@RunWith(RobolectricTestRunner.class)
public class AjoutEnfantTest {

    /**
     * Reassigned by preparer before each test, so the date and spinner choices made in one test
     * never reach the next.
     */
    private GestionFragment gestion;

    @Before
    public void preparer() throws Exception {
        Outils.preparer();
        gestion = Outils.synchroniser();
    }

    @Test
    public void unEnfantTrouveParSonNomSAjouteEnSurplusEtLeRetourRevientAuJour() throws Exception {
        // Hier midi, aux Pinsons (périscolaire)
        Outils.choisirDate(gestion, -1);
        // Position 1 of the moments spinner is the midday slot, as the title asserted below
        // confirms.
        choisir(R.id.spinnerMoments, 1);
        // The displayed date text is kept to compare with the add screen's title, the stored
        // reservation date and the date shown after returning.
        String hier = ((TextView) gestion.findViewById(R.id.textViewDate)).getText().toString();
        gestion.findViewById(R.id.buttonAjoutEnfant).performClick();
        AddEnfantActivity ajout = Outils.suivante(AddEnfantActivity.class);
        // The expected title is built by parsing the same text back into millis and reformatting
        // it, so the check holds whatever day the test runs.
        assertEquals("Midi du " + DateUtil.dateLongToString(DateUtil.dateStringToLong(hier), "EEE dd MMM") + " - Les Pinsons",
                ajout.getSupportActionBar().getTitle().toString());
        RecyclerView enfants = ajout.findViewById(R.id.recyclerViewEnfants);
        // Six children are offered before any search is typed.
        assertEquals(6, enfants.getAdapter().getItemCount());

        // Recherche par le nom
        MenuItem recherche = ((Toolbar) ajout.findViewById(android.support.v7.appcompat.R.id.action_bar)).getMenu().findItem(R.id.action_search);
        recherche.expandActionView();
        ((SearchView) recherche.getActionView()).setQuery("chl", false);
        // Idling lets the work posted by the query change run before the count is read.
        idle();
        assertEquals(1, enfants.getAdapter().getItemCount());

        // Ajouter, annuler, ajouter de nouveau
        Button bouton = bouton(Outils.ligne(enfants, "Chloé PETIT"));
        assertEquals("Ajouter", bouton.getText().toString());
        appuyer(bouton);
        assertEquals("Ajouté", bouton.getText().toString());
        // The button's id is the id of the reservation it created, which is how the test fetches
        // that reservation from the base.
        Reservations r = Outils.base().getReservationById(bouton.getId());
        // The new reservation is for child 3 in slot 13, marked as surplus 1 and present, on the
        // chosen day.
        assertEquals(3, r.getId_enfant_reservation());
        assertEquals(13, (int) r.getId_decoupagejour_reservation());
        assertEquals(1, r.getSurplus_reservation());
        assertEquals(1, r.getPresence_reservation());
        assertEquals(DateUtil.dateStringToLong(hier), r.getDt_reservation());
        // A second press on a surplus of 1 deletes the reservation, so looking it up by its id
        // then returns null.
        appuyer(bouton);
        assertEquals("Ajouter", bouton.getText().toString());
        assertNull(Outils.base().getReservationById(r.getId_reservation_app()));
        appuyer(bouton);
        // Un surplus de 2 ne s'annule pas : un message, sur l'écran d'ajout
        Outils.base().getWritableDatabase().execSQL("UPDATE reservations SET surplus_reservation = 2 WHERE id_reservation_app = ?",
                new Object[]{bouton.getId()});
        appuyer(bouton);
        // The owner of the dialog is compared with the add screen, so a message shown after
        // navigating away would fail here.
        assertEquals(ajout, Outils.activiteDe(Outils.dialogue()));
        assertEquals("Ajouté", bouton.getText().toString());

        // La recherche fermée, toute la liste revient ; Chloé y est ajoutée
        recherche.collapseActionView();
        idle();
        assertEquals(6, enfants.getAdapter().getItemCount());
        // Une ligne reprise pour Tom (classe "Non applicable") n'affiche plus la classe précédente
        Outils.retrecir(enfants);
        assertEquals("", Outils.classe(enfants, "Tom MOREAU"));
        // Once the whole list is back, the row's label names the place the child was added to.
        assertEquals("Ajouté à Les Pinsons", bouton(Outils.ligne(enfants, "Chloé PETIT")).getText().toString());

        // Le retour rouvre le pointage de ce jour et de ce moment, Chloé présente
        ajout.onBackPressed();
        assertTrue(ajout.isFinishing());
        GestionFragment retour = Outils.suivante(GestionFragment.class);
        assertEquals(hier, ((TextView) retour.findViewById(R.id.textViewDate)).getText().toString());
        assertEquals(1, ((Spinner) retour.findViewById(R.id.spinnerMoments)).getSelectedItemPosition());
        Outils.ligne(retour.findViewById(R.id.recyclerViewPointage), "Hugo BERNARD");
        Button repas = bouton(Outils.ligne(retour.findViewById(R.id.recyclerViewPointage), "Chloé PETIT"));
        // In the reopened pointage list, the first button of the added child's row reads R and is
        // tagged Présent.
        assertEquals("R", repas.getText().toString());
        assertEquals("Présent", repas.getTag());
    }

    /** Fenêtre de nbjoursajout_user (7) jours, et le service permis selon que le jour est en vacances ou non. */
    @Test
    public void lAjoutEstRefuseHorsDeLaFenetreOuDuServiceDeLaPeriode() throws Exception {
        // These are the exact toast texts, so rewording those strings breaks this test.
        String loin = "Impossible d'ajouter un enfant à une date aussi éloignée";
        String periode = "Impossible d'ajouter un enfant à ce lieu pour cette période";
        // Offsets are in days from today. -8 is one day past the 7-day window and is refused,
        // while -7 is the window's edge and opens.
        assertEquals(loin, essayer(-8, 0));
        assertEquals("ouvert", essayer(-7, 0));
        // Aujourd'hui, hors vacances : le périscolaire seulement
        assertEquals("ouvert", essayer(0, 0));
        assertEquals(periode, essayer(0, 1));
        // Demain, vacances de l'accueil de loisirs : l'accueil de loisirs seulement
        assertEquals(periode, essayer(1, 0));
        assertEquals("ouvert", essayer(1, 1));
    }

    /** Appuie sur "+" au jour et au lieu donnés : "ouvert" si l'ajout s'ouvre sur ce jour, sinon le message affiché. */
    private String essayer(int decalage, int lieu) {
        ShadowToast.reset();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        Outils.choisirDate(gestion, decalage);
        choisir(R.id.spinnerLieux, lieu);
        gestion.findViewById(R.id.buttonAjoutEnfant).performClick();
        idle();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null) {
            return ShadowToast.getTextOfLatestToast();
        }
        assertEquals(AddEnfantActivity.class.getName(), intent.getComponent().getClassName());
        // The add screen must receive the displayed date text unchanged as its "date" extra.
        assertEquals(((TextView) gestion.findViewById(R.id.textViewDate)).getText().toString(), intent.getStringExtra("date"));
        return "ouvert";
    }

    /**
     * AdapterView delivers the selection callback through a post, hence the idle before the screen
     * reflects the new choice.
     */
    private void choisir(int spinnerId, int position) {
        ((Spinner) gestion.findViewById(spinnerId)).setSelection(position);
        idle();
    }

    /**
     * The first child of layoutBoutons is the add or presence button that both tests press and
     * read.
     */
    private static Button bouton(View ligne) {
        return (Button) ((ViewGroup) ligne.findViewById(R.id.layoutBoutons)).getChildAt(0);
    }

    private static void appuyer(View vue) {
        vue.performClick();
        idle();
    }

    /**
     * Runs every task already queued on the main looper, without advancing the clock.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
