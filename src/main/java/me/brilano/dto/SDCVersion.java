/*
 * Holds the version string the cloud server reports as latest and decides whether it is newer than
 * the installed one.
 */
package me.brilano.dto;

/**
 * The latest version offered by the cloud server (GET /version/latest).
 */
public class SDCVersion {

    private String version;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * Compares the dotted versions number by number; a missing number counts as 0, so "1.2.1" is
     * newer than "1.2" and "1.10" is newer than "1.9".
     */
    public boolean newerThan(String current) {
        // Both strings are trimmed and split on dots, and each part must parse as an int, so a
        // part such as "2-beta" makes Integer.parseInt throw NumberFormatException.
        String[] latestParts = version.trim().split("\\.");
        String[] currentParts = current.trim().split("\\.");
        for (int i = 0; i < Math.max(latestParts.length, currentParts.length); i++) {
            int latest = i < latestParts.length ? Integer.parseInt(latestParts[i]) : 0;
            int installed = i < currentParts.length ? Integer.parseInt(currentParts[i]) : 0;
            if (latest != installed) {
                return latest > installed;
            }
        }
        // All parts are equal, e.g. "1.2" against "1.2.0", so the latest version does not count as
        // newer.
        return false;
    }

    @Override
    public String toString() {
        return "SDCVersion[version='" + version + "']";
    }
}
