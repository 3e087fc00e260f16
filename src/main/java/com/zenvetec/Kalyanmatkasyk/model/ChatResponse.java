package com.zenvetec.Kalyanmatkasyk.model;

/**
 * The chat server's answer, {"reply": ..., "type": ...}, as Gson reads it.
 */
public class ChatResponse {

    private String reply;
    private String type;

    public String getReply() {
        return reply;
    }

    public String getType() {
        return type;
    }
}
