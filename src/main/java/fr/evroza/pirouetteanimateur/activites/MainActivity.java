/*
 * Splash screen that shows the white logo for two seconds, then opens ReLoginActivity with the
 * stored user if the database holds one, or LoginActivity if not. A background thread sleeps and
 * then calls redirectToActivity. That method forwards the "notification" flag and finishes the
 * splash.
 */
package fr.evroza.pirouetteanimateur.activites;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import fr.evroza.pirouetteanimateur.R;
import fr.evroza.pirouetteanimateur.database.PirouetteDatabaseHandler;
import fr.evroza.pirouetteanimateur.database.objects.Users;

import timber.log.Timber;

public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Timber.d("onCreate");
        setContentView(R.layout.logo_full_screen);

        ImageView imageView = (ImageView) findViewById(R.id.imageView);
        Picasso.with(getApplicationContext()).load(R.drawable.logo_white).placeholder(R.drawable.logo_white).into(imageView);

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The sleep runs on a plain thread, so the UI stays responsive;
                    // redirectToActivity also runs on this thread, including its database read.
                    Thread.sleep(2000);
                    redirectToActivity();
                } catch (Exception e) {
                    Timber.e(e, "Can't redirect to activity");
                }
            }
        }).start();
    }

    private void redirectToActivity(){
        Timber.d("redirectToActivity");
        // Left during the splash: the app is not reopened.
        if (isFinishing()) {
            return;
        }
        Users user = PirouetteDatabaseHandler.getInstance(getApplicationContext()).getUser();
        Intent intent = getIntent();

        if (user != null) {
            Intent reLoginIntent = new Intent(MainActivity.this, ReLoginActivity.class);
            reLoginIntent.putExtra("users", user);
            // The flag is forwarded only when true.
            if(intent.getBooleanExtra("notification", false)){
                reLoginIntent.putExtra("notification", true);
            }
            startActivity(reLoginIntent);
        } else {
            startActivity(new Intent(MainActivity.this, LoginActivity.class));
        }
        // finish removes the splash, so back from the next screen does not return to it.
        finish();
    }
}
