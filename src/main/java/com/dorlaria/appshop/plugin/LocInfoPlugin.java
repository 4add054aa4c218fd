/*
 * Cordova plugin that reports the device position to the page. queryLoc reads the needGps and
 * needAddress flags and checks the GPS and network providers. When a required provider is off, it
 * shows a dialog that can open the system location settings, then starts or restarts a shared
 * LocationClient either way. The listener sends the first non-null fix through the most recent
 * callbackContext and stops the client. The other actions are accepted but do nothing, and
 * onActivityResult only turns a POI result into a reply.
 */
package com.dorlaria.appshop.plugin;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.widget.Toast;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.dorlaria.R;
import com.dorlaria.appshop.H5Activity;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocInfoPlugin extends CordovaPlugin {
	
	/** 查询位置信息 **/
    public final static String PLUGIN_ACTION_LOCATION = "queryLoc";
    /** 设置标注点 **/
    public final static String PLUGIN_ACTION_MARK = "setPoints";
    /** 选择POI **/
    public final static String PLUGIN_ACTION_POI = "selectPOI";
    /** 显示路径 **/
    public final static String PLUGIN_ACTION_PATH = "showPath";
    /** 地址导航 **/
    public final static String PLUGIN_ACTION_NAVIGATION = "navigation";
    
    /**
     * Set on each queryLoc; doLoc reads it to turn on GPS.
     */
    private boolean needGps;
    
    /**
     * Set on each queryLoc; the listener reads it before reporting.
     */
    private boolean needAddress;
    
    /**
     * Holds only the most recent call's context, so a fix that arrives late answers whichever call
     * came last.
     */
    CallbackContext callbackContext = null;
    
    /**
     * Request code used when opening system settings; onActivityResult acts only on
     * MODAL_RESULT_POI.
     */
    public final static int MODAL_RESULT_SETTING = 1000;
    
    public final static int MODAL_RESULT_POI = 1001;
    
    
    /**
     * Created lazily by the first doLoc and reused by every later query.
     */
    private LocationClient mLocClient;
    /**
     * A single listener instance, registered once when the client is created.
     */
    private PluginLocationListenner myListener = new PluginLocationListenner();

    /**
     * Executes the request.
     *
     * @param action            The action to execute.
     * @param args              JSONArry of arguments for the plugin.
     * @param callbackContext   The callback id used when calling back into JavaScript.
     * @return                  False if the arguments could not be parsed, true otherwise.
     */
    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) {
    	this.callbackContext = callbackContext;
        try {
        	if (action.equalsIgnoreCase(PLUGIN_ACTION_LOCATION)) {
            	// The options object is optional; without it both flags stay false.
            	JSONObject arg = (args.length() > 0) ? args.getJSONObject(0) : null;
        		location(arg);
            }else if (action.equalsIgnoreCase(PLUGIN_ACTION_MARK)) {
                mark(args);
            } else if (action.equalsIgnoreCase(PLUGIN_ACTION_POI)) {
            	selectPOI(args);
            } else if(action.equalsIgnoreCase(PLUGIN_ACTION_PATH)) {
            	showPath(args);
            }else if(action.equalsIgnoreCase(PLUGIN_ACTION_NAVIGATION)) {
            	navigation(args);
            }else if(action.equalsIgnoreCase(PLUGIN_ACTION_NAVIGATION)) {
            	navigation(args);
            } else {
            	// Unknown actions return false, as does a JSONException.
            	return false;
            }
            // Returns true at once; the location itself arrives later through the listener.
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    /**
     * 定位
     */
    public void location(JSONObject obj) throws JSONException {
    	// Both flags are reset on each call so options from an earlier query do not carry over.
    	needGps = false;
        needAddress = false;
    	if (obj != null) {
    		if(obj.has("needGps")){
            	// A value that is not boolean throws JSONException, which makes execute return
            	// false.
            	needGps = obj.getBoolean("needGps");
            }
            if (obj.has("needAddress")) {
            	needAddress = obj.getBoolean("needAddress");
            }
		}
        LocationManager locationManager = (LocationManager)cordova.getActivity().getSystemService(Context.LOCATION_SERVICE);
        boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        // GPS required but off takes the first dialog; otherwise, if both providers are off, the
        // second one is shown. A dialog does not stop the doLoc call below.
        if (needGps && !gps) {
			final H5Activity mActivity = (H5Activity) cordova.getActivity();
			mActivity.showTipDialog(
					mActivity.getResources().getString(R.string.tip_title),
					mActivity.getResources().getString(R.string.no_gps_tip),
					mActivity.getResources().getString(R.string.shop_confirm_tip),
					mActivity.getResources().getString(R.string.shop_cancel_tip),
					new H5Activity.DialogCallback() {
								@Override
								public void onDialogButtonClick(int buttonIndex, String text) {
									// Index 0 is the confirm button, which opens settings; any
									// other button shows a toast.
									if (buttonIndex == 0) {
										openLocSetting();
									} else {
										Toast.makeText(
												cordova.getActivity(),
        										cordova.getActivity().getResources().getString(R.string.no_gps_error),
												Toast.LENGTH_LONG).show();
									}
								}
					});			
        } else if(!gps && !network){
        	final H5Activity mActivity = (H5Activity) cordova.getActivity();
			mActivity.showTipDialog(
					mActivity.getResources().getString(R.string.tip_title),
					mActivity.getResources().getString(R.string.no_loc_tip),
					mActivity.getResources().getString(R.string.shop_confirm_tip),
					mActivity.getResources().getString(R.string.shop_cancel_tip),
					new H5Activity.DialogCallback() {
								@Override
								public void onDialogButtonClick(int buttonIndex, String text) {
									if (buttonIndex == 0) {
										openLocSetting();
									} else {
										Toast.makeText(
												cordova.getActivity(),
										cordova.getActivity().getResources().getString(R.string.no_loc_error),
												Toast.LENGTH_LONG).show();
									}
								}
					});	
        } 
		// Runs whether or not a dialog was shown, so a fix can still arrive from whichever
		// provider is available.
		doLoc();       
    } 
    
    private void doLoc() {
    	// The first call builds the client with a 1000 ms scan span. Later calls can only switch
    	// GPS on, never off, in the stored option.
    	if (mLocClient == null) {
    		mLocClient = new LocationClient(cordova.getActivity());
    		LocationClientOption option = getDefaultLocation(1000, needGps);
        	mLocClient.setLocOption(option);
        	mLocClient.registerLocationListener(myListener);
		} else {
			LocationClientOption option = mLocClient.getLocOption();
        	if (needGps) {
				option.setOpenGps(true);
			}
		}
        // A running client is restarted so the new query gets a fresh fix.
        if (!mLocClient.isStarted()) {
        	 mLocClient.start();
		}else{
			mLocClient.restart();
		}
    }
    
    /**
     * scanSpan is in milliseconds; results use coordinate type bd09ll and include address,
     * description and POI list.
     */
    private LocationClientOption getDefaultLocation(int scanSpan, boolean isOpenGps) {
    	LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式为高精度
		option.setCoorType("bd09ll");// 设置返回的定位结果坐标系
		option.setScanSpan(scanSpan);// 设置发起定位请求的间隔
		option.setIsNeedAddress(true);// 设置需要地址信息
		option.setOpenGps(isOpenGps); // 设置是否使用gps
		option.setLocationNotify(false);// 设置是否当gps有效时按照1S1次频率输出GPS结果
		option.setIsNeedLocationDescribe(true);// 设置需要位置语义化结果，可以在BDLocation.getLocationDescribe里得到
		option.setIsNeedLocationPoiList(true);// 设置需要POI结果，可以在BDLocation.getPoiList里得到
		option.setIgnoreKillProcess(false);// 设置在stop的时候杀死定位进程
		option.SetIgnoreCacheException(false);// 设置收集CRASH信息
		option.setEnableSimulateGps(false);// 设置过滤gps仿真结果
		option.setWifiCacheTimeOut(10000);
		return option;
    }
    
    /**
     * Opens the location-source settings screen, falling back to the general settings screen if no
     * activity handles the first; any other failure is only printed.
     */
    private void openLocSetting() {
    	
    	Intent intent = new Intent();
    	intent.setAction(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			cordova.startActivityForResult(this, intent, MODAL_RESULT_SETTING);
		} catch(ActivityNotFoundException ex) {
			intent.setAction(android.provider.Settings.ACTION_SETTINGS);
			try {
				this.cordova.startActivityForResult(this, intent, MODAL_RESULT_SETTING);
			} catch(Exception e) {
				e.printStackTrace();				
			}			
		}
	}
    
    /**
     * 设置标注点（目前无处理）
     * 
     * @param array 座标数组
     */
    public void mark(JSONArray array) {
    	if (array != null && array.length() > 0) {
    		
		}
    }
    
    /**
     * 地址导航
     * @param array 数组格式
     */
    public void navigation(JSONArray array) throws JSONException {
    	
    }
    /**
     * 选择POI
     */
    public void selectPOI(JSONArray array) {
    	
    }
    
    public void showPath(JSONArray array) {
    	
    }
    
    /**
     * 完成定位 success调用
     */
    private void completeLoc(String address, String province, String city, String district, String street, double longitude, double latitude){
		JSONObject obj = new JSONObject();
		try {
			obj.put("address", address);
			obj.put("province", province);
			obj.put("city", city);
			obj.put("district", district);
			obj.put("street", street);
			obj.put("longitude", longitude);
			obj.put("latitude", latitude);
			PluginResult  r = new PluginResult(PluginResult.Status.OK, obj);
			callbackContext.sendPluginResult(r);
			callbackContext.success(obj);			
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    

	private void completePOI(String address, String city, double longitude, double latitude) {
		JSONObject obj = new JSONObject();
		try {
			// A longitude or latitude of exactly 0 counts as no result: e.g. 0 and 30.5 sends
			// placeholder name and uid set to the no_data text instead of an address.
			if (longitude != 0 && latitude !=0) {
				obj.put("address", address);
				obj.put("city", city);
				obj.put("longitude", longitude);
				obj.put("latitude", latitude);
			} else {
				obj.put("name", this.cordova.getActivity().getString(R.string.no_data));
				obj.put("uid",  this.cordova.getActivity().getString(R.string.no_data));
			}
			PluginResult  r = new PluginResult(PluginResult.Status.OK, obj);
			callbackContext.sendPluginResult(r);
			callbackContext.success(obj);			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // -1 is Activity.RESULT_OK; extras that are absent default to 0, which leads completePOI
        // to the placeholder branch.
        if (resultCode == -1) {
        	if(requestCode == MODAL_RESULT_POI){
        		if (intent != null) {
        			completePOI(intent.getStringExtra("address"), 
        					intent.getStringExtra("city"), 
        					intent.getDoubleExtra("longitude", 0),
        					intent.getDoubleExtra("latitude", 0));
				}
        	}
        }
    }
    
    /**
     * Called by the location client for each fix. A null fix sends nothing and leaves the client
     * running.
     */
    private class PluginLocationListenner extends BDAbstractLocationListener{
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location != null) {
	            if (needAddress && location.getAddress() != null) {
	            	completeLoc(location.getAddrStr(),
							location.getProvince(),
							location.getCity(),
							location.getDistrict(),
							location.getStreet(),
							location.getLongitude(),
							location.getLatitude()
					);
				}else{
					completeLoc(location.getAddrStr(),
							location.getProvince(),
							location.getCity(),
							location.getDistrict(),
							location.getStreet(),
							location.getLongitude(),
							location.getLatitude()
					);
				}
				// Stopping after the first fix means only one result is sent per query despite the
				// 1000 ms scan span; the next queryLoc starts the client again.
				mLocClient.stop();
	            
	        }
		}
    }
}
