/*
 * Sends RFID module commands to a service as broadcast intents and turns the service's reply
 * broadcasts into DataListener calls. One shared instance registers the reply receiver on the
 * application context. Each getInstance call swaps in the given listener and asks the service to
 * start, and the start reply triggers a connect. Inventory replies are split into first and
 * repeated sightings per EPC since the last moduleInventoryTag. close() sends a disconnect and
 * tears the instance down, after which getInstance builds a new one.
 */
package com.talrovik.rfidservice.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import java.util.HashSet;

/**
 * Client of the RFID service: each command goes to the service as a DataUtils.ACTION_* broadcast
 * and the service answers with DataUtils.REPLY_* broadcasts, which are handed to the DataListener.
 */
public class ModuleController {
    /**
     * Written under the ModuleController class lock, which both getInstance and close hold.
     */
    private static ModuleController instance;
    private final Context mContext;
    private DataListener mListener;
    /**
     * Hex strings of the EPCs seen in the current inventory round.
     */
    private final HashSet<String> mInventoryEpcs = new HashSet<String>();

    /**
     * Callbacks for the service's replies; override the ones needed.
     */
    public static class DataListener {
        /**
         * Called for REPLY_SERVICE_START, just before the controller sends the connect command.
         */
        public void onServiceStarted() {
        }

        public void onError() {
        }

        public void onConnect(boolean isSuccess) {
        }

        public void onDisConnect(boolean isSuccess) {
        }

        /**
         * Called for an EPC already reported in this round; the first sighting goes to
         * onInventoryNewTag instead.
         */
        public void onInventoryTag(byte[] epcTidData, byte[] epcData, byte[] tidData, byte[] pcData, byte length, float rssi, float channelFrequency) {
        }

        public void onInventoryNewTag(byte[] epcTidData, byte[] epcData, byte[] tidData, byte[] pcData, byte length, float rssi, float channelFrequency) {
        }

        public void onReadTag(byte[] data) {
        }

        public void onWriteTag(boolean isSuccess) {
        }

        public void onLockTag(int result) {
        }

        public void onSetParameters(int paramsKey, boolean isSuccess) {
        }

        public void onGetParameters(int paramsKey, int paramsValue) {
        }

        public void onSetBeep() {
        }
    }

    /**
     * Dispatches each registered reply action to one listener method; any other action is ignored.
     */
    private final BroadcastReceiver mReplyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Read once, so a close() on another thread that clears mListener cannot leave a null
            // during dispatch.
            DataListener listener = mListener;
            if (action == null || listener == null) {
                // After close() the listener is null, so late replies are dropped.
                return;
            }
            if (DataUtils.REPLY_SERVICE_START.equals(action)) {
                listener.onServiceStarted();
                // Connect is chained here, so each start reply is followed by a connect request.
                send(new Intent(DataUtils.ACTION_CONNECT));
            } else if (DataUtils.REPLY_CONNECT.equals(action)) {
                listener.onConnect(intent.getBooleanExtra(DataUtils.KEY_IS_SUCCESS, false));
            } else if (DataUtils.REPLY_DISCONNECT.equals(action)) {
                listener.onDisConnect(intent.getBooleanExtra(DataUtils.KEY_IS_SUCCESS, false));
            } else if (DataUtils.REPLY_ERROR.equals(action)) {
                listener.onError();
            } else if (DataUtils.REPLY_INVENTORY_TAG.equals(action)) {
                byte[] epcTid = intent.getByteArrayExtra(DataUtils.KEY_EPC_TID);
                byte[] epc = intent.getByteArrayExtra(DataUtils.KEY_EPC);
                byte[] tid = intent.getByteArrayExtra(DataUtils.KEY_TID);
                byte[] pc = intent.getByteArrayExtra(DataUtils.KEY_PC);
                byte count = intent.getByteExtra(DataUtils.KEY_COUNT, (byte) 0);
                float rssi = intent.getFloatExtra(DataUtils.KEY_RSSI, 0);
                float freq = intent.getFloatExtra(DataUtils.KEY_FREQ, 0);
                // Set.add returns true only for an EPC not yet in the set, so each tag's first
                // report per round counts as new.
                if (mInventoryEpcs.add(String.valueOf(DataUtils.byteToHexStr(epc)))) {
                    listener.onInventoryNewTag(epcTid, epc, tid, pc, count, rssi, freq);
                } else {
                    listener.onInventoryTag(epcTid, epc, tid, pc, count, rssi, freq);
                }
            } else if (DataUtils.REPLY_READ_TAG.equals(action)) {
                listener.onReadTag(intent.getByteArrayExtra(DataUtils.KEY_TAG_DATA));
            } else if (DataUtils.REPLY_WRITE_TAG.equals(action)) {
                listener.onWriteTag(intent.getBooleanExtra(DataUtils.KEY_IS_SUCCESS, false));
            } else if (DataUtils.REPLY_LOCK_TAG.equals(action)) {
                // LOCK_ERR is reported when the reply carries no lock type.
                listener.onLockTag(intent.getIntExtra(DataUtils.KEY_LOCK_TYPE, DataUtils.LOCK_ERR));
            } else if (DataUtils.REPLY_SET_PARAMETERS.equals(action)) {
                // PARA_READ_ERR replaces a missing key; success defaults to false.
                listener.onSetParameters(intent.getIntExtra(DataUtils.KEY_PARA_KEY, DataUtils.PARA_READ_ERR),
                        intent.getBooleanExtra(DataUtils.KEY_IS_SUCCESS, false));
            } else if (DataUtils.REPLY_GET_PARAMETERS.equals(action)) {
                listener.onGetParameters(intent.getIntExtra(DataUtils.KEY_PARA_KEY, DataUtils.PARA_READ_ERR),
                        intent.getIntExtra(DataUtils.KEY_PARA_VALUE, DataUtils.PARA_READ_ERR));
            } else if (DataUtils.REPLY_SET_BEEP.equals(action)) {
                listener.onSetBeep();
            }
        }
    };

    private ModuleController(Context context) {
        // Uses the application context so the long-lived singleton holds no Activity and registers
        // and unregisters on the same context.
        mContext = context.getApplicationContext();
    }

    /**
     * Registers for the service's replies and asks the service to start; once it reports started,
     * the module is connected.
     */
    public static synchronized ModuleController getInstance(Context context, DataListener listener) {
        // The receiver is registered only when the instance is first created; later calls reuse
        // it.
        if (instance == null) {
            instance = new ModuleController(context);
            IntentFilter filter = new IntentFilter();
            for (String reply : new String[]{DataUtils.REPLY_SERVICE_START, DataUtils.REPLY_CONNECT, DataUtils.REPLY_DISCONNECT,
                    DataUtils.REPLY_ERROR, DataUtils.REPLY_INVENTORY_TAG, DataUtils.REPLY_READ_TAG, DataUtils.REPLY_WRITE_TAG,
                    DataUtils.REPLY_LOCK_TAG, DataUtils.REPLY_SET_PARAMETERS, DataUtils.REPLY_GET_PARAMETERS, DataUtils.REPLY_SET_BEEP}) {
                filter.addAction(reply);
            }
            // RECEIVER_EXPORTED exists from API 33 and lets the receiver accept broadcasts sent by
            // other apps.
            if (Build.VERSION.SDK_INT >= 33) {
                instance.mContext.registerReceiver(instance.mReplyReceiver, filter, Context.RECEIVER_EXPORTED);
            } else {
                instance.mContext.registerReceiver(instance.mReplyReceiver, filter);
            }
        }
        // Each call replaces the listener, so only the latest caller hears replies.
        instance.mListener = listener;
        // Sent on every call, even when the instance already existed, so the start and connect
        // sequence repeats.
        instance.send(new Intent(DataUtils.ACTION_START_SERVICE));
        return instance;
    }

    private void send(Intent intent) {
        mContext.sendBroadcast(intent);
    }

    public void moduleInventoryTag() {
        // Starts a fresh round: every tag seen from now on is reported once as new.
        mInventoryEpcs.clear();
        send(new Intent(DataUtils.ACTION_INVENTORY_TAG));
    }

    public void moduleStopInventoryTag() {
        send(new Intent(DataUtils.ACTION_INVENTORY_TAG_STOP));
    }

    /**
     * Answered by REPLY_READ_TAG with the tag data.
     */
    public void moduleReadTag(int bank, int startAddr, int wordCount, byte[] password, byte[] epcData) {
        send(new Intent(DataUtils.ACTION_READ_TAG)
                .putExtra(DataUtils.KEY_BANK, bank)
                .putExtra(DataUtils.KEY_ADDRESS, startAddr)
                .putExtra(DataUtils.KEY_BLOCK_COUNT, wordCount)
                .putExtra(DataUtils.KEY_PASSWORD, password)
                .putExtra(DataUtils.KEY_TAG_EPC, epcData));
    }

    public void moduleWriteTag(int bank, int startAddr, byte[] writeData, byte[] password, byte[] epcData) {
        send(new Intent(DataUtils.ACTION_WRITE_TAG)
                .putExtra(DataUtils.KEY_BANK, bank)
                .putExtra(DataUtils.KEY_ADDRESS, startAddr)
                .putExtra(DataUtils.KEY_TAG_DATA, writeData)
                .putExtra(DataUtils.KEY_PASSWORD, password)
                .putExtra(DataUtils.KEY_TAG_EPC, epcData));
    }

    public void moduleLockTag(int memBank, int lockType, byte[] password, byte[] epcData) {
        send(new Intent(DataUtils.ACTION_LOCK_TAG)
                .putExtra(DataUtils.KEY_MEM_BANK, memBank)
                .putExtra(DataUtils.KEY_LOCK_TYPE, lockType)
                .putExtra(DataUtils.KEY_PASSWORD, password)
                .putExtra(DataUtils.KEY_TAG_EPC, epcData));
    }

    /**
     * Answered by REPLY_SET_PARAMETERS with the key and a success flag.
     */
    public void moduleSetParameters(int paraKey, int paraValue) {
        send(new Intent(DataUtils.ACTION_SET_PARAMETERS)
                .putExtra(DataUtils.KEY_PARA_KEY, paraKey)
                .putExtra(DataUtils.KEY_PARA_VALUE, paraValue));
    }

    /**
     * No reply action for this command is registered, so the listener hears nothing back.
     */
    public void moduleSetRssiRange(float rssiMin, float rssiMax) {
        send(new Intent(DataUtils.ACTION_SET_RSSI_RANGE)
                .putExtra(DataUtils.KEY_RSSI_MIN, rssiMin)
                .putExtra(DataUtils.KEY_RSSI_MAX, rssiMax));
    }

    public void moduleGetParameters(int paraKey) {
        send(new Intent(DataUtils.ACTION_GET_PARAMETERS).putExtra(DataUtils.KEY_PARA_KEY, paraKey));
    }

    public void moduleSetBeep(boolean onOff) {
        send(new Intent(DataUtils.ACTION_SET_BEEP).putExtra(DataUtils.KEY_ON_OFF, onOff));
    }

    public void moduleRefreshModule() {
        send(new Intent(DataUtils.ACTION_REFRESH_MODULE));
    }

    /**
     * Disconnects the module and stops listening to the service.
     */
    public void close() {
        // Sent before teardown; the listener is cleared right after, so a later reply to it is
        // dropped.
        send(new Intent(DataUtils.ACTION_DISCONNECT));
        // Same lock as the static synchronized getInstance, so a concurrent getInstance sees
        // either the old instance or null.
        synchronized (ModuleController.class) {
            mContext.unregisterReceiver(mReplyReceiver);
            mListener = null;
            // The next getInstance creates and registers a fresh instance.
            instance = null;
        }
    }
}
