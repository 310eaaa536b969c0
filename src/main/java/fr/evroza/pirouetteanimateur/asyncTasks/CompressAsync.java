/*
 * Zips a set of local files into donnees.zip inside the given folder on a background thread, then
 * hands that archive to an upload task. A progress dialog is shown before the work, and on success
 * the same dialog object passes to SendFichierAsync. That task's URL is built from the stored
 * user's client id and the installed version name, and the task is stored on the hosting activity,
 * which must be a GestionFragment. The activity is held weakly and is checked again before any UI
 * step; a compression error shows a toast instead of uploading.
 */
package fr.evroza.pirouetteanimateur.asyncTasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.widget.Toast;

import fr.evroza.pirouetteanimateur.R;
import fr.evroza.pirouetteanimateur.activites.GestionFragment;
import fr.evroza.pirouetteanimateur.database.PirouetteDatabaseHandler;
import fr.evroza.pirouetteanimateur.database.objects.Users;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import timber.log.Timber;

public class CompressAsync extends AsyncTask<String, String, String> {
	private final ProgressDialog progressDialog;
	private final String[] files;
	private final String chemin;
	private final String nomFichier;
	private final String zipFile;
	/**
	 * Set on the worker thread in doInBackground and read in onPostExecute on the UI thread;
	 * AsyncTask runs those two calls in that order.
	 */
	private boolean KO = false;
	private final long timestampSynchro;
	private final WeakReference<Activity> weakActivity;

	public CompressAsync(String[] files, String chemin, Activity activity, long timestampSynchro) {
		Timber.d("CompressAsync");
		this.files = files;
		this.chemin = chemin;
		nomFichier = "donnees.zip";
		// For example, chemin "/x/sync" gives "/x/sync/donnees.zip"; nomFichier is also kept on
		// its own because the upload task takes the folder and the file name separately.
		zipFile = chemin + "/" + nomFichier;
		progressDialog = new ProgressDialog(activity);
		this.timestampSynchro = timestampSynchro;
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
		try (ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipFile)))) {

			int BUFFER = 8192; // Chunk or blocks
			byte buffer[] = new byte[BUFFER];
			// Null paths are skipped. Every other path becomes an entry named after its last path
			// segment, so two files with the same name in different folders make putNextEntry
			// throw a ZipException, which sets KO.
			for (String file : files) {

				if (file != null) {
					try (BufferedInputStream origin = new BufferedInputStream(new FileInputStream(file), BUFFER)) {
						ZipEntry entry = new ZipEntry(file.substring(file.lastIndexOf("/") + 1));
						out.putNextEntry(entry);
						int count;

						// Copies in 8192-byte chunks; the last chunk may be shorter, so only count
						// bytes are written, and -1 marks the end of the file.
						while ((count = origin.read(buffer, 0, BUFFER)) != -1) {
							out.write(buffer, 0, count);
						}
					}

				}
			}

		} catch (IOException e) {
			// Any IOException, including a missing source file, abandons the whole archive;
			// try-with-resources has already closed the zip stream by this point.
			Timber.e(e, "Problème lors de la compression des données");
			KO = true;
		}
		return null;
	}

	@Override
	protected void onPostExecute(String unused) {
		Timber.d("onPostExecute");

		Activity activity = weakActivity.get();
		// With no live activity nothing is uploaded.
		if (activity == null || activity.isFinishing()) {
			Timber.e("Activity is no longer valid...");
			return;
		}

		// The dialog is dismissed only on failure; on success it stays open and is handed to
		// SendFichierAsync.
		if (KO) {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.probleme_interne),
					Toast.LENGTH_SHORT).show();
		} else {
			PirouetteDatabaseHandler databaseHandler =
					PirouetteDatabaseHandler.getInstance(activity.getApplicationContext());
			Users users = databaseHandler.getUser();

			try {
				PackageInfo pInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
				String app_version = pInfo.versionName;

				// The timestamp is logged here and narrowed to int when passed to the upload task.
				Timber.d("last synchro : " + String.valueOf(timestampSynchro));
				// %d takes the client id and %s the version name, so id 42 and version "1.3" give
				// a URL ending in "/42/1.3/".
				String url = String.format("https://admin.synchro.example/api/reception/%d/%s/",
						users.getId_client_user(), app_version);
				Timber.d("url d'envoi : " + url);

				((GestionFragment) activity).sendFichierAsync =
						(SendFichierAsync) new SendFichierAsync(activity, url, chemin, nomFichier, progressDialog,
								(int) timestampSynchro).execute();
			} catch (PackageManager.NameNotFoundException e) {
				// If the package info cannot be read, no upload starts.
				Timber.e(e, "Can't get app version");
			}

		}
	}

	/**
	 * Runs from onPreExecute on the UI thread. The dialog is made non-cancelable, so the back key
	 * does not close it while zipping.
	 */
	private void afficherDialog() {
		Activity activity = weakActivity.get();
		if (activity == null || activity.isFinishing()) {
			Timber.e("Activity is no longer valid...");
			return;
		}

		progressDialog.setTitle(activity.getResources().getString(R.string.majencours_compress_titre));
		progressDialog.setMessage(activity.getResources().getString(R.string.majencours_compress_message));
		progressDialog.setCancelable(false);
		progressDialog.show();
	}
}
