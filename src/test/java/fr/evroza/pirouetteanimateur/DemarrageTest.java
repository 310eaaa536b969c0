/*
 * Drives the app's startup path under Robolectric. The splash activity (MainActivity) opens
 * LoginActivity when no user is stored and ReLoginActivity once one is, and the drawer's logout in
 * GestionFragment brings the splash back. Each test begins with Outils.preparer, which resets the
 * test server data and the database singleton. Outils.logo builds the splash, waits until it
 * finishes, and builds the activity it started after checking its class.
 */
package fr.evroza.pirouetteanimateur;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import fr.evroza.pirouetteanimateur.activites.GestionFragment;
import fr.evroza.pirouetteanimateur.activites.LoginActivity;
import fr.evroza.pirouetteanimateur.activites.MainActivity;
import fr.evroza.pirouetteanimateur.activites.ReLoginActivity;
import fr.evroza.pirouetteanimateur.fragments.ReservationNonPointeesFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DemarrageTest {

    @Before
    public void preparer() throws Exception {
        // Robolectric keeps statics between tests, so without this reset a user stored by one test
        // would make the first test's splash open ReLoginActivity instead of LoginActivity.
        Outils.preparer();
    }

    /** Job 1 : sans utilisateur enregistré, le logo mène à la connexion. */
    @Test
    public void sansUtilisateurLeLogoOuvreLaConnexion() throws Exception {
        // A null intent gives the splash the launcher's intent; the class check happens inside
        // logo.
        Outils.logo(null, LoginActivity.class);
    }

    /** Job 1 : avec un utilisateur, le logo mène au code ; l'indicateur « notification » le traverse jusqu'à GestionFragment, qui ouvre les réservations non pointées. */
    @Test
    public void laNotificationPasseParLeCodeJusquAuxReservationsNonPointees() throws Exception {
        // Signing in stores the user. suivante inside connecter also consumes GestionFragment's
        // start intent, so the next started activity that logo reads comes from the splash.
        Outils.connecter();
        Intent notification = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        notification.putExtra("notification", true);
        ReLoginActivity relogin = Outils.logo(notification, ReLoginActivity.class);

        ((EditText) relogin.findViewById(R.id.editTextCode)).setText(String.valueOf(Outils.PIN));
        relogin.findViewById(R.id.buttonConnexion).performClick();
        // Runs the work the click posted, so the GestionFragment start intent exists before
        // suivante reads it.
        shadowOf(Looper.getMainLooper()).idle();
        GestionFragment gestion = Outils.suivante(GestionFragment.class);
        assertTrue(gestion.getIntent().getBooleanExtra("notification", false));
        assertTrue(gestion.getSupportFragmentManager().findFragmentById(R.id.flContent) instanceof ReservationNonPointeesFragment);
        NavigationView menu = gestion.findViewById(R.id.nav_view);
        assertEquals(R.id.nav_reservations_non_pointees, menu.getCheckedItem().getItemId());
    }

    /** Job 16 : tiroir « Déconnexion », « Non » reste, « Oui » revient au logo, qui redemande le code. */
    @Test
    public void laDeconnexionRameneAuLogo() throws Exception {
        // Signs in, accepts the first-launch dialog and waits for the download, so the drawer acts
        // on a synchronised session.
        GestionFragment gestion = Outils.synchroniser();

        Outils.tiroir(gestion, R.id.nav_deco);
        assertEquals(gestion.getString(R.string.deconnexion), shadowOf(Outils.dialogue()).getTitle().toString());
        Outils.cliquer(Outils.dialogue(), AlertDialog.BUTTON_NEGATIVE);
        // The negative button only closes the dialog and leaves the activity running.
        assertFalse(gestion.isFinishing());

        Outils.tiroir(gestion, R.id.nav_deco);
        Outils.cliquer(Outils.dialogue(), AlertDialog.BUTTON_POSITIVE);
        assertTrue(gestion.isFinishing());
        assertEquals(gestion.getString(R.string.deconnexion), ShadowToast.getTextOfLatestToast());
        // Logout is expected to restart the splash, not open LoginActivity directly.
        Intent logo = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(logo);
        assertEquals(MainActivity.class.getName(), logo.getComponent().getClassName());
        // L'utilisateur reste enregistré : le logo redemande le code
        Outils.logo(logo, ReLoginActivity.class);
    }
}
