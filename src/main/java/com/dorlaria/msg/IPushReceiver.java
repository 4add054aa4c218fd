package com.dorlaria.msg;

import java.util.List;

/**
 * Told by PushMessageDispatcher when pushed messages of a type arrive; returns whether it handled
 * them.
 */
public interface IPushReceiver {
    boolean handlePushMsg(String type, List list);
}
