package com.draneza.blockpuzzle.gem.block;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.draneza.blockpuzzle.gem.block";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 24010301;
  public static final String VERSION_NAME = "2.0";
}
