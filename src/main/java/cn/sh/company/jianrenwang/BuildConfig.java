package cn.sh.company.jianrenwang;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "cn.sh.company.jianrenwang";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "prod";
  public static final int VERSION_CODE = 651;
  public static final String VERSION_NAME = "6.5.1";
  public static final boolean SHOW_LOG = false;
  public static final int IM_SKD_APP_ID = 0;
  public static final String BASE_IMAGE_PATH = "https://images.example/";
  public static final String HTTP_BASE = "https://app.example";
}
