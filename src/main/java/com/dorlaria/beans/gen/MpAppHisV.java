package com.dorlaria.beans.gen;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * One version of an app as shown in the shop and the user's app grid (MP_APP_HIS_V). Rows are
 * keyed by the version id APP_HIS_ID; appId names the app across its versions. Flag fields hold
 * "Y"/"N".
 */
@DatabaseTable(tableName = "MP_APP_HIS_V")
public class MpAppHisV {
	@DatabaseField(canBeNull = false, id = true, columnName = "APP_HIS_ID")
	public long appHisId;
	@DatabaseField(columnName = "APP_ID")
	public long appId;
	/** Newest version id known for the app; newer than appHisId means an update is waiting. */
	@DatabaseField(columnName = "LAST_HIS_ID")
	public long lastHisId;
	@DatabaseField(columnName = "LAST_VERSION")
	public long newVersion;
	@DatabaseField(columnName = "ORG_ID")
	public long orgId;
	@DatabaseField(columnName = "SEQ_NO")
	public long seqNo;
	@DatabaseField(columnName = "APP_SCORE")
	public long appScore;
	@DatabaseField(columnName = "DOWNLOAD_COUNT")
	public long downloadCount;
	@DatabaseField(columnName = "FILE_SIZE")
	public long fileSize;
	/** Unread to-do count shown on the app icon. */
	@DatabaseField(columnName = "TODO_NUM")
	public int todoNum;
	@DatabaseField(columnName = "APP_NAME")
	public String appName;
	@DatabaseField(columnName = "APP_LOGO")
	public String appLogo;
	@DatabaseField(columnName = "APP_DESC")
	public String appDesc;
	@DatabaseField(columnName = "APP_SLOGAN")
	public String appSlogan;
	@DatabaseField(columnName = "APP_STATUS")
	public String appStatus;
	/** HYBRID, PUBLICNO or a native type. */
	@DatabaseField(columnName = "APP_TYPE")
	public String appType;
	@DatabaseField(columnName = "APP_URL")
	public String appUrl;
	@DatabaseField(columnName = "PACKAGE_NAME")
	public String packageName;
	@DatabaseField(columnName = "PLATFORMS")
	public String platforms;
	@DatabaseField(columnName = "MODULE_TYPE")
	public String moduleType;
	@DatabaseField(columnName = "VERSION_NAME")
	public String versionName;
	@DatabaseField(columnName = "VERSION_CODE")
	public String versionCode;
	@DatabaseField(columnName = "DISTRIBUTE_DATE")
	public Date distributeDate;
	@DatabaseField(columnName = "DISTRIBUTE_DESC")
	public String distributeDesc;
	@DatabaseField(columnName = "FORCE_UPDATE")
	public String forceUpdate;
	@DatabaseField(columnName = "INSTALL_STATUS")
	public String installStatus;
	@DatabaseField(columnName = "ACCESS_TYPE")
	public String accessType;
	@DatabaseField(columnName = "ALLOW_COMMENT")
	public String allowComment;
	@DatabaseField(columnName = "ALLOW_DELETE")
	public String allowDelete;
	@DatabaseField(columnName = "ALLOW_EXECUTE")
	public String allowExecute;
	@DatabaseField(columnName = "ALLOW_OFFLINE")
	public String allowOffline;
	@DatabaseField(columnName = "ALLOW_SUBSCRIBE")
	public String allowSubscribe;
	@DatabaseField(columnName = "IS_DEFAULT")
	public String isDefault;
	@DatabaseField(columnName = "IS_SUBSCRIBED")
	public String isSubscribed;
	/** Tag titles, separated by ";" or ",". */
	@DatabaseField(columnName = "ITEM_TAGS")
	public String itemTags;
	@DatabaseField(columnName = "SOURCE_CODE")
	public String sourceCode;
	@DatabaseField(columnName = "SOURCE_ID")
	public String sourceId;
	@DatabaseField(columnName = "ATTRIBUTE1")
	public String attribute1;
	@DatabaseField(columnName = "ATTRIBUTE2")
	public String attribute2;
}
