package seltator.hayr;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "seltator.hayr";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 7;
  public static final String VERSION_NAME = "1.7";
  public static final String HOSTNAME = "https://api.example/";
  public static final Boolean debug = false;
  public static final String server = "live";
  public static final String ver = "v1";
}
