/*
 * Stores the values passed in unchanged; getters expose only cmd and the body array itself, which
 * is the same array and not a copy.
 */
package com.proto;

// 解码后的 WebSocket 包：16 字节包头 + protobuf 包体
public class ProtoMessage {
    private int pktSize;
    private int cmd;
    private int tvSec;
    private int tvMsec;
    private byte[] body;

    public ProtoMessage(int pktSize, int cmd, int tvSec, int tvMsec, byte[] body) {
        this.pktSize = pktSize;
        this.cmd = cmd;
        this.tvSec = tvSec;
        this.tvMsec = tvMsec;
        this.body = body;
    }

    public int getCmd() {
        return cmd;
    }

    public byte[] getBodyData() {
        return body;
    }
}
