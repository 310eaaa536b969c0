/*
 * Exercises the login screen under Robolectric: wrong then right credentials, local form checks,
 * refusal when offline, and a full first synchronisation. ouvrirConnexion starts a fresh
 * LoginActivity and keeps its two fields. valider fills the fields, presses sign-in and drains the
 * main looper. Results that come back later are awaited with Outils.attendre on a condition. After
 * a successful login, the stored user is read back from the base to check each field.
 */
package fr.evroza.pirouetteanimateur;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import fr.evroza.pirouetteanimateur.activites.GestionFragment;
import fr.evroza.pirouetteanimateur.activites.LoginActivity;
import fr.evroza.pirouetteanimateur.database.objects.Users;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ConnexionTest {

    /**
     * Reassigned by ouvrirConnexion, which every test that touches the form calls first.
     */
    private LoginActivity login;
    private EditText email;
    private EditText motDePasse;

    @Before
    public void preparer() throws Exception {
        Outils.preparer();
    }

    private void ouvrirConnexion() {
        // setup takes the activity through create, start and resume, so its views exist before
        // they are looked up.
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        email = login.findViewById(R.id.email);
        motDePasse = login.findViewById(R.id.password);
    }

    private void valider(String adresse, String mdp) {
        email.setText(adresse);
        motDePasse.setText(mdp);
        login.findViewById(R.id.email_sign_in_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Job 2 : des identifiants refusés laissent un message sur le mot de passe ; les bons enregistrent l'utilisateur et ouvrent l'application. */
    @Test
    public void lesMauvaisIdentifiantsSontRefusesEtLesBonsOuvrentLApplication() throws Exception {
        ouvrirConnexion();
        valider(Outils.EMAIL, "mauvais");
        // The error only appears once the refusal comes back, so the test waits for it instead of
        // asserting at once.
        Outils.attendre(() -> motDePasse.getError() != null);
        assertEquals(login.getString(R.string.error_identifiants_refuses), motDePasse.getError().toString());
        assertFalse(login.isFinishing());
        // A refused login must store no user.
        assertNull(Outils.base().getUser());

        valider(Outils.EMAIL, Outils.MOT_DE_PASSE);
        // Success finishes the login screen, and the next activity started is the management
        // screen.
        Outils.attendre(() -> login.isFinishing());
        GestionFragment gestion = Outils.suivante(GestionFragment.class);
        Users user = Outils.base().getUser();
        assertEquals("DUPONT", user.getNom_user());
        assertEquals("Camille", user.getPrenom_user());
        assertEquals(Outils.EMAIL, user.getEmail_user());
        assertEquals(Outils.PIN, user.getPin_user());
        assertEquals(1, user.getId_client_user());
        // The user gets a 7-day add window, the same window AjoutEnfantTest probes, and an attempt
        // counter reset to 0.
        assertEquals(7, user.getNbjoursajout_user());
        assertEquals(0, user.getNbessais_user());
        // GestionFragment propose aussitôt la première synchronisation
        assertEquals(gestion.getString(R.string.maj_premier_lancement_titre),
                shadowOf(Outils.dialogue()).getTitle().toString());
    }

    /** Job 2 : champs vides (touche Entrée du clavier) puis mot de passe de 5 caractères : erreurs, aucune requête. */
    @Test
    public void leFormulaireRefuseLesChampsVidesEtLeMotDePasseCourt() {
        ouvrirConnexion();
        // IME_NULL is the code the Enter key sends. Both empty fields must then carry the
        // required-field error.
        motDePasse.onEditorAction(EditorInfo.IME_NULL);
        shadowOf(Looper.getMainLooper()).idle();
        String requis = login.getString(R.string.error_field_required);
        assertEquals(requis, email.getError().toString());
        assertEquals(requis, motDePasse.getError().toString());

        // A 5-character password fails a local length rule while the address passes. No dialog
        // appears, which shows that no request was started.
        valider(Outils.EMAIL, "abcde");
        assertNull(email.getError());
        assertEquals(login.getString(R.string.error_invalid_password), motDePasse.getError().toString());
        assertNull("aucune connexion lancée", ShadowDialog.getLatestDialog());
    }

    /** Job 2 : sans réseau, ou avec un réseau pas encore connecté, un message et aucune requête. */
    @Test
    public void horsLigneUnMessageEtAucuneRequete() {
        ouvrirConnexion();
        ConnectivityManager reseau = (ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network stands for no connection at all.
        shadowOf(reseau).setActiveNetworkInfo(null);
        valider(Outils.EMAIL, Outils.MOT_DE_PASSE);
        assertEquals(login.getString(R.string.pas_de_connexion), ShadowToast.getTextOfLatestToast());

        // A network still connecting is refused in the same way as no network.
        shadowOf(reseau).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTING,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTING));
        valider(Outils.EMAIL, Outils.MOT_DE_PASSE);
        // Two toasts in total, one for each refused attempt.
        assertEquals(2, ShadowToast.shownToastCount());
        assertNull("aucune connexion lancée", ShadowDialog.getLatestDialog());
        assertFalse(login.isFinishing());
    }

    @Test
    public void laPremiereSynchronisationRemplitLaBase() throws Exception {
        // Outils.synchroniser leads to the screen after the first synchronisation. The user's
        // client id, a non-empty child search with an empty name, and the content frame are then
        // expected.
        GestionFragment gestion = Outils.synchroniser();
        assertEquals(1, Outils.base().getUser().getId_client_user());
        assertFalse(Outils.base().getAllEnfantsByName(gestion, "").isEmpty());
        assertTrue(gestion.findViewById(R.id.flContent) != null);
    }
}
