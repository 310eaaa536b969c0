// Tient lieu du serveur de l'organisation (stand-in for the organisation's server) : HTTPS sur 127.0.0.1:443.
package serveur;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONObject;

/**
 * Répond aux trois appels de l'application : connexion/<email>/<mot de passe> (valeurs chiffrées
 * en hexadécimal), downloadv2/<id_client>/<timestamp>/ (le zip des données du client) et
 * reception/<id_client>/<version>/ (le donnees.zip envoyé par l'application).
 */
public class Serveur {

    private static final char[] MOT_DE_PASSE_CLES = "pirouette".toCharArray();
    private static final byte[] CLE = "ev-pirouette-key".getBytes(StandardCharsets.US_ASCII);
    private static final byte[] IV = "ev-pirouette-iv!".getBytes(StandardCharsets.US_ASCII);

    // Les propriétés système sont communes à toute la JVM, donc à tous les chargeurs de classes
    // (un bac à sable Robolectric par configuration) : le serveur ne démarre qu'une fois et
    // reinitialiser() touche le serveur démarré, quel que soit le chargeur qui l'appelle.
    private static final String DEMARRE = "serveur.demarre";
    private static final String GENERATION = "serveur.generation";

    private static Donnees donnees;
    private static String generationChargee;

    /**
     * Démarre le serveur, une seule fois par JVM.
     */
    public static synchronized void demarrer() {
        if (System.getProperty(DEMARRE) != null) {
            return;
        }
        try {
            KeyStore cles = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream("stubs/serveur.p12")) {
                cles.load(in, MOT_DE_PASSE_CLES);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(cles, MOT_DE_PASSE_CLES);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);

            HttpsServer serveur = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            serveur.setHttpsConfigurator(new HttpsConfigurator(ssl));
            serveur.createContext("/api/", Serveur::traiter);
            serveur.start();
        } catch (Exception e) {
            throw new IllegalStateException("Démarrage du serveur impossible", e);
        }
        System.setProperty(DEMARRE, "oui");
    }

    /**
     * Les données sont relues depuis stubs/data avant la requête suivante : ce que la réception a
     * appliqué est perdu.
     */
    public static synchronized void reinitialiser() {
        long generation = Long.parseLong(System.getProperty(GENERATION, "0"));
        System.setProperty(GENERATION, String.valueOf(generation + 1));
    }

    private static synchronized void traiter(HttpExchange echange) throws IOException {
        try {
            String generation = System.getProperty(GENERATION, "0");
            if (donnees == null || !generation.equals(generationChargee)) {
                donnees = new Donnees();
                generationChargee = generation;
            }

            // /api/connexion/<email>/<mdp> donne ["", "api", "connexion", email, mdp]
            String[] morceaux = echange.getRequestURI().getPath().split("/");
            String route = morceaux.length > 2 ? morceaux[2] : "";

            if ("connexion".equals(route) && morceaux.length == 5) {
                connexion(echange, morceaux[3], morceaux[4]);
            } else if ("downloadv2".equals(route) && morceaux.length == 5) {
                byte[] zip = donnees.archive(Integer.parseInt(morceaux[3]));
                if (zip == null) {
                    repondre(echange, 404, "text/plain", "Client inconnu".getBytes(StandardCharsets.UTF_8));
                } else {
                    repondre(echange, 200, "application/zip", zip);
                }
            } else if ("reception".equals(route) && morceaux.length == 5 && "POST".equals(echange.getRequestMethod())) {
                donnees.recevoir(Integer.parseInt(morceaux[3]), echange.getRequestBody().readAllBytes());
                repondre(echange, 200, "text/plain", "OK".getBytes(StandardCharsets.UTF_8));
            } else {
                repondre(echange, 404, "text/plain", "Introuvable".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            repondre(echange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            echange.close();
        }
    }

    private static void connexion(HttpExchange echange, String emailHex, String motDePasseHex) throws IOException {
        JSONObject utilisateur = null;
        try {
            utilisateur = donnees.utilisateur(dechiffrer(emailHex), dechiffrer(motDePasseHex));
        } catch (Exception e) {
            // Une valeur qui ne se déchiffre pas vaut des identifiants faux.
        }
        if (utilisateur == null) {
            String erreur = "{\"erreur\":\"Identifiant ou mot de passe incorrect\"}";
            repondre(echange, 401, "application/json; charset=utf-8", erreur.getBytes(StandardCharsets.UTF_8));
        } else {
            repondre(echange, 200, "application/json; charset=utf-8", utilisateur.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void repondre(HttpExchange echange, int code, String type, byte[] corps) throws IOException {
        echange.getResponseHeaders().set("Content-Type", type);
        echange.sendResponseHeaders(code, corps.length);
        try (OutputStream out = echange.getResponseBody()) {
            out.write(corps);
        }
    }

    /**
     * AES/CBC/PKCS5Padding comme util.MCrypt : texte UTF-8 chiffré, rendu en hexadécimal minuscule.
     */
    static String chiffrer(String texte) throws Exception {
        byte[] octets = chiffreur(Cipher.ENCRYPT_MODE).doFinal(texte.getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : octets) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    static String dechiffrer(String hex) throws Exception {
        byte[] octets = new byte[hex.length() / 2];
        for (int i = 0; i < octets.length; i++) {
            octets[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return new String(chiffreur(Cipher.DECRYPT_MODE).doFinal(octets), StandardCharsets.UTF_8);
    }

    private static Cipher chiffreur(int mode) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(CLE, "AES"), new IvParameterSpec(IV));
        return cipher;
    }
}
