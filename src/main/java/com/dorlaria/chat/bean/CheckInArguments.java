/*
 * Carries a check-in's activity id, allowed distance in metres, place name and start and end times
 * as public fields; getValue returns null and setValue ignores its input.
 */
package com.dorlaria.chat.bean;

import com.dorlaria.beans.IWPTBean;

public class CheckInArguments implements IWPTBean {
    public long activityId;//活动id
    public String addressLimit;//签到地址限制：70/30/120  （米）
    public String addressName;//地点
    public String signEnd;//签到结束时间
    public String signStart;//签到开始时间

    @Override
    public Object getValue(String propertyName) {
        return null;
    }

    @Override
    public void setValue(String propertyName, Object value) {
        
    }
}
