/*
 * Collects an identifier and a password, checks them locally and, when the device has a network
 * connection, sends them to the login endpoint. attemptLogin encrypts each value with MCrypt and
 * hex-encodes it. It then fills the two placeholders of BASE_API_URL plus PATH_LOGIN and hands the
 * URL to UserLoginTask, together with this activity. The keyboard action on the password field and
 * the sign-in button both call attemptLogin.
 */
package fr.evroza.pirouetteanimateur.activites;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import fr.evroza.pirouetteanimateur.BuildConfig;
import fr.evroza.pirouetteanimateur.R;
import fr.evroza.pirouetteanimateur.asyncTasks.UserLoginTask;
import fr.evroza.pirouetteanimateur.util.MCrypt;
import fr.evroza.pirouetteanimateur.util.ScreenUtil;

import timber.log.Timber;

/**
 * A login screen that offers login via email/password.
 */
public class LoginActivity extends AppCompatActivity {

    private AutoCompleteTextView mEmailView;
    private EditText mPasswordView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Timber.d("onCreate");
        setContentView(R.layout.activity_login);

        ImageView logo = (ImageView) findViewById(R.id.imageViewLogo);
        Picasso.with(getApplicationContext()).load(R.drawable.logo).into(logo);

        // Set up the login form.
        mEmailView = (AutoCompleteTextView) findViewById(R.id.email);

        mPasswordView = (EditText) findViewById(R.id.password);
        mPasswordView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // R.id.login is the IME action id set on the field; IME_NULL arrives when the
                // Enter key is pressed.
                if (id == R.id.login || id == EditorInfo.IME_NULL) {
                    attemptLogin();
                    return true;
                }
                return false;
            }
        });

        Button mEmailSignInButton = (Button) findViewById(R.id.email_sign_in_button);
        mEmailSignInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptLogin();
            }
        });

        ScreenUtil.adaptScreen(getApplicationContext(), LoginActivity.this);
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    /**
     * Attempts to sign in the account specified by the login form.
     * If there are form errors (missing fields, invalid password), the
     * errors are presented and no actual login attempt is made.
     */
    private void attemptLogin() {
        Timber.d("attemptLogin");

        // Reset errors.
        mEmailView.setError(null);
        mPasswordView.setError(null);

        // Store values at the time of the login attempt.
        String email = mEmailView.getText().toString();
        String password = mPasswordView.getText().toString();

        // Both fields are checked before deciding, so both errors can show at once; focus goes to
        // the last field that failed, which is the password when both fail.
        boolean cancel = false;
        View focusView = null;

        // Check for an email address.
        if (TextUtils.isEmpty(email)) {
            mEmailView.setError(getString(R.string.error_field_required));
            focusView = mEmailView;
            cancel = true;
        }

        // Check for a valid password.
        if (TextUtils.isEmpty(password)) {
            mPasswordView.setError(getString(R.string.error_field_required));
            focusView = mPasswordView;
            cancel = true;
        } else if (!isPasswordValid(password)) {
            mPasswordView.setError(getString(R.string.error_invalid_password));
            focusView = mPasswordView;
            cancel = true;
        }

        if (cancel) {
            // There was an error; don't attempt login and focus the
            // form field with an error.
            focusView.requestFocus();
        } else {
            // Vérifier si l'appareil est connecté à internet
            ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = manager.getActiveNetworkInfo();
            // getActiveNetworkInfo returns null when there is no active network, hence the check
            // before isConnected.
            if (networkInfo != null && networkInfo.isAvailable() && networkInfo.isConnected()) {

                try {
                    MCrypt mCrypt = new MCrypt();
                    // Hex encoding turns the encrypted bytes into plain characters for the URL;
                    // the email goes in the first placeholder and the password in the second.
                    String dataEmail = MCrypt.bytesToHex(mCrypt.encrypt(email));
                    String dataPass = MCrypt.bytesToHex(mCrypt.encrypt(password));
                    String url = String.format(BuildConfig.BASE_API_URL+BuildConfig.PATH_LOGIN, dataEmail, dataPass);

                    UserLoginTask userLoginTask = new UserLoginTask(LoginActivity.this, getApplicationContext());
                    // The request and its outcome are left to UserLoginTask; this method returns
                    // right after execute.
                    userLoginTask.execute(url);
                } catch (Exception e) {
                    // An exception while encrypting or building the URL is only logged; the form
                    // stays as it is.
                    Timber.e(e, "Problème lors du chiffrement des données de login");
                }


            } else {
                Toast.makeText(getApplicationContext(),
                        getString(R.string.pas_de_connexion),
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    private boolean isPasswordValid(String password) {
        return password.length() > 5;
    }
}
