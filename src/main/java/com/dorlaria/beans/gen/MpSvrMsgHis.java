package com.dorlaria.beans.gen;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 服务号消息历史记录表
 */
@DatabaseTable(tableName = "MP_SVR_MSG_HIS")
public class MpSvrMsgHis extends AbstractMsgHis {
}
