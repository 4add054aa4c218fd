/*
 * Drives FilePickerActivity over Robolectric's external storage. Storage is prepared with a "docs"
 * folder holding report.txt and an empty zz.txt at the top. The tests check that folders are
 * listed before files and that entering a folder shows the path strip. Back climbs one level
 * before it closes the picker, and picking a file finishes with RESULT_OK and its path in the
 * "filePath" extra. The listing is built only after both storage permissions are granted.
 */
package com.dorlaria.filepicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorlaria.R;
import com.dorlaria.TestSupport;
import com.dorlaria.app.VPClient;
import com.dorlaria.sie.app.SIEVPClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;

/** The file picker that UploadPlugin and CameraPlugin open: browse the storage, pick one file. */
@RunWith(RobolectricTestRunner.class)
public class FilePickerActivityTest {

    /**
     * The file a test expects to get back from the picker. It is written with content so it exists
     * as a real file.
     */
    private File picked;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetProcess();
        // Installs SIEVPClient as the client instance and initialises it with the application
        // before any picker is built.
        SIEVPClient.setInstance(new SIEVPClient());
        VPClient.getInstance().init(RuntimeEnvironment.getApplication());
        File dir = new File(Environment.getExternalStorageDirectory(), "docs");
        dir.mkdirs();
        picked = new File(dir, "report.txt");
        FileWriter writer = new FileWriter(picked);
        writer.write("report");
        writer.close();
        // An empty file at the storage root, so the root lists one folder and one file; the
        // permission test counts these two entries.
        new File(Environment.getExternalStorageDirectory(), "zz.txt").createNewFile();
    }

    /**
     * Finds the list row whose File item has the given name and clicks it. Adapter items are File
     * objects. If no row matches, the test fails with an AssertionError naming the file.
     */
    private static void click(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((File) list.getAdapter().getItem(i)).getName().equals(name)) {
                shadowOf(list).performItemClick(i);
                return;
            }
        }
        throw new AssertionError(name + " not listed");
    }

    @Test
    public void browsesIntoAFolderAndReturnsThePickedFile() {
        // setup() runs the activity through create, start and resume, so the listing is filled
        // before the first assertion.
        FilePickerActivity picker = Robolectric.buildActivity(FilePickerActivity.class).setup().get();
        ListView list = (ListView) picker.findViewById(R.id.list_directory);
        RecyclerView strip = (RecyclerView) picker.findViewById(R.id.recycle_file_picker);
        // Folders come before files.
        assertEquals("docs", ((File) list.getAdapter().getItem(0)).getName());
        // At the storage root the path strip is hidden; it becomes visible once the picker is
        // inside a folder.
        assertEquals(View.GONE, strip.getVisibility());

        click(list, "docs");
        assertEquals(View.VISIBLE, strip.getVisibility());
        // Inside docs only report.txt is listed.
        assertEquals(1, list.getAdapter().getCount());

        // Back goes up one folder first, and closes the picker only at the top.
        picker.onBackPressed();
        // Back from inside docs returns to the root instead of finishing the picker, and the strip
        // is hidden again.
        assertFalse(picker.isFinishing());
        assertEquals(View.GONE, strip.getVisibility());
        click(list, "docs");
        click(list, "report.txt");
        // Clicking a file finishes the picker at once, with no confirmation step.
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals(picked.getPath(), shadowOf(picker).getResultIntent().getStringExtra("filePath"));
    }

    @Test
    public void refusedStorageAccessListsNothing() {
        // Both storage permissions are denied, so the picker asks for them on start instead of
        // building the list.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        FilePickerActivity picker = Robolectric.buildActivity(FilePickerActivity.class).setup().get();
        // Both permissions are requested together in one request.
        String[] asked = shadowOf(picker).getLastRequestedPermission().requestedPermissions;
        assertEquals(2, asked.length);
        assertNull(picker.findViewById(R.id.list_directory));

        // One denied entry in the grant results is enough to refuse: a permission_fail toast is
        // shown and there is still no list.
        picker.onRequestPermissionsResult(1, asked,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertEquals(picker.getString(R.string.permission_fail), ShadowToast.getTextOfLatestToast());
        assertNull(picker.findViewById(R.id.list_directory));

        picker.onRequestPermissionsResult(1, asked,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // The list is built after the grant by work posted to the main looper, so the looper is
        // idled before counting. The count is 2: docs and zz.txt.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(2, ((ListView) picker.findViewById(R.id.list_directory)).getAdapter().getCount());
    }

    @Test
    public void backClosesThePickerWhileStorageAccessIsRefused() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        FilePickerActivity picker = Robolectric.buildActivity(FilePickerActivity.class).setup().get();
        // With no list on screen, back closes the picker directly rather than climbing folders.
        picker.onBackPressed();
        assertTrue(picker.isFinishing());
    }
}
