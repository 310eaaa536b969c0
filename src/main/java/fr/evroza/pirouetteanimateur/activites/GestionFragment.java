/*
 * Hosts the navigation-drawer screens in one container, flContent, and swaps fragments there both
 * from intent extras and from drawer choices. onCreate picks the first screen. A "notification"
 * flag opens the unpointed reservations. A non-zero "day" opens a PointageFragment seeded with
 * day, service and slot. Otherwise a plain PointageFragment opens. The sync, reset, info and
 * logout entries reuse PointageFragment with a boolean argument. On pause it cancels the async
 * tasks held in its four public fields and saves the pointage selection in activity preferences;
 * onDestroy removes those keys unless the activity is only being recreated for a configuration
 * change.
 */
package fr.evroza.pirouetteanimateur.activites;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import fr.evroza.pirouetteanimateur.R;
import fr.evroza.pirouetteanimateur.asyncTasks.CompressAsync;
import fr.evroza.pirouetteanimateur.asyncTasks.DecompressAsync;
import fr.evroza.pirouetteanimateur.asyncTasks.DownloadFileAsync;
import fr.evroza.pirouetteanimateur.asyncTasks.SendFichierAsync;
import fr.evroza.pirouetteanimateur.database.PirouetteDatabaseHandler;
import fr.evroza.pirouetteanimateur.database.objects.CentresServices;
import fr.evroza.pirouetteanimateur.database.objects.DecoupagesJours;
import fr.evroza.pirouetteanimateur.database.objects.NouvellesPhotos;
import fr.evroza.pirouetteanimateur.database.objects.Users;
import fr.evroza.pirouetteanimateur.fragments.AnniversairesFragment;
import fr.evroza.pirouetteanimateur.fragments.ModificationPINFragment;
import fr.evroza.pirouetteanimateur.fragments.PointageFragment;
import fr.evroza.pirouetteanimateur.fragments.ReservationNonPointeesFragment;
import fr.evroza.pirouetteanimateur.util.DateUtil;
import fr.evroza.pirouetteanimateur.util.ImageUtil;
import fr.evroza.pirouetteanimateur.util.PermissionsUtil;

import java.io.File;

import timber.log.Timber;

public class GestionFragment extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * All four start null; onPause cancels whichever of them has been set.
     */
    public SendFichierAsync sendFichierAsync = null;
    public CompressAsync compressAsync = null;
    public DecompressAsync decompressAsync = null;
    public DownloadFileAsync downloadFileAsync = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Timber.d("onCreate");
        setContentView(R.layout.activity_gestion);

        // Initialisation du menu en cours
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);

        // Header view 0 is the drawer header that holds the user name and the centre logo.
        View headerView = navigationView.getHeaderView(0);

        initialiserHeaderMenu(headerView,
                getApplicationContext(),
                GestionFragment.this);

        PointageFragment startFragment;

        Intent intent = getIntent();
        Timber.d("onCreate: " + intent.getLongExtra("day", 0));
        // The notification flag wins over any "day" extra; this branch adds its fragment without
        // the "PointageFragment" tag.
        if (intent.getBooleanExtra("notification", false)) {
            ReservationNonPointeesFragment fragment = new ReservationNonPointeesFragment();
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.flContent, fragment);
            fragmentTransaction.commit();
            navigationView.setCheckedItem(R.id.nav_reservations_non_pointees);
        }
        else if (0 != intent.getLongExtra("day", 0)) {
            startFragment = new PointageFragment();

            FragmentManager fragmentManager = getSupportFragmentManager();
            Bundle bundle = new Bundle();
            bundle.putLong("day", intent.getLongExtra("day", 0));
            bundle.putSerializable("centresservices", intent.getSerializableExtra("centresservices"));
            bundle.putSerializable("decoupagesjours", intent.getSerializableExtra("decoupagesjours"));
            startFragment.setArguments(bundle);

            FragmentTransaction transaction = fragmentManager.beginTransaction();
            // onPause finds the pointage screen by this tag, so every PointageFragment added in
            // this class uses it.
            transaction.replace(R.id.flContent, startFragment, "PointageFragment");
            transaction.commit();
        } else {
            startFragment = new PointageFragment();

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.flContent, startFragment, "PointageFragment");
            transaction.commit();
            navigationView.setCheckedItem(R.id.nav_pointage);
        }

        // On verifie si on a bien les droits d'ecriture
        PermissionsUtil.verifyStoragePermissions(GestionFragment.this);
    }

    @Override
    protected void onPause() {
        Timber.d("onPause");

        // cancel(true) may interrupt a running task. This happens whenever the activity leaves the
        // foreground, including on rotation.
        if(sendFichierAsync!=null){
            sendFichierAsync.cancel(true);
        }
        if(compressAsync!=null){
            compressAsync.cancel(true);
        }
        if(decompressAsync!=null){
            decompressAsync.cancel(true);
        }
        if(downloadFileAsync!=null){
            downloadFileAsync.cancel(true);
        }

        Fragment f = getSupportFragmentManager().findFragmentByTag("PointageFragment");

        // Saves only when the pointage screen is the visible one, reading its state from
        // PointageFragment's static spinners and date TextView.
        if(f !=null && f.isVisible()) {
            SharedPreferences preferences = getPreferences(MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();

            CentresServices centreService = (CentresServices) PointageFragment.spinnerLieux.getSelectedItem();
            DecoupagesJours decoupagesJours = (DecoupagesJours) PointageFragment.spinnerMoments.getSelectedItem();
            // Both spinners need a selection; otherwise nothing is written and any values saved
            // earlier stay.
            if(centreService != null && decoupagesJours != null){

                editor.putLong("day", DateUtil.dateStringToLong(PointageFragment.textViewDate.getText().toString()));
                editor.putInt("centresservices", centreService.getId_centreservice());
                // The slot is stored by its moment id, while the service is stored by its own row
                // id.
                editor.putInt("decoupagesjours", decoupagesJours.getId_moment_decoupagejour());

                editor.apply();
            }
        }
        super.onPause();
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        Timber.d("onDestroy");
        // Saved keys survive a configuration change such as rotation and are removed only when the
        // activity is really finished.
        if(!isChangingConfigurations()){
            SharedPreferences preferences = getPreferences(MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.remove("day");
            editor.remove("centresservices");
            editor.remove("decoupagesjours");
            editor.apply();
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Timber.d("onActivityResult");

        PirouetteDatabaseHandler instanceBDD = PirouetteDatabaseHandler.getInstance(getApplicationContext());

        // A successful photo request carries a Bitmap in the "data" extra, applied to the most
        // recent NouvellesPhotos row.
        if (requestCode == ImageUtil.REQUEST_IMAGE_CAPTURE && resultCode == RESULT_OK) {
            Bitmap photo = (Bitmap) data.getExtras().get("data");

            // The new photo is applied to the newest NouvellesPhotos row.
            NouvellesPhotos nouvellesPhotos = instanceBDD.getLastNouvellePhoto();

            ImageUtil.modifierBitmap(photo, nouvellesPhotos);

            if (nouvellesPhotos != null) {
                File f = new File(Environment.getExternalStorageDirectory().toString() + "/pirouette/synchronisations/" + "photos" + "/enfants_" + nouvellesPhotos.getId_enfant_nouvellephoto() + ".jpg");
                if (f.exists()) {
                    // Picasso keeps loaded images in its cache; invalidating the child's jpg makes
                    // later loads of that file fetch the new picture.
                    Picasso.with(getApplicationContext()).invalidate(f);
                }
            }

        } else {
            // Any other result, whether a cancelled capture or another request code, deletes the
            // newest NouvellesPhotos row.
            instanceBDD.deleteNouvellePhoto(instanceBDD.getLastNouvellePhoto());
        }
    }

    @Override
    public void onBackPressed() {
        Timber.d("onBackPressed");
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Back closes an open drawer first; only a second back goes to the default handling.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    @SuppressWarnings("StatementWithEmptyBody")
    public boolean onNavigationItemSelected(MenuItem item) {
        Timber.d("onNavigationItemSelected");
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        // Each entry replaces the fragment in flContent without addToBackStack, so back leaves the
        // activity rather than returning to the previous screen.
        if (id == R.id.nav_pointage) {
            PointageFragment fragment = new PointageFragment();
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.flContent, fragment, "PointageFragment");
            fragmentTransaction.commit();
        } else if (id == R.id.nav_reservations_non_pointees) {
            ReservationNonPointeesFragment fragment = new ReservationNonPointeesFragment();
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.flContent, fragment);
            fragmentTransaction.commit();
        } else if (id == R.id.nav_anniversaires) {
            AnniversairesFragment fragment = new AnniversairesFragment();
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.flContent, fragment);
            fragmentTransaction.commit();
        } else if (id == R.id.nav_synchroniser) {
            // Sync, like reset, info and logout below, is handled by a tagged PointageFragment
            // carrying its own boolean argument.
            PointageFragment pointageFragment = new PointageFragment();
            FragmentManager fragmentManager = getSupportFragmentManager();
            Bundle bundle = new Bundle();
            bundle.putBoolean("sync", true);
            pointageFragment.setArguments(bundle);
            FragmentTransaction transactionPointage = fragmentManager.beginTransaction();
            transactionPointage.replace(R.id.flContent, pointageFragment, "PointageFragment");
            transactionPointage.commit();
        } else if (id == R.id.nav_mdp) {
            ModificationPINFragment fragment = new ModificationPINFragment();
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.flContent, fragment);
            fragmentTransaction.commit();
        } else if (id == R.id.nav_raz) {
            Fragment fragment = new PointageFragment();
            FragmentManager fragmentManager = getSupportFragmentManager();
            Bundle bundle = new Bundle();
            bundle.putBoolean("raz", true);
            fragment.setArguments(bundle);

            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.flContent, fragment, "PointageFragment");
            transaction.commit();
        } else if (id == R.id.nav_info) {
            Fragment fragment = new PointageFragment();
            FragmentManager fragmentManager = getSupportFragmentManager();
            Bundle bundle = new Bundle();
            bundle.putBoolean("info", true);
            fragment.setArguments(bundle);
            Timber.d("onNavigationItemSelected: " + bundle.toString());

            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.flContent, fragment, "PointageFragment");
            transaction.commit();
        } else if (id == R.id.nav_deco) {
            Fragment fragment = new PointageFragment();
            FragmentManager fragmentManager = getSupportFragmentManager();
            Bundle bundle = new Bundle();
            bundle.putBoolean("deco", true);
            fragment.setArguments(bundle);

            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.flContent, fragment, "PointageFragment");
            transaction.commit();
        }

        // The drawer closes after any item, including one that matches no branch.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        // Returning true lets NavigationView show the tapped item as selected.
        return true;
    }

    /**
     * Met la Toolbar d'un écran du tiroir en barre d'action, relie le tiroir à elle et coche
     * l'entrée de l'écran. Le titre est posé avant setSupportActionBar, sinon celui de la fenêtre
     * le remplace quand l'écran est le premier affiché.
     */
    public void installerToolbar(Toolbar toolbar, String titre, int idEntree) {
        toolbar.setTitle(titre);
        setSupportActionBar(toolbar);
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        navigationView.setCheckedItem(idEntree);
    }

    /**
     * Fills the header with the user's first and last name and the client logo. For client id 12,
     * for example, the logo file is pirouette/synchronisations/client/logo12.png under external
     * storage. getUser must return a user here.
     */
    private void initialiserHeaderMenu(@NonNull View headerView, Context ctx, Activity activity) {
        TextView textViewUtilisateur = (TextView) headerView.findViewById(R.id.textViewUtilisateur);

        Users user = PirouetteDatabaseHandler.getInstance(ctx).getUser();

        ImageView imageViewCentre = (ImageView) headerView.findViewById(R.id.imageViewCentre);

        File f = new File(Environment.getExternalStorageDirectory().toString() + "/pirouette/synchronisations/" + "client" + "/logo" + user.getId_client_user() + ".png");
        // Uses the bundled logo when no client logo file exists.
        if (f.exists()) {
            Picasso.with(getApplicationContext()).load(f).into(imageViewCentre);
        } else {
            Picasso.with(getApplicationContext()).load(R.drawable.logo).placeholder(R.drawable.logo).into(imageViewCentre);
        }

        textViewUtilisateur.setText(activity.getResources().getString(R.string.personne, user.getPrenom_user(), user.getNom_user()));
    }
}
