// Stands in for the device: Robolectric is the app's host here. Starts the organisation server's
// stand-in, launches the manifest's launcher entry, lets the splash run, follows the activity it
// opens and writes a screenshot of that screen to target/ecran.png.
package hote;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import serveur.Serveur;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Lanceur {

    @Test
    public void lancer() throws Exception {
        Serveur.demarrer();
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity activity = demarrer(intent);
        // The splash waits two seconds on its own thread, then opens the next screen.
        Intent suivante = null;
        for (int i = 0; i < 100 && suivante == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            suivante = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        if (suivante != null) {
            activity = demarrer(suivante);
        }
        View vue = activity.getWindow().getDecorView();
        Bitmap image = Bitmap.createBitmap(vue.getWidth(), vue.getHeight(), Bitmap.Config.ARGB_8888);
        vue.draw(new Canvas(image));
        File fichier = new File("target/ecran.png").getAbsoluteFile();
        try (FileOutputStream sortie = new FileOutputStream(fichier)) {
            image.compress(Bitmap.CompressFormat.PNG, 100, sortie);
        }
        System.out.println("Écran de " + activity.getClass().getSimpleName() + " : " + fichier);
    }

    private static Activity demarrer(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> classe =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(classe, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }
}
