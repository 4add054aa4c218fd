/*
 * Carries the failure message and the underlying exception to CallBack.onFailed.
 */
package com.dorlaria.mutildownload;

/**
 * Why a download failed.
 */
public class DownloadException extends Exception {

    public DownloadException(String message, Throwable cause) {
        super(message, cause);
    }
}
