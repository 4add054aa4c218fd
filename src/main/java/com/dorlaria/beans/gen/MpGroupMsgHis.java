package com.dorlaria.beans.gen;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 群组消息历史记录表
 */
@DatabaseTable(tableName = "MP_GROUP_MSG_HIS")
public class MpGroupMsgHis extends AbstractMsgHis {
}
