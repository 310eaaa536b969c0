/*
 * Imports a server JSON export into the local database through PirouetteDatabaseHandler, and all
 * the work runs inside the constructor. In global mode one file holds arrays of centres, day
 * splits, reservations, reservation types, centre services, holidays and absence types. Each array
 * is turned into objects and written in batches of at most 500, then a synchronisation date and
 * the user's expiration fields are stored, and the file is deleted. In children mode the path is a
 * directory holding one JSON object per child: the database is cleared, each child is stored in
 * batches, and the directory's files are removed. Parse and read errors are logged, not thrown, so
 * rows written before a failure remain and the caller gets no failure signal.
 */
package fr.evroza.pirouetteanimateur.database;

import android.content.Context;

import fr.evroza.pirouetteanimateur.database.objects.Centres;
import fr.evroza.pirouetteanimateur.database.objects.CentresServices;
import fr.evroza.pirouetteanimateur.database.objects.DecoupagesJours;
import fr.evroza.pirouetteanimateur.database.objects.Enfants;
import fr.evroza.pirouetteanimateur.database.objects.Reservations;
import fr.evroza.pirouetteanimateur.database.objects.ReservationsTypes;
import fr.evroza.pirouetteanimateur.database.objects.Synchronisations;
import fr.evroza.pirouetteanimateur.database.objects.TypesAbsences;
import fr.evroza.pirouetteanimateur.database.objects.Users;
import fr.evroza.pirouetteanimateur.database.objects.Vacances;
import fr.evroza.pirouetteanimateur.util.DateUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * Building an instance performs the whole import, so callers create it only for this side effect
 * and keep no reference afterwards.
 */
public class MiseAJour {

    /**
     * Shared database handler from PirouetteDatabaseHandler.getInstance; every batch insert, the
     * user lookup and the user update go through it.
     */
    private final PirouetteDatabaseHandler instanceBDD;
    /**
     * A single JSON file in global mode, or a directory of per-child JSON files in children mode;
     * it is deleted or emptied at the end of the constructor.
     */
    private final File file;
    /**
     * Batches are flushed when the counter exceeds this value, so each insert call receives up to
     * 500 objects (499 + 1).
     */
    private static final int limitInsert = 499;
    /**
     * Text compared, ignoring case, against the day split end date so that a textual null is
     * treated as "no end date".
     */
    private static final String NULL = "null";

    /**
     * enfantsMode picks between the per-child directory import and the global file import; the
     * input is consumed (deleted) in both cases.
     */
    public MiseAJour(File file, Context ctx, boolean enfantsMode) {
        this.file = file;

        Timber.d("Le fichier/dossier existe : " + file.exists());

        instanceBDD = PirouetteDatabaseHandler.getInstance(ctx);

        if(enfantsMode) {

            // The tables are cleared only when the directory is there, before any child file is
            // read.
            if(this.file.isDirectory()) {
                instanceBDD.clearBDDWithoutUtils();
            }

            // Runs even when the directory is absent; in that case the method only logs and
            // returns, and nothing was cleared above.
            traitementContenuEnfants();

            //Suppression des fichiers json contenus dans le dossier
            if(!this.file.isDirectory()) {
                Timber.e("Le dossier contenant les jsons des enfants n'est pas présent");
                return;
            }

            // Each entry is one child's JSON file, already read by traitementContenuEnfants, so
            // deleting them now only removes processed input.
            String[] children = this.file.list();

            Timber.d("On supprime les fichiers json des enfants");

            for (String aChildren : children) {
                new File(file, aChildren).delete();
            }

        } else {

            // Errors inside traitementContenu are caught and logged, so execution always reaches
            // the delete below, even when the import stopped partway.
            traitementContenu();

            //Supression du fichier json
            Timber.d("On supprime le fichier json global");
            // The global file is removed whether or not its content was fully imported, so a
            // failed import cannot be retried from this file.
            file.delete();
        }
    }

    /**
     * Reads the whole file into memory in 1024-character chunks; FileReader decodes with the
     * platform default charset.
     */
    private String readFileAsString(String filePath) throws IOException {
        StringBuilder fileData = new StringBuilder();
        BufferedReader reader = new BufferedReader(new FileReader(filePath));
        char[] buf = new char[1024];
        int numRead;
        while ((numRead = reader.read(buf)) != -1) {
            fileData.append(buf, 0, numRead);
        }
        reader.close();

        return fileData.toString();
    }

    /**
     * Sections are processed in a fixed order; the first JSONException or IOException aborts every
     * later section, including the synchronisation date and the user update, while batches already
     * inserted stay in the database.
     */
    private void traitementContenu() {
        Timber.d("traitementContenu");

        //On récupère les datas du fichier json
        try {
            // The entire export is parsed into one JSONObject before any insert, so a syntax error
            // anywhere stops the import before the database is touched.
            JSONObject jObject = new JSONObject(readFileAsString(file.getPath()));

            //Centres
            Timber.d("Enregistrement des centres");
            // getJSONArray throws when "centres" is missing or not an array, which aborts the
            // whole import because there is no null check here.
            JSONArray m_centres = jObject.getJSONArray("centres");
            Centres centre;
            List<Centres> centres = new ArrayList<>();
            int i;
            // Shared batch counter, reset before each later section; i is likewise reused by every
            // loop.
            int curInsert = 0;
            for (i = 0; i < m_centres.length(); i++) {
                JSONObject oneObject = m_centres.getJSONObject(i);

                //Pulling items from the array
                centre = new Centres();
                centre.setId_centre(oneObject.getInt("id_centre"));
                // Apostrophes in the name and hour strings become spaces through format, e.g.
                // "L'Eveil" is stored as "L Eveil".
                centre.setNom_centre(format(oneObject.getString("nom_centre")));
                centre.setHeurematindebut_centre(format(oneObject.getString("heurematindebut_centre")));
                centre.setHeurematinfin_centre(format(oneObject.getString("heurematinfin_centre")));
                centre.setHeuresoirdebut_centre(format(oneObject.getString("heuresoirdebut_centre")));
                centre.setHeuresoirfin_centre(format(oneObject.getString("heuresoirfin_centre")));
                centre.setHeuresoirdebutmercredi_centre(format(oneObject.getString("heuresoirdebutmercredi_centre")));
                curInsert++;

                centres.add(centre);
                // With 1203 centres the list is flushed after the 500th and 1000th items, and the
                // remaining 203 are written by the block after the loop.
                if (curInsert > limitInsert) {
                    //On enregistre le lot
                    instanceBDD.addMultipleCentres(centres);
                    centres.clear();
                    curInsert = 0;
                }
            }

            //On enregistre le reste
            if (centres.size() > 0) {
                // Writes the last partial batch; with an empty array nothing is inserted.
                instanceBDD.addMultipleCentres(centres);
                centres.clear();
            }

            //DecoupagesJours
            Timber.d("Enregistrement des decoupagesjours");
            Object m_tmp = jObject.get("decoupagesjours");
            // The section is skipped when the value is JSON null; the other optional sections
            // below follow the same pattern.
            if (jObject.has("decoupagesjours") && m_tmp != JSONObject.NULL) {
                JSONArray m_decoupages = jObject.getJSONArray("decoupagesjours");
                DecoupagesJours decoupage;
                List<DecoupagesJours> decoupages = new ArrayList<>();
                curInsert = 0;
                for (i = 0; i < m_decoupages.length(); i++) {
                    JSONObject oneObject = m_decoupages.getJSONObject(i);

                    //Pulling items from the array
                    decoupage = new DecoupagesJours();
                    decoupage.setId_decoupagejour(oneObject.getInt("id_decoupagejour"));
                    decoupage.setNom_decoupagejour(oneObject.getString("nom_decoupagejour"));
                    decoupage.setCode_decoupagejour(oneObject.getString("code_decoupagejour"));
                    decoupage.setNom_moment_decoupagejour(oneObject.getString("nom_moment_decoupagejour"));
                    decoupage.setOrdre_decoupagejour(oneObject.getInt("ordre_decoupagejour"));
                    decoupage.setId_decoupagejour_decoupagejour(oneObject.getString("id_decoupagejour_decoupagejour"));
                    decoupage.setId_moment_decoupagejour(oneObject.getInt("id_moment_decoupagejour"));
                    decoupage.setId_centre_decoupagejour(oneObject.getInt("id_centre_decoupagejour"));
                    decoupage.setId_reservationtype_decoupagejour(oneObject.getInt("id_reservationtype_decoupagejour"));
                    decoupage.setIds_jour_decoupagejour(oneObject.getString("ids_jour_decoupagejour"));
                    decoupage.setIds_ecole_decoupagejour(oneObject.getString("ids_ecole_decoupagejour"));
                    // Start dates are parsed with the "yyyy-MM-dd" pattern and stored as a long
                    // value.
                    decoupage.setDt_deb_decoupagejour(DateUtil.dateStringToLong(oneObject.getString("dt_deb_decoupagejour"), "yyyy-MM-dd"));

                    //Gestion de la date de fin qui peut être nulle
                    String fin = oneObject.getString("dt_fin_decoupagejour");
                    // An empty string or the text "null" in any case leaves the end date unset on
                    // the object instead of trying to parse it.
                    if (fin != null && !fin.isEmpty() && !NULL.equalsIgnoreCase(fin)) {

                        decoupage.setDt_fin_decoupagejour(DateUtil.dateStringToLong(fin, "yyyy-MM-dd"));
                    }

                    curInsert++;

                    decoupages.add(decoupage);
                    if (curInsert > limitInsert) {
                        //On enregistre le lot
                        instanceBDD.addMultipleDecoupagesJours(decoupages);
                        decoupages.clear();
                        curInsert = 0;
                    }
                }

                //On enregistre le reste
                if (decoupages.size() > 0) {
                    instanceBDD.addMultipleDecoupagesJours(decoupages);
                    decoupages.clear();
                }
            }

            //Réservations
            Timber.d("Enregistrement des reservations");
            m_tmp = jObject.get("reservations");
            if (jObject.has("reservations") && m_tmp != JSONObject.NULL) {
                JSONArray m_reservations = jObject.getJSONArray("reservations");
                Reservations reservation;
                List<Reservations> reservations = new ArrayList<>();
                curInsert = 0;
                for (i = 0; i < m_reservations.length(); i++) {
                    JSONObject oneObject = m_reservations.getJSONObject(i);

                    //Pulling items from the array
                    reservation = new Reservations();
                    reservation.setId_reservation(oneObject.getInt("id_reservation"));
                    reservation.setId_reservationdetail_reservation(oneObject.getInt("id_reservationdetail_reservation"));
                    reservation.setId_centre_reservation(oneObject.getInt("id_centre_reservation"));
                    reservation.setId_enfant_reservation(oneObject.getInt("id_enfant_reservation"));
                    reservation.setId_decoupagejour_reservation(oneObject.getInt("id_decoupagejour_reservation"));
                    reservation.setId_reservationtype_reservation(oneObject.getInt("id_reservationtype_reservation"));
                    // The double read from JSON is narrowed to a float through BigDecimal, so 8.5
                    // becomes 8.5f.
                    reservation.setHdeb_reservation(BigDecimal.valueOf(oneObject.getDouble("hdeb_reservation")).floatValue());
                    reservation.setHfin_reservation(BigDecimal.valueOf(oneObject.getDouble("hfin_reservation")).floatValue());
                    reservation.setDt_reservation(DateUtil.dateStringToLong(oneObject.getString("dt_reservation"), "yyyy-MM-dd"));
                    // The click, entry and exit timestamps use the date-and-time pattern, while
                    // dt_reservation uses the date-only pattern.
                    reservation.setDt_clique_reservation(DateUtil.dateStringToLong(oneObject.getString("dt_clique_reservation"), "yyyy-MM-dd k:m:s"));
                    reservation.setDt_entree_reservation(DateUtil.dateStringToLong(oneObject.getString("dt_entree_reservation"), "yyyy-MM-dd k:m:s"));
                    reservation.setDt_sortie_reservation(DateUtil.dateStringToLong(oneObject.getString("dt_sortie_reservation"), "yyyy-MM-dd k:m:s"));
                    reservation.setPresence_reservation(oneObject.getInt("presence_reservation"));
                    reservation.setSurplus_reservation(oneObject.getInt("surplus_reservation"));
                    reservation.setId_typeabsence_reservation(oneObject.getInt("id_typeabsence_reservation"));
                    // Every reservation imported from the server starts with flag 0.
                    reservation.setFlag_reservation(0);
                    curInsert++;

                    reservations.add(reservation);
                    if (curInsert > limitInsert) {
                        //On enregistre le lot
                        instanceBDD.addMultipleReservations(reservations);
                        reservations.clear();
                        curInsert = 0;
                    }
                }

                //On enregistre le reste
                if (reservations.size() > 0) {
                    instanceBDD.addMultipleReservations(reservations);
                    reservations.clear();
                }
            }

            //ReservationsTypes
            Timber.d("Enregistrement des reserbationstypes");
            // Unlike the sections around it, this array has no JSON null check, so a null or
            // absent "reservationstype" aborts everything after it.
            JSONArray m_reservationstypes = jObject.getJSONArray("reservationstype");
            ReservationsTypes reservationtype;
            List<ReservationsTypes> reservationstypes = new ArrayList<>();
            curInsert = 0;
            for (i = 0; i < m_reservationstypes.length(); i++) {
                JSONObject oneObject = m_reservationstypes.getJSONObject(i);

                //Pulling items from the array
                reservationtype = new ReservationsTypes();
                reservationtype.setId_reservationtype(oneObject.getInt("id_reservationtype"));
                reservationtype.setType_reservationtype(oneObject.getString("type_reservationtype"));
                reservationtype.setTypepointage_reservationtype(oneObject.getInt("typepointage_reservationtype"));
                reservationtype.setId_service_reservationtype(oneObject.getInt("id_service_reservationtype"));
                // Keeps the first letter in upper case and lowers the rest, so "GARDERIE" becomes
                // "Garderie". An empty name stays empty.
                String nomService = oneObject.getString("nom_service_reservationtype");
                // Single-letter names are simply upper-cased, since substring(1) is then empty.
                reservationtype.setNom_service_reservationtype(nomService.isEmpty() ? nomService : nomService.substring(0, 1).toUpperCase() + nomService.substring(1).toLowerCase());
                curInsert++;


                reservationstypes.add(reservationtype);
                if (curInsert > limitInsert) {
                    //On enregistre le lot
                    instanceBDD.addMultipleReservationsTypes(reservationstypes);
                    reservationstypes.clear();
                    curInsert = 0;
                }
            }

            //On enregistre le reste
            if (reservationstypes.size() > 0) {
                instanceBDD.addMultipleReservationsTypes(reservationstypes);
                reservationstypes.clear();
            }

            //Centres services
            Timber.d("Enregistrement des centresservices");
            m_tmp = jObject.get("centresservices");
            if (jObject.has("centresservices") && m_tmp != JSONObject.NULL) {
                JSONArray m_centres_services = jObject.getJSONArray("centresservices");
                CentresServices centre_service;
                List<CentresServices> centres_services = new ArrayList<>();
                curInsert = 0;
                for (i = 0; i < m_centres_services.length(); i++) {
                    JSONObject oneObject = m_centres_services.getJSONObject(i);

                    //Pulling items from the array
                    centre_service = new CentresServices();
                    // Each entry links one centre id to one service id; no other field is stored.
                    centre_service.setId_centre_centreservice(oneObject.getInt("id_centre_centreservice"));
                    centre_service.setId_service_centreservice(oneObject.getInt("id_service_centreservice"));
                    curInsert++;


                    centres_services.add(centre_service);
                    if (curInsert > limitInsert) {
                        //On enregistre le lot
                        instanceBDD.addMultipleCentresServices(centres_services);
                        centres_services.clear();
                        curInsert = 0;
                    }
                }

                //On enregistre le reste
                if (centres_services.size() > 0) {
                    instanceBDD.addMultipleCentresServices(centres_services);
                    centres_services.clear();
                }
            }

            //vacances
            Timber.d("Enregistrement des vacances");
            m_tmp = jObject.get("vacances");
            if (jObject.has("vacances") && m_tmp != JSONObject.NULL) {
                JSONArray m_vacances = jObject.getJSONArray("vacances");
                Vacances vacance;
                List<Vacances> vacances = new ArrayList<>();
                curInsert = 0;
                for (i = 0; i < m_vacances.length(); i++) {
                    JSONObject oneObject = m_vacances.getJSONObject(i);

                    //Pulling items from the array
                    vacance = new Vacances();
                    vacance.setId_vacance(oneObject.getInt("id_vacance"));
                    // Each holiday is a single day, parsed with the date-only pattern, tied to a
                    // reservation type.
                    vacance.setDt_vacance(DateUtil.dateStringToLong(oneObject.getString("dt_vacance"), "yyyy-MM-dd"));
                    vacance.setId_reservationtype_vacance(oneObject.getInt("id_reservationtype_vacance"));
                    curInsert++;


                    vacances.add(vacance);
                    if (curInsert > limitInsert) {
                        //On enregistre le lot
                        instanceBDD.addMultipleVacances(vacances);
                        vacances.clear();
                        curInsert = 0;
                    }
                }

                //On enregistre le reste
                if (vacances.size() > 0) {
                    instanceBDD.addMultipleVacances(vacances);
                    vacances.clear();
                }
            }

            //typesabsences
            Timber.d("Enregistrement des TypesAbsences");
            m_tmp = jObject.get("typesabsences");
            if (jObject.has("typesabsences") && m_tmp != JSONObject.NULL) {
                JSONArray m_typesabsences = jObject.getJSONArray("typesabsences");
                TypesAbsences typesabsence;
                List<TypesAbsences> typesabsences = new ArrayList<>();
                curInsert = 0;
                for (i = 0; i < m_typesabsences.length(); i++) {
                    JSONObject oneObject = m_typesabsences.getJSONObject(i);

                    //Pulling items from the array
                    typesabsence = new TypesAbsences();
                    typesabsence.setId_typeabsence(oneObject.getInt("id_typeabsence"));
                    typesabsence.setNom_typeabsence(oneObject.getString("nom_typeabsence"));
                    typesabsence.setOrdre_typeabsence(oneObject.getInt("ordre_typeabsence"));
                    // isNull is true for both a missing key and a JSON null, so in either case the
                    // justification keeps the object's default value.
                    if (!oneObject.isNull("justificaion_typeabsence")) {
                        typesabsence.setJustificaion_typeabsence(oneObject.getInt("justificaion_typeabsence"));
                    }
                    curInsert++;

                    typesabsences.add(typesabsence);
                    if (curInsert > limitInsert) {
                        //On enregistre le lot
                        instanceBDD.addMultipleTypesAbsences(typesabsences);
                        typesabsences.clear();
                        curInsert = 0;
                    }
                }

                //On enregistre le reste
                if (typesabsences.size() > 0) {
                    instanceBDD.addMultipleTypesAbsences(typesabsences);
                    typesabsences.clear();
                }
            }

            Timber.d("Enregistrement de la date de synchronisation");
            // Only reached when every earlier section succeeded, so a stored synchronisation date
            // means the import got this far.
            Synchronisations synchronisation = new Synchronisations();
            synchronisation.setDt_synchronisation(DateUtil.getCurrentDateLong());
            instanceBDD.addSynchronisation(synchronisation);

            Timber.d("Enregistrement de la date d'expiration du client");
            // The existing user row is read, its expiration date and added-days count are replaced
            // from top-level keys, and it is written back.
            Users user = instanceBDD.getUser();
            user.setDt_expiration_user(DateUtil.dateStringToLong(jObject.getString("dt_expiration_user"), "yyyy-MM-dd"));
            user.setNbjoursajout_user(jObject.getInt("nbjoursajout_user"));

            instanceBDD.updateUser(user);

        } catch (JSONException | IOException e) {
            // Logs and swallows the error; the constructor goes on to delete the file afterwards.
            Timber.e(e, "Erreur sur le fichier json");
        }
    }

    /**
     * Each file in the directory holds one child's object. A bad file is logged and skipped while
     * the others continue, and children are inserted in batches of up to 500.
     */
    private void traitementContenuEnfants() {
        Timber.d("traitementContenuEnfants");

        //Mode enfants
        int curInsert = 0;
        // Without the directory no child is read and the constructor stops before deleting
        // anything.
        if (!this.file.isDirectory()) {
            Timber.e("Le dossier contenant les jsons des enfants n'est pas présent");
            return;
        }

        String[] children = this.file.list();

        Enfants enfant;
        List<Enfants> enfants = new ArrayList<>();
        for (String aChildren : children) {
            try {
                // Parse errors are caught per file inside the loop, so one unreadable child does
                // not stop the remaining files.
                JSONObject oneObject = new JSONObject(readFileAsString(new File(file, aChildren).getPath()));

                //Pulling items from the array
                enfant = new Enfants();
                enfant.setId_enfant(oneObject.getInt("id_enfant"));
                // Child and member first names go through to_prenom and last names through to_nom,
                // so stored names follow one capitalisation rule.
                enfant.setPrenom_enfant(to_prenom(oneObject.getString("prenom_enfant")));
                enfant.setNom_enfant(to_nom(oneObject.getString("nom_enfant")));
                enfant.setClasse_enfant(oneObject.getString("classe_enfant"));
                enfant.setGenre_enfant(oneObject.getInt("genre_enfant"));
                enfant.setDt_naissance_enfant(DateUtil.dateStringToLong(oneObject.getString("dt_naissance_enfant"), "yyyy-MM-dd"));
                // The embedded JSON text also has its apostrophes replaced with spaces before
                // being stored.
                enfant.setJson_data_enfant(format(oneObject.getString("json_data_enfant")));
                enfant.setPrenom_adherent_enfant(to_prenom(oneObject.getString("prenom_adherent_enfant")));
                enfant.setNom_adherent_enfant(to_nom(oneObject.getString("nom_adherent_enfant")));
                enfant.setId_adherent_enfant(oneObject.getInt("id_adherent_enfant"));
                enfant.setGenre_adherent_enfant(oneObject.getInt("genre_adherent_enfant"));
                enfant.setVigilance_enfant(oneObject.getInt("vigilance_enfant"));
                enfant.setId_ecole(oneObject.getInt("id_ecole"));
                enfant.setType_classe_enfant(oneObject.getString("type_classe"));
                enfant.setOrdre_type_classe_enfant(oneObject.getInt("ordretype_classe"));
                enfant.setRentrer_seul_enfant(oneObject.getInt("rentrer_seul_enfant"));
                // The counter only advances after every field was read, so a file that throws
                // midway adds nothing to the batch.
                curInsert++;

                enfants.add(enfant);
                if (curInsert > limitInsert) {
                    //On enregistre le lot
                    instanceBDD.addMultipleEnfants(enfants);
                    enfants.clear();
                    curInsert = 0;
                }
            } catch (JSONException | IOException e) {
                Timber.e(e, "Impossible de traiter le fichier json d'un enfant");
            }
        }

        //On enregistre le reste
        if (enfants.size() > 0) {
            // Flushes children left over after the last full batch, e.g. 3 children when the
            // directory holds 503 readable files.
            instanceBDD.addMultipleEnfants(enfants);
            enfants.clear();
        }
    }

    /**
     * Upper-cases the whole last name and then replaces apostrophes, so "d'arc" becomes "D ARC".
     */
    private String to_nom(String nom) {
        return format(nom.toUpperCase());
    }

    /**
     * Expects a non-null string; only the first character is upper-cased and apostrophes become
     * spaces afterwards.
     */
    private String to_prenom(String prenom) {
        // Same capitalisation as the service names, so "jEAN" becomes "Jean". An empty first name
        // stays empty.
        if (prenom.isEmpty()) {
            return prenom;
        }
        return format(prenom.substring(0, 1).toUpperCase() + prenom.substring(1).toLowerCase());
    }

    /**
     * Replaces each apostrophe with a space and leaves every other character unchanged; "O'Neil"
     * becomes "O Neil".
     */
    private String format(String to_format) {
        return to_format.replace("'", " ");
    }
}
