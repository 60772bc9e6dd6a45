/*
 * Keeps one WebSocket connection to a chat server and frames each protobuf message behind a
 * 16-byte header of four ints: total size, command number and two time fields. init tears down any
 * earlier state through clear, then builds and connects the client on a single worker thread. Once
 * open, it sends an enter-chat request; the reply to that triggers a chat-list request and a
 * keep-alive. Incoming binary frames are dispatched by command number to handlers that post
 * android Message objects to the caller's Handler, with what codes 1 to 6 telling the result kinds
 * apart. A close or error sets the status to 1 and starts a 2-second retry timer, which onOpen
 * cancels.
 */
package com.brinefen.sdk.socket;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.protobuf.InvalidProtocolBufferException;
import com.proto.ChatProto;
import com.proto.ProtoMessage;
import com.brinefen.sdk.imp.middle.data.Chat;
import com.brinefen.sdk.imp.middle.data.User;
import com.brinefen.sdk.utils.CommonUtils;

import java.net.URI;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.exceptions.WebsocketNotConnectedException;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.handshake.ServerHandshake;

public class SocketManager {

    private static SocketManager sharedSocketManager;

    int socketManagerStatus;

    /**
     * Created on the first call, so every caller shares this one instance and its connection,
     * handler and timer.
     */
    public static SocketManager getInstance() {
        if (sharedSocketManager == null) {
            sharedSocketManager = new SocketManager();
        }

        return sharedSocketManager;
    }

    /**
     * Set to 0 on open and on every binary frame received, and to 1 on close or error; reConnect
     * reports this value to the handler as what 5.
     */
    public int getSocketManagerStatus() {
        return socketManagerStatus;
    }

    public void setSocketManagerStatus(int socketManagerStatus) {
        this.socketManagerStatus = socketManagerStatus;
    }

    User mUser;

    String mWsUrl;

    WebSocketClient mWebSocketClient;
    ExecutorService mExecutorService;

    Handler mHandler;

    Timer mTimer;
    long mLastCheckTime = 0;
    long mReconnectTime = 0;

    String mIp;
    int mPort;

    /**
     * clear runs first so any earlier client, worker thread and retry timer are shut down before
     * the new ones are assigned. mWebSocketClient is only assigned inside the worker task, so a
     * send issued before that task runs finds it null and does nothing.
     */
    public void init(String wsUrl, Handler handler, User user) {
        clear();

        mWsUrl = wsUrl;
        mUser = user;
        mHandler = handler;

        mExecutorService = Executors.newSingleThreadExecutor();
        mExecutorService.execute(new Runnable() {
            @Override
            public void run() {

                // URI.create throws on a malformed URL, and that happens inside the worker task,
                // outside the try around connectBlocking below.
                URI uri = URI.create(mWsUrl);

                mWebSocketClient = new WebSocketClient(uri) {
                    @Override
                    public void onOpen(ServerHandshake serverHandshake) {
                        // The retry timer is cancelled here so the reconnect loop stops once a
                        // connection succeeds. enterChat is then re-sent so the server session is
                        // restored after every reconnect, not just the first connect.
                        mReconnectTime = 0;
                        socketManagerStatus = 0;

                        if (mTimer != null) {
                            mTimer.cancel();
                            mTimer = null;
                        }

                        // 重连登录
                        enterChat(mUser);
                    }

                    // Text frames are ignored; every handled command arrives as a binary frame.
                    @Override
                    public void onMessage(String message) {

                    }

                    @Override
                    public void onMessage(ByteBuffer bytes) {
                        socketManagerStatus = 0;

                        // 16 is the header size: four 4-byte ints.
                        if (bytes.remaining() < 16) {
                            Log.e("yofisdk", "invalid packet length:" + bytes.remaining());
                            return;
                        }

                        int tempByteLen = 0;

                        // These absolute reads at offsets 0, 4, 8 and 12 leave the buffer position
                        // unchanged, which is why the loop below still has to advance past the
                        // header.
                        int uPktSize = bytes.getInt(tempByteLen);
                        tempByteLen += 4;
                        int uCmd = bytes.getInt(tempByteLen);
                        tempByteLen += 4;
                        int uTvSec = bytes.getInt(tempByteLen);
                        tempByteLen += 4;
                        int uTvMsec = bytes.getInt(tempByteLen);
                        tempByteLen += 4;

                        // 跳过包头
                        for (int i = 0; i < tempByteLen; i++) {
                            bytes.get();
                        }

                        // uPktSize counts the header too, so a value of 40 needs at least 24 body
                        // bytes left. Sizes under 16 are rejected, and any bytes beyond uPktSize
                        // are ignored.
                        if (uPktSize < 16 || uPktSize - 16 > bytes.remaining()) {
                            Log.e("yofisdk", "invalid packet size:" + uPktSize);
                            return;
                        }

                        byte[] body = new byte[uPktSize-16];
                        bytes.get(body, 0, body.length);

                        ProtoMessage pMsg = new ProtoMessage(uPktSize, uCmd, uTvSec, uTvMsec, body);

                        // 处理状态机
                        try {
                            // Command numbers not listed here are dropped silently. Protobuf parse
                            // errors from the handlers are caught and logged here rather than
                            // leaving onMessage.
                            switch (pMsg.getCmd()) {
                                case 90003:
                                    handleS2CEnterChat(pMsg);
                                    break;
                                case 90007:
                                    handleS2CChat(pMsg);
                                    break;
                                case 90008:
                                    handleS2CNotifyChat(pMsg);
                                    break;
                                case 90010:
                                    handleS2CChatList(pMsg);
                                    break;
                                case 90001:
                                    handleS2CKeepAlive(pMsg);
                                    break;
                            }
                        }catch (Exception e) {
                            Log.e("yofisdk", e.toString());
                        }
                    }

                    @Override
                    public void onClose(int code, String reason, boolean remote) {
                        // Only abnormal close codes start retrying, so a normal close does not
                        // reconnect. The mTimer null check keeps a second retry timer from
                        // starting while one is already running.
                        socketManagerStatus = 1;
                        if (code != CloseFrame.NORMAL && mTimer == null) {
                            reConnect();
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        // Unlike onClose, every error starts retrying, unless a retry timer is
                        // already running.
                        socketManagerStatus = 1;
                        if (mTimer == null) {
                            reConnect();
                        }
                    }
                };

                try {
                    // The worker thread blocks here until the handshake finishes. A failure is
                    // only logged; reconnection relies on the onError and onClose callbacks.
                    mWebSocketClient.connectBlocking();
                }catch (Exception e) {
                    Log.e("yofisdk", e.toString());
                }
            }
        });
    }

    /**
     * The current status is posted to the handler before the timer starts. The timer fires at once
     * and then every 2000 ms, and each tick reconnects only while the socket is not open. This
     * method does not check for an existing timer itself; the callbacks guard against starting a
     * second one.
     */
    public void reConnect() {
        checkSocketStatus(socketManagerStatus);

        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {

                // After clear the client is null, so a tick that was already scheduled does
                // nothing.
                if (mWebSocketClient == null) return;
                if (!mWebSocketClient.isOpen()) {
                    try {
                        Log.e("mWebSocketClient", "reConnect");
                        mWebSocketClient.reconnectBlocking();
                    } catch (Exception e) {
                        Log.e("yofisdk", e.toString());
                    }
                }
            }
        }, 0, 2000);
    }

    /**
     * pktSize includes the header, so a 10-byte body gives a 26-byte packet whose first int is 26.
     * Both time fields are always sent as zero. The message is dropped without queueing or an
     * error when the network is inactive or the socket is not open.
     */
    private void sendData(int sCmd, byte[] body) {

        int pktSize = body.length + 16;

        ByteBuffer buffer = ByteBuffer.allocate(pktSize);
        buffer.putInt(pktSize);
        buffer.putInt(sCmd);
        buffer.putInt(0);
        buffer.putInt(0);
        buffer.put(body);

        byte [] sData = buffer.array();

        if (!CommonUtils.instance().isNetWorkActive()) return;

        if (mWebSocketClient != null && mWebSocketClient.isOpen()) {
            try {
                mWebSocketClient.send(sData);
            }catch (WebsocketNotConnectedException e) {
                Log.e("mWebSocketClient", "WebsocketNotConnectedException");
            }
        }
    }

    /**
     * The handler is nulled last, so every handler method that checks mHandler drops results
     * arriving after this call.
     */
    public void clear() {
        if (mWebSocketClient != null) {
            mWebSocketClient.close();
            mWebSocketClient = null;
        }

        if (mExecutorService != null) {
            mExecutorService.shutdown();
            mExecutorService = null;
        }

        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }

        mLastCheckTime = 0;
        mReconnectTime = 0;

        mHandler = null;
    }

    /**
     * user.flush fills the protobuf user. Command 90002 is answered by 90003, which
     * handleS2CEnterChat processes.
     */
    public void enterChat(User user) {

        ChatProto.User.Builder uBuilder = ChatProto.User.newBuilder();
        user.flush(uBuilder);

        ChatProto.C2S_EnterChat.Builder builder = ChatProto.C2S_EnterChat.newBuilder();
        builder.setUser(uBuilder.build());

        sendData(90002, builder.build().toByteArray());
    }

    /**
     * Sends an empty request under command 90004.
     */
    public void leaveChat() {
        ChatProto.C2S_LeaveChat.Builder builder = ChatProto.C2S_LeaveChat.newBuilder();
        sendData(90004, builder.build().toByteArray());
    }

    /**
     * Sent as command 90006; the server's 90007 reply reaches the handler as what 1.
     */
    public void chat(Chat chat) {

        ChatProto.Chat.Builder cBuilder = ChatProto.Chat.newBuilder();
        chat.flush(cBuilder);

        ChatProto.C2S_Chat.Builder builder = ChatProto.C2S_Chat.newBuilder();
        builder.setChat(cBuilder.build());

        sendData(90006, builder.build().toByteArray());
    }

    /**
     * Sent as command 90009; the 90010 reply arrives as a list posted with what 3.
     */
    public void getChatList() {
        ChatProto.C2S_GetChatList.Builder builder = ChatProto.C2S_GetChatList.newBuilder();
        sendData(90009, builder.build().toByteArray());
    }

    /**
     * Sent as command 90000. This class sends it once after each enter-chat reply; nothing here
     * repeats it on a schedule.
     */
    public void keepAlive() {
        ChatProto.C2S_KeepAlive.Builder builder = ChatProto.C2S_KeepAlive.newBuilder();
        sendData(90000, builder.build().toByteArray());
    }

    /**
     * The chat list and keep-alive are requested whatever the response code is, and only then is
     * the numeric code posted as what 6.
     */
    private void handleS2CEnterChat(ProtoMessage pMsg) throws InvalidProtocolBufferException {
        ChatProto.S2C_EnterChat response = ChatProto.S2C_EnterChat.parseFrom(pMsg.getBodyData());

        Log.i("yofisdk", "s2cEnterChat code:" + response.getCode());

        getChatList();
        keepAlive();

        postEnterChatResult(response.getCodeValue());
    }

    private void handleS2CChat(ProtoMessage pMsg) throws InvalidProtocolBufferException {
        // A failed send is also posted with what 1, but with the String "sendFailed" in obj, so
        // the receiver must check the type of obj to tell failure from a Chat.
        if (mHandler == null) return;

        ChatProto.S2C_Chat response = ChatProto.S2C_Chat.parseFrom(pMsg.getBodyData());
        if (response.getCode() != ChatProto.CODE.CODE_OK) {
            Message msg = new Message();
            msg.obj = "sendFailed";
            msg.what = 1;
            mHandler.sendMessage(msg);
            return;
        }

        Chat chat = new Chat(response.getChat());

        Message msg = new Message();
        msg.obj = chat;
        msg.what = 1;
        mHandler.sendMessage(msg);
    }

    /**
     * Chats pushed by the server for other senders arrive here and are posted with what 2.
     */
    private void handleS2CNotifyChat(ProtoMessage pMsg) throws InvalidProtocolBufferException {
        if (mHandler == null) return;

        ChatProto.S2C_NotifyChat response = ChatProto.S2C_NotifyChat.parseFrom(pMsg.getBodyData());

        Chat chat = new Chat(response.getChat());

        Message msg = new Message();
        msg.obj = chat;
        msg.what = 2;
        mHandler.sendMessage(msg);
    }

    private void handleS2CChatList(ProtoMessage pMsg) throws InvalidProtocolBufferException {
        if (mHandler == null) return;

        ChatProto.S2C_GetChatList response = ChatProto.S2C_GetChatList.parseFrom(pMsg.getBodyData());

        List<Chat> chatList = new ArrayList<>();

        // An empty list is still posted, as an empty ArrayList.
        for (int i=0;i<response.getChatListCount();++i) {
            ChatProto.Chat pChat = response.getChatList(i);
            chatList.add(new Chat(pChat));
        }

        Message msg = new Message();
        msg.obj = chatList;
        msg.what = 3;
        mHandler.sendMessage(msg);
    }

    private void handleS2CKeepAlive(ProtoMessage pMsg) throws InvalidProtocolBufferException {
        if (mHandler == null) return;

        ChatProto.S2C_KeepAlive response = ChatProto.S2C_KeepAlive.parseFrom(pMsg.getBodyData());

        // A non-OK keep-alive reply is dropped without notifying the handler.
        if (response.getCode() != ChatProto.CODE.CODE_OK) return;

        Message msg = new Message();
        // obj carries the server's millisecond time field.
        msg.obj = response.getTvMsec();
        msg.what = 4;
        mHandler.sendMessage(msg);
    }

    /**
     * Posted as what 6 with the numeric response code boxed in obj.
     */
    private void postEnterChatResult(int result) {
        if (mHandler == null) return;

        Message msg = new Message();
        msg.obj = result;
        msg.what = 6;
        mHandler.sendMessage(msg);
    }

    /**
     * Posted as what 5 with the status value boxed in obj: 0 if connected, 1 after a close or
     * error.
     */
    private void checkSocketStatus(int status) {
        if (mHandler == null) return;

        Message msg = new Message();
        msg.obj = status;
        msg.what = 5;
        mHandler.sendMessage(msg);
    }
}
