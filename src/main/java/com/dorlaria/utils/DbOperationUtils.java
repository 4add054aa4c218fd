/*
 * Static helpers over the local ORMLite database, reached through VPClient.getDao, for chat,
 * group, service-number, meeting, file and menu records. The four getMaxMsgStamp methods and
 * getMaxInvitationDate each pair the newest value in a table with a per-user SharedPreferences
 * copy, and return whichever is larger. Lookups build a QueryBuilder or DeleteBuilder on raw
 * column names and usually take the first match. The three "latest message" lookups count the
 * matching rows first, then read the last one in rowid order. Most methods catch every Exception,
 * print it, and fall back to null, 0, false or no change, so callers only see failure through
 * those values.
 */
package com.dorlaria.utils;

import android.text.TextUtils;

import com.j256.ormlite.android.AndroidDatabaseConnection;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.dorlaria.R;
import com.dorlaria.app.VPClient;
import com.dorlaria.beans.gen.MpAppHisV;
import com.dorlaria.beans.gen.MpCircleMsgHis;
import com.dorlaria.beans.gen.MpConversationHis;
import com.dorlaria.beans.gen.MpGroupInvitation;
import com.dorlaria.beans.gen.MpGroupMsgHis;
import com.dorlaria.beans.gen.MpGroupPreference;
import com.dorlaria.beans.gen.MpGroups;
import com.dorlaria.beans.gen.MpMsgConfig;
import com.dorlaria.beans.gen.MpMsgHis;
import com.dorlaria.beans.gen.MpPhysicalFiles;
import com.dorlaria.beans.gen.MpReadMediaMsg;
import com.dorlaria.beans.gen.MpServiceMenus;
import com.dorlaria.beans.gen.MpSvrMsgHis;
import com.dorlaria.db.DBSyncHandler;
import com.dorlaria.plugin.beans.gen.MpMeetingMember;
import com.dorlaria.plugin.beans.gen.MpMeetings;

import java.util.List;

@SuppressWarnings("unchecked")
public class DbOperationUtils {

    /**
     * 获取单聊消息的最大的msgStamp
     */
    public static long getMaxMsgStampFromSingleHis() {
        // Stays 0 when the table is empty, every MSG_STAMP is null, or the query throws; in those
        // cases the stored copy below decides the result.
        long localSingleStamp = 0;
        MpMsgHis max = null;
        try {
            // Sorting MSG_STAMP descending and taking the first non-null row yields the largest
            // stamp without loading the whole table.
            max = (MpMsgHis) VPClient.getDao(MpMsgHis.class).queryBuilder().orderBy("MSG_STAMP", false)
                    .where().isNotNull("MSG_STAMP").queryForFirst();
            if (max != null) {
                localSingleStamp = max.msgStamp;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The key carries the current user id, so each account on the device keeps its own
        // high-water mark.
        long storeSingleStamp = SharedPreferencesUtils.getLong("SINGLE_MAX_MSGSTAMP_" + VPClient.getUserId(), 0);
        // Returns the larger of the two values, and the stored copy is only ever raised. With a
        // table maximum of 120 and a stored 150, the result is 150 and nothing is written. With
        // 200 and 150, 200 is written back and returned.
        if (localSingleStamp < storeSingleStamp) {
            localSingleStamp = storeSingleStamp;
        } else {
            // Equal values also take this branch, so an unchanged stamp is rewritten with the same
            // number, and a table maximum of 0 against a missing key stores 0.
            SharedPreferencesUtils.setLong("SINGLE_MAX_MSGSTAMP_" + VPClient.getUserId(), localSingleStamp);
        }

        return localSingleStamp;
    }

    /**
     * 获取组聊消息的最大的msgStamp
     */
    public static long getMaxMsgStampFromGroupHis() {
        // Same high-water logic as the single-chat version, but over MpGroupMsgHis under its own
        // GROUP_MAX_MSGSTAMP_ key, so the two counters never mix.
        long localSingleStamp = 0;
        MpGroupMsgHis max = null;
        try {
            max = (MpGroupMsgHis) VPClient.getDao(MpGroupMsgHis.class).queryBuilder().orderBy("MSG_STAMP", false)
                    .where().isNotNull("MSG_STAMP").queryForFirst();
            if (max != null) {
                localSingleStamp = max.msgStamp;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        long storeSingleStamp = SharedPreferencesUtils.getLong("GROUP_MAX_MSGSTAMP_" + VPClient.getUserId(), 0);
        if (localSingleStamp < storeSingleStamp) {
            localSingleStamp = storeSingleStamp;
        } else {
            SharedPreferencesUtils.setLong("GROUP_MAX_MSGSTAMP_" + VPClient.getUserId(), localSingleStamp);
        }
        return localSingleStamp;
    }


    /**
     * 获取服务号通知服务消息最大的msgStamp
     */
    public static long getMaxMsgStampFromServiceHis() {
        // Same pattern over MpSvrMsgHis, stored under the SERVICE_MAX_MSGSTAMP_ key for the
        // current user.
        long localSingleStamp = 0;
        MpSvrMsgHis max = null;
        try {
            max = (MpSvrMsgHis) VPClient.getDao(MpSvrMsgHis.class).queryBuilder().orderBy("MSG_STAMP", false)
                    .where().isNotNull("MSG_STAMP").queryForFirst();
            if (max != null) {
                localSingleStamp = max.msgStamp;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        long storeSingleStamp = SharedPreferencesUtils.getLong("SERVICE_MAX_MSGSTAMP_" + VPClient.getUserId(), 0);
        if (localSingleStamp < storeSingleStamp) {
            localSingleStamp = storeSingleStamp;
        } else {
            SharedPreferencesUtils.setLong("SERVICE_MAX_MSGSTAMP_" + VPClient.getUserId(), localSingleStamp);
        }
        return localSingleStamp;
    }

    /**
     * 获取圈子消息最大的msgStamp
     */
    public static long getMaxMsgStampFromCircleHis() {
        // Same pattern over MpCircleMsgHis, stored under the CIRCLE_MAX_MSGSTAMP_ key for the
        // current user.
        long localCircleStamp = 0;
        MpCircleMsgHis max = null;
        try {
            max = (MpCircleMsgHis) VPClient.getDao(MpCircleMsgHis.class).queryBuilder().orderBy("MSG_STAMP", false)
                    .where().isNotNull("MSG_STAMP").queryForFirst();
            if (max != null) {
                localCircleStamp = max.msgStamp;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        long storeSingleStamp = SharedPreferencesUtils.getLong("CIRCLE_MAX_MSGSTAMP_" + VPClient.getUserId(), 0);
        if (localCircleStamp < storeSingleStamp) {
            localCircleStamp = storeSingleStamp;
        } else {
            SharedPreferencesUtils.setLong("CIRCLE_MAX_MSGSTAMP_" + VPClient.getUserId(), localCircleStamp);
        }
        return localCircleStamp;
    }

    /**
     * 批量插入或者更新，此方法要求List中存储的是同类数据
     *
     * @param list
     */
    public static void saveListData2DataBase(List list) {
        // A null or empty list does nothing, so list.get(0) below always has an element.
        if (list != null && list.size() > 0) {
            try {
                // The connection wraps the writable database so the loop's writes can be grouped
                // under one commit or rollback.
                AndroidDatabaseConnection connection = new AndroidDatabaseConnection(VPClient.getInstance().getDaoManager().getWritableDatabase(), true);
                // Turning auto-commit off starts the batch; every exit path below turns it back
                // on, so later writes on the same database are not left inside an open
                // transaction.
                connection.setAutoCommit(false);
                try {
                    // The Dao is chosen from the first element's class alone, so a list mixing
                    // entity types would send later elements to the wrong Dao.
                    Dao dao = VPClient.getInstance().getDaoManager().getDao(list.get(0).getClass());
                    for (Object obj : list) {
                        dao.createOrUpdate(obj);
                    }
                    // Reached only after every element was saved; one commit covers the whole
                    // list.
                    connection.commit(null);
                } catch (Exception e) {
                    // If any save throws, the whole batch is rolled back before the error is printed.
                    connection.rollback(null);
                    connection.setAutoCommit(true);
                    // Rethrown only to reach the outer catch, which prints it; the caller gets no
                    // exception and no result telling it the batch failed.
                    throw e;
                }
                // Restores auto-commit after a successful commit; the failure path does the same
                // before rethrowing.
                connection.setAutoCommit(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 更新置顶
     *
     * @param his
     */
    public static void updateConversationTop(MpConversationHis his, boolean isTop) {
        // A null conversation is ignored silently.
        if (his == null) {
            return;
        }
        if (isTop) {
            his.isTop = "Y";
        } else {
            his.isTop = "N";
        }
        // The flag is set on the passed object and then handed to DBSyncHandler.push; this method
        // makes no Dao call itself.
        DBSyncHandler.push(8, his);
    }


    /**
     * 根据C_ID查找会话
     */
    public static MpConversationHis getMpConversationHisByCId(String conversationType, long relatedId) {
        // A null type or a relatedId of 0 returns null without querying.
        if (conversationType == null || relatedId == 0) {
            return null;
        }
        MpConversationHis his = null;
        try {
            QueryBuilder<MpConversationHis, Long> queryBuilder = VPClient.getDao(MpConversationHis.class).queryBuilder();
            // C_ID is the type and the id joined by an underscore, so type "T" with relatedId 42
            // looks up "T_42".
            queryBuilder.where().eq("C_ID", conversationType + "_" + relatedId);
            his = queryBuilder.queryForFirst();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return his;
    }


    /**
     * 获取与fromId的最后一条消息
     *
     * @param fromId
     */
    public static MpMsgHis getLastestSingleHis(long fromId) {
        MpMsgHis his = null;
        try {
            QueryBuilder<MpMsgHis, Long> queryBuilder = VPClient.getDao(MpMsgHis.class).queryBuilder();
            // Matches messages in either direction between fromId and the current user, that is,
            // sent by them to me or by me to them.
            Where<MpMsgHis, Long> where = queryBuilder.where();
            where.or(where.and(where.eq("FROM_ID", fromId), where.eq("TO_ID",
                    VPClient.getUserId()))
                    , where.and(where.eq("FROM_ID", VPClient.getUserId()),
                            where.eq("TO_ID", fromId)));
            // The count is needed because the last row is reached by offset, and ORMLite's offset
            // works in rows from the start.
            long totalCount = queryBuilder.setCountOf(true).countOf();

            // No matching messages means there is no latest one, so null is returned.
            if (totalCount <= 0) {
                return null;
            }
            // A fresh builder is used because the first one was switched to count mode; the same
            // two-way condition is rebuilt on it.
            QueryBuilder<MpMsgHis, Long> queryBuilder2 = VPClient.getDao(MpMsgHis.class).queryBuilder();
            Where<MpMsgHis, Long> where2 = queryBuilder2.where();
            where2.or(where2.and(where2.eq("FROM_ID", fromId), where2.eq("TO_ID",
                    VPClient.getUserId()))
                    , where2.and(where2.eq("FROM_ID", VPClient.getUserId()),
                            where2.eq("TO_ID", fromId)));
            // Ordering by rowid and skipping count minus one rows leaves the last-inserted match.
            // With 5 matches the offset is 4 and limit 1 returns the fifth row.
            his = queryBuilder2.offset(totalCount - 1).limit(Long.valueOf(1)).orderByRaw("rowid").queryForFirst();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return his;
    }


    /**
     * 获取群聊最后一条消息
     *
     * @param groupId
     */
    public static MpGroupMsgHis getLastestGroupHis(long groupId) {
        MpGroupMsgHis his = null;
        try {
            // Counts the group's messages so the last one can be reached by offset below.
            QueryBuilder<MpGroupMsgHis, Long> queryBuilder = VPClient.getDao(MpGroupMsgHis.class).queryBuilder();
            Where<MpGroupMsgHis, Long> where = queryBuilder.where();
            where.eq("GROUP_ID", groupId);
            long totalCount = queryBuilder.setCountOf(true).countOf();

            if (totalCount <= 0) {
                return null;
            }
            // A second builder is needed for the same reason as in getLastestSingleHis: the first
            // is in count mode.
            QueryBuilder<MpGroupMsgHis, Long> queryBuilder2 = VPClient.getDao(MpGroupMsgHis.class).queryBuilder();
            Where<MpGroupMsgHis, Long> where2 = queryBuilder2.where();
            where2.eq("GROUP_ID", groupId);

            // With totalCount 3, offset 2 and limit 1 return at most one row, the third in rowid
            // order.
            List<MpGroupMsgHis> mpGroupMsgHisList = queryBuilder2.offset(totalCount - 1).limit(Long.valueOf(1)).orderByRaw("rowid").query();
            // Takes the single returned row. If the list came back empty, get(-1) throws and the
            // catch leaves the result null.
            his = mpGroupMsgHisList.get(mpGroupMsgHisList.size() - 1);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return his;
    }

    /**
     * 获取与fromId的最后一条消息
     *
     * @param fromId
     */
    public static MpSvrMsgHis getLastestSvgNoHis(long fromId) {
        MpSvrMsgHis his = null;
        try {
            // Same two-way FROM_ID and TO_ID condition as for single chat, applied to
            // service-number history.
            QueryBuilder<MpSvrMsgHis, Long> queryBuilder = VPClient.getDao(MpSvrMsgHis.class).queryBuilder();
            Where<MpSvrMsgHis, Long> where = queryBuilder.where();
            where.or(where.and(where.eq("FROM_ID", fromId), where.eq("TO_ID",
                    VPClient.getUserId()))
                    , where.and(where.eq("FROM_ID", VPClient.getUserId()),
                            where.eq("TO_ID", fromId)));
            // Zero matches returns null before the offset query, which would otherwise use an
            // offset of -1.
            long count = queryBuilder.setCountOf(true).countOf();
            if (count <= 0) {
                return null;
            }
            QueryBuilder<MpSvrMsgHis, Long> queryBuilder2 = VPClient.getDao(MpSvrMsgHis.class).queryBuilder();
            Where<MpSvrMsgHis, Long> where2 = queryBuilder2.where();
            where2.or(where2.and(where2.eq("FROM_ID", fromId), where2.eq("TO_ID",
                    VPClient.getUserId()))
                    , where2.and(where2.eq("FROM_ID", VPClient.getUserId()),
                            where2.eq("TO_ID", fromId)));
            // Skips count minus one rows in rowid order to land on the last-inserted message
            // between the two parties.
            his = queryBuilder2.offset(count - 1).limit(Long.valueOf(1)).orderByRaw("rowid").queryForFirst();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return his;
    }


    /**
     * 删除单聊历史
     *
     * @param otherUserId
     */
    public static void deleteSingleMsgHisById(long otherUserId) {
        // An id of 0 is treated as absent and deletes nothing.
        if (otherUserId == 0) {
            return;
        }
        try {
            DeleteBuilder<MpMsgHis, Long> deleteBuilder = VPClient.getDao(MpMsgHis.class).deleteBuilder();
            Where<MpMsgHis, Long> where2 = deleteBuilder.where();
            // Deletes both directions of the conversation, the messages from the other user to me
            // and mine to them, in one statement.
            where2.or(where2.and(where2.eq("FROM_ID", otherUserId), where2.eq("TO_ID",
                    VPClient.getUserId()))
                    , where2.and(where2.eq("FROM_ID", VPClient.getUserId()),
                            where2.eq("TO_ID", otherUserId)));
            deleteBuilder.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据clietId查找附件
     */
    public static MpPhysicalFiles getMpPhysicalFilesByClientId(String clientId) {
        MpPhysicalFiles mpPhysicalFiles = null;
        try {
            // No guard on clientId here; a null or empty value is passed straight to the query.
            QueryBuilder<MpPhysicalFiles, Long> queryBuilder = VPClient.getDao(MpPhysicalFiles.class).queryBuilder();
            queryBuilder.where().eq("CLIENT_ID", clientId);
            mpPhysicalFiles = queryBuilder.queryForFirst();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mpPhysicalFiles;
    }

    /**
     * 删除群聊历史
     *
     * @param groupId
     */
    public static void deleteGroupMsgHisById(long groupId) {
        // A groupId of 0 returns before any delete is built.
        if (groupId == 0) {
            return;
        }
        try {
            DeleteBuilder<MpGroupMsgHis, Long> deleteBuilder = VPClient.getDao(MpGroupMsgHis.class).deleteBuilder();
            Where where2 = deleteBuilder.where();
            where2.eq("GROUP_ID", groupId);
            deleteBuilder.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Returns the first MpGroups row with this GROUP_ID, or null when none exists or the query
     * fails.
     */
    public static MpGroups getGroupsByGroupId(long groupId) {
        MpGroups mpGroups = null;
        try {
            QueryBuilder<MpGroups, Long> queryBuilder = VPClient.getDao(MpGroups.class).queryBuilder();
            queryBuilder.where().eq("GROUP_ID", groupId);
            mpGroups = queryBuilder.queryForFirst();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mpGroups;
    }


    /**
     * 获取@所有人和@自己的组消息
     */
    public static MpGroupMsgHis getAtGroupMsgByGroupId(long groupId) {
        MpGroupMsgHis mpGroupMsgHis = null;
        try {
            QueryBuilder<MpGroupMsgHis, Long> queryBuilder = VPClient.getDao(MpGroupMsgHis.class).queryBuilder();
            // All four conditions must hold: the right group, IS_READ "N", SPECIAL_FLAG of 1, 3 or
            // 5, and content containing an @ tag. The tag is either this user's id and name or 0
            // with the localized at-all text, each written as @[id!name] and followed by a space.
            // For user id 1001 named abc, the first pattern is %@[1001!abc] %.
            Where<MpGroupMsgHis, Long> where = queryBuilder.where();
            where.and(
                    where.eq("GROUP_ID", groupId),
                    where.eq("IS_READ", "N"),
                    where.or(
                            where.eq("SPECIAL_FLAG", 1),
                            where.eq("SPECIAL_FLAG", 3),
                            where.eq("SPECIAL_FLAG", 5)
                    ),
                    where.or(
                            where.like("MESSAGE_CONTENT",
                                    "%@[" + VPClient.getUserId() + "!" + VPClient.getInstance().getCurrentUser().userName + "] %"),
                            where.like("MESSAGE_CONTENT",
                                    "%@[0!" + VPClient.getInstance().getApplicationContext().getString(R.string.message_group_at_all) + "] %")
                    ));

            // Only the first match is returned, so at most one pending mention is reported per
            // group.
            mpGroupMsgHis = queryBuilder.queryForFirst();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mpGroupMsgHis;
    }

    /**
     * 根据AppId查询mpAppHisV
     */
    public static MpAppHisV getMpAppHisV(long appId) {
        // Matched on APP_ID, unlike getMpAppHisVByHisId, which matches APP_HIS_ID.
        MpAppHisV mpAppHisV = null;
        try {
            QueryBuilder<MpAppHisV, Long> queryBuilder = VPClient.getDao(MpAppHisV.class).queryBuilder();
            queryBuilder.where().eq("APP_ID", appId);
            mpAppHisV = queryBuilder.queryForFirst();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mpAppHisV;
    }

    /**
     * 根据appHisId查询mpAppHisV
     *
     * @param appHisId
     */
    public static MpAppHisV getMpAppHisVByHisId(long appHisId) {
        MpAppHisV mpAppHisV = null;
        try {
            QueryBuilder<MpAppHisV, Long> queryBuilder = VPClient.getDao(MpAppHisV.class).queryBuilder();
            queryBuilder.where().eq("APP_HIS_ID", appHisId);
            mpAppHisV = queryBuilder.queryForFirst();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mpAppHisV;
    }

    /**
     * 查询所有的分组
     */
    public static List<MpGroups> getGroupsList() {
        List<MpGroups> groupsList = null;
        try {
            // Loads every MpGroups row with no filter; the result is null only when the query
            // throws.
            groupsList = VPClient.getDao(MpGroups.class).queryBuilder().query();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return groupsList;
    }

    /**
     * 根据群ID查询所对应的我们客户端本地数据库中存储的会话
     *
     * @param groupId
     */
    public static MpConversationHis getMpConversationHisByGroupId(long groupId) {
        // Matches on the GROUP_ID column, not on C_ID as getMpConversationHisByCId does.
        if (groupId == 0) {
            return null;
        }
        MpConversationHis his = null;
        try {
            QueryBuilder<MpConversationHis, Long> queryBuilder = VPClient.getDao(MpConversationHis.class).queryBuilder();
            queryBuilder.where().eq("GROUP_ID", groupId);
            his = queryBuilder.queryForFirst();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return his;
    }


    /**
     * 根据id或者conversationType删除对应的msgConfig
     *
     * @param relatedId        relatedId
     * @param conversationType conversationType
     */
    public static void deleteMsgConfig(long relatedId, String conversationType) {
        // Returns early only when both the id is 0 and the type is empty; if either one is set,
        // the delete still runs.
        if (relatedId == 0 && TextUtils.isEmpty(conversationType)) {
            return;
        }
        try {
            DeleteBuilder<MpMsgConfig, Long> deleteBuilder = VPClient.getDao(MpMsgConfig.class).deleteBuilder();
            // The key has the same type_id shape as C_ID in getMpConversationHisByCId, but it is
            // matched against CLIENT_ID in MpMsgConfig.
            deleteBuilder.where().eq("CLIENT_ID", conversationType + "_" + relatedId);
            deleteBuilder.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * MpGroupInvitation
     * 获取邀请记录最大的邀请时间
     */
    public static long getMaxInvitationDate() {
        long invitationDate = 0;
        MpGroupInvitation max = null;
        try {
            // Largest non-null INVITATION_DATE, found by sorting descending and taking the first
            // row.
            max = (MpGroupInvitation) VPClient.getDao(MpGroupInvitation.class).queryBuilder().orderBy("INVITATION_DATE", false)
                    .where().isNotNull("INVITATION_DATE").queryForFirst();
            if (max != null) {
                // The Date is turned into epoch milliseconds so it can be compared with and stored
                // as the long kept in SharedPreferences.
                invitationDate = max.invitationDate.getTime();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Same keep-the-larger rule as the message stamps: a stored value above the table's value
        // wins and is not overwritten.
        long mPreStamp = SharedPreferencesUtils.getLong("GROUP_MAX_INVITATION_DATE_" + VPClient.getUserId(), 0);
        if (invitationDate < mPreStamp) {
            invitationDate = mPreStamp;
        } else {
            SharedPreferencesUtils.setLong("GROUP_MAX_INVITATION_DATE_" + VPClient.getUserId(), invitationDate);
        }

        return invitationDate;
    }


    /**
     * 删除与服务号的消息历史
     *
     * @param otherUserId
     */
    public static void deleteSvrNoMsgHisById(long otherUserId) {
        if (otherUserId == 0) {
            return;
        }
        try {
            // Deletes service-number history in both directions between otherUserId and the
            // current user.
            DeleteBuilder<MpSvrMsgHis, Long> deleteBuilder = VPClient.getDao(MpSvrMsgHis.class).deleteBuilder();
            Where<MpSvrMsgHis, Long> where2 = deleteBuilder.where();
            where2.or(where2.and(where2.eq("FROM_ID", otherUserId), where2.eq("TO_ID",
                    VPClient.getUserId()))
                    , where2.and(where2.eq("FROM_ID", VPClient.getUserId()),
                            where2.eq("TO_ID", otherUserId)));
            deleteBuilder.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 获取AppId查找服务菜单
     *
     * @param appId
     */
    public static List<MpServiceMenus> getServiceMenusByAppId(long appId) {
        List<MpServiceMenus> servicdMenusList = null;
        try {
            QueryBuilder<MpServiceMenus, Long> queryBuilder = VPClient.getDao(MpServiceMenus.class).queryBuilder();
            // The appId argument is compared with the SERVICE_ID column.
            queryBuilder.where().eq("SERVICE_ID", appId);
            servicdMenusList = queryBuilder.query();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return servicdMenusList;
    }


    /**
     * 删除旧的mpServiceMenus并且保存新的
     *
     * @param mpServiceMenusList
     */
    public static void saveServiceMenusByAppId(List<MpServiceMenus> mpServiceMenusList) {
        // A null or empty list leaves the existing menus untouched.
        if (mpServiceMenusList == null || mpServiceMenusList.size() == 0)
            return;

        try {
            DeleteBuilder<MpServiceMenus, Long> deleteBuilder = VPClient.getDao(MpServiceMenus.class).deleteBuilder();
            // The service whose menus are replaced is taken from the first element only, so every
            // menu in the list should share that serviceId.
            deleteBuilder.where().eq("SERVICE_ID", mpServiceMenusList.get(0).serviceId);
            // This delete runs on its own, before saveListData2DataBase opens its batch
            // transaction, so it is not part of that rollback.
            deleteBuilder.delete();

            // Saves the new menus as one batch; an error inside it is printed there and does not
            // reach the catch below.
            saveListData2DataBase(mpServiceMenusList);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 根据消息ID找到指定的消息
     *
     * @param msgId
     */
    public static MpMsgHis getMpMsgHisByMsgId(long msgId) {
        MpMsgHis mpMsgHis = null;
        // A msgId of 0 returns null before any query; the group and service variants below apply
        // the same rule.
        if (msgId == 0) {
            return null;
        }
        try {
            QueryBuilder<MpMsgHis, Long> queryBuilder = VPClient.getDao(MpMsgHis.class).queryBuilder();
            queryBuilder.where().eq("MSG_ID", msgId);
            mpMsgHis = queryBuilder.queryForFirst();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mpMsgHis;
    }

    /**
     * 根据消息ID找到指定的消息
     *
     * @param msgId
     */
    public static MpGroupMsgHis getMpGroupMsgHisByMsgId(long msgId) {
        MpGroupMsgHis mpMsgHis = null;
        if (msgId == 0) {
            return null;
        }
        try {
            QueryBuilder<MpGroupMsgHis, Long> queryBuilder = VPClient.getDao(MpGroupMsgHis.class).queryBuilder();
            queryBuilder.where().eq("MSG_ID", msgId);
            mpMsgHis = queryBuilder.queryForFirst();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mpMsgHis;
    }

    /**
     * 根据消息ID找到指定的消息
     *
     * @param msgId
     */
    public static MpSvrMsgHis getMpSvrMsgHisByMsgId(long msgId) {
        MpSvrMsgHis mpMsgHis = null;
        if (msgId == 0) {
            return null;
        }
        try {
            QueryBuilder<MpSvrMsgHis, Long> queryBuilder = VPClient.getDao(MpSvrMsgHis.class).queryBuilder();
            queryBuilder.where().eq("MSG_ID", msgId);
            mpMsgHis = queryBuilder.queryForFirst();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mpMsgHis;
    }

    /**
     * 根据相应的字段进行查找内容
     *
     * @param groupId
     * @param preferenceItem
     * @param ownerUserId
     */
    public static MpGroupPreference getMpGroupPreference(long groupId, String preferenceItem, long ownerUserId) {
        // All three keys must be present: a non-zero group id, a non-empty preference item and a
        // non-zero owner.
        if (groupId == 0 || StringUtils.isNullOrEmpty(preferenceItem) || ownerUserId == 0) {
            return null;
        }
        MpGroupPreference mpGroupPreference = null;
        try {
            QueryBuilder<MpGroupPreference, Long> queryBuilder = VPClient.getDao(MpGroupPreference.class).queryBuilder();
            // Rows whose CLIENT_ID is null are skipped even when the other three columns match.
            queryBuilder.where().eq("GROUP_ID", groupId).and().eq("PREFERENCE_ITEM", preferenceItem)
                    .and().isNotNull("CLIENT_ID").and().eq("OWNER_USER_ID", ownerUserId);
            mpGroupPreference = queryBuilder.queryForFirst();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mpGroupPreference;
    }

    /**
     * 判断ClientId对应的消息是否已读
     *
     * @param clientId clientId
     */
    public static boolean isReadMediaMsg(String clientId) {
        // When StringUtils.isMobile reports true for clientId, this returns false without touching
        // the database.
        if (StringUtils.isMobile(clientId)) {
            return false;
        }
        MpReadMediaMsg readMediaMsg = null;
        try {
            QueryBuilder<MpReadMediaMsg, Long> queryBuilder = VPClient.getDao(MpReadMediaMsg.class).queryBuilder();
            queryBuilder.where().eq("CLIENT_ID", clientId);
            readMediaMsg = queryBuilder.queryForFirst();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns true when a MpReadMediaMsg row with this CLIENT_ID exists, and false when none
        // does. A failed query also returns false.
        return readMediaMsg != null;
    }


    /**
     * 保存ClientId对应的媒体消息已读
     *
     * @param clientId clientId
     */
    public static void addReadMediaMsg(String clientId) {
        if (StringUtils.isMobile(clientId)) {
            return;
        }
        // Only clientId is set on the new row; isReadMediaMsg looks up these rows by CLIENT_ID.
        MpReadMediaMsg readMediaMsg = new MpReadMediaMsg();
        readMediaMsg.clientId = clientId;
        try {
            // createOrUpdate is used so that a repeated call does not stop on the first save.
            VPClient.getDao(MpReadMediaMsg.class).createOrUpdate(readMediaMsg);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除应用菜单
     *
     * @param appId
     */
    public static void deleteServiceMenu(long appId) {
        // Unlike most deletes here, there is no zero-id guard, so an appId of 0 deletes rows whose
        // SERVICE_ID is 0.
        try {
            DeleteBuilder<MpServiceMenus, Long> deleteBuilder = VPClient.getDao(MpServiceMenus.class).deleteBuilder();
            deleteBuilder.where().eq("SERVICE_ID", appId);
            deleteBuilder.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 根据成员来源id查询会议成员
     *
     * @param memberSourceId 成员来源id
     */
    public static MpMeetingMember getMpMeetingMemberByMeetingId(long memberSourceId) {
        if (memberSourceId == 0) {
            return null;
        }
        MpMeetingMember mpMeetingMember = null;
        try {
            QueryBuilder<MpMeetingMember, Long> queryBuilder = VPClient.getDao(MpMeetingMember.class).queryBuilder();
            // Despite the method name, the match is on MEMBER_SOURCE_ID, and only the first member
            // found is returned.
            queryBuilder.where().eq("MEMBER_SOURCE_ID", memberSourceId);
            mpMeetingMember = queryBuilder.queryForFirst();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mpMeetingMember;
    }

    /**
     * 根据会议id查询会议成员
     *
     * @param meetingId 会议id
     */
    public static MpMeetingMember getMpMeetingMemberByMeetingName(long meetingId) {
        if (meetingId == 0) {
            return null;
        }
        MpMeetingMember mpMeetingMember = null;
        try {
            QueryBuilder<MpMeetingMember, Long> queryBuilder = VPClient.getDao(MpMeetingMember.class).queryBuilder();
            // Despite the method name, the match is on MEETING_ID, and only the first member of
            // that meeting is returned.
            queryBuilder.where().eq("MEETING_ID", meetingId);
            mpMeetingMember = queryBuilder.queryForFirst();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mpMeetingMember;
    }

    /**
     * 根据会议id查询会议信息
     *
     * @param meetingId
     */
    public static MpMeetings getMpMeetingsrByMeetingId(long meetingId) {
        if (meetingId == 0) {
            return null;
        }
        MpMeetings meetings = null;
        try {
            QueryBuilder<MpMeetings, Long> queryBuilder = VPClient.getDao(MpMeetings.class).queryBuilder();
            // A meetingId of 0 was rejected above; otherwise the first MpMeetings row with this
            // MEETING_ID is returned.
            queryBuilder.where().eq("MEETING_ID", meetingId);
            meetings = queryBuilder.queryForFirst();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return meetings;
    }

    /**
     * 根据消息的clientId 去查询对应的groupMsgHis 方法
     *
     * @param clientId 消息的clientId
     */
    public static MpGroupMsgHis getMpGroupMsgHisByClientId(String clientId) {
        // TextUtils.isEmpty covers both null and "", so either one returns null without querying.
        if (TextUtils.isEmpty(clientId)) {
            return null;
        }

        MpGroupMsgHis mpGroupMsgHis = null;
        try {
            QueryBuilder<MpGroupMsgHis, Long> queryBuilder = VPClient.getDao(MpGroupMsgHis.class).queryBuilder();
            queryBuilder.where().eq("CLIENT_ID", clientId);
            mpGroupMsgHis = queryBuilder.queryForFirst();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mpGroupMsgHis;
    }

}
