package com.crawler.push;

import com.crawler.push.bean.MsgItem;
import com.crawler.push.bean.PushBody;
import com.crawler.push.common.Pusher;
import com.crawler.push.common.RedisPusher;

import java.util.Arrays;

/**
 * Uses the library as a caller would: pushes through JPush and publishes on the Redis channel
 * "example". The text of each body is the first argument, or "hello".
 */
public class Example {

    public static void main(String[] args) {
        String text = args.length > 0 ? args[0] : "hello";
        Pusher.send(body(text), 1001L, 1002L);
        Pusher.batchSend(Arrays.asList(new MsgItem(1001L, body(text + " to 1001")),
                new MsgItem(1002L, body(text + " to 1002"))));
        Pusher.mass(body(text + " to vip"), "vip");
        Pusher.notification(body(text + " to everyone"));
        RedisPusher.sendPush("example", body(text));
        RedisPusher.notification("example", body(text + " to everyone"));
    }

    private static PushBody body(String content) {
        PushBody body = new PushBody();
        body.setContent(content);
        return body;
    }
}
