/*
 * Plain record of an activity sign-up: ids, sign-in place, coordinates kept as strings, time and
 * remark. Its IWPTBean accessors do nothing, so getValue always returns null and setValue leaves
 * every field unchanged.
 */
package com.dorlaria.beans.gen;

import com.dorlaria.beans.IWPTBean;

public class MpActivitySign implements IWPTBean {
	/**
	 * 报名id
	 */
	public long signId;

	/**
	 * 活动id
	 */
	public long activityId;

	/**
	 * 员工id
	 */
	public String empId;

	/**
	 * 签到地点
	 */
	public String signAddress;

	/**
	 * 签到经度
	 */
	public String longitude;

	/**
	 * 签到纬度
	 */
	public String latitude;

	/**
	 * 签到时间
	 */
	public String signTime;

	/**
	 * 备注
	 */
	public String remark;

	@Override
	public Object getValue(String key) {
		return null;
	}
	@Override
	public void setValue(String key, Object value) {
	}
}
