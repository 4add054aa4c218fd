/*
 * Loads Wi-Fi settings from the server and connects the device to one of them. queryAllWifiInfo
 * sends request 1241. The reply arrives on the main thread through EventBus, and toParseWifiData
 * makes sure Wi-Fi is on, waiting DELAY_TIME_OPEN_WIFI ms after switching it on.
 * checkAvailableWifiConfig then either just writes the configurations, if the device is already on
 * Wi-Fi, or scans, keeps the visible networks that match the list, strongest first, and asks the
 * user before connecting to the strongest. Each instance registers with EventBus when built, and
 * release unregisters it and clears the shared singleton field, so the next getInstance asks
 * VPClient again.
 */
package com.dorlaria.manager;

import android.content.Context;
import android.content.DialogInterface;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Handler;

import androidx.appcompat.app.AlertDialog;

import com.dorlaria.R;
import com.dorlaria.app.VPClient;
import com.dorlaria.plugin.beans.gen.MpWifi;
import com.dorlaria.request.RequestCompleteEvent;
import com.dorlaria.utils.NetworkUtils;
import com.dorlaria.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 用于 WiFi 自动连接
 */
public class WifiAutoConnectManager {

	/**
	 * Taken from the application context, so it does not hold on to any activity.
	 */
	protected WifiManager mWifiManager;
	
	/**
	 * Milliseconds to wait after asking Wi-Fi to switch on before the radio is used.
	 */
	protected final int DELAY_TIME_OPEN_WIFI = 3000;
	
	/**
	 * volatile so the double-checked read in getInstance sees a fully published reference.
	 */
	private volatile static WifiAutoConnectManager wifiAutoConnectManager = null;
	
	
	/**
	 * Registers this object with EventBus at most once, so a repeated registration cannot occur.
	 */
	public WifiAutoConnectManager() {
		// 增加 EventBus的注册
		if(!EventBus.getDefault().isRegistered(this)){
			EventBus.getDefault().register(this);
		}
		
		mWifiManager = (WifiManager) VPClient.getInstance()
				.getApplicationContext()
				.getSystemService(Context.WIFI_SERVICE);
	}

	/**
	 * Double-checked lazy lookup. The instance is taken from VPClient, not built here, and is null
	 * again after release until this is called.
	 */
	public static WifiAutoConnectManager getInstance(){
		if (wifiAutoConnectManager == null) {  
			synchronized (AppUpgradeManager.class) {  
				if (wifiAutoConnectManager == null) {  
					wifiAutoConnectManager = VPClient.getInstance().getWifiAutoConnectManager(); 
				}
			}
		}
		return wifiAutoConnectManager;
	}
	
	/**
	 * 载入配置
	 */
	public void queryAllWifiInfo() {
		  // 查询 wifi的配置信息
		VPClient.sendRequest(1241);
	}

	
	
	//EventBus方式接收
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventQueryAllWifiInfo(Object object) {
		// The subscriber takes Object, so every posted event reaches it. Only a
		// RequestCompleteEvent whose what is 1241 is acted on.
		if (object instanceof RequestCompleteEvent) {
			RequestCompleteEvent requestCompleteEvent = (RequestCompleteEvent) object;
			switch (requestCompleteEvent.what) {
			// 获取WiFi配置信息
			case 1241:
				// The list is read under "wifiInfo". If that key is missing, null is passed on and
				// toParseWifiData ignores it.
				HashMap<String, List<MpWifi>> reultMap = (HashMap<String, List<MpWifi>>)requestCompleteEvent.response;
				if(reultMap!=null && reultMap.size()>0){
					List<MpWifi> wifiInfo = reultMap.get("wifiInfo");
					toParseWifiData(wifiInfo);
				}
			}
		}
	}
	
	
	/**
	 *  wifi 解析
	 */
	protected void toParseWifiData(final List<MpWifi> wifiInfo) {
		// A null or empty list does nothing and leaves the EventBus registration in place.
		if(wifiInfo!=null && wifiInfo.size()>0){
			// 解析wifi信息
			if (!mWifiManager.isWifiEnabled()) {
				mWifiManager.setWifiEnabled(true);
				// new Handler() binds to the calling thread's Looper. This runs from the MAIN-mode
				// subscriber, so the delayed check runs on the main thread.
				Handler  handler = new Handler();
				handler.postDelayed(new Runnable() {  
	                public void run() {  
	                    // If Wi-Fi is still off after the wait, the configurations are written
	                    // without scanning or prompting, and release is not called.
	                    if(!mWifiManager.isWifiEnabled()){
	                    	for(MpWifi wifi:wifiInfo){
	                			createWifiInfo(wifi.wifiName, wifi.password, wifi.wifiCipherType);
	                		}
	                    }else{
	                    	checkAvailableWifiConfig(wifiInfo);
	                    }
	                }  
	            }, DELAY_TIME_OPEN_WIFI);	
			}else{
				checkAvailableWifiConfig(wifiInfo);
			}
		}
	}
	
	/**
	 * 创建 wifi的连接信息
	 * @param Type 加密类型：空为无密码，包含 wep 或 wpa
	 */
	public WifiConfiguration createWifiInfo(String SSID, String Password,
			String Type) {
		// Every bit set is cleared so that only the flags chosen below apply.
		WifiConfiguration config = new WifiConfiguration();
		config.allowedAuthAlgorithms.clear();
		config.allowedGroupCiphers.clear();
		config.allowedKeyManagement.clear();
		config.allowedPairwiseCiphers.clear();
		config.allowedProtocols.clear();
		// The system stores SSIDs wrapped in double quotes, for example "Office" with the quotes,
		// and the existing-entry lookup uses the same form.
		config.SSID = "\"" + SSID + "\"";

		WifiConfiguration tempConfig = this.isExsitsWifiConfiguration(SSID);
		
		// An empty type adds an open network every time, with no check for an existing entry. The
		// type is matched by substring ignoring case, so "WPA2-PSK" takes the wpa branch. A type
		// containing neither word adds nothing and returns an unsaved config.
		if(StringUtils.isNullOrEmpty(Type)) {//WIFICIPHER_NOPASS
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			
			mWifiManager.addNetwork(config);
		} else if( Type.toLowerCase().contains("wep") ){//WIFICIPHER_WEP
			
			// An existing entry that already has a WEP key is returned unchanged. One without a
			// key is removed and built again.
			if(tempConfig != null) {
				if(!StringUtils.isNullOrEmpty(tempConfig.wepKeys[0])) {
					return tempConfig;
				} else {
					mWifiManager.removeNetwork(tempConfig.networkId);
				}
			}
			
			config.hiddenSSID = true;
			// The key is quoted, which the system reads as an ASCII key rather than hex.
			config.wepKeys[0] = "\"" + Password + "\"";
			config.allowedAuthAlgorithms
					.set(WifiConfiguration.AuthAlgorithm.SHARED);
			config.allowedGroupCiphers
					.set(WifiConfiguration.GroupCipher.WEP40);
			config.allowedGroupCiphers
					.set(WifiConfiguration.GroupCipher.WEP104);
			config.allowedGroupCiphers
					.set(WifiConfiguration.GroupCipher.CCMP);
			config.allowedGroupCiphers
					.set(WifiConfiguration.GroupCipher.TKIP);
			config.allowedKeyManagement
					.set(WifiConfiguration.KeyMgmt.NONE);
			config.wepTxKeyIndex = 0;
			
			mWifiManager.addNetwork(config);
		} else if( Type.toLowerCase().contains("wpa") ){//WIFICIPHER_WPA
			
			// Same rule as WEP: an existing entry with a pre-shared key is kept, and one without a
			// key is removed and rebuilt.
			if(tempConfig != null) {
				if(!StringUtils.isNullOrEmpty(tempConfig.preSharedKey)) {
					return tempConfig;
				} else {
					mWifiManager.removeNetwork(tempConfig.networkId);	
				}  
			}
            config.preSharedKey = "\"" + Password + "\"";  
            config.hiddenSSID = true;  
            config.allowedAuthAlgorithms  
                    .set(WifiConfiguration.AuthAlgorithm.OPEN);  
            config.allowedGroupCiphers  
                    .set(WifiConfiguration.GroupCipher.TKIP);  
            config.allowedKeyManagement  
                    .set(WifiConfiguration.KeyMgmt.WPA_PSK);  
            config.allowedPairwiseCiphers  
                    .set(WifiConfiguration.PairwiseCipher.TKIP); 
            config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);  
            config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);  
            config.status = WifiConfiguration.Status.ENABLED;
			
            mWifiManager.addNetwork(config);
            // saveConfiguration is called only in this branch; the open and WEP branches only call
            // addNetwork.
            mWifiManager.saveConfiguration();
		}
		
		// Returns the locally built object. The network id from addNetwork is not written into it.
		return config;
	}
	
	
	/**
	 * 查询本地是否有通过WIFI配置的
	 */
	private WifiConfiguration isExsitsWifiConfiguration(String SSID){
		// getConfiguredNetworks can return null, for example while Wi-Fi is off, and null here
		// means "not found".
		List<WifiConfiguration> existingConfigs = mWifiManager.getConfiguredNetworks();
		if(existingConfigs == null) return null;
		for (WifiConfiguration existingConfig : existingConfigs) {
			// Exact, case-sensitive match against the quoted form of the given SSID.
			if (existingConfig.SSID.equals("\"" + SSID + "\"") ) {
				return existingConfig;
			}
		}
		return null;
	}
	
	/**
	 * 释放EventBus
	 */
	public void release() {
		// Clearing the static field too makes the next getInstance fetch a manager from VPClient
		// again.
		if(EventBus.getDefault().isRegistered(this)){
			EventBus.getDefault().unregister(this);
		}
		
		wifiAutoConnectManager = null;
	}
	

	/**
	 * 检查当前 WiFi 配置信息最优
	 */
	protected void checkAvailableWifiConfig(final List<MpWifi> wifiInfo) {
		//检查当前网络状态
		if(NetworkUtils.checkWifiNet(VPClient.getInstance().getApplicationContext())){
			// Already on Wi-Fi: the configurations are only written, then release runs, and no
			// dialog is shown.
			for(MpWifi wifi:wifiInfo){
    			createWifiInfo(wifi.wifiName, wifi.password, wifi.wifiCipherType);
    		}
			// 释放掉注册
			this.release();
			return;
		}
		
		// Null when nothing was scanned or nothing matches. In that case no dialog appears and the
		// registration is kept.
		final List<ScanResult> availableWifiList = getAvailableWifiList(wifiInfo);
		
		if(availableWifiList !=null && availableWifiList.size()>0){
			// 弹出对话框
			AlertDialog alert= new AlertDialog.Builder(MyActivityManager.getInstance().getCurrentActivity())
			.setMessage(R.string.dialolg_wifi_auto_connect)
			.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {  

			     // On confirm, configurations are written and the strongest matching network is
			     // enabled, after the same delay if Wi-Fi has to be switched on first.
			     @Override  

			     public void onClick(DialogInterface dialog, int which) {  
			    	 // 开启wifi连接
			    	if (!mWifiManager.isWifiEnabled()) {
			    		mWifiManager.setWifiEnabled(true);
						Handler  handler = new Handler();
						handler.postDelayed(new Runnable() {  
			                public void run() {  
					    		for(MpWifi wifi:wifiInfo){
					    			createWifiInfo(wifi.wifiName, wifi.password, wifi.wifiCipherType);
					    		}
					    		
			                	// Index 0 is the strongest match after sorting. Scan SSIDs are
			                	// unquoted, which is why the lookup adds quotes.
			                	WifiConfiguration tempConfig = isExsitsWifiConfiguration(availableWifiList.get(0).SSID);
			                	if(tempConfig != null)	{
			                		// addNetwork on an existing entry returns an id. enableNetwork
			                		// with true disables every other network so the device joins
			                		// this one.
			                		int netId = mWifiManager.addNetwork(tempConfig);
			                		mWifiManager.enableNetwork(netId, true);
			                		// In this delayed path, release runs only when the entry was
			                		// found; in the immediate path below it always runs.
			                		mWifiManager.reconnect();
			                		// 释放掉注册
			        				WifiAutoConnectManager.this.release();
			                	}
			                }  
			            }, DELAY_TIME_OPEN_WIFI);	
					}else{
						for(MpWifi wifi:wifiInfo){
			    			createWifiInfo(wifi.wifiName, wifi.password, wifi.wifiCipherType);
			    		}
			    		
			    		WifiConfiguration tempConfig = isExsitsWifiConfiguration(availableWifiList.get(0).SSID);
			    		if(tempConfig != null)	{
		                	int netId = mWifiManager.addNetwork(tempConfig);
		                	mWifiManager.enableNetwork(netId, true);
		                	mWifiManager.reconnect();
		                }  
						
						// 释放掉注册
						WifiAutoConnectManager.this.release();
					}
			     }  

			}) 
			.setNegativeButton(R.string.cancle, new DialogInterface.OnClickListener() {  

			     // Cancel only releases; no configuration is written.
			     @Override  

			     public void onClick(DialogInterface dialog, int which) {  
			    	 // 用于清除
			    	 WifiAutoConnectManager.this.release();
			     }  

			}).create();
			
			alert.show();
		}
	}
	
	
	protected List<ScanResult> getAvailableWifiList(final List<MpWifi> wifiInfo) {
		// startScan only requests a scan, so the results read next may come from an earlier one.
		mWifiManager.startScan();
		
		// 获得扫描到的WiFi
		List<ScanResult> scanReslist = mWifiManager.getScanResults();
		// 剔除重复的WiFi
		scanReslist = removalRepetitionScanResult(scanReslist);
		
		List<ScanResult> availableWifiList = getWifiListInScanResult(wifiInfo, scanReslist);
		
		sortScanResultList(availableWifiList);
		
		return availableWifiList;
	}
	
	/**
	 * Removes repeated SSIDs in place and keeps the first one seen. After a removal, i steps back
	 * so the shifted element is checked. Example: [A, B, A, C] loses index 2, i returns to 1, the
	 * next check is C, and the result is [A, B, C]. Null or empty input gives null.
	 */
	private List<ScanResult> removalRepetitionScanResult(List<ScanResult> scanReslist) {
		if(scanReslist == null || scanReslist.size() == 0) {
			return null;
		}
		
		HashMap<String, ScanResult> tmpScanReslist = new HashMap<String, ScanResult>();
		for(int i = 0; i < scanReslist.size(); i++) {
			ScanResult scanResult = scanReslist.get(i);
			//通过wifi ssid 来过滤 重复出现的wifi
			if(tmpScanReslist.containsKey(scanResult.SSID)) {	
				scanReslist.remove(i);
				i--;
			} else {
				tmpScanReslist.put(scanResult.SSID, scanResult);
			}
		}
		
		return scanReslist;
	}
	
	/**
	 * Sorts the given list in place, so the caller's list is ordered even without the return
	 * value. Null or empty input gives null.
	 */
	private List<ScanResult> sortScanResultList(List<ScanResult> scanReslist) {
		if(scanReslist == null || scanReslist.size() == 0) {
			return null;
		}
        Collections.sort(scanReslist, new Comparator<ScanResult>() {
            public int compare(ScanResult o1, ScanResult o2) {
                // Descending by level in negative dBm, so -40 comes before -80 and index 0 holds
                // the strongest signal.
                return (o2.level - o1.level);
            }
        });
		
		return scanReslist;
	}

	/**
	 * For each configured entry in order, the first scan result whose SSID matches its name
	 * ignoring case is taken. That result is then removed from scanResults, which changes the
	 * caller's list, so two entries can never share it. Returns null if either list is empty, and
	 * an empty list if nothing matches.
	 */
	protected List<ScanResult> getWifiListInScanResult(final List<MpWifi> wifiInfo,
			List<ScanResult> scanResults) {
		if(wifiInfo == null || wifiInfo.size() == 0 || scanResults == null || scanResults.size() == 0) {
			return null;
		}
		
		List<ScanResult> availableWifiList = new ArrayList<ScanResult>();
		
		for(int i = 0; i < wifiInfo.size(); i++) {
			for(int j = 0; j < scanResults.size(); j++) {
				if(scanResults.get(j).SSID.equalsIgnoreCase(wifiInfo.get(i).wifiName)) {
					availableWifiList.add(scanResults.get(j));
					//从scanResults中剔除已添加进availableWifiList的wifi
					scanResults.remove(j);
					break;
				}
			}
		}
		
		return availableWifiList;
	}
}
