package com.dorlaria.beans.gen;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A banner of the app shop (MP_SHOP_COVER) for one cover type, ordered by SEQ_NO. A click opens
 * linkAddress or the app linkAppId, depending on linkType.
 */
@DatabaseTable(tableName = "MP_SHOP_COVER")
public class MpShopCover {
	@DatabaseField(canBeNull = false, id = true, columnName = "COVER_ID")
	public long coverId;
	@DatabaseField(columnName = "COVER_TYPE")
	public String coverType;
	@DatabaseField(columnName = "SEQ_NO")
	public int seqNo;
	@DatabaseField(columnName = "COVER_TITLE")
	public String coverTitle;
	@DatabaseField(columnName = "COVER_IMAGE")
	public String coverImage;
	@DatabaseField(columnName = "LINK_TYPE")
	public String linkType;
	@DatabaseField(columnName = "LINK_ADDRESS")
	public String linkAddress;
	@DatabaseField(columnName = "LINK_APP_ID")
	public long linkAppId;
}
