package cc.velleza.zhongxing.s520watch;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "cc.velleza.zhongxing.s520watch";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "mainBase";
  public static final int VERSION_CODE = 36;
  public static final String VERSION_NAME = "v1.3.5";
  public static final String Apk_Alias = "ChildWatch";
  public static final String ForgetPassword_MinVersion = "v1.3.1";
}
