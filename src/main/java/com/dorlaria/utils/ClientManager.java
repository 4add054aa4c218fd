/*
 * Chooses the app's VPClient implementation from configuration. getClientTypeDataFromXml reads the
 * res/xml resource named client_type and builds one ClientType per <client-type> element from its
 * type and class attributes. initDefaultType then instantiates, by reflection, each entry whose
 * type is "VPClient". It installs that instance as the VPClient singleton and calls init(context)
 * on it.
 */
package com.dorlaria.utils;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.text.TextUtils;

import com.dorlaria.app.VPClient;
import com.dorlaria.beans.ClientType;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

/**
 * 对各种不同平台的app配置
 */

public class ClientManager {

    public static final String FILE_CLIENT = "client_type";


    /**
     * If several entries have type "VPClient", each replaces the previous one and is initialised,
     * so the last one wins. A class that cannot be loaded, instantiated or cast is printed and
     * skipped, and the earlier singleton stays in place.
     */
    public void initDefaultType(Context context) {
        List<ClientType> clientTypes = getClientTypeDataFromXml(context, FILE_CLIENT);
        if (clientTypes != null && clientTypes.size() > 0) {
            for (int i = 0; i < clientTypes.size(); i++) {
                if (clientTypes.get(i).getType().equalsIgnoreCase("VPClient")) {
                    try {
                        VPClient instance = (VPClient) Class.forName(clientTypes.get(i).getClassName()).newInstance();
                        VPClient.setInstance(instance);
                        VPClient.getInstance().init(context);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        }

    }

    /**
     * Returns null for a null context or an empty name, and an empty list when the resource is not
     * found. On a parse error it returns the entries collected before the failure.
     */
    public List<ClientType> getClientTypeDataFromXml(Context context,String fileName) {
        if (context != null && !TextUtils.isEmpty(fileName)) {
            List<ClientType> clientTypes = new ArrayList<ClientType>();
            XmlResourceParser parser = null;
            try {
                parser = loadDDLXML(context, fileName);
                if (parser != null) {
                    // Starting at -1 means the first pass matches neither branch and only advances
                    // the parser past the start of the document.
                    int eventType = -1;
                    ClientType clientType = new ClientType();
                    while (eventType != XmlResourceParser.END_DOCUMENT) {
                        if(eventType == XmlResourceParser.START_TAG){
                            if (parser.getName().equals("client-type")) {
                                String type = parser.getAttributeValue(null, "type");
                                String className = parser.getAttributeValue(null, "class");
                                clientType.setType(type);
                                clientType.setClassName(className);
                            }
                        }else if(eventType == XmlResourceParser.END_TAG){
                            if(parser.getName().equals("client-type")){
                                // Attributes are captured at the start tag. The object is added at
                                // the end tag and then replaced, so each element yields its own
                                // ClientType.
                                clientTypes.add(clientType);
                                clientType = new ClientType();
                            }
                        }
                        eventType = parser.next();
                    }
                }
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (parser != null) {
                    parser.close();
                }
            }
            return clientTypes;
        }
        return null;
    }




    private XmlResourceParser loadDDLXML(Context context,String fileName) {
        // getIdentifier returns 0 when no xml resource has that name, which yields null.
        int id = context.getResources().getIdentifier(fileName, "xml", context.getPackageName());
        if (id > 0) {
            return context.getResources().getXml(id);
        }
        return null;
    }
}
