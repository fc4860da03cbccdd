package com.crawler.utils;

import com.alibaba.fastjson.JSONObject;
import redis.clients.jedis.Jedis;

import java.util.ResourceBundle;

/**
 * Redis access; host and port come from redis.properties.
 */
public class RedisManager {
    private static final ResourceBundle SETTINGS = ResourceBundle.getBundle("redis");

    /**
     * Publishes the message's JSON text on the channel.
     */
    public static void publish(String channel, JSONObject message) {
        try (Jedis jedis = new Jedis(SETTINGS.getString("redis.host"),
                Integer.parseInt(SETTINGS.getString("redis.port")))) {
            jedis.publish(channel, message.toJSONString());
        }
    }
}
