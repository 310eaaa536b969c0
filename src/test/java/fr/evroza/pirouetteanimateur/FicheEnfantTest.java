/*
 * Checks the child's fiche, a dialog opened by tapping a row of GestionFragment's pointage list
 * after a full synchronisation. It covers the fiche's identity text, its tabs and lists, its
 * attachment buttons and the photo viewer, and the camera round trip: the fiche starts the capture
 * for result on gestion, and the bitmap in the result's "data" extra becomes a file plus a
 * NouvellesPhotos row. Two empty shadows in @Config let the real TabHost code run. ouvrirFiche
 * scrolls the list row by row, because only rows that are laid out have a view holder.
 */
package fr.evroza.pirouetteanimateur;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;

import java.io.File;
import java.util.List;

import javax.imageio.ImageIO;

import fr.evroza.pirouetteanimateur.activites.GestionFragment;
import fr.evroza.pirouetteanimateur.database.objects.NouvellesPhotos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Job 8 : la fiche de l'enfant ouverte depuis la liste de pointage du jour. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {FicheEnfantTest.VraiTabHost.class, FicheEnfantTest.VraiTabSpec.class})
public class FicheEnfantTest {

    /**
     * Le ShadowTabHost de Robolectric ne cherche le TabWidget que dans les vues d'une activité : la
     * fiche, gonflée avec le contexte de l'application, n'en aurait pas. Ces ombres vides laissent
     * tourner le vrai TabHost, comme sur un appareil.
     */
    @Implements(TabHost.class)
    public static class VraiTabHost extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class VraiTabSpec {
    }

    // The activity that holds the list, shows the fiches and receives the camera results; it is
    // rebuilt before each test.
    private GestionFragment gestion;

    @Before
    public void preparer() throws Exception {
        Outils.preparer();
        gestion = Outils.synchroniser();
    }

    // Léa Martin's fiche, opened from her name: identity, four tabs starting on the first, list
    // sizes, attachments, enlarged photo and a captured photo saved to disk.
    @Test
    public void laFicheMontreLesOngletsEtEnregistreLaPhotoPrise() throws Exception {
        AlertDialog fiche = ouvrirFiche("Léa MARTIN", R.id.textViewLigne1);
        assertEquals("Léa MARTIN", texte(fiche, R.id.dialog_textViewEnfant));
        assertTrue(texte(fiche, R.id.dialog_textViewInfosAge).startsWith("CP - 8 ans, née le "));
        assertEquals("École : Ecole Jules Ferry", texte(fiche, R.id.dialog_textViewInfosEcole));
        TabHost onglets = fiche.findViewById(R.id.TabHost);
        assertEquals(4, onglets.getTabWidget().getTabCount());
        assertEquals(0, onglets.getCurrentTab());
        assertEquals(2, ((ListView) fiche.findViewById(R.id.listViewParent)).getAdapter().getCount());
        assertEquals(1, ((ListView) fiche.findViewById(R.id.listViewAutorisations)).getAdapter().getCount());
        assertEquals(1, ((ListView) fiche.findViewById(R.id.listViewUrgences)).getAdapter().getCount());
        assertTrue(texte(fiche, R.id.dialog_textViewMedecins).contains("Sophie Morel"));
        assertTrue(texte(fiche, R.id.dialog_textViewFicheSanitaire).contains("Asthme léger"));

        // Pièces jointes : vaccins_1_1.jpg et vaccins_1_2.jpg, un bouton chacun
        RelativeLayout pieces = fiche.findViewById(R.id.relativelayout_fiche_sanitaire);
        // One button per attachment, two for Léa.
        assertEquals(2, pieces.getChildCount());
        // Clearing the queue makes the next started activity the viewer launched by this click,
        // not one left over from the synchronisation.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        fiche.findViewById(R.id.dialog_ButtonSanitaire).performClick();
        Intent vue = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, vue.getAction());
        assertEquals("image/jpeg", vue.getType());
        // Either of Léa's two attachments may be the one opened, so the pattern accepts both 1 and
        // 2.
        assertTrue(vue.getData().getPath().matches(".*/fichiers/vaccins_1_[12]\\.jpg"));

        // Double appui sur la photo : la photo agrandie (un simple appui ne fait rien)
        View photo = fiche.findViewById(R.id.dialog_imageViewEnfant);
        photo.performClick();
        // After one tap the latest dialog is still the fiche, so no enlarged photo has opened yet.
        assertSame(fiche, Outils.dialogue());
        photo.performClick();
        AlertDialog agrandie = Outils.dialogue();
        assertNotSame(fiche, agrandie);
        assertTrue(agrandie.isShowing() && agrandie.findViewById(R.id.imageView) != null);

        // Prendre une photo : l'appareil photo, puis sa réponse
        fiche.findViewById(R.id.dialog_textViewPrendre_photo).performClick();
        // The fiche is expected to close before the camera opens.
        assertTrue(!fiche.isShowing());
        // Started for result on gestion, so receiveResult below delivers the answer to that
        // activity.
        ShadowActivity.IntentForResult camera = shadowOf(gestion).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Intent reponse = new Intent().putExtra("data", Bitmap.createBitmap(12, 20, Bitmap.Config.ARGB_8888));
        // Sends back a 12 by 20 bitmap as the camera's answer; idle then lets the app write the
        // file.
        shadowOf(gestion).receiveResult(camera.intent, Activity.RESULT_OK, reponse);
        idle();
        // The file name carries the child's id, 1 for Léa.
        File fichier = new File(Environment.getExternalStorageDirectory(), "pirouette/synchronisations/photos/enfants_1.jpg");
        assertEquals(12, ImageIO.read(fichier).getWidth());
        // The saved JPEG is expected to keep the 12 by 20 size of the returned bitmap.
        assertEquals(20, ImageIO.read(fichier).getHeight());
        List<NouvellesPhotos> nouvelles = Outils.base().getNouvellesPhotos();
        assertEquals(1, nouvelles.size());
        assertEquals(1, nouvelles.get(0).getId_enfant_nouvellephoto());
    }

    /** Ce que la fiche tire de chaque enfant : onglet ouvert, rentrer seul, pièces jointes, photos des personnes. */
    @Test
    public void laFicheSuitLesDonneesDeLEnfant() throws Exception {
        // L'icône de vigilance ouvre la fiche sur l'onglet santé
        AlertDialog fiche = ouvrirFiche("Léa MARTIN", R.id.imgVigilance);
        // Tab 3 is the health tab.
        assertEquals(3, ((TabHost) fiche.findViewById(R.id.TabHost)).getCurrentTab());
        // Léa may not go home alone, so the notice is GONE and takes no space.
        assertEquals(View.GONE, fiche.findViewById(R.id.textViewAutorisationRentrerSeul).getVisibility());
        // Un parent avec photo l'ouvre dans la visionneuse, un parent sans photo rien
        ListView parents = fiche.findViewById(R.id.listViewParent);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        parents.performItemClick(null, 1, 0);
        // The parent at position 1 has no photo: no activity is started.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        parents.performItemClick(null, 0, 0);
        Intent visionneuse = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue(visionneuse.getData().getPath().endsWith("photos/personnes_101.jpg"));
        // Closes Léa's fiche before the next child's is opened.
        fiche.dismiss();

        // Chloé : autorisée à rentrer seule, une seule pièce jointe
        fiche = ouvrirFiche("Chloé PETIT", R.id.textViewLigne1);
        assertEquals(View.VISIBLE, fiche.findViewById(R.id.textViewAutorisationRentrerSeul).getVisibility());
        assertEquals(1, ((RelativeLayout) fiche.findViewById(R.id.relativelayout_fiche_sanitaire)).getChildCount());
        assertEquals(View.VISIBLE, fiche.findViewById(R.id.dialog_ButtonSanitaire).getVisibility());
        fiche.dismiss();

        // Hugo : handicap signalé, sans pièce jointe
        fiche = ouvrirFiche("Hugo BERNARD", R.id.textViewLigne1);
        assertTrue(texte(fiche, R.id.dialog_textViewFicheSanitaire).contains("handicape"));
        // INVISIBLE, not GONE, when a child has no attachment: the button is hidden but keeps its
        // place.
        assertEquals(View.INVISIBLE, fiche.findViewById(R.id.dialog_ButtonSanitaire).getVisibility());
    }

    /** Une photo annulée retire sa NouvellesPhotos (la plus récente), pas celles déjà prises. */
    @Test
    public void annulerLaPhotoRetireSaNouvellePhoto() throws Exception {
        prendrePhoto("Léa MARTIN", Activity.RESULT_OK);
        // The cancelled capture for Chloé must leave Léa's row (child id 1) in place.
        prendrePhoto("Chloé PETIT", Activity.RESULT_CANCELED);
        List<NouvellesPhotos> nouvelles = Outils.base().getNouvellesPhotos();
        assertEquals(1, nouvelles.size());
        assertEquals(1, nouvelles.get(0).getId_enfant_nouvellephoto());

        // Une nouvelle prise pour Léa remplace sa ligne et devient la plus récente
        prendrePhoto("Chloé PETIT", Activity.RESULT_OK);
        // Trace: after Léa's row (id 1), Chloé's capture adds id 3; Léa's new capture takes her
        // row and becomes the most recent, so its cancel removes it and leaves only id 3.
        prendrePhoto("Léa MARTIN", Activity.RESULT_CANCELED);
        nouvelles = Outils.base().getNouvellesPhotos();
        assertEquals(1, nouvelles.size());
        assertEquals(3, nouvelles.get(0).getId_enfant_nouvellephoto());
    }

    private void prendrePhoto(String nom, int resultat) throws Exception {
        AlertDialog fiche = ouvrirFiche(nom, R.id.textViewLigne1);
        fiche.findViewById(R.id.dialog_textViewPrendre_photo).performClick();
        Intent camera = shadowOf(gestion).getNextStartedActivityForResult().intent;
        Intent reponse = new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        // A cancelled camera returns no data, so the result intent is null in that case.
        shadowOf(gestion).receiveResult(camera, resultat, resultat == Activity.RESULT_OK ? reponse : null);
        idle();
    }

    /** Appuie sur la vue vueId de la ligne de l'enfant dans la liste du jour et retourne la fiche ouverte. */
    private AlertDialog ouvrirFiche(String nom, int vueId) {
        RecyclerView liste = gestion.findViewById(R.id.recyclerViewPointage);
        for (int i = 0; i < liste.getAdapter().getItemCount(); i++) {
            // Scrolling to each position and idling binds its row;
            // findViewHolderForAdapterPosition returns null for a position that is not laid out.
            liste.scrollToPosition(i);
            idle();
            RecyclerView.ViewHolder ligne = liste.findViewHolderForAdapterPosition(i);
            if (ligne != null && nom.equals(((TextView) ligne.itemView.findViewById(R.id.textViewLigne1)).getText().toString())) {
                ligne.itemView.findViewById(vueId).performClick();
                idle();
                // The fiche is found as the most recent AlertDialog, whatever view was tapped.
                AlertDialog fiche = Outils.dialogue();
                assertTrue(fiche.isShowing());
                return fiche;
            }
        }
        fail(nom + " absent de la liste");
        // Never reached, since fail throws; it only satisfies the return type.
        return null;
    }

    private static String texte(AlertDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static void idle() {
        // Runs the tasks posted on the main looper, such as the binding after a scroll or the work
        // after a click.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
