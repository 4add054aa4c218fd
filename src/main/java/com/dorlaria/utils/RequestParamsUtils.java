/*
 * Sends request 287 with alternating key and value parameters; orgId is sent under the "userId"
 * key.
 */
package com.dorlaria.utils;

import com.dorlaria.app.VPClient;

public class RequestParamsUtils {
    public static void queryGroupMember(Object groudId,Object orgId,Object page){
        VPClient.sendRequest(287,new Object[]{"groupId", groudId, "userId", orgId, "page", page});
    }
}
