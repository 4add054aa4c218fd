package com.dorlaria.okhttp.callback;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Receives the stages of a request on the main thread. parseNetworkResponse runs on the
 * network thread and turns a successful response into the result.
 */
public abstract class Callback<T> {

    public void onBefore(Request request, int id) {
    }

    public void onAfter(int id) {
    }

    /**
     * @param progress fraction of the body done, 0 to 1
     * @param total    body length in bytes
     * @param sumTotal bytes done so far
     */
    public void inProgress(float progress, long total, int id, long sumTotal) {
    }

    public abstract T parseNetworkResponse(Response response, int id) throws Exception;

    public abstract void onError(Call call, Exception e, int id);

    public abstract void onResponse(T response, int id);
}
