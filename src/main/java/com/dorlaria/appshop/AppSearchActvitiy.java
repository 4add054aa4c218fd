/*
 * Loads the MpAppHisV rows once through the ORMLite dao, filtered on MODULE_TYPE when moduleType
 * is given, and builds a text box above a list in code. Every text change runs search, which
 * rebuilds results and the adapter together, so a list row is also an index into results. A tap
 * hands that app to AppLauncher.
 */
package com.dorlaria.appshop;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.j256.ormlite.dao.Dao;
import com.dorlaria.app.VPClient;
import com.dorlaria.beans.gen.MpAppHisV;

import java.util.ArrayList;
import java.util.List;

/**
 * Searches the apps of a module (extra "moduleType") known on this device by name or tag;
 * extra "searchTag" is the starting search text. A tap on a result launches the app.
 */
public class AppSearchActvitiy extends AppCompatActivity {

    /**
     * Stays empty when the query fails, and then every search shows nothing.
     */
    private List<MpAppHisV> apps = new ArrayList<MpAppHisV>();
    /**
     * Kept parallel to the adapter's names: entry i of results is row i of the list.
     */
    private final List<MpAppHisV> results = new ArrayList<MpAppHisV>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String moduleType = getIntent().getStringExtra("moduleType");
        try {
            Dao<MpAppHisV, ?> dao = VPClient.getDao(MpAppHisV.class);
            apps = moduleType == null ? dao.queryForAll() : dao.queryForEq("MODULE_TYPE", moduleType);
        } catch (Exception e) {
            e.printStackTrace();
        }
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        EditText edtSearch = new EditText(this);
        edtSearch.setSingleLine();
        ListView lvResult = new ListView(this);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        lvResult.setAdapter(adapter);
        root.addView(edtSearch);
        // Height 0 with weight 1 lets the list fill the space under the text box.
        root.addView(lvResult, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);

        lvResult.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AppLauncher.getInstance().callApp(AppSearchActvitiy.this, results.get(position));
            }
        });
        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                search(s.toString());
            }
        });
        String searchTag = getIntent().getStringExtra("searchTag");
        edtSearch.setText(searchTag == null ? "" : searchTag);
        // An empty or missing tag lists every app whose name or tags are non-null, because every
        // string contains the empty key.
        search(edtSearch.getText().toString());
    }

    private void search(String text) {
        // Matching is case-insensitive and by substring: the key ab finds Tab Viewer by name, or
        // any app whose tags contain ab.
        String key = text.trim().toLowerCase();
        results.clear();
        adapter.clear();
        for (MpAppHisV app : apps) {
            // An app that matches on both name and tags is still added only once.
            if (contains(app.appName, key) || contains(app.itemTags, key)) {
                results.add(app);
                adapter.add(app.appName);
            }
        }
    }

    private boolean contains(String value, String key) {
        // A null field never matches.
        return value != null && value.toLowerCase().contains(key);
    }
}
