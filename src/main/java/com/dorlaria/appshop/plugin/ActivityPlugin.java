/*
 * Cordova plugin through which page script can open native activities, new web windows, an image
 * viewer or other apps, send broadcasts, close the page and read the page's parameters. execute
 * dispatches on the action name and stores the newest CallbackContext in a field, and later
 * replies from sendBroadcast, getActivityParams and onActivityResult go through that field.
 * startActivity uses request code 1000 unless a "requestCode" param overrides it, and web windows
 * use 1001. onActivityResult forwards the "result" extra of an OK result for either code to the
 * page. Several actions cast the host activity to H5Activity, so they need to run inside that
 * activity.
 */
package com.dorlaria.appshop.plugin;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dorlaria.activity.FormImageShowActivity;
import com.dorlaria.appshop.AppLauncher;
import com.dorlaria.appshop.H5Activity;
import com.dorlaria.appshop.H5AppParameter;
import com.dorlaria.mine.ActionConstans;

import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.apache.cordova.PluginResult.Status;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityPlugin extends CordovaPlugin {
    static String TAG = "ActivityPlugin";
    
    public static final String PLUGIN_ACTION_OPEN_APP = "openApp";//打开第三方应用
    
    public static final String PLUGIN_ACTION_CLOSE_APP = "closeApp";//关闭应用
    
    public static final String PLUGIN_ACTION_START_ACTIVITY = "startActivity";
    public static final String PLUGIN_ACTION_OPEN_H5_WINDOW = "openNewWeb";
    public static final String PLUGIN_ACTION_BROADCAST = "sendBroadcast";
    public static final String PLUGIN_ACTION_FINISH = "closeWeb";
    public static final String PLUGIN_ACTION_BROWSE_IMAGES = "browseImages";
    public static final String PLUGIN_ACTION_GET_PARAMS = "getParams";
    public static final int MODAL_REQUEST_NORMAL_REQUEST = 1000;
    public static final int MODAL_REQUEST_WEB_REQUEST = 1001;
    /**
     * Overwritten on each execute call, so any reply, including a late activity result, goes to
     * the most recent call.
     */
    CallbackContext callbackContext = null;

    /**
     * Reset to -1 at the start of every execute, so a startActivity result is matched only if no
     * other action ran in between.
     */
    private int anyActivityRequest;
    /**
     * Scratch value that putExtras fills from a "requestCode" key; 0 means none was given.
     */
    private int currentModalRequest;
    private int webActivityRequest;
    private int contactRequest;

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) {
        PluginResult cmd = new PluginResult(Status.OK, "");
        anyActivityRequest = -1;
        webActivityRequest = -1;
        contactRequest = -1;
        try {
            this.callbackContext = callbackContext;
            if (action.equals(PLUGIN_ACTION_START_ACTIVITY)) {
                // The params object is optional; a missing class name or flag throws
                // JSONException, which is caught below.
                if (args.length() >= 3)
                    this.startActivity(args.getString(0), args.getBoolean(1), args.getJSONObject(2));
                else
                    this.startActivity(args.getString(0), args.getBoolean(1), null);
            } else if (action.equals(PLUGIN_ACTION_OPEN_H5_WINDOW)) {
                JSONObject optionsJSON = null;
                // The first argument must be an object with a "url"; "params" is optional and is
                // handed to the new window.
                if(args != null){
                    optionsJSON = args.getJSONObject(0);
                    String url = optionsJSON.getString("url");
                    webActivityRequest = MODAL_REQUEST_WEB_REQUEST;
                    JSONObject params = null;
                    if (optionsJSON.has("params"))
                        params = optionsJSON.getJSONObject("params");
                    this.startWebApps(url, params);
                }
            } else if (action.equals(PLUGIN_ACTION_BROADCAST)) {
                this.sendBroadcast(args.getString(0), args.getJSONObject(1));
            } else if (action.equals(PLUGIN_ACTION_FINISH)) {
                //关闭当前页面并返回值
                if(args.length() > 0)
                    exitWebApp(args.getJSONObject(0));
            }else if(action.equals(PLUGIN_ACTION_BROWSE_IMAGES)){
            	browseImages(args.getJSONObject(0));
            }
            else if(PLUGIN_ACTION_GET_PARAMS.equalsIgnoreCase(action)){
            	getActivityParams();
            }
            else if(action.equalsIgnoreCase(PLUGIN_ACTION_CLOSE_APP)){
            	exitWebApp(null);
            }
            else if(action.equalsIgnoreCase(PLUGIN_ACTION_OPEN_APP)){
            	openApp(args.getJSONObject(0));
            }
            else {
            	// Returning false tells Cordova that this plugin does not handle the action.
            	return false;
            }
            return true;
        } catch (Exception e) {
            // Any exception, not only a JSON one, is reported as JSON_EXCEPTION.
            cmd = new PluginResult(Status.JSON_EXCEPTION, "JSON Exception");
            callbackContext.sendPluginResult(cmd);
            return false;
        }
    }

    public void startActivity(String classname, boolean returnResult, JSONObject params) {
        try {
            // The class name must be fully qualified; an unknown name is reported to the page as
            // an error.
            Intent intent = new Intent().setClass(this.cordova.getActivity(), Class.forName(classname));
            anyActivityRequest = MODAL_REQUEST_NORMAL_REQUEST;//1000
            // Cleared before putExtras so a "requestCode" param can override 1000, e.g.
            // {"requestCode":7} starts the activity with code 7; a value of 0 cannot override.
            currentModalRequest = 0;
            putExtras(params, intent);
            if (currentModalRequest != 0) {
                anyActivityRequest = currentModalRequest;
        		currentModalRequest = 0;
            }
            // Without returnResult the activity is started plainly and the callback gets no reply.
            if (returnResult)
                this.cordova.startActivityForResult(this, intent, anyActivityRequest);
            else
                this.cordova.getActivity().startActivity(intent);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            callbackContext.error("Class not found: " + classname);
        } catch (JSONException e) {
            // JSON errors are only logged; the page gets no reply.
            e.printStackTrace();
        }
    }

    public void sendBroadcast(String action, JSONObject params) {
        try {
            Intent intent = new Intent(action);
            putExtras(params, intent);
            this.cordova.getActivity().sendBroadcast(intent);
            PluginResult r = new PluginResult(Status.OK, "");
            // Sends an OK result and then also calls success with an empty string.
            callbackContext.sendPluginResult(r);
            callbackContext.success("");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        callbackContext = null;
        super.onDestroy();
    }

    /**
     * Copies each JSON key into an intent extra according to its runtime type; values of other
     * types, such as nested objects, are skipped.
     */
    private void putExtras(JSONObject data, Intent i) throws JSONException {
        if (data != null) {
            Iterator<?> it = data.keys();
            while (it.hasNext()) {
                String key = it.next().toString();
                Object value = data.get(key);

                if (value == null)
                    continue;
                else if (value instanceof Integer)
                    i.putExtra(key, (Integer) value);
                else if (value instanceof String)
                    i.putExtra(key, value.toString());
                else if (value instanceof Long)
                    i.putExtra(key, (Long) value);
                else if (value instanceof Double) {
                    // Doubles are rounded to a long extra, e.g. 2.6 becomes 3.
                    long longValue = Math.round((Double) value);
                    i.putExtra(key, longValue);
                } else if (value instanceof Boolean)
                    i.putExtra(key, (Boolean) value);
                else if (DataTypeUtils.isIntegerArray(value))
                    i.putExtra(key, (Integer[]) value);
                else if (DataTypeUtils.isLongArray(value))
                    i.putExtra(key, (Long[]) value);
                else if (DataTypeUtils.isDoubleArray(value)) {
                    i.putExtra(key, (Double[]) value);
                }
                // "requestCode" is still copied as an extra, and its value is also kept as the
                // request code; a non-numeric value throws JSONException.
                if (key.equals("requestCode"))
                    currentModalRequest = data.getInt(key);
            }
        }
    }

    public void exitWebApp(JSONObject result) {
        // With no result the activity finishes without setting a result, so the caller sees
        // RESULT_CANCELED.
        if(result != null){
            Intent intent = new Intent();
            // Stored as JSON text under "result", the key that onActivityResult reads.
            intent.putExtra("result", result.toString());
            this.cordova.getActivity().setResult(Activity.RESULT_OK, intent);
        }
        this.cordova.getActivity().finish();
    }

    /**
     * @see org.apache.cordova.CordovaPlugin#onActivityResult(int, int, android.content.Intent)
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Accepts the last startActivity code or the web window code; other codes and non-OK
        // results are ignored.
        if (resultCode == Activity.RESULT_OK && (requestCode == anyActivityRequest || requestCode == MODAL_REQUEST_WEB_REQUEST)) {
            if (null != intent && intent.hasExtra("result")) {
                String ret = intent.getStringExtra("result");
                if(ret != null){
                    try {
                        // The result string is sent as an OK result and then again through
                        // success; errors are only logged.
                        PluginResult r = new PluginResult(Status.OK,  ret);
                        callbackContext.sendPluginResult(r);
                        callbackContext.success(ret);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * 在新的网页窗口中打开URL，相对地址按当前页面地址解析
     *
     * @param webUrl
     *            网页URL
     * @param webParams
     *            网页参数
     * @throws Exception
     */
    public void startWebApps(String webUrl, JSONObject webParams) throws Exception {

        Intent it = new Intent();

        if ( !webUrl.startsWith("http://") && !webUrl.startsWith("https://") && !webUrl.startsWith("file:") ) {

            String currentUrl = ((H5Activity)this.cordova.getActivity()).getCurrentUrl();

            URL currentURL = new URL( currentUrl );
            URL fileUrl = new URL( currentURL , webUrl);
            StringBuffer buff = new StringBuffer();
            buff.append( fileUrl.getProtocol() );
            buff.append("://");
            buff.append( fileUrl.getHost() );
            // getPort returns -1 when the URL has no explicit port, so the port is only written
            // when one was given.
            if(fileUrl.getPort() >= 0)
                buff.append(":").append(fileUrl.getPort());

            String path = fileUrl.getPath();
            if( path == null ) {
                it.putExtra("url", buff.toString());
            } else {
                buff.append( path );
                // Query and fragment are trimmed and added only when non-blank; user info of the
                // resolved URL is not copied.
                String query = fileUrl.getQuery();
                if(query != null && query.trim().length() > 0) {
                    buff.append( "?" ).append( query.trim() );
                }
                String ref = fileUrl.getRef();
                if(ref != null && ref.trim().length() > 0) {
                    buff.append( "#" ).append( ref.trim() );
                }
                it.putExtra("url", buff.toString());
            }
        } else {
            it.putExtra("url", webUrl);
        }
        // Passes the current page's srcHisId on to the new window.
        it.putExtra("srcHisId", ((H5Activity)this.cordova.getActivity()).getSrcHisId());

        // The window is opened through an implicit intent, so whichever activity declares
        // ACTION_WEBVIEW receives it.
        it.setAction(ActionConstans.ACTION_WEBVIEW);
        it.addCategory(Intent.CATEGORY_DEFAULT);

        // 加载网页其它数据
        if (webParams != null)
            it.putExtra("webParams", webParams.toString());
        // The result callback is set before starting, so the window's result comes back to this
        // plugin under code 1001.
        this.cordova.setActivityResultCallback(this);
        this.cordova.startActivityForResult(this, it, MODAL_REQUEST_WEB_REQUEST);
    }
    
    private void browseImages(JSONObject params) throws JSONException{
    	Intent intent = new Intent(this.cordova.getActivity(), FormImageShowActivity.class);
    	// The title is optional, but without "images" nothing is opened; in both cases the page
    	// gets no reply.
    	if(params.has("title") && params.get("title") != null){
    		String title = params.getString("title");
    		intent.putExtra("title", title);
    	}
    	if(params.has("images") && params.get("images") != null){
    		// The images value is passed on as text, e.g. a JSON array becomes its JSON string.
    		intent.putExtra("images", params.get("images").toString());
    		this.cordova.getActivity().startActivity(intent);
    	}
    }
    
    private void getActivityParams() throws JSONException {
    	// The page's parameters are turned into JSON through Gson; a null or empty list gives an
    	// empty array.
    	List<H5AppParameter> list = ((H5Activity)this.cordova.getActivity()).getWebParams();
    	JSONArray json = new JSONArray();
    	if(list != null && list.size()>0){
    		Gson gson = new GsonBuilder().create();
    		String jsonStr = gson.toJson(list);
    		json = new JSONArray(jsonStr);
    	}
    	PluginResult r = new PluginResult(Status.OK, json);
		callbackContext.sendPluginResult(r);
		callbackContext.success(json);
    }
    /**
     * H5 插件调用其他手机应用
     * @param params
     * @throws JSONException 
     */
    protected void openApp(JSONObject params) throws JSONException{
    	// A "packagename" that is not a string throws ClassCastException, which execute reports as
    	// JSON_EXCEPTION.
    	if(params.has("packagename") && params.get("packagename") != null){
			String packageName = (String) params.get("packagename");//包名
    	  	String parameter = null;
    		//调用其他应用时是否带入参数
    		if(params.has("parameter") && params.get("parameter") != null){
    			parameter = params.getString("parameter");
    		}
			// The other app is only launched when a non-empty parameter is given.
			if(!TextUtils.isEmpty(parameter)){
				String protocl = "";
	    	  	String[] arraydata = parameter.split("\\?");
	    	  	HashMap<String,String> parameterData = new HashMap<String, String>();
	    	  	protocl = arraydata[0];
	    	  	String params2 = arraydata.length > 1 ? arraydata[1] : "";
	    	  	parameterData.put("parameter",params2);
	    	  	AppLauncher.getInstance().callApp(this.cordova.getActivity(), packageName, parameterData, protocl);
			}
		}
    }
}
