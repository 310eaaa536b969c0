/*
 * Runs a sign-in across two threads: onPreExecute shows a non-cancelable progress dialog on the UI
 * thread, doInBackground performs the GET and stores any user received, and onPostExecute closes
 * the dialog and acts on the outcome. The only state passed between the threads is resultat,
 * written in the background and read after it ends. The activity is held through a weak reference
 * and checked before each UI use, while context is kept directly for the database write.
 */
package fr.evroza.pirouetteanimateur.asyncTasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.EditText;
import android.widget.Toast;

import fr.evroza.pirouetteanimateur.R;
import fr.evroza.pirouetteanimateur.activites.GestionFragment;
import fr.evroza.pirouetteanimateur.database.PirouetteDatabaseHandler;
import fr.evroza.pirouetteanimateur.database.objects.Users;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

import timber.log.Timber;

/**
 * Calls the sign-in URL (params[0]) in the background. On HTTP 200 the user sent back is stored,
 * then GestionFragment is opened and the login activity is finished. A 401 puts an error on the
 * password field; no answer at all shows a toast.
 */
public class UserLoginTask extends AsyncTask<String, String, String> {
	/**
	 * Résultats possibles de la connexion
	 */
	private static final int CONNEXION_OK = 0;
	/**
	 * Outcome codes kept in resultat; every failure other than a 401 maps to CONNEXION_IMPOSSIBLE.
	 */
	private static final int CONNEXION_REFUSEE = 1;
	private static final int CONNEXION_IMPOSSIBLE = 2;

	private final ProgressDialog progressDialog;
	private final Context context;
	/**
	 * Starts as CONNEXION_IMPOSSIBLE, so the toast branch is the default outcome.
	 */
	private int resultat = CONNEXION_IMPOSSIBLE;
	private final WeakReference<Activity> weakActivity;

	public UserLoginTask(Activity activity, Context context) {
		Timber.d("UserLoginTask");
		this.context = context;
		progressDialog = new ProgressDialog(activity);
		weakActivity = new WeakReference<>(activity);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		Timber.d("onPreExecute");

		afficherDialog();
	}

	@Override
	protected String doInBackground(String... params) {
		Timber.d("doInBackground");

		HttpURLConnection connexion = null;
		try {
			// params[0] must be the full sign-in URL; with no parameter the array access throws
			// and the catch below turns it into CONNEXION_IMPOSSIBLE.
			URL url = new URL(params[0]);
			connexion = (HttpURLConnection) url.openConnection();
			connexion.setRequestMethod("GET");
			// A connect beyond 15 s or a read beyond 30 s throws a timeout, which also ends as
			// CONNEXION_IMPOSSIBLE.
			connexion.setConnectTimeout(15000);
			connexion.setReadTimeout(30000);

			int code = connexion.getResponseCode();
			Timber.d("code retour connexion : " + code);

			if (code == HttpURLConnection.HTTP_OK) {
				// A missing key or a value of the wrong type makes the JSONObject getter throw, so
				// a 200 with an incomplete body stores nothing and ends as CONNEXION_IMPOSSIBLE.
				JSONObject jObject = new JSONObject(lireReponse(connexion.getInputStream()));

				// Les types sont ceux de Users
				Users user = new Users();
				user.setNom_user(jObject.getString("nom_user"));
				user.setPrenom_user(jObject.getString("prenom_user"));
				user.setEmail_user(jObject.getString("email_user"));
				user.setPin_user(jObject.getInt("pin_user"));
				user.setId_client_user(jObject.getInt("id_client_user"));
				user.setDt_expiration_user(jObject.getLong("dt_expiration_user"));
				user.setNbjoursajout_user(jObject.getInt("nbjoursajout_user"));

				// On enregistre l'utilisateur
				PirouetteDatabaseHandler.getInstance(context).addUser(user);
				// Set only after addUser returns, so CONNEXION_OK means the user is in the
				// database.
				resultat = CONNEXION_OK;
			} else if (code == HttpURLConnection.HTTP_UNAUTHORIZED) {
				// Identifiants refusés par le serveur
				resultat = CONNEXION_REFUSEE;
			} else {
				resultat = CONNEXION_IMPOSSIBLE;
			}
		} catch (Exception e) {
			Timber.e(e, "Problème lors de la connexion");
			resultat = CONNEXION_IMPOSSIBLE;
		} finally {
			if (connexion != null) {
				connexion.disconnect();
			}
		}
		return null;
	}

	/**
	 * Buffers the whole body before decoding it once as UTF-8, so a multi-byte character split
	 * across two reads stays intact; a 2500-byte body may be read, for example, as 1024, 1024 and
	 * 452 bytes.
	 */
	private String lireReponse(InputStream input) throws IOException {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		byte[] data = new byte[1024];
		int count;
		while ((count = input.read(data)) != -1) {
			output.write(data, 0, count);
		}
		input.close();
		return output.toString("UTF-8");
	}

	@Override
	protected void onPostExecute(String unused) {
		Timber.d("onPostExecute");

		// The dialog is closed before the activity check, so it closes even when nothing else
		// happens.
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}

		Activity activity = weakActivity.get();
		if (activity == null || activity.isFinishing()) {
			Timber.e("Activity is no longer valid...");
			return;
		}

		if (resultat == CONNEXION_OK) {
			// GestionFragment opens the first-launch synchronisation dialog
			activity.startActivity(new Intent(activity, GestionFragment.class));
			activity.finish();
		} else if (resultat == CONNEXION_REFUSEE) {
			// The activity must contain an EditText with id password; the error is shown on it and
			// focus moves there.
			EditText passwordView = (EditText) activity.findViewById(R.id.password);
			passwordView.setError(activity.getString(R.string.error_identifiants_refuses));
			passwordView.requestFocus();
		} else {
			Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.connexion_serveur_impossible),
					Toast.LENGTH_SHORT).show();
		}
	}

	private void afficherDialog() {
		Activity activity = weakActivity.get();
		if (activity == null || activity.isFinishing()) {
			Timber.e("Activity is no longer valid...");
			return;
		}

		progressDialog.setTitle(activity.getResources().getString(R.string.connexion_encours_titre));
		progressDialog.setMessage(activity.getResources().getString(R.string.connexion_encours_message));
		progressDialog.setCancelable(false);
		// Skipped when the activity is gone, which is why onPostExecute checks isShowing before
		// dismissing.
		progressDialog.show();
	}
}
