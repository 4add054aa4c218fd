/*
 * Lets the user pick one of the entity tables listed in the "install" XML resource and upload all
 * of that table's rows as JSON. onCreate parses the resource into entity class names and shows
 * them in a list. A tap selects a table, and the upload button loads that class's DAO, reads every
 * row, serialises them with Gson and sends request 104. The outcome is reported by toast through
 * the handlers registered for request 104.
 */
package com.dorlaria.appshop;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.j256.ormlite.dao.Dao;
import com.dorlaria.R;
import com.dorlaria.activity.BaseActivity;
import com.dorlaria.app.VPClient;
import com.dorlaria.beans.gen.MpMsgHis;
import com.dorlaria.request.RequestErrorEvent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class UploadSQLLiteData extends BaseActivity {

    private List<String> tables;
    private String currentTableName;
    private TextView txt_upload;

    @Override
    protected void registerRequestHandler() {
        // Maps the completion and error of request 104 to the handler methods by name.
        requestCompleteListener.put(104, "afterLoadData");

        requestErrorListener.put(104, "onUploadError");
    }

    public void afterLoadData(HashMap<String, Object> data) {
        // Success is judged only by whether the "errCode" key is present, not by its value.
        if (data != null && data.containsKey("errCode")) {
            toast(getString(R.string.uploadsqlitelist_upload_success));

        } else {
            toast(getString(R.string.uploadsqlitelist_upload_fail));
        }
    }

    public void onUploadError(RequestErrorEvent event) {
        toast(getString(R.string.uploadsqlitelist_upload_fail));
    }

    private XmlResourceParser loadDDLXML(String ddlName) {
        Context context = VPClient.getInstance().getApplicationContext();
        // Resolves the resource by name at runtime; getIdentifier returns 0 when no such resource
        // exists, and then null is returned.
        int res = context.getResources().getIdentifier(ddlName, "xml", VPClient.getInstance().getApplicationContext().getPackageName());
        if (res > 0) {
            return VPClient.getInstance().getApplicationContext().getResources().getXml(res);
        }
        return null;
    }

    private  List<String> parseNewInstallConfig(XmlResourceParser xml) throws XmlPullParserException, IOException {

        List<String> tables = new ArrayList<String>();
        // Starting from -1 makes the first pass match no case and only advance to the first real
        // event.
        int eventType = -1;
        while (eventType != XmlPullParser.END_DOCUMENT) {
            String name;

            switch (eventType) {
                // Start document
                case XmlPullParser.START_DOCUMENT:
                    break;

                // Start tag
                case XmlPullParser.START_TAG:
                    name = xml.getName();
                    if ("TABLE".equalsIgnoreCase(name)){
                        // Each TABLE tag, matched case-insensitively, adds its entityClass
                        // attribute, which is null when the attribute is absent.
                        tables.add(xml.getAttributeValue(null, "entityClass"));
                    }
                    break;

                // End tag
                case XmlPullParser.END_TAG:
                    break;
            }

            // Get next event
            eventType = xml.next();
        }

        // Close
        xml.close();

        return tables;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sqllite_upload);

        XmlResourceParser ddl = loadDDLXML("install");
        try {

            // If parsing fails, tables stays null.
            tables = parseNewInstallConfig(ddl);
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        txt_upload = (TextView) findViewById(R.id.txt_upload);

        ListView listView = (ListView) findViewById(R.id.listview);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the same list the adapter was built from, in XML order.
                currentTableName = tables.get(position);
                String title = String.format(getString(R.string.uploadsqlitelist_upload_table), currentTableName);
                txt_upload.setText(title);
            }
        });
        listView.setAdapter(new ArrayAdapter(this, android.R.layout.simple_list_item_1, tables.toArray(new String[tables.size()])));

        View btnUpload = findViewById(R.id.btn_upload);
        btnUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uploadSQLData();
            }
        });
    }

    private void uploadSQLData() {

        // A table must be selected before uploading.
        if (currentTableName == null || currentTableName.length() == 0) {
            toast(getString(R.string.uploadsqlitelist_upload_error_null));
            return;
        }

        try {

            // The stored name must be a fully qualified class name, which is what the entityClass
            // attribute supplies.
            Dao<?, ?> dao = VPClient.getDao(Class.forName(currentTableName));
            List<?> dataList = dao.queryForAll();

            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
            String data = gson.toJson(dataList);

            // Example: "a.b.Foo" gives "Foo"; a name without a dot gives lastIndexOf -1, so the
            // whole name is kept.
            String shortClazzName = currentTableName.substring(currentTableName.lastIndexOf(".") + 1);
            // The serialised rows travel under the "token" key.
            VPClient.sendRequest(104, new Object[]{"userId", VPClient.getUserId()
                    , "osName", "ANDROID", "table", shortClazzName, "token", data});

        } catch(Exception ex) {
            ex.printStackTrace();
            toast(getString(R.string.uploadsqlitelist_upload_fail));
        }
    }

    @Override
    public boolean handlePushMsg(List<MpMsgHis> msg) {
        // Returning false means this screen does not handle push messages.
        return false;
    }
}
