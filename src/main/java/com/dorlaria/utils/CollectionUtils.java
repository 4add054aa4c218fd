/*
 * Static helpers over the MpCollectionBean table, reached through the DAO from VPClient. Queries
 * filter rows by the CREATED_BY column, deletes match CREATED_BY plus one id column, and updates
 * go through createOrUpdate. Every SQLException is printed and swallowed, so queries then return
 * null and deletes or updates fail silently. checkDate builds on getCollectionList, so it only
 * sees rows that have both FROM_AVATAR and FROM_NAME set.
 */
package com.dorlaria.utils;

import android.content.Context;

import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.dorlaria.app.VPClient;
import com.dorlaria.beans.gen.AbstractMsgHis;
import com.dorlaria.beans.gen.MpCollectionBean;

import java.sql.SQLException;
import java.util.List;

import org.json.JSONObject;

public class CollectionUtils {

	public static final String TYPE_MESSAGE = "TEXT";
	public static final String TYPE_IMAGE = "IMAGE";

	public static final String STATUS_SINGLE = "SINGLE";
	public static final String STATUS_GROUP = "GROUP";

	public static void collectMsg(AbstractMsgHis msgHis, Context context) {

	}

	public static void delectCollection(long userId, long collectionId) {
		DeleteBuilder<MpCollectionBean, Long> deleteBuilder;
		try {
			deleteBuilder = VPClient.getDao(MpCollectionBean.class).deleteBuilder();
			Where<MpCollectionBean, Long> where = deleteBuilder.where();
			where.and(where.eq("CREATED_BY", userId), where.eq("COLLECTION_ID", collectionId));
			deleteBuilder.delete();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public static void delectCollectionBySoureId(long userId, long sourceId) {
		DeleteBuilder<MpCollectionBean, Long> deleteBuilder;
		try {
			deleteBuilder = VPClient.getDao(MpCollectionBean.class).deleteBuilder();
			Where<MpCollectionBean, Long> where = deleteBuilder.where();
			where.and(where.eq("CREATED_BY", userId), where.eq("SOURCE_ID", sourceId));
			deleteBuilder.delete();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the id of the collection entry whose source is the given message, or -1 if none.
	 */
	public static long checkDate(AbstractMsgHis msgHis, long userId) {
		List<MpCollectionBean> collectionBeans = getCollectionList(userId);
		// The list is fetched before these checks, and a null list from a failed query also yields
		// -1.
		if (collectionBeans == null || collectionBeans.isEmpty() || msgHis == null || userId == 0)
			return -1;
		for (MpCollectionBean collectionBean : collectionBeans) {
			// The first match in query order wins; for example, a message with msgId 42 matches a
			// row whose sourceId is 42.
			if (collectionBean.sourceId == msgHis.msgId) {
				return collectionBean.collectionId;
			}
		}
		return -1;
	}

	/**
	 * Uses the same owner filter as getCollectionList but without the FROM_AVATAR and FROM_NAME
	 * checks, so rows missing either field are included.
	 */
	public static List<MpCollectionBean> getCollectionListNotNameOrAvatar(long userId) {
		try {
			QueryBuilder<MpCollectionBean, Long> queryBuilder = VPClient.getDao(MpCollectionBean.class).queryBuilder();
			Where<MpCollectionBean, Long> where = queryBuilder.where();
			where.eq("CREATED_BY", userId);
			return queryBuilder.query();
		} catch (final SQLException e) {
			e.printStackTrace();
		}
		return null;
	}

	public static List<MpCollectionBean> getCollectionList(long userId) {
		try {
			QueryBuilder<MpCollectionBean, Long> queryBuilder = VPClient.getDao(MpCollectionBean.class).queryBuilder();
			Where<MpCollectionBean, Long> where = queryBuilder.where();
			where.eq("CREATED_BY", userId).and().isNotNull("FROM_AVATAR").and().isNotNull("FROM_NAME");
			return queryBuilder.query();
		} catch (final SQLException e) {
			e.printStackTrace();
		}
		return null;
	}

	public static String getHisWebPath(AbstractMsgHis msg) {
		String webPath = null;
		JSONObject content;
		try {
			// messageContent must be a JSON object with a webPath key; a parse failure, a missing
			// key or a null msg is caught and yields null.
			content = new JSONObject(msg.messageContent);
			webPath = content.getString("webPath");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return webPath;
	}

	public static void updateCollectionInfo(MpCollectionBean bean) {
		try {
			// createOrUpdate inserts the bean when no row has its id and otherwise overwrites that
			// row.
			VPClient.getDao(MpCollectionBean.class).createOrUpdate(bean);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
}
