package com.dorlaria.request;

import com.dorlaria.utils.LogUtils;

import java.util.HashMap;

/**
 * Runs one queued request ({type, requestFlag, parameters}) with the executor RequestCenter holds
 * for its type. A request type with no executor is only logged.
 */
public class RequestHandle implements Runnable {

    private Object[] cfg;

    public void setCfg(Object cfg) {
        this.cfg = (Object[]) cfg;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void run() {
        int what = (Integer) cfg[0];
        Object requestFlag = cfg[1];
        HashMap<String, Object> parameters = (HashMap<String, Object>) cfg[2];
        IRequestExecutor executor = RequestCenter.getInstance().getExecutor(what);
        if (executor == null) {
            LogUtils.e("RequestHandle", "no executor for request " + what);
            return;
        }
        try {
            executor.executor(what, requestFlag, parameters);
        } catch (Exception e) {
            RequestUtils.handleException4Request(what, requestFlag, parameters, e);
            LogUtils.error(e);
        }
    }
}
