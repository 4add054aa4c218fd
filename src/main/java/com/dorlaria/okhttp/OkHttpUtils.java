/*
 * Hands out GET and multipart POST builders and lazily creates two objects the whole request layer
 * shares: one OkHttpClient with a 10 s connect timeout and 60 s read and write timeouts, and one
 * Handler on the main looper that every callback stage is posted through. Both getters are
 * synchronized on the class, so concurrent first calls still create only one of each.
 */
package com.dorlaria.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.dorlaria.okhttp.builder.GetBuilder;
import com.dorlaria.okhttp.builder.PostFormBuilder;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * Entry point of the small request layer over okhttp3: one shared client, callbacks delivered on
 * the main thread.
 */
public class OkHttpUtils {

    private static OkHttpClient client;
    private static Handler handler;

    public static GetBuilder get() {
        return new GetBuilder();
    }

    public static PostFormBuilder post() {
        return new PostFormBuilder();
    }

    public static synchronized OkHttpClient getClient() {
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(60, TimeUnit.SECONDS)
                    .writeTimeout(60, TimeUnit.SECONDS)
                    .build();
        }
        return client;
    }

    public static synchronized Handler getHandler() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }
}
