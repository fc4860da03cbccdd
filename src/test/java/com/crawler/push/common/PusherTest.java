/*
 * Checks the JPush senders end to end against a local HTTP server that stands in for the push
 * host. The server, started once per class, records each request body as JSON with its
 * Authorization header added, queues it, and answers success or an error depending on status. Each
 * test resets the queue and status, calls Pusher or JPusher, then takes requests with next and
 * compares sorted audiences, the alert, the decoded message body and the credentials used.
 */
package com.crawler.push.common;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.crawler.push.bean.MsgItem;
import com.crawler.push.bean.PushBody;
import com.crawler.push.config.JacksonObjectMapper;
import com.sun.net.httpserver.HttpServer;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Scanner;
import java.util.TreeSet;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/**
 * Pushes go to a capture server that keeps each request's JSON and Authorization header.
 */
public class PusherTest {
    private static final String KEY = "cccccccccccccccccccccccc";
    /**
     * The header expected whenever the default credentials are in use.
     */
    private static final String DEFAULT_AUTH = basic("aaaaaaaaaaaaaaaaaaaaaaaa", "bbbbbbbbbbbbbbbbbbbbbbbb");
    private static final BlockingQueue<JSONObject> REQUESTS = new LinkedBlockingQueue<>();
    /**
     * Volatile because the server thread reads it while test threads set it.
     */
    private static volatile int status;

    @BeforeClass
    public static void startCapture() throws IOException {
        // Port 0 lets the system pick a free port, which is then read back for the host property.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/v3/push", exchange -> {
            // The "\A" delimiter makes the scanner return the whole body as one token.
            JSONObject request = JSON.parseObject(new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A").next());
            request.put("authorization", exchange.getRequestHeaders().getFirst("Authorization"));
            REQUESTS.add(request);
            // Any status other than 200 gets an error body, which JPush reports as a refused
            // request.
            byte[] answer = (status == 200 ? "{\"sendno\":1,\"msg_id\":1}" : "{\"error\":{\"code\":1003}}").getBytes("UTF-8");
            exchange.sendResponseHeaders(status, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
        // Must be set before any JPusher is built, since the host is read in its constructor.
        System.setProperty("jpush.pushHost", "http://127.0.0.1:" + server.getAddress().getPort());
    }

    @Before
    public void reset() {
        // Drops requests left by an earlier test so they cannot satisfy this one's next call.
        REQUESTS.clear();
        status = 200;
    }

    private static JSONObject next() throws InterruptedException {
        // Waits up to five seconds because the server handles requests on its own thread.
        JSONObject request = REQUESTS.poll(5, TimeUnit.SECONDS);
        assertNotNull("no push arrived", request);
        return request;
    }

    private static String audience(JSONObject push, String kind) {
        // Sorting removes dependence on order: aliases "8" and "7" print as "[7, 8]", and tags
        // "vip" and "2" as "[2, vip]".
        return new TreeSet<>(push.getJSONObject("audience").getJSONArray(kind)).toString();
    }

    private static PushBody message(JSONObject push) throws IOException {
        // Decodes msg_content with the same mapper class JPusher uses, so the body round-trips.
        return new JacksonObjectMapper().readValue(push.getJSONObject("message").getString("msg_content"), PushBody.class);
    }

    private static PushBody body(String content) {
        PushBody body = new PushBody();
        body.setContent(content);
        return body;
    }

    private static String basic(String key, String secret) {
        return "Basic " + Base64.getEncoder().encodeToString((key + ":" + secret).getBytes());
    }

    @Test
    public void sendPushesToAliasesWithDefaultsFilled() throws Exception {
        // A Long and a String id must both arrive as plain alias strings.
        Pusher.send(body("hi"), 7L, "8");
        JSONObject push = next();
        assertEquals("[7, 8]", audience(push, "alias"));
        assertEquals("hi", push.getJSONObject("notification").getString("alert"));
        PushBody sent = message(push);
        // With type and deletable unset, the message is expected to carry Pusher.MSG_TYPE_OTHERS
        // and 1.
        assertEquals(Integer.valueOf(Pusher.MSG_TYPE_OTHERS), sent.getType());
        assertEquals(Integer.valueOf(1), sent.getDeletable());
        assertEquals("hi", sent.getContent());
        assertEquals(DEFAULT_AUTH, push.getString("authorization"));
    }

    @Test
    public void credentialsAreUsedOnlyWhenBothAreSet() throws Exception {
        PushBody body = body("typed");
        body.setType(3);
        new Pusher(KEY, KEY).pushToAlias(body, 9L);
        JSONObject push = next();
        assertEquals(basic(KEY, KEY), push.getString("authorization"));
        assertEquals(Integer.valueOf(3), message(push).getType());
        // With only one credential given, the default pair is expected instead.
        new Pusher(KEY, null).pushToAlias(body, 9L);
        assertEquals(DEFAULT_AUTH, next().getString("authorization"));
    }

    @Test
    public void batchSendPushesEachItemToItsTarget() throws Exception {
        // An empty batch must send nothing, which the final poll checks.
        Pusher.batchSend(Collections.<MsgItem>emptyList());
        Pusher.batchSend(Arrays.asList(new MsgItem(1L, body("1")), new MsgItem(2L, body("2"))));
        for (int i = 0; i < 2; i++) {
            JSONObject push = next();
            // Items may arrive in either order, so each request's audience is matched to its own
            // message text.
            assertEquals("[" + message(push).getContent() + "]", audience(push, "alias"));
        }
        assertNull(REQUESTS.poll(1, TimeUnit.SECONDS));
    }

    @Test
    public void massPushesToTags() throws Exception {
        Pusher.mass(body("sale"), "vip", 2);
        assertEquals("[2, vip]", audience(next(), "tag"));
    }

    @Test
    public void notificationAlertsEveryone() throws Exception {
        Pusher.notification(body("news"));
        JSONObject push = next();
        assertEquals("all", push.getString("audience"));
        assertEquals("news", push.getJSONObject("notification").getString("alert"));
    }

    @Test
    public void jPusherSendsEachFormAndLogsRefusals() throws Exception {
        Pushable pushable = new JPusher();
        pushable.pushToAlias("5", body("a"));
        assertEquals("[5]", audience(next(), "alias"));
        pushable.sendPushByAlias(Arrays.asList("5", "6"), body("b"));
        assertEquals("[5, 6]", audience(next(), "alias"));
        // The error answer must be logged rather than thrown, so the call returns and its request
        // is still captured.
        status = 400;
        pushable.sendPushByTags(Collections.singletonList("t"), body("c"));
        assertEquals("[t]", audience(next(), "tag"));
    }
}
