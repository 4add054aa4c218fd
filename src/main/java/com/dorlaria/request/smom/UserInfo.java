/*
 * Plain holder for a user's name, code, numeric id and numeric business-unit id, with a getter and
 * setter for each; the longs default to 0.
 */
package com.dorlaria.request.smom;

public class UserInfo
{
    private String UserName;
	public void setInvOrg(long invOrg) {
		InvOrg = invOrg;
	}
	public void setUserCode(String userCode) {
		UserCode = userCode;
	}
	public void setUserId(long userId) {
		UserId = userId;
	}
	public void setUserName(String userName) {
		UserName = userName;
	}
	public long getInvOrg() {
		return InvOrg;
	}
	public long getUserId() {
		return UserId;
	}
	public String getUserCode() {
		return UserCode;
	}
	public String getUserName() {
		return UserName;
	}
	private String UserCode;
    private long UserId,InvOrg;
}
