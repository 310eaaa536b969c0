/*
 * Extracts a downloaded zip archive into a target folder, then starts ManageEnfantsJsonAsync on
 * that same folder with the same timestamp. Before extraction, on the UI thread, it deletes files
 * whose last-modified day is earlier than today. This always applies to the "client" folder, and
 * to the "photos" folder only when timestamp is 0, with Picasso's cache cleared for each photo.
 * doInBackground unzips entry by entry. onPostExecute closes the stream, deletes the archive and
 * dismisses the dialog, and the next task runs only if extraction succeeded and the activity is
 * still live.
 */
package fr.evroza.pirouetteanimateur.asyncTasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import fr.evroza.pirouetteanimateur.R;
import fr.evroza.pirouetteanimateur.util.DateUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import timber.log.Timber;

public class DecompressAsync extends AsyncTask<String, String, String> {
	private final ProgressDialog progressDialog;
	private final File zipFile;
	private final File targetDirectory;
	/**
	 * Kept as a field so onPostExecute can close it; it stays null if the archive could not be
	 * opened, and the zip file is then not deleted.
	 */
	private ZipInputStream zis;
	private int timestamp;
	private boolean KO = false;
	private final WeakReference<Activity> weakActivity;

	public DecompressAsync(File zipFile, File targetDirectory, Activity activity, int timestamp) {
		Timber.d("DecompressAsync");
		this.timestamp = timestamp;
		progressDialog = new ProgressDialog(activity);
		this.zipFile = zipFile;
		this.targetDirectory = targetDirectory;
		weakActivity = new WeakReference<>(activity);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		Timber.d("onPreExecute");

		Activity activity = weakActivity.get();
		if (activity == null || activity.isFinishing()) {
			Timber.e("Activity is no longer valid...");
			return;
		}

		// Clean-up runs before extraction starts, so files written from this archive are never
		// removed by it.
		gestionDonneesGlobale(activity.getApplicationContext());

		afficherDialog();
	}

	private void gestionDonneesGlobale(Context context) {
		// On efface les photos antérieures à aujourd'hui (uniquement si timestamp vaut 0)
		if (timestamp == 0) {
			File dossierPhotos = new File(targetDirectory.getPath() + "/photos");
			if (dossierPhotos.isDirectory()) {
				for (String file : dossierPhotos.list()) {
					File f = new File(dossierPhotos, file);
					// Every photo's cache entry is cleared, not only the deleted ones, so kept
					// images are reloaded from disk next time.
					Picasso.with(context).invalidate(f);
					// Both times go through DateUtil's string form and back, so the comparison is
					// made at that format's precision; if the format holds only the date, a file
					// changed earlier today compares equal and is kept.
					if (DateUtil.dateStringToLong(DateUtil.dateLongToString(f.lastModified())) <
							DateUtil.dateStringToLong(DateUtil.dateLongToString(DateUtil.getCurrentDateLong()))) {
						// Deletion is tried twice; failing both times is only logged and does not
						// set KO.
						if (!f.delete() && !f.delete()) {
							Timber.d("Delete file " + f.getPath() + " impossible");
						}
					}
				}
			}
		}

		// On efface les fichiers client antérieurs à aujourd'hui
		File dossierClient = new File(targetDirectory.getPath() + "/client");
		// Client files are cleared whatever the timestamp.
		if (dossierClient.isDirectory()) {
			for (String file : dossierClient.list()) {
				File f = new File(dossierClient, file);
				if (DateUtil.dateStringToLong(DateUtil.dateLongToString(f.lastModified())) <
						DateUtil.dateStringToLong(DateUtil.dateLongToString(DateUtil.getCurrentDateLong()))) {
					if (!f.delete() && !f.delete()) {
						Timber.d("Delete file " + f.getPath() + " impossible");
					}
				}
			}
		}
	}

	@Override
	protected String doInBackground(String... aurl) {
		Timber.d("doInBackground");
		unzip();
		return null;
	}

	private void unzip() {
		try {
			zis = new ZipInputStream(new FileInputStream(zipFile));
			ZipEntry ze;
			int size;
			byte[] buffer = new byte[1024];
			// getNextEntry returns null after the last entry, which ends the loop.
			while ((ze = zis.getNextEntry()) != null) {
				Timber.d("decompress : " + ze.getName());
				File file = new File(targetDirectory, ze.getName());
				// Les entrées qui sortiraient du dossier cible sont ignorées
				if (!file.getCanonicalPath().startsWith(targetDirectory.getCanonicalPath() + File.separator)) {
					Timber.e("Entrée d'archive hors du dossier cible : " + ze.getName());
					continue;
				}

				// Une entrée de dossier (photos/) crée le dossier, sans fichier
				if (ze.isDirectory()) {
					file.mkdirs();
					continue;
				}
				// Parent folders are created because an archive may list a file before its folder
				// entry, or without one.
				file.getParentFile().mkdirs();
				try (FileOutputStream fout = new FileOutputStream(file);
					 BufferedOutputStream bufferOut = new BufferedOutputStream(fout)) {
					// On a ZipInputStream, -1 marks the end of the current entry, not of the
					// archive.
					while ((size = zis.read(buffer)) != -1) {
						bufferOut.write(buffer, 0, size);
					}
				}
				zis.closeEntry();
				// getTime gives -1 when the entry has no time. Only a positive time is applied, so
				// the day-based clean-up on a later run sees the archive's dates rather than the
				// extraction time.
				long time = ze.getTime();
				if (time > 0)
					file.setLastModified(time);
			}
		} catch (Exception e) {
			// An exception stops extraction at the current entry. Files already written stay, and
			// onPostExecute shows the error instead of starting the next task.
			KO = true;
			Timber.e(e, "Problème lors de la décompression des données");
		}
	}

	@Override
	protected void onPostExecute(String unused) {
		Timber.d("onPostExecute");

		if (zis != null) {
			try {
				zis.close();
			} catch (IOException e) {
				Timber.e(e, "Problème lors de la décompression des données");
			}
			// The archive is deleted whenever it was opened, even after a failed extraction.
			zipFile.delete();
		}

		Timber.d("Target directory : " + targetDirectory.getPath());

		// The dialog is dismissed before the activity check, so it closes in every case where it
		// is still showing.
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}

		Activity activity = weakActivity.get();
		if (activity == null || activity.isFinishing()) {
			Timber.e("Activity is no longer valid...");
			return;
		}

		if (KO) {
			Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.probleme_interne),
					Toast.LENGTH_SHORT).show();
			return;
		}

		// The next task is created through runOnUiThread from a new thread, so its execute call
		// still happens on the UI thread as AsyncTask requires.
		new Thread(new Runnable() {
			public void run() {
				activity.runOnUiThread(new Runnable() {
					public void run() {
						new ManageEnfantsJsonAsync(targetDirectory, activity, timestamp).execute();
					}
				});
			}
		}).start();
	}

	/**
	 * Called from onPreExecute after the clean-up.
	 */
	private void afficherDialog() {
		Activity activity = weakActivity.get();
		if (activity == null || activity.isFinishing()) {
			Timber.e("Activity is no longer valid...");
			return;
		}

		progressDialog.setTitle(activity.getResources().getString(R.string.majencours_decompress_titre));
		progressDialog.setMessage(activity.getResources().getString(R.string.majencours_decompress_message_1));
		progressDialog.setCancelable(false);
		progressDialog.show();
	}
}
