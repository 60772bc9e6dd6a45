/*
 * Holds a chat session's row id, which setId can replace after construction, and a flag value.
 */
package com.brinefen.sdk.imp.middle.data;

// 客服会话（content1 表的一行）
public class Content {
    private long id;
    private int flag;

    public Content(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }
}
