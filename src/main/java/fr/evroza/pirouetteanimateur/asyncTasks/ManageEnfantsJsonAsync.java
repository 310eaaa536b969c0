/*
 * Decrypts each file in the "enfants" folder of the extracted data in place, then passes that
 * folder to MiseAJour to update the database. It then starts ManageGlobalJsonAsync on the same
 * target folder. Each file is read as a string, passed to MCrypt.decrypt and overwritten with the
 * result as UTF-8. The decryption and the MiseAJour call run in doInBackground, while the dialog
 * and the next task are handled on the UI thread.
 */
package fr.evroza.pirouetteanimateur.asyncTasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.google.common.io.Files;

import fr.evroza.pirouetteanimateur.R;
import fr.evroza.pirouetteanimateur.database.MiseAJour;
import fr.evroza.pirouetteanimateur.util.FileUtil;
import fr.evroza.pirouetteanimateur.util.MCrypt;

import java.io.File;
import java.lang.ref.WeakReference;
import java.nio.charset.Charset;

import timber.log.Timber;

public class ManageEnfantsJsonAsync extends AsyncTask<String, String, String> {
	private final File targetDirectory;
	private int timestamp;
	private final ProgressDialog progressDialog;
	private final WeakReference<Activity> weakActivity;

	public ManageEnfantsJsonAsync(File targetDirectory, Activity activity, int timestamp) {
		Timber.d("ManageEnfantsJsonAsync");

		weakActivity = new WeakReference<>(activity);
		this.timestamp = timestamp;
		progressDialog = new ProgressDialog(activity);
		this.targetDirectory = targetDirectory;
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
		// A single MCrypt instance serves every file in the folder.
		MCrypt mcrypt = new MCrypt();
		gestionJsonsEnfants(mcrypt);
		return null;
	}

	private void gestionJsonsEnfants(MCrypt mcrypt) {
		File dossierEnfants = new File(targetDirectory.getPath() + "/enfants");
		// With no folder, neither decryption nor the database update happens, but onPostExecute
		// still chains on to ManageGlobalJsonAsync.
		if (!dossierEnfants.isDirectory()) {
			Timber.e("Le dossier contenant les jsons des enfants n'est pas présent");
			return;
		}
		for (String file : dossierEnfants.list()) {
			File f = new File(dossierEnfants, file);
			// on décrypte
			try {
				// A file that fails is logged and left unchanged, and the loop carries on;
				// MiseAJour still receives the whole folder. new String uses the platform default
				// charset, which is UTF-8 on Android.
				Files.write(new String(mcrypt.decrypt(FileUtil.getStringFromFile(f.getPath()))), f,
						Charset.forName("UTF-8"));
			} catch (Exception e) {
				Timber.e(e, "Problème lors du déchiffrement des données");
			}
		}

		// The activity is needed here only for its application context; without it the database is
		// not updated.
		Activity activity = weakActivity.get();
		if (activity == null || activity.isFinishing()) {
			Timber.e("Activity is no longer valid...");
			return;
		}

		// On met à jour la base
		new MiseAJour(dossierEnfants, activity.getApplicationContext(), true);
	}

	@Override
	protected void onPostExecute(String unused) {
		Timber.d("onPostExecute");

		Timber.d("Target directory : " + targetDirectory.getPath());

		// The dialog is dismissed before the activity check, as in DecompressAsync.
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}

		Activity activity = weakActivity.get();
		if (activity == null || activity.isFinishing()) {
			Timber.e("Activity is no longer valid...");
			return;
		}

		// Same hop as DecompressAsync, so the next task's execute runs on the UI thread.
		new Thread(new Runnable() {
			public void run() {
				activity.runOnUiThread(new Runnable() {
					public void run() {
						new ManageGlobalJsonAsync(targetDirectory, activity, timestamp).execute();
					}
				});
			}
		}).start();
	}

	/**
	 * Called from onPreExecute on the UI thread; the dialog is non-cancelable while the files are
	 * decrypted.
	 */
	private void afficherDialog() {
		Activity activity = weakActivity.get();
		if (activity == null || activity.isFinishing()) {
			Timber.e("Activity is no longer valid...");
			return;
		}

		progressDialog.setTitle(activity.getResources().getString(R.string.majencours_decompress_titre));
		progressDialog.setMessage(activity.getResources().getString(R.string.majencours_decompress_message_2));
		progressDialog.setCancelable(false);
		progressDialog.show();
	}
}
