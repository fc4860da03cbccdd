/*
 * Wraps a PushBody in a JSON envelope with an event name and hands it to RedisManager.publish for
 * the given channel; sendPush and notification differ only in the event name they pass.
 */
package com.crawler.push.common;

import com.alibaba.fastjson.JSONObject;
import com.crawler.push.bean.PushBody;
import com.crawler.utils.RedisManager;

public class RedisPusher {
    public static final String EVENT_PUSH = "push";
    public static final String EVENT_NOTIFICATION = "notification";

    public static void sendPush(String channel, PushBody body) {
        send(EVENT_PUSH, channel, body);
    }
    public static void notification(String channel, PushBody body) {
        send(EVENT_NOTIFICATION, channel, body);
    }

    public static void send(String type, String channel, PushBody body) {
        JSONObject message = new JSONObject();
        message.put("event", type);
        // The content is the string from body.toString(), not a nested JSON object, and a null
        // body throws here before anything is published.
        message.put("content", body.toString()); //bean toString
        RedisManager.publish(channel, message);
    }
}
