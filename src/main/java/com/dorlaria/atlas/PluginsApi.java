/*
 * Carries toast requests across the default EventBus as JSON strings. showToast first makes sure
 * the singleton exists, because its constructor is what registers the subscriber. It then posts an
 * object holding a type and a content. handleEventRequest receives every posted String on the main
 * thread, parses it and passes it to handleJsonControlle. That method shows a short toast with the
 * application context when the type equals "toast".
 */
package com.dorlaria.atlas;

import android.widget.Toast;

import com.tencent.mm.opensdk.utils.Log;
import com.dorlaria.app.VPClient;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class PluginsApi {

    public static final String TAG = "PluginsApi";

//    广播Event
    //toast消息
    public static final String TYPE_TOAST = "toast";

    public static String EXTRA_TYPE = "extra_type";

    public static String EXTRA_CONTENT = "extra_content";


    private static PluginsApi api;


    /**
     * The instance is created lazily (at the latest by showToast), and the constructor registers it
     * on the default bus.
     */
    public static synchronized PluginsApi getInstance(){
        if(api == null) {
            api = new PluginsApi();
        }

        return api;
    }


    private PluginsApi(){
        // EventBus throws if the same subscriber registers twice, so this check keeps construction
        // from failing when the object is already on the bus.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleEventRequest(String str) {

        try {
            // Any String posted on the default bus reaches this handler. One that is not a JSON
            // object is caught below and printed, and it is still logged afterwards.
            JSONObject jsonObject = new JSONObject(str);

            handleJsonControlle(jsonObject);

        } catch (JSONException e) {
            e.printStackTrace();

        }

        Log.i(TAG, "收到广播内容:" + str);
    }


    public void handleJsonControlle(JSONObject jsonObject) throws JSONException {

        if (jsonObject.has(EXTRA_TYPE)) {

            String type = jsonObject.getString(EXTRA_TYPE);
            // When the content key is missing, this empty string is kept, so a toast with no text
            // is still shown.
            String content = "";
            if (jsonObject.has(EXTRA_CONTENT)) {
                content = jsonObject.getString(EXTRA_CONTENT);
            }

            if(TYPE_TOAST.equals(type)) {

                Toast.makeText(VPClient.getInstance().getApplicationContext(), content, Toast.LENGTH_SHORT).show();

            }
        }
    }

    public static void showToast(String toastContent){

        // Without an instance nothing is subscribed to String, so this call must come before the
        // post or the event reaches no handler.
        getInstance();
        try {
            JSONObject object = new JSONObject();
            object.put(EXTRA_TYPE, TYPE_TOAST);
            object.put(EXTRA_CONTENT, toastContent);

            EventBus.getDefault().post(object.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }



}
