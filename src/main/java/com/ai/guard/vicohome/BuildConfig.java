package com.ai.guard.vicohome;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.uniview.app.smb.phone.uniarchlife";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "uniarchlife";
  public static final int VERSION_CODE = 100000003;
  public static final String VERSION_NAME = "1.0.3";
  public static final String apiHostUS = "https://api-us.app.example";
  public static final String apiHostCN = "https://api-us.app.example";
  public static final String apiHostEU = "https://api-eu.app.example";
  public static final String apiVersion = "";
  public static final String buildEnv = "prod-k8s";
  public static final boolean showTestFunction = false;
}
