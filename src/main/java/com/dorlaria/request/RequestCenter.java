package com.dorlaria.request;

import android.content.Context;
import android.content.res.XmlResourceParser;

import org.xmlpull.v1.XmlPullParser;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Maps request types to their executors. The mapping comes from the app's res/xml request
 * definitions: a root element &lt;requests&gt; holding
 * &lt;request key="1" executor="com.dorlaria.request.smom.RequestEntryPoint"/&gt; entries. Other
 * xml files are skipped. One executor instance serves all the keys of its class.
 */
public class RequestCenter {

    private static RequestCenter instance;

    private Map<Integer, IRequestExecutor> executors = new ConcurrentHashMap<Integer, IRequestExecutor>();

    public static synchronized RequestCenter getInstance() {
        if (instance == null) {
            instance = new RequestCenter();
        }
        return instance;
    }

    /**
     * Reads every xml resource whose id is a field of rXmlClass (the app's R.xml).
     */
    public void registerReuqstHandler(Context context, Class<?> rXmlClass) throws Exception {
        HashMap<String, IRequestExecutor> byClass = new HashMap<String, IRequestExecutor>();
        for (Field field : rXmlClass.getFields()) {
            XmlResourceParser parser = context.getResources().getXml(field.getInt(null));
            try {
                int event = parser.next();
                while (event != XmlPullParser.START_TAG && event != XmlPullParser.END_DOCUMENT) {
                    event = parser.next();
                }
                if (event == XmlPullParser.END_DOCUMENT || !"requests".equals(parser.getName())) {
                    continue;
                }
                while ((event = parser.next()) != XmlPullParser.END_DOCUMENT) {
                    if (event != XmlPullParser.START_TAG || !"request".equals(parser.getName())) {
                        continue;
                    }
                    String className = parser.getAttributeValue(null, "executor");
                    IRequestExecutor executor = byClass.get(className);
                    if (executor == null) {
                        executor = (IRequestExecutor) Class.forName(className).newInstance();
                        byClass.put(className, executor);
                    }
                    executors.put(Integer.parseInt(parser.getAttributeValue(null, "key")), executor);
                }
            } finally {
                parser.close();
            }
        }
    }

    public IRequestExecutor getExecutor(int what) {
        return executors.get(what);
    }
}
