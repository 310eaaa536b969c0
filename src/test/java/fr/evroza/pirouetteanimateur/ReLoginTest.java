/*
 * Robolectric tests of the PIN re-login screen for a user saved by a real login. Each test reopens
 * the app through the logo into ReLoginActivity, types codes, and checks the toasts, the
 * failed-attempt counter kept in the user record, and which activity comes next. The counter
 * survives a relaunch. On the fifth failure the user is deleted and the app goes back to
 * MainActivity, and the « Pas moi » link leads to the same outcome once confirmed online.
 */
package fr.evroza.pirouetteanimateur;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import fr.evroza.pirouetteanimateur.activites.GestionFragment;
import fr.evroza.pirouetteanimateur.activites.MainActivity;
import fr.evroza.pirouetteanimateur.activites.ReLoginActivity;
import fr.evroza.pirouetteanimateur.fragments.PointageFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReLoginTest {

    @Before
    public void preparer() throws Exception {
        Outils.preparer();
        // L'utilisateur est enregistré par une vraie connexion
        Outils.connecter();
    }

    /** Relance l'application : le logo, puis l'écran du code. */
    private static ReLoginActivity relancer() throws Exception {
        // Outils.logo is given no intent and the class expected after the logo screen.
        return Outils.logo(null, ReLoginActivity.class);
    }

    private static void saisir(ReLoginActivity relogin, String code) {
        ((EditText) relogin.findViewById(R.id.editTextCode)).setText(code);
        // Clicks connect, then runs the main looper so that the check, the toast and any
        // navigation are done.
        relogin.findViewById(R.id.buttonConnexion).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String essaisRestants(int n) {
        // The expected message comes from the plurals resource, with n used both to pick the form
        // and as the format argument.
        return RuntimeEnvironment.getApplication().getResources().getQuantityString(R.plurals.erreur_code_acces, n, n);
    }

    /** L'application est repartie du logo. */
    private static void retourAuLogo() {
        // getNextStartedActivity takes the next activity start recorded by Robolectric and removes
        // it from the queue.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("aucune activité lancée", intent);
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
    }

    /** Job 3 : un mauvais code affiche les essais restants, le bon ouvre le pointage et remet le compteur à zéro. */
    @Test
    public void unMauvaisCodePuisLeBonOuvreLePointage() throws Exception {
        ReLoginActivity relogin = relancer();
        assertEquals("Bonjour Camille DUPONT", ((TextView) relogin.findViewById(R.id.textViewBonjour)).getText().toString());

        saisir(relogin, "1111");
        // One wrong code out of five leaves four attempts.
        assertEquals(essaisRestants(4), ShadowToast.getTextOfLatestToast());
        // The code field is cleared after a failure.
        assertEquals("", ((EditText) relogin.findViewById(R.id.editTextCode)).getText().toString());
        assertEquals(1, Outils.base().getUser().getNbessais_user());

        // The correct PIN finishes the re-login screen, opens the attendance fragment and resets
        // the counter to 0.
        saisir(relogin, String.valueOf(Outils.PIN));
        assertTrue(relogin.isFinishing());
        GestionFragment gestion = Outils.suivante(GestionFragment.class);
        assertTrue(gestion.getSupportFragmentManager().findFragmentById(R.id.flContent) instanceof PointageFragment);
        assertEquals(0, Outils.base().getUser().getNbessais_user());
    }

    /** Job 3 : les essais se cumulent d'un lancement à l'autre, un champ vide ne compte pas, le 5e efface et renvoie au logo. */
    @Test
    public void lesEssaisSeCumulentEntreLesLancementsEtLeCinquiemeEfface() throws Exception {
        ReLoginActivity relogin = relancer();
        // Toasts counted before an empty entry, so a missing toast proves the empty field was
        // ignored.
        int messages = ShadowToast.shownToastCount();
        saisir(relogin, "");
        assertEquals("un champ vide ne compte pas", messages, ShadowToast.shownToastCount());
        saisir(relogin, "0000");
        saisir(relogin, "1111");
        // "0000" and "1111" are two failures, so three attempts are left.
        assertEquals(essaisRestants(3), ShadowToast.getTextOfLatestToast());

        relogin = relancer();
        // After a relaunch the counter goes on from 2: this third failure leaves two.
        saisir(relogin, "2222");
        assertEquals(essaisRestants(2), ShadowToast.getTextOfLatestToast());
        saisir(relogin, "3333");
        // The literal text checks the singular plural form for one attempt left.
        assertEquals("Code incorrect : il vous reste 1 essai", ShadowToast.getTextOfLatestToast());

        relogin = relancer();
        // The fifth failure deletes the user, shows the "too many errors" message and goes back to
        // the logo.
        saisir(relogin, "4444");
        assertTrue(relogin.isFinishing());
        assertNull(Outils.base().getUser());
        assertEquals(relogin.getString(R.string.trop_erreurs_acces), ShadowToast.getTextOfLatestToast());
        retourAuLogo();
    }

    /** Job 3 : « Pas moi » hors ligne n'affiche qu'un message ; en ligne il demande confirmation, « Non » garde le compte, « Oui » l'efface. */
    @Test
    public void pasMoiDemandeConfirmationPuisEfface() throws Exception {
        ReLoginActivity relogin = relancer();
        TextView pasMoi = relogin.findViewById(R.id.textViewMauvaisePersonne);
        ConnectivityManager reseau = (ConnectivityManager) relogin.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is kept so the online state can be restored after the offline
        // check.
        NetworkInfo connecte = reseau.getActiveNetworkInfo();

        // The last dialog before the tap; finding the same one afterwards proves no confirmation
        // was opened.
        AlertDialog avant = Outils.dialogue();
        // A null active network makes the device offline.
        shadowOf(reseau).setActiveNetworkInfo(null);
        pasMoi.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(relogin.getString(R.string.changer_compte), ShadowToast.getTextOfLatestToast());
        assertSame("aucune confirmation hors ligne", avant, Outils.dialogue());

        shadowOf(reseau).setActiveNetworkInfo(connecte);
        pasMoi.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(relogin.getString(R.string.dialog_changercompte_titre), shadowOf(Outils.dialogue()).getTitle().toString());
        // « Non » closes the confirmation without finishing the screen or deleting the user.
        Outils.cliquer(Outils.dialogue(), AlertDialog.BUTTON_NEGATIVE);
        assertFalse(relogin.isFinishing());
        assertNotNull(Outils.base().getUser());

        pasMoi.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // « Oui » deletes the user, finishes the screen and goes back to the logo.
        Outils.cliquer(Outils.dialogue(), AlertDialog.BUTTON_POSITIVE);
        assertTrue(relogin.isFinishing());
        assertNull(Outils.base().getUser());
        retourAuLogo();
    }
}
