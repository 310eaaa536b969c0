package fr.evroza.pirouetteanimateur;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "fr.evroza.pirouetteanimateur";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 38;
  public static final String VERSION_NAME = "2.6.6";
  // Fields from build type: release
  public static final boolean DECHIFFRER_DONNEES = true;
  public static final String BASE_API_URL = "https://adminv2.example/api/";
  public static final String PATH_DOWNLOAD = "downloadv2/%d/%d/";
  public static final String PATH_ENVOI = "reception/%d/%s/";
  public static final String PATH_LOGIN = "connexion/%s/%s";
  public static final String URL_PLAY_STORE = "http://market.android.com/details?id=fr.evroza.pirouetteanimateur";
}
