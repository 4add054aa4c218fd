/*
 * Runs on the network thread as RequestCall's parse step. It streams the response body into the
 * destination file, posts one progress update per read to the main-thread handler, and returns the
 * finished File.
 */
package com.dorlaria.okhttp.callback;

import com.dorlaria.okhttp.OkHttpUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import okhttp3.Response;

/**
 * Saves the response body as destFileDir/destFileName, reporting progress as a fraction of 1.
 */
public abstract class FileCallBack extends Callback<File> {

    private final String destFileDir;
    private final String destFileName;

    public FileCallBack(String destFileDir, String destFileName) {
        this.destFileDir = destFileDir;
        this.destFileName = destFileName;
    }

    @Override
    public File parseNetworkResponse(Response response, final int id) throws Exception {
        // contentLength is -1 when the length is unknown, which makes every progress value 0.
        final long total = response.body().contentLength();
        File dir = new File(destFileDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(dir, destFileName);
        InputStream is = response.body().byteStream();
        FileOutputStream fos = new FileOutputStream(file);
        try {
            byte[] buf = new byte[8192];
            long sum = 0;
            int len;
            while ((len = is.read(buf)) != -1) {
                fos.write(buf, 0, len);
                sum += len;
                // Copied to a final local so each posted Runnable keeps the count at its own read;
                // if the first read fills the 8192-byte buffer and total is 16384, it reports 0.5.
                final long done = sum;
                OkHttpUtils.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        inProgress(total > 0 ? done * 1.0f / total : 0f, total, id, done);
                    }
                });
            }
            fos.flush();
        } finally {
            fos.close();
            is.close();
        }
        return file;
    }
}
