/*
 * Shared constants for the contact screens: server status values and response keys, paging
 * defaults, EventBus event codes, intent extra keys, contact and group type strings, fragment
 * class names, timings in milliseconds and action prefix strings. Most are compile-time constants,
 * but the fragment class names and isShowAllOrgs are mutable static fields.
 */
package com.dorlaria.contact.utils;

public class Constant {
    /**
     * Compared with a response's errCode value, as getUserByAccount does; there, any value other
     * than "S" counts as failure, not only "E".
     */
    public static final String HTTP_SUCCESS = "S";
    public static final String HTTP_FAIL = "E";

    /**
     * Default page size and first page index, 20 and 0.
     */
    public static final int PAGE_LENGTH = 20;
    public static final int PAGE_BEGIN = 0;
    public static final String ERROR_CODE = "errCode";
    public static final String ERROR_MSG = "errMsg";
    /**
     * Codes are hexadecimal, so after 0x1239 (4665) comes 0x1240 (4672); 0x123A to 0x123F are
     * skipped, but all values stay distinct.
     */
    public static final int EVENT_BUS_CODE_CONTACT_UPDATE = 0x1234;
    public static final int EVENT_BUS_CODE_lOCAL_GROUP_UPDATE = 0x1235;
    public static final int EVENT_BUS_CODE_SELECT_CONTACT_SELECT_ALL = 0X1236;
    public static final int EVENT_BUS_CODE_SELECT_CONTACT_CANCLE_ALL = 0X1237;
    public static final int EVENT_BUS_CODE_SELECT_CONTACT_UI_REFRESH = 0X1238;
    public static final int EVENT_BUS_CODE_SELECT_CONTACT_SEARCH = 0x1239;
    public static final int EVENT_BUS_CODE_UPDATE_USER_INFO = 0x1240;
    public static final int EVENT_BUS_CODE_UPDATE_PHONE = 0x1241;
    public static final int EVENT_BUS_CODE_NEW_FRIEND = 0x1242;
    public static final int EVENT_BUS_CODE_CLEAR_NEW_FRIEND = 0x1243;
    public static final int EVENT_BUS_CODE_CHANGE_ORG = 0x1244;

    public static final String EXTRA_SELECT_NUMS_LIMIT = "selectNumsLimit";
    public static final String EXTRA_USER_NAME = "name";
    public static final String EXTRA_USER_AVATAR = "avatar";
    public static final String EXTRA_USER_GENDER = "gender";
    public static final String EXTRA_USER_SIGNATURE = "signature";

    public static final String EXTRA_MULTI_ORGS = "multiOrgs";
    public static final String EXTRA_IS_FRIEND = "isFriend";
    public static final String EXTRA_IS_FROM_SCAN = "isFromScan";
    public static final String EXTRA_IS_MINE = "isMine";
    public static final String EXTRA_FRAGMENT_FULL_NAME = "fragmentFullName";
    public static final String EXTRA_TITLE= "title";
    public static final String EXTRA_PAGE_TITLES = "pageTitle";
    public static final String EXTRA_GROUP_TPYE = "groupType";
    public static final String EXTRA_SELECT_MYSELF = "selectMyself";
    public static final String EXTRA_ADD_MY_SELF = "addMySelf";
    public static final String EXTRA_SELECT_PARENT = "selectParent";
    public static final String EXTRA_TARGET_USER_ID = "targetUserId";
    public static final String EXTRA_ORG_ID = "orgId";

    /**
     * These share values with the SELECT_CONTACT_TYPE_ constants and, for "DEPT", with
     * GROUP_TYPE_DEPT, so a string equality test cannot tell which set a value came from.
     */
    public static final String EXTRA_SELECTED_EMP = "EMP";
    public static final String EXTRA_SELECTED_USER = "USER";
    public static final String EXTRA_SELECTED_DEPT = "DEPT";

    public static final String GROUP_TYPE_DEPT = "DEPT";
    public static final String GROUP_TYPE_ORG = "ORG";
    public static final String GROUP_TYPE_PERSONAL = "PERSONAL";

    public static final String SELECT_CONTACT_TYPE_USER = "USER";
    public static final String SELECT_CONTACT_TYPE_EMP = "EMP";
    public static final String SELECT_CONTACT_TYPE_DEPT = "DEPT";
    public static final String SELECT_CONTACT_TYPE_CONVERSATION = "CONVERSATION";

    public static final String NEW_FRIEND_REQUEST_ACCEPT = "A";
    public static final String NEW_FRIEND_REQUEST_PENDING = "P";
    public static final String NEW_FRIEND_REQUEST_REJECT = "R";

    public static final String NEW_FRIEND_REQUEST_TYPE_ADDFRIEND = "ADDFRIEND";
    public static final String NEW_FRIEND_REQUEST_TYPE_JOINORG = "JOINORG";

    /**
     * Full class names kept as plain strings: renaming or moving a class does not update them.
     * They are not final, so any code can reassign them at runtime.
     */
    public static String TAG_FRIENDS_AND_GROUPS_FRAGMENT_FULL_NAME = "com.dorlaria.contact.fragment.TagFriendsAndGroupsFragment";
    public static String TAG_LOCAL_GROUP_FRAGMENT_FULL_NAME = "com.dorlaria.contact.fragment.TagLocalGroupFragment";
    public static String TAG_ORG_FRAGMENT_FULL_NAME = "com.dorlaria.contact.fragment.TagOrgFragment";
    public static String TAG_ORG_FRAGMENT_FULL_NAME_MEETING = "com.dorlaria.meeting.activity.MeetingTagOrgFragment";
    public static String TAG_CONTACT_FRAGMENT_FULL_NAME = "com.dorlaria.contact.fragment.TagContactFragment";
    public static String TAG_CONVERSATION_HIS_FULL_NAME = "com.dorlaria.contact.fragment.TagConversationHisFragment";

    /**
     * 120 * 1000 = 120000 milliseconds, typed long.
     */
    public static final long VALIDATE_CODE_COUNT_TIME = 120 * 1000; //120s

    /**
     * Process-wide mutable flag, seen by every reader.
     */
    public static boolean isShowAllOrgs=false;

    /**
     * Both values are in milliseconds: 20000 and 1500.
     */
    public static final int REFRESH_INTERVAL = 20 * 1000;  //20s
    public static final int DOBULE_CLICK = 1500;  //1.5s
    public static final String ACTION_ADDFRIEND = "X-ADDFRIEND:";
    public static final String ACTION_ADDTOGROUP = "X-ADDTOGROUP:";
    public static final String ACTION_APPLYJOINORG = "X-APPLYJOINORG:";
}
