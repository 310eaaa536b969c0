package fr.evroza.pirouetteanimateur.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.provider.MediaStore;

import fr.evroza.pirouetteanimateur.database.PirouetteDatabaseHandler;
import fr.evroza.pirouetteanimateur.database.objects.NouvellesPhotos;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import timber.log.Timber;

/**
 * Prise de photo d'un enfant : l'appareil photo est lancé avec le code 1, puis
 * GestionFragment.onActivityResult passe la photo reçue à modifierBitmap.
 */
public class ImageUtil {

    /**
     * Code de requête attendu par GestionFragment.onActivityResult.
     */
    public static final int REQUEST_IMAGE_CAPTURE = 1;

    /**
     * Enregistre une nouvelle photo datée de maintenant pour l'enfant, puis lance l'appareil
     * photo. La ligne de l'enfant est remplacée, pour qu'elle soit la dernière que
     * getLastNouvellePhoto retourne à onActivityResult.
     */
    public static void prendrePhoto(Context context, Activity activity, int idEnfant) {
        Timber.d("prendrePhoto");
        PirouetteDatabaseHandler instanceBDD = PirouetteDatabaseHandler.getInstance(context);
        NouvellesPhotos nouvellesPhotos = new NouvellesPhotos();
        nouvellesPhotos.setId_enfant_nouvellephoto(idEnfant);
        nouvellesPhotos.setDt_nouvellephoto(DateUtil.getCurrentDateLong());
        instanceBDD.deleteNouvellePhoto(nouvellesPhotos);
        instanceBDD.addNouvellePhoto(nouvellesPhotos);

        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        activity.startActivityForResult(cameraIntent, REQUEST_IMAGE_CAPTURE);
    }

    /**
     * Écrit la photo en JPEG à la place de la photo synchronisée de l'enfant :
     * .../pirouette/synchronisations/photos/enfants_<id>.jpg. Sans nouvelle photo, rien n'est
     * écrit.
     */
    public static void modifierBitmap(Bitmap photo, NouvellesPhotos nouvellesPhotos) {
        Timber.d("modifierBitmap");
        if (nouvellesPhotos == null) {
            return;
        }
        File fichier = new File(Environment.getExternalStorageDirectory().toString() + "/pirouette/synchronisations/photos/"
                + "enfants_" + nouvellesPhotos.getId_enfant_nouvellephoto() + ".jpg");
        if (!fichier.getParentFile().exists()) {
            fichier.getParentFile().mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(fichier)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            Timber.e(e, "Problème lors de l'enregistrement de la photo");
        }
    }
}
