/*
 * Builds and posts the notification about reservations that have not been pointed. It first makes
 * sure the channel exists on Android 8 and above. It then wraps a MainActivity launch carrying the
 * "notification" extra in a PendingIntent and uses the pluralised count as the text.
 */
package fr.evroza.pirouetteanimateur.util;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import fr.evroza.pirouetteanimateur.R;
import fr.evroza.pirouetteanimateur.activites.MainActivity;

import timber.log.Timber;

/**
 * Notification des réservations non pointées. Un appui ouvre l'application (MainActivity) avec
 * l'extra "notification" à true, qui mène à l'écran des réservations non pointées.
 */
public class NotifUtil {

    /**
     * The channel is created and the builder posts to it under this same id. On Android 8 and
     * above a notification posted to a channel that does not exist is not shown, so the two uses
     * must match.
     */
    private static final String CHANNEL_ID = "reservations_non_pointees";
    /**
     * Un seul identifiant : une nouvelle notification remplace la précédente.
     */
    private static final int NOTIFICATION_ID = 1;

    /**
     * nbReservations is passed twice to getQuantityString: once to choose the plural form and once
     * to fill its placeholder.
     */
    public static void creerNotification(Activity activity, int nbReservations) {
        Timber.d("creerNotification");
        NotificationManager notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);

        // Depuis Android 8, une notification doit appartenir à un canal.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose id already exists makes no duplicate, so this can run on
            // every call.
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    activity.getString(R.string.notif_canal_nom), NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }

        Intent intent = new Intent(activity, MainActivity.class);
        intent.putExtra("notification", true);
        // NEW_TASK with CLEAR_TASK drops the existing task, so a tap starts MainActivity afresh
        // instead of returning to the last screen shown.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        // FLAG_IMMUTABLE only exists from API 23, and recent Android versions refuse a
        // PendingIntent that declares no mutability.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        // With request code 0 and FLAG_UPDATE_CURRENT, a later call reuses the same PendingIntent
        // and refreshes its extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(activity, 0, intent, flags);

        String texte = activity.getResources().getQuantityString(R.plurals.nb_reservations_non_pointees, nbReservations, nbReservations);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(activity, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_missing_child)
                .setContentTitle(activity.getString(R.string.notif_titre))
                .setContentText(texte)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);

        notificationManager.notify(NOTIFICATION_ID, builder.build());
    }
}
