/*
 * Immutable result of an update check: an optional update file plus a force-update flag.
 */
package com.pelrorel.app.dto;

public class CheckUpdateResult {
    private final UpdateFile updateFile;
    private final boolean forceUpdate;

    public CheckUpdateResult(UpdateFile updateFile, boolean forceUpdate) {
        this.updateFile = updateFile;
        this.forceUpdate = forceUpdate;
    }

    public UpdateFile getUpdateFile() {
        return updateFile;
    }

    public boolean isForceUpdate() {
        return forceUpdate;
    }

    /**
     * Presence of an update depends only on the file being non-null; the force flag is stored even
     * when there is no file.
     */
    public boolean hasUpdate() {
        return updateFile != null;
    }
}
