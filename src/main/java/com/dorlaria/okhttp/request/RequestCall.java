/*
 * Wraps a finished okhttp Request and sends it through the shared client from OkHttpUtils. execute
 * may swap in a derived client with its own connect timeout and a progress-counting body, then
 * enqueues the call. Every callback stage except parseNetworkResponse goes to the main-thread
 * handler, and every failure path goes through sendFail. Because all stages are posted to one
 * handler in order, onBefore runs before any progress, result or error.
 */
package com.dorlaria.okhttp.request;

import com.dorlaria.okhttp.OkHttpUtils;
import com.dorlaria.okhttp.callback.Callback;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

/**
 * One built request. execute runs it asynchronously and reports to the callback on the main
 * thread: onBefore, inProgress (upload progress for posts), onResponse or onError, then onAfter.
 */
public class RequestCall {

    private final Request request;
    private final boolean reportUpload;
    /**
     * Connect timeout in milliseconds; 0, the default, keeps the shared client's 10 s.
     */
    private long connTimeOut;

    public RequestCall(Request request, boolean reportUpload) {
        this.request = request;
        this.reportUpload = reportUpload;
    }

    public RequestCall connTimeOut(long connTimeOut) {
        this.connTimeOut = connTimeOut;
        return this;
    }

    public <T> void execute(final Callback<T> callback) {
        final int id = 0;
        OkHttpClient client = OkHttpUtils.getClient();
        if (connTimeOut > 0) {
            // newBuilder derives a client that shares the original's connection pool and
            // dispatcher, so a custom timeout doesn't build a second pool.
            client = client.newBuilder().connectTimeout(connTimeOut, TimeUnit.MILLISECONDS).build();
        }
        Request req = request;
        // PostFormBuilder passes true and GetBuilder false, so a GET is sent unchanged.
        if (reportUpload && request.body() != null) {
            req = request.newBuilder()
                    .method(request.method(), new CountingRequestBody(request.body(), callback, id)).build();
        }
        final Request sent = req;
        OkHttpUtils.getHandler().post(new Runnable() {
            @Override
            public void run() {
                callback.onBefore(sent, id);
            }
        });
        client.newCall(sent).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                sendFail(call, e, callback, id);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // A non-2xx code counts as an error: parseNetworkResponse never sees the body,
                    // and the finally block still closes it.
                    if (!response.isSuccessful()) {
                        sendFail(call, new IOException("request failed, response code is: " + response.code()), callback, id);
                        return;
                    }
                    // Runs on okhttp's thread and must read everything it needs here, since the
                    // body is closed in finally before onResponse runs.
                    final T result = callback.parseNetworkResponse(response, id);
                    OkHttpUtils.getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResponse(result, id);
                            callback.onAfter(id);
                        }
                    });
                } catch (Exception e) {
                    sendFail(call, e, callback, id);
                } finally {
                    if (response.body() != null) {
                        response.body().close();
                    }
                }
            }
        });
    }

    /**
     * onError and onAfter are posted as one Runnable, so nothing else posted to the handler can
     * run between them.
     */
    private static <T> void sendFail(final Call call, final Exception e, final Callback<T> callback, final int id) {
        OkHttpUtils.getHandler().post(new Runnable() {
            @Override
            public void run() {
                callback.onError(call, e, id);
                callback.onAfter(id);
            }
        });
    }

    /**
     * Passes the body through and reports the bytes written so far to callback.inProgress.
     */
    private static class CountingRequestBody extends RequestBody {
        private final RequestBody delegate;
        private final Callback<?> callback;
        private final int id;

        CountingRequestBody(RequestBody delegate, Callback<?> callback, int id) {
            this.delegate = delegate;
            this.callback = callback;
            this.id = id;
        }

        @Override
        public MediaType contentType() {
            return delegate.contentType();
        }

        @Override
        public long contentLength() throws IOException {
            return delegate.contentLength();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            // Taken once per writeTo call; an unknown length (-1) makes every progress value 0,
            // otherwise 250 of 1000 bytes gives 0.25.
            final long total = contentLength();
            Sink counting = new ForwardingSink(sink) {
                // Counting starts at 0 in each writeTo call because every call builds a new
                // forwarding sink.
                long written = 0;

                @Override
                public void write(Buffer source, long byteCount) throws IOException {
                    super.write(source, byteCount);
                    written += byteCount;
                    final long sum = written;
                    OkHttpUtils.getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            callback.inProgress(total > 0 ? sum * 1.0f / total : 0f, total, id, sum);
                        }
                    });
                }
            };
            BufferedSink buffered = Okio.buffer(counting);
            delegate.writeTo(buffered);
            // Without this flush the last buffered bytes would stay in the wrapper and never reach
            // the real sink or the counter.
            buffered.flush();
        }
    }
}
