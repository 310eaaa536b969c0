package fr.evroza.pirouetteanimateur.util;

import java.nio.charset.Charset;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import timber.log.Timber;

/**
 * Chiffrement partagé avec le serveur : AES/CBC/PKCS5Padding, clé et IV ASCII de 16 octets. Le
 * texte chiffré circule en hexadécimal minuscule (bytesToHex), dans les URLs comme dans les
 * fichiers que le serveur chiffre.
 */
public class MCrypt {

    private static final String IV = "ev-pirouette-iv!";
    private static final String SECRET_KEY = "ev-pirouette-key";

    private final IvParameterSpec ivspec;
    private final SecretKeySpec keyspec;
    private Cipher cipher;

    public MCrypt() {
        ivspec = new IvParameterSpec(IV.getBytes(Charset.forName("US-ASCII")));
        keyspec = new SecretKeySpec(SECRET_KEY.getBytes(Charset.forName("US-ASCII")), "AES");
        try {
            cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        } catch (NoSuchAlgorithmException | NoSuchPaddingException e) {
            Timber.e(e, "Can't get cipher");
        }
    }

    /**
     * Chiffre le texte en UTF-8 et retourne les octets chiffrés.
     */
    public byte[] encrypt(String text) throws Exception {
        cipher.init(Cipher.ENCRYPT_MODE, keyspec, ivspec);
        return cipher.doFinal(text.getBytes(Charset.forName("UTF-8")));
    }

    /**
     * Déchiffre un texte hexadécimal (espaces et retours en bord ignorés) et retourne les octets
     * en clair.
     */
    public byte[] decrypt(String code) throws Exception {
        cipher.init(Cipher.DECRYPT_MODE, keyspec, ivspec);
        return cipher.doFinal(hexToBytes(code.trim()));
    }

    /**
     * Octets en hexadécimal minuscule, deux caractères par octet.
     */
    public static String bytesToHex(byte[] data) {
        StringBuilder hex = new StringBuilder(data.length * 2);
        for (byte b : data) {
            hex.append(Character.forDigit((b >> 4) & 0xF, 16));
            hex.append(Character.forDigit(b & 0xF, 16));
        }
        return hex.toString();
    }

    private static byte[] hexToBytes(String hex) {
        byte[] data = new byte[hex.length() / 2];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return data;
    }
}
