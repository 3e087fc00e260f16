/*
 * Retrofit interface: sendMessage POSTs the given JSON to "chat", read back as ChatResponse.
 */
package com.zenvetec.Kalyanmatkasyk.api;

import com.google.gson.JsonObject;
import com.zenvetec.Kalyanmatkasyk.model.ChatResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface api {

    @POST("chat")
    Call<ChatResponse> sendMessage(@Body JsonObject body);
}
