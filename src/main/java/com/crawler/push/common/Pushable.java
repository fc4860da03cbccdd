/*
 * Declares a push contract in which implementations deliver a PushBody to recipients chosen by
 * alias or tag, or with no explicit target. Every targeted method may throw Jackson's
 * JsonProcessingException.
 */
package com.crawler.push.common;

import com.crawler.push.bean.PushBody;
import com.fasterxml.jackson.core.JsonProcessingException;

import java.util.List;

public interface Pushable {

    /**
     * Single-alias variant of the list-based alias methods below.
     */
    void pushToAlias(String alias,PushBody pushBody) throws JsonProcessingException;

    /**
     *  别名推送 List<Object> aliases
     * @param aliases
     * @param pushBody
     */
    void pushToAlias(List<Object> aliases,PushBody pushBody) throws JsonProcessingException;

    /**
     * Takes typed String aliases, unlike the Object-list pushToAlias overload.
     */
    void sendPushByAlias(List<String> aliases,PushBody pushBody) throws JsonProcessingException;

    /**
     * tag推送  List<Object> tags
     * @param tags
     * @param pushBody
     */
    void pushToTags(List<Object> tags,PushBody pushBody) throws JsonProcessingException;

    void sendPushByTags(List<String> tags,PushBody pushBody) throws JsonProcessingException;

    /**
     * Takes no target list and, unlike the targeted methods, declares no checked exception.
     */
    void notification(PushBody pushBody);
}
