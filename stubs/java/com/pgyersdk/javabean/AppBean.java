// A stand-in for the Pgyer update SDK's com.pgyersdk.javabean.AppBean, which is not served.
package com.pgyersdk.javabean;

/**
 * A published version: its release note, version name and download address.
 */
public class AppBean {
    private String releaseNote;
    private String versionName;
    private String downloadURL;

    public AppBean(String releaseNote, String versionName, String downloadURL) {
        this.releaseNote = releaseNote;
        this.versionName = versionName;
        this.downloadURL = downloadURL;
    }

    public String getReleaseNote() {
        return releaseNote;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getDownloadURL() {
        return downloadURL;
    }
}
