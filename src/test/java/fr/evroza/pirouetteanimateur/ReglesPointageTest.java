/*
 * Tests of the PointageUtil rules: filtering the day's slots, choosing the reservation type of a
 * day, and finding the time slot of the current hour. The slots and centres are built in memory.
 * The reservation type is read from the database filled by Outils.synchroniser, and the time slot
 * test fixes the Joda clock and restores it in finally.
 */
package fr.evroza.pirouetteanimateur;

import org.joda.time.DateTimeUtils;
import org.joda.time.LocalDate;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import fr.evroza.pirouetteanimateur.database.objects.Centres;
import fr.evroza.pirouetteanimateur.database.objects.CentresServices;
import fr.evroza.pirouetteanimateur.database.objects.DecoupagesJours;
import fr.evroza.pirouetteanimateur.util.DateUtil;
import fr.evroza.pirouetteanimateur.util.PointageUtil;

import static org.junit.Assert.assertEquals;

/** Règles du pointage : découpages valables un jour donné, type de réservation du jour, créneau de l'heure. */
@RunWith(RobolectricTestRunner.class)
public class ReglesPointageTest {

    @Before
    public void preparer() throws Exception {
        Outils.preparer();
    }

    /** Jour de la semaine, école de l'enfant, puis période : le début compte, la fin ne compte plus. */
    @Test
    public void lesDecoupagesSontFiltresParJourEcoleEtPeriode() {
        // 2026-12-14 is a Monday and 2026-12-15 a Tuesday; "avant" starts early enough to cover
        // every tested day.
        long lundi = jour("2026-12-14");
        long mardi = jour("2026-12-15");
        long avant = jour("2020-01-01");
        // Arguments: id, day list, school list, start, end. An end of 0 acts as no end date in the
        // expected results.
        List<DecoupagesJours> decoupages = Arrays.asList(
                decoupage(1, "1,2,3,4,5", "0", avant, 0),
                decoupage(2, "2,3", "0", avant, 0),
                decoupage(3, "", "", avant, 0),
                decoupage(4, "1", "1,2", avant, 0),
                decoupage(5, "7,1", "0", lundi, 0),
                decoupage(6, "1,2", "0", mardi, 0),
                decoupage(7, "1", "0", avant, lundi),
                decoupage(8, "1", "0", avant, mardi));
        String libelle = DateUtil.dateLongToString(lundi);
        // Monday, school 2: 2 is dropped (Tuesday and Wednesday only); 3 is kept with empty lists;
        // 4 lists school 2; 5 starts on Monday, so the start day counts; 6 starts on Tuesday; 7
        // ends on Monday, so the end day does not count; 8 ends on Tuesday.
        assertEquals(Arrays.asList(1, 3, 4, 5, 8), ids(PointageUtil.filtrerDecoupagesJours(decoupages, libelle, 2)));
        // School 3 is not in 4's list "1,2", so 4 is dropped.
        assertEquals(Arrays.asList(1, 3, 5, 8), ids(PointageUtil.filtrerDecoupagesJours(decoupages, libelle, 3)));
        // Un enfant sans école (0) passe toutes les écoles
        assertEquals(Arrays.asList(1, 3, 4, 5, 8), ids(PointageUtil.filtrerDecoupagesJours(decoupages, libelle, 0)));
        // Le mardi, les découpages du lundi seul tombent ; celui qui commence le mardi entre
        assertEquals(Arrays.asList(1, 2, 3, 6), ids(PointageUtil.filtrerDecoupagesJours(decoupages, DateUtil.dateLongToString(mardi), 2)));
    }

    /** Le mercredi soir, le périscolaire prend le type du forfait (2) ; sinon le type du service. */
    @Test
    public void leMercrediSoirLePeriscolairePrendLeTypeForfait() throws Exception {
        // Synchronisation fills the database from which getReservationTypeForDay reads the types.
        Outils.synchroniser();
        String mercredi = DateUtil.dateLongToString(jour("2026-12-16"));
        String jeudi = DateUtil.dateLongToString(jour("2026-12-17"));
        // Service 1 on a Wednesday at moment 3 gives type 2. Another moment on the same day, or
        // the same moment on a Thursday, gives 1. Service 2 gives 2 on both days.
        assertEquals(2, type(1, mercredi, 3));
        assertEquals(1, type(1, mercredi, 1));
        assertEquals(1, type(1, jeudi, 3));
        assertEquals(2, type(2, mercredi, 3));
        assertEquals(2, type(2, jeudi, 1));
    }

    /** Entre la fin du matin et le soir : le midi (0) ; le mercredi, le soir commence à l'heure du mercredi (1). */
    @Test
    public void leMercrediLeSoirCommenceAlHeureDuMercredi() {
        Centres centre = new Centres();
        // Morning ends at 00:00:00, evening starts at 23:59:59 and the Wednesday evening at
        // 00:00:00, so at midnight only the Wednesday rule can select the evening.
        centre.setHeurematinfin_centre("00:00:00");
        centre.setHeuresoirdebut_centre("23:59:59");
        centre.setHeuresoirdebutmercredi_centre("00:00:00");
        try {
            // Midnight on Wednesday 16 December: the Wednesday evening start has been reached,
            // giving slot 1.
            DateTimeUtils.setCurrentMillisFixed(new LocalDate(2026, 12, 16).toDateTimeAtStartOfDay().getMillis());
            assertEquals(1, PointageUtil.findCreneau(centre));
            // Midnight on Thursday: after the end of the morning and before the evening, giving
            // slot 0.
            DateTimeUtils.setCurrentMillisFixed(new LocalDate(2026, 12, 17).toDateTimeAtStartOfDay().getMillis());
            assertEquals(0, PointageUtil.findCreneau(centre));
        } finally {
            // Restores the system clock so that later tests see the real time.
            DateTimeUtils.setCurrentMillisSystem();
        }
    }

    private static int type(int service, String jour, int moment) {
        // Centre 1 and the given service; only the slot's moment is set, so the day and the moment
        // decide the result.
        CentresServices centreService = new CentresServices();
        centreService.setId_centre_centreservice(1);
        centreService.setId_service_centreservice(service);
        DecoupagesJours decoupage = new DecoupagesJours();
        decoupage.setId_moment_decoupagejour(moment);
        return PointageUtil.getReservationTypeForDay(centreService, jour, decoupage, Outils.base()).getId_reservationtype();
    }

    private static DecoupagesJours decoupage(int id, String jours, String ecoles, long debut, long fin) {
        DecoupagesJours decoupage = new DecoupagesJours();
        decoupage.setId_decoupagejour(id);
        decoupage.setIds_jour_decoupagejour(jours);
        decoupage.setIds_ecole_decoupagejour(ecoles);
        decoupage.setDt_deb_decoupagejour(debut);
        decoupage.setDt_fin_decoupagejour(fin);
        return decoupage;
    }

    private static List<Integer> ids(List<DecoupagesJours> decoupages) {
        List<Integer> ids = new ArrayList<>();
        for (DecoupagesJours decoupage : decoupages) {
            ids.add(decoupage.getId_decoupagejour());
        }
        return ids;
    }

    private static long jour(String date) {
        // Parses a date in yyyy-MM-dd format to a long.
        return DateUtil.dateStringToLong(date, "yyyy-MM-dd");
    }
}
