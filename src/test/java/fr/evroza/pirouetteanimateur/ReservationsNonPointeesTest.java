/*
 * Robolectric tests of the list of past reservations still in the "prévu" state, shown on a screen
 * and in a notification. The synchronised data has one périscolaire and one extrascolaire
 * reservation on the day before yesterday and two périscolaire reservations yesterday, so four in
 * all. Tapping a day opens the attendance list for that day, and the notification goes through the
 * PIN screen to the list. verifier clears every notification before running the check, so only its
 * new notification is read.
 */
package fr.evroza.pirouetteanimateur;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import fr.evroza.pirouetteanimateur.activites.GestionFragment;
import fr.evroza.pirouetteanimateur.fragments.PointageFragment;
import fr.evroza.pirouetteanimateur.fragments.ReservationNonPointeesFragment;
import fr.evroza.pirouetteanimateur.util.DateUtil;
import fr.evroza.pirouetteanimateur.util.PointageUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 11 : les réservations "prévu" des jours passés, à l'écran et en notification. */
@RunWith(RobolectricTestRunner.class)
public class ReservationsNonPointeesTest {

    private GestionFragment gestion;

    @Before
    public void preparer() throws Exception {
        Outils.preparer();
        // Every test starts from synchronised data, which holds the past reservations counted
        // below.
        gestion = Outils.synchroniser();
    }

    @Test
    public void lEcranListeLesJoursPassesEtOuvreLeJourChoisi() throws Exception {
        Outils.tiroir(gestion, R.id.nav_reservations_non_pointees);
        ListView liste = gestion.findViewById(R.id.listViewReservationsNonPointees);
        // Avant-hier : une périscolaire et une extrascolaire ; hier : deux périscolaires ; rien d'aujourd'hui
        assertEquals(3, liste.getAdapter().getCount());
        assertEquals("1 réservation non pointée", texte(ligne(liste, 0), R.id.textViewLigne3));
        assertEquals("1 réservation non pointée", texte(ligne(liste, 1), R.id.textViewLigne3));
        View hier = ligne(liste, 2);
        String jour = new SimpleDateFormat("EEEE dd MMMM yyyy", Locale.FRANCE).format(jour(-1));
        // The French long date with its first letter in upper case, as shown on the row.
        assertEquals(jour.substring(0, 1).toUpperCase() + jour.substring(1), texte(hier, R.id.textViewLigne1));
        assertEquals("PERISCOLAIRE", texte(hier, R.id.textViewLigne2));
        assertEquals("2 réservations non pointées", texte(hier, R.id.textViewLigne3));

        // Clicking the row layout opens PointageFragment and sets its date to that day.
        hier.findViewById(R.id.layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(gestion.getSupportFragmentManager().findFragmentById(R.id.flContent) instanceof PointageFragment);
        assertEquals(DateUtil.dateLongToString(jour(-1).getTime()), PointageFragment.textViewDate.getText().toString());
    }

    @Test
    public void laNotificationOuvreLEcranApresLeCode() throws Exception {
        List<Notification> notifications = notifications();
        assertEquals(1, notifications.size());
        // The notification counts all four reservations: 1 + 1 + 2.
        assertEquals("4 réservations non pointées", notifications.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // The intent stored in the notification's PendingIntent is replayed through the PIN
        // screen.
        Intent appui = shadowOf(notifications.get(0).contentIntent).getSavedIntent();
        GestionFragment ouverte = Outils.deverrouiller(appui, String.valueOf(Outils.PIN));
        assertTrue(ouverte.getSupportFragmentManager().findFragmentById(R.id.flContent) instanceof ReservationNonPointeesFragment);
    }

    /** Seuls les jours avant le jour affiché comptent ; la notification l'emporte sur un jour passé à GestionFragment. */
    @Test
    public void seulsLesJoursAvantLeJourAfficheComptent() throws Exception {
        // With yesterday as the displayed day, only the day before yesterday counts: its 2
        // reservations.
        assertEquals("2 réservations non pointées", verifier(-1).get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // With the day before yesterday displayed, no earlier day has reservations, so no
        // notification is posted.
        assertEquals(0, verifier(-2).size());

        // The "notification" extra wins over the "day" extra, so the list screen opens instead of
        // the attendance list for that day.
        Intent intent = new Intent(gestion, GestionFragment.class).putExtra("notification", true).putExtra("day", jour(-1).getTime());
        GestionFragment ouverte = Robolectric.buildActivity(GestionFragment.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ouverte.getSupportFragmentManager().findFragmentById(R.id.flContent) instanceof ReservationNonPointeesFragment);
    }

    /** Notifications après PointageUtil.verifierPointages pour le jour décalé de decalage jours. */
    private List<Notification> verifier(int decalage) {
        ((NotificationManager) gestion.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        // Runs the check for the shifted day as if it were the displayed day.
        PointageUtil.verifierPointages(gestion, DateUtil.dateLongToString(jour(decalage).getTime()), Outils.base());
        return notifications();
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) gestion.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /** Minuit du jour décalé de decalage jours depuis aujourd'hui. */
    private static java.util.Date jour(int decalage) {
        // Time set to midnight before the shift, so that two calls on the same day give the same
        // value.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        c.add(Calendar.DAY_OF_MONTH, decalage);
        return c.getTime();
    }

    private static View ligne(ListView liste, int position) {
        // A null convertView makes the adapter build a new row each time.
        return liste.getAdapter().getView(position, null, liste);
    }

    private static String texte(View ligne, int id) {
        return ((TextView) ligne.findViewById(id)).getText().toString();
    }
}
