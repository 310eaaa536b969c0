/*
 * Keeps the app's local SQLite database behind one shared SQLiteOpenHelper: it creates twelve
 * tables, rebuilds enfants and decoupagesjours on upgrade while copying the columns they keep, and
 * can drop and recreate all tables, all but reservations, or all but users and synchronisations.
 * Lists of centres, children, day splits, reservation types, holidays and absence types are
 * written in bulk as one multi-row INSERT each, with values quoted by form and matched to columns
 * by position, so the column order in the CREATE statements is part of the contract. Reservations
 * get a device-generated id_reservation_app, which addReservation returns and updateReservation
 * and deleteReservation use as their key. Read methods turn cursor rows into objects and return
 * null, a blank object or an empty list when nothing matches, while most statistics count distinct
 * child ids.
 */
package fr.evroza.pirouetteanimateur.database;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import fr.evroza.pirouetteanimateur.database.objects.Centres;
import fr.evroza.pirouetteanimateur.database.objects.CentresServices;
import fr.evroza.pirouetteanimateur.database.objects.DecoupagesJours;
import fr.evroza.pirouetteanimateur.database.objects.Deletes;
import fr.evroza.pirouetteanimateur.database.objects.Enfants;
import fr.evroza.pirouetteanimateur.database.objects.NouvellesPhotos;
import fr.evroza.pirouetteanimateur.database.objects.Reservations;
import fr.evroza.pirouetteanimateur.database.objects.ReservationsTypes;
import fr.evroza.pirouetteanimateur.database.objects.Synchronisations;
import fr.evroza.pirouetteanimateur.database.objects.TypesAbsences;
import fr.evroza.pirouetteanimateur.database.objects.Users;
import fr.evroza.pirouetteanimateur.database.objects.Vacances;
import fr.evroza.pirouetteanimateur.util.PointageUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import timber.log.Timber;

/**
 * Classe qui gère les actions sur la BDD
 */
public class PirouetteDatabaseHandler extends SQLiteOpenHelper {

    // Instance unique de la BDD
    private static PirouetteDatabaseHandler instance;

    /**
     * Retourne l'instance de la BDD
     */
    public static PirouetteDatabaseHandler getInstance(Context context) {
        // The first call builds the helper from the context it receives and stores it in the
        // static field. Every later call returns that same object and ignores its argument, so all
        // callers share one helper and the database object it caches.
        if (null == instance) {
            instance = new PirouetteDatabaseHandler(context);
        }
        return instance;
    }

    // Version, nom et constructeur de la BDD
    private static final int DATABASE_VERSION = 25;
    /**
     * When DATABASE_VERSION is raised, SQLiteOpenHelper calls onUpgrade on devices whose file
     * holds a lower number, passing the stored and the new numbers. The name is the file the
     * helper opens in the app's database directory.
     */
    private static final String DATABASE_NAME = "pirouetteanimateur";

    public PirouetteDatabaseHandler(Context context) {
        // A null cursor factory gives the default cursors. Nothing is opened here:
        // SQLiteOpenHelper creates or opens the file on the first getWritableDatabase call, and
        // that is when onCreate or onUpgrade runs.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Lors de la construction, on initialise la BDD et les tables
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // SQLiteOpenHelper calls this only for a file that has no version yet. The hour columns
        // are VARCHAR and are read back with getString, so they stay as text. Column order matters
        // because addMultipleCentres inserts with VALUES and no column list, so its seven values
        // are matched to these columns by position.
        String CREATE_CENTRES_TABLE = "CREATE TABLE IF NOT EXISTS centres ( " +
                "id_centre INTEGER primary key, " +
                "nom_centre VARCHAR(50), " +
                "heurematindebut_centre VARCHAR(50), " +
                "heurematinfin_centre VARCHAR(50), " +
                "heuresoirdebut_centre VARCHAR(50), " +
                "heuresoirfin_centre VARCHAR(50), " +
                "heuresoirdebutmercredi_centre VARCHAR(50) " +
                ");";
        // Thirteen columns, filled by position by addMultipleDecoupagesJours. ids_jour and
        // ids_ecole are text columns, and the two dates are INTEGER columns read back with
        // getLong. The same definition is repeated in onCreateWithoutResa, onCreateWithoutUtils
        // and onUpgrade, so a change here has to be made in each copy.
        String CREATE_DECOUPAGESJOURS_TABLE = "CREATE TABLE IF NOT EXISTS decoupagesjours ( " +
                "id_decoupagejour INTEGER primary key, " +
                "id_decoupagejour_decoupagejour VARCHAR(20), " +
                "nom_decoupagejour VARCHAR(20), " +
                "code_decoupagejour VARCHAR(5), " +
                "id_moment_decoupagejour INTEGER, " +
                "nom_moment_decoupagejour VARCHAR(20), " +
                "ordre_decoupagejour TINYINT(4), " +
                "id_centre_decoupagejour INTEGER, " +
                "id_reservationtype_decoupagejour INTEGER, " +
                "ids_jour_decoupagejour VARCHAR(20), " +
                "ids_ecole_decoupagejour VARCHAR(20), " +
                "dt_deb_decoupagejour INTEGER, " +
                "dt_fin_decoupagejour INTEGER" +
                ");";
        // addMultipleEnfants fills these sixteen columns by position. The DEFAULT 0 on
        // vigilance_enfant and id_ecole applies only when an insert leaves a column out, and that
        // bulk insert always gives a value for every column, including NULL.
        String CREATE_ENFANTS_TABLE = "CREATE TABLE IF NOT EXISTS enfants ( " +
                "id_enfant INTEGER primary key, " +
                "prenom_enfant VARCHAR(50), " +
                "nom_enfant VARCHAR(50), " +
                "classe_enfant VARCHAR(3), " +
                "genre_enfant TINYINT(1), " +
                "dt_naissance_enfant INTEGER, " +
                "json_data_enfant TEXT, " +
                "id_adherent_enfant INTEGER, " +
                "prenom_adherent_enfant VARCHAR(50), " +
                "nom_adherent_enfant VARCHAR(50), " +
                "genre_adherent_enfant TINYINT(1), " +
                "vigilance_enfant TINYINT(1) DEFAULT 0, " +
                "id_ecole INTEGER DEFAULT 0, " +
                "type_classe VARCHAR(50), " +
                "ordretype_classe INTEGER, " +
                "rentrer_seul_enfant TINYINT(1)" +
                ");";
        // Five columns in the order used by addMultipleReservationsTypes.
        // id_service_reservationtype is what getReservationForPointage filters on after joining
        // reservations to this table.
        String CREATE_RESERVATIONSTYPE_TABLE = "CREATE TABLE IF NOT EXISTS reservationstype ( " +
                "id_reservationtype INTEGER primary key, " +
                "type_reservationtype VARCHAR(30), " +
                "typepointage_reservationtype INTEGER, " +
                "id_service_reservationtype INTEGER, " +
                "nom_service_reservationtype VARCHAR(100)" +
                ");";
        // Only the date is written by addSynchronisation. Because id_synchronisation is an INTEGER
        // PRIMARY KEY, SQLite numbers each new row itself.
        String CREATE_SYNCHRONISATIONS_TABLE = "CREATE TABLE IF NOT EXISTS synchronisations ( " +
                "id_synchronisation INTEGER primary key, " +
                "dt_synchronisation INTEGER" +
                ");";
        // AUTOINCREMENT makes SQLite assign id_user and never reuse a number, even after
        // deleteAllUser empties the table. updateUser selects the row to change through this id.
        String CREATE_USERS_TABLE = "CREATE TABLE IF NOT EXISTS users ( " +
                "id_user INTEGER primary key AUTOINCREMENT, " +
                "pin_user INTEGER, " +
                "nom_user VARCHAR(50), " +
                "prenom_user VARCHAR(50), " +
                "email_user VARCHAR(100), " +
                "nbessais_user INTEGER, " +
                "id_client_user INTEGER, " +
                "dt_expiration_user INTEGER, " +
                "nbjoursajout_user INTEGER " +
                ");";
        // Three columns filled by position by addMultipleVacances. getVacanceByDate looks up rows
        // by an exact match on dt_vacance.
        String CREATE_VACANCES_TABLE = "CREATE TABLE IF NOT EXISTS vacances ( " +
                "id_vacance INTEGER primary key, " +
                "dt_vacance INTEGER, " +
                "id_reservationtype_vacance INTEGER" +
                ");";
        // id_reservation_app is generated on the device and is the key for updates and deletes.
        // id_reservation and id_reservationdetail_reservation come from the data passed in, so
        // several local rows can share one id_reservation, and updateReservationByIdReservation
        // goes through all of them. moment_reservation lets a row be matched to a moment without a
        // découpage.
        String CREATE_RESERVATIONS_TABLE = "CREATE TABLE IF NOT EXISTS reservations ( " +
                "id_reservation_app INTEGER primary key AUTOINCREMENT, " +
                "id_reservationdetail_reservation INTEGER , " +
                "id_reservation INTEGER, " +
                "id_centre_reservation INTEGER, " +
                "id_enfant_reservation INTEGER, " +
                "id_decoupagejour_reservation INTEGER, " +
                "id_reservationtype_reservation INTEGER, " +
                "hdeb_reservation FLOAT, " +
                "hfin_reservation FLOAT, " +
                "dt_reservation int, " +
                "dt_clique_reservation INTEGER, " +
                "dt_entree_reservation INTEGER, " +
                "dt_sortie_reservation INTEGER, " +
                "presence_reservation INTEGER(11), " +
                "surplus_reservation INTEGER(11), " +
                "flag_reservation TINYINT(1), " +
                "moment_reservation INTEGER, " +
                "id_typeabsence_reservation INTEGER" +
                ");";
        // Unlike the other tables, deletes is created without IF NOT EXISTS, so running this
        // statement while the table exists throws. onCreate runs only on a fresh file, and each
        // clear method drops deletes before calling its create method.
        String CREATE_DELETES_TABLE = "CREATE TABLE deletes ( " +
                "id_delete INTEGER PRIMARY KEY , " +
                "id_reservation_delete INTEGER " +
                ");";
        // Keyed by child id, so the table holds at most one row per child. addNouvellePhoto uses
        // this key with INSERT OR IGNORE.
        String CREATE_NOUVELLESPHOTOS_TABLE = "CREATE TABLE IF NOT EXISTS nouvellesphotos ( " +
                "id_enfant_nouvellephoto INTEGER primary key, " +
                "dt_nouvelle_photo INTEGER" +
                ");";
        // id_centreservice is generated by AUTOINCREMENT, which is why addMultipleCentresServices
        // lists only the two other columns. No uniqueness is declared on the centre/service pair.
        String CREATE_CENTRESSERVICES_TABLE = "CREATE TABLE IF NOT EXISTS centresservices ( " +
                "id_centreservice INTEGER primary key AUTOINCREMENT, " +
                "id_centre_centreservice INTEGER, " +
                "id_service_centreservice INTEGER" +
                ");";
        // The column is spelled justificaion_typeabsence in addMultipleTypesAbsences and
        // getTypesAbsences as well. Renaming it means changing all three places.
        String CREATE_TYPESABSENCES_TABLE = "CREATE TABLE IF NOT EXISTS typesabsences ( " +
                "id_typeabsence INTEGER primary key, " +
                "nom_typeabsence VARCHAR(50), " +
                "ordre_typeabsence INTEGER, " +
                "justificaion_typeabsence INTEGER" +
                ");";

        // No foreign keys are declared, so the creation order does not matter. Tables are linked
        // only by the matching ids in the JOIN clauses of the queries below.
        db.execSQL(CREATE_CENTRES_TABLE);
        db.execSQL(CREATE_DECOUPAGESJOURS_TABLE);
        db.execSQL(CREATE_ENFANTS_TABLE);
        db.execSQL(CREATE_RESERVATIONSTYPE_TABLE);
        db.execSQL(CREATE_SYNCHRONISATIONS_TABLE);
        db.execSQL(CREATE_USERS_TABLE);
        db.execSQL(CREATE_VACANCES_TABLE);
        db.execSQL(CREATE_RESERVATIONS_TABLE);
        db.execSQL(CREATE_DELETES_TABLE);
        db.execSQL(CREATE_NOUVELLESPHOTOS_TABLE);
        db.execSQL(CREATE_CENTRESSERVICES_TABLE);
        db.execSQL(CREATE_TYPESABSENCES_TABLE);
    }

    /**
     * Initialise les tables, sauf celle des réservations
     */
    private void onCreateWithoutResa(SQLiteDatabase db) {
        // Same definitions as onCreate, minus reservations. It is called only from
        // clearBDDWithoutResa, after that method has dropped these eleven tables, so the
        // reservations table and its rows are left as they were.
        String CREATE_CENTRES_TABLE = "CREATE TABLE IF NOT EXISTS centres ( " +
                "id_centre INTEGER primary key, " +
                "nom_centre VARCHAR(50), " +
                "heurematindebut_centre VARCHAR(50), " +
                "heurematinfin_centre VARCHAR(50), " +
                "heuresoirdebut_centre VARCHAR(50), " +
                "heuresoirfin_centre VARCHAR(50), " +
                "heuresoirdebutmercredi_centre VARCHAR(50) " +
                ");";
        String CREATE_DECOUPAGESJOURS_TABLE = "CREATE TABLE IF NOT EXISTS decoupagesjours ( " +
                "id_decoupagejour INTEGER primary key, " +
                "id_decoupagejour_decoupagejour VARCHAR(20), " +
                "nom_decoupagejour VARCHAR(20), " +
                "code_decoupagejour VARCHAR(5), " +
                "id_moment_decoupagejour INTEGER, " +
                "nom_moment_decoupagejour VARCHAR(20), " +
                "ordre_decoupagejour TINYINT(4), " +
                "id_centre_decoupagejour INTEGER, " +
                "id_reservationtype_decoupagejour INTEGER, " +
                "ids_jour_decoupagejour VARCHAR(20), " +
                "ids_ecole_decoupagejour VARCHAR(20), " +
                "dt_deb_decoupagejour INTEGER, " +
                "dt_fin_decoupagejour INTEGER" +
                ");";
        String CREATE_ENFANTS_TABLE = "CREATE TABLE IF NOT EXISTS enfants ( " +
                "id_enfant INTEGER primary key, " +
                "prenom_enfant VARCHAR(50), " +
                "nom_enfant VARCHAR(50), " +
                "classe_enfant VARCHAR(3), " +
                "genre_enfant TINYINT(1), " +
                "dt_naissance_enfant INTEGER, " +
                "json_data_enfant TEXT, " +
                "id_adherent_enfant INTEGER, " +
                "prenom_adherent_enfant VARCHAR(50), " +
                "nom_adherent_enfant VARCHAR(50), " +
                "genre_adherent_enfant TINYINT(1), " +
                "vigilance_enfant TINYINT(1) DEFAULT 0, " +
                "id_ecole INTEGER DEFAULT 0, " +
                "type_classe VARCHAR(50), " +
                "ordretype_classe INTEGER, " +
                "rentrer_seul_enfant TINYINT(1)" +
                ");";
        String CREATE_RESERVATIONSTYPE_TABLE = "CREATE TABLE IF NOT EXISTS reservationstype ( " +
                "id_reservationtype INTEGER primary key, " +
                "type_reservationtype VARCHAR(30), " +
                "typepointage_reservationtype INTEGER, " +
                "id_service_reservationtype INTEGER, " +
                "nom_service_reservationtype VARCHAR(100)" +
                ");";
        String CREATE_SYNCHRONISATIONS_TABLE = "CREATE TABLE IF NOT EXISTS synchronisations ( " +
                "id_synchronisation INTEGER primary key, " +
                "dt_synchronisation INTEGER" +
                ");";
        String CREATE_USERS_TABLE = "CREATE TABLE IF NOT EXISTS users ( " +
                "id_user INTEGER primary key AUTOINCREMENT, " +
                "pin_user INTEGER, " +
                "nom_user VARCHAR(50), " +
                "prenom_user VARCHAR(50), " +
                "email_user VARCHAR(100), " +
                "nbessais_user INTEGER, " +
                "id_client_user INTEGER, " +
                "dt_expiration_user INTEGER, " +
                "nbjoursajout_user INTEGER " +
                ");";
        String CREATE_VACANCES_TABLE = "CREATE TABLE IF NOT EXISTS vacances ( " +
                "id_vacance INTEGER primary key, " +
                "dt_vacance INTEGER, " +
                "id_reservationtype_vacance INTEGER" +
                ");";
        String CREATE_DELETES_TABLE = "CREATE TABLE deletes ( " +
                "id_delete INTEGER PRIMARY KEY , " +
                "id_reservation_delete INTEGER " +
                ");";
        String CREATE_NOUVELLESPHOTOS_TABLE = "CREATE TABLE IF NOT EXISTS nouvellesphotos ( " +
                "id_enfant_nouvellephoto INTEGER primary key, " +
                "dt_nouvelle_photo INTEGER" +
                ");";
        String CREATE_CENTRESSERVICES_TABLE = "CREATE TABLE IF NOT EXISTS centresservices ( " +
                "id_centreservice INTEGER primary key AUTOINCREMENT, " +
                "id_centre_centreservice INTEGER, " +
                "id_service_centreservice INTEGER" +
                ");";
        String CREATE_TYPESABSENCES_TABLE = "CREATE TABLE IF NOT EXISTS typesabsences ( " +
                "id_typeabsence INTEGER primary key, " +
                "nom_typeabsence VARCHAR(50), " +
                "ordre_typeabsence INTEGER, " +
                "justificaion_typeabsence INTEGER" +
                ");";

        // Eleven statements, one per table built above. Each table definition must stay identical
        // to its copy in onCreate.
        db.execSQL(CREATE_CENTRES_TABLE);
        db.execSQL(CREATE_DECOUPAGESJOURS_TABLE);
        db.execSQL(CREATE_ENFANTS_TABLE);
        db.execSQL(CREATE_RESERVATIONSTYPE_TABLE);
        db.execSQL(CREATE_SYNCHRONISATIONS_TABLE);
        db.execSQL(CREATE_USERS_TABLE);
        db.execSQL(CREATE_VACANCES_TABLE);
        db.execSQL(CREATE_DELETES_TABLE);
        db.execSQL(CREATE_NOUVELLESPHOTOS_TABLE);
        db.execSQL(CREATE_CENTRESSERVICES_TABLE);
        db.execSQL(CREATE_TYPESABSENCES_TABLE);
    }

    /**
     * Initialise les tables, sauf celles des synchronisations et des utilisateurs
     */
    private void onCreateWithoutUtils(SQLiteDatabase db) {
        // Same definitions as onCreate, minus synchronisations and users. It is called from
        // clearBDDWithoutUtils after that method has dropped these ten tables, so the stored user
        // and the synchronisation history survive the reset.
        String CREATE_CENTRES_TABLE = "CREATE TABLE IF NOT EXISTS centres ( " +
                "id_centre INTEGER primary key, " +
                "nom_centre VARCHAR(50), " +
                "heurematindebut_centre VARCHAR(50), " +
                "heurematinfin_centre VARCHAR(50), " +
                "heuresoirdebut_centre VARCHAR(50), " +
                "heuresoirfin_centre VARCHAR(50), " +
                "heuresoirdebutmercredi_centre VARCHAR(50) " +
                ");";
        String CREATE_DECOUPAGESJOURS_TABLE = "CREATE TABLE IF NOT EXISTS decoupagesjours ( " +
                "id_decoupagejour INTEGER primary key, " +
                "id_decoupagejour_decoupagejour VARCHAR(20), " +
                "nom_decoupagejour VARCHAR(20), " +
                "code_decoupagejour VARCHAR(5), " +
                "id_moment_decoupagejour INTEGER, " +
                "nom_moment_decoupagejour VARCHAR(20), " +
                "ordre_decoupagejour TINYINT(4), " +
                "id_centre_decoupagejour INTEGER, " +
                "id_reservationtype_decoupagejour INTEGER, " +
                "ids_jour_decoupagejour VARCHAR(20), " +
                "ids_ecole_decoupagejour VARCHAR(20), " +
                "dt_deb_decoupagejour INTEGER, " +
                "dt_fin_decoupagejour INTEGER" +
                ");";
        String CREATE_ENFANTS_TABLE = "CREATE TABLE IF NOT EXISTS enfants ( " +
                "id_enfant INTEGER primary key, " +
                "prenom_enfant VARCHAR(50), " +
                "nom_enfant VARCHAR(50), " +
                "classe_enfant VARCHAR(3), " +
                "genre_enfant TINYINT(1), " +
                "dt_naissance_enfant INTEGER, " +
                "json_data_enfant TEXT, " +
                "id_adherent_enfant INTEGER, " +
                "prenom_adherent_enfant VARCHAR(50), " +
                "nom_adherent_enfant VARCHAR(50), " +
                "genre_adherent_enfant TINYINT(1), " +
                "vigilance_enfant TINYINT(1) DEFAULT 0, " +
                "id_ecole INTEGER DEFAULT 0, " +
                "type_classe VARCHAR(50), " +
                "ordretype_classe INTEGER, " +
                "rentrer_seul_enfant TINYINT(1)" +
                ");";
        String CREATE_RESERVATIONSTYPE_TABLE = "CREATE TABLE IF NOT EXISTS reservationstype ( " +
                "id_reservationtype INTEGER primary key, " +
                "type_reservationtype VARCHAR(30), " +
                "typepointage_reservationtype INTEGER, " +
                "id_service_reservationtype INTEGER, " +
                "nom_service_reservationtype VARCHAR(100)" +
                ");";
        String CREATE_VACANCES_TABLE = "CREATE TABLE IF NOT EXISTS vacances ( " +
                "id_vacance INTEGER primary key, " +
                "dt_vacance INTEGER, " +
                "id_reservationtype_vacance INTEGER" +
                ");";
        String CREATE_RESERVATIONS_TABLE = "CREATE TABLE IF NOT EXISTS reservations ( " +
                "id_reservation_app INTEGER primary key AUTOINCREMENT, " +
                "id_reservationdetail_reservation INTEGER , " +
                "id_reservation INTEGER, " +
                "id_centre_reservation INTEGER, " +
                "id_enfant_reservation INTEGER, " +
                "id_decoupagejour_reservation INTEGER, " +
                "id_reservationtype_reservation INTEGER, " +
                "hdeb_reservation FLOAT, " +
                "hfin_reservation FLOAT, " +
                "dt_reservation int, " +
                "dt_clique_reservation INTEGER, " +
                "dt_entree_reservation INTEGER, " +
                "dt_sortie_reservation INTEGER, " +
                "presence_reservation INTEGER(11), " +
                "surplus_reservation INTEGER(11), " +
                "flag_reservation TINYINT(1), " +
                "moment_reservation INTEGER, " +
                "id_typeabsence_reservation INTEGER" +
                ");";
        String CREATE_DELETES_TABLE = "CREATE TABLE deletes ( " +
                "id_delete INTEGER PRIMARY KEY , " +
                "id_reservation_delete INTEGER " +
                ");";
        String CREATE_NOUVELLESPHOTOS_TABLE = "CREATE TABLE IF NOT EXISTS nouvellesphotos ( " +
                "id_enfant_nouvellephoto INTEGER primary key, " +
                "dt_nouvelle_photo INTEGER" +
                ");";
        String CREATE_CENTRESSERVICES_TABLE = "CREATE TABLE IF NOT EXISTS centresservices ( " +
                "id_centreservice INTEGER primary key AUTOINCREMENT, " +
                "id_centre_centreservice INTEGER, " +
                "id_service_centreservice INTEGER" +
                ");";
        String CREATE_TYPESABSENCES_TABLE = "CREATE TABLE IF NOT EXISTS typesabsences ( " +
                "id_typeabsence INTEGER primary key, " +
                "nom_typeabsence VARCHAR(50), " +
                "ordre_typeabsence INTEGER, " +
                "justificaion_typeabsence INTEGER" +
                ");";

        // Ten statements. deletes must already have been dropped, because its create statement
        // fails on an existing table.
        db.execSQL(CREATE_CENTRES_TABLE);
        db.execSQL(CREATE_DECOUPAGESJOURS_TABLE);
        db.execSQL(CREATE_ENFANTS_TABLE);
        db.execSQL(CREATE_RESERVATIONSTYPE_TABLE);
        db.execSQL(CREATE_VACANCES_TABLE);
        db.execSQL(CREATE_RESERVATIONS_TABLE);
        db.execSQL(CREATE_DELETES_TABLE);
        db.execSQL(CREATE_NOUVELLESPHOTOS_TABLE);
        db.execSQL(CREATE_CENTRESSERVICES_TABLE);
        db.execSQL(CREATE_TYPESABSENCES_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Logs the stored and target version numbers through Timber before anything changes, which
        // helps match a failed upgrade to the versions involved.
        Timber.d("onUpgrade: " + oldVersion + " " + newVersion);

        // The same two rebuilds run whatever the gap between the versions. They bring enfants and
        // decoupagesjours to the column set written here and keep the values of every column whose
        // name is in both the stored and the new table. The other tables stay as stored.
        if (oldVersion < newVersion) {
            // Mise à jour de la table Enfants
            String createEnfants = "CREATE TABLE IF NOT EXISTS enfants ( " +
                    "id_enfant INTEGER primary key, " +
                    "prenom_enfant VARCHAR(50), " +
                    "nom_enfant VARCHAR(50), " +
                    "classe_enfant VARCHAR(3), " +
                    "genre_enfant TINYINT(1), " +
                    "dt_naissance_enfant INTEGER, " +
                    "json_data_enfant TEXT, " +
                    "id_adherent_enfant INTEGER, " +
                    "prenom_adherent_enfant VARCHAR(50), " +
                    "nom_adherent_enfant VARCHAR(50), " +
                    "genre_adherent_enfant TINYINT(1), " +
                    "vigilance_enfant TINYINT(1) DEFAULT 0, " +
                    "id_ecole INTEGER DEFAULT 0, " +
                    "type_classe VARCHAR(50), " +
                    "ordretype_classe INTEGER, " +
                    "rentrer_seul_enfant TINYINT(1)" +
                    ");";
            // Example: a stored enfants table without rentrer_seul_enfant comes out with that
            // column added and NULL on every copied row, while id_enfant, nom_enfant and the other
            // shared columns keep their values.
            alterTable(db, "enfants", createEnfants);
            // Mise à jour de la table DecoupagesJours
            String createDecoupageJours = "CREATE TABLE IF NOT EXISTS decoupagesjours ( " +
                    "id_decoupagejour INTEGER primary key, " +
                    "id_decoupagejour_decoupagejour VARCHAR(20), " +
                    "nom_decoupagejour VARCHAR(20), " +
                    "code_decoupagejour VARCHAR(5), " +
                    "id_moment_decoupagejour INTEGER, " +
                    "nom_moment_decoupagejour VARCHAR(20), " +
                    "ordre_decoupagejour TINYINT(4), " +
                    "id_centre_decoupagejour INTEGER, " +
                    "id_reservationtype_decoupagejour INTEGER, " +
                    "ids_jour_decoupagejour VARCHAR(20), " +
                    "ids_ecole_decoupagejour VARCHAR(20), " +
                    "dt_deb_decoupagejour INTEGER, " +
                    "dt_fin_decoupagejour INTEGER" +
                    ");";
            // Columns that exist in the stored decoupagesjours table but not in this statement are
            // not copied, so their values are dropped along with the temporary table.
            alterTable(db, "decoupagesjours", createDecoupageJours);
        }

    }

    /**
     * Permet de copier/modifier une table en gardant son contenu
     */
    private void alterTable(SQLiteDatabase db, String tableName, String createStatement) {
        // On renomme l'ancienne table en table temporaire
        db.execSQL("ALTER TABLE " + tableName + " RENAME TO temp_" + tableName);
        // On drop l'ancienne table
        db.execSQL("DROP TABLE IF EXISTS " + tableName);
        // On créé la nouvelle table
        db.execSQL(createStatement);

        // After the rename, the IF EXISTS drop finds nothing under the original name, and the
        // create statement builds the new, empty table. Its column names are then reduced to those
        // the renamed table also has, in the new table's order. Example: old columns id_enfant,
        // nom_enfant, classe_enfant and a new table adding rentrer_seul_enfant leave id_enfant,
        // nom_enfant, classe_enfant.
        List<String> columns = GetColumns(db, tableName);
        // retainAll removes from the new table's list every name the temporary table lacks. This
        // needs a list that can shrink, which GetColumns provides by copying into an ArrayList.
        columns.retainAll(GetColumns(db, "temp_" + tableName));

        // The same joined string is used for the target and the source column lists, so each value
        // lands in the column with the same name, whatever the columns' positions in the two
        // tables.
        if (!columns.isEmpty()) {
            // Example: [id_enfant, nom_enfant] becomes "id_enfant,nom_enfant", which gives INSERT
            // INTO enfants (id_enfant,nom_enfant) SELECT id_enfant,nom_enfant from temp_enfants.
            String cols = join(columns, ",");
            // On copie les données de la table temporaire vers la nouvelle table
            db.execSQL(String.format("INSERT INTO %s (%s) SELECT %s from temp_%s", tableName, cols, cols, tableName));
            // On drop la table temporaire
            db.execSQL("DROP table temp_" + tableName);
        } else {
            // With no shared column there is nothing to copy. The new empty table is dropped and
            // the renamed one takes its name back, so the table keeps its stored shape and rows.
            db.execSQL("DROP table " + tableName);
            db.execSQL("ALTER TABLE temp_" + tableName + " RENAME TO " + tableName);
        }
    }

    /**
     * Permet de récupérer toutes les colonnes d'une table
     */
    public static List<String> GetColumns(SQLiteDatabase db, String tableName) {
        // Only the cursor's column names are read, so one row at most is asked for. The cursor
        // reports the names even when the table is empty. If the query throws, for example on an
        // unknown table, the error is logged and null is returned instead of a list.
        List<String> ar = null;
        Cursor c = null;

        try {
            c = db.rawQuery("select * from " + tableName + " limit 1", null);
            if (c != null) {
                // Arrays.asList gives a fixed-size view. Copying it into an ArrayList lets
                // alterTable call retainAll, which would otherwise throw
                // UnsupportedOperationException as soon as it had to remove a name.
                ar = new ArrayList<>(Arrays.asList(c.getColumnNames()));
            }
        } catch (Exception e) {
            Timber.e(e, "Can't get columns");
        } finally {
            // The close sits in finally so the cursor is released whether the query succeeded or
            // was caught as an exception.
            if (c != null) {
                c.close();
            }
        }

        return ar;
    }

    /**
     * Permet de joindre des string d'une liste
     */
    public static String join(List<String> list, String delim) {
        // The delimiter goes only between items. [a, b, c] with "," gives "a,b,c", a single item
        // gives just that item, and an empty list gives an empty string. The list itself must not
        // be null.
        StringBuilder buf = new StringBuilder();
        int num = list.size();
        for (int i = 0; i < num; i++) {
            if (i != 0)
                buf.append(delim);
            buf.append(list.get(i));
        }
        return buf.toString();
    }

    /**
     * On supprime toutes les tables pour les recréer
     */
    private void clearBDD(SQLiteDatabase db) {
        // Drops all twelve tables, with IF EXISTS so a missing one is skipped, and then onCreate
        // rebuilds them empty. Every row is lost, users and reservations included.
        db.execSQL("DROP TABLE IF EXISTS centres");
        db.execSQL("DROP TABLE IF EXISTS decoupagesjours");
        db.execSQL("DROP TABLE IF EXISTS enfants");
        db.execSQL("DROP TABLE IF EXISTS reservationstype");
        db.execSQL("DROP TABLE IF EXISTS synchronisations");
        db.execSQL("DROP TABLE IF EXISTS users");
        db.execSQL("DROP TABLE IF EXISTS vacances");
        db.execSQL("DROP TABLE IF EXISTS reservations");
        db.execSQL("DROP TABLE IF EXISTS deletes");
        db.execSQL("DROP TABLE IF EXISTS nouvellesphotos");
        db.execSQL("DROP TABLE IF EXISTS centresservices");
        db.execSQL("DROP TABLE IF EXISTS typesabsences");

        // The drops must come first: every create except deletes uses IF NOT EXISTS and would
        // leave an existing table with its old rows, and the deletes create would throw on an
        // existing table.
        onCreate(db);
    }

    /**
     * On supprime toutes les tables, sauf celle des réservations, pour les recréer
     */
    private void clearBDDWithoutResa(SQLiteDatabase db) {
        // Drops the eleven tables other than reservations and rebuilds them with
        // onCreateWithoutResa. Reservation rows stay, while centres, children, types and
        // découpages come back empty until they are reloaded.
        db.execSQL("DROP TABLE IF EXISTS centres");
        db.execSQL("DROP TABLE IF EXISTS decoupagesjours");
        db.execSQL("DROP TABLE IF EXISTS enfants");
        db.execSQL("DROP TABLE IF EXISTS reservationstype");
        db.execSQL("DROP TABLE IF EXISTS synchronisations");
        db.execSQL("DROP TABLE IF EXISTS users");
        db.execSQL("DROP TABLE IF EXISTS vacances");
        db.execSQL("DROP TABLE IF EXISTS deletes");
        db.execSQL("DROP TABLE IF EXISTS nouvellesphotos");
        db.execSQL("DROP TABLE IF EXISTS centresservices");
        db.execSQL("DROP TABLE IF EXISTS typesabsences");

        // onCreateWithoutResa never touches reservations, so the kept table keeps its existing
        // columns even if the definition in onCreate has since changed.
        onCreateWithoutResa(db);
    }

    /**
     * On supprime toutes les tables, sauf celles des synchronisations et des utilisateurs, pour les recréer
     */
    void clearBDDWithoutUtils() {
        // Unlike the two private clear methods, this one takes no database argument and opens the
        // writable database itself, so other classes in the package can call it. Reservations and
        // deletes are emptied too, which removes reservations with flag_reservation 1 and queued
        // delete ids along with everything else except users and synchronisations.
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("DROP TABLE IF EXISTS centres");
        db.execSQL("DROP TABLE IF EXISTS decoupagesjours");
        db.execSQL("DROP TABLE IF EXISTS enfants");
        db.execSQL("DROP TABLE IF EXISTS reservationstype");
        db.execSQL("DROP TABLE IF EXISTS vacances");
        db.execSQL("DROP TABLE IF EXISTS reservations");
        db.execSQL("DROP TABLE IF EXISTS deletes");
        db.execSQL("DROP TABLE IF EXISTS nouvellesphotos");
        db.execSQL("DROP TABLE IF EXISTS centresservices");
        db.execSQL("DROP TABLE IF EXISTS typesabsences");

        // The ten drops above must stay in step with the ten creates in onCreateWithoutUtils. A
        // table dropped here but not recreated there would be missing afterwards.
        onCreateWithoutUtils(db);
    }

    /**
     * Entoure la valeur de simples quotes, en doublant celles qu'elle contient
     */
    private String form(Object in) {
        // Doubling each single quote keeps an apostrophe in a value from ending the SQL literal:
        // l'école becomes 'l''école'. Numbers are quoted as well: 12 becomes '12', which SQLite
        // stores as integer 12 in an INTEGER column through type affinity. A null argument returns
        // Java null, and StringBuilder.append writes that as the word null, which SQL reads as
        // NULL.
        if (null != in)
            return "'" + in.toString().replace("'", "''") + "'";

        return null;
    }

    /**
     * Ajoute plusieurs centres à la BDD
     *
     * @param listCentres : liste de centres
     */
    void addMultipleCentres(List<Centres> listCentres) {
        // Builds a single INSERT covering every centre. The values follow the seven columns of the
        // centres table in order, because no column list is given. Since it is one statement, a
        // duplicate id_centre fails the whole statement and no row from the list is added.
        SQLiteDatabase db = this.getWritableDatabase();
        // i counts the rows already written, so a comma goes before every row but the first: two
        // centres give "( 'a', ... ),( 'b', ... )".
        int i = 0;
        StringBuilder stringBuilder = new StringBuilder();

        for (Centres centre : listCentres) {
            if (i > 0) stringBuilder.append(",");

            stringBuilder.append("( ");
            stringBuilder.append(form(centre.getId_centre()));
            stringBuilder.append(", ");
            stringBuilder.append(form(centre.getNom_centre()));
            stringBuilder.append(", ");
            stringBuilder.append(form(centre.getHeurematindebut_centre()));
            stringBuilder.append(", ");
            stringBuilder.append(form(centre.getHeurematinfin_centre()));
            stringBuilder.append(", ");
            stringBuilder.append(form(centre.getHeuresoirdebut_centre()));
            stringBuilder.append(", ");
            stringBuilder.append(form(centre.getHeuresoirfin_centre()));
            stringBuilder.append(", ");
            stringBuilder.append(form(centre.getHeuresoirdebutmercredi_centre()));
            stringBuilder.append(")");
            i++;
        }

        // An empty list leaves nothing after VALUES, and execSQL rejects that with an
        // SQLException, so callers must pass at least one centre.
        db.execSQL("INSERT INTO centres VALUES " + stringBuilder);

    }

    /**
     * Retourne tous les centres de la BDD
     */
    public List<Centres> getAllCentres() {
        // No ORDER BY, so rows come in the order SQLite returns them. An empty table gives an
        // empty list, not null. Columns are looked up by name here, so unlike the bulk insert the
        // read does not depend on column order.
        List<Centres> centresList = new ArrayList<>();

        String query = "SELECT * FROM centres";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(query, null);

        // moveToFirst returns false on an empty result and the loop is skipped. The do-while reads
        // the first row before moving on, and moveToNext returning false ends the loop after the
        // last row.
        if (cursor.moveToFirst()) {
            do {
                Centres centre = new Centres();
                centre.setId_centre(cursor.getInt(cursor.getColumnIndex("id_centre")));
                centre.setNom_centre(cursor.getString(cursor.getColumnIndex("nom_centre")));
                centre.setHeurematindebut_centre(cursor.getString(cursor.getColumnIndex("heurematindebut_centre")));
                centre.setHeurematinfin_centre(cursor.getString(cursor.getColumnIndex("heurematinfin_centre")));
                centre.setHeuresoirdebut_centre(cursor.getString(cursor.getColumnIndex("heuresoirdebut_centre")));
                centre.setHeuresoirfin_centre(cursor.getString(cursor.getColumnIndex("heuresoirfin_centre")));
                centre.setHeuresoirdebutmercredi_centre(cursor.getString(cursor.getColumnIndex("heuresoirdebutmercredi_centre")));

                centresList.add(centre);
            } while (cursor.moveToNext());
        }

        cursor.close();
        return centresList;
    }

    /**
     * Retourne l'objet Centre en fonction de son identifiant
     *
     * @param id_centre : identifiant du centre
     */
    public Centres getCentre(int id_centre) {
        Centres centre;

        // id_centre is an int, so the concatenated condition holds only digits. When no row
        // matches, the method returns null, unlike getEnfantByID, which returns a blank object.
        String query = "SELECT * FROM centres WHERE id_centre = " + id_centre;
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(query, null);

        if (cursor.moveToFirst()) {
            centre = new Centres();
            centre.setId_centre(cursor.getInt(cursor.getColumnIndex("id_centre")));
            centre.setNom_centre(cursor.getString(cursor.getColumnIndex("nom_centre")));
            centre.setHeurematindebut_centre(cursor.getString(cursor.getColumnIndex("heurematindebut_centre")));
            centre.setHeurematinfin_centre(cursor.getString(cursor.getColumnIndex("heurematinfin_centre")));
            centre.setHeuresoirdebut_centre(cursor.getString(cursor.getColumnIndex("heuresoirdebut_centre")));
            centre.setHeuresoirfin_centre(cursor.getString(cursor.getColumnIndex("heuresoirfin_centre")));
            centre.setHeuresoirdebutmercredi_centre(cursor.getString(cursor.getColumnIndex("heuresoirdebutmercredi_centre")));

            cursor.close();
            return centre;
        } else {
            cursor.close();
            return null;
        }
    }

    /**
     * Ajoute plusieurs decoupages de jours à la BDD
     *
     * @param listDecoupagesJours : liste de decoupages de jours
     */
    public void addMultipleDecoupagesJours(List<DecoupagesJours> listDecoupagesJours) {
        // Thirteen values per row, in the column order of decoupagesjours. Values are quoted by
        // form, so numeric ids and dates go in as quoted text and are stored as numbers by the
        // INTEGER affinity of their columns.
        SQLiteDatabase db = this.getWritableDatabase();
        int i = 0;
        StringBuilder stringBuilder = new StringBuilder();

        for (DecoupagesJours decoupageJour : listDecoupagesJours) {
            if (i > 0)
                stringBuilder.append(",");

            stringBuilder.append("( ");
            stringBuilder.append(form(decoupageJour.getId_decoupagejour()));
            stringBuilder.append(", ");
            stringBuilder.append(form(decoupageJour.getId_decoupagejour_decoupagejour()));
            stringBuilder.append(", ");
            stringBuilder.append(form(decoupageJour.getNom_decoupagejour()));
            stringBuilder.append(", ");
            stringBuilder.append(form(decoupageJour.getCode_decoupagejour()));
            stringBuilder.append(", ");
            stringBuilder.append(form(decoupageJour.getId_moment_decoupagejour()));
            stringBuilder.append(", ");
            stringBuilder.append(form(decoupageJour.getNom_moment_decoupagejour()));
            stringBuilder.append(", ");
            stringBuilder.append(form(decoupageJour.getOrdre_decoupagejour()));
            stringBuilder.append(", ");
            stringBuilder.append(form(decoupageJour.getId_centre_decoupagejour()));
            stringBuilder.append(", ");
            stringBuilder.append(form(decoupageJour.getId_reservationtype_decoupagejour()));
            stringBuilder.append(", ");
            stringBuilder.append(form(decoupageJour.getIds_jour_decoupagejour()));
            stringBuilder.append(", ");
            stringBuilder.append(form(decoupageJour.getIds_ecole_decoupagejour()));
            stringBuilder.append(", ");
            stringBuilder.append(form(decoupageJour.getDt_deb_decoupagejour()));
            stringBuilder.append(", ");
            stringBuilder.append(form(decoupageJour.getDt_fin_decoupagejour()));
            stringBuilder.append(")");
            i++;
        }

        // The same empty-list rule as for centres applies: with no découpage the statement ends at
        // VALUES and execSQL throws.
        db.execSQL("INSERT INTO decoupagesjours VALUES " + stringBuilder);

    }

    /**
     * Retourne tous les découpages des jours d'un centre donné
     *
     * @param id_moment          : identifiant du moment
     * @param id_centre          : identifiant du centre
     * @param id_reservationtype : identifiant du type de réservation
     */
    public List<DecoupagesJours> getAllDecoupagesJours(int id_moment, int id_centre, int id_reservationtype) {
        // All three filters must match. Rows are sorted by ordre_decoupagejour ascending, and ties
        // come in SQLite's own order. The ids are ints, so the concatenated conditions hold only
        // digits.
        List<DecoupagesJours> decoupagesjoursList = new ArrayList<>();

        String query = "SELECT * " +
                " FROM decoupagesjours" +
                " WHERE id_moment_decoupagejour = " + id_moment +
                " AND id_centre_decoupagejour = " + id_centre +
                " AND id_reservationtype_decoupagejour = " + id_reservationtype +
                " ORDER BY ordre_decoupagejour";

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(query, null);

        if (cursor.moveToFirst()) {
            do {
                DecoupagesJours decoupageJour = new DecoupagesJours();
                decoupageJour.setId_decoupagejour(cursor.getInt(cursor.getColumnIndex("id_decoupagejour")));
                decoupageJour.setId_decoupagejour_decoupagejour(cursor.getString(cursor.getColumnIndex("id_decoupagejour_decoupagejour")));
                decoupageJour.setNom_decoupagejour(cursor.getString(cursor.getColumnIndex("nom_decoupagejour")));
                decoupageJour.setCode_decoupagejour(cursor.getString(cursor.getColumnIndex("code_decoupagejour")));
                decoupageJour.setId_moment_decoupagejour(cursor.getInt(cursor.getColumnIndex("id_moment_decoupagejour")));
                decoupageJour.setNom_moment_decoupagejour(cursor.getString(cursor.getColumnIndex("nom_moment_decoupagejour")));
                decoupageJour.setOrdre_decoupagejour(cursor.getInt(cursor.getColumnIndex("ordre_decoupagejour")));
                decoupageJour.setId_centre_decoupagejour(cursor.getInt(cursor.getColumnIndex("id_centre_decoupagejour")));
                decoupageJour.setId_reservationtype_decoupagejour(cursor.getInt(cursor.getColumnIndex("id_reservationtype_decoupagejour")));
                decoupageJour.setIds_jour_decoupagejour(cursor.getString(cursor.getColumnIndex("ids_jour_decoupagejour")));
                decoupageJour.setIds_ecole_decoupagejour(cursor.getString(cursor.getColumnIndex("ids_ecole_decoupagejour")));
                // Both dates are INTEGER columns and are read with getLong so they are not cut to
                // int.
                decoupageJour.setDt_deb_decoupagejour(cursor.getLong(cursor.getColumnIndex("dt_deb_decoupagejour")));
                decoupageJour.setDt_fin_decoupagejour(cursor.getLong(cursor.getColumnIndex("dt_fin_decoupagejour")));

                decoupagesjoursList.add(decoupageJour);
            } while (cursor.moveToNext());
        }

        cursor.close();

        return decoupagesjoursList;
    }

    /**
     * Retourne le moment du découpage et son id
     */
    public List<DecoupagesJours> getAllMoments() {
        // Gives one row per distinct id_moment_decoupagejour across all centres and reservation
        // types. id_decoupagejour and nom_moment_decoupagejour are neither grouped nor aggregated,
        // so SQLite takes them from one row of each group without a fixed rule. Example:
        // découpages 4 and 7 sharing moment 2 give a single entry for moment 2 carrying id 4 or 7.
        List<DecoupagesJours> momentsList = new ArrayList<>();

        String query = "SELECT id_decoupagejour, id_moment_decoupagejour, nom_moment_decoupagejour" +
                " FROM decoupagesjours" +
                " GROUP BY id_moment_decoupagejour";

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(query, null);

        if (cursor.moveToFirst()) {
            do {
                // Only the three selected fields are set. The other fields of each returned object
                // keep whatever value a new DecoupagesJours has.
                DecoupagesJours moment = new DecoupagesJours();
                moment.setId_decoupagejour(cursor.getInt(cursor.getColumnIndex("id_decoupagejour")));
                moment.setId_moment_decoupagejour(cursor.getInt(cursor.getColumnIndex("id_moment_decoupagejour")));
                moment.setNom_moment_decoupagejour(cursor.getString(cursor.getColumnIndex("nom_moment_decoupagejour")));

                momentsList.add(moment);
            } while (cursor.moveToNext());
        }

        cursor.close();

        return momentsList;
    }

    /**
     * Retourne un découpage du jour en fonction de son identifiant
     *
     * @param id_decoupagejour : identifiant du découpage du jour
     */
    public DecoupagesJours getDecoupageJoursById(int id_decoupagejour) {

        // A new object is returned even when no row matches, so callers cannot test for null. An
        // unknown id simply gives an object whose fields hold their initial values.
        DecoupagesJours decoupageJour;

        String query = "SELECT * " +
                " FROM decoupagesjours" +
                " WHERE id_decoupagejour = " + id_decoupagejour +
                " LIMIT 1";

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(query, null);

        decoupageJour = new DecoupagesJours();
        if (cursor.moveToFirst()) {
            decoupageJour.setId_moment_decoupagejour(cursor.getInt(cursor.getColumnIndex("id_moment_decoupagejour")));
            decoupageJour.setNom_moment_decoupagejour(cursor.getString(cursor.getColumnIndex("nom_moment_decoupagejour")));
            decoupageJour.setNom_decoupagejour(cursor.getString(cursor.getColumnIndex("nom_decoupagejour")));
            decoupageJour.setId_decoupagejour_decoupagejour(cursor.getString(cursor.getColumnIndex("id_decoupagejour_decoupagejour")));
            decoupageJour.setCode_decoupagejour(cursor.getString(cursor.getColumnIndex("code_decoupagejour")));
            decoupageJour.setOrdre_decoupagejour(cursor.getInt(cursor.getColumnIndex("ordre_decoupagejour")));
            decoupageJour.setId_centre_decoupagejour(cursor.getInt(cursor.getColumnIndex("id_centre_decoupagejour")));
            decoupageJour.setId_reservationtype_decoupagejour(cursor.getInt(cursor.getColumnIndex("id_reservationtype_decoupagejour")));
            decoupageJour.setId_decoupagejour(cursor.getInt(cursor.getColumnIndex("id_decoupagejour")));
            decoupageJour.setIds_jour_decoupagejour(cursor.getString(cursor.getColumnIndex("ids_jour_decoupagejour")));
            decoupageJour.setIds_ecole_decoupagejour(cursor.getString(cursor.getColumnIndex("ids_ecole_decoupagejour")));
            decoupageJour.setDt_deb_decoupagejour(cursor.getLong(cursor.getColumnIndex("dt_deb_decoupagejour")));
            decoupageJour.setDt_fin_decoupagejour(cursor.getLong(cursor.getColumnIndex("dt_fin_decoupagejour")));
        }

        cursor.close();

        return decoupageJour;
    }

    /**
     * Retourne le moment du découpage en fonction de son identifiant
     *
     * @param id_moment : identifiant du moment
     */
    public DecoupagesJours getMomentDecoupageJoursById(int id_moment) {

        // Takes the first découpage found for the moment, with no centre or reservation-type
        // filter and no ORDER BY, so when several share the moment, which one is returned depends
        // on SQLite. As with the lookup by id, a miss gives a blank object.
        DecoupagesJours decoupagesJours;

        String query = "SELECT * " +
                " FROM decoupagesjours" +
                " WHERE id_moment_decoupagejour = " + id_moment +
                " LIMIT 1";

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(query, null);

        decoupagesJours = new DecoupagesJours();
        if (cursor.moveToFirst()) {
            decoupagesJours.setId_moment_decoupagejour(cursor.getInt(cursor.getColumnIndex("id_moment_decoupagejour")));
            decoupagesJours.setNom_moment_decoupagejour(cursor.getString(cursor.getColumnIndex("nom_moment_decoupagejour")));
            decoupagesJours.setNom_decoupagejour(cursor.getString(cursor.getColumnIndex("nom_decoupagejour")));
            decoupagesJours.setId_decoupagejour_decoupagejour(cursor.getString(cursor.getColumnIndex("id_decoupagejour_decoupagejour")));
            decoupagesJours.setCode_decoupagejour(cursor.getString(cursor.getColumnIndex("code_decoupagejour")));
            decoupagesJours.setOrdre_decoupagejour(cursor.getInt(cursor.getColumnIndex("ordre_decoupagejour")));
            decoupagesJours.setId_centre_decoupagejour(cursor.getInt(cursor.getColumnIndex("id_centre_decoupagejour")));
            decoupagesJours.setId_reservationtype_decoupagejour(cursor.getInt(cursor.getColumnIndex("id_reservationtype_decoupagejour")));
            decoupagesJours.setId_decoupagejour(cursor.getInt(cursor.getColumnIndex("id_decoupagejour")));
            decoupagesJours.setIds_jour_decoupagejour(cursor.getString(cursor.getColumnIndex("ids_jour_decoupagejour")));
            decoupagesJours.setIds_ecole_decoupagejour(cursor.getString(cursor.getColumnIndex("ids_ecole_decoupagejour")));
            decoupagesJours.setDt_deb_decoupagejour(cursor.getLong(cursor.getColumnIndex("dt_deb_decoupagejour")));
            decoupagesJours.setDt_fin_decoupagejour(cursor.getLong(cursor.getColumnIndex("dt_fin_decoupagejour")));
        }

        cursor.close();

        return decoupagesJours;
    }

    /**
     * Retourne l'objet DecoupageJours en fonction du moment, type réservation/centre et du code de pointage
     *
     * @param id_moment          : identifiant du moment
     * @param id_reservationtype : identifiant du type de réservation
     * @param id_centre          : identifiant du centre
     * @param code               : code de pointage
     */
    public DecoupagesJours getDecoupageJours(int id_moment, int id_reservationtype, int id_centre, String code) {

        // The numeric ids are concatenated, while code is passed as a bound parameter, so quotes
        // in it need no escaping. String.valueOf turns a null code into the text null, which
        // matches only a code stored literally as null. When nothing matches, the method returns
        // null.
        DecoupagesJours decoupageJour;

        String query = "SELECT * " +
                " FROM decoupagesjours" +
                " WHERE id_moment_decoupagejour = " + id_moment +
                " AND id_reservationtype_decoupagejour = " + id_reservationtype +
                " AND id_centre_decoupagejour = " + id_centre +
                " AND code_decoupagejour = ?" +
                " LIMIT 1";

        SQLiteDatabase db = this.getWritableDatabase();
        // One argument, for the single ? placeholder on code_decoupagejour.
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(code)});

        if (cursor.moveToFirst()) {
            decoupageJour = new DecoupagesJours();
            decoupageJour.setId_moment_decoupagejour(cursor.getInt(cursor.getColumnIndex("id_moment_decoupagejour")));
            decoupageJour.setNom_moment_decoupagejour(cursor.getString(cursor.getColumnIndex("nom_moment_decoupagejour")));
            decoupageJour.setNom_decoupagejour(cursor.getString(cursor.getColumnIndex("nom_decoupagejour")));
            decoupageJour.setId_decoupagejour_decoupagejour(cursor.getString(cursor.getColumnIndex("id_decoupagejour_decoupagejour")));
            decoupageJour.setCode_decoupagejour(cursor.getString(cursor.getColumnIndex("code_decoupagejour")));
            decoupageJour.setOrdre_decoupagejour(cursor.getInt(cursor.getColumnIndex("ordre_decoupagejour")));
            decoupageJour.setId_centre_decoupagejour(cursor.getInt(cursor.getColumnIndex("id_centre_decoupagejour")));
            decoupageJour.setId_reservationtype_decoupagejour(cursor.getInt(cursor.getColumnIndex("id_reservationtype_decoupagejour")));
            decoupageJour.setId_decoupagejour(cursor.getInt(cursor.getColumnIndex("id_decoupagejour")));
            decoupageJour.setIds_jour_decoupagejour(cursor.getString(cursor.getColumnIndex("ids_jour_decoupagejour")));
            decoupageJour.setIds_ecole_decoupagejour(cursor.getString(cursor.getColumnIndex("ids_ecole_decoupagejour")));
            decoupageJour.setDt_deb_decoupagejour(cursor.getLong(cursor.getColumnIndex("dt_deb_decoupagejour")));
            decoupageJour.setDt_fin_decoupagejour(cursor.getLong(cursor.getColumnIndex("dt_fin_decoupagejour")));

            cursor.close();
            return decoupageJour;
        }

        cursor.close();

        return null;
    }

    /**
     * Retourne la liste des objets DecoupagesJours en fonction du moment et du type réservation/centre
     *
     * @param id_moment          : identifiant du moment
     * @param id_reservationtype : identifiant du type de réservation
     * @param id_centre          : identifiant du centre
     */
    public List<DecoupagesJours> getDecoupageJours(int id_moment, int id_reservationtype, int id_centre) {
        // Returns every code for the given moment, reservation type and centre. It uses the same
        // filters as getAllDecoupagesJours but has no ORDER BY, so the list is not sorted by
        // ordre_decoupagejour.
        List<DecoupagesJours> decoupagesJoursList = new ArrayList<>();

        String query = "SELECT * " +
                " FROM decoupagesjours" +
                " WHERE id_moment_decoupagejour = " + id_moment +
                " AND id_reservationtype_decoupagejour = " + id_reservationtype +
                " AND id_centre_decoupagejour = " + id_centre;

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(query, null);

        if (cursor.moveToFirst()) {
            do {
                DecoupagesJours decoupageJour = new DecoupagesJours();
                decoupageJour.setId_moment_decoupagejour(cursor.getInt(cursor.getColumnIndex("id_moment_decoupagejour")));
                decoupageJour.setNom_moment_decoupagejour(cursor.getString(cursor.getColumnIndex("nom_moment_decoupagejour")));
                decoupageJour.setNom_decoupagejour(cursor.getString(cursor.getColumnIndex("nom_decoupagejour")));
                decoupageJour.setId_decoupagejour_decoupagejour(cursor.getString(cursor.getColumnIndex("id_decoupagejour_decoupagejour")));
                decoupageJour.setCode_decoupagejour(cursor.getString(cursor.getColumnIndex("code_decoupagejour")));
                decoupageJour.setOrdre_decoupagejour(cursor.getInt(cursor.getColumnIndex("ordre_decoupagejour")));
                decoupageJour.setId_centre_decoupagejour(cursor.getInt(cursor.getColumnIndex("id_centre_decoupagejour")));
                decoupageJour.setId_reservationtype_decoupagejour(cursor.getInt(cursor.getColumnIndex("id_reservationtype_decoupagejour")));
                decoupageJour.setId_decoupagejour(cursor.getInt(cursor.getColumnIndex("id_decoupagejour")));
                decoupageJour.setIds_jour_decoupagejour(cursor.getString(cursor.getColumnIndex("ids_jour_decoupagejour")));
                decoupageJour.setIds_ecole_decoupagejour(cursor.getString(cursor.getColumnIndex("ids_ecole_decoupagejour")));
                decoupageJour.setDt_deb_decoupagejour(cursor.getLong(cursor.getColumnIndex("dt_deb_decoupagejour")));
                decoupageJour.setDt_fin_decoupagejour(cursor.getLong(cursor.getColumnIndex("dt_fin_decoupagejour")));

                decoupagesJoursList.add(decoupageJour);
            } while (cursor.moveToNext());
        }

        cursor.close();
        return decoupagesJoursList;
    }

    /**
     * Ajoute plusieurs enfants à la BDD
     *
     * @param listEnfants : liste d'enfants
     */
    public void addMultipleEnfants(List<Enfants> listEnfants) {
        // Sixteen values per row in the enfants column order. getType_classe_enfant fills
        // type_classe and getOrdre_type_classe_enfant fills ordretype_classe. Because every column
        // gets a value, a null vigilance or id_ecole is stored as NULL rather than the DEFAULT 0.
        SQLiteDatabase db = this.getWritableDatabase();
        int i = 0;
        StringBuilder stringBuilder = new StringBuilder();

        for (Enfants enfant : listEnfants) {
            if (i > 0) stringBuilder.append(",");

            stringBuilder.append("( ");
            stringBuilder.append(form(enfant.getId_enfant()));
            stringBuilder.append(", ");
            stringBuilder.append(form(enfant.getPrenom_enfant()));
            stringBuilder.append(", ");
            stringBuilder.append(form(enfant.getNom_enfant()));
            stringBuilder.append(", ");
            stringBuilder.append(form(enfant.getClasse_enfant()));
            stringBuilder.append(", ");
            stringBuilder.append(form(enfant.getGenre_enfant()));
            stringBuilder.append(", ");
            stringBuilder.append(form(enfant.getDt_naissance_enfant()));
            stringBuilder.append(", ");
            stringBuilder.append(form(enfant.getJson_data_enfant()));
            stringBuilder.append(", ");
            stringBuilder.append(form(enfant.getId_adherent_enfant()));
            stringBuilder.append(", ");
            stringBuilder.append(form(enfant.getPrenom_adherent_enfant()));
            stringBuilder.append(", ");
            stringBuilder.append(form(enfant.getNom_adherent_enfant()));
            stringBuilder.append(", ");
            stringBuilder.append(form(enfant.getGenre_adherent_enfant()));
            stringBuilder.append(", ");
            stringBuilder.append(form(enfant.getVigilance_enfant()));
            stringBuilder.append(", ");
            stringBuilder.append(form(enfant.getId_ecole()));
            stringBuilder.append(", ");
            stringBuilder.append(form(enfant.getType_classe_enfant()));
            stringBuilder.append(", ");
            stringBuilder.append(form(enfant.getOrdre_type_classe_enfant()));
            stringBuilder.append(", ");
            stringBuilder.append(form(enfant.getRentrer_seul_enfant()));
            stringBuilder.append(")");
            i++;
        }

        // Like the other bulk inserts, an empty list leaves the VALUES clause empty and execSQL
        // throws an SQLException. A repeated id_enfant fails the whole statement.
        db.execSQL("INSERT INTO enfants VALUES " + stringBuilder);

    }

    /**
     * Retourne tous les enfants qui correspondent à la chaîne de caractères recherchée
     *
     * @param activity : activity actuelle
     * @param query    : chaîne de caractères recherchée
     */
    public List<Enfants> getAllEnfantsByName(Activity activity, String query) {
        // A child matches when either the first name or the surname contains the query anywhere.
        // The ORDER BY text from PointageUtil.getTriEnfants is put directly into the SQL, so it
        // has to name columns of enfants.
        List<Enfants> enfantsList = new ArrayList<>();

        String selectQuery = "SELECT * FROM enfants WHERE prenom_enfant LIKE ? OR nom_enfant LIKE ? ORDER BY " + PointageUtil.getTriEnfants(activity);
        // SQLite's LIKE ignores case for ASCII letters, so a query of ma gives %ma% and matches
        // the first name Mathis. A % or _ typed in the query works as a wildcard. A null query
        // gives %null%.
        String pattern = "%" + query + "%";

        SQLiteDatabase db = this.getWritableDatabase();
        // The same pattern is bound twice, once for each ? in the first-name and surname
        // conditions.
        Cursor cursor = db.rawQuery(selectQuery, new String[]{pattern, pattern});

        if (cursor.moveToFirst()) {
            do {
                Enfants enfant = new Enfants();
                enfant.setId_enfant(cursor.getInt(cursor.getColumnIndex("id_enfant")));
                enfant.setPrenom_enfant(cursor.getString(cursor.getColumnIndex("prenom_enfant")));
                enfant.setNom_enfant(cursor.getString(cursor.getColumnIndex("nom_enfant")));
                enfant.setClasse_enfant(cursor.getString(cursor.getColumnIndex("classe_enfant")));
                enfant.setGenre_enfant(cursor.getInt(cursor.getColumnIndex("genre_enfant")));
                enfant.setDt_naissance_enfant(cursor.getLong(cursor.getColumnIndex("dt_naissance_enfant")));
                enfant.setJson_data_enfant(cursor.getString(cursor.getColumnIndex("json_data_enfant")));
                enfant.setId_adherent_enfant(cursor.getInt(cursor.getColumnIndex("id_adherent_enfant")));
                enfant.setPrenom_adherent_enfant(cursor.getString(cursor.getColumnIndex("prenom_adherent_enfant")));
                enfant.setNom_adherent_enfant(cursor.getString(cursor.getColumnIndex("nom_adherent_enfant")));
                enfant.setGenre_adherent_enfant(cursor.getInt(cursor.getColumnIndex("genre_adherent_enfant")));
                enfant.setVigilance_enfant(cursor.getInt(cursor.getColumnIndex("vigilance_enfant")));
                enfant.setId_ecole(cursor.getInt(cursor.getColumnIndex("id_ecole")));
                enfant.setType_classe_enfant(cursor.getString(cursor.getColumnIndex("type_classe")));
                enfant.setOrdre_type_classe_enfant(cursor.getInt(cursor.getColumnIndex("ordretype_classe")));
                enfant.setRentrer_seul_enfant(cursor.getInt(cursor.getColumnIndex("rentrer_seul_enfant")));

                enfantsList.add(enfant);
            } while (cursor.moveToNext());
        }

        cursor.close();

        return enfantsList;
    }

    /**
     * Retourne l'objet Enfants en fonction de son identifiant
     *
     * @param id : identifiant de l'enfant
     */
    public Enfants getEnfantByID(int id) {
        // Reads at most one row. A missing id gives a blank Enfants rather than null, so callers
        // cannot tell a missing child from one whose fields are empty.
        Enfants enfant;

        String query = "SELECT * FROM enfants WHERE id_enfant = " + id + " LIMIT 1";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(query, null);

        enfant = new Enfants();
        if (cursor.moveToFirst()) {
            enfant.setId_enfant(cursor.getInt(cursor.getColumnIndex("id_enfant")));
            enfant.setPrenom_enfant(cursor.getString(cursor.getColumnIndex("prenom_enfant")));
            enfant.setNom_enfant(cursor.getString(cursor.getColumnIndex("nom_enfant")));
            enfant.setClasse_enfant(cursor.getString(cursor.getColumnIndex("classe_enfant")));
            enfant.setGenre_enfant(cursor.getInt(cursor.getColumnIndex("genre_enfant")));
            enfant.setDt_naissance_enfant(cursor.getLong(cursor.getColumnIndex("dt_naissance_enfant")));
            enfant.setJson_data_enfant(cursor.getString(cursor.getColumnIndex("json_data_enfant")));
            enfant.setId_adherent_enfant(cursor.getInt(cursor.getColumnIndex("id_adherent_enfant")));
            enfant.setPrenom_adherent_enfant(cursor.getString(cursor.getColumnIndex("prenom_adherent_enfant")));
            enfant.setNom_adherent_enfant(cursor.getString(cursor.getColumnIndex("nom_adherent_enfant")));
            enfant.setGenre_adherent_enfant(cursor.getInt(cursor.getColumnIndex("genre_adherent_enfant")));
            enfant.setVigilance_enfant(cursor.getInt(cursor.getColumnIndex("vigilance_enfant")));
            enfant.setId_ecole(cursor.getInt(cursor.getColumnIndex("id_ecole")));
            enfant.setType_classe_enfant(cursor.getString(cursor.getColumnIndex("type_classe")));
            enfant.setOrdre_type_classe_enfant(cursor.getInt(cursor.getColumnIndex("ordretype_classe")));
            enfant.setRentrer_seul_enfant(cursor.getInt(cursor.getColumnIndex("rentrer_seul_enfant")));
        }
        cursor.close();
        return enfant;
    }

    /**
     * Ajoute une réservation à la BDD
     *
     * @param reservation : réservation
     */
    public int addReservation(Reservations reservation) {
        // id_reservation_app is left out, so SQLite assigns the next AUTOINCREMENT key. The
        // returned value is that key cast to int, or -1 when SQLiteDatabase.insert fails. That key
        // is what getReservationById, updateReservation and deleteReservation look up.
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("id_reservation", reservation.getId_reservation());
        values.put("id_reservationdetail_reservation", reservation.getId_reservationdetail_reservation());
        values.put("id_centre_reservation", reservation.getId_centre_reservation());
        values.put("id_enfant_reservation", reservation.getId_enfant_reservation());
        // On vérifie que l'id_decoupagejour_reservation ne soit pas null
        if (reservation.getId_decoupagejour_reservation() != null) {
            // When the découpage id is left out, the column stays NULL and the LEFT JOIN to
            // decoupagesjours finds no row. Such a reservation can then only be matched to a
            // moment through moment_reservation, which getReservationForPointage and
            // getStatsEnfantsAjouts test.
            values.put("id_decoupagejour_reservation", reservation.getId_decoupagejour_reservation());
        }
        values.put("id_reservationtype_reservation", reservation.getId_reservationtype_reservation());
        values.put("hdeb_reservation", reservation.getHdeb_reservation());
        values.put("hfin_reservation", reservation.getHfin_reservation());
        values.put("dt_reservation", reservation.getDt_reservation());
        values.put("dt_clique_reservation", reservation.getDt_clique_reservation());
        values.put("dt_entree_reservation", reservation.getDt_entree_reservation());
        values.put("dt_sortie_reservation", reservation.getDt_sortie_reservation());
        values.put("presence_reservation", reservation.getPresence_reservation());
        values.put("surplus_reservation", reservation.getSurplus_reservation());
        values.put("flag_reservation", reservation.getFlag_reservation());
        // moment_reservation is set only when the object carries one, and it is the column those
        // OR conditions fall back on for rows without a découpage.
        if (null != reservation.getMoment_reservation())
            values.put("moment_reservation", reservation.getMoment_reservation());
        values.put("id_typeabsence_reservation", reservation.getId_typeabsence_reservation());

        // The cast keeps only the low 32 bits of the long row id. That stays the same number as
        // long as keys remain within int range.
        return (int) db.insert("reservations", null, values);
    }

    /**
     * Ajoute plusieurs réservations à la BDD
     *
     * @param listReservations : liste de réservations
     */
    public void addMultipleReservations(List<Reservations> listReservations) {
        // Sixteen values per row, matching the explicit column list of the INSERT below, not the
        // table order. id_reservation_app is left to AUTOINCREMENT and moment_reservation is not
        // listed, so these rows have a NULL moment and can be matched to a moment only through
        // their découpage.
        SQLiteDatabase db = this.getWritableDatabase();
        int i = 0;
        StringBuilder stringBuilder = new StringBuilder();

        for (Reservations reservation : listReservations) {
            if (i > 0) stringBuilder.append(",");

            stringBuilder.append("( ");
            stringBuilder.append(form(reservation.getId_reservationdetail_reservation()));
            stringBuilder.append(", ");
            stringBuilder.append(form(reservation.getId_reservation()));
            stringBuilder.append(", ");
            stringBuilder.append(form(reservation.getId_centre_reservation()));
            stringBuilder.append(", ");
            stringBuilder.append(form(reservation.getId_enfant_reservation()));
            stringBuilder.append(", ");
            stringBuilder.append(form(reservation.getId_decoupagejour_reservation()));
            stringBuilder.append(", ");
            stringBuilder.append(form(reservation.getId_reservationtype_reservation()));
            stringBuilder.append(", ");
            stringBuilder.append(form(reservation.getHdeb_reservation()));
            stringBuilder.append(", ");
            stringBuilder.append(form(reservation.getHfin_reservation()));
            stringBuilder.append(", ");
            stringBuilder.append(form(reservation.getDt_reservation()));
            stringBuilder.append(", ");
            stringBuilder.append(form(reservation.getDt_clique_reservation()));
            stringBuilder.append(", ");
            stringBuilder.append(form(reservation.getDt_entree_reservation()));
            stringBuilder.append(", ");
            stringBuilder.append(form(reservation.getDt_sortie_reservation()));
            stringBuilder.append(", ");
            stringBuilder.append(form(reservation.getPresence_reservation()));
            stringBuilder.append(", ");
            stringBuilder.append(form(reservation.getSurplus_reservation()));
            stringBuilder.append(", ");
            stringBuilder.append(form(reservation.getFlag_reservation()));
            stringBuilder.append(", ");
            stringBuilder.append(form(reservation.getId_typeabsence_reservation()));
            stringBuilder.append(")");
            i++;
        }
        // The column list and the form calls above must stay in the same order. An empty list
        // leaves VALUES empty and execSQL throws an SQLException.
        db.execSQL("INSERT INTO reservations( id_reservationdetail_reservation, id_reservation, id_centre_reservation, id_enfant_reservation, id_decoupagejour_reservation, id_reservationtype_reservation, hdeb_reservation, hfin_reservation, dt_reservation, dt_clique_reservation, dt_entree_reservation, dt_sortie_reservation, presence_reservation, surplus_reservation, flag_reservation, id_typeabsence_reservation) " +
                " VALUES " + stringBuilder);
    }

    /**
     * Retourne la liste des réservations ayant le flag à 1
     */
    public List<Reservations> getAllReservationsForSend() {
        // Selects every row whose flag_reservation equals 1, across all dates and centres. Like
        // the other reservation readers, it does not read moment_reservation back into the object.
        // An empty result gives an empty list.
        List<Reservations> reservationsList = new ArrayList<>();

        String query = "SELECT * FROM reservations WHERE flag_reservation = 1";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(query, null);

        if (cursor.moveToFirst()) {
            do {
                Reservations reservation = new Reservations();

                reservation.setId_reservation_app(cursor.getInt(cursor.getColumnIndex("id_reservation_app")));
                reservation.setId_reservationdetail_reservation(cursor.getInt(cursor.getColumnIndex("id_reservationdetail_reservation")));
                reservation.setId_reservation(cursor.getInt(cursor.getColumnIndex("id_reservation")));
                reservation.setId_centre_reservation(cursor.getInt(cursor.getColumnIndex("id_centre_reservation")));
                reservation.setId_enfant_reservation(cursor.getInt(cursor.getColumnIndex("id_enfant_reservation")));
                reservation.setId_decoupagejour_reservation(cursor.getInt(cursor.getColumnIndex("id_decoupagejour_reservation")));
                reservation.setId_reservationtype_reservation(cursor.getInt(cursor.getColumnIndex("id_reservationtype_reservation")));
                reservation.setHdeb_reservation(cursor.getFloat(cursor.getColumnIndex("hdeb_reservation")));
                reservation.setHfin_reservation(cursor.getFloat(cursor.getColumnIndex("hfin_reservation")));
                reservation.setDt_reservation(cursor.getLong(cursor.getColumnIndex("dt_reservation")));
                reservation.setDt_clique_reservation(cursor.getLong(cursor.getColumnIndex("dt_clique_reservation")));
                reservation.setDt_entree_reservation(cursor.getLong(cursor.getColumnIndex("dt_entree_reservation")));
                reservation.setDt_sortie_reservation(cursor.getLong(cursor.getColumnIndex("dt_sortie_reservation")));
                reservation.setPresence_reservation(cursor.getInt(cursor.getColumnIndex("presence_reservation")));
                reservation.setSurplus_reservation(cursor.getInt(cursor.getColumnIndex("surplus_reservation")));
                reservation.setFlag_reservation(cursor.getInt(cursor.getColumnIndex("flag_reservation")));
                reservation.setId_typeabsence_reservation(cursor.getInt(cursor.getColumnIndex("id_typeabsence_reservation")));

                reservationsList.add(reservation);
            } while (cursor.moveToNext());
        }

        cursor.close();

        return reservationsList;
    }

    /**
     * Retourne l'objet Reservation en fonction de son identifiant
     *
     * @param id_reservation_app : identifiant de la réservation
     */
    public Reservations getReservationById(int id_reservation_app) {
        Reservations reservation;

        // Looks the row up by the device key. When no row matches, the method returns null rather
        // than a blank object.
        String query = "SELECT * FROM reservations WHERE id_reservation_app = " + id_reservation_app;
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(query, null);

        if (cursor.moveToFirst()) {
            reservation = new Reservations();

            reservation.setId_reservation_app(cursor.getInt(cursor.getColumnIndex("id_reservation_app")));
            reservation.setId_reservationdetail_reservation(cursor.getInt(cursor.getColumnIndex("id_reservationdetail_reservation")));
            reservation.setId_reservation(cursor.getInt(cursor.getColumnIndex("id_reservation")));
            reservation.setId_centre_reservation(cursor.getInt(cursor.getColumnIndex("id_centre_reservation")));
            reservation.setId_enfant_reservation(cursor.getInt(cursor.getColumnIndex("id_enfant_reservation")));
            reservation.setId_decoupagejour_reservation(cursor.getInt(cursor.getColumnIndex("id_decoupagejour_reservation")));
            reservation.setId_reservationtype_reservation(cursor.getInt(cursor.getColumnIndex("id_reservationtype_reservation")));
            reservation.setHdeb_reservation(cursor.getFloat(cursor.getColumnIndex("hdeb_reservation")));
            reservation.setHfin_reservation(cursor.getFloat(cursor.getColumnIndex("hfin_reservation")));
            reservation.setDt_reservation(cursor.getLong(cursor.getColumnIndex("dt_reservation")));
            reservation.setDt_clique_reservation(cursor.getLong(cursor.getColumnIndex("dt_clique_reservation")));
            reservation.setDt_entree_reservation(cursor.getLong(cursor.getColumnIndex("dt_entree_reservation")));
            reservation.setDt_sortie_reservation(cursor.getLong(cursor.getColumnIndex("dt_sortie_reservation")));
            reservation.setPresence_reservation(cursor.getInt(cursor.getColumnIndex("presence_reservation")));
            reservation.setSurplus_reservation(cursor.getInt(cursor.getColumnIndex("surplus_reservation")));
            reservation.setFlag_reservation(cursor.getInt(cursor.getColumnIndex("flag_reservation")));
            reservation.setId_typeabsence_reservation(cursor.getInt(cursor.getColumnIndex("id_typeabsence_reservation")));

            cursor.close();
            return reservation;
        } else {
            cursor.close();
            return null;
        }
    }

    /**
     * Retourne la liste des réservations en fonction de certains critères (date, moment, centre et service)
     *
     * @param activity   : activity actuelle
     * @param dt         : date de la réservation
     * @param id_moment  : identifiant du moment de la journée
     * @param id_centre  : identifiant du centre
     * @param id_service : identifiant du service
     */
    public List<Reservations> getReservationForPointage(Activity activity, long dt, int id_moment, int id_centre, int id_service) {
        // The WHERE clause tests id_moment_decoupagejour and id_service_reservationtype, which
        // come from the LEFT JOINs. A reservation with no matching reservationstype row therefore
        // never matches, because NULL compared with a number is not true. The moment can come from
        // the découpage or from moment_reservation. Example: a row with no découpage and
        // moment_reservation 3 is returned for id_moment 3.
        List<Reservations> reservationsList = new ArrayList<>();

        // Because enfants is joined, its columns are available to the ORDER BY text that
        // PointageUtil.getTriEnfants provides.
        String query = "SELECT * "
                + " FROM reservations"
                + " LEFT JOIN decoupagesjours ON id_decoupagejour_reservation = id_decoupagejour"
                + " LEFT JOIN enfants ON id_enfant_reservation = id_enfant"
                + " LEFT JOIN reservationstype ON id_reservationtype_reservation = id_reservationtype"
                + " WHERE dt_reservation = " + dt
                + " AND ( id_moment_decoupagejour = " + id_moment + " OR moment_reservation = " + id_moment + " ) "
                + " AND id_centre_reservation = " + id_centre
                + " AND id_service_reservationtype = " + id_service
                + " ORDER BY " + PointageUtil.getTriEnfants(activity);

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(query, null);

        if (cursor.moveToFirst()) {
            do {
                Reservations reservation = new Reservations();

                reservation.setId_reservation_app(cursor.getInt(cursor.getColumnIndex("id_reservation_app")));
                reservation.setId_reservationdetail_reservation(cursor.getInt(cursor.getColumnIndex("id_reservationdetail_reservation")));
                reservation.setId_reservation(cursor.getInt(cursor.getColumnIndex("id_reservation")));
                reservation.setId_centre_reservation(cursor.getInt(cursor.getColumnIndex("id_centre_reservation")));
                reservation.setId_enfant_reservation(cursor.getInt(cursor.getColumnIndex("id_enfant_reservation")));
                reservation.setId_decoupagejour_reservation(cursor.getInt(cursor.getColumnIndex("id_decoupagejour_reservation")));
                reservation.setId_reservationtype_reservation(cursor.getInt(cursor.getColumnIndex("id_reservationtype_reservation")));
                reservation.setHdeb_reservation(cursor.getFloat(cursor.getColumnIndex("hdeb_reservation")));
                reservation.setHfin_reservation(cursor.getFloat(cursor.getColumnIndex("hfin_reservation")));
                reservation.setDt_reservation(cursor.getLong(cursor.getColumnIndex("dt_reservation")));
                reservation.setDt_clique_reservation(cursor.getLong(cursor.getColumnIndex("dt_clique_reservation")));
                reservation.setDt_entree_reservation(cursor.getLong(cursor.getColumnIndex("dt_entree_reservation")));
                reservation.setDt_sortie_reservation(cursor.getLong(cursor.getColumnIndex("dt_sortie_reservation")));
                reservation.setPresence_reservation(cursor.getInt(cursor.getColumnIndex("presence_reservation")));
                reservation.setSurplus_reservation(cursor.getInt(cursor.getColumnIndex("surplus_reservation")));
                reservation.setFlag_reservation(cursor.getInt(cursor.getColumnIndex("flag_reservation")));
                reservation.setId_typeabsence_reservation(cursor.getInt(cursor.getColumnIndex("id_typeabsence_reservation")));

                reservationsList.add(reservation);
            } while (cursor.moveToNext());
        }

        cursor.close();

        return reservationsList;
    }

    /**
     * Retourne les réservations en fonction de l'identifiant de l'enfant, de la date, du moment et du centre
     *
     * @param id_enfant  : identifiant de l'enfant
     * @param dt         : date de la réservation
     * @param id_moment  : identifiant du moment de la journée
     * @param id_centre  : identifiant du centre
     */
    public List<Reservations> getReservationForDayAndChildren(int id_enfant, long dt, int id_moment, int id_centre) {
        // Unlike getReservationForPointage, the moment is matched only through the joined
        // découpage. Rows whose id_decoupagejour_reservation is NULL are never returned. There is
        // no service filter and no ORDER BY.
        List<Reservations> reservationsList = new ArrayList<>();

        String query = "SELECT * "
                + " FROM reservations"
                + " LEFT JOIN decoupagesjours ON id_decoupagejour_reservation = id_decoupagejour"
                + " LEFT JOIN enfants ON id_enfant_reservation = id_enfant"
                + " WHERE dt_reservation = " + dt
                + " AND id_moment_decoupagejour = " + id_moment
                + " AND id_centre_reservation = " + id_centre
                + " AND id_enfant_reservation = " + id_enfant ;

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(query, null);

        if (cursor.moveToFirst()) {
            do {
                Reservations reservation = new Reservations();

                reservation.setId_reservation_app(cursor.getInt(cursor.getColumnIndex("id_reservation_app")));
                reservation.setId_reservationdetail_reservation(cursor.getInt(cursor.getColumnIndex("id_reservationdetail_reservation")));
                reservation.setId_reservation(cursor.getInt(cursor.getColumnIndex("id_reservation")));
                reservation.setId_centre_reservation(cursor.getInt(cursor.getColumnIndex("id_centre_reservation")));
                reservation.setId_enfant_reservation(cursor.getInt(cursor.getColumnIndex("id_enfant_reservation")));
                reservation.setId_decoupagejour_reservation(cursor.getInt(cursor.getColumnIndex("id_decoupagejour_reservation")));
                reservation.setId_reservationtype_reservation(cursor.getInt(cursor.getColumnIndex("id_reservationtype_reservation")));
                reservation.setHdeb_reservation(cursor.getFloat(cursor.getColumnIndex("hdeb_reservation")));
                reservation.setHfin_reservation(cursor.getFloat(cursor.getColumnIndex("hfin_reservation")));
                reservation.setDt_reservation(cursor.getLong(cursor.getColumnIndex("dt_reservation")));
                reservation.setDt_clique_reservation(cursor.getLong(cursor.getColumnIndex("dt_clique_reservation")));
                reservation.setDt_entree_reservation(cursor.getLong(cursor.getColumnIndex("dt_entree_reservation")));
                reservation.setDt_sortie_reservation(cursor.getLong(cursor.getColumnIndex("dt_sortie_reservation")));
                reservation.setPresence_reservation(cursor.getInt(cursor.getColumnIndex("presence_reservation")));
                reservation.setSurplus_reservation(cursor.getInt(cursor.getColumnIndex("surplus_reservation")));
                reservation.setFlag_reservation(cursor.getInt(cursor.getColumnIndex("flag_reservation")));
                reservation.setId_typeabsence_reservation(cursor.getInt(cursor.getColumnIndex("id_typeabsence_reservation")));

                reservationsList.add(reservation);
            } while (cursor.moveToNext());
        }

        cursor.close();

        return reservationsList;
    }

    /**
     * Retourne la réservation pour un autre centre que le centre actuel
     *
     * @param dt        : date de la réservation
     * @param id_moment : identifiant du moment de la journée
     * @param id_centre : identifiant du centre
     * @param id_enfant : identifiant de l'enfant
     */
    public Reservations getReservationForOtherCentre(long dt, int id_moment, int id_centre, int id_enfant) {
        // Looks for the same child, date and moment in any centre other than id_centre. Only the
        // first row is read, and with several matches which one comes first is not fixed. The
        // centres join adds columns but filters nothing. No match gives null.
        Reservations reservation = null;

        String query = "SELECT * "
                + " FROM reservations"
                + " LEFT JOIN decoupagesjours ON id_decoupagejour_reservation = id_decoupagejour"
                + " LEFT JOIN centres ON id_centre_reservation = id_centre"
                + " WHERE dt_reservation = " + dt
                + " AND id_moment_decoupagejour = " + id_moment
                + " AND id_centre_reservation != " + id_centre
                + " AND id_enfant_reservation = " + id_enfant ;

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(query, null);

        if (cursor.moveToFirst()) {
            reservation = new Reservations();

            reservation.setId_reservation_app(cursor.getInt(cursor.getColumnIndex("id_reservation_app")));
            reservation.setId_reservationdetail_reservation(cursor.getInt(cursor.getColumnIndex("id_reservationdetail_reservation")));
            reservation.setId_reservation(cursor.getInt(cursor.getColumnIndex("id_reservation")));
            reservation.setId_centre_reservation(cursor.getInt(cursor.getColumnIndex("id_centre_reservation")));
            reservation.setId_enfant_reservation(cursor.getInt(cursor.getColumnIndex("id_enfant_reservation")));
            reservation.setId_decoupagejour_reservation(cursor.getInt(cursor.getColumnIndex("id_decoupagejour_reservation")));
            reservation.setId_reservationtype_reservation(cursor.getInt(cursor.getColumnIndex("id_reservationtype_reservation")));
            reservation.setHdeb_reservation(cursor.getFloat(cursor.getColumnIndex("hdeb_reservation")));
            reservation.setHfin_reservation(cursor.getFloat(cursor.getColumnIndex("hfin_reservation")));
            reservation.setDt_reservation(cursor.getLong(cursor.getColumnIndex("dt_reservation")));
            reservation.setDt_clique_reservation(cursor.getLong(cursor.getColumnIndex("dt_clique_reservation")));
            reservation.setDt_entree_reservation(cursor.getLong(cursor.getColumnIndex("dt_entree_reservation")));
            reservation.setDt_sortie_reservation(cursor.getLong(cursor.getColumnIndex("dt_sortie_reservation")));
            reservation.setPresence_reservation(cursor.getInt(cursor.getColumnIndex("presence_reservation")));
            reservation.setSurplus_reservation(cursor.getInt(cursor.getColumnIndex("surplus_reservation")));
            reservation.setFlag_reservation(cursor.getInt(cursor.getColumnIndex("flag_reservation")));
            reservation.setId_typeabsence_reservation(cursor.getInt(cursor.getColumnIndex("id_typeabsence_reservation")));
        }

        cursor.close();

        return reservation;
    }

    /**
     * Retourne la réservation d'un enfant pour une date et un moment donnés
     *
     * @param dt        : date de la réservation
     * @param id_moment : identifiant du moment de la journée
     * @param id_enfant : identifiant de l'enfant
     */
    public Reservations getReservationCentre(long dt, int id_moment, int id_enfant) {
        // Same search as getReservationForOtherCentre without the centre condition, so a
        // reservation in any centre can be returned. The moment must come from the découpage.
        Reservations reservation = null;

        String query = "SELECT * "
                + " FROM reservations"
                + " LEFT JOIN decoupagesjours ON id_decoupagejour_reservation = id_decoupagejour"
                + " LEFT JOIN centres ON id_centre_reservation = id_centre"
                + " WHERE dt_reservation = " + dt
                + " AND id_moment_decoupagejour = " + id_moment
                + " AND id_enfant_reservation = " + id_enfant ;

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(query, null);

        if (cursor.moveToFirst()) {
            reservation = new Reservations();

            reservation.setId_reservation_app(cursor.getInt(cursor.getColumnIndex("id_reservation_app")));
            reservation.setId_reservationdetail_reservation(cursor.getInt(cursor.getColumnIndex("id_reservationdetail_reservation")));
            reservation.setId_reservation(cursor.getInt(cursor.getColumnIndex("id_reservation")));
            reservation.setId_centre_reservation(cursor.getInt(cursor.getColumnIndex("id_centre_reservation")));
            reservation.setId_enfant_reservation(cursor.getInt(cursor.getColumnIndex("id_enfant_reservation")));
            reservation.setId_decoupagejour_reservation(cursor.getInt(cursor.getColumnIndex("id_decoupagejour_reservation")));
            reservation.setId_reservationtype_reservation(cursor.getInt(cursor.getColumnIndex("id_reservationtype_reservation")));
            reservation.setHdeb_reservation(cursor.getFloat(cursor.getColumnIndex("hdeb_reservation")));
            reservation.setHfin_reservation(cursor.getFloat(cursor.getColumnIndex("hfin_reservation")));
            reservation.setDt_reservation(cursor.getLong(cursor.getColumnIndex("dt_reservation")));
            reservation.setDt_clique_reservation(cursor.getLong(cursor.getColumnIndex("dt_clique_reservation")));
            reservation.setDt_entree_reservation(cursor.getLong(cursor.getColumnIndex("dt_entree_reservation")));
            reservation.setDt_sortie_reservation(cursor.getLong(cursor.getColumnIndex("dt_sortie_reservation")));
            reservation.setPresence_reservation(cursor.getInt(cursor.getColumnIndex("presence_reservation")));
            reservation.setSurplus_reservation(cursor.getInt(cursor.getColumnIndex("surplus_reservation")));
            reservation.setFlag_reservation(cursor.getInt(cursor.getColumnIndex("flag_reservation")));
            reservation.setId_typeabsence_reservation(cursor.getInt(cursor.getColumnIndex("id_typeabsence_reservation")));
        }

        cursor.close();

        return reservation;
    }

    /**
     * Retourne la réservation d'un enfant pour une date donnée dans le centre d'identifiant 9
     *
     * @param dt        : date de la réservation
     * @param id_enfant : identifiant de l'enfant
     */
    public Reservations getReservationCreche(long dt, int id_enfant) {
        // The centre id is fixed at 9, and the test is made on the joined centres.id_centre. A
        // reservation is therefore returned only when centres holds a row with id 9. Any moment of
        // the date matches, only the first row is read, and no match gives null.
        Reservations reservation = null;

        String query = "SELECT * "
                + " FROM reservations"
                + " LEFT JOIN centres ON id_centre_reservation = id_centre"
                + " WHERE dt_reservation = " + dt
                + " AND id_enfant_reservation = " + id_enfant
                + " AND id_centre = 9";

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(query, null);

        if (cursor.moveToFirst()) {
            reservation = new Reservations();

            reservation.setId_reservation_app(cursor.getInt(cursor.getColumnIndex("id_reservation_app")));
            reservation.setId_reservationdetail_reservation(cursor.getInt(cursor.getColumnIndex("id_reservationdetail_reservation")));
            reservation.setId_reservation(cursor.getInt(cursor.getColumnIndex("id_reservation")));
            reservation.setId_centre_reservation(cursor.getInt(cursor.getColumnIndex("id_centre_reservation")));
            reservation.setId_enfant_reservation(cursor.getInt(cursor.getColumnIndex("id_enfant_reservation")));
            reservation.setId_decoupagejour_reservation(cursor.getInt(cursor.getColumnIndex("id_decoupagejour_reservation")));
            reservation.setId_reservationtype_reservation(cursor.getInt(cursor.getColumnIndex("id_reservationtype_reservation")));
            reservation.setHdeb_reservation(cursor.getFloat(cursor.getColumnIndex("hdeb_reservation")));
            reservation.setHfin_reservation(cursor.getFloat(cursor.getColumnIndex("hfin_reservation")));
            reservation.setDt_reservation(cursor.getLong(cursor.getColumnIndex("dt_reservation")));
            reservation.setDt_clique_reservation(cursor.getLong(cursor.getColumnIndex("dt_clique_reservation")));
            reservation.setDt_entree_reservation(cursor.getLong(cursor.getColumnIndex("dt_entree_reservation")));
            reservation.setDt_sortie_reservation(cursor.getLong(cursor.getColumnIndex("dt_sortie_reservation")));
            reservation.setPresence_reservation(cursor.getInt(cursor.getColumnIndex("presence_reservation")));
            reservation.setSurplus_reservation(cursor.getInt(cursor.getColumnIndex("surplus_reservation")));
            reservation.setFlag_reservation(cursor.getInt(cursor.getColumnIndex("flag_reservation")));
            reservation.setId_typeabsence_reservation(cursor.getInt(cursor.getColumnIndex("id_typeabsence_reservation")));
        }

        cursor.close();

        return reservation;
    }

    /**
     * Retourne le nombre de réservations non pointées avant une date donnée
     *
     * @param dt : date de la réservation
     */
    public int getNbReservationNonPointees(long dt) {
        // Counts every reservation strictly earlier than dt whose presence_reservation equals 9,
        // across all centres and types. COUNT(*) always returns one row, so an empty match reads
        // as 0.
        int statReservationNonPointees;

        String query = "SELECT COUNT(*) as NB " +
                " FROM reservations" +
                " WHERE dt_reservation < " + dt +
                " AND presence_reservation = 9";

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(query, null);

        if (cursor.moveToFirst()) {
            statReservationNonPointees = cursor.getInt(cursor.getColumnIndex("NB"));

            cursor.close();
            return statReservationNonPointees;
        } else {
            cursor.close();
            return 0;
        }
    }

    /**
     * Retourne les réservations non pointées avant une date donnée
     *
     * @param dt : date de la réservation
     */
    public List<List<String>> getReservationNonPointees(long dt) {

        // Groups the rows with presence_reservation 9 dated before dt by date and reservation
        // type, ordered by date. Each inner list holds three strings: the date, the type name and
        // the row count. Example: three rows on date D of type 2 and one of type 5 give two lists,
        // one with count 3 and one with count 1.
        List<List<String>> listData = new ArrayList<>();

        String query = "SELECT *, count(id_enfant_reservation) as NB" +
                " FROM reservations" +
                " LEFT JOIN reservationstype ON id_reservationtype_reservation = id_reservationtype" +
                " WHERE dt_reservation < " + dt +
                " AND presence_reservation = 9" +
                " GROUP BY dt_reservation, id_reservationtype_reservation" +
                " ORDER BY dt_reservation";

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(query, null);

        if (cursor.moveToFirst()) {
            do {
                List<String> thisData = new ArrayList<>();
                // dt_reservation is an integer column read with getString, so the date arrives as
                // its digits in text.
                thisData.add(cursor.getString(cursor.getColumnIndex("dt_reservation")));
                // The type name comes through the LEFT JOIN and is null when no reservationstype
                // row matches the reservation's type id.
                thisData.add(cursor.getString(cursor.getColumnIndex("type_reservationtype")));
                // count(id_enfant_reservation) counts rows with a non-null child id in the group,
                // not distinct children, so one child with two such rows adds 2.
                thisData.add(Integer.toString(cursor.getInt(cursor.getColumnIndex("NB"))));
                listData.add(thisData);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return listData;
    }

    /**
     * Retourne le nombre d'enfants prévus en fonction de certains critères (date, centre et moment)
     *
     * @param dt        : date de la réservation
     * @param id_centre : identifiant du centre
     * @param id_moment : identifiant du moment de la journée
     */
    public int getStatsEnfantsPrevus(long dt, int id_centre, int id_moment) {
        int statEnfantsPrevus;

        // Counts distinct children, so a child with two matching reservations counts once. Only
        // rows with surplus_reservation 0 are taken, and the moment is matched through the
        // découpage only. The result of getStatsEnfantsPresences is a subset of this count for the
        // same arguments.
        String query = "SELECT COUNT( DISTINCT id_enfant_reservation ) AS NB" +
                " FROM reservations" +
                " LEFT JOIN decoupagesjours ON id_decoupagejour_reservation = id_decoupagejour" +
                " WHERE dt_reservation = " + dt +
                " AND id_centre_reservation = " + id_centre +
                " AND id_moment_decoupagejour = " + id_moment +
                " AND surplus_reservation = 0";

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(query, null);

        if (cursor.moveToFirst()) {
            statEnfantsPrevus = cursor.getInt(cursor.getColumnIndex("NB"));
        } else {
            statEnfantsPrevus = 0;
        }
        cursor.close();
        return statEnfantsPrevus;
    }

    /**
     * Retourne le nombre de présences d'enfants en fonction de certains critères (date, centre et moment)
     *
     * @param dt        : date de la réservation
     * @param id_centre : identifiant du centre
     * @param id_moment : identifiant du moment de la journée
     */
    public int getStatsEnfantsPresences(long dt, int id_centre, int id_moment) {
        int statEnfantsPresents;

        // Adds presence_reservation 1 to the conditions of getStatsEnfantsPrevus. For the same
        // date, centre and moment, it can never be higher than that count.
        String query = "SELECT COUNT( DISTINCT id_enfant_reservation ) AS NB" +
                " FROM reservations" +
                " LEFT JOIN decoupagesjours ON id_decoupagejour_reservation = id_decoupagejour" +
                " WHERE dt_reservation = " + dt +
                " AND id_centre_reservation = " + id_centre +
                " AND id_moment_decoupagejour = " + id_moment +
                " AND surplus_reservation = 0" +
                " AND presence_reservation = 1";

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(query, null);

        if (cursor.moveToFirst()) {
            statEnfantsPresents = cursor.getInt(cursor.getColumnIndex("NB"));
        } else {
            statEnfantsPresents = 0;
        }
        cursor.close();
        return statEnfantsPresents;
    }

    /**
     * Retourne le nombre d'enfants absents en fonction de certains critères (date, centre et moment)
     *
     * @param dt        : date de la réservation
     * @param id_centre : identifiant du centre
     * @param id_moment : identifiant du moment de la journée
     */
    public int getStatsEnfantsAbsents(long dt, int id_centre, int id_moment) {
        int statEnfantsAbsents;

        // Takes rows with presence_reservation 0 and has no surplus condition, so children marked
        // absent on a surplus reservation are counted too.
        String query = "SELECT COUNT( DISTINCT id_enfant_reservation ) AS NB" +
                " FROM reservations" +
                " LEFT JOIN decoupagesjours ON id_decoupagejour_reservation = id_decoupagejour" +
                " WHERE dt_reservation = " + dt +
                " AND id_centre_reservation = " + id_centre +
                " AND id_moment_decoupagejour = " + id_moment +
                " AND presence_reservation = 0";

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(query, null);

        if (cursor.moveToFirst()) {
            statEnfantsAbsents = cursor.getInt(cursor.getColumnIndex("NB"));
        } else {
            statEnfantsAbsents = 0;
        }
        cursor.close();
        return statEnfantsAbsents;
    }

    /**
     * Retourne le nombre d'enfants ajoutés en fonction de certains critères (date, centre et moment)
     *
     * @param dt 		 : date de la réservation
     * @param id_centre  : identifiant du centre
     * @param id_moment  : identifiant du moment de la journée
     */
    public int getStatsEnfantsAjouts(long dt, int id_centre, int id_moment) {
        int statEnfantsAjouts;

        // Takes surplus_reservation 1, presence 1 and a non-zero entry time. The moment may come
        // from the découpage or from moment_reservation. A NULL entry time fails the != 0 test,
        // because comparing NULL gives no match.
        String query = "SELECT COUNT( DISTINCT id_enfant_reservation ) AS NB"
                + " FROM reservations"
                + " LEFT JOIN decoupagesjours ON id_decoupagejour_reservation = id_decoupagejour"
                + " WHERE dt_reservation = " + dt
                + " AND (id_moment_decoupagejour = " + id_moment + " OR moment_reservation = " + id_moment + " ) "
                + " AND id_centre_reservation = " + id_centre
                + " AND presence_reservation = 1 "
                + " AND dt_entree_reservation != 0 "
                + " AND surplus_reservation = 1 ";

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(query, null);

        if (cursor.moveToFirst()) {
            statEnfantsAjouts = cursor.getInt(cursor.getColumnIndex("NB"));
        } else {
            statEnfantsAjouts = 0;
        }
        cursor.close();
        return statEnfantsAjouts;
    }

    /**
     * Retourne le nombre d'enfants partis en fonction du moment
     *
     * @param dt 		 : date de la réservation
     * @param id_centre  : identifiant du centre
     * @param id_moment  : identifiant du moment de la journée
     */
    public int getStatsEnfantsPartis(long dt, int id_centre, int id_moment) {
        int statEnfantsPartis;

        // Takes present children with both an entry time and an exit time above 0, whatever their
        // surplus value. The moment is matched through the découpage only.
        String query = "SELECT COUNT( DISTINCT id_enfant_reservation ) AS NB"
                + " FROM reservations"
                + " LEFT JOIN decoupagesjours ON id_decoupagejour_reservation = id_decoupagejour"
                + " WHERE dt_reservation = " + dt
                + " AND id_moment_decoupagejour = " + id_moment
                + " AND id_centre_reservation = " + id_centre
                + " AND presence_reservation = 1"
                + " AND dt_entree_reservation != 0 "
                + " AND dt_sortie_reservation > 0 ";

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(query, null);

        if (cursor.moveToFirst()) {
            statEnfantsPartis = cursor.getInt(cursor.getColumnIndex("NB"));
        } else {
            statEnfantsPartis = 0;
        }
        cursor.close();
        return statEnfantsPartis;
    }

    /**
     * Retourne le nombre d'enfants présents en fonction certains critères (date et centre) EN EXTRASCOLAIRE
     *
     * @param dt         : date de la réservation
     * @param id_centre  : identifiant du centre
     */
    public int getStatsEnfantsPresentsExtrascolaire(long dt, int id_centre) {
        int statEnfantsPresentsExtrascolaire;

        // No découpage join and no moment condition: it counts over the whole day's reservations
        // in the centre. Only non-surplus rows with presence 1 and an entry time are taken.
        String query = "SELECT COUNT( DISTINCT id_enfant_reservation ) AS NB"
                + " FROM reservations"
                + " WHERE dt_reservation = " + dt
                + " AND id_centre_reservation = " + id_centre
                + " AND presence_reservation = 1 "
                + " AND dt_entree_reservation != 0 "
                + " AND surplus_reservation = 0 ";

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(query, null);

        if (cursor.moveToFirst()) {
            statEnfantsPresentsExtrascolaire = cursor.getInt(cursor.getColumnIndex("NB"));
        } else {
            statEnfantsPresentsExtrascolaire = 0;
        }
        cursor.close();
        return statEnfantsPresentsExtrascolaire;
    }

    /**
     * Retourne le nombre d'enfants partis en fonction certains critères (date et centre) EN EXTRASCOLAIRE
     *
     * @param dt         : date de la réservation
     * @param id_centre  : identifiant du centre
     */
    public int getStatsEnfantsPartisExtrascolaire(long dt, int id_centre) {
        int statEnfantsPartisExtrascolaire;

        // Same whole-day scope as getStatsEnfantsPresentsExtrascolaire but with any surplus value,
        // requiring an exit time above 0.
        String query = "SELECT COUNT( DISTINCT id_enfant_reservation ) AS NB"
                + " FROM reservations"
                + " WHERE dt_reservation = " + dt
                + " AND id_centre_reservation = " + id_centre
                + " AND presence_reservation = 1"
                + " AND dt_entree_reservation != 0 "
                + " AND dt_sortie_reservation > 0 ";

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(query, null);

        if (cursor.moveToFirst()) {
            statEnfantsPartisExtrascolaire = cursor.getInt(cursor.getColumnIndex("NB"));
        } else {
            statEnfantsPartisExtrascolaire = 0;
        }
        cursor.close();
        return statEnfantsPartisExtrascolaire;
    }

    /**
     * Retourne le nombre d'enfants présents actuellement en fonction de certains critères (date, centre et moment) PERISCOLAIRE MATIN
     *
     * @param dt        : date de la réservation
     * @param id_centre : identifiant du centre
     * @param id_moment : identifiant du moment de la journée
     */
    public int getStatsEnfantsPresentsActuellementPeriscolaireMatin(long dt, int id_centre, int id_moment) {
        int statEnfantsPresentsActuellementPeriscolaireMatin;

        // Takes presence 1 for the moment with no entry, exit or surplus condition, so children
        // who already have an exit time are counted as well.
        String query = "SELECT COUNT( DISTINCT id_enfant_reservation ) AS NB"
                + " FROM reservations"
                + " LEFT JOIN decoupagesjours ON id_decoupagejour_reservation = id_decoupagejour"
                + " WHERE dt_reservation = " + dt
                + " AND id_centre_reservation = " + id_centre
                + " AND id_moment_decoupagejour = " + id_moment
                + " AND presence_reservation = 1";

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(query, null);

        if (cursor.moveToFirst()) {
            statEnfantsPresentsActuellementPeriscolaireMatin = cursor.getInt(cursor.getColumnIndex("NB"));
        } else {
            statEnfantsPresentsActuellementPeriscolaireMatin = 0;
        }
        cursor.close();
        return statEnfantsPresentsActuellementPeriscolaireMatin;
    }

    /**
     * Retourne le nombre d'enfants en surplus présents actuellement en fonction de certains critères (date et centre)
     *
     * @param dt         : date de la réservation
     * @param id_centre  : identifiant du centre
     */
    public int getStatsEnfantsPresentsActuellementSurplusExtrascolaire(long dt, int id_centre) {
        int statEnfantsPresentsActuellementSurplusExtrascolaire;

        // Takes any non-zero surplus_reservation, whereas getStatsEnfantsAjouts requires exactly
        // 1. A child with both a surplus and a non-surplus present row for the day counts here and
        // in getStatsEnfantsPresentsExtrascolaire.
        String query = "SELECT COUNT( DISTINCT id_enfant_reservation ) AS NB"
                + " FROM reservations"
                + " WHERE dt_reservation = " + dt
                + " AND id_centre_reservation = " + id_centre
                + " AND presence_reservation = 1 "
                + " AND dt_entree_reservation != 0 "
                + " AND surplus_reservation != 0 ";

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(query, null);

        if (cursor.moveToFirst()) {
            statEnfantsPresentsActuellementSurplusExtrascolaire = cursor.getInt(cursor.getColumnIndex("NB"));
        } else {
            statEnfantsPresentsActuellementSurplusExtrascolaire = 0;
        }

        cursor.close();
        return statEnfantsPresentsActuellementSurplusExtrascolaire;
    }

    /**
     * Retourne une HashMap ayant en clé le nom du type de classe et en valeur le nombre d'enfants
     *
     * @param dt        : date de la réservation
     * @param id_centre : identifiant du centre
     * @param id_moment : identifiant du moment de la journée
     */
    public HashMap<String, Integer> getStatsByClasse(long dt, int id_centre, int id_moment) {
        // Runs one query per class type from getTypesClasses, so the cost grows with the number of
        // types. Each child counts once, whatever its number of reservations.
        HashMap<String, Integer> statByClassesHashMap = new HashMap<>();

        // The type names arrive sorted by ordretype_classe, but a HashMap keeps no order, so
        // callers that need that order must sort again. A null name, from a child missing in
        // enfants or with a NULL type_classe, is bound as the text null by String.valueOf. It
        // counts 0 and is stored under the null key, which HashMap accepts.
        List<String> typesClasses = getTypesClasses(dt, id_centre, id_moment);

        int nombreEnfants;
        for (String typeClasse: typesClasses) {
            // There is no presence or surplus condition, so every child holding a reservation for
            // the moment is counted under their class type.
            String query = "SELECT COUNT( DISTINCT id_enfant_reservation ) AS NB" +
                    " FROM reservations" +
                    " LEFT JOIN enfants ON id_enfant_reservation = id_enfant" +
                    " LEFT JOIN decoupagesjours ON id_decoupagejour_reservation = id_decoupagejour" +
                    " WHERE dt_reservation = " + dt +
                    " AND id_centre_reservation = " + id_centre +
                    " AND id_moment_decoupagejour = " + id_moment +
                    " AND type_classe = ?";

            SQLiteDatabase db = this.getWritableDatabase();
            Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(typeClasse)});

            // COUNT returns exactly one row, so the loop makes one put per type. A type name
            // repeated in the list would overwrite its earlier entry with the same value.
            if (cursor.moveToFirst()) {
                do {
                    nombreEnfants = cursor.getInt(cursor.getColumnIndex("NB"));
                    statByClassesHashMap.put(typeClasse, nombreEnfants);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }

        return statByClassesHashMap;
    }

    /**
     * Retourne la liste des types de classes en fonction de certains critères (date, centre et moment)
     *
     * @param dt        : date de la réservation
     * @param id_centre : identifiant du centre
     * @param id_moment : identifiant du moment de la journée
     */
    private List<String> getTypesClasses(long dt, int id_centre, int id_moment) {
        // Rows are grouped by ordretype_classe, not by type_classe. Two type names sharing one
        // order value give a single entry whose name comes from one row of the group without a
        // fixed rule. One name stored under two order values appears twice. Example: CP and CE1
        // both with order 2 yield only one of them.
        List<String> typeClassesList = new ArrayList<>();

        String query = "SELECT type_classe" +
                " FROM reservations" +
                " LEFT JOIN enfants ON id_enfant_reservation = id_enfant" +
                " LEFT JOIN decoupagesjours ON id_decoupagejour_reservation = id_decoupagejour" +
                " WHERE dt_reservation = " + dt +
                " AND id_centre_reservation = " + id_centre +
                " AND id_moment_decoupagejour = " + id_moment +
                " GROUP BY ordretype_classe" +
                " ORDER BY ordretype_classe ASC";

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(query, null);

        if (cursor.moveToFirst()) {
            do {
                String typeClasse = cursor.getString(cursor.getColumnIndex("type_classe"));
                typeClassesList.add(typeClasse);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return typeClassesList;
    }

    /**
     * Met à jour une réservation
     *
     * @param reservation : réservation à mettre à jour
     */
    public int updateReservation(Reservations reservation) {
        // Writes every column except id_reservation_app, id_reservation and moment_reservation,
        // and picks the row by id_reservation_app. The return value is the number of rows changed,
        // 0 when no row has that key. A null découpage id is written as NULL here, whereas
        // addReservation leaves the column out.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("id_reservationdetail_reservation", reservation.getId_reservationdetail_reservation());
        values.put("id_centre_reservation", reservation.getId_centre_reservation());
        values.put("id_enfant_reservation", reservation.getId_enfant_reservation());
        values.put("id_decoupagejour_reservation", reservation.getId_decoupagejour_reservation());
        values.put("id_reservationtype_reservation", reservation.getId_reservationtype_reservation());
        values.put("hdeb_reservation", reservation.getHdeb_reservation());
        values.put("hfin_reservation", reservation.getHfin_reservation());
        values.put("dt_reservation", reservation.getDt_reservation());
        values.put("dt_clique_reservation", reservation.getDt_clique_reservation());
        values.put("dt_entree_reservation", reservation.getDt_entree_reservation());
        values.put("dt_sortie_reservation", reservation.getDt_sortie_reservation());
        values.put("presence_reservation", reservation.getPresence_reservation());
        values.put("surplus_reservation", reservation.getSurplus_reservation());
        values.put("flag_reservation", reservation.getFlag_reservation());
        values.put("id_typeabsence_reservation", reservation.getId_typeabsence_reservation());

        // The key is bound as a string argument. SQLite compares it with the integer key after
        // applying numeric affinity, so the text 12 matches row 12.
        return db.update("reservations", values, "id_reservation_app=?", new String[]{Integer.toString(reservation.getId_reservation_app())});
    }

    /**
     * Met à jour le type d'absence des réservations ayant l'identifiant de réservation de l'objet Reservation
     *
     * @param reservation : réservation à mettre à jour
     */
    public void updateReservationByIdReservation(Reservations reservation) {
        // For every local row sharing the argument's id_reservation, the row's own stored values
        // are read and written back with only id_typeabsence_reservation replaced. Every other
        // field of the argument is ignored. id_reservation and moment_reservation are not in the
        // values, so they are left untouched. Example: three rows with id_reservation 40 give
        // three updates, each keyed by its own id_reservation_app.
        SQLiteDatabase db = this.getWritableDatabase();

        String query = "SELECT * "
                + " FROM reservations"
                + " WHERE id_reservation = " + reservation.getId_reservation();

        Cursor cursor = db.rawQuery(query, null);

        if (cursor.moveToFirst()) {
            do {
                ContentValues values = new ContentValues();
                // Values read with getString are written back as text, and the INTEGER and FLOAT
                // affinities of the columns turn numeric text back into numbers when it is stored.
                values.put("id_reservationdetail_reservation", cursor.getString(cursor.getColumnIndex("id_reservationdetail_reservation")));
                values.put("id_centre_reservation", cursor.getString(cursor.getColumnIndex("id_centre_reservation")));
                values.put("id_enfant_reservation", cursor.getString(cursor.getColumnIndex("id_enfant_reservation")));
                values.put("id_decoupagejour_reservation", cursor.getString(cursor.getColumnIndex("id_decoupagejour_reservation")));
                values.put("id_reservationtype_reservation", cursor.getString(cursor.getColumnIndex("id_reservationtype_reservation")));
                values.put("hdeb_reservation", cursor.getString(cursor.getColumnIndex("hdeb_reservation")));
                values.put("hfin_reservation", cursor.getString(cursor.getColumnIndex("hfin_reservation")));
                values.put("dt_reservation", cursor.getString(cursor.getColumnIndex("dt_reservation")));
                values.put("dt_clique_reservation", cursor.getString(cursor.getColumnIndex("dt_clique_reservation")));
                values.put("dt_entree_reservation", cursor.getString(cursor.getColumnIndex("dt_entree_reservation")));
                values.put("dt_sortie_reservation", cursor.getString(cursor.getColumnIndex("dt_sortie_reservation")));
                values.put("presence_reservation", cursor.getString(cursor.getColumnIndex("presence_reservation")));
                values.put("surplus_reservation", cursor.getString(cursor.getColumnIndex("surplus_reservation")));
                values.put("flag_reservation", cursor.getString(cursor.getColumnIndex("flag_reservation")));
                values.put("id_typeabsence_reservation", reservation.getId_typeabsence_reservation());

                // Each update targets the current row's own id_reservation_app, so rows with the
                // same id_reservation never overwrite one another.
                db.update("reservations", values, "id_reservation_app=?", new String[]{String.valueOf(cursor.getInt(cursor.getColumnIndex("id_reservation_app")))});
            } while (cursor.moveToNext());
        }
        cursor.close();
    }

    /**
     * Supprime une réservation
     *
     * @param reservation : réservation à supprimer
     */
    public Integer deleteReservation(Reservations reservation) {
        // A null argument returns null without touching the database. Otherwise the result is the
        // number of rows removed, 0 or 1 since id_reservation_app is unique. No row is added to
        // deletes here; that is done separately through addDelete.
        Integer deletedRows = null;
        SQLiteDatabase db = this.getWritableDatabase();

        if (reservation != null)
            deletedRows = db.delete("reservations", "id_reservation_app = ?", new String[]{Integer.toString(reservation.getId_reservation_app())});

        return deletedRows;
    }

    /**
     * Ajoute plusieurs types de réservations
     *
     * @param listReservationsTypes : liste des types de réservations
     */
    public void addMultipleReservationsTypes(List<ReservationsTypes> listReservationsTypes) {
        // Five values per row, in the column order of reservationstype. An empty list makes
        // execSQL throw, and a repeated id_reservationtype fails the whole statement.
        SQLiteDatabase db = this.getWritableDatabase();
        int i = 0;
        StringBuilder stringBuilder = new StringBuilder();

        for (ReservationsTypes reservationsType : listReservationsTypes) {
            if (i > 0) stringBuilder.append(",");

            stringBuilder.append("( ");
            stringBuilder.append(form(reservationsType.getId_reservationtype()));
            stringBuilder.append(", ");
            stringBuilder.append(form(reservationsType.getType_reservationtype()));
            stringBuilder.append(", ");
            stringBuilder.append(form(reservationsType.getTypepointage_reservationtype()));
            stringBuilder.append(", ");
            stringBuilder.append(form(reservationsType.getId_service_reservationtype()));
            stringBuilder.append(", ");
            stringBuilder.append(form(reservationsType.getNom_service_reservationtype()));
            stringBuilder.append(")");
            i++;
        }

        db.execSQL("INSERT INTO reservationstype VALUES " + stringBuilder);

    }

    /**
     * Retourne le type de réservation en fonction de son identifiant
     *
     * @param id_reservationtype : identifiant du type de réservation
     */
    public ReservationsTypes getReservationTypeByID(int id_reservationtype) {
        // A missing id gives a blank ReservationsTypes rather than null.
        ReservationsTypes reservationsType;

        String query = "SELECT * FROM reservationstype WHERE id_reservationtype = " + id_reservationtype + " LIMIT 1";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(query, null);

        reservationsType = new ReservationsTypes();
        if (cursor.moveToFirst()) {
            reservationsType.setId_reservationtype(cursor.getInt(cursor.getColumnIndex("id_reservationtype")));
            reservationsType.setId_service_reservationtype(cursor.getInt(cursor.getColumnIndex("id_service_reservationtype")));
            reservationsType.setTypepointage_reservationtype(cursor.getInt(cursor.getColumnIndex("typepointage_reservationtype")));
            reservationsType.setType_reservationtype(cursor.getString(cursor.getColumnIndex("type_reservationtype")));
            reservationsType.setNom_service_reservationtype(cursor.getString(cursor.getColumnIndex("nom_service_reservationtype")));
        }

        cursor.close();
        return reservationsType;
    }

    /**
     * Retourne le type de réservation en fonction de l'identifiant du service
     *
     * @param id_service_reservationtype : identifiant du service
     */
    public ReservationsTypes getReservationTypeByIDService(int id_service_reservationtype) {
        // Several types can share one service id. LIMIT 1 with no ORDER BY returns one of them
        // without a fixed choice, and a miss gives a blank object.
        ReservationsTypes reservationsType;

        String query = "SELECT * FROM reservationstype WHERE id_service_reservationtype = " + id_service_reservationtype + " LIMIT 1";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(query, null);

        reservationsType = new ReservationsTypes();
        if (cursor.moveToFirst()) {
            reservationsType.setId_reservationtype(cursor.getInt(cursor.getColumnIndex("id_reservationtype")));
            reservationsType.setId_service_reservationtype(cursor.getInt(cursor.getColumnIndex("id_service_reservationtype")));
            reservationsType.setTypepointage_reservationtype(cursor.getInt(cursor.getColumnIndex("typepointage_reservationtype")));
            reservationsType.setType_reservationtype(cursor.getString(cursor.getColumnIndex("type_reservationtype")));
            reservationsType.setNom_service_reservationtype(cursor.getString(cursor.getColumnIndex("nom_service_reservationtype")));
        }

        cursor.close();
        return reservationsType;
    }

    /**
     * Ajoute plusieurs centres services
     *
     * @param listCentresServices : liste des centres services
     */
    void addMultipleCentresServices(List<CentresServices> listCentresServices) {
        // The values are appended as they are, without form, so they go in unquoted.
        // id_centreservice is not in the column list, so SQLite numbers the rows. Loading the same
        // pairs twice stores them twice, because nothing makes a pair unique.
        SQLiteDatabase db = this.getWritableDatabase();
        int i = 0;
        StringBuilder stringBuilder = new StringBuilder();

        for (CentresServices centresService : listCentresServices) {
            if (i > 0) stringBuilder.append(",");

            stringBuilder.append("( ");
            stringBuilder.append(centresService.getId_centre_centreservice());
            stringBuilder.append(", ");
            stringBuilder.append(centresService.getId_service_centreservice());
            stringBuilder.append(")");
            i++;
        }
        // An empty list leaves VALUES empty and execSQL throws an SQLException.
        db.execSQL("INSERT INTO centresservices( id_centre_centreservice, id_service_centreservice) " +
                " VALUES " + stringBuilder);
    }

    /**
     * Retourne tous les centres services
     */
    public List<CentresServices> getAllCentresServices() {
        List<CentresServices> centresServicesList = new ArrayList<>();

        // Sorted by centre, then by service, so all services of one centre are next to each other
        // in the list.
        String query = "SELECT * FROM centresservices ORDER BY id_centre_centreservice, id_service_centreservice";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(query, null);

        if (cursor.moveToFirst()) {
            do {
                CentresServices centresServices = new CentresServices();
                centresServices.setId_centreservice(cursor.getInt(cursor.getColumnIndex("id_centreservice")));
                centresServices.setId_centre_centreservice(cursor.getInt(cursor.getColumnIndex("id_centre_centreservice")));
                centresServices.setId_service_centreservice(cursor.getInt(cursor.getColumnIndex("id_service_centreservice")));

                centresServicesList.add(centresServices);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return centresServicesList;
    }

    /**
     * Retourne le centre service en fonction de son identifiant
     *
     * @param id_centreservice : identifiant du centre service
     */
    public CentresServices getCentreService(int id_centreservice) {
        CentresServices centresServices;

        // Looks the row up by the generated id_centreservice, not by centre or service id. No
        // match gives null.
        String query = "SELECT * FROM centresservices WHERE id_centreservice = " + id_centreservice;
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(query, null);

        if (cursor.moveToFirst()) {
            centresServices = new CentresServices();

            centresServices.setId_centreservice(cursor.getInt(cursor.getColumnIndex("id_centreservice")));
            centresServices.setId_centre_centreservice(cursor.getInt(cursor.getColumnIndex("id_centre_centreservice")));
            centresServices.setId_service_centreservice(cursor.getInt(cursor.getColumnIndex("id_service_centreservice")));

            cursor.close();
            return centresServices;
        } else {
            cursor.close();
            return null;
        }
    }

    /**
     * Ajoute une synchronisation
     *
     * @param synchronisations : synchronisation
     */
    public void addSynchronisation(Synchronisations synchronisations) {
        // id_synchronisation is left out, so the INTEGER PRIMARY KEY gets the next row id. Every
        // call adds a row and older ones are kept. The row id returned by insert is not used.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("dt_synchronisation", synchronisations.getDt_synchronisation());
        db.insert("synchronisations", null, values);
    }

    /**
     * Retourne la dernière synchronisation
     */
    public Synchronisations getLastSynchronisation() {
        // Sorts by date, so the row with the largest dt_synchronisation is returned even if it was
        // not inserted last. Only the date is set on the result, and an empty table gives null.
        String query = "SELECT * FROM synchronisations ORDER BY dt_synchronisation DESC LIMIT 1";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(query, null);

        if (cursor.moveToFirst()) {
            Synchronisations synchronisations = new Synchronisations();

            synchronisations.setDt_synchronisation(cursor.getLong(cursor.getColumnIndex("dt_synchronisation")));

            cursor.close();
            return synchronisations;
        } else {
            cursor.close();
            return null;
        }
    }

    /**
     * Ajoute un utilisateur
     *
     * @param user : utilisateur
     */
    public void addUser(Users user) {
        // nbessais_user is always written as 0, whatever the object holds. id_user is assigned by
        // AUTOINCREMENT and is not written back into the passed object.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("pin_user", user.getPin_user());
        values.put("nom_user", user.getNom_user());
        values.put("prenom_user", user.getPrenom_user());
        values.put("email_user", user.getEmail_user());
        values.put("nbessais_user", 0);
        values.put("id_client_user", user.getId_client_user());
        values.put("dt_expiration_user", user.getDt_expiration_user());
        values.put("nbjoursajout_user", user.getNbjoursajout_user());
        db.insert("users", null, values);
    }

    /**
     * Retourne l'objet Users
     */
    public Users getUser() {
        Users user;

        // WHERE 1 is always true, so this reads the first row SQLite returns. With several users,
        // which one comes back is not fixed. An empty table gives null, unlike getEnfantByID.
        String query = "SELECT * FROM users WHERE 1 LIMIT 1";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(query, null);

        user = new Users();
        if (cursor.moveToFirst()) {
            user.setId_user(cursor.getInt(cursor.getColumnIndex("id_user")));
            user.setPin_user(cursor.getInt(cursor.getColumnIndex("pin_user")));
            user.setNom_user(cursor.getString(cursor.getColumnIndex("nom_user")));
            user.setPrenom_user(cursor.getString(cursor.getColumnIndex("prenom_user")));
            user.setEmail_user(cursor.getString(cursor.getColumnIndex("email_user")));
            user.setNbessais_user(cursor.getInt(cursor.getColumnIndex("nbessais_user")));
            user.setId_client_user(cursor.getInt(cursor.getColumnIndex("id_client_user")));
            user.setDt_expiration_user(cursor.getLong(cursor.getColumnIndex("dt_expiration_user")));
            user.setNbjoursajout_user(cursor.getInt(cursor.getColumnIndex("nbjoursajout_user")));

            cursor.close();
            return user;
        } else {
            cursor.close();
            return null;
        }
    }

    /**
     * Met à jour un utilisateur
     *
     * @param user : utilisateur
     */
    public void updateUser(Users user) {
        // Overwrites every column except id_user with the object's values. Unlike addUser,
        // nbessais_user is taken from the object, so a count kept in the object is saved here.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("nbessais_user", user.getNbessais_user());
        values.put("pin_user", user.getPin_user());
        values.put("nom_user", user.getNom_user());
        values.put("prenom_user", user.getPrenom_user());
        values.put("email_user", user.getEmail_user());
        values.put("id_client_user", user.getId_client_user());
        values.put("dt_expiration_user", user.getDt_expiration_user());
        values.put("nbjoursajout_user", user.getNbjoursajout_user());

        // The row is chosen by the id_user read through getUser. If no row has that id, nothing
        // changes, and the count returned by update is discarded.
        db.update("users", values, "id_user = " + user.getId_user(), null);

    }

    /**
     * Supprime tous les utilisateurs
     */
    public void deleteAllUser() {
        // WHERE 1 matches every row. AUTOINCREMENT keeps counting from the highest id used, so the
        // next addUser gets a new id_user.
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("DELETE FROM users WHERE 1");
    }

    /**
     * Ajoute plusieurs découpages de vacances
     *
     * @param listVacances : liste de découpages de vacances
     */
    public void addMultipleVacances(List<Vacances> listVacances) {
        // Three values per row in the vacances column order. An empty list makes execSQL throw,
        // and a repeated id_vacance fails the whole statement.
        SQLiteDatabase db = this.getWritableDatabase();
        int i = 0;
        StringBuilder stringBuilder = new StringBuilder();

        for (Vacances vacances : listVacances) {
            if (i > 0) stringBuilder.append(",");

            stringBuilder.append("( ");
            stringBuilder.append(form(vacances.getId_vacance()));
            stringBuilder.append(", ");
            stringBuilder.append(form(vacances.getDt_vacance()));
            stringBuilder.append(", ");
            stringBuilder.append(form(vacances.getId_reservationtype_vacance()));
            stringBuilder.append(")");
            i++;
        }

        db.execSQL("INSERT INTO vacances VALUES " + stringBuilder);

    }

    /**
     * Retourne l'objet Vacance en fonction de sa date
     */
    public Vacances getVacanceByDate(long dt) {
        Vacances vacances;

        // Matches dt_vacance exactly, so dt must use the same unit and the same time of day as the
        // stored values. No match gives a blank Vacances, not null.
        String query = "SELECT * FROM vacances WHERE dt_vacance = " + dt + " LIMIT 1";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(query, null);

        vacances = new Vacances();
        if (cursor.moveToFirst()) {
            vacances.setId_vacance(cursor.getInt(cursor.getColumnIndex("id_vacance")));
            vacances.setId_reservationtype_vacance(cursor.getInt(cursor.getColumnIndex("id_reservationtype_vacance")));
            vacances.setDt_vacance(cursor.getLong(cursor.getColumnIndex("dt_vacance")));
        }

        cursor.close();
        return vacances;
    }

    /**
     * Ajoute plusieurs types d'absences
     *
     * @param listTypesAbsences : liste de types d'absences
     */
    public void addMultipleTypesAbsences(List<TypesAbsences> listTypesAbsences) {
        // Four values per row in the typesabsences column order. A null justification goes through
        // form as SQL NULL, which getTypesAbsences detects with isNull.
        SQLiteDatabase db = this.getWritableDatabase();

        int i = 0;
        StringBuilder stringBuilder = new StringBuilder();

        for (TypesAbsences typesAbsences : listTypesAbsences) {
            if (i > 0) stringBuilder.append(",");

            stringBuilder.append("( ");
            stringBuilder.append(form(typesAbsences.getId_typeabsence()));
            stringBuilder.append(", ");
            stringBuilder.append(form(typesAbsences.getNom_typeabsence()));
            stringBuilder.append(", ");
            stringBuilder.append(form(typesAbsences.getOrdre_typeabsence()));
            stringBuilder.append(", ");
            stringBuilder.append(form(typesAbsences.getJustificaion_typeabsence()));
            stringBuilder.append(")");
            i++;
        }

        db.execSQL("INSERT INTO typesabsences VALUES " + stringBuilder);
    }

    /**
     * Retourne les types d'absences dans l'ordre croissant d'ordre
     */
    public List<TypesAbsences> getTypesAbsences() {
        List<TypesAbsences> typesAbsencesList = new ArrayList<>();

        // Sorted by ordre_typeabsence ascending. Unlike most list readers here, an empty table
        // returns null instead of an empty list.
        String query = "SELECT * FROM typesabsences ORDER BY ordre_typeabsence ASC";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(query, null);

        if (cursor.moveToFirst()) {
            do {
                TypesAbsences typesAbsences = new TypesAbsences();

                typesAbsences.setId_typeabsence(cursor.getInt(cursor.getColumnIndex("id_typeabsence")));
                typesAbsences.setNom_typeabsence(cursor.getString(cursor.getColumnIndex("nom_typeabsence")));
                typesAbsences.setOrdre_typeabsence(cursor.getInt(cursor.getColumnIndex("ordre_typeabsence")));
                // The isNull check leaves the justification unset on the object when the column is
                // NULL, instead of storing the number getInt would give.
                if (!cursor.isNull(cursor.getColumnIndex("justificaion_typeabsence"))) {
                    typesAbsences.setJustificaion_typeabsence(cursor.getInt(cursor.getColumnIndex("justificaion_typeabsence")));
                }

                typesAbsencesList.add(typesAbsences);
            } while (cursor.moveToNext());

            cursor.close();
            return typesAbsencesList;
        } else {
            cursor.close();
            return null;
        }
    }

    /**
     * Ajoute une réservation à supprimer
     *
     * @param deletes : réservation à supprimer
     */
    public void addDelete(Deletes deletes) {
        // id_delete is not given, so the INTEGER PRIMARY KEY takes the next row id. The
        // reservation id is written unquoted. Only id_delete is unique, so the same reservation id
        // can be queued more than once.
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("INSERT INTO deletes"
                + "(id_reservation_delete)"
                + " VALUES"
                + "( " + deletes.getId_reservation_delete() + ")");
    }

    /**
     * Retourne la liste des réservations à supprimer
     */
    public List<Deletes> getAllDeletesForSend() {
        // Returns every queued row, oldest row id first only by SQLite's own order. An empty table
        // gives an empty list. Reading does not remove the rows.
        List<Deletes> deletesList = new ArrayList<>();

        String query = "SELECT * FROM deletes";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(query, null);

        if (cursor.moveToFirst()) {
            do {
                Deletes suppression = new Deletes();
                suppression.setId_delete(cursor.getInt(cursor.getColumnIndex("id_delete")));
                suppression.setId_reservation_delete(cursor.getInt(cursor.getColumnIndex("id_reservation_delete")));

                deletesList.add(suppression);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return deletesList;
    }

    /**
     * Ajoute une nouvelle photo d'enfant, ignorée si l'enfant en a déjà une
     *
     * @param nouvellesPhotos : nouvelles photos
     */
    public void addNouvellePhoto(NouvellesPhotos nouvellesPhotos) {
        // Values are written by position: child id, then date. Because id_enfant_nouvellephoto is
        // the primary key, OR IGNORE keeps the first row for a child: adding child 7 at date A and
        // then at date B leaves date A. To store date B, call deleteNouvellePhoto first.
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("INSERT OR IGNORE INTO nouvellesphotos"
                + " VALUES( "
                + nouvellesPhotos.getId_enfant_nouvellephoto() + ", "
                + nouvellesPhotos.getDt_nouvellephoto()
                + ")");
    }

    /**
     * Supprime la nouvelle photo d'un enfant
     *
     * @param nouvellesPhotos : nouvelles photos
     */
    public void deleteNouvellePhoto(NouvellesPhotos nouvellesPhotos) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Removes the row of that child only. Other children's rows are untouched, and an unknown
        // id removes nothing.
        db.execSQL("DELETE FROM nouvellesphotos" +
                " WHERE id_enfant_nouvellephoto = " + nouvellesPhotos.getId_enfant_nouvellephoto());
    }

    /**
     * Retourne les nouvelles photos d'enfants
     */
    public List<NouvellesPhotos> getNouvellesPhotos() {
        // An empty table gives null rather than an empty list, so callers must test for null
        // before iterating.
        List<NouvellesPhotos> nouvellesPhotosList = new ArrayList<>();

        String query = "SELECT * FROM nouvellesphotos";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(query, null);

        if (cursor.moveToFirst()) {
            do {
                NouvellesPhotos nouvellesPhotos = new NouvellesPhotos();
                nouvellesPhotos.setId_enfant_nouvellephoto(cursor.getInt(cursor.getColumnIndex("id_enfant_nouvellephoto")));
                nouvellesPhotos.setDt_nouvellephoto(cursor.getLong(cursor.getColumnIndex("dt_nouvelle_photo")));
                nouvellesPhotosList.add(nouvellesPhotos);
            } while (cursor.moveToNext());

            cursor.close();
            return nouvellesPhotosList;
        }

        cursor.close();
        return null;
    }

    /**
     * Retourne la dernière nouvelle photo d'enfant
     */
    public NouvellesPhotos getLastNouvellePhoto() {
        // Returns the row with the largest dt_nouvelle_photo, or null when the table is empty.
        String query = "SELECT * "
                + " FROM nouvellesphotos"
                + " ORDER BY dt_nouvelle_photo DESC"
                + " LIMIT 1";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(query, null);


        if (cursor.moveToFirst()) {
            NouvellesPhotos nouvellesPhotos = new NouvellesPhotos();
            nouvellesPhotos.setId_enfant_nouvellephoto(cursor.getInt(cursor.getColumnIndex("id_enfant_nouvellephoto")));
            nouvellesPhotos.setDt_nouvellephoto(cursor.getLong(cursor.getColumnIndex("dt_nouvelle_photo")));

            cursor.close();
            return nouvellesPhotos;
        }
        cursor.close();

        return null;
    }

    /**
     * Retourne l'état de présence d'un enfant en fonction de la date et de son découpage du jour (99 si aucune réservation)
     *
     * @param id_enfant_reservation : identifiant de l'enfant
     * @param dt_reservation        : date de la réservation
     * @param decoupagesJours       : découpage du jour
     */
    public int getEnfantPresence(int id_enfant_reservation, Long dt_reservation, DecoupagesJours decoupagesJours) {
        // Only the moment id of decoupagesJours is used, so the argument must not be null.
        // Arguments are bound as text, and SQLite applies numeric affinity when comparing them
        // with the integer columns, so the text 42 matches 42. A null date becomes the text null
        // and matches nothing.
        int presence_reservation;
        String query =
                "SELECT presence_reservation"
                        + " FROM reservations"
                        + " LEFT JOIN decoupagesjours ON id_decoupagejour = id_decoupagejour_reservation"
                        + " WHERE id_moment_decoupagejour = ? "
                        + " AND id_enfant_reservation = ? "
                        + " AND dt_reservation = ? ";
        String[] arguments = new String[]{
                String.valueOf(decoupagesJours.getId_moment_decoupagejour()),
                String.valueOf(id_enfant_reservation),
                String.valueOf(dt_reservation)
        };
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(query, arguments);

        if (cursor.moveToFirst()) {
            // With several matching reservations, the presence of the first row returned is used,
            // with no ORDER BY to fix which one.
            presence_reservation = cursor.getInt(cursor.getColumnIndex("presence_reservation"));
        } else {
            // 99 is returned when no reservation matches, so callers can tell a missing
            // reservation from the stored presence values.
            presence_reservation = 99;
        }
        cursor.close();
        return presence_reservation;
    }

    /**
     * Retourne la réservation en fonction de l'identifiant de l'enfant, de la date et du découpage du jour
     *
     * @param id_enfant_reservation : identifiant de l'enfant
     * @param dt_reservation        : date de la réservation
     * @param decoupagesJours       : découpage du jour
     */
    public Reservations getReservationByEnfantDateDecoupage(int id_enfant_reservation, Long dt_reservation, DecoupagesJours decoupagesJours) {
        Reservations reservation;

        // Same filters as getEnfantPresence. Any découpage sharing the moment matches, since only
        // its moment id is bound. The first row is mapped and no match gives null.
        String query =
                "SELECT *"
                        + " FROM reservations"
                        + " LEFT JOIN decoupagesjours ON id_decoupagejour = id_decoupagejour_reservation"
                        + " WHERE id_moment_decoupagejour = ? "
                        + " AND id_enfant_reservation = ? "
                        + " AND dt_reservation = ? ";
        String[] arguments = new String[]{
                String.valueOf(decoupagesJours.getId_moment_decoupagejour()),
                String.valueOf(id_enfant_reservation),
                String.valueOf(dt_reservation)
        };
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(query, arguments);

        if (cursor.moveToFirst()) {
            reservation = new Reservations();

            reservation.setId_reservation_app(cursor.getInt(cursor.getColumnIndex("id_reservation_app")));
            reservation.setId_reservationdetail_reservation(cursor.getInt(cursor.getColumnIndex("id_reservationdetail_reservation")));
            reservation.setId_reservation(cursor.getInt(cursor.getColumnIndex("id_reservation")));
            reservation.setId_centre_reservation(cursor.getInt(cursor.getColumnIndex("id_centre_reservation")));
            reservation.setId_enfant_reservation(cursor.getInt(cursor.getColumnIndex("id_enfant_reservation")));
            reservation.setId_decoupagejour_reservation(cursor.getInt(cursor.getColumnIndex("id_decoupagejour_reservation")));
            reservation.setId_reservationtype_reservation(cursor.getInt(cursor.getColumnIndex("id_reservationtype_reservation")));
            reservation.setHdeb_reservation(cursor.getFloat(cursor.getColumnIndex("hdeb_reservation")));
            reservation.setHfin_reservation(cursor.getFloat(cursor.getColumnIndex("hfin_reservation")));
            reservation.setDt_reservation(cursor.getLong(cursor.getColumnIndex("dt_reservation")));
            reservation.setDt_clique_reservation(cursor.getLong(cursor.getColumnIndex("dt_clique_reservation")));
            reservation.setDt_entree_reservation(cursor.getLong(cursor.getColumnIndex("dt_entree_reservation")));
            reservation.setDt_sortie_reservation(cursor.getLong(cursor.getColumnIndex("dt_sortie_reservation")));
            reservation.setPresence_reservation(cursor.getInt(cursor.getColumnIndex("presence_reservation")));
            reservation.setSurplus_reservation(cursor.getInt(cursor.getColumnIndex("surplus_reservation")));
            reservation.setFlag_reservation(cursor.getInt(cursor.getColumnIndex("flag_reservation")));
            reservation.setId_typeabsence_reservation(cursor.getInt(cursor.getColumnIndex("id_typeabsence_reservation")));

            cursor.close();
            return reservation;
        } else {
            cursor.close();
            return null;
        }
    }
}
