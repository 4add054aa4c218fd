/*
 * Null and empty checks, plus handling for server response maps in which errCode "S" means
 * success. On failure, the checkRspIsSuccessAndHandleFail overloads toast the server's "errMsg" if
 * present. Otherwise they show or log a caller-supplied tip, defaulting to a toast when no flag is
 * given. isWeixinAvilible scans installed packages for one exact package name.
 */
package com.dorlaria.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.widget.Toast;

import android.util.Log;

import java.util.HashMap;
import java.util.List;

public class CheckUtils {
	
	public static final String TAG = "CheckUtils";
	
	public static boolean checkIfHashMapValid(HashMap map)
	{
		if(map !=null && map.size()>0)
		{
			return true;
		}
		return false;
		
	}
	
	public static boolean checkIfListValid(List<?> list)
	{
		if(list !=null && list.size()>0)
		{
			return true;
		}
		return false;
		
	}
	
	/**
	 * list must be non-null. The position is valid only in the range [0, size), so an empty list
	 * rejects every position.
	 */
	public static boolean checkIfPositionValidForList(int position,List<?> list)
	{
		if(position >=0 &&position<list.size())
		{
			return true;
		}
		return false;
		
	}
	
	/**
	 * Resolves the string resource id to text before delegating.
	 */
	public static boolean checkRspIsSuccessAndHandleFail(Context context,HashMap<String, Object> result,int tipId,boolean isTipShow)
	{
		return checkRspIsSuccessAndHandleFail(context, result, context.getString(tipId),isTipShow);
	}
	
	public static boolean checkRspIsSuccessAndHandleFail(Context context,HashMap<String, Object> result,int tipId)
	{
		return checkRspIsSuccessAndHandleFail(context, result, tipId,true);
	}
	
	/**
	 * A successful response returns true without touching the UI. On failure, a non-empty server
	 * errMsg takes precedence and is toasted. The tip is used only when errMsg is absent or empty:
	 * as a toast when isTipShow is true, otherwise as a log line. Every failure path returns
	 * false.
	 */
	public static boolean checkRspIsSuccessAndHandleFail(Context context,HashMap<String, Object> result,String tip,boolean isTipShow)
	{
		if(!checkResponseIsSuccess(result))
		{
			if(!handleFailMsg(context, result))
			{
				if(!isTipShow)
				{
					Log.i(TAG, "error -> " + tip);
				}else
				{
					Toast.makeText(context, tip, Toast.LENGTH_SHORT).show();
				}
				
			}else
			{
				if(!checkIfHashMapValid(result))
				{
					if(!isTipShow)
					{
						Log.i(TAG, "error -> " + tip+ " - empty params");
					}else
					{
						Toast.makeText(context, tip+ " - empty params", Toast.LENGTH_SHORT).show();
					}
				}
			}
			return false;
		}
		return true;
	}
	
	public static boolean checkRspIsSuccessAndHandleFail(Context context,HashMap<String, Object> result,String tip)
	{
		return checkRspIsSuccessAndHandleFail(context, result, tip,true);
	}
	
	
	/**
	 * Long.parseLong accepts an optional sign. Null, "", "12.5" and anything beyond the long range
	 * (for example "9223372036854775808") all return false.
	 */
	public static boolean isLong(String str)
	{
		try
		{
			Long.parseLong(str);
			return true;
		}catch(Exception e)
		{
			return false;
		}
		
	}
	
	
	public static boolean checkResponseIsSuccess(HashMap<String, Object> result)
	{
		if(checkIfHashMapValid(result)){
			Object errCode = result.get("errCode");
			if (errCode != null) {
				// errCode is compared through toString and the match is case-sensitive, so "s"
				// fails here, unlike the equalsIgnoreCase check in CheckInUtil.
				if ("S".equals(errCode.toString())) {
					return true;
				}
			}
		}
		return false;
	}
	
	
	/**
	 * Returns whether a toast was shown, which lets the caller decide whether its own tip is still
	 * needed.
	 */
	public static boolean handleFailMsg(Context context,HashMap<String, Object> result){
		Object errmsgObj = result.get("errMsg");
		if (errmsgObj != null && !TextUtils.isEmpty(errmsgObj.toString())) {
			Toast.makeText(context, errmsgObj.toString(), Toast.LENGTH_SHORT).show();
			return true;
		}
		return false;
		
	}
	
	/**
	 * 微信是否可用
	 * @param context
	 * @return
	 */
	public static boolean isWeixinAvilible(Context context) {

		final PackageManager packageManager = context.getPackageManager();//获取packagemanager
		List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);//获取所有已安装程序的包信息
		if(pinfo != null){
			// Linear scan comparing each installed package name against the exact WeChat package
			// id.
			for(int i = 0; i < pinfo.size(); i++){
				String pn = pinfo.get(i).packageName;
				if(pn.equals("com.tencent.mm")) return true;
			}
		}
		return false;

	}
}
