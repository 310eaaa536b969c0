package fr.evroza.pirouetteanimateur.asyncTasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import com.google.common.io.Files;

import fr.evroza.pirouetteanimateur.BuildConfig;
import fr.evroza.pirouetteanimateur.R;
import fr.evroza.pirouetteanimateur.activites.GestionFragment;
import fr.evroza.pirouetteanimateur.database.PirouetteDatabaseHandler;
import fr.evroza.pirouetteanimateur.database.objects.Users;

import java.io.File;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

import timber.log.Timber;

/**
 * Posts the bytes of chemin/nomFichier to url in the background. On HTTP 200 a download since
 * timestamp is started, so the data sent comes back from the server; otherwise the dialog is closed
 * and a toast is shown.
 */
public class SendFichierAsync extends AsyncTask<String, String, String> {
	/**
	 * Json des réservations écrit par PointageUtil.creerJsonReservations dans le même dossier que
	 * le zip
	 */
	private static final String NOM_FICHIER_JSON = "fichierJson.txt";

	private final ProgressDialog progressDialog;
	private final String url;
	private final String chemin;
	private final String nomFichier;
	private final int timestamp;
	private boolean KO = false;
	private final WeakReference<Activity> weakActivity;

	/**
	 * The dialog is the one CompressAsync left open; it stays open until this task ends.
	 */
	public SendFichierAsync(Activity activity, String url, String chemin, String nomFichier,
			ProgressDialog progressDialog, int timestamp) {
		Timber.d("SendFichierAsync");
		this.url = url;
		this.chemin = chemin;
		this.nomFichier = nomFichier;
		this.progressDialog = progressDialog;
		this.timestamp = timestamp;
		weakActivity = new WeakReference<>(activity);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		Timber.d("onPreExecute");

		afficherDialog();
	}

	@Override
	protected String doInBackground(String... aurl) {
		Timber.d("doInBackground");

		HttpURLConnection connexion = null;
		try {
			byte[] donnees = Files.toByteArray(new File(chemin, nomFichier));

			Timber.d("url d'envoi : " + url);
			connexion = (HttpURLConnection) new URL(url).openConnection();
			connexion.setRequestMethod("POST");
			connexion.setDoOutput(true);
			connexion.setConnectTimeout(15000);
			connexion.setReadTimeout(60000);
			connexion.setRequestProperty("Content-Type", "application/zip");
			connexion.setFixedLengthStreamingMode(donnees.length);

			OutputStream output = connexion.getOutputStream();
			output.write(donnees);
			output.flush();
			output.close();

			int code = connexion.getResponseCode();
			Timber.d("code retour envoi : " + code);
			KO = code != HttpURLConnection.HTTP_OK;
		} catch (Exception e) {
			Timber.e(e, "Problème lors de l'envoi des données");
			KO = true;
		} finally {
			if (connexion != null) {
				connexion.disconnect();
			}
		}

		// creerJsonReservations n'écrit pas dans un fichier déjà présent : on le supprime pour que
		// le prochain envoi reparte des réservations en base, qui restent tant que le
		// téléchargement ne les a pas remplacées
		File json = new File(chemin, NOM_FICHIER_JSON);
		if (json.exists() && !json.delete()) {
			Timber.d("Delete file " + json.getPath() + " impossible");
		}
		return null;
	}

	@Override
	protected void onPostExecute(String unused) {
		Timber.d("onPostExecute");

		// The dialog is closed before the activity check, so it closes even when the chain stops
		// here. DownloadFileAsync opens its own.
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}

		Activity activity = weakActivity.get();
		if (activity == null || activity.isFinishing()) {
			Timber.e("Activity is no longer valid...");
			return;
		}

		if (KO) {
			Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.majencours_envoi_erreur),
					Toast.LENGTH_SHORT).show();
		} else {
			// On telecharge les donnees depuis la derniere synchronisation, ce qui ramene ce qui
			// vient d'etre envoye. The activity must be a GestionFragment, which keeps the task.
			Users users = PirouetteDatabaseHandler.getInstance(activity.getApplicationContext()).getUser();
			String urlDownload = String.format(BuildConfig.BASE_API_URL + BuildConfig.PATH_DOWNLOAD,
					users.getId_client_user(), timestamp);
			((GestionFragment) activity).downloadFileAsync =
					(DownloadFileAsync) new DownloadFileAsync(activity, activity.getApplicationContext(), timestamp)
							.execute(urlDownload);
		}
	}

	private void afficherDialog() {
		Activity activity = weakActivity.get();
		if (activity == null || activity.isFinishing()) {
			Timber.e("Activity is no longer valid...");
			return;
		}

		progressDialog.setTitle(activity.getResources().getString(R.string.majencours_envoi_titre));
		progressDialog.setMessage(activity.getResources().getString(R.string.majencours_envoi_message));
		progressDialog.setCancelable(false);
		if (!progressDialog.isShowing()) {
			progressDialog.show();
		}
	}
}
