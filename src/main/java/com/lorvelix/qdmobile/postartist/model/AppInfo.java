package com.lorvelix.qdmobile.postartist.model;

/**
 * Version check answer: is_upgrade 1 means a newer version exists, force_upgrade 1 that it must
 * be installed.
 */
public class AppInfo {

    public int is_upgrade;
    public int force_upgrade;
    public String description;
    public String download_url;
    public String app_version;

    @Override
    public String toString() {
        return "AppInfo{is_upgrade=" + is_upgrade + ", force_upgrade=" + force_upgrade
                + ", description='" + description + "', download_url='" + download_url
                + "', app_version='" + app_version + "'}";
    }
}
