package com.dorlaria.file;

import com.dorlaria.request.UrlConstants;

/**
 * Upload server address; the upload services sit on the MP interface host.
 */
public class UploadConstants {
    public static String REMOTE_HOST = UrlConstants.MP_HOST;
}
