/*
 * Gates a returning user with a numeric PIN before sending them on to GestionFragment. The
 * launching intent must carry a serialized Users under "users". Its client id picks the logo file
 * and its names fill the greeting texts. lancerConnexion runs from the button or the Enter key: it
 * compares the typed code with the stored PIN, then resets or raises the stored error count
 * through PirouetteDatabaseHandler. After five failures it deletes every user and returns to
 * MainActivity. The wrong-person link offers the same reset, but only while a network is
 * connected.
 */
package fr.evroza.pirouetteanimateur.activites;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import fr.evroza.pirouetteanimateur.R;
import fr.evroza.pirouetteanimateur.database.PirouetteDatabaseHandler;
import fr.evroza.pirouetteanimateur.database.objects.Users;

import java.io.File;

import timber.log.Timber;

public class ReLoginActivity extends AppCompatActivity {

    /**
     * Kept so lancerConnexion can read the "notification" extra of the launching intent after
     * onCreate has run.
     */
    private Intent intent;
    private PirouetteDatabaseHandler instanceBDD;
    private Users user;

    /**
     * Number of failed attempts allowed before all users are deleted; also the base of the
     * remaining-tries count shown to the user.
     */
    private static final int nbEssaisPossible = 5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Timber.d("onCreate");

        setContentView(R.layout.activity_re_login);

        this.instanceBDD = PirouetteDatabaseHandler.getInstance(this.getApplicationContext());
        this.intent = getIntent();
        this.user = (Users) this.intent.getSerializableExtra("users");

        ImageView imageView=(ImageView)findViewById(R.id.imageViewLogo);
        // The client logo is looked up in external storage under the user's client id. If the file
        // exists but fails to load, Picasso falls back to the bundled logo.
        File imgFile = new  File(Environment.getExternalStorageDirectory().toString()+"/pirouette/synchronisations/client/logo"+this.user.getId_client_user()+".png");
        if(imgFile.exists()){
            Picasso.with(getApplicationContext()).load(imgFile).error(R.drawable.logo).into(imageView);
        }else{
            Picasso.with(getApplicationContext()).load(R.drawable.logo).placeholder(R.drawable.logo).into(imageView);
        }

        TextView textViewBonjour = (TextView) findViewById(R.id.textViewBonjour);
        textViewBonjour.setText(getResources().getString(R.string.bonjour, user.getPrenom_user(), user.getNom_user()));

        TextView textViewMauvaisePersonne = (TextView) findViewById(R.id.textViewMauvaisePersonne);
        textViewMauvaisePersonne.setText(getResources().getString(R.string.mauvaise_personne, user.getPrenom_user(), user.getNom_user()));
        textViewMauvaisePersonne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The account switch is offered only when a network is active, available and
                // connected. Otherwise a toast is shown and no user data is touched.
                ConnectivityManager connectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo info = connectivity.getActiveNetworkInfo();
                if (info != null && info.isAvailable() && info.isConnected()) {

                    new AlertDialog.Builder(ReLoginActivity.this)
                            .setIcon(R.drawable.ic_error_outline_black_36dp)
                            .setTitle(getString(R.string.dialog_changercompte_titre))
                            .setMessage(R.string.dialog_changercompte_message)
                            .setPositiveButton(getString(R.string.deconnexion_oui),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int id) {
                                            // Confirming wipes every stored user, not just this
                                            // one, then closes this screen and restarts from
                                            // MainActivity.
                                            instanceBDD.deleteAllUser();
                                            finish();
                                            Intent i = new Intent(ReLoginActivity.this, MainActivity.class);
                                            startActivity(i);
                                        }
                                    })
                            .setNegativeButton(getString(R.string.deconnexion_non),
                                    new DialogInterface.OnClickListener() {
                                        // The negative button has no action of its own; the dialog
                                        // just closes.
                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                            int id) {
                                        }
                                    }).show();
                } else {
                    Toast.makeText(ReLoginActivity.this,
                            getResources().getString(R.string.changer_compte),
                            Toast.LENGTH_SHORT).show();
                }
            }
        });

        final EditText editTextCode = (EditText) findViewById(R.id.editTextCode);
        final Button button = (Button) findViewById(R.id.buttonConnexion);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                /* On lance le traitement */
                lancerConnexion(editTextCode);
            }
        });

        editTextCode.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down of Enter submits, and returning true consumes it. Every other
                // key event returns false so the EditText handles it normally.
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                    /* On lance la vérification */
                    lancerConnexion(editTextCode);
                    return true;
                }
                return false;
            }
        });

    }

    /**
     * Coming back to this activity after it was stopped closes it at once instead of showing the
     * PIN screen again.
     */
    @Override
    public void onRestart() {
        super.onRestart();
        finish();
    }

    /**
     * Checks the code typed in editTextCode against the user's PIN and applies the outcome; an
     * empty field does nothing. Example with a stored count of 3: a wrong code gives 3 + 1 = 4,
     * which is below 5, so 4 is saved and the toast reports 5 - 4 = 1 try left. With a stored
     * count of 4, 4 + 1 = 5 reaches the limit and every user is deleted.
     */
    private void lancerConnexion(EditText editTextCode) {
        Timber.d("lancerConnexion");

        if (editTextCode.getText().length() > 0 &&
                Integer.parseInt(editTextCode.getText().toString()) == this.user.getPin_user()) {
            /* 1 - On réinitialise le compteur d'essai */
            /* 2 - On rembarque dirrect à la GestionFragment */
            this.user.setNbessais_user(0);
            // The reset count is written back so the next PIN check starts from zero failed
            // attempts.
            this.instanceBDD.updateUser(this.user);
            // The "notification" flag of the incoming intent is forwarded to GestionFragment only
            // when it was true; otherwise a plain intent is used.
            if (!this.intent.getBooleanExtra("notification", false)) {
                this.startActivity(new Intent(this, GestionFragment.class));
            } else {
                Intent intentGestion = new Intent(this, GestionFragment.class);
                intentGestion.putExtra("notification", true);
                this.startActivity(intentGestion);
            }

            // Finishing removes the PIN screen from the back stack once access is granted.
            finish();
        } else if (editTextCode.getText().length() > 0) {
            /* 1 - Message */
            /* 2 - Si 5 == nbessais_user on efface et on renvoi vers la MainActivity */
            if (this.user.getNbessais_user() + 1 >= nbEssaisPossible) {
                // At the limit the count is not saved; instead all users are deleted and the app
                // returns to MainActivity. The toast uses the application context because this
                // activity is already finishing.
                this.instanceBDD.deleteAllUser();
                this.finish();
                this.startActivity(new Intent(this, MainActivity.class));
                Toast.makeText(getApplicationContext(), getString(R.string.trop_erreurs_acces), Toast.LENGTH_SHORT).show();
            } else {
                this.user.setNbessais_user(this.user.getNbessais_user()+1);
                this.instanceBDD.updateUser(this.user);
                // The field is cleared for the next try. The plural resource gets the remaining
                // count both to choose its form and as its format argument.
                editTextCode.setText("");
                Toast.makeText(getApplicationContext(), getResources().getQuantityString(R.plurals.erreur_code_acces,
                        nbEssaisPossible - this.user.getNbessais_user(), nbEssaisPossible - this.user.getNbessais_user()),
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

}
