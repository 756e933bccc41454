/*
 * Stand-in for the Landi EPT API's UpdateInfo: one system module that must be updated, with the
 * version installed and the version the API needs (filled in by VersionTools).
 */
package com.landicorp.android.eptapi.dependence;

public class UpdateInfo {
    private String updateModule;
    private String systemVersion;
    private String updateVersion;

    public void setUpdateModule(String updateModule) {
        this.updateModule = updateModule;
    }

    public void setSystemVersion(String systemVersion) {
        this.systemVersion = systemVersion;
    }

    public void setUpdateVersion(String updateVersion) {
        this.updateVersion = updateVersion;
    }
}
