package fr.evroza.pirouetteanimateur.asyncTasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.support.v4.app.FragmentTransaction;

import com.google.common.io.Files;

import fr.evroza.pirouetteanimateur.BuildConfig;
import fr.evroza.pirouetteanimateur.R;
import fr.evroza.pirouetteanimateur.activites.GestionFragment;
import fr.evroza.pirouetteanimateur.database.MiseAJour;
import fr.evroza.pirouetteanimateur.fragments.PointageFragment;
import fr.evroza.pirouetteanimateur.util.FileUtil;
import fr.evroza.pirouetteanimateur.util.MCrypt;

import java.io.File;
import java.lang.ref.WeakReference;
import java.nio.charset.Charset;

import timber.log.Timber;

/**
 * Decrypts the global JSON file of the extracted download in place (when DECHIFFRER_DONNEES),
 * updates the database with MiseAJour, which also records the synchronisation, then shows a fresh
 * PointageFragment with the new data.
 */
public class ManageGlobalJsonAsync extends AsyncTask<String, String, String> {
	/**
	 * Nom du json global à la racine du dossier extrait
	 */
	public static final String NOM_FICHIER_GLOBAL = "global.json";

	private final File targetDirectory;
	private int timestamp;
	private final ProgressDialog progressDialog;
	private final WeakReference<Activity> weakActivity;

	public ManageGlobalJsonAsync(File targetDirectory, Activity activity, int timestamp) {
		Timber.d("ManageGlobalJsonAsync");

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
		gestionJsonGlobal();
		return null;
	}

	private void gestionJsonGlobal() {
		File f = new File(targetDirectory, NOM_FICHIER_GLOBAL);
		Timber.d("json global : " + f.getPath() + " (timestamp " + timestamp + ")");

		// on décrypte
		if (BuildConfig.DECHIFFRER_DONNEES && f.exists()) {
			try {
				MCrypt mcrypt = new MCrypt();
				Files.write(new String(mcrypt.decrypt(FileUtil.getStringFromFile(f.getPath())), Charset.forName("UTF-8")),
						f, Charset.forName("UTF-8"));
			} catch (Exception e) {
				Timber.e(e, "Problème lors du déchiffrement des données");
			}
		}

		// The database update needs a live activity for its context.
		Activity activity = weakActivity.get();
		if (activity == null || activity.isFinishing()) {
			Timber.e("Activity is no longer valid...");
			return;
		}

		// On met à jour la base (la date de synchronisation y est enregistrée)
		new MiseAJour(f, activity.getApplicationContext(), false);
	}

	@Override
	protected void onPostExecute(String unused) {
		Timber.d("onPostExecute");

		Timber.d("Target directory : " + targetDirectory.getPath());

		// The dialog is closed before the activity check, so it closes even when the chain stops
		// here.
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}

		Activity activity = weakActivity.get();
		if (activity == null || activity.isFinishing()) {
			Timber.e("Activity is no longer valid...");
			return;
		}

		// On réaffiche le pointage avec les nouvelles données. The activity must be a
		// GestionFragment; the tag is the one its onPause looks up.
		PointageFragment pointageFragment = new PointageFragment();
		FragmentTransaction transaction = ((GestionFragment) activity).getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.flContent, pointageFragment, "PointageFragment");
		transaction.commitAllowingStateLoss();
	}

	private void afficherDialog() {
		Activity activity = weakActivity.get();
		if (activity == null || activity.isFinishing()) {
			Timber.e("Activity is no longer valid...");
			return;
		}

		progressDialog.setTitle(activity.getResources().getString(R.string.majencours_decompress_titre));
		progressDialog.setMessage(activity.getResources().getString(R.string.majencours_decompress_message_3));
		progressDialog.setCancelable(false);
		progressDialog.show();
	}
}
