/*
 * Lets the user pick children to add for one centre service, one time slot and one date, all
 * received as intent extras from GestionFragment. onCreate loads the centre from the database to
 * build the action bar title, then fills the list through raffraichirListe. The search view calls
 * raffraichirListe again with its text, and with "" when it collapses. Going back or up starts
 * GestionFragment with the date as a long plus the same service and slot, so it reopens its
 * pointage screen on them.
 */
package fr.evroza.pirouetteanimateur.activites;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;

import fr.evroza.pirouetteanimateur.R;
import fr.evroza.pirouetteanimateur.adapters.AjoutEnfantAdapter;
import fr.evroza.pirouetteanimateur.database.PirouetteDatabaseHandler;
import fr.evroza.pirouetteanimateur.database.objects.Centres;
import fr.evroza.pirouetteanimateur.database.objects.CentresServices;
import fr.evroza.pirouetteanimateur.database.objects.DecoupagesJours;
import fr.evroza.pirouetteanimateur.database.objects.Enfants;
import fr.evroza.pirouetteanimateur.util.DateUtil;

import java.util.List;

import timber.log.Timber;

public class AddEnfantActivity extends AppCompatActivity {

    private DecoupagesJours decoupagesJours;
    private CentresServices centresServices;
    private PirouetteDatabaseHandler instanceBDD;
    /**
     * Date as received in the "date" string extra; DateUtil turns it into a long both for the
     * title and for the intent back to GestionFragment.
     */
    private String date;
    private Centres centre;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Timber.d("onCreate");
        setContentView(R.layout.activity_add_enfant);

        instanceBDD = PirouetteDatabaseHandler.getInstance(getApplicationContext());
        Intent intent = getIntent();

        // The "centresservices" extra must be present: its centre id is read at once to fetch the
        // Centres row whose name goes in the title.
        centresServices = (CentresServices) intent.getSerializableExtra("centresservices");
        centre = instanceBDD.getCentre(centresServices.getId_centre_centreservice());
        decoupagesJours = (DecoupagesJours) intent.getSerializableExtra("decoupagesjours");
        date = intent.getStringExtra("date");

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);

            long jour = DateUtil.dateStringToLong(date);
            // The slot extra may be absent; the title then uses the shorter resource without the
            // moment name, with the date formatted as weekday, day and short month in the device
            // locale.
            if (decoupagesJours != null) {
                actionBar.setTitle(getResources().getString(R.string.title_activity_addenfant__complet,
                        decoupagesJours.getNom_moment_decoupagejour(),
                        DateUtil.dateLongToString(jour, "EEE dd MMM"),
                        centre.getNom_centre()));
            } else {
                actionBar.setTitle(getResources().getString(R.string.title_activity_addenfant_sans_moment,
                        DateUtil.dateLongToString(jour, "EEE dd MMM"),
                        centre.getNom_centre()));
            }
        }

        // Starts with the same empty filter that the search uses when it collapses.
        raffraichirListe("");
    }

    @Override
    public void onBackPressed() {
        Timber.d("onBackPressed");
        // These extras match what GestionFragment.onCreate reads: a non-zero "day" long sends it
        // down the branch that gives PointageFragment the service and slot.
        Intent intent = new Intent(AddEnfantActivity.this, GestionFragment.class);
        intent.putExtra("day", DateUtil.dateStringToLong(date));
        intent.putExtra("centresservices", centresServices);
        intent.putExtra("decoupagesjours", decoupagesJours);
        // finish drops this screen, so back from the new GestionFragment does not return here.
        startActivity(intent);
        finish();
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.app_bar_recherche_menu, menu);

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
        searchView.setQueryHint(getString(R.string.rechercher_enfant));
        // A very large max width lets the expanded search field use the whole toolbar width rather
        // than the default narrow one.
        searchView.setMaxWidth(10000);

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {

                // Empty text is ignored, so clearing the query does not reload the list; only
                // collapsing the search does. Returning false leaves the submit to the
                // SearchView's default handling.
                if (query.length() > 0) {
                    raffraichirListe(query);
                }

                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {

                // Each non-empty keystroke queries the database again and replaces the adapter.
                if (newText.length() > 0) {
                    raffraichirListe(newText);
                }

                return true;
            }
        });

        MenuItemCompat.setOnActionExpandListener(menu.findItem(R.id.action_search), new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem menuItem) {
                return true;  // Return true to expand action view
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem menuItem) {
                // Show the full list again when the search is closed
                raffraichirListe("");
                return true;  // Return true to collapse action view
            }
        });

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Starts GestionFragment with the same extras as onBackPressed; unlike that path, finish
        // is not called here.
        if (item.getItemId() == android.R.id.home) {
            Intent intent = new Intent(AddEnfantActivity.this, GestionFragment.class);
            intent.putExtra("day", DateUtil.dateStringToLong(date));
            intent.putExtra("centresservices", centresServices);
            intent.putExtra("decoupagesjours", decoupagesJours);
            startActivity(intent);
        }
        // Returns true for every item, so no item reaches the default handling.
        return true;
    }

    /**
     * The RecyclerView and its layout manager are looked up and set again on each call, and the
     * adapter is replaced whole by one built on the new list.
     */
    private void raffraichirListe(String filtre) {
        RecyclerView recyclerViewEnfants = (RecyclerView) findViewById(R.id.recyclerViewEnfants);
        recyclerViewEnfants.setLayoutManager(new LinearLayoutManager(getApplicationContext()));

        List<Enfants> enfants = instanceBDD.getAllEnfantsByName(AddEnfantActivity.this, filtre);

        // Without both a slot and a service no adapter is set, so the list shows nothing.
        if (decoupagesJours != null && centresServices != null) {
            Timber.d("decoupagesJours : " + decoupagesJours.getId_decoupagejour());
            recyclerViewEnfants.setAdapter(new AjoutEnfantAdapter(getApplicationContext(),
                    AddEnfantActivity.this,
                    enfants,
                    decoupagesJours,
                    centresServices,
                    date));
        }
    }
}
