/*
 * Turns a PushBody into JPush requests addressed to aliases, to tags or to every user. The alias
 * and tag variants turn ids into strings and meet in send, which builds one payload for all
 * platforms with the body's text as the alert and its Jackson JSON as the message; notification
 * sends the alert alone. Every request ends in push, while a serialization failure is thrown to
 * the caller instead.
 */
package com.crawler.push.common;

import cn.jiguang.common.ClientConfig;
import cn.jiguang.common.resp.APIConnectionException;
import cn.jiguang.common.resp.APIRequestException;
import cn.jpush.api.JPushClient;
import cn.jpush.api.push.model.Message;
import cn.jpush.api.push.model.Platform;
import cn.jpush.api.push.model.PushPayload;
import cn.jpush.api.push.model.audience.Audience;
import cn.jpush.api.push.model.notification.Notification;
import com.crawler.push.bean.PushBody;
import com.crawler.push.config.JacksonObjectMapper;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Collections;
import java.util.List;
import java.util.ResourceBundle;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Sends through JPush's push API. Defaults come from jpush.properties, each overridden by a system
 * property of the same name; a send the API refuses or cannot reach is only logged.
 */
public class JPusher implements Pushable {
    private static final Logger LOGGER = LoggerFactory.getLogger(JPusher.class);
    /**
     * Loaded when the class initialises, so a missing jpush.properties fails the first use of
     * JPusher.
     */
    private static final ResourceBundle SETTINGS = ResourceBundle.getBundle("jpush");
    private static final ObjectMapper MAPPER = new JacksonObjectMapper();

    private final JPushClient client;

    public JPusher() {
        this(setting("jpush.appKey"), setting("jpush.masterSecret"));
    }

    public JPusher(String appKey, String masterSecret) {
        ClientConfig config = ClientConfig.getInstance();
        // Read on every construction, so a system property set before a JPusher is created
        // redirects its requests; the tests point this at a local server.
        config.setPushHostName(setting("jpush.pushHost"));
        // The client takes the master secret before the app key, the reverse of this constructor's
        // parameters.
        client = new JPushClient(masterSecret, appKey, null, config);
    }

    private static String setting(String name) {
        // The bundle default is evaluated first, so the key must exist in jpush.properties even
        // when a system property overrides it.
        return System.getProperty(name, SETTINGS.getString(name));
    }

    @Override
    public void pushToAlias(String alias, PushBody pushBody) throws JsonProcessingException {
        sendPushByAlias(Collections.singletonList(alias), pushBody);
    }

    @Override
    public void pushToAlias(List<Object> aliases, PushBody pushBody) throws JsonProcessingException {
        sendPushByAlias(strings(aliases), pushBody);
    }

    @Override
    public void sendPushByAlias(List<String> aliases, PushBody pushBody) throws JsonProcessingException {
        send(Audience.alias(aliases), pushBody);
    }

    @Override
    public void pushToTags(List<Object> tags, PushBody pushBody) throws JsonProcessingException {
        sendPushByTags(strings(tags), pushBody);
    }

    @Override
    public void sendPushByTags(List<String> tags, PushBody pushBody) throws JsonProcessingException {
        send(Audience.tag(tags), pushBody);
    }

    /**
     * Sends the body's text as an alert to every user.
     */
    @Override
    public void notification(PushBody pushBody) {
        push(PushPayload.alertAll(pushBody.getContent()));
    }

    private static List<String> strings(List<Object> ids) {
        // String.valueOf turns each id into text, so 7L becomes "7" and a null element becomes
        // "null".
        return ids.stream().map(String::valueOf).collect(Collectors.toList());
    }

    /**
     * The body's JSON goes as the message and its text as the alert.
     */
    private void send(Audience audience, PushBody pushBody) throws JsonProcessingException {
        // The body is serialized before anything is sent, so a JsonProcessingException means no
        // request was made.
        push(PushPayload.newBuilder()
                .setPlatform(Platform.all())
                .setAudience(audience)
                .setNotification(Notification.alert(pushBody.getContent()))
                .setMessage(Message.content(MAPPER.writeValueAsString(pushBody)))
                .build());
    }

    private void push(PushPayload payload) {
        try {
            // The API's response is discarded; only the two caught exceptions signal failure.
            client.sendPush(payload);
        } catch (APIConnectionException | APIRequestException ex) {
            LOGGER.error(ex.getMessage(), ex);
        }
    }
}
