package org.talvavan.layerpainthd;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean(null);
    public static final String APPLICATION_ID = "org.talvavan.layerpaints";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "zero";
    public static final int VERSION_CODE = 1204;
    public static final String VERSION_NAME = "1.11.4";
}
