/*
 * Shows one image whose address comes from the intent, using the PicShowItemActivity viewer, and
 * can offer a save menu item. Saving first checks the storage permissions, asking through an
 * explanation dialog and then the system request. Once the permissions are granted, or on API
 * levels below 23, it writes the loaded bitmap, or the decoded fallback resource, as a JPG into
 * the app's image folder. It then shows a toast with the outcome and asks the media scanner to
 * index the new file. The viewer hooks describe a fixed single image with no title or summary.
 */
package com.dorlaria.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.dorlaria.R;
import com.dorlaria.app.VPClient;
import com.dorlaria.file.FilePathConstants;
import com.dorlaria.file.FileUtils;

import java.util.ArrayList;
import java.util.List;

public class ChatImageShowActivty extends PicShowItemActivity {
    /**
     * Request code for the storage permission request; results carrying any other code are ignored
     * here.
     */
    public static final int REQUEST_PERMISSION_FILE = 0x1234;
    private List<String> urls = new ArrayList<>();
    private String url;
    private int defaultImg;
    /**
     * Set on the first successful-bitmap save and reused afterwards, so later saves from the same
     * screen pass the same name.
     */
    private String fileName;
    private boolean showMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The extras are read before super.onCreate, so getImageUrl and getDefaultImage already
        // return them while the base class is being created.
        url = getIntent().getStringExtra("url");
        // Defaults to -1 when the extra is absent; saveAvatar only decodes the resource when this
        // value is positive.
        defaultImg = getIntent().getIntExtra("defaultImg", -1);
        showMenu = getIntent().getBooleanExtra("showMenu",false);
        super.onCreate(savedInstanceState);
        // The image counter is hidden because getImageCount returns 1.
        text_imgsum.setVisibility(View.GONE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Without showMenu, the base class's menu handling applies and no save item appears.
        if (showMenu) {
            getMenuInflater().inflate(R.menu.menu_save, menu);
            return true;
        } else {
            return super.onCreateOptionsMenu(menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.item_save) {
            checkFilePermission();
        }
        // After starting the save, the base class still receives the selected item.
        return super.onOptionsItemSelected(item);
    }

    protected void checkFilePermission() {
        if (Build.VERSION.SDK_INT >= 23) {
            int permissionExtalStorage = checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
            int permissionWriteExtalStorage = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            final List<String> permissions = new ArrayList<>();

            if (permissionExtalStorage != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }

            if (permissionWriteExtalStorage != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }


            // An empty list means both storage permissions are already granted, so saving starts
            // at once.
            if (!permissions.isEmpty()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.dialog_permission_title));
                builder.setMessage(R.string.permission_file);
                builder.setCancelable(false);
                // The button label is read through the application context held by VPClient.
                builder.setPositiveButton(VPClient.getInstance().
                        getApplicationContext().getString(R.string.sure), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        requestPermissions(permissions.toArray(new String[permissions.size()]),
                                REQUEST_PERMISSION_FILE);
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();
            } else {
                saveAvatar();
            }
        } else {
            saveAvatar();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_PERMISSION_FILE) {
            return;
        }
        // An empty results array, which occurs when the request is interrupted, is treated like a
        // denial and nothing is saved.
        if (grantResults == null || grantResults.length <= 0) {
            return;
        }

        boolean result = true;
        // A single denial blocks saving, and in that case no toast is shown either.
        for (int v : grantResults) {
            if (v == PackageManager.PERMISSION_DENIED) {
                result = false;
                break;
            }
        }
        if (result) {
            saveAvatar();
        }
    }

    private void saveAvatar() {
        // Falls back to the fallback drawable when no bitmap was loaded; with defaultImg at -1
        // there is nothing to decode, and the save fails.
        if (loadedImage == null && defaultImg > 0) {
            loadedImage = BitmapFactory.decodeResource(getResources(), defaultImg);
        }
        if (loadedImage != null) {
            if (TextUtils.isEmpty(fileName)) {
                // The name is the current time in milliseconds followed by .jpg.
                fileName = System.currentTimeMillis() + ".jpg";
            }
            // The returned path is used both for the success toast and for the media scan; an
            // empty or null result counts as failure.
            String fileNames = FileUtils.saveBitmapToFile(FilePathConstants.APP_IMAGE_ROOT_PATH, loadedImage, fileName);
            if (!TextUtils.isEmpty(fileNames)) {
                toast(getString(R.string.save_success, fileNames));
                //通知图库更新
                MediaScannerConnection.scanFile(ChatImageShowActivty.this,new String[]{fileNames},null,null);
            } else {
                toast(getString(R.string.save_fail));
            }
        } else {
            toast(getString(R.string.save_fail));
        }

    }

    /**
     * This screen registers no request handlers.
     */
    @Override
    protected void registerRequestHandler() {
    }

    @Override
    protected int getDefaultImage() {
        return defaultImg;
    }

    @Override
    protected String getImageUrl(int index) {
        // The index is ignored because the viewer holds exactly one image.
        return url;
    }

    @Override
    protected int getImageCount() {
        return 1;
    }

    @Override
    protected String getImageSummary(int index) {
        return null;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Returning false reports the menu click as not handled here.
        return false;
    }

    @Override
    protected String getImageTitle(int index) {
        return null;
    }
}
