// Stand-in for the customer-service chat server (the WebSocket address that gameConfig/init hands out as wsUrl):
// a Java-WebSocket server on 127.0.0.1 that speaks SocketManager's packets (16-byte header: pktSize, cmd, tvSec,
// tvMsec as big-endian ints, then a ChatProto body). A test or launcher plays the support agent through notifyChat().
package com.brinefen.sdk.stubs;

import android.util.Log;

import com.proto.ChatProto;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class ChatServer extends WebSocketServer {
    private static final String TAG = "ChatServerStub";

    private final CountDownLatch started = new CountDownLatch(1);
    // messages from the agent that a player hasn't received yet, by player id
    private final Map<Long, List<ChatProto.Chat>> held = new HashMap<>();
    // chats sent by players
    private final List<ChatProto.Chat> received = new ArrayList<>();
    private final AtomicInteger keepAlives = new AtomicInteger();

    public ChatServer() {
        super(new InetSocketAddress("127.0.0.1", 0));
        setReuseAddr(true);
    }

    // Starts the server and waits until it listens, so that getUrl() has the bound port.
    @Override
    public void start() {
        super.start();
        try {
            started.await(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public String getUrl() {
        return "ws://127.0.0.1:" + getPort() + "/chat";
    }

    @Override
    public void stop() {
        try {
            super.stop(1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        Log.i(TAG, "stopped");
    }

    // As the support agent: send a player a chat now if connected, else hold it until the player asks for the list.
    public void notifyChat(long userId, ChatProto.Chat chat) {
        WebSocket conn = connectionOf(userId);
        if (conn != null) {
            Log.i(TAG, "notifyChat to " + userId + ": " + chat.getContent());
            send(conn, 90008, ChatProto.S2C_NotifyChat.newBuilder().setChat(chat).build().toByteArray());
        } else {
            Log.i(TAG, "notifyChat held for " + userId + ": " + chat.getContent());
            synchronized (held) {
                List<ChatProto.Chat> list = held.get(userId);
                if (list == null) {
                    list = new ArrayList<>();
                    held.put(userId, list);
                }
                list.add(chat);
            }
        }
    }

    public boolean hasUnreceived(long userId) {
        synchronized (held) {
            List<ChatProto.Chat> list = held.get(userId);
            return list != null && !list.isEmpty();
        }
    }

    public List<ChatProto.Chat> received() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    public int keepAlives() {
        return keepAlives.get();
    }

    @Override
    public void onStart() {
        Log.i(TAG, "listening on " + getUrl());
        started.countDown();
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        Log.i(TAG, "open " + handshake.getResourceDescriptor());
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        Log.i(TAG, "close user=" + conn.getAttachment() + " code=" + code);
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        Log.w(TAG, "text message ignored: " + message);
    }

    @Override
    public void onMessage(WebSocket conn, ByteBuffer bytes) {
        if (bytes.remaining() < 16) {
            Log.e(TAG, "short packet: " + bytes.remaining());
            return;
        }
        int pktSize = bytes.getInt();
        int cmd = bytes.getInt();
        bytes.getInt();
        bytes.getInt();
        byte[] body = new byte[Math.max(0, Math.min(pktSize - 16, bytes.remaining()))];
        bytes.get(body);
        Long userId = conn.getAttachment();
        try {
            switch (cmd) {
                case 90000: {
                    int n = keepAlives.incrementAndGet();
                    Log.i(TAG, "C2S_KeepAlive #" + n + " from " + userId);
                    long now = System.currentTimeMillis();
                    send(conn, 90001, ChatProto.S2C_KeepAlive.newBuilder().setCode(ChatProto.CODE.CODE_OK)
                            .setTvSec(now / 1000).setTvMsec(now).build().toByteArray());
                    break;
                }
                case 90002: {
                    ChatProto.C2S_EnterChat req = ChatProto.C2S_EnterChat.parseFrom(body);
                    conn.setAttachment(req.getUser().getId());
                    Log.i(TAG, "C2S_EnterChat user=" + req.getUser().getId() + " " + req.getUser().getNickName());
                    send(conn, 90003, ChatProto.S2C_EnterChat.newBuilder().setCode(ChatProto.CODE.CODE_OK)
                            .build().toByteArray());
                    break;
                }
                case 90004:
                    Log.i(TAG, "C2S_LeaveChat from " + userId);
                    break;
                case 90006: {
                    ChatProto.Chat chat = ChatProto.C2S_Chat.parseFrom(body).getChat();
                    Log.i(TAG, "C2S_Chat from " + userId + " msgType=" + chat.getMsgType() + ": " + chat.getContent());
                    synchronized (received) {
                        received.add(chat);
                    }
                    send(conn, 90007, ChatProto.S2C_Chat.newBuilder().setCode(ChatProto.CODE.CODE_OK).setChat(chat)
                            .build().toByteArray());
                    break;
                }
                case 90009: {
                    List<ChatProto.Chat> list = null;
                    if (userId != null) {
                        synchronized (held) {
                            list = held.remove(userId);
                        }
                    }
                    if (list == null) {
                        list = new ArrayList<>();
                    }
                    Log.i(TAG, "C2S_GetChatList from " + userId + ": " + list.size() + " held");
                    send(conn, 90010, ChatProto.S2C_GetChatList.newBuilder().addAllChatList(list).build().toByteArray());
                    break;
                }
                default:
                    Log.w(TAG, "unknown cmd " + cmd + " from " + userId);
            }
        } catch (Exception e) {
            Log.e(TAG, "bad packet cmd=" + cmd, e);
        }
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        Log.e(TAG, "error", ex);
        started.countDown();
    }

    private WebSocket connectionOf(long userId) {
        for (WebSocket conn : getConnections()) {
            Long id = conn.getAttachment();
            if (conn.isOpen() && id != null && id == userId) {
                return conn;
            }
        }
        return null;
    }

    private void send(WebSocket conn, int cmd, byte[] body) {
        long now = System.currentTimeMillis();
        ByteBuffer buffer = ByteBuffer.allocate(16 + body.length);
        buffer.putInt(16 + body.length);
        buffer.putInt(cmd);
        buffer.putInt((int) (now / 1000));
        buffer.putInt((int) (now % 1000));
        buffer.put(body);
        Log.i(TAG, "send cmd=" + cmd + " size=" + (16 + body.length));
        conn.send(buffer.array());
    }
}
