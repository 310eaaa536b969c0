package fr.evroza.pirouetteanimateur;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import fr.evroza.pirouetteanimateur.activites.GestionFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ConnexionTest {

    @Before
    public void preparer() throws Exception {
        Outils.preparer();
    }

    @Test
    public void laPremiereSynchronisationRemplitLaBase() throws Exception {
        GestionFragment gestion = Outils.synchroniser();
        assertEquals(1, Outils.base().getUser().getId_client_user());
        assertFalse(Outils.base().getAllEnfantsByName(gestion, "").isEmpty());
        assertTrue(gestion.findViewById(R.id.flContent) != null);
    }
}
