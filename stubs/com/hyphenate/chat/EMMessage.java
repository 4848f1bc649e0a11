// Stand-in for the EaseMob (Hyphenate) IM SDK (com.hyphenate.chat): a message, with its type, body, target,
// chat type, attributes (ext) and the status callback told how sending went.
package com.hyphenate.chat;

import com.hyphenate.EMCallBack;
import com.hyphenate.exceptions.HyphenateException;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public class EMMessage {
    /** EMError.ATTRIBUTE_NOT_FOUND in the SDK. */
    private static final int ATTRIBUTE_NOT_FOUND = 500;
    private static final AtomicLong SEQUENCE = new AtomicLong();

    public enum Type {
        /**
         * The SDK enum also has image, voice, video, location and file types, which this stub does
         * not offer.
         */
        TXT, CMD, CUSTOM
    }

    public enum ChatType {
        Chat, GroupChat, ChatRoom
    }

    private final Type type;
    private final Map<String, Object> attributes = Collections.synchronizedMap(new LinkedHashMap<>());
    private String msgId;
    private EMMessageBody body;
    private String to;
    private ChatType chatType = ChatType.Chat;
    private long msgTime;
    private EMCallBack statusCallback;

    private EMMessage(Type type) {
        this.type = type;
        this.msgTime = System.currentTimeMillis();
        this.msgId = String.valueOf(msgTime * 1000 + SEQUENCE.incrementAndGet() % 1000);
    }

    public static EMMessage createSendMessage(Type type) {
        return new EMMessage(type);
    }

    public void addBody(EMMessageBody body) {
        this.body = body;
    }

    public EMMessageBody getBody() {
        return body;
    }

    public Type getType() {
        return type;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String getTo() {
        return to;
    }

    public void setChatType(ChatType chatType) {
        this.chatType = chatType;
    }

    public ChatType getChatType() {
        return chatType;
    }

    public String getMsgId() {
        return msgId;
    }

    public long getMsgTime() {
        return msgTime;
    }

    /**
     * The SDK also offers setAttribute for int, long, boolean and JSONArray values; this stub
     * stores only strings and JSON objects.
     */
    public void setAttribute(String attribute, String value) {
        attributes.put(attribute, value);
    }

    public void setAttribute(String attribute, JSONObject value) {
        attributes.put(attribute, value);
    }

    public String getStringAttribute(String attribute) throws HyphenateException {
        Object value = attributes.get(attribute);
        if (value == null) {
            throw new HyphenateException(ATTRIBUTE_NOT_FOUND, "attribute " + attribute + " not found");
        }
        return value.toString();
    }

    /** A JSON text attribute is read as a JSON object too, as the SDK does. */
    public JSONObject getJSONObjectAttribute(String attribute) throws HyphenateException {
        Object value = attributes.get(attribute);
        if (value instanceof JSONObject) {
            return (JSONObject) value;
        }
        if (value instanceof String) {
            try {
                return new JSONObject((String) value);
            } catch (JSONException e) {
                throw new HyphenateException(ATTRIBUTE_NOT_FOUND, "attribute " + attribute + " is not a JSON object");
            }
        }
        throw new HyphenateException(ATTRIBUTE_NOT_FOUND, "attribute " + attribute + " not found");
    }

    /** The message's attributes, live. */
    public Map<String, Object> ext() {
        return attributes;
    }

    public void setMessageStatusCallback(EMCallBack callback) {
        this.statusCallback = callback;
    }

    EMCallBack getMessageStatusCallback() {
        return statusCallback;
    }

    /** Sending stamps the message with the time it went out. */
    void setMsgTime(long msgTime) {
        this.msgTime = msgTime;
    }
}
