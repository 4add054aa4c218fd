/*
 * Message-history row extended with the conversation's message count for search results.
 */
package com.dorlaria.beans;

import com.dorlaria.beans.gen.AbstractMsgHis;

public class SearchMsgBean extends AbstractMsgHis{
    public int msgCount; // 会话消息数量
}
