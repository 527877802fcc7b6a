/*
 * Four-part version number (sync, major, minor, patch) that parses from and prints to a V-prefixed
 * dotted string, and orders versions part by part.
 */
package com.pelrorel.app.dto;

import android.annotation.SuppressLint;
import android.support.annotation.NonNull;

public class Version implements Comparable<Version> {

    public static Version fromString(String versionStr) {
        String[] tokens = versionStr.replaceFirst("[Vv]", "").split("\\.");
        if (tokens.length < 4) {
            return new Version(0, 0, 0, 1);
        }
        return new Version(
                Integer.parseInt(tokens[0]),
                Integer.parseInt(tokens[1]),
                Integer.parseInt(tokens[2]),
                Integer.parseInt(tokens[3])
        );
    }

    private final int syncVersion;
    private final int majorVersion;
    private final int minorVersion;
    private final int patchVersion;

    public Version(int syncVersion, int majorVersion, int minorVersion, int patchVersion) {
        this.syncVersion = syncVersion;
        this.majorVersion = majorVersion;
        this.minorVersion = minorVersion;
        this.patchVersion = patchVersion;
    }

    public int getMajorVersion() {
        return majorVersion;
    }

    public int getSyncVersion() {
        return syncVersion;
    }

    public int getMinorVersion() {
        return minorVersion;
    }

    public int getPatchVersion() {
        return patchVersion;
    }

    @Override
    public int compareTo(@NonNull Version target) {
        int ret = this.syncVersion - target.syncVersion;
        if (ret == 0) {
            ret = this.majorVersion - target.majorVersion;
            if (ret == 0) {
                ret = this.minorVersion - target.minorVersion;
                if (ret == 0) {
                    ret = this.patchVersion - target.patchVersion;
                }
            }
        }
        return ret;
    }

    @Override
    @SuppressLint("DefaultLocale")
    public String toString() {
        // Prints the same V-prefixed four-part form that fromString reads back.
        return String.format("V%d.%d.%d.%d", syncVersion, majorVersion, minorVersion, patchVersion);
    }
}
