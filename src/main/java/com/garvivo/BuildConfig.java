package com.garvivo;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.garvivo";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "full";
  public static final int VERSION_CODE = 2020500763;
  public static final String VERSION_NAME = "7.149.0";
  public static final String API_ENV = "PROD";
  public static final String AUTHV2_CDN = "https://cdn-auth.example/production_enable_authv2.json";
  public static final String AUTHV2_TEMP_SIGN_IN_CDN = "https://cdn-auth.example/production_enable_temp_sign_in_v2.json";
  public static final String AUTH_WEB_REACT_ROUTE = "https://accounts.example";
  public static final String CDIP_ROUTE = "https://analytics.example/v4/receive/json";
  public static final String MOBILE_API_ROUTE = "https://mobile.example";
  public static final String MOBILE_AUTH_ROUTE = "https://mobile-auth.example";
  public static final String PLAID_ENV = "production";
  public static final boolean IS_HERMES_ENABLED = true;
  public static final boolean IS_NEW_ARCHITECTURE_ENABLED = false;
}
