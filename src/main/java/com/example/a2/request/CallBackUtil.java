package com.example.a2.request;

import okhttp3.Call;
import okhttp3.Response;

/**
 * onParseResponse runs on OkHttp's thread; onResponse and onFailure then run on the main thread.
 */
public abstract class CallBackUtil<T> {

    public abstract T onParseResponse(Call call, Response response);

    public abstract void onFailure(Call call, Exception e);

    public abstract void onResponse(T response);
}
