package fr.evroza.pirouetteanimateur.util;

import com.google.common.io.Files;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Lecture et recherche de fichiers sur le stockage.
 */
public class FileUtil {

    /**
     * Contenu du fichier lu en UTF-8.
     */
    public static String getStringFromFile(String filePath) throws IOException {
        return Files.asCharSource(new File(filePath), Charset.forName("UTF-8")).read();
    }

    /**
     * Extension du fichier, sans le point et en minuscules ("pdf" pour ".../vaccins_7.PDF"), ou ""
     * quand le nom n'en a pas.
     */
    public static String fileExt(String path) {
        String nom = new File(path).getName();
        int point = nom.lastIndexOf('.');
        if (point < 0) {
            return "";
        }
        return nom.substring(point + 1).toLowerCase(Locale.ROOT);
    }

    /**
     * Fichiers de dossier dont le nom entier correspond à regex. Un dossier absent ou illisible
     * donne un tableau vide.
     */
    public static File[] listFilesMatching(File dossier, String regex) {
        final Pattern pattern = Pattern.compile(regex);
        File[] fichiers = dossier.listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                return pattern.matcher(file.getName()).matches();
            }
        });
        return fichiers != null ? fichiers : new File[0];
    }
}
