package com.tsy.sdk.myokhttp;

import com.tsy.sdk.myokhttp.builder.PostBuilder;

import okhttp3.OkHttpClient;

/**
 * Stand-in for the MyOkHttp library (not served by any registry): a small HTTP client on OkHttp
 * with the members the app calls. post() starts a form POST; see PostBuilder.
 */
public class MyOkHttp {
    private final OkHttpClient client;

    public MyOkHttp(OkHttpClient client) {
        this.client = client;
    }

    public OkHttpClient getOkHttpClient() {
        return client;
    }

    public PostBuilder post() {
        return new PostBuilder(this);
    }
}
