/*
 * Lets the user browse storage and pick a file, returning its path to the calling activity.
 * onCreate binds the views and calls checkPermission, and the browser is built in initFileData
 * only once read and write storage access is granted, either at once or in
 * onRequestPermissionsResult. initFileData puts a DirectoryFragment into the container and a
 * horizontal RecyclerView of history entries whose adapter shares listHistory. The fragment
 * reports through its delegate: history changes refill listHistory in place, and a chosen file
 * ends the activity with RESULT_OK and a filePath extra. Back presses go to the fragment first.
 */
package com.dorlaria.filepicker;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorlaria.R;
import com.dorlaria.activity.BaseActivity;
import com.dorlaria.adapter.FilePickerRecyclerAdapter;
import com.dorlaria.interfaces.IRecycleItemClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：文件选择
 *
 */
public class FilePickerActivity extends BaseActivity {

    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    public final int REQUEST_CODE_SOME_FEATURES_PERMISSIONS = 1;
    private RecyclerView recyclerView;
    private FragmentManager fragmentManager = null;
    private FragmentTransaction fragmentTransaction = null;
    /**
     * Backing list for the history adapter, which holds this same reference, so it is cleared and
     * refilled rather than replaced.
     */
    protected List<HistoryEntry> listHistory = new ArrayList<>();
    private FilePickerRecyclerAdapter adapter;
    private DirectoryFragment mDirectoryFragment;
    private View viewDivider;

    @Override
    protected void registerRequestHandler() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_picker);
        createCenterTitle(getString(R.string.filepicker_title));
        recyclerView = (RecyclerView) findViewById(R.id.recycle_file_picker);
        viewDivider = findViewById(R.id.divider_file_picker);
        checkPermission();
    }

    /**
     * Runs only after storage access is available; until then no fragment exists and
     * mDirectoryFragment stays null.
     */
    protected void initFileData() {
        fragmentManager = getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        mDirectoryFragment = new DirectoryFragment();
        mDirectoryFragment.setDelegate(new DirectoryFragment.DocumentSelectActivityDelegate() {
            @Override
            public void startDocumentSelectActivity() {
            }

            @Override
            public void didSelectFiles(DirectoryFragment fragment, ArrayList<String> files) {
                selectFile(files);
            }

            @Override
            public void updateFileHistory(List<HistoryEntry> history) {
                // A null history leaves the list empty, which hides the history row below.
                listHistory.clear();
                if (history != null) {
                    listHistory.addAll(history);
                }
                if (adapter != null)
                    adapter.notifyDataSetChanged();
                if (history != null && history.size() > 0) {
                    // Scrolls to the newest, last entry: with three entries this targets position
                    // 2.
                    recyclerView.smoothScrollToPosition(listHistory.size() - 1);
                    recyclerView.setVisibility(View.VISIBLE);
                    viewDivider.setVisibility(View.VISIBLE);
                } else {
                    recyclerView.setVisibility(View.GONE);
                    viewDivider.setVisibility(View.GONE);
                }
            }

            @Override
            public void updateToolBarName(String name) {
            }
        });
        // Replaces whatever is in fragment_container and tags the fragment with its toString
        // value; the commit is carried out asynchronously.
        fragmentTransaction.replace(R.id.fragment_container, mDirectoryFragment, "" + mDirectoryFragment.toString());
        fragmentTransaction.commit();
        // The fresh list must be made before initRecycleView, because the delegate above reads
        // this field when called; swapping the two steps would leave the adapter on a list the
        // delegate no longer updates.
        listHistory = new ArrayList<>();
        initRecycleView();
        // History stays hidden until the fragment reports at least one entry.
        recyclerView.setVisibility(View.GONE);
        viewDivider.setVisibility(View.GONE);
    }

    protected void initRecycleView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // Horizontal and not reversed, so the first entry sits at the start and the newest at the
        // end.
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        layoutManager.setReverseLayout(false);
        adapter = new FilePickerRecyclerAdapter(this, listHistory, mItemClickListener);
        recyclerView.setAdapter(adapter);
    }

    protected IRecycleItemClickListener mItemClickListener = new IRecycleItemClickListener() {
        @Override
        public void onItemClick(View view, int position, Object object) {
        }

        @Override
        public void onItemLongClick(View view, int position, Object object) {

        }
    };

    @Override
    protected void onDestroy() {
        // Null when storage access was never granted, since the fragment is only made in
        // initFileData.
        if (mDirectoryFragment != null) {
            mDirectoryFragment.onFragmentDestroy();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The activity closes when the fragment's onBackPressed_ returns true. If no fragment
        // was created, back closes the activity.
        if (mDirectoryFragment == null || mDirectoryFragment.onBackPressed_()) {
            super.onBackPressed();
        }
    }

    /**
     * Only the first path is returned: for [a, b] the result carries a. A null or empty list
     * leaves the activity open.
     */
    private void selectFile(ArrayList<String> files) {
        if (files != null && files.size() > 0) {
            String file = files.get(0);
            Intent intent = new Intent();
            intent.putExtra("filePath", file);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    protected void checkPermission() {
        // Runtime checks apply from API 23; on older versions the browser is set up straight away.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int hasReadPermission = checkSelfPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE);
            int hasWritePermission = checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
            List<String> permissions = new ArrayList<>();

            // Only missing permissions are requested: with read granted and write missing, the
            // array holds just the write permission.
            if (hasReadPermission != PackageManager.PERMISSION_GRANTED) {
                permissions.add(android.Manifest.permission.READ_EXTERNAL_STORAGE);
            }
            if (hasWritePermission != PackageManager.PERMISSION_GRANTED) {
                permissions.add(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if (!permissions.isEmpty()) {
                String[] params = permissions.toArray(new String[permissions.size()]);//将list转成数组
                requestPermissions(params, REQUEST_CODE_SOME_FEATURES_PERMISSIONS);
            } else {
                initFileData();
            }
        } else {
            initFileData();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Counts granted entries; the browser is built only when every requested permission was
        // granted.
        int result = 0;
        switch (requestCode) {
            case REQUEST_CODE_SOME_FEATURES_PERMISSIONS:

                for (int index = 0; index < permissions.length; index++) {
                    if (grantResults[index] == PackageManager.PERMISSION_GRANTED) {
                        result++;
                    }
                }
                break;
        }

        // Two requested and one granted gives 1, not 2, so only the toast appears; checkPermission
        // runs again only from onCreate.
        if (result == permissions.length) {
            initFileData();
        } else {
            Toast.makeText(this, getString(R.string.permission_fail), Toast.LENGTH_SHORT).show();
        }
    }
}
