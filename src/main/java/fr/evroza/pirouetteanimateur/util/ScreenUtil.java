package fr.evroza.pirouetteanimateur.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;

/**
 * Adapte l'écran à l'appareil : un téléphone (écran plus petit que "large") reste en portrait,
 * une tablette garde l'orientation libre.
 */
public class ScreenUtil {

    public static void adaptScreen(Context context, Activity activity) {
        int taille = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        if (taille < Configuration.SCREENLAYOUT_SIZE_LARGE) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }
}
