/*
 * Sends push messages in the background: each instance method starts a new thread that waits 300
 * ms, fills in defaults on the caller's PushBody, builds a JPusher and pushes to aliases, to tags,
 * or as a notification. A JPusher gets the stored appKey and masterSecret only when both are
 * non-null, and otherwise uses its no-argument constructor. The static helpers build a Pusher with
 * no credentials, so they always take that no-argument path. Callers get no result back, and
 * caught failures are only logged.
 */
package com.crawler.push.common;

import com.crawler.push.bean.MsgItem;
import com.crawler.push.bean.PushBody;
import com.fasterxml.jackson.core.JsonProcessingException;

import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Pusher {
    private static final Logger LOGGER = LoggerFactory.getLogger(Pusher.class);
    /**
     * Type written into any message whose type is still null when its thread runs.
     */
    public static final int MSG_TYPE_OTHERS = 0;

    private String appKey;
    private String masterSecret;

    public Pusher() {
    }

    /**
     * Both values must be non-null for the push threads to use them; if either is null, the
     * keyless JPusher constructor is used instead.
     */
    public Pusher(String appKey, String masterSecret) {
        this.appKey = appKey;
        this.masterSecret = masterSecret;
    }

    /**
     * Returns at once, and the push happens on a new thread, so two calls can reach JPusher in
     * either order.
     */
    public void pushToAlias(final PushBody msg, final Object... targetUserIds) {
        new Thread() {
            @Override
            public void run() {
                try {
                    // If the thread is interrupted during this wait, the push is skipped and the
                    // interrupt is only logged.
                    Thread.sleep(300);
                    // The defaults are written into the caller's own object from this thread, so
                    // the caller can see the type and deletable flag change after the call
                    // returns.
                    if (msg.getType() == null) {
                        msg.setType(MSG_TYPE_OTHERS);
                    }
                    if (msg.getDeletable() == null) {
                        msg.setDeletable(1);
                    }
                    // Arrays.asList wraps the varargs array without copying it.
                    List<Object> alias = Arrays.asList(targetUserIds);
                    JPusher jPusher;
                    if (appKey != null && masterSecret != null) {
                        jPusher = new JPusher(appKey, masterSecret);
                    } else {
                        jPusher = new JPusher();
                    }
                    jPusher.pushToAlias(alias, msg);
                } catch (InterruptedException | JsonProcessingException ex) {
                    LOGGER.error(ex.getMessage(), ex);
                }
            }
        }.start();
    }

    /**
     * 根据用户分组批量推送
     *
     * @param msg
     * @param targetTags
     */
    public void pushByTags(final PushBody msg, final Object... targetTags) {
        new Thread() {
            @Override
            public void run() {
                try {
                    Thread.sleep(300);
                    if (msg.getType() == null) {
                        msg.setType(MSG_TYPE_OTHERS);
                    }
                    if (msg.getDeletable() == null) {
                        msg.setDeletable(1);
                    }
                    // Each tag object is passed as given, with no conversion or filtering.
                    List<Object> tags = Arrays.asList(targetTags);
                    JPusher jPusher;
                    if (appKey != null && masterSecret != null) {
                        jPusher = new JPusher(appKey, masterSecret);
                    } else {
                        jPusher = new JPusher();
                    }
                    jPusher.pushToTags(tags, msg);
                } catch (InterruptedException | JsonProcessingException ex) {
                    LOGGER.error(ex.getMessage(), ex);
                }
            }
        }.start();
    }

    /**
     * 发送通知消息
     *
     * @param msg
     */
    public void pushNotification(final PushBody msg) {
        new Thread() {
            @Override
            public void run() {
                try {
                    Thread.sleep(300);
                    if (msg.getType() == null) {
                        msg.setType(MSG_TYPE_OTHERS);
                    }
                    if (msg.getDeletable() == null) {
                        msg.setDeletable(1);
                    }
                    JPusher jPusher;
                    if (appKey != null && masterSecret != null) {
                        jPusher = new JPusher(appKey, masterSecret);
                    } else {
                        jPusher = new JPusher();
                    }
                    jPusher.notification(msg);
                } catch (InterruptedException ex) {
                    LOGGER.error(ex.getMessage(), ex);
                }
            }
        }.start();
    }

    public static void send(PushBody msg, Object... targets) {
        Pusher pusher = new Pusher();
        pusher.pushToAlias(msg, targets);
    }

    /**
     * Starts one thread per item, each with a single target id as its alias. An empty list starts
     * no threads, and a null list throws on the calling thread.
     */
    public static void batchSend(List<MsgItem> msgItems) {
        Pusher pusher = new Pusher();
        for (MsgItem msgItem : msgItems) {
            pusher.pushToAlias(msgItem.getMsg(), msgItem.getTargetId());
        }
    }

    /**
     * Sends one message to every given tag through a Pusher with no credentials.
     */
    public static void mass(PushBody msg, Object... targetTags) {
        Pusher pusher = new Pusher();
        pusher.pushByTags(msg, targetTags);
    }

    public static void notification(PushBody msg) {
        Pusher pusher = new Pusher();
        pusher.pushNotification(msg);
    }
}
