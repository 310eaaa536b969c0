package fr.evroza.pirouetteanimateur;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;

import org.junit.Assert;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import fr.evroza.pirouetteanimateur.activites.GestionFragment;
import fr.evroza.pirouetteanimateur.activites.LoginActivity;
import fr.evroza.pirouetteanimateur.activites.MainActivity;
import fr.evroza.pirouetteanimateur.database.PirouetteDatabaseHandler;
import serveur.Serveur;

import static org.robolectric.Shadows.shadowOf;

/** Drives the app the way a person would: starts activities from intents, waits for its tasks. */
public final class Outils {

    public static final String EMAIL = "anim@creche.example";
    public static final String MOT_DE_PASSE = "secret1";
    public static final int PIN = 1234;

    private Outils() {
    }

    /** Fresh server data and a fresh database singleton (Robolectric keeps statics between tests). */
    public static void preparer() throws Exception {
        Serveur.demarrer();
        Serveur.reinitialiser();
        Field instance = PirouetteDatabaseHandler.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    public static PirouetteDatabaseHandler base() {
        return PirouetteDatabaseHandler.getInstance(RuntimeEnvironment.getApplication());
    }

    /** Runs the main looper until the condition holds, while the app's background tasks run. */
    public static void attendre(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 600; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(50);
        }
        Assert.fail("condition jamais remplie");
    }

    /** Builds the next activity the app started, as the system would. */
    public static <T extends Activity> T suivante(Class<T> attendue) throws Exception {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Assert.assertNotNull("aucune activité lancée", intent);
        Assert.assertEquals(attendue.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(attendue, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Starts the splash from the intent (null: the launcher's), waits out its 2 s thread, then builds the activity it started. */
    public static <T extends Activity> T logo(Intent intent, Class<T> attendue) throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        attendre(() -> main.isFinishing());
        return suivante(attendue);
    }

    public static AlertDialog dialogue() {
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    /** The activity a dialog was built on, null for one built on the application: it has no window to show in. */
    public static Activity activiteDe(android.app.Dialog dialog) {
        android.content.Context contexte = dialog.getContext();
        while (contexte instanceof android.content.ContextWrapper && !(contexte instanceof Activity)) {
            contexte = ((android.content.ContextWrapper) contexte).getBaseContext();
        }
        return contexte instanceof Activity ? (Activity) contexte : null;
    }

    public static void cliquer(AlertDialog dialog, int bouton) {
        Button b = dialog.getButton(bouton);
        b.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Signs in through LoginActivity and opens GestionFragment, before any synchronisation. */
    public static GestionFragment connecter() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.email)).setText(EMAIL);
        ((EditText) login.findViewById(R.id.password)).setText(MOT_DE_PASSE);
        login.findViewById(R.id.email_sign_in_button).performClick();
        attendre(() -> login.isFinishing());
        return suivante(GestionFragment.class);
    }

    /** Signs in, then accepts the first-launch dialog and waits for the whole download chain. */
    public static GestionFragment synchroniser() throws Exception {
        GestionFragment gestion = connecter();
        cliquer(dialogue(), AlertDialog.BUTTON_POSITIVE);
        attendre(() -> base().getLastSynchronisation() != null && !enCours(gestion));
        return gestion;
    }

    /** Taps the toolbar's sync menu item, confirms, and waits for a synchronisation newer than the current one. */
    public static void synchroniserParLeMenu(GestionFragment gestion) throws Exception {
        long avant = base().getLastSynchronisation().getDt_synchronisation();
        android.support.v7.widget.Toolbar toolbar = gestion.findViewById(R.id.toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.action_synchroniser, 0);
        cliquer(dialogue(), AlertDialog.BUTTON_POSITIVE);
        attendre(() -> base().getLastSynchronisation().getDt_synchronisation() > avant && !enCours(gestion));
    }

    /** True while one of the synchronisation's progress dialogs is on screen. */
    public static boolean enCours(Activity activity) {
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        return d instanceof android.app.ProgressDialog && d.isShowing();
    }

    /** Picks an item of the navigation drawer, as a tap on it does. */
    public static void tiroir(GestionFragment gestion, int idItem) {
        android.support.design.widget.NavigationView nav = gestion.findViewById(R.id.nav_view);
        gestion.onNavigationItemSelected(nav.getMenu().findItem(idItem));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the splash with this intent, types the PIN in ReLoginActivity and returns the GestionFragment it opens. */
    public static GestionFragment deverrouiller(Intent intent, String pin) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        Activity relogin = logo(intent, fr.evroza.pirouetteanimateur.activites.ReLoginActivity.class);
        ((EditText) relogin.findViewById(R.id.editTextCode)).setText(pin);
        relogin.findViewById(R.id.buttonConnexion).performClick();
        return suivante(GestionFragment.class);
    }

    /** Row of the list whose first line reads nom ("Léa MARTIN"), scrolled into view; fails when the list lacks it. */
    public static android.view.View ligne(android.support.v7.widget.RecyclerView liste, String nom) {
        for (int i = 0; i < liste.getAdapter().getItemCount(); i++) {
            liste.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            android.support.v7.widget.RecyclerView.ViewHolder ligne = liste.findViewHolderForAdapterPosition(i);
            if (ligne != null && nom.equals(((android.widget.TextView) ligne.itemView.findViewById(R.id.textViewLigne1)).getText().toString())) {
                return ligne.itemView;
            }
        }
        Assert.fail(nom + " absent de la liste");
        return null;
    }

    /** Shrinks the list to a single row's height, as on a small screen, with no cache of rows by position: scrolling then rebinds rows already bound. */
    public static void retrecir(android.support.v7.widget.RecyclerView liste) {
        liste.setItemViewCacheSize(0);
        liste.getLayoutParams().height = 1;
        liste.requestLayout();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Second line (the class) of the row whose first line reads nom, reached by scrolling. */
    public static String classe(android.support.v7.widget.RecyclerView liste, String nom) {
        return ((android.widget.TextView) ligne(liste, nom).findViewById(R.id.textViewLigne2)).getText().toString();
    }

    /** Taps PointageFragment's date label and picks, in the date picker it opens, the day decalage days from today. */
    public static void choisirDate(Activity activity, int decalage) {
        java.util.Calendar jour = java.util.Calendar.getInstance();
        jour.add(java.util.Calendar.DAY_OF_MONTH, decalage);
        activity.findViewById(R.id.textViewDate).performClick();
        android.app.DatePickerDialog picker = (android.app.DatePickerDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        picker.updateDate(jour.get(java.util.Calendar.YEAR), jour.get(java.util.Calendar.MONTH), jour.get(java.util.Calendar.DAY_OF_MONTH));
        cliquer(picker, AlertDialog.BUTTON_POSITIVE);
    }
}
