/*
 * Tests changing the access code from GestionFragment's drawer. Before each test the app is
 * synchronised and the drawer item nav_mdp opens the form, whose three fields and button are then
 * reached through gestion. valider fills the old code, the new code and the confirmation, taps the
 * button and runs the looper so field errors and toasts are visible. A wrong entry is expected to
 * mark one field and keep Outils.PIN stored; a valid one stores the new code and the
 * ReLoginActivity check uses it.
 */
package fr.evroza.pirouetteanimateur;

import android.os.Looper;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import fr.evroza.pirouetteanimateur.activites.GestionFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Job 13 : changer le code d'accès depuis le tiroir. */
@RunWith(RobolectricTestRunner.class)
public class ModificationPINTest {

    private GestionFragment gestion;

    @Before
    public void preparer() throws Exception {
        Outils.preparer();
        gestion = Outils.synchroniser();
        // Opens the form inside gestion, so champ finds its fields with gestion.findViewById.
        Outils.tiroir(gestion, R.id.nav_mdp);
    }

    @Test
    public void leNouveauCodeDeverrouilleLApplication() throws Exception {
        valider("1234", "4321", "4321");
        assertEquals("Code d'accès modifié", ShadowToast.getTextOfLatestToast());
        // The code is stored as an int, 4321 for the text "4321".
        assertEquals(4321, Outils.base().getUser().getPin_user());

        // ReLoginActivity n'ouvre GestionFragment qu'avec le bon code
        Outils.deverrouiller(null, "4321");
    }

    /** Code actuel faux ou vide, nouveau code vide, confirmation différente : refusés, le code reste. */
    @Test
    public void lesSaisiesFaussesSontRefusees() {
        // Counts the toasts before the attempts; the last assertion proves that no rejected
        // attempt showed one.
        int toasts = ShadowToast.shownToastCount();
        valider("9999", "4321", "4321");
        assertEquals("Code d'accès incorrect", champ(R.id.editTextAncienCode).getError().toString());
        // A wrong old code is expected to empty that field as well as mark it.
        assertEquals("", champ(R.id.editTextAncienCode).getText().toString());

        valider("", "4321", "4321");
        assertEquals("Code d'accès incorrect", champ(R.id.editTextAncienCode).getError().toString());

        valider("1234", "", "");
        // With the old code now correct, the error left on it by the earlier attempt is expected
        // to be cleared.
        assertNull(champ(R.id.editTextAncienCode).getError());
        assertEquals("Ce champ est obligatoire", champ(R.id.editTextNouveauCode).getError().toString());

        valider("1234", "4321", "4322");
        assertNull(champ(R.id.editTextNouveauCode).getError());
        assertEquals("Les deux codes ne correspondent pas", champ(R.id.editTextConfirmationCode).getError().toString());
        assertEquals("", champ(R.id.editTextConfirmationCode).getText().toString());

        assertEquals(Outils.PIN, Outils.base().getUser().getPin_user());
        assertEquals(toasts, ShadowToast.shownToastCount());
    }

    private void valider(String ancien, String nouveau, String confirmation) {
        champ(R.id.editTextAncienCode).setText(ancien);
        champ(R.id.editTextNouveauCode).setText(nouveau);
        champ(R.id.editTextConfirmationCode).setText(confirmation);
        gestion.findViewById(R.id.buttonModifierCode).performClick();
        // Runs the work posted by the click before the test reads errors, toasts or the stored
        // user.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private EditText champ(int id) {
        return gestion.findViewById(id);
    }
}
