/*
 * Deletes the hybrid-app files kept on disk and copies the current user's database out to external
 * storage. Zip packages are looked up in the temporary root, either by history id or by package
 * name. Unpacked app folders sit under the hybrid root, named by history id. delAllFile and
 * delFolder call each other to empty nested directories and then remove them. handleDb stands
 * apart and shares no state with the deletion methods.
 */
package com.dorlaria.utils;

import android.content.Context;

import com.dorlaria.app.VPClient;
import com.dorlaria.beans.gen.MpAppHisV;
import com.dorlaria.file.FilePathConstants;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class FileHandleUtil {

    /**
     * Empties everything below the all-files root. The root directory itself is kept, because only
     * delAllFile is called here and not delFolder.
     */
    public static void deleteAllFile(){
        String oldRootPath = FilePathConstants.HYBRIDROOTPATH_ALLFILE;
        delAllFile(oldRootPath);
    }
    /**
     * 删除压缩包文件
     */
    public static void deleteZie(MpAppHisV appHis){
        String oldRootPath = FilePathConstants.HYBRIDROOTPATH_TMP;
        // The zip name is the history id plus ".zip", so history id 42 becomes "42.zip". It is
        // appended straight to the temporary root path, with no separator added in between.
        String fileName = oldRootPath + appHis.appHisId+".zip";
        File file = new File(fileName);
        if (!file.exists()) {
            return;
        } else {
            file.delete();
        }
    }

    public static void deleteZieByName(MpAppHisV appHis){
        String oldRootPath = FilePathConstants.HYBRIDROOTPATH_TMP;
        // Unlike deleteZie, the package name is used as the file name as it stands, with no
        // extension added.
        String fileName = oldRootPath + appHis.packageName;
        File file = new File(fileName);
        if (!file.exists()) {
            return;
        } else {
            file.delete();
        }
    }
    /**
     * 清除包与文件夹
     */
    public static void deleteZieAndFile(MpAppHisV appHis){
        String oldRootPath = FilePathConstants.HYBRIDROOTPATH_TMP;
        String fileName = oldRootPath + appHis.appHisId+".zip";
        String newRootPath = FilePathConstants.HYBRIDROOTPATH + appHis.appHisId;
        File file = new File(fileName);
        if (file.exists()) {
            file.delete();
        }
        // The zip is already gone after an install; the app's folder is emptied either way (the folder itself stays).
        FileHandleUtil.delAllFile(newRootPath);
    }

    /**
     * Deletes every plain file below path and recurses into each subdirectory, emptying it with a
     * recursive call and then removing it through delFolder. Returns false for a missing path or a
     * non-directory. Returns true only when at least one subdirectory was found, so a directory
     * holding only files yields false even though those files are deleted.
     */
    public static boolean delAllFile(String path) {
        boolean flag = false;
        File file = new File(path);
        if (!file.exists()) {
            return false;
        }
        if (!file.isDirectory()) {
            return false;
        }
        String[] tempList = file.list();
        File temp = null;
        for (int i = 0; i < tempList.length; i++) {
            // The separator is added only when path lacks a trailing one, so the isFile and
            // isDirectory checks see a well-formed child path.
            if (path.endsWith(File.separator)) {
                temp = new File(path + tempList[i]);
            } else {
                temp = new File(path + File.separator + tempList[i]);
            }
            if (temp.isFile()) {
                temp.delete();
            }
            if (temp.isDirectory()) {
                delAllFile(path + "/" + tempList[i]);
                // delFolder runs delAllFile again on the now-empty folder before removing it,
                // since File.delete fails on a directory that still has entries.
                delFolder(path + "/" + tempList[i]);
                flag = true;
            }
        }
        return flag;
    }

    public static void delFolder(String folderPath) {
        try {
            delAllFile(folderPath);
            String filePath = folderPath.toString();
            java.io.File myFilePath = new java.io.File(filePath);
            myFilePath.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 把本地db文件复制到外部存储
     * (the app's own folder there, not the shared storage)
     */
    public static void handleDb(Context mContext){
        String dbname = "vp_"+VPClient.getUserId()+".db";
        File db1 = mContext.getDatabasePath(dbname);
        String uploadPath = mContext.getExternalFilesDir(null) + "/vplus";
        File fileTemp = new File(uploadPath);
        if (!fileTemp.exists()) {
            fileTemp.mkdirs();
        }
        FileOutputStream fos = null;
        FileInputStream fis = null;
        try {
            File f = new File(uploadPath + "/" + dbname);
            // deleteOnExit only registers the copy for removal when the VM exits normally.
            // createNewFile does nothing if the file already exists.
            f.deleteOnExit();
            f.createNewFile();
            fos = new FileOutputStream(f);
            fis = new FileInputStream(db1);
            byte[] a = new byte[128];
            int size = 0;
            while (true) {
                // read returns -1 at end of file, which ends the loop. A short final chunk, for
                // example 60 bytes, is written with its exact size.
                size = fis.read(a, 0, 128);
                if (size > 0) {
                    fos.write(a, 0, size);
                } else {
                    break;
                }
            }
            fos.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Each stream is closed in its own try, so a failure closing the output still lets the
            // input be closed.
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (fis != null) {
                    fis.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
