/*
 * Sends a local file as a chat upload. toSendFile checks the path and queues the file at once when
 * it is within the size limit; a larger file first needs confirmation through a dialog.
 * sendFileMsg turns the path into a file entity and hands it to the upload queue.
 */
package com.dorlaria.utils;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.dorlaria.R;
import com.dorlaria.app.VPClient;
import com.dorlaria.beans.gen.MpPhysicalFiles;
import com.dorlaria.chat.manager.VPIMClient;
import com.dorlaria.db.ClientIdGen;
import com.dorlaria.file.UploadQueueMgr;
import com.dorlaria.widget.PublicDialog;

import java.io.File;

public class FileUploadUtil {
    public static final String UploadFileSourceCode_CHAT = "UPLOADFILE";
    /**
     * 5 × 1024 × 1024 = 5,242,880 bytes. A file of exactly that size is still sent without the
     * dialog, since the test is strictly greater than.
     */
    private static long limitFileSize = 5 * 1024 * 1024;

    public static void toSendFile(final String filePath, final Context context){
        if(filePath == null || !new File(filePath).exists()){
            Toast.makeText(context, context.getString(R.string.itb_file_select_error), Toast.LENGTH_SHORT).show();
            return;
        }
        if(new File(filePath).length() > limitFileSize){
            showUploadFileDialog(filePath, context);
        }else{
            sendFileMsg(filePath);
        }
    }

    protected static void showUploadFileDialog(final String filePath, final Context context) {
        if(filePath == null || !new File(filePath).exists()){
            Toast.makeText(context, context.getString(R.string.itb_file_select_error), Toast.LENGTH_SHORT).show();
            return;
        }
        File file = new File(filePath);
        final PublicDialog publicDialog = new PublicDialog(context);
        publicDialog.setTitle(context.getString(R.string.dialog_title));
        // The size is shown in whole megabytes by integer division, so 7,500,000 bytes appears as
        // 7.
        publicDialog.setContent(String.format(context.getString(R.string.dialog_itb_file_limit_size),file.length()/1024/1024));
        // Only the left button is given an action, and that action queues the file.
        publicDialog.setLeftButton(context.getString(R.string.dialog_sure));
        publicDialog.setLeftButtonClick(new PublicDialog.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendFileMsg(filePath);
            }
        });
        publicDialog.showDialog();
    }

    /**
     * Rechecks the file because it may have vanished while the dialog was open. The entity is
     * built with source code UPLOADFILE, type "FILE" and a client id generated from the user id. A
     * null entity is silently dropped, and fileId is set to 0 before queuing.
     */
    private static void sendFileMsg(String filePath){
        if(filePath == null || !new File(filePath).exists()){
            return;
        }
        MpPhysicalFiles fileEntity = VPIMClient.getInstance().getDefaultUploadFile(filePath,UploadFileSourceCode_CHAT,"FILE", ClientIdGen.genIdByUserAndPrefix(VPClient.getUserId()),VPClient.getUserId());
        if(fileEntity != null){
            fileEntity.fileId = 0l;
            UploadQueueMgr.getIntance().addPendingFile(fileEntity);
        }
    }

}
