package com.zenvetec.Kalyanmatkasyk.api;

import android.os.Handler;
import android.os.Looper;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitClient {

    /**
     * The chat server. It defaults to the chat stand-in (stubs/chat_server.py) on this machine.
     */
    public static String BASE_URL = "http://127.0.0.1:8080/";

    /**
     * Callbacks run on the Android main thread, where the chat screen changes its views.
     */
    public static Retrofit getRetrofit() {
        Handler mainThread = new Handler(Looper.getMainLooper());

        return new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(mainThread::post)
                .build();
    }
}
