/*
 * Permission request identifiers for audio and location, plus the pair of location permissions to
 * request together.
 */
package com.pelrorel.app.constants;

import android.Manifest;

public final class PermsConstants {
    /**
     * 权限-音频
     */
    public static final int AUDIO = 1;
    /**
     * 权限-定位
     */
    public static final int LOCATION = 2;

    /**
     * 定位的权限
     */
    public static final String[] LOCATION_PERMS = new String[]{
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION
    };
}
