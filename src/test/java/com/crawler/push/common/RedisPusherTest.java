/*
 * Checks that RedisPusher publishes each event as JSON on the named channel. A subscriber on a
 * background thread feeds received messages into a queue, and publishing starts only after the
 * subscription is confirmed, since Redis does not keep messages for later subscribers. Each event
 * is expected in call order with its event name and the body's JSON as content.
 */
package com.crawler.push.common;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.crawler.push.bean.PushBody;
import org.junit.Test;
import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPubSub;

import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Needs Redis on localhost:6379.
 */
public class RedisPusherTest {

    @Test
    public void publishesEventsOnTheChannel() throws Exception {
        BlockingQueue<String> events = new LinkedBlockingQueue<>();
        CountDownLatch subscribed = new CountDownLatch(1);
        JedisPubSub listener = new JedisPubSub() {
            @Override
            public void onSubscribe(String channel, int subscribedChannels) {
                subscribed.countDown();
            }

            @Override
            public void onMessage(String channel, String message) {
                events.add(message);
            }
        };
        // subscribe blocks until unsubscribed, so it runs on its own thread; the unsubscribe at
        // the end releases it.
        new Thread(() -> new Jedis("localhost", 6379).subscribe(listener, "push-test")).start();
        assertTrue(subscribed.await(5, TimeUnit.SECONDS));
        PushBody body = new PushBody();
        body.setContent("hi");
        RedisPusher.sendPush("push-test", body);
        RedisPusher.notification("push-test", body);
        RedisPusher.send("custom", "push-test", body);
        for (String type : Arrays.asList("push", "notification", "custom")) {
            JSONObject event = JSON.parseObject(events.poll(5, TimeUnit.SECONDS));
            assertEquals(type, event.getString("event"));
            // Type and deletable are unset, so only content is expected in the body's JSON.
            assertEquals("{\"content\":\"hi\"}", event.getString("content"));
        }
        listener.unsubscribe();
    }
}
