/*
 * Builds the withdrawal request body from the current user id in VPClient, the fixed type "WX" and
 * the given integral amount.
 */
package com.dorlaria.request;

import com.dorlaria.app.VPClient;

public class EntityBuilder {
	public static WithdrawTemp buildWithdrawRequest(double integralAmount){
		WithdrawTemp temp = new WithdrawTemp();
		temp.userId = VPClient.getUserId();
		temp.withdrawType = "WX";
		temp.integralAmount = integralAmount;
		return temp;
	}
	public static class WithdrawTemp{
		public String userId;
		public String withdrawType;
		public double integralAmount;
		
	}
}
