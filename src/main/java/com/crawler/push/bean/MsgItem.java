/*
 * Pairs one push body with the id of the single user meant to receive it, so Pusher.batchSend can
 * send each message to its own alias.
 */
package com.crawler.push.bean;

/**
 * 消息条目
 *
 */
public class MsgItem {
    /**
     * 目标接受者
     */
    private Long targetId;
    /**
     * 消息对象
     */
    private PushBody msg;

    public MsgItem() {
    }

    /**
     * Stores both values as given; neither is checked for null.
     */
    public MsgItem(Long targetId, PushBody msg) {
        this.targetId = targetId;
        this.msg = msg;
    }

    public Long getTargetId() {
        return targetId;
    }

    public void setTargetId(Long targetId) {
        this.targetId = targetId;
    }

    public PushBody getMsg() {
        return msg;
    }

    public void setMsg(PushBody msg) {
        this.msg = msg;
    }
}
