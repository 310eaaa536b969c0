// Tient lieu du serveur de l'organisation (stand-in for the organisation's server) : ses données, le zip et la réception.
package serveur;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Données chargées de stubs/data : users.json et un client&lt;id&gt;.json par client. Les dates
 * (réservations, vacances, naissances, expiration) y sont des décalages en jours par rapport au
 * jour servi ; elles deviennent des dates au moment du téléchargement.
 */
class Donnees {

    /** Nom du fichier global, chiffré, à la racine du zip. */
    static final String FICHIER_GLOBAL = "global.json";
    /** Format des dates-heures lues par MiseAJour ("yyyy-MM-dd k:m:s"). */
    private static final DateTimeFormatter DATE_HEURE = DateTimeFormatter.ofPattern("yyyy-MM-dd kk:mm:ss");
    private static final DateTimeFormatter HEURE = DateTimeFormatter.ofPattern("HH:mm:ss");

    private final JSONArray utilisateurs;
    private final Map<Integer, JSONObject> clients = new HashMap<>();
    /** Photos reçues par client : nom du fichier (enfants_7.jpg) vers son contenu. */
    private final Map<Integer, Map<String, byte[]>> photosRecues = new HashMap<>();

    Donnees() throws IOException, JSONException {
        utilisateurs = new JSONArray(lire(new File("stubs/data/users.json")));
        File[] fichiers = new File("stubs/data").listFiles((dossier, nom) -> nom.matches("client\\d+\\.json"));
        for (File fichier : fichiers) {
            JSONObject client = new JSONObject(lire(fichier));
            clients.put(client.getInt("id_client"), client);
        }
    }

    /**
     * L'utilisateur (sans son mot de passe) dont l'email et le mot de passe correspondent, sinon null.
     */
    JSONObject utilisateur(String email, String motDePasse) throws JSONException {
        for (int i = 0; i < utilisateurs.length(); i++) {
            JSONObject u = utilisateurs.getJSONObject(i);
            if (u.getString("email_user").equals(email) && u.getString("mot_de_passe").equals(motDePasse)) {
                JSONObject reponse = new JSONObject(u.toString());
                reponse.remove("mot_de_passe");
                return reponse;
            }
        }
        return null;
    }

    /**
     * Le zip lu par DecompressAsync, ManageEnfantsJsonAsync, ManageGlobalJsonAsync et MiseAJour :
     * enfants/enfant_&lt;id&gt;.txt (un JSON chiffré par enfant), global.json (chiffré),
     * photos/, client/logo&lt;id&gt;.png et fichiers/. null pour un client inconnu.
     */
    byte[] archive(int idClient) throws Exception {
        JSONObject client = clients.get(idClient);
        if (client == null) {
            return null;
        }
        LocalDate aujourdhui = LocalDate.now();
        ByteArrayOutputStream octets = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(octets)) {
            JSONArray enfants = client.getJSONArray("enfants");
            // Une entrée de dossier, comme l'écrivent la plupart des outils zip
            zip.putNextEntry(new ZipEntry("enfants/"));
            zip.closeEntry();
            for (int i = 0; i < enfants.length(); i++) {
                JSONObject enfant = new JSONObject(enfants.getJSONObject(i).toString());
                LocalDate naissance = aujourdhui.plusDays(enfant.getInt("anniversaire")).minusYears(enfant.getInt("age"));
                enfant.put("dt_naissance_enfant", naissance.toString());
                enfant.remove("anniversaire");
                enfant.remove("age");
                // MiseAJour lit json_data_enfant comme une chaîne
                enfant.put("json_data_enfant", enfant.getJSONObject("json_data_enfant").toString());
                ajouter(zip, "enfants/enfant_" + enfant.getInt("id_enfant") + ".txt",
                        Serveur.chiffrer(enfant.toString()).getBytes(StandardCharsets.US_ASCII));
            }

            JSONObject global = new JSONObject();
            for (String section : new String[]{"centres", "decoupagesjours", "reservationstype", "centresservices", "typesabsences", "nbjoursajout_user"}) {
                global.put(section, client.get(section));
            }
            JSONArray reservations = new JSONArray();
            JSONArray donneesReservations = client.getJSONArray("reservations");
            for (int i = 0; i < donneesReservations.length(); i++) {
                reservations.put(reservation(donneesReservations.getJSONObject(i), aujourdhui));
            }
            global.put("reservations", reservations);
            JSONArray vacances = new JSONArray();
            JSONArray donneesVacances = client.getJSONArray("vacances");
            for (int i = 0; i < donneesVacances.length(); i++) {
                JSONObject v = donneesVacances.getJSONObject(i);
                vacances.put(new JSONObject()
                        .put("id_vacance", v.getInt("id_vacance"))
                        .put("dt_vacance", aujourdhui.plusDays(v.getInt("jour")).toString())
                        .put("id_reservationtype_vacance", v.getInt("id_reservationtype_vacance")));
            }
            global.put("vacances", vacances);
            global.put("dt_expiration_user", aujourdhui.plusDays(client.getInt("expiration")).toString());
            ajouter(zip, FICHIER_GLOBAL, Serveur.chiffrer(global.toString()).getBytes(StandardCharsets.US_ASCII));

            // Photos : une couleur unie par nom ; celles reçues de l'application les remplacent.
            Map<String, byte[]> photos = new HashMap<>();
            JSONArray nomsPhotos = client.getJSONArray("photos");
            for (int i = 0; i < nomsPhotos.length(); i++) {
                photos.put(nomsPhotos.getString(i), image(nomsPhotos.getString(i)));
            }
            photos.put("sans_photo.jpg", image("sans_photo.jpg"));
            photos.putAll(photosRecues.getOrDefault(idClient, new HashMap<>()));
            for (Map.Entry<String, byte[]> photo : photos.entrySet()) {
                ajouter(zip, "photos/" + photo.getKey(), photo.getValue());
            }
            ajouter(zip, "client/logo" + idClient + ".png", image("logo" + idClient + ".png"));
            JSONArray pieces = client.getJSONArray("fichiers");
            for (int i = 0; i < pieces.length(); i++) {
                ajouter(zip, "fichiers/" + pieces.getString(i), image(pieces.getString(i)));
            }
        }
        return octets.toByteArray();
    }

    /**
     * Une réservation des données, sous les clés et formats que lit MiseAJour.
     */
    private static JSONObject reservation(JSONObject r, LocalDate aujourdhui) throws JSONException {
        LocalDate jour = aujourdhui.plusDays(r.getInt("jour"));
        return new JSONObject()
                .put("id_reservation", r.getInt("id_reservation"))
                .put("id_reservationdetail_reservation", r.getInt("id"))
                .put("id_centre_reservation", r.getInt("centre"))
                .put("id_enfant_reservation", r.getInt("enfant"))
                .put("id_decoupagejour_reservation", r.getInt("decoupage"))
                .put("id_reservationtype_reservation", r.getInt("type"))
                .put("hdeb_reservation", r.optDouble("hdeb", 0))
                .put("hfin_reservation", r.optDouble("hfin", 0))
                .put("dt_reservation", jour.toString())
                .put("dt_clique_reservation", dateHeure(jour, r.optString("clique", null)))
                .put("dt_entree_reservation", dateHeure(jour, r.optString("entree", null)))
                .put("dt_sortie_reservation", dateHeure(jour, r.optString("sortie", null)))
                .put("presence_reservation", r.getInt("presence"))
                .put("surplus_reservation", r.optInt("surplus", 0))
                .put("id_typeabsence_reservation", r.optInt("absence", 0));
    }

    /**
     * Sans heure, l'instant 0 écrit dans le fuseau de la JVM : relu dans ce fuseau, il redonne 0,
     * la valeur « pas d'heure » de l'application.
     */
    private static String dateHeure(LocalDate jour, String heure) {
        if (heure == null) {
            return LocalDateTime.ofInstant(Instant.EPOCH, ZoneId.systemDefault()).format(DATE_HEURE);
        }
        return LocalDateTime.of(jour, LocalTime.parse(heure)).format(DATE_HEURE);
    }

    /**
     * Applique le donnees.zip reçu : fichierJson.txt (PointageUtil.creerJsonReservations) et les
     * photos, gardées pour les téléchargements suivants.
     */
    void recevoir(int idClient, byte[] donneesZip) throws IOException, JSONException {
        JSONObject client = clients.get(idClient);
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(donneesZip))) {
            ZipEntry entree;
            while ((entree = zip.getNextEntry()) != null) {
                byte[] contenu = zip.readAllBytes();
                if ("fichierJson.txt".equals(entree.getName())) {
                    appliquer(client, new JSONObject(new String(contenu, StandardCharsets.UTF_8)));
                } else {
                    photosRecues.computeIfAbsent(idClient, id -> new HashMap<>()).put(entree.getName(), contenu);
                }
            }
        }
    }

    /**
     * Les réservations sont mises à jour par leur id de détail ; celles d'id 0 (ajouts en surplus)
     * sont ajoutées avec de nouveaux ids. Les deletes retirent les réservations de cet id de détail.
     */
    private static void appliquer(JSONObject client, JSONObject json) throws JSONException {
        JSONArray reservations = client.getJSONArray("reservations");
        JSONArray recues = json.getJSONArray("reservations");
        for (int i = 0; i < recues.length(); i++) {
            JSONObject recue = recues.getJSONObject(i);
            int id = recue.getInt("id_reservationdetail_reservation");
            JSONObject r = null;
            if (id == 0) {
                r = new JSONObject()
                        .put("id", maximum(reservations, "id") + 1)
                        .put("id_reservation", maximum(reservations, "id_reservation") + 1);
                reservations.put(r);
            } else {
                for (int j = 0; j < reservations.length(); j++) {
                    if (reservations.getJSONObject(j).getInt("id") == id) {
                        r = reservations.getJSONObject(j);
                    }
                }
            }
            if (r == null) {
                continue;
            }
            r.put("enfant", recue.getInt("id_enfant_reservation"));
            r.put("centre", recue.getInt("id_centre_reservation"));
            r.put("decoupage", recue.getInt("id_decoupagejour_reservation"));
            r.put("type", recue.getInt("id_reservationtype_reservation"));
            r.put("jour", ChronoUnit.DAYS.between(LocalDate.now(), jour(recue.getLong("dt_reservation"))));
            r.put("presence", recue.getInt("presence_reservation"));
            r.put("surplus", recue.getInt("surplus_reservation"));
            r.put("absence", recue.getInt("id_typeabsence_reservation"));
            r.put("hdeb", recue.optDouble("hdeb_reservation", 0));
            r.put("hfin", recue.optDouble("hfin_reservation", 0));
            heure(r, "clique", recue.getLong("dt_clique_reservation"));
            heure(r, "entree", recue.getLong("dt_entree_reservation"));
            heure(r, "sortie", recue.getLong("dt_sortie_reservation"));
        }

        Set<Integer> supprimees = new HashSet<>();
        JSONArray deletes = json.getJSONArray("deletes");
        for (int i = 0; i < deletes.length(); i++) {
            supprimees.add(deletes.getJSONObject(i).getInt("id_reservation_delete"));
        }
        JSONArray restantes = new JSONArray();
        for (int i = 0; i < reservations.length(); i++) {
            if (!supprimees.contains(reservations.getJSONObject(i).getInt("id"))) {
                restantes.put(reservations.getJSONObject(i));
            }
        }
        client.put("reservations", restantes);
    }

    private static int maximum(JSONArray tableau, String cle) throws JSONException {
        int max = 0;
        for (int i = 0; i < tableau.length(); i++) {
            max = Math.max(max, tableau.getJSONObject(i).getInt(cle));
        }
        return max;
    }

    private static LocalDate jour(long millis) {
        return Instant.ofEpochMilli(millis).atZone(ZoneId.systemDefault()).toLocalDate();
    }

    /** Une heure de l'application (millisecondes, 0 = aucune) gardée en "HH:mm:ss". */
    private static void heure(JSONObject r, String cle, long millis) throws JSONException {
        if (millis > 0) {
            r.put(cle, Instant.ofEpochMilli(millis).atZone(ZoneId.systemDefault()).toLocalTime().format(HEURE));
        } else {
            r.remove(cle);
        }
    }

    private static void ajouter(ZipOutputStream zip, String nom, byte[] contenu) throws IOException {
        zip.putNextEntry(new ZipEntry(nom));
        zip.write(contenu);
        zip.closeEntry();
    }

    /** Une image 96×96 d'une couleur unie tirée du nom, en JPEG ou en PNG selon l'extension. */
    private static byte[] image(String nom) throws IOException {
        int rgb = Color.HSBtoRGB((nom.hashCode() & 0xff) / 255f, 0.5f, 0.85f);
        BufferedImage image = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        int[] pixels = new int[96 * 96];
        Arrays.fill(pixels, rgb);
        image.setRGB(0, 0, 96, 96, pixels, 0, 96);
        ByteArrayOutputStream octets = new ByteArrayOutputStream();
        ImageIO.write(image, nom.endsWith(".png") ? "png" : "jpg", octets);
        return octets.toByteArray();
    }

    private static String lire(File fichier) throws IOException {
        return new String(Files.readAllBytes(fichier.toPath()), StandardCharsets.UTF_8);
    }
}
