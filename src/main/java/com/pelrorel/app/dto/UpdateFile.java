/*
 * A mutable holder for one update package, filled through its setters and printed whole by
 * toString. rawVersionStr and link have setters but no getters, so code outside can see them only
 * through toString.
 */
package com.pelrorel.app.dto;

/**
 * One update package found in the download listing.
 */
public class UpdateFile {
    private String version;
    private String releaseTime;
    private String fileName;
    private String rawVersionStr;
    private String link;
    /**
     * A long, so a size beyond the int range still fits; it stays 0 until set.
     */
    private long length;
    /**
     * Defaults to false, so a package counts as optional unless forceUpdate is set.
     */
    private boolean forceUpdate;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getReleaseTime() {
        return releaseTime;
    }

    public void setReleaseTime(String releaseTime) {
        this.releaseTime = releaseTime;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setRawVersionStr(String rawVersionStr) {
        this.rawVersionStr = rawVersionStr;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public long getLength() {
        return length;
    }

    public void setLength(long length) {
        this.length = length;
    }

    public boolean isForceUpdate() {
        return forceUpdate;
    }

    public void setForceUpdate(boolean forceUpdate) {
        this.forceUpdate = forceUpdate;
    }

    @Override
    public String toString() {
        // Lists every field, including the two that have no getter.
        return "UpdateFile{version='" + version + "', releaseTime='" + releaseTime + "', fileName='" + fileName
                + "', rawVersionStr='" + rawVersionStr + "', link='" + link + "', length=" + length
                + ", forceUpdate=" + forceUpdate + '}';
    }
}
