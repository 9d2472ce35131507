/*
 * Runs asynchronous GETs on one shared OkHttp client and delivers results on the main thread: the
 * callback parses on OkHttp's thread, then the parsed value or the failure is posted.
 */
package com.example.a2.request;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class OkHttpUtil {
    static final OkHttpClient client = new OkHttpClient();

    public static <T> void okHttpGet(String url, final CallBackUtil<T> callBack) {
        // The handler is bound to the main looper, so onResponse and onFailure always reach the UI
        // thread.
        final Handler handler = new Handler(Looper.getMainLooper());
        client.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.post(() -> callBack.onFailure(call, e));
            }

            @Override
            public void onResponse(Call call, Response response) {
                // Parsing here, before posting, keeps the reading of the response body off the
                // main thread.
                T result = callBack.onParseResponse(call, response);
                handler.post(() -> callBack.onResponse(result));
            }
        });
    }
}
