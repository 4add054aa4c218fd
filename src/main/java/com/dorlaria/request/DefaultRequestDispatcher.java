package com.dorlaria.request;

import java.util.HashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Queues each request as {type, requestFlag, parameters}; the RequestConsumer started here takes
 * them off the queue and runs them as RequestHandles.
 */
public class DefaultRequestDispatcher implements IReuqestDispater {

    BlockingQueue<Object> queue = new LinkedBlockingQueue<Object>();

    public DefaultRequestDispatcher() {
        new RequestConsumer(this).start();
    }

    /**
     * The listener travels with the request as its requestFlag.
     */
    @Override
    public void sendRequest(Object listener, int type, Object... objs) {
        queue.add(new Object[]{type, listener, toParameters(objs)});
    }

    @Override
    public void sendRequest(int type, Object... objs) {
        sendRequest(null, type, objs);
    }

    @SuppressWarnings("unchecked")
    private HashMap<String, Object> toParameters(Object[] objs) {
        if (objs != null && objs.length == 1 && objs[0] instanceof HashMap) {
            return (HashMap<String, Object>) objs[0];
        }
        HashMap<String, Object> params = new HashMap<String, Object>();
        for (int i = 0; objs != null && i + 1 < objs.length; i += 2) {
            params.put((String) objs[i], objs[i + 1]);
        }
        return params;
    }
}
