/*
 * Holds one push message, an integer type, an integer deletable flag and the notification text, as
 * a mutable bean; toString renders it as fastjson JSON.
 */
package com.crawler.push.bean;

import com.alibaba.fastjson.JSON;

/**
 * 推送消息体
 *
 */
public class PushBody {
    /**
     * 消息类型
     */
    private Integer type;
    /**
     * 是否可删除
     */
    private Integer deletable;
    /**
     * 通知显示的文字
     */
    private String content;

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public Integer getDeletable() {
        return deletable;
    }

    public void setDeletable(Integer deletable) {
        this.deletable = deletable;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * The bean as JSON text.
     */
    @Override
    public String toString() {
        // fastjson builds the text from the getters, so a field added without a getter will not
        // appear here.
        return JSON.toJSONString(this);
    }
}
