/*
 * Builds message ids by joining userid, a persisted prefix, the current millis, an in-process
 * sequence number and a random number with underscores, giving for example "u1_7_T_1_523". The
 * counters are static, shared by all callers, and changed only inside the synchronized generator.
 * seqNo restarts at 1 in each new process. The prefix comes from preferences under "idPrefix" and
 * is written by the saveIdPrefix overloads.
 */
package com.dorlaria.db;

import com.dorlaria.utils.SharedPreferencesUtils;

import java.util.HashMap;
import java.util.Random;

public class ClientIdGen {
    public static String KEY_NAME_MPCHATHIS =  "MpChatHis";
    private static long seqNo = 1;

    public static  long MAX_CLIENT_SEQNO = 0;
    private static HashMap<String , MpClientKey> keys = new HashMap<>();



    /**
     * 生成消息的唯一id
     * @param userid
     *            用户id
     * @return
     */
    public static synchronized  String genIdByUserAndPrefix(String userid) {
        // The prefix is 0 until saveIdPrefix has stored a value.
        long idPrefix = SharedPreferencesUtils.getLong("idPrefix",0);

        // Seeded with the current millis on the first call, then increased by one for each
        // generated id.
        if (MAX_CLIENT_SEQNO == 0){
            MAX_CLIENT_SEQNO = System.currentTimeMillis();
        }


        StringBuilder sb = new StringBuilder();
        sb.append(userid);
        sb.append("_");
        sb.append(idPrefix);
        sb.append("_");
        sb.append(System.currentTimeMillis());
        sb.append("_");
        sb.append(seqNo);
        sb.append("_");
        sb.append(getRandomNum());
        seqNo = seqNo+ 1;
        MAX_CLIENT_SEQNO = MAX_CLIENT_SEQNO + 1;

        return sb.toString();
    }

    public static void saveIdPrefix(long idPrefix){
        SharedPreferencesUtils.setLong("idPrefix",idPrefix);
    }

    public static void saveIdPrefix(Object idPrefix2){
        // Integer values are widened and every other type is cast to Long, so a different type
        // throws ClassCastException and null throws NullPointerException on unboxing.
        long idPrefix = 0;
        if(idPrefix2 instanceof Integer){
            idPrefix = (Integer) idPrefix2; 
        }else {
            idPrefix = (Long) idPrefix2;
         }
 
        SharedPreferencesUtils.setLong("idPrefix",idPrefix);
    }

    /**
     *  生成1到9999之间的随机数字符串
     */
    public static  String getRandomNum(){
        StringBuilder result = new StringBuilder();
        // nextInt(9999) yields 0..9998, so adding 1 gives 1..9999. A new Random is created on
        // every call.
        result.append(new Random().nextInt(9999)+1);
        return result.toString();

    }

}
