package fr.evroza.pirouetteanimateur.util;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import fr.evroza.pirouetteanimateur.R;
import fr.evroza.pirouetteanimateur.database.objects.Enfants;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.joda.time.Days;
import org.joda.time.LocalDate;
import org.joda.time.Months;
import org.joda.time.Years;

import timber.log.Timber;

/**
 * Conversions et calculs de dates. Toutes les dates sont des millisecondes depuis l'epoch dans le
 * fuseau par défaut ; un jour vaut son minuit, comme le libellé "EEE dd MMM yy" relu par
 * dateStringToLong(String).
 */
public class DateUtil {

    /**
     * Format du libellé de date affiché par PointageFragment, dans la locale par défaut.
     */
    private static final String FORMAT_LIBELLE = "EEE dd MMM yy";

    /**
     * Lit un libellé "EEE dd MMM yy" et retourne son minuit en millisecondes, 0 s'il est illisible.
     */
    public static long dateStringToLong(String date) {
        return dateStringToLong(date, FORMAT_LIBELLE);
    }

    /**
     * Lit une date selon pattern (locale par défaut) et retourne des millisecondes, 0 si elle est
     * illisible (par exemple "null").
     */
    public static long dateStringToLong(String date, String pattern) {
        SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.getDefault());
        try {
            return sdf.parse(date).getTime();
        } catch (ParseException e) {
            Timber.e(e, "Can't parse date");
            return 0;
        }
    }

    /**
     * Écrit la date au format du libellé "EEE dd MMM yy".
     */
    public static String dateLongToString(long date) {
        return dateLongToString(date, FORMAT_LIBELLE);
    }

    /**
     * Écrit la date selon pattern, dans la locale par défaut.
     */
    public static String dateLongToString(long date, String pattern) {
        SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.getDefault());
        return sdf.format(new Date(date));
    }

    /**
     * Instant présent en millisecondes (pas son minuit).
     */
    public static long getCurrentDateLong() {
        return System.currentTimeMillis();
    }

    public static Calendar toCalendar(long date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(date);
        return calendar;
    }

    /**
     * Jour de la semaine du libellé : 1 = lundi ... 7 = dimanche.
     */
    public static int getDayId(String date) {
        return new LocalDate(dateStringToLong(date)).getDayOfWeek();
    }

    /**
     * Vrai quand date est atteinte à reference : date <= reference. Un découpage est donc gardé dès
     * son jour de début, et ne l'est plus le jour de sa date de fin.
     */
    public static boolean isPassed(long date, long reference) {
        return date <= reference;
    }

    /**
     * Âge à date d'un enfant né à naissance, par exemple "6 ans", "1 an", ou "8 mois" avant un an.
     * avecMois ajoute les mois au-delà des années : "6 ans et 3 mois".
     */
    public static String calculerAge(long naissance, long date, boolean avecMois) {
        LocalDate debut = new LocalDate(naissance);
        LocalDate fin = new LocalDate(date);
        int annees = Years.yearsBetween(debut, fin).getYears();
        int mois = Months.monthsBetween(debut, fin).getMonths() - annees * 12;
        if (annees < 1) {
            return mois + " mois";
        }
        String age = formaterAnnees(annees);
        if (avecMois && mois > 0) {
            age += " et " + mois + " mois";
        }
        return age;
    }

    /**
     * Heure décimale en texte : 16.5 donne "16h30", 8 donne "8h00".
     */
    public static String getHeureFromFloat(float heure) {
        int totalMinutes = Math.round(heure * 60);
        return String.format(Locale.FRANCE, "%dh%02d", totalMinutes / 60, totalMinutes % 60);
    }

    /**
     * Montre le texte d'anniversaire de la ligne quand le jour affiché est l'anniversaire de
     * l'enfant (un 29 février se fête le 28 les autres années), et le cache sinon.
     */
    public static void afficherAnniversaire(TextView textView, Context context, long naissance, long jour, Enfants enfant) {
        LocalDate dateNaissance = new LocalDate(naissance);
        LocalDate dateJour = new LocalDate(jour);
        int age = dateJour.getYear() - dateNaissance.getYear();
        if (age > 0 && dateNaissance.withYear(dateJour.getYear()).equals(dateJour)) {
            int texte = enfant.getGenre_enfant() == 1 ? R.string.anniversaire_jour_masculin : R.string.anniversaire_jour_feminin;
            textView.setText(context.getString(texte, formaterAnnees(age)));
            textView.setVisibility(View.VISIBLE);
        } else {
            textView.setText("");
            textView.setVisibility(View.GONE);
        }
    }

    /**
     * Prochain anniversaire (aujourd'hui compris) et l'âge atteint, accordé au genre (1 : masculin,
     * sinon féminin), par exemple "Il aura 6 ans le lundi 12 mars".
     */
    public static String getDateAnniversaire(long naissance, int genre, Context context) {
        LocalDate dateNaissance = new LocalDate(naissance);
        LocalDate anniversaire = getProchainAnniversaire(dateNaissance);
        String age = formaterAnnees(anniversaire.getYear() - dateNaissance.getYear());
        if (anniversaire.equals(new LocalDate(getCurrentDateLong()))) {
            return context.getString(genre == 1 ? R.string.anniversaire_aujourdhui_masculin : R.string.anniversaire_aujourdhui_feminin, age);
        }
        String date = dateLongToString(anniversaire.toDate().getTime(), "EEEE dd MMMM");
        return context.getString(genre == 1 ? R.string.anniversaire_date_masculin : R.string.anniversaire_date_feminin, age, date);
    }

    /**
     * Délai avant le prochain anniversaire : "Aujourd'hui", "Demain" ou "Dans 12 jours".
     */
    public static String getDelaisAnniversaire(long naissance) {
        int jours = getJoursAvantAnniversaire(naissance);
        if (jours == 0) {
            return "Aujourd'hui";
        } else if (jours == 1) {
            return "Demain";
        }
        return "Dans " + jours + " jours";
    }

    /**
     * Nombre de jours jusqu'au prochain anniversaire, 0 si c'est aujourd'hui.
     */
    public static int getJoursAvantAnniversaire(long naissance) {
        return Days.daysBetween(new LocalDate(getCurrentDateLong()), getProchainAnniversaire(new LocalDate(naissance))).getDays();
    }

    private static LocalDate getProchainAnniversaire(LocalDate naissance) {
        LocalDate aujourdhui = new LocalDate(getCurrentDateLong());
        LocalDate anniversaire = naissance.withYear(aujourdhui.getYear());
        if (anniversaire.isBefore(aujourdhui)) {
            anniversaire = naissance.withYear(aujourdhui.getYear() + 1);
        }
        return anniversaire;
    }

    private static String formaterAnnees(int annees) {
        return annees + (annees > 1 ? " ans" : " an");
    }
}
