/*
 * Lets the user browse external storage from its root and pick a single file. Tapping a folder
 * pushes it onto a history stack and lists it, and tapping a file hands its absolute path to the
 * delegate. Each listing refills the shared items list that the adapter reads, then reports the
 * title and history to the delegate. onBackPressed_ pops the stack, and once it returns true the
 * hosting activity closes the picker. setDelegate must be called before the view is created,
 * because the first listing already calls the delegate.
 */
package com.dorlaria.filepicker;

import android.os.Bundle;
import android.os.Environment;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dorlaria.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 描述：列出一个目录下的文件夹和文件，点文件夹进入，点文件把路径交给delegate
 */
public class DirectoryFragment extends Fragment {

    /**
     * Callbacks to the hosting activity; this fragment calls only didSelectFiles,
     * updateFileHistory and updateToolBarName.
     */
    public interface DocumentSelectActivityDelegate {
        void startDocumentSelectActivity();

        void didSelectFiles(DirectoryFragment fragment, ArrayList<String> files);

        void updateFileHistory(List<HistoryEntry> history);

        void updateToolBarName(String name);
    }

    private DocumentSelectActivityDelegate delegate;
    /** 从根目录往下已进入的目录，最后一项为当前目录；为空时在根目录 */
    private final ArrayList<HistoryEntry> history = new ArrayList<>();
    /**
     * Entries of the folder on screen, in display order; the adapter and the click handler both
     * index into it by list position.
     */
    private final ArrayList<File> items = new ArrayList<>();
    private File rootDir;
    private ListView listView;
    private ListAdapter listAdapter;

    public void setDelegate(DocumentSelectActivityDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_directory, container, false);
        listView = (ListView) view.findViewById(R.id.list_directory);
        listView.setEmptyView(view.findViewById(R.id.tv_directory_empty));
        listAdapter = new ListAdapter();
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                File file = items.get(position);
                if (file.isDirectory()) {
                    // The entry is pushed before showDir, so the history the delegate receives
                    // already ends with the folder being opened.
                    history.add(new HistoryEntry(file, file.getName()));
                    showDir(file, file.getName());
                } else {
                    // Only one file is ever selected, wrapped in a list to fit the delegate's
                    // signature.
                    ArrayList<String> files = new ArrayList<>();
                    files.add(file.getAbsolutePath());
                    delegate.didSelectFiles(DirectoryFragment.this, files);
                }
            }
        });
        // The root itself is never put in history; an empty history stands for it.
        rootDir = Environment.getExternalStorageDirectory();
        showDir(rootDir, getString(R.string.filepicker_storage));
        return view;
    }

    /**
     * 列出目录内容：文件夹在前，再按名称排序
     */
    private void showDir(File dir, String title) {
        items.clear();
        // listFiles returns null when the folder cannot be read, which leaves the list empty and
        // shows the empty view.
        File[] files = dir.listFiles();
        if (files != null) {
            items.addAll(Arrays.asList(files));
            Collections.sort(items, new Comparator<File>() {
                @Override
                public int compare(File f1, File f2) {
                    // Folders sort before files, and within each group names compare ignoring
                    // case, so "b.txt" comes after "A.txt".
                    if (f1.isDirectory() != f2.isDirectory()) {
                        return f1.isDirectory() ? -1 : 1;
                    }
                    return f1.getName().compareToIgnoreCase(f2.getName());
                }
            });
        }
        listAdapter.notifyDataSetChanged();
        // Scrolls back to the top so a newly opened folder does not keep the previous folder's
        // scroll position.
        listView.setSelection(0);
        delegate.updateToolBarName(title);
        delegate.updateFileHistory(history);
    }

    /**
     * 返回上一级目录；已在根目录时返回true，由Activity关闭
     */
    public boolean onBackPressed_() {
        if (history.isEmpty()) {
            return true;
        }
        // Drops the current folder, then lists again the previous entry, or the root when none is
        // left, with its original title.
        history.remove(history.size() - 1);
        if (history.isEmpty()) {
            showDir(rootDir, getString(R.string.filepicker_storage));
        } else {
            HistoryEntry entry = history.get(history.size() - 1);
            showDir(entry.dir, entry.title);
        }
        // false tells the caller that the back press was used for navigation.
        return false;
    }

    public void onFragmentDestroy() {
        history.clear();
        items.clear();
    }

    private class ListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_directory, parent, false);
            }
            // A folder shows a fixed label in the info line, and a file shows its size formatted
            // by the platform.
            File file = items.get(position);
            ((TextView) convertView.findViewById(R.id.tv_directory_name)).setText(file.getName());
            ((TextView) convertView.findViewById(R.id.tv_directory_info)).setText(file.isDirectory()
                    ? getString(R.string.filepicker_folder) : Formatter.formatFileSize(parent.getContext(), file.length()));
            return convertView;
        }
    }
}
