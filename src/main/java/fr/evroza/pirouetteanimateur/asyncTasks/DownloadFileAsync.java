/*
 * Downloads the archive at the URL given as the first execute parameter into
 * pirouette/synchronisations/download.zip on external storage, with a horizontal progress dialog.
 * On success it starts DecompressAsync on that file and stores it on the hosting GestionFragment
 * activity; on failure it shows a toast. The constructor also sets the stored user's expiration to
 * 0, calls the storage permission check and creates the folders. That disk and database work
 * therefore runs on the calling thread, before execute.
 */
package fr.evroza.pirouetteanimateur.asyncTasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.Toast;

import fr.evroza.pirouetteanimateur.R;
import fr.evroza.pirouetteanimateur.activites.GestionFragment;
import fr.evroza.pirouetteanimateur.database.PirouetteDatabaseHandler;
import fr.evroza.pirouetteanimateur.database.objects.Users;
import fr.evroza.pirouetteanimateur.util.PermissionsUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.net.URLConnection;

import timber.log.Timber;

public class DownloadFileAsync extends AsyncTask<String, Integer, String> {
	private final ProgressDialog mProgressDialog;
	private final String cheminDossierSynchronisations;
	private final File dossierSynchronisations;
	private int timestamp;
	private boolean KO = false;
	private final WeakReference<Activity> weakActivity;

	/**
	 * The context is used only to reach the database handler. The activity must be a
	 * GestionFragment, because lancerDecompression casts it.
	 */
	public DownloadFileAsync(Activity activity, Context context, int timestamp) {
		Timber.d("DownloadFileAsync");

		mProgressDialog = new ProgressDialog(activity);
		weakActivity = new WeakReference<>(activity);
		this.timestamp = timestamp;

		PirouetteDatabaseHandler databaseHandler = PirouetteDatabaseHandler.getInstance(context);
		Users users = databaseHandler.getUser();
		// The expiration is zeroed and saved before the download starts, so it stays 0 even if the
		// download fails.
		users.setDt_expiration_user(0);
		databaseHandler.updateUser(users);

		PermissionsUtil.verifyStoragePermissions(activity);

		String chemin = Environment.getExternalStorageDirectory().toString() + "/pirouette";
		File dossier = new File(chemin);
		// mkdir creates a single level, which is why the parent folder is created before
		// synchronisations.
		if (!dossier.exists()) {
			dossier.mkdir();
		}
		cheminDossierSynchronisations = chemin + "/synchronisations";
		dossierSynchronisations = new File(cheminDossierSynchronisations);
		if (!dossierSynchronisations.exists()) {
			dossierSynchronisations.mkdir();
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		Timber.d("onPreExecute");

		creerDialogTelechargement();
	}

	@Override
	protected String doInBackground(String... params) {
		Timber.d("doInBackground");

		int count;
		try {
			URL url = new URL(params[0]);
			// connect opens one connection to read the content length; url.openStream below opens
			// a second one for the body.
			URLConnection connexion = url.openConnection();
			connexion.connect();
			Timber.d("url download : " + url.toString());

			// getContentLength returns -1 when the server sends no length, and the check below
			// then suppresses progress.
			int tailleFichier = connexion.getContentLength();

			try (InputStream input = new BufferedInputStream(url.openStream());
				 OutputStream output = new FileOutputStream(dossierSynchronisations + "/download.zip")) {
				byte data[] = new byte[1024];

				long total = 0;
				int nb = 0;
				while ((count = input.read(data)) != -1) {
					nb++;
					total += count;
					// Progress is published every 200 reads, about 200 KB when each read fills the
					// 1024-byte buffer. For example, 512000 of 1024000 bytes publishes 50. total
					// is a long, so total * 100 does not overflow for files above about 21 MB.
					if (nb >= 200) {
						// La progression n'est publiée que si la taille est connue
						if (tailleFichier > 0) {
							publishProgress((int) ((total * 100) / tailleFichier));
						}
						nb = 0;
					}

					output.write(data, 0, count);
				}

				output.flush();
			}

		} catch (Exception e) {
			// A failed download shows an error in onPostExecute and is not decompressed.
			KO = true;
			Timber.e(e, "Problème lors du téléchargement");
		}
		return null;

	}

	@Override
	protected void onProgressUpdate(Integer... count) {
		Timber.d("onProgressUpdate : " + count[0]);
		// Values are percentages, which matches the dialog's default maximum of 100.
		mProgressDialog.setProgress(count[0]);
	}

	@Override
	protected void onPostExecute(String unused) {
		Timber.d("onPostExecute");
		// This dialog closes before DecompressAsync opens its own.
		if (mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		lancerDecompression();
	}

	private void creerDialogTelechargement() {
		Activity activity = weakActivity.get();
		if (activity == null || activity.isFinishing()) {
			Timber.e("Activity is no longer valid...");
			return;
		}
		mProgressDialog.setTitle(activity.getResources().getString(R.string.majencours_telechargement_titre));
		mProgressDialog.setMessage(activity.getResources().getString(R.string.majencours_telechargement_message));
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mProgressDialog.setCancelable(false);
		mProgressDialog.show();
	}

	private void lancerDecompression() {
		Activity activity = weakActivity.get();
		if (activity == null || activity.isFinishing()) {
			Timber.e("Activity is no longer valid...");
			return;
		}
		// On success, the folder holding download.zip is also the extraction target, and the
		// timestamp is passed on unchanged.
		if (KO) {
			Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.majencours_telechargement_erreur),
					Toast.LENGTH_SHORT).show();
			return;
		}
		((GestionFragment) activity).decompressAsync =
				(DecompressAsync) new DecompressAsync(new File(cheminDossierSynchronisations + "/download.zip"),
						new File(cheminDossierSynchronisations), activity, timestamp).execute();
	}
}
