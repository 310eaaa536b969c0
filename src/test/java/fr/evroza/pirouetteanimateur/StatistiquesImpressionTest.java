/*
 * Robolectric tests of the two toolbar actions of the GestionFragment screen: the day's statistics
 * dialog and printing the day's sheet. The setup runs Outils.preparer, keeps the screen returned
 * by Outils.synchroniser, picks the second entry of the moment spinner and drains the main looper.
 * Each test then acts through menu(), which performs the toolbar item and idles again, so dialogs,
 * page loads and print calls have already happened when the assertions run. Only the print test
 * installs the two shadow classes. Their static fields are the channel between shadow and test, so
 * that test clears them before acting.
 */
package fr.evroza.pirouetteanimateur;

import android.app.AlertDialog;
import android.os.Looper;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintJobId;
import android.print.PrintJobInfo;
import android.print.PrintManager;
import android.support.v7.widget.Toolbar;
import android.webkit.WebView;
import android.widget.GridLayout;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.Calendar;

import fr.evroza.pirouetteanimateur.activites.GestionFragment;
import fr.evroza.pirouetteanimateur.util.DateUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 9 et 10 : statistiques du jour et impression de la feuille, depuis le menu du pointage. */
@RunWith(RobolectricTestRunner.class)
public class StatistiquesImpressionTest {

    /** WebView qui, comme un appareil, finit de charger la page donnée ; garde la dernière créée. */
    @Implements(WebView.class)
    public static class PageChargee extends ShadowWebView {
        /**
         * Static because Robolectric makes one shadow instance per WebView and the test has no
         * handle on it; the print test reads the HTML back from this view through shadowOf.
         */
        static WebView derniere;
        /**
         * Robolectric injects here the real WebView that this shadow instance is attached to.
         */
        @RealObject
        private WebView vue;

        /**
         * The view is recorded first, then the client's page-load success callbacks run, so any
         * code waiting for the load to finish runs inside this call. Only then does ShadowWebView
         * store the data that getLastLoadDataWithBaseURL returns to the test.
         */
        @Implementation
        protected void loadDataWithBaseURL(String base, String data, String type, String encodage, String historique) {
            derniere = vue;
            performSuccessfulPageLoadClientCallbacks();
            super.loadDataWithBaseURL(base, data, type, encodage, historique);
        }
    }

    /** Service d'impression : Robolectric n'en a pas ; celui-ci retient le travail reçu. */
    @Implements(PrintManager.class)
    public static class Imprimante {
        /**
         * Both fields are filled by print() and read by the test after the menu action; they stay
         * null if nothing was printed.
         */
        static String nom;
        static PrintAttributes attributs;
        @RealObject
        private PrintManager manager;

        /**
         * Records the job name and attributes instead of printing. It returns a real PrintJob
         * built by reflection, because PrintJob has no public constructor, from an empty
         * PrintJobInfo and the shadowed manager, so the caller never gets null.
         */
        @Implementation
        protected PrintJob print(String nomTravail, PrintDocumentAdapter document, PrintAttributes attributsTravail) {
            nom = nomTravail;
            attributs = attributsTravail;
            return ReflectionHelpers.callConstructor(PrintJob.class,
                    ClassParameter.from(PrintJobInfo.class, ReflectionHelpers.callConstructor(PrintJobInfo.class)),
                    ClassParameter.from(PrintManager.class, manager));
        }

        /**
         * Job-info lookups by id answer null here, with no print service behind them.
         */
        @Implementation
        protected PrintJobInfo getPrintJobInfo(PrintJobId id) {
            return null;
        }
    }

    private GestionFragment gestion;

    @Before
    public void preparer() throws Exception {
        Outils.preparer();
        gestion = Outils.synchroniser();
        // Aujourd'hui midi aux Pinsons : Léa et Hugo prévus, Tom ajouté et présent
        ((Spinner) gestion.findViewById(R.id.spinnerMoments)).setSelection(1);
        // The spinner's selection reaches its listener through the main looper, so the queue is
        // drained before any test opens the menu.
        idle();
    }

    @Test
    public void lesStatistiquesDuJourComptentLesAjoutsDansLesPresences() {
        menu(R.id.action_stats);
        AlertDialog stats = Outils.dialogue();
        assertTrue(stats.isShowing());
        // The title joins the group name, today's long date and the moment: name, newline, date, "
        // - Midi".
        assertEquals("Les Pinsons\n" + DateUtil.dateLongToString(System.currentTimeMillis(), "EEEE dd MMMM yyyy") + " - Midi",
                texte(stats, R.id.textViewTitre));
        // Worked from the setup: Léa and Hugo give 2 planned and 0 absent, and Tom gives 1 added.
        assertEquals("2", texte(stats, R.id.textViewPrevusNombre));
        assertEquals("prévus", texte(stats, R.id.textViewPrevus));
        assertEquals("0", texte(stats, R.id.textViewAbsentsNombre));
        assertEquals("1", texte(stats, R.id.textViewAjoutsNombre));
        assertEquals("1", texte(stats, R.id.textViewPresencesNombre));
        // Une ligne par type de classe (Crèche, Elémentaire, Maternelle) après celles du dialogue
        assertEquals(12 + 1 + 3 * 2, ((GridLayout) stats.findViewById(R.id.gridLayoutStats)).getChildCount());
    }

    /** Le mercredi soir au périscolaire compte en accueil de loisirs : titre sans le moment ; le jeudi soir le garde. */
    @Test
    public void leMercrediSoirLeTitreEstCeluiDeLAccueilDeLoisirs() {
        Calendar jour = Calendar.getInstance();
        // Days from today to the next Wednesday, 0 when today is one: on a Friday (day 6), (4 - 6
        // + 7) % 7 = 5; on a Wednesday, (4 - 4 + 7) % 7 = 0.
        int mercredi = (Calendar.WEDNESDAY - jour.get(Calendar.DAY_OF_WEEK) + 7) % 7;
        // Checks that Wednesday and then the Thursday right after it, with offsets counted in days
        // from today.
        for (int decalage : new int[] {mercredi, mercredi + 1}) {
            Outils.choisirDate(gestion, decalage);
            ((Spinner) gestion.findViewById(R.id.spinnerMoments)).setSelection(2);
            idle();
            menu(R.id.action_stats);
            Calendar date = Calendar.getInstance();
            // The expected date is recomputed with the same offset from today, so the check does
            // not depend on the day the test runs.
            date.add(Calendar.DAY_OF_MONTH, decalage);
            String titre = "Les Pinsons\n" + DateUtil.dateLongToString(date.getTimeInMillis(), "EEEE dd MMMM yyyy");
            assertEquals(decalage == mercredi ? titre : titre + " - Soir", texte(Outils.dialogue(), R.id.textViewTitre));
            // Closes the dialog before the loop picks the next day and opens the statistics again.
            Outils.dialogue().dismiss();
        }
    }

    @Test
    @Config(shadows = {PageChargee.class, Imprimante.class})
    public void laFeuilleDuJourPartALImprimante() {
        // Static fields keep values between tests, so they are cleared to prove this run loaded a
        // page and sent a job.
        PageChargee.derniere = null;
        Imprimante.nom = null;
        menu(R.id.action_print);
        String html = shadowOf(PageChargee.derniere).getLastLoadDataWithBaseURL().data;
        // The printed header uses the short "EEEE dd MMM yy" date, unlike the long date of the
        // statistics title.
        assertTrue(html.contains("<h4>" + DateUtil.dateLongToString(System.currentTimeMillis(), "EEEE dd MMM yy") + " - Midi - Les Pinsons</h4>"));
        int lea = html.indexOf(">Léa<");
        int hugo = html.indexOf(">Hugo<");
        int tom = html.indexOf(">Tom<");
        // indexOf gives -1 for a missing name; with lea > 0 and strictly increasing positions, all
        // three names are present, in the order Léa, Hugo, Tom.
        assertTrue(lea > 0 && lea < hugo && hugo < tom);
        // Photo de l'enfant quand elle existe, sinon sans_photo.jpg
        assertTrue(html.substring(html.lastIndexOf("<tr>", lea), lea).contains("photos/enfants_1.jpg"));
        assertTrue(html.substring(html.lastIndexOf("<tr>", tom), tom).contains("photos/sans_photo.jpg"));
        assertEquals("Impression pirouette", Imprimante.nom);
        assertEquals(PrintAttributes.MediaSize.ISO_A5, Imprimante.attributs.getMediaSize());
    }

    private void menu(int item) {
        ((Toolbar) gestion.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(item, 0);
        idle();
    }

    private static String texte(AlertDialog dialog, int id) {
        // Throws if the dialog has no view with that id.
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static void idle() {
        // Runs the tasks already queued on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
