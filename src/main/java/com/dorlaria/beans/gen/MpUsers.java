/*
 * Maps one row of the MP_USERS table to a plain object through ORMLite annotations, and adds two
 * ways to reach the data besides the public fields. Callers that work by name use getValue and
 * setValue. These match a camel-case field name without regard to case and read or write that
 * field, converting boxed numbers for the numeric ones. The gesture password is kept twice: the
 * gesturePwd column holds the stored form produced by EncryptUtils, and the unpersisted encryptPwd
 * field caches the plain text. Writes should go through setEncryptGesturePwd so both copies change
 * together; getDecryptGesturePwd then serves the cache instead of decrypting again.
 */
package com.dorlaria.beans.gen;

import android.text.TextUtils;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.dorlaria.beans.IWPTBean;
import com.dorlaria.utils.EncryptUtils;
import com.dorlaria.utils.LogUtils;

import java.util.Date;

/**
 * Each annotated field below is one column of this table, and its Java type decides how ORMLite
 * stores it. Primitive fields such as orgId, deviceId and enableGesture cannot hold null.
 */
@DatabaseTable(tableName = "MP_USERS")
public class MpUsers implements IWPTBean {
    /**
     * ORMLite creates instances through this no-argument constructor when it reads rows, so it
     * must stay even if other constructors are added.
     */
    public MpUsers() {
    }
	/**
	 * This is the primary key. ORMLite uses it to find, update and delete a row, and it may not be
	 * null when the object is stored.
	 */
	@DatabaseField(canBeNull = false, id = true, columnName = "USER_ID")
	public String userId;
	@DatabaseField(columnName = "AUTH_STATUS")
	public String authStatus;
	@DatabaseField(columnName = "ORG_ID")
	public long orgId;
	@DatabaseField(columnName = "USER_CODE")
	public String userCode;
	@DatabaseField(columnName = "USER_NAME")
	public String userName;
	@DatabaseField(columnName = "PASSWORD")
	public String password;

	@DatabaseField(columnName = "IS_LOCKED")
	public String isLocked;
	@DatabaseField(columnName = "PASSWORD_EXPIRED_DATE")
	public Date passwordExpiredDate;
	@DatabaseField(columnName = "AUTHOR_TYPE")
	public String authorType;
	@DatabaseField(columnName = "AHTHOR_METHOD")
	public String ahthorMethod;

	@DatabaseField(columnName = "TEL_NO")
	public String telNo;

	@DatabaseField(columnName = "AVATAR")
	public String avatar;
	@DatabaseField(columnName = "COVER")
	public String cover;
	@DatabaseField(columnName = "NICK_NAME")
	public String nickName;
	@DatabaseField(columnName = "GENDER")
	public String gender;
	@DatabaseField(columnName = "SIGNATURE")
	public String signature;

	@DatabaseField(columnName = "EMAIL")
	public String email;
	@DatabaseField(columnName = "QQ")
	public String qq;
	@DatabaseField(columnName = "USER_AREA")
	public String userArea;
	@DatabaseField(columnName = "WECHAT_NO")
	public String wechatNo;
	@DatabaseField(columnName = "USER_STATUS")
	public String userStatus;
	@DatabaseField(columnName = "DISABLE_DATE")
	public Date disableDate;
	@DatabaseField(columnName = "DEVICE_ID")
	public long deviceId;
	@DatabaseField(columnName = "PUSH_CHANNEL_ID")
	public String pushChannelId;
	@DatabaseField(columnName = "OS_NAME")
	public String osName;
	@DatabaseField(columnName = "SOURCE_CODE")
	public String sourceCode;
	@DatabaseField(columnName = "SOURCE_ID")
	public String sourceId;
	@DatabaseField(columnName = "OS_VERSION")
	public String osVersion;
	@DatabaseField(columnName = "SYS_VERSION")
	public String sysVersion;
	@DatabaseField(columnName = "PHONE_VENDOR")
	public String phoneVendor;
	@DatabaseField(columnName = "PHONE_MODEL")
	public String phoneModel;
	@DatabaseField(columnName = "USER_PY_NAME")
	public String userPyName;
	@DatabaseField(columnName = "USER_PY_SHORT_NAME")
	public String userPyShortName;
	@DatabaseField(columnName = "MOBILE_FIRST_LOGIN")
	public Date mobileFirstLogin;
	@DatabaseField(columnName = "PC_FIRST_LOGIN")
	public Date pcFirstLogin;
	@DatabaseField(columnName = "IS_PUBLIC")
	public String isPublic;
	@DatabaseField(columnName = "UUID")
	public String uuid;
	/**
	 * Stored as a double, so getValue returns it boxed as a Double and setValue accepts any
	 * Number; for example, an Integer 7 becomes 7.0.
	 */
	@DatabaseField(columnName = "CREATED_BY")
	public double createdBy;
	@DatabaseField(columnName = "LAST_UPDATE_DATE")
	public Date lastUpdateDate;
	@DatabaseField(columnName = "LAST_UPDATED_BY")
	public double lastUpdatedBy;
	@DatabaseField(columnName = "CREATION_DATE")
	public Date creationDate;
	@DatabaseField(columnName = "ATTRIBUTE1")
	public String attribute1;
	@DatabaseField(columnName = "ATTRIBUTE2")
	public String attribute2;
	@DatabaseField(columnName = "ATTRIBUTE3")
	public String attribute3;
	@DatabaseField(columnName = "ATTRIBUTE4")
	public String attribute4;
	@DatabaseField(columnName = "ATTRIBUTE5")
	public String attribute5;
	@DatabaseField(columnName = "ATTRIBUTE6")
	public String attribute6;
	@DatabaseField(columnName = "ATTRIBUTE7")
	public String attribute7;
	@DatabaseField(columnName = "ATTRIBUTE8")
	public String attribute8;
	@DatabaseField(columnName = "ATTRIBUTE9")
	public String attribute9;
	@DatabaseField(columnName = "ATTRIBUTE10")
	public String attribute10;
	@DatabaseField(columnName = "ATTRIBUTE11")
	public String attribute11;
	@DatabaseField(columnName = "ATTRIBUTE12")
	public String attribute12;
	@DatabaseField(columnName = "ATTRIBUTE13")
	public String attribute13;
	@DatabaseField(columnName = "ATTRIBUTE14")
	public String attribute14;
    @DatabaseField(columnName = "ATTRIBUTE15")
    public String attribute15;

	/**
	 * defaultValue gives this column a default of 0 in the table ORMLite creates.
	 */
	@DatabaseField(columnName = "ERROR_TIMES",defaultValue = "0")
	public int continueErrorTimes;	//手势密码连续错误次数
	@DatabaseField(columnName = "LAST_ERROR_TIME")
	public long lastErrorTime;		//上次密码错误时间
	/**
	 * Holds the stored form: the EncryptUtils output after setEncryptGesturePwd, or the plain text
	 * if encryption threw. Assigning this field directly does not touch encryptPwd, so once that
	 * cache is filled the getter keeps returning the earlier plain text.
	 */
	@DatabaseField(columnName = "GESTURE_PWD")
	public String gesturePwd;		//手势密码

	@DatabaseField(columnName = "ENABLE_GESTURE")
	public boolean enableGesture;	//是否启用手势密码
	@DatabaseField(columnName = "DISABLE_TIPS")
	public boolean disableTips;

	/**
	 * Not a database column, so it is never saved and starts as an empty string on each new or
	 * freshly loaded object. It holds the plain-text gesture password, filled by the first
	 * getDecryptGesturePwd call or by setEncryptGesturePwd.
	 */
	private String encryptPwd = "";

	/**
	 * 获取解密后的手势密码
	 * @return
	 */
	public String getDecryptGesturePwd() {
		String gesturePwd = "";
		// An empty cache means nothing has been decrypted yet. If the plain text is itself empty,
		// or the result is null, the cache stays empty and the value is decrypted again on every
		// call.
		if (TextUtils.isEmpty(encryptPwd)) {
			try {
				// Decrypts the persisted column value; the result becomes both the return value
				// and the cached copy.
				gesturePwd = EncryptUtils.getInstance().decrypt(this.gesturePwd);
			} catch (Exception e) {
				// When decryption throws, the stored value is returned unchanged. This matches
				// what setEncryptGesturePwd stores when its own encryption fails. The value is
				// also cached, so a failed decrypt is not retried on later calls unless the value
				// is empty.
				gesturePwd = this.gesturePwd;
				LogUtils.error(e);
			}
			encryptPwd = gesturePwd;
		} else {
			gesturePwd = encryptPwd;
		}

		return gesturePwd;
	}

	/**
	 * 加密手势密码,存密码的区域请用此方法
	 * @param gesturePwd
	 */
	public void setEncryptGesturePwd(String gesturePwd) {
		String encrypt = null;
		try {
			// Only the in-memory fields change here; the object must still be saved through
			// ORMLite for the new value to reach the database.
			encrypt = EncryptUtils.getInstance().encrypt(gesturePwd);
		} catch (Exception e) {
			LogUtils.error(e);
			// On failure the plain text goes into the column unchanged and the error is logged.
			// Any exception from EncryptUtils, including from getInstance, is caught, so this
			// method never throws it.
			encrypt = gesturePwd;
		}
		// The cache takes the plain text directly, so a following getDecryptGesturePwd returns it
		// without calling decrypt. For example, setEncryptGesturePwd("1478") leaves encryptPwd as
		// "1478" and gesturePwd as the encrypted form.
		this.encryptPwd = gesturePwd;
		this.gesturePwd = encrypt;
	}

	/**
	 * Looks up a field by its Java name, not its column name. "userId" or "USERID" match, but
	 * "USER_ID" does not because of the underscore. The first matching check returns, and since
	 * the names are distinct the order of the checks does not change the result. A null column
	 * throws NullPointerException at the first comparison.
	 */
	@Override
	public Object getValue(String column) {
		if (column.equalsIgnoreCase("attribute15")) {
			return this.attribute15;
		}
		if (column.equalsIgnoreCase("attribute14")) {
			return this.attribute14;
		}
		if (column.equalsIgnoreCase("attribute13")) {
			return this.attribute13;
		}
		if (column.equalsIgnoreCase("attribute12")) {
			return this.attribute12;
		}
		if (column.equalsIgnoreCase("attribute11")) {
			return this.attribute11;
		}
		if (column.equalsIgnoreCase("attribute10")) {
			return this.attribute10;
		}
		if (column.equalsIgnoreCase("attribute9")) {
			return this.attribute9;
		}
		if (column.equalsIgnoreCase("attribute8")) {
			return this.attribute8;
		}
		if (column.equalsIgnoreCase("attribute7")) {
			return this.attribute7;
		}
		if (column.equalsIgnoreCase("attribute6")) {
			return this.attribute6;
		}
		if (column.equalsIgnoreCase("attribute5")) {
			return this.attribute5;
		}
		if (column.equalsIgnoreCase("attribute4")) {
			return this.attribute4;
		}
		if (column.equalsIgnoreCase("attribute3")) {
			return this.attribute3;
		}
		if (column.equalsIgnoreCase("attribute2")) {
			return this.attribute2;
		}
		if (column.equalsIgnoreCase("attribute1")) {
			return this.attribute1;
		}
		if (column.equalsIgnoreCase("creationDate")) {
			return this.creationDate;
		}
		if (column.equalsIgnoreCase("lastUpdatedBy")) {
			return this.lastUpdatedBy;
		}
		if (column.equalsIgnoreCase("lastUpdateDate")) {
			return this.lastUpdateDate;
		}
		if (column.equalsIgnoreCase("createdBy")) {
			return this.createdBy;
		}
		if (column.equalsIgnoreCase("uuid")) {
			return this.uuid;
		}
		if (column.equalsIgnoreCase("isPublic")) {
			return this.isPublic;
		}
		if (column.equalsIgnoreCase("mobileFirstLogin")) {
			return this.mobileFirstLogin;
		}
		if (column.equalsIgnoreCase("pcFirstLogin")) {
			return this.pcFirstLogin;
		}
		if (column.equalsIgnoreCase("userPyShortName")) {
			return this.userPyShortName;
		}
		if (column.equalsIgnoreCase("userPyName")) {
			return this.userPyName;
		}
		if (column.equalsIgnoreCase("phoneModel")) {
			return this.phoneModel;
		}
		if (column.equalsIgnoreCase("phoneVendor")) {
			return this.phoneVendor;
		}
		if (column.equalsIgnoreCase("sysVersion")) {
			return this.sysVersion;
		}
		if (column.equalsIgnoreCase("osVersion")) {
			return this.osVersion;
		}
		if (column.equalsIgnoreCase("sourceId")) {
			return this.sourceId;
		}
		if (column.equalsIgnoreCase("sourceCode")) {
			return this.sourceCode;
		}
		if (column.equalsIgnoreCase("osName")) {
			return this.osName;
		}
		if (column.equalsIgnoreCase("pushChannelId")) {
			return this.pushChannelId;
		}
		// Primitive fields come back boxed: deviceId and orgId as Long, createdBy and
		// lastUpdatedBy as Double.
		if (column.equalsIgnoreCase("deviceId")) {
			return this.deviceId;
		}
		if (column.equalsIgnoreCase("disableDate")) {
			return this.disableDate;
		}
		if (column.equalsIgnoreCase("userStatus")) {
			return this.userStatus;
		}
		if (column.equalsIgnoreCase("wechatNo")) {
			return this.wechatNo;
		}
		if (column.equalsIgnoreCase("userArea")) {
			return this.userArea;
		}
		if (column.equalsIgnoreCase("qq")) {
			return this.qq;
		}
		if (column.equalsIgnoreCase("email")) {
			return this.email;
		}
		if (column.equalsIgnoreCase("signature")) {
			return this.signature;
		}
		if (column.equalsIgnoreCase("gender")) {
			return this.gender;
		}
		if (column.equalsIgnoreCase("nickName")) {
			return this.nickName;
		}
		if (column.equalsIgnoreCase("cover")) {
			return this.cover;
		}
		if (column.equalsIgnoreCase("avatar")) {
			return this.avatar;
		}
		if (column.equalsIgnoreCase("telNo")) {
			return this.telNo;
		}
		if (column.equalsIgnoreCase("ahthorMethod")) {
			return this.ahthorMethod;
		}
		if (column.equalsIgnoreCase("authorType")) {
			return this.authorType;
		}
		if (column.equalsIgnoreCase("passwordExpiredDate")) {
			return this.passwordExpiredDate;
		}
		if (column.equalsIgnoreCase("isLocked")) {
			return this.isLocked;
		}
		if (column.equalsIgnoreCase("password")) {
			return this.password;
		}
		if (column.equalsIgnoreCase("userName")) {
			return this.userName;
		}
		if (column.equalsIgnoreCase("userCode")) {
			return this.userCode;
		}
		if (column.equalsIgnoreCase("orgId")) {
			return this.orgId;
		}
		if (column.equalsIgnoreCase("userId")) {
			return this.userId;
		}
		if (column.equalsIgnoreCase("authStatus")) {
			return this.authStatus;
		}

		// Reached for any unknown name, and also for continueErrorTimes, lastErrorTime,
		// gesturePwd, enableGesture and disableTips, which have no check above. A null result
		// therefore does not prove the name is unknown, because a matched field can also hold
		// null.
		return null;
	}

	/**
	 * Writes the field whose Java name matches column, ignoring case, under the same naming rules
	 * as getValue. Every check runs with no early return, but the names are distinct, so at most
	 * one assignment happens. An unknown name changes nothing and raises no error. String and Date
	 * fields take a plain cast: a value of another type throws ClassCastException, while null
	 * simply clears the field.
	 */
	@Override
	public void setValue(String column, Object value) {
		if (column.equalsIgnoreCase("attribute15")) {
			this.attribute15 = (String) value;
		}
		if (column.equalsIgnoreCase("attribute14")) {
			this.attribute14 = (String) value;
		}
		if (column.equalsIgnoreCase("attribute13")) {
			this.attribute13 = (String) value;
		}
		if (column.equalsIgnoreCase("attribute12")) {
			this.attribute12 = (String) value;
		}
		if (column.equalsIgnoreCase("attribute11")) {
			this.attribute11 = (String) value;
		}
		if (column.equalsIgnoreCase("attribute10")) {
			this.attribute10 = (String) value;
		}
		if (column.equalsIgnoreCase("attribute9")) {
			this.attribute9 = (String) value;
		}
		if (column.equalsIgnoreCase("attribute8")) {
			this.attribute8 = (String) value;
		}
		if (column.equalsIgnoreCase("attribute7")) {
			this.attribute7 = (String) value;
		}
		if (column.equalsIgnoreCase("attribute6")) {
			this.attribute6 = (String) value;
		}
		if (column.equalsIgnoreCase("attribute5")) {
			this.attribute5 = (String) value;
		}
		if (column.equalsIgnoreCase("attribute4")) {
			this.attribute4 = (String) value;
		}
		if (column.equalsIgnoreCase("attribute3")) {
			this.attribute3 = (String) value;
		}
		if (column.equalsIgnoreCase("attribute2")) {
			this.attribute2 = (String) value;
		}
		if (column.equalsIgnoreCase("attribute1")) {
			this.attribute1 = (String) value;
		}
		if (column.equalsIgnoreCase("creationDate")) {
			this.creationDate = (Date) value;
		}
		if (column.equalsIgnoreCase("lastUpdatedBy")) {
			// Numeric fields accept any Number and convert it, so an Integer or Long works as well
			// as a Double. A null value throws NullPointerException here, unlike the String and
			// Date fields, and a value that is not a Number throws ClassCastException.
			this.lastUpdatedBy = ((Number) value).doubleValue();
		}
		if (column.equalsIgnoreCase("lastUpdateDate")) {
			this.lastUpdateDate = (Date) value;
		}
		if (column.equalsIgnoreCase("createdBy")) {
			this.createdBy = ((Number) value).doubleValue();
		}
		if (column.equalsIgnoreCase("uuid")) {
			this.uuid = (String) value;
		}
		if (column.equalsIgnoreCase("isPublic")) {
			this.isPublic = (String) value;
		}
		if (column.equalsIgnoreCase("mobileFirstLogin")) {
			this.mobileFirstLogin = (Date) value;
		}
		if (column.equalsIgnoreCase("pcFirstLogin")) {
			this.pcFirstLogin = (Date) value;
		}
		if (column.equalsIgnoreCase("userPyShortName")) {
			this.userPyShortName = (String) value;
		}
		if (column.equalsIgnoreCase("userPyName")) {
			this.userPyName = (String) value;
		}
		if (column.equalsIgnoreCase("phoneModel")) {
			this.phoneModel = (String) value;
		}
		if (column.equalsIgnoreCase("phoneVendor")) {
			this.phoneVendor = (String) value;
		}
		if (column.equalsIgnoreCase("sysVersion")) {
			this.sysVersion = (String) value;
		}
		if (column.equalsIgnoreCase("osVersion")) {
			this.osVersion = (String) value;
		}
		if (column.equalsIgnoreCase("sourceId")) {
			this.sourceId = (String) value;
		}
		if (column.equalsIgnoreCase("sourceCode")) {
			this.sourceCode = (String) value;
		}
		if (column.equalsIgnoreCase("osName")) {
			this.osName = (String) value;
		}
		if (column.equalsIgnoreCase("pushChannelId")) {
			this.pushChannelId = (String) value;
		}
		if (column.equalsIgnoreCase("deviceId")) {
			// longValue drops any fraction: a Double 12.9 becomes 12.
			this.deviceId = ((Number) value).longValue();
		}
		if (column.equalsIgnoreCase("disableDate")) {
			this.disableDate = (Date) value;
		}
		if (column.equalsIgnoreCase("userStatus")) {
			this.userStatus = (String) value;
		}
		if (column.equalsIgnoreCase("wechatNo")) {
			this.wechatNo = (String) value;
		}
		if (column.equalsIgnoreCase("userArea")) {
			this.userArea = (String) value;
		}
		if (column.equalsIgnoreCase("qq")) {
			this.qq = (String) value;
		}
		if (column.equalsIgnoreCase("email")) {
			this.email = (String) value;
		}
		if (column.equalsIgnoreCase("signature")) {
			this.signature = (String) value;
		}
		if (column.equalsIgnoreCase("gender")) {
			this.gender = (String) value;
		}
		if (column.equalsIgnoreCase("nickName")) {
			this.nickName = (String) value;
		}
		if (column.equalsIgnoreCase("cover")) {
			this.cover = (String) value;
		}
		if (column.equalsIgnoreCase("avatar")) {
			this.avatar = (String) value;
		}
		if (column.equalsIgnoreCase("telNo")) {
			this.telNo = (String) value;
		}
		if (column.equalsIgnoreCase("ahthorMethod")) {
			this.ahthorMethod = (String) value;
		}
		if (column.equalsIgnoreCase("authorType")) {
			this.authorType = (String) value;
		}
		if (column.equalsIgnoreCase("passwordExpiredDate")) {
			this.passwordExpiredDate = (Date) value;
		}
		if (column.equalsIgnoreCase("isLocked")) {
			this.isLocked = (String) value;
		}
		if (column.equalsIgnoreCase("password")) {
			this.password = (String) value;
		}
		if (column.equalsIgnoreCase("userName")) {
			this.userName = (String) value;
		}
		if (column.equalsIgnoreCase("userCode")) {
			this.userCode = (String) value;
		}
		if (column.equalsIgnoreCase("orgId")) {
			// Uses the same conversion as deviceId; for example, an Integer 3 is stored as 3L.
			this.orgId = ((Number) value).longValue();
		}
		if (column.equalsIgnoreCase("userId")) {
			this.userId = (String) value;
		}
		if (column.equalsIgnoreCase("authStatus")) {
			this.authStatus = (String) value;
		}
	}
}
