package com.zenvetec.Kalyanmatkasyk.model;

/**
 * One chat row: its text, who sent it ("user" or "bot") and the reply type.
 */
public class ChatModel {

    private final String text;
    private final String sender;
    private final String type;

    public ChatModel(String text, String sender, String type) {
        this.text = text;
        this.sender = sender;
        this.type = type;
    }

    public String getText() {
        return text;
    }

    public String getSender() {
        return sender;
    }
}
