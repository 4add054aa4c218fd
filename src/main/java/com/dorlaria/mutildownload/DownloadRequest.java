/*
 * Immutable description of one download, built with Builder: the source URL, plus the folder and
 * name of the file to write.
 */
package com.dorlaria.mutildownload;

import java.io.File;

/**
 * What to download and where to save it: folder/fileName.
 */
public class DownloadRequest {

    private final String url;
    private final File folder;
    private final String fileName;

    private DownloadRequest(String url, File folder, String fileName) {
        this.url = url;
        this.folder = folder;
        this.fileName = fileName;
    }

    public String getUrl() {
        return url;
    }

    public File getFolder() {
        return folder;
    }

    public String getFileName() {
        return fileName;
    }

    /**
     * Setters return the builder so calls can be chained, e.g. new
     * Builder().setUrl(u).setFolder(dir).setFileName(name).build().
     */
    public static class Builder {
        private String url;
        private File folder;
        private String fileName;

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        public Builder setFolder(File folder) {
            this.folder = folder;
            return this;
        }

        public Builder setFileName(String fileName) {
            this.fileName = fileName;
            return this;
        }

        /**
         * Copies the fields as set, without checks, so any field that was never set stays null.
         */
        public DownloadRequest build() {
            return new DownloadRequest(url, folder, fileName);
        }
    }
}
