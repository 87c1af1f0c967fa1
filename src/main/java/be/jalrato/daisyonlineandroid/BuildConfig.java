package be.jalrato.daisyonlineandroid;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.onlinedaisy.android.anderslezen";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "anderslezen";
  public static final String SERVER = "anderslezen";
  public static final int VERSION_CODE = 512150000;
  public static final String VERSION_NAME = "5.12.15";
  public static final Integer CONCURRENT_DOWNLOAD_LIMIT = 10;
  public static final String TELNETRO_API_KEY = "";
  public static final String TELNETRO_API_SECRET = "";
}
