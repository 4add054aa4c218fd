/*
 * Downloads one file from a fixed FTP server into a local directory on a background thread.
 * Callers get the shared instance from getInstence and call downloadFile, which passes the remote
 * path, local directory and file name to a new FtpAsyncTask. The task connects and logs in with
 * the static credentials, then switches to passive binary mode. It lists the file to learn its
 * size and streams it to disk while publishing fractional progress. It returns the written File,
 * or null with errMsg set on any failure.
 */
package com.dorlaria.utils;

import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;

public class FtpUtils {


    /**
     * Lazily created shared instance, built on the first call to getInstence.
     */
    private static FtpUtils ftpUtils;
    private static String Tag = "Ftp";
    private static String hostname = "192.168.175.51";
    private static Integer port = 21;
    private static String username = "ftpuser";
    private static String password = "YOUR_FTP_PASSWORD";

    /**
     * Returns the one shared instance. The second null check inside the class lock keeps two
     * threads that both saw null from each creating one.
     */
    public static FtpUtils getInstence() {
        if (ftpUtils == null) {
            synchronized (FtpUtils.class) {
                if (ftpUtils == null) {
                    ftpUtils = new FtpUtils();
                }
            }
        }
        return ftpUtils;
    }

    /**
     * Returns at once without waiting for the download. Each call starts a fresh task with its own
     * FTP connection.
     */
    public void downloadFile(final String remotePath, final String localDir, final String fileName) {
        new FtpAsyncTask().execute(remotePath, localDir, fileName);
    }

    /**
     * Takes its arguments as remote path, local directory and file name, in that order. Progress
     * is published as a Float fraction of the remote size, and the result is the saved File or
     * null.
     */
    class FtpAsyncTask extends AsyncTask<String, Float, File> {
        /**
         * Holds the text of the last connect, listing, transfer or close failure, and stays empty
         * while nothing has failed.
         */
        private String errMsg = "";

        @Override
        protected File doInBackground(String... arg0) {
            final String remotePath = arg0[0];
            String localDir = arg0[1];
            String fileName = arg0[2];
            FTPClient ftpClient = null;
            InputStream fsInputStream = null;
            FileOutputStream fileOutputStream = null;
            try {
                ftpClient = new FTPClient();
                ftpClient.connect(hostname, port);// 连接FTP服务器
                ftpClient.login(username, password);// 登陆FTP服务器
                // This is the reply to the login command, so a 2xx code means both connect and
                // login succeeded.
                int replyCode = ftpClient.getReplyCode();
                if (!FTPReply.isPositiveCompletion(replyCode)) {
                    ftpClient.disconnect();
                    errMsg = "无法连接到ftp服务器，错误码为：" + replyCode;
                    Log.d(Tag, "无法连接到ftp服务器，错误码为：" + replyCode);
                    return null;
                } else {
                    ftpClient.enterLocalPassiveMode();
                }
                ftpClient.setFileType(FTPClient.BINARY_FILE_TYPE);
                String encoding = "UTF-8";
                // Asks the server to accept UTF-8 file names. If the reply is not 2xx, the path
                // bytes are built in GBK instead.
                if (!FTPReply.isPositiveCompletion(ftpClient.sendCommand("OPTS UTF8", "ON"))) {
                    encoding = "GBK";
                }

                // Encodes the path in the chosen charset, then reads those bytes back as
                // ISO-8859-1 so each byte becomes one char. FTPClient's default control encoding
                // is ISO-8859-1, so the raw bytes reach the server unchanged.
                FTPFile[] files = ftpClient.listFiles(new String(remotePath.getBytes(encoding), "ISO-8859-1"));
                if (files == null || files.length == 0) {
                    errMsg = "远程文件不存在：" + remotePath;
                    Log.d(Tag, errMsg, null);
                    return null;
                }
                // The size of the first listed entry, used only as the divisor for progress.
                long lRemoteSize = files[0].getSize();
                fsInputStream = ftpClient.retrieveFileStream(new String(remotePath.getBytes(encoding), "ISO-8859-1"));
                replyCode = ftpClient.getReplyCode();
                // A transfer that has started answers with a 1xx reply such as 150 rather than
                // 2xx, so a positive preliminary code marks success here.
                if (!FTPReply.isPositivePreliminary(replyCode)) {
                    ftpClient.disconnect();
                    Log.d(Tag, "获取文件信息错误，错误码为：" + replyCode, null);
                    errMsg = "获取文件信息错误，错误码为：" + replyCode;
                    return null;

                }
                File dir = new File(localDir);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                File file = new File(dir, fileName);
                // Opening the stream overwrites any existing file of the same name.
                fileOutputStream = new FileOutputStream(file);
                long offset = 0;
                byte[] bytes = new byte[4096];
                int read = 0;
                while ((read = fsInputStream.read(bytes)) != -1) {
                    offset += read;
                    fileOutputStream.write(bytes, 0, read);
                    // Example: after 4096 of 16384 bytes the published value is 4096 / 16384 =
                    // 0.25.
                    publishProgress(offset * 1.0f / lRemoteSize);
                }
                fileOutputStream.flush();
                ftpClient.logout();
                return file;
            } catch (IOException e) {
                Log.d(Tag, e.getMessage(), null);
                errMsg = e.getMessage();
                return null;
            } finally {
                try {
                    ftpClient.disconnect();
                    if (fsInputStream != null) {
                        fsInputStream.close();
                    }
                    if (fileOutputStream != null) {
                        fileOutputStream.close();
                    }
                } catch (IOException e) {
                    Log.d(Tag, e.getMessage(), null);
                    errMsg = e.getMessage();
                }

            }


        }
    }
}
