/*
 * Opens the about dialog from the navigation drawer of the screen reached after a synchronisation.
 * It checks the version line and that the link text carries exactly one URL span pointing to the
 * application's store page.
 */
package fr.evroza.pirouetteanimateur;

import android.app.AlertDialog;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import fr.evroza.pirouetteanimateur.activites.GestionFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 15 : la boîte "à propos" du tiroir. */
@RunWith(RobolectricTestRunner.class)
public class AProposTest {

    @Before
    public void preparer() throws Exception {
        Outils.preparer();
    }

    @Test
    public void laBoiteDonneLaVersionEtLeLienVersLaFiche() throws Exception {
        // The drawer is opened on the GestionFragment that Outils.synchroniser returns, so the
        // synchronisation comes first.
        GestionFragment gestion = Outils.synchroniser();
        Outils.tiroir(gestion, R.id.nav_info);
        AlertDialog dialog = Outils.dialogue();
        assertTrue(dialog.isShowing());
        assertEquals("Version : 2.6.6", ((TextView) dialog.findViewById(R.id.dialog_textVersion)).getText().toString());
        TextView lien = dialog.findViewById(R.id.dialog_link);
        Spanned texte = (Spanned) lien.getText();
        // Scanning the whole text for URLSpan checks that the link is real clickable markup rather
        // than text that merely looks like an address.
        URLSpan[] liens = texte.getSpans(0, texte.length(), URLSpan.class);
        assertEquals(1, liens.length);
        assertEquals("http://market.android.com/details?id=fr.evroza.pirouetteanimateur", liens[0].getURL());
    }
}
