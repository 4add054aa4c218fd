/*
 * Shared constants for an RFID service plus static helpers that convert between byte arrays and
 * text. The constants cover action and reply strings, extra keys, memory bank, data type, lock,
 * parameter, region and session codes, and frequency labels. The helpers turn bytes into lowercase
 * hex or UTF-8, ASCII or GBK text and back. A further helper reads a little-endian int from four
 * bytes. Every converter returns null for null input, and text decoders and encoders fall back to
 * "" or an empty array if the charset is unsupported.
 */
package com.talrovik.rfidservice.sdk;

import java.io.UnsupportedEncodingException;

public class DataUtils {
    /**
     * Action strings; most have a REPLY_ counterpart further down with the same suffix, but the
     * inventory stop and service start pairs use different suffixes.
     */
    public static final String ACTION_CONNECT = "com.talrovik.rfid.action.connect";
    public static final String ACTION_DISCONNECT = "com.talrovik.rfid.action.disconnect";
    public static final String ACTION_GET_INFO = "com.talrovik.rfid.action.info";
    public static final String ACTION_GET_PARAMETERS = "com.talrovik.rfid.action.getparameters";
    public static final String ACTION_GET_POWER_RANGE = "com.talrovik.rfid.action.getpowerrange";
    public static final String ACTION_GET_RSSI_RANGE = "com.talrovik.rfid.action.getrssirange";
    public static final String ACTION_INVENTORY_TAG = "com.talrovik.rfid.action.inventorytag";
    public static final String ACTION_INVENTORY_TAG_STOP = "com.talrovik.rfid.action.inventorytagstop";
    public static final String ACTION_LOCK_TAG = "com.talrovik.rfid.action.locktag";
    public static final String ACTION_READ_TAG = "com.talrovik.rfid.action.readtag";
    public static final String ACTION_REFRESH_MODULE = "com.talrovik.rfid.action.refreshmodule";
    public static final String ACTION_SET_BEEP = "com.talrovik.rfid.action.setbeep";
    public static final String ACTION_SET_PARAMETERS = "com.talrovik.rfid.action.setparameters";
    public static final String ACTION_SET_RSSI_RANGE = "com.talrovik.rfid.action.setrssirange";
    public static final String ACTION_START_SERVICE = "com.talrovik.rfid.action.startservice";
    public static final String ACTION_WRITE_TAG = "com.talrovik.rfid.action.writetag";
    /**
     * BANK_ codes run 0 to 3 in a different order from the MEMBANK_ codes below (EPC is 1 here but
     * 2 there), so the two sets cannot be swapped.
     */
    public static final int BANK_EPC = 1;
    public static final int BANK_RESERVED = 0;
    public static final int BANK_TID = 2;
    public static final int BANK_USER = 3;
    /**
     * Data type codes 0 to 3 match the hex, ASCII, GBK and UTF-8 converters in this class.
     */
    public static final int DATA_TYPE_ASCII = 1;
    public static final int DATA_TYPE_GBK = 2;
    public static final int DATA_TYPE_HEX = 0;
    public static final int DATA_TYPE_UTF8 = 3;
    /**
     * Frequency labels are plain text; several end in a trailing space and two join two ranges
     * with "&&", so exact string comparisons must keep these characters.
     */
    public static final String FREQ_POINT_CHINA = "920.5 - 924.5";
    public static final String FREQ_POINT_EUROPE = "865.6 - 867.6 ";
    public static final String FREQ_POINT_INDIA = "865 - 867";
    public static final String FREQ_POINT_JAPAN = "916.7 - 920.9 && 916.7 - 923.5 ";
    public static final String FREQ_POINT_KOREA = "917 - 920.8  && 917 - 923.5 ";
    public static final String FREQ_POINT_NORTH_AMERICA = "902 - 928 ";
    public static final String FREQ_POINT_NULL = "NULL";
    public static final String KEY_ADDRESS = "address";
    public static final String KEY_BANK = "bank";
    public static final String KEY_BLOCK_COUNT = "blockCount";
    public static final String KEY_COUNT = "count";
    public static final String KEY_EPC = "epc";
    public static final String KEY_EPC_TID = "epcTid";
    public static final String KEY_FREQ = "freq";
    public static final String KEY_GET_INFO = "info";
    public static final String KEY_IS_SUCCESS = "isSuccess";
    public static final String KEY_LOCK_TYPE = "lockType";
    public static final String KEY_MEM_BANK = "memBank";
    public static final String KEY_ON_OFF = "on_off";
    public static final String KEY_PARA_KEY = "paraKey";
    public static final String KEY_PARA_VALUE = "paraValue";
    public static final String KEY_PASSWORD = "password";
    public static final String KEY_PC = "pc";
    public static final String KEY_POWER_MAX = "powerMax";
    public static final String KEY_POWER_MIN = "powerMin";
    public static final String KEY_RSSI = "rssi";
    public static final String KEY_RSSI_MAX = "rssiMax";
    public static final String KEY_RSSI_MIN = "rssiMin";
    public static final String KEY_TAG_DATA = "tagData";
    public static final String KEY_TAG_EPC = "tagEPC";
    public static final String KEY_TID = "tid";
    public static final String KEY_UID = "uid";
    /**
     * LOCK_ERR (-1) lies outside the lock type codes 0 to 3, so it cannot collide with a valid
     * type.
     */
    public static final int LOCK_ERR = -1;
    public static final int LOCK_TYPE_LOCK = 0;
    public static final int LOCK_TYPE_PERMANENT_LOCK = 2;
    public static final int LOCK_TYPE_PERMANENT_UNLOCK = 3;
    public static final int LOCK_TYPE_UNLOCK = 1;
    /**
     * MEMBANK_ codes run 0 to 4 and include the two password areas, which the BANK_ set lacks.
     */
    public static final int MEMBANK_ACCESS_PWD = 3;
    public static final int MEMBANK_EPC = 2;
    public static final int MEMBANK_KILL_PWD = 4;
    public static final int MEMBANK_TID = 1;
    public static final int MEMBANK_USER = 0;
    /**
     * Parameter codes run 0 to 5; PARA_READ_ERR (-1) is outside that range.
     */
    public static final int PARA_ENABLE_TID = 4;
    public static final int PARA_POWER = 0;
    public static final int PARA_QVALUE = 3;
    public static final int PARA_READ_ERR = -1;
    public static final int PARA_REGION = 1;
    public static final int PARA_SESSION = 2;
    public static final int PARA_TEMPERATURE = 5;
    /**
     * Region codes run 0 to 6, and REG_FULL_BAND is the highest.
     */
    public static final int REG_CHINA = 0;
    public static final int REG_EUROPE = 4;
    public static final int REG_FULL_BAND = 6;
    public static final int REG_INDIA = 5;
    public static final int REG_JAPAN = 2;
    public static final int REG_KOREA = 3;
    public static final int REG_NORTH_AMERICAN = 1;
    public static final String REPLY_CONNECT = "com.talrovik.rfid.reply.connect";
    public static final String REPLY_DISCONNECT = "com.talrovik.rfid.reply.disconnect";
    public static final String REPLY_ERROR = "com.talrovik.rfid.reply.error";
    public static final String REPLY_GET_INFO = "com.talrovik.rfid.reply.info";
    public static final String REPLY_GET_PARAMETERS = "com.talrovik.rfid.reply.getparameters";
    public static final String REPLY_GET_POWER_RANGE = "com.talrovik.rfid.reply.getpowerrange";
    public static final String REPLY_GET_RSSI_RANGE = "com.talrovik.rfid.reply.getrssirange";
    public static final String REPLY_INVENTORY_TAG = "com.talrovik.rfid.reply.inventorytag";
    public static final String REPLY_INVENTORY_TAG_END = "com.talrovik.rfid.reply.inventorytagend";
    public static final String REPLY_LOCK_TAG = "com.talrovik.rfid.reply.locktag";
    public static final String REPLY_READ_TAG = "com.talrovik.rfid.reply.readtag";
    public static final String REPLY_REFRESH_MODULE = "com.talrovik.rfid.reply.refreshmodule";
    public static final String REPLY_SERVICE_START = "com.talrovik.rfid.reply.servicestart";
    public static final String REPLY_SET_BEEP = "com.talrovik.rfid.reply.setbeep";
    public static final String REPLY_SET_PARAMETERS = "com.talrovik.rfid.reply.setparameters";
    public static final String REPLY_SET_RSSI_RANGE = "com.talrovik.rfid.reply.setrssirange";
    public static final String REPLY_WRITE_TAG = "com.talrovik.rfid.reply.writetag";
    /**
     * Session codes are simply 0 to 3.
     */
    public static final int SESSION0 = 0;
    public static final int SESSION1 = 1;
    public static final int SESSION2 = 2;
    public static final int SESSION3 = 3;

    /**
     * Builds two lowercase hex digits per byte, so {0x0A, (byte) 0xFF} gives "0aff"; an empty
     * array gives "".
     */
    public static String byteToHexStr(byte[] arrB) {
        if (arrB == null) {
            return null;
        }
        int iLen = arrB.length;
        StringBuilder sb = new StringBuilder(iLen);
        sb.setLength(0);
        for (int i = 0; i < iLen; i++) {
            int intTmp = arrB[i];
            // Java bytes are signed, so -1 becomes 255 here and prints as "ff" rather than "-1".
            while (intTmp < 0) {
                intTmp += 256;
            }
            // Pads values below 16 so each byte takes exactly two characters; 10 becomes "0a" and
            // not "a".
            if (intTmp < 16) {
                sb.append("0");
            }
            sb.append(Integer.toString(intTmp, 16));
        }
        return sb.toString().trim();
    }

    /**
     * Reverses byteToHexStr and accepts upper or lower case digits; "0aff" gives {10, -1}.
     */
    public static byte[] hexStrToByte(String str) {
        if (str == null) {
            return null;
        }
        // Integer division drops a final unpaired character, so "abc" gives one byte from "ab".
        byte[] bArr = new byte[str.length() / 2];
        for (int i = 0; i < bArr.length; i++) {
            // Integer.decode throws NumberFormatException for a pair that is not hex, and the
            // exception is not caught here; values above 127 wrap to negative bytes when cast.
            bArr[i] = (byte) Integer.decode("0x" + str.substring(i * 2, (i * 2) + 1) + str.substring((i * 2) + 1, (i * 2) + 2)).intValue();
        }
        return bArr;
    }

    /**
     * On an unsupported charset the exception is printed and "" is returned instead of null.
     */
    public static String byteToUTFStr(byte[] arrB) {
        if (arrB == null) {
            return null;
        }
        try {
            return new String(arrB, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Decodes bytes with US-ASCII.
     */
    public static byte[] utfStrToByte(String str) {
        if (str == null) {
            return null;
        }
        // The empty array is the fallback result when the charset is not supported.
        byte[] tag = new byte[0];
        try {
            tag = str.getBytes("utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return tag;
    }

    /**
     * Uses US-ASCII; the JDK decoder replaces bytes above 127 rather than throwing.
     */
    public static String byteToASCIIStr(byte[] arrB) {
        if (arrB == null) {
            return null;
        }
        try {
            return new String(arrB, "US-ASCII");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Encodes text to US-ASCII bytes.
     */
    public static byte[] asciiStrToByte(String str) {
        if (str == null) {
            return null;
        }
        byte[] tag = new byte[0];
        try {
            tag = str.getBytes("US-ASCII");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return tag;
    }

    /**
     * Decodes bytes as GBK text.
     */
    public static String byteToGBKStr(byte[] arrB) {
        if (arrB == null) {
            return null;
        }
        try {
            return new String(arrB, "gbk");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Encodes text to GBK bytes.
     */
    public static byte[] gbkStrToByte(String str) {
        if (str == null) {
            return null;
        }
        byte[] tag = new byte[0];
        try {
            tag = str.getBytes("gbk");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return tag;
    }

    // Reads four bytes starting at idx as a little-endian int.
    public static int bytesToInt(byte[] bytes, int idx) {
        // Needs idx through idx + 3 inside the array, or ArrayIndexOutOfBoundsException is thrown.
        // The masks stop sign extension, so {0x01, 0x02, 0x00, 0x00} gives 1 | 512 = 513, and {-1,
        // 0, 0, 0} gives 255, not -1.
        int int1 = bytes[idx] & 255;
        int int2 = (bytes[idx + 1] << 8) & 65280;
        int int3 = (bytes[idx + 2] << 16) & 16711680;
        // The top byte keeps its sign bit, so {0, 0, 0, -128} gives Integer.MIN_VALUE.
        int int4 = (bytes[idx + 3] << 24) & -16777216;
        return int1 | int2 | int3 | int4;
    }
}
