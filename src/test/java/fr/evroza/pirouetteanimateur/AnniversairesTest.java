/*
 * Checks the ordering and texts of the birthday screen built from synchronised data. It then calls
 * DateUtil's birthday helpers directly, with Joda-Time dates built relative to AUJOURDHUI so the
 * expectations hold on any run day. millis turns a LocalDate into the long the helpers take.
 * enfant builds a child with only a gender, where 1 gives "Il" and 2 gives "Elle". ligne binds a
 * fresh ViewHolder at a position so a row's texts can be read without laying out the list.
 */
package fr.evroza.pirouetteanimateur;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.joda.time.Days;
import org.joda.time.LocalDate;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Locale;

import fr.evroza.pirouetteanimateur.activites.GestionFragment;
import fr.evroza.pirouetteanimateur.adapters.AnniversairesAdapter;
import fr.evroza.pirouetteanimateur.database.objects.Enfants;
import fr.evroza.pirouetteanimateur.util.DateUtil;

import static org.junit.Assert.assertEquals;

/** Job 12 : l'écran des anniversaires, et les règles de DateUtil qu'il partage avec la liste de pointage. */
@RunWith(RobolectricTestRunner.class)
public class AnniversairesTest {

    // Les âges fêtés à une date donnée sont des multiples de 4 : un 29 février a le sien dans l'année de naissance
    private static final LocalDate AUJOURDHUI = LocalDate.now();

    @Before
    public void preparer() throws Exception {
        Outils.preparer();
    }

    @Test
    public void lEcranCommenceParLAnniversaireLePlusProche() throws Exception {
        GestionFragment gestion = Outils.synchroniser();
        Outils.tiroir(gestion, R.id.nav_anniversaires);
        RecyclerView liste = gestion.findViewById(R.id.recyclerViewAnniversaires);
        AnniversairesAdapter adapter = (AnniversairesAdapter) liste.getAdapter();
        // Anniversaires : Léa aujourd'hui, Hugo dans 2 jours, Nathan 5, Inès 9, Tom il y a 6 jours, Chloé hier
        String[] attendus = {"Léa MARTIN", "Hugo BERNARD", "Nathan DURAND", "Inès LEROY", "Tom MOREAU", "Chloé PETIT"};
        // Birthdays already passed this year come last. Tom's, 6 days ago, sorts before
        // yesterday's one because their next occurrences are about 359 and 364 days away.
        assertEquals(attendus.length, adapter.getItemCount());
        for (int i = 0; i < attendus.length; i++) {
            assertEquals(attendus[i], ligne(adapter, liste, i).textViewLigne1.getText().toString());
        }
        AnniversairesAdapter.ViewHolder lea = ligne(adapter, liste, 0);
        // A birthday falling today uses the present tense and the current age.
        assertEquals("Elle a 8 ans aujourd'hui", lea.textViewLigne2.getText().toString());
        assertEquals("Aujourd'hui", lea.textViewLigne3.getText().toString());
        AnniversairesAdapter.ViewHolder hugo = ligne(adapter, liste, 1);
        // A future birthday states the coming age and the full weekday and month names.
        assertEquals("Il aura 4 ans le " + dateLongue(AUJOURDHUI.plusDays(2)), hugo.textViewLigne2.getText().toString());
        assertEquals("Dans 2 jours", hugo.textViewLigne3.getText().toString());
    }

    /** afficherAnniversaire (lignes de pointage) : le jour même seulement, accordé, et le 29 février fêté le 28. */
    @Test
    public void leTexteDAnniversaireNeSAfficheQueLeJourMeme() {
        Context context = RuntimeEnvironment.getApplication();
        TextView ligne = new TextView(context);
        LocalDate naissance = AUJOURDHUI.minusYears(8);

        // Eight years back gives the same month and day, so the text is shown, in the feminine
        // form for gender 2.
        DateUtil.afficherAnniversaire(ligne, context, millis(naissance), millis(AUJOURDHUI), enfant(2));
        assertEquals(View.VISIBLE, ligne.getVisibility());
        assertEquals("Elle fête ses 8 ans !", ligne.getText().toString());

        // The same birth checked one day later is hidden with GONE rather than left blank.
        DateUtil.afficherAnniversaire(ligne, context, millis(naissance), millis(AUJOURDHUI.plusDays(1)), enfant(2));
        assertEquals(View.GONE, ligne.getVisibility());

        // Le jour de la naissance n'est pas un anniversaire
        DateUtil.afficherAnniversaire(ligne, context, millis(AUJOURDHUI), millis(AUJOURDHUI), enfant(1));
        assertEquals(View.GONE, ligne.getVisibility());

        DateUtil.afficherAnniversaire(ligne, context, millis(new LocalDate(2022, 6, 15)), millis(new LocalDate(2023, 6, 15)), enfant(1));
        // A single year takes the singular "an".
        assertEquals("Il fête ses 1 an !", ligne.getText().toString());

        LocalDate bissextile = new LocalDate(2016, 2, 29);
        // Seven years after a 29 February birth, in a year without that day, 28 February shows the
        // text and 1 March does not.
        DateUtil.afficherAnniversaire(ligne, context, millis(bissextile), millis(new LocalDate(2023, 2, 28)), enfant(1));
        assertEquals("Il fête ses 7 ans !", ligne.getText().toString());
        DateUtil.afficherAnniversaire(ligne, context, millis(bissextile), millis(new LocalDate(2023, 3, 1)), enfant(1));
        assertEquals(View.GONE, ligne.getVisibility());
    }

    /** getDateAnniversaire / getDelaisAnniversaire (écran des anniversaires) : un anniversaire passé compte l'an prochain. */
    @Test
    public void unAnniversairePasseEstCeluiDeLAnProchain() {
        Context context = RuntimeEnvironment.getApplication();
        LocalDate hier = AUJOURDHUI.minusDays(1);
        long naissance = millis(hier.minusYears(7));
        // A birthday that fell yesterday counts as next year's, so the age is 7 + 1 = 8.
        assertEquals("Elle aura 8 ans le " + dateLongue(hier.plusYears(1)), DateUtil.getDateAnniversaire(naissance, 2, context));
        // The delay counts the days to that next date, 364 or 365 depending on whether a 29
        // February falls in between.
        assertEquals("Dans " + Days.daysBetween(AUJOURDHUI, hier.plusYears(1)).getDays() + " jours", DateUtil.getDelaisAnniversaire(naissance));

        // A birthday one day ahead reads "Demain" rather than a count of days.
        assertEquals("Demain", DateUtil.getDelaisAnniversaire(millis(AUJOURDHUI.plusDays(1).minusYears(4))));
        assertEquals("Il a 4 ans aujourd'hui", DateUtil.getDateAnniversaire(millis(AUJOURDHUI.minusYears(4)), 1, context));
    }

    private static AnniversairesAdapter.ViewHolder ligne(AnniversairesAdapter adapter, RecyclerView liste, int position) {
        // createViewHolder with view type 0 followed by bindViewHolder builds a single row outside
        // any layout pass.
        AnniversairesAdapter.ViewHolder holder = adapter.createViewHolder(liste, 0);
        adapter.bindViewHolder(holder, position);
        return holder;
    }

    private static Enfants enfant(int genre) {
        Enfants enfant = new Enfants();
        enfant.setGenre_enfant(genre);
        return enfant;
    }

    private static long millis(LocalDate date) {
        // LocalDate.toDate gives midnight of that day in the default time zone.
        return date.toDate().getTime();
    }

    private static String dateLongue(LocalDate date) {
        // EEEE and MMMM in the French locale give the full weekday and month names used in the
        // expected sentences.
        return new SimpleDateFormat("EEEE dd MMMM", Locale.FRANCE).format(date.toDate());
    }
}
