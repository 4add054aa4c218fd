package com.dorlaria.db;

/**
 * One database job: the operation code (see DBSyncHandler), its data, and an optional callback run
 * after the operation.
 */
public class DBHandleWrapper {

    public int opType;
    public Object data;
    public Callback callback;

    public DBHandleWrapper(int opType, Object data) {
        this.opType = opType;
        this.data = data;
    }

    public interface Callback {
        void callback(int opType, Object data);
    }
}
