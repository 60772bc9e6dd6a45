/*
 * Runs a customer-chat screen inside a host activity: the constructor wires the layout, opens a
 * socket session through SocketManager and loads the newest ten stored messages into msgList,
 * which backs the list adapter. Socket events arrive on chatHandler, which turns them into Message
 * rows, stores each through SQLFunction.insertChat and refreshes the list. The send button and the
 * picture picker do the same for outgoing text and images, then push a Chat over the socket.
 * receiveId holds the counterpart chosen by the latest incoming message and is reset to 0 when an
 * end marker arrives. Pull-to-refresh puts older stored rows in front of the list, and the back
 * button or onDestory cancels the heartbeat timer and leaves the chat session.
 */
package com.brinefen.sdk.imp.middle.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.google.protobuf.ByteString;
import com.brinefen.sdk.activity.ContainerActivity;
import com.brinefen.sdk.imp.middle.YoFiSdkImp;
import com.brinefen.sdk.imp.middle.common.Constants;
import com.brinefen.sdk.imp.middle.common.SQLFunction;
import com.brinefen.sdk.imp.middle.data.Chat;
import com.brinefen.sdk.imp.middle.data.Message;
import com.brinefen.sdk.imp.middle.data.User;
import com.brinefen.sdk.interfaces.IContainerView;
import com.brinefen.sdk.socket.SocketManager;
import com.brinefen.sdk.utils.CommonUtils;
import com.brinefen.sdk.utils.ToastUtils;
import com.brinefen.sdk.utils.UploadUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.LinkedBlockingDeque;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the container-view hooks that the host activity calls (onResult, onResume, onDestory
 * and the key and touch hooks) and the upload callbacks, which the constructor registers on the
 * UploadUtil singleton.
 */
public class ChatView implements IContainerView, UploadUtil.OnUploadProcessListener{

    private EditText editContent;
    private Button btnSend;
    private Button btnSelect;
    private ProgressBar loading;
    private String serverName;
    private String roleName;
    private String serverId;
    private String roleId;
    private int gameId;
    private String senderName;
    private String url;
    private ListView lvChat;
    /**
     * Last server clock value, stored by handler case 4; nothing else in this class reads it.
     */
    private long serverTime;

    /**
     * Replaced as a whole by each offline batch in handler case 3.
     */
    private List<Chat> unReadMsgList = new ArrayList<>();
    /**
     * The single backing list for MyAdapter, in display order from the top; each add is followed
     * by notifyDataSetChanged on the UI thread.
     */
    private List<Message> msgList;
    /**
     * Sent pictures whose uploaded flag is still 0: filled from stored rows in queryMessage and
     * from each newly picked image in onResult.
     */
    private Queue<Message> msgQueue;
    private ChatView.MyAdapter myAdapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Holds the last page read from the database, reused by queryMessage and the refresh listener.
     */
    private ArrayList<Message> dataList;

    /**
     * Heartbeat timer, recreated by keepAlive and cancelled on back press and in onDestory.
     */
    private Timer mTimer;
    private TimerTask mTimerTask;
    private Activity containerActivity;
    /**
     * Row offset of the oldest page loaded so far: 0 after queryMessage, then raised by
     * REFRESH_NUM on each pull-to-refresh, so the second page is read at offset 10.
     */
    private int start;
    private final int REFRESH_NUM = 10;//每次刷新条数
    private Handler chatHandler;
    /**
     * Id of the current chat counterpart, used as receiver for outgoing messages; read from the
     * database at start, replaced by each incoming sender and set to 0 by an end marker.
     */
    private long receiveId;
    private int mListViewHeight;

    /**
     * Builds the whole screen, and the order of setup matters: queryMessage needs msgList and
     * msgQueue to exist, and the adapter is attached only after the first page has loaded.
     */
    public ChatView(ContainerActivity activity, Bundle sBundle){
        // Locks the host activity to portrait before the layout is inflated.
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        containerActivity = activity;
        // The no-argument Handler binds to the looper of the thread that builds this view. On the
        // UI thread its messages run only after this constructor returns, and by then loading,
        // msgList and myAdapter exist.
        chatHandler = new Handler(){
            @Override
            public void handleMessage(android.os.Message msg){
                // Codes with no case are ignored. Code 5 shows the loading bar, which blocks the
                // send button until a message case hides it again.
                switch (msg.what){
                    case 2: // incoming chat message
                        final Chat chatMsg = (Chat) msg.obj;
                        // Received messages are stamped with the local clock in seconds, not with
                        // a server time.
                        long time = System.currentTimeMillis() / 1000;
                        // Each incoming message makes its sender the counterpart for later
                        // replies.
                        receiveId = chatMsg.getSenderId();
                        // Chat type 1 is text, 2 is a picture and any other value is an
                        // end-of-session marker; sending uses the same numbers.
                        if (chatMsg.getMsgType() == 1){
                            Message m = new Message(chatMsg.getContent(), Constants.MESSAGE_TYPE.RECEIVE.getValue(), Constants.MESSAGE_CONTENT_TYPE.TEXT.getValue(),
                                    0L, receiveId, time);
                            // Tags the message with the id of the static SQLFunction.content; if
                            // that is null at this point, the handler throws.
                            m.setContentId(SQLFunction.content.getId());
                            msgList.add(m);
                            // The array is positional and follows the column order that insertChat
                            // reads. The text row passes fourteen values and leaves out the image
                            // URL, which the picture branches add as a fifteenth.
                            Object args[] = new Object[]{m.getId(), YoFiSdkImp.instance().getUuid(), m.getContentId(), m.getContent(), m.getData(),
                                    m.getPath(), m.getType(), m.getMsgType(), m.getSenderId(), m.getReceiverId(), m.getCreateTime(), m.getFlag(), m.getMsgId(), m.getUploaded()};
                            SQLFunction.insertChat(activity, args);
                            adujstListView();
                            myAdapter.notifyDataSetChanged();
                        }else if (chatMsg.getMsgType() == 2){
                            Message m = new Message("", Constants.MESSAGE_TYPE.RECEIVE.getValue(), Constants.MESSAGE_CONTENT_TYPE.PIC.getValue(),
                                    0L, receiveId, time, "", chatMsg.getImgUrl());
                            m.setContentId(SQLFunction.content.getId());
                            // Keeps the raw picture bytes from the protobuf ByteString in the
                            // stored row, while the list draws received pictures from imgUrl.
                            m.setData(chatMsg.getPic().toByteArray());
                            m.setFlag(1);
                            msgList.add(m);
                            adujstListView();
                            myAdapter.notifyDataSetChanged();
                            Object args[] = new Object[]{m.getId(), YoFiSdkImp.instance().getUuid(), m.getContentId(), m.getContent(), m.getData(),
                                    m.getPath(), m.getType(), m.getMsgType(), m.getSenderId(), m.getReceiverId(), m.getCreateTime(), m.getFlag(), m.getMsgId(), m.getUploaded(),
                                    m.getImgUrl()};
                            SQLFunction.insertChat(containerActivity, args);
                        }else {
                            // End markers are stored but not added to msgList. They appear only
                            // when read back from the database, and MyAdapter then draws them as
                            // the end icon.
                            Message m = new Message("", Constants.MESSAGE_TYPE.RECEIVE.getValue(), Constants.MESSAGE_CONTENT_TYPE.END.getValue(),
                                    0L, receiveId, time, "", chatMsg.getImgUrl());
                            m.setContentId(SQLFunction.content.getId());
                            m.setFlag(1);
                            Object args[] = new Object[]{m.getId(), YoFiSdkImp.instance().getUuid(), m.getContentId(), m.getContent(), m.getData(),
                                    m.getPath(), m.getType(), m.getMsgType(), m.getSenderId(), m.getReceiverId(), m.getCreateTime(), m.getFlag(), m.getMsgId(), m.getUploaded(),
                                    m.getImgUrl()};
                            SQLFunction.insertChat(containerActivity, args);
                            // With no counterpart, the next sent message goes to receiver 0.
                            receiveId = 0;
                        }
                        // Each message case hides the loading bar, which lets the send button work
                        // again.
                        loading.setVisibility(View.GONE);
                        break;
                    case 3: // offline messages
                        // The batch replaces the field; an empty batch only hides the loading bar.
                        unReadMsgList = (List<Chat>)msg.obj;
                        for (int i = 0; i < unReadMsgList.size(); i++){
                            Message m = null;
                            if (unReadMsgList.get(i).getMsgType() == 1){
                                m = new Message(unReadMsgList.get(i).getContent(), Constants.MESSAGE_TYPE.RECEIVE.getValue(), Constants.MESSAGE_CONTENT_TYPE.TEXT.getValue(), 0L, unReadMsgList.get(i).getSenderId(),
                                        System.currentTimeMillis()/1000);
                            }else if (unReadMsgList.get(i).getMsgType() == 2){
                                m= new Message(unReadMsgList.get(i).getContent(), Constants.MESSAGE_TYPE.RECEIVE.getValue(), Constants.MESSAGE_CONTENT_TYPE.PIC.getValue(), 0L, unReadMsgList.get(i).getSenderId(),
                                        System.currentTimeMillis()/1000, "", unReadMsgList.get(i).getImgUrl());
                            }else {
                                m= new Message(unReadMsgList.get(i).getContent(), Constants.MESSAGE_TYPE.RECEIVE.getValue(), Constants.MESSAGE_CONTENT_TYPE.END.getValue(), 0L, unReadMsgList.get(i).getSenderId(),
                                        System.currentTimeMillis()/1000, "", unReadMsgList.get(i).getImgUrl());
                            }
                            m.setContentId(SQLFunction.content.getId());
                            // Each item overwrites receiveId in turn and an end marker clears it
                            // to 0, so the last items of the batch decide where replies go.
                            receiveId = m.getReceiverId();
                            if (m.getMsgType() != Constants.MESSAGE_CONTENT_TYPE.END.getValue()){
                                msgList.add(m);
                                adujstListView();
                                myAdapter.notifyDataSetChanged();
                            }else {
                                receiveId = 0;
                            }
                            // Every item is written to the database, end markers included.
                            Object args[] = new Object[]{m.getId(), YoFiSdkImp.instance().getUuid(), m.getContentId(), m.getContent(), m.getData(),
                                    m.getPath(), m.getType(), m.getMsgType(), m.getSenderId(), m.getReceiverId(), m.getCreateTime(), m.getFlag(), m.getMsgId(), m.getUploaded(),
                                    m.getImgUrl()};
                            SQLFunction.insertChat(activity, args);
                            adujstListView();
                            myAdapter.notifyDataSetChanged();
                        }
                        loading.setVisibility(View.GONE);
                        break;
                    case 6: // start heartbeat
                        // Starts or restarts the heartbeat; see keepAlive.
                        keepAlive();
                        break;
                    case 4: // server time
                        serverTime = (long) msg.obj;
                        break;
                    case 5:
                        loading.setVisibility(View.VISIBLE);
                        break;
                }
            }
        };
        //启动聊天连接
        String accessToken = YoFiSdkImp.instance().getAccessToken();
        // The socket URL carries the app id and access token as query parameters, appended to the
        // configured socket address without encoding.
        url = YoFiSdkImp.instance().getSocketUrl() + "?gameId=" + YoFiSdkImp.instance().getAppId() + "&accessToken=" + accessToken;

        String userId = YoFiSdkImp.instance().getUserId();
        String name = YoFiSdkImp.instance().getNickname();
        String model = YoFiSdkImp.instance().getModel();
        String os = YoFiSdkImp.instance().getOS();
        String version = YoFiSdkImp.instance().getVersion();
        String phone = "";
        String appId = YoFiSdkImp.instance().getAppId();
        String pushAppKey = "";
        String pushToken = "";
        // Long.parseLong and Integer.parseInt throw NumberFormatException if the stored user id or
        // app id is null or not numeric, which stops construction.
        User user = new User(Long.parseLong(userId), name, model, os, version, phone, Integer.parseInt(appId), pushAppKey, pushToken);

        // Registers chatHandler as the target of all socket events before any view exists; the
        // Handler note above covers why this order works.
        SocketManager.getInstance().init(url, chatHandler, user);
        // Layouts, ids and strings are looked up by name at runtime with getIdentifier, which
        // returns 0 when the package has no such name.
        activity.setContentView(activity.getResources().getIdentifier("yofi_chat", "layout", activity.getPackageName()));

        loading = activity.findViewById(activity.getResources().getIdentifier("loading", "id", activity.getPackageName()));

        Button btnBack = activity.findViewById(activity.getResources().getIdentifier("btn_back", "id", activity.getPackageName()));
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes the activity, then stops the heartbeat and the chat session, the same
                // steps onDestory runs.
                activity.finish();
                if (mTimer != null)
                    mTimer.cancel();
                SocketManager.getInstance().leaveChat();
                SocketManager.getInstance().clear();
            }
        });

        btnSelect = activity.findViewById(activity.getResources().getIdentifier("btn_select", "id", activity.getPackageName()));
        btnSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getImage();
            }
        });
        // Role and server fields come from the launching bundle and go out with every message.
        // Only serverName gets a default, an empty string, because each sent row also displays it.
        roleName = sBundle.getString("roleName");
        serverId = sBundle.getString("serverId");
        roleId = sBundle.getString("roleId");
        serverName = sBundle.getString("serverName");
        if (serverName == null){
            serverName = "";
        }
        gameId = Integer.parseInt(YoFiSdkImp.instance().getAppId());
        senderName = YoFiSdkImp.instance().getNickname();
        editContent = activity.findViewById(activity.getResources().getIdentifier("edit_content", "id", activity.getPackageName()));

        TextView tvTitle = activity.findViewById(activity.getResources().getIdentifier("tv_title", "id", activity.getPackageName()));
        tvTitle.setText(activity.getResources().getString(activity.getResources().getIdentifier("title_chat", "string", activity.getPackageName())));
        btnSend = activity.findViewById(activity.getResources().getIdentifier("btn_send", "id", activity.getPackageName()));
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String content = editContent.getText().toString().trim();
                // Taps are ignored while the loading bar is shown, that is from code 5 until the
                // next message case.
                if (loading.getVisibility() == View.VISIBLE)
                    return;
                // The content is trimmed before the check, so input of only spaces counts as empty
                // and shows a toast.
                if (content.length() == 0){
                    ToastUtils.show(activity, activity.getResources().getString(activity.getResources().getIdentifier("content_empty", "string", activity.getPackageName())));
                    return;
                }
                long time = System.currentTimeMillis() / 1000;
                // The message is shown and stored locally first and then sent over the socket,
                // with no wait for a server reply.
                final Message message = new Message(content, Constants.MESSAGE_TYPE.SEND.getValue(), Constants.MESSAGE_CONTENT_TYPE.TEXT.getValue(),
                        0L, receiveId, time, "", "");
                message.setContentId(SQLFunction.content.getId());
                msgList.add(message);
                adujstListView();
                myAdapter.notifyDataSetChanged();
                Object args[] = new Object[]{message.getId(), YoFiSdkImp.instance().getUuid(), message.getContentId(), message.getContent(), message.getData(),
                        message.getPath(), message.getType(), message.getMsgType(), message.getSenderId(), message.getReceiverId(), message.getCreateTime(), message.getFlag()
                        , message.getMsgId(), message.getUploaded(), message.getImgUrl()};
                SQLFunction.insertChat(activity, args);
                long senderId = Long.parseLong(YoFiSdkImp.instance().getUserId());
                // Chat type 1 marks text, the same number the handler decodes.
                Chat sChat = new Chat(senderId, receiveId, message.getType(),
                        message.getContent(), serverId, serverName, roleId, roleName,1,"", gameId, 0L, senderName);
                SocketManager.getInstance().chat(sChat);
                editContent.setText("");
            }
        });

        swipeRefreshLayout = activity.findViewById(activity.getResources().getIdentifier("chat_swipe_refresh_layout", "id",
                activity.getPackageName()));
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                String uuid = YoFiSdkImp.instance().getUuid();
                // Raising the offset before the query reads the next older page. The first pull
                // reads offset 10 and the second offset 20, each up to REFRESH_NUM rows.
                start += REFRESH_NUM;
                dataList = SQLFunction.queryChatPage(containerActivity, uuid, start, REFRESH_NUM);
                // With no more rows the spinner stops and the list stays as it is.
                if (dataList.size() == 0){
                    swipeRefreshLayout.setRefreshing(false);
                    return;
                }
                // Sorting by Message's natural order and then inserting at indices 0, 1, 2 keeps
                // that order and puts the page in front of the rows already shown.
                Collections.sort(dataList);
                for (int i = 0; i < dataList.size(); i++){
                    msgList.add(i, dataList.get(i));
                    myAdapter.notifyDataSetChanged();
                    lvChat.smoothScrollToPosition(0);
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        });

        lvChat = activity.findViewById(activity.getResources().getIdentifier("lv_chat", "id", activity.getPackageName()));
        msgList = new ArrayList<>();
        msgQueue = new LinkedBlockingDeque<>();
        // Must run after msgList and msgQueue are created and before the adapter is set, so the
        // first page appears in the first layout.
        queryMessage();
        myAdapter = new ChatView.MyAdapter();
        lvChat.setAdapter(myAdapter);
        btnSend.setClickable(true);
        btnSelect.setClickable(true);
        UploadUtil uploadUtil = UploadUtil.getInstance();
        // Registers this view on the shared UploadUtil, so onUploadDone gets results for uploads
        // started through it.
        uploadUtil.setOnUploadProcessListener(this);
        final View decorView = activity.getWindow().getDecorView();
        final View contentView = activity.findViewById(android.R.id.content);
        // Installs the keyboard padding listener; initKeyboardListener attaches the same one from
        // the stored activity.
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(getGlobalLayoutListener(decorView, contentView));

    }

    /**
     * Attaches the same keyboard listener as the constructor, using the stored container activity.
     */
    private void initKeyboardListener() {
        final View decorView = containerActivity.getWindow().getDecorView();
        final View contentView = containerActivity.findViewById(android.R.id.content);

        decorView.getViewTreeObserver().addOnGlobalLayoutListener(
                getGlobalLayoutListener(decorView, contentView));
    }

    /**
     * Builds a global layout listener that pads the content view by whatever covers the bottom of
     * the window, which keeps the input row above the soft keyboard.
     */
    private ViewTreeObserver.OnGlobalLayoutListener getGlobalLayoutListener(final View decorView, final View contentView) {

        return new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                //r will be populated with the coordinates of your view that area still visible.
                decorView.getWindowVisibleDisplayFrame(r);

                // The covered height is the display height minus the bottom of the visible frame.
                // For a 1920-pixel display with the frame ending at 1100, the padding becomes 820.
                final int heightDiff = decorView.getContext()
                        .getResources().getDisplayMetrics().heightPixels - r.bottom;
                if (heightDiff != 0) { // something (e.g. the keyboard) covers the bottom of the window
                    // This check stops repeated layout passes from padding and scrolling again
                    // when nothing has changed.
                    if (contentView.getPaddingBottom() != heightDiff) {
                        // The scroll is posted so it runs after the new padding has been laid out,
                        // and it brings the newest message into view.
                        lvChat.post(new Runnable() {
                            @Override
                            public void run() {
                                lvChat.smoothScrollToPosition(msgList.size());
                            }
                        });
                        contentView.setPadding(0, 0, 0, heightDiff);
                    }
                } else {
                    // When nothing covers the bottom, the padding is removed once.
                    if (contentView.getPaddingBottom() != 0) {
                        contentView.setPadding(0, 0, 0, 0);
                    }
                }
            }
        };
    }

    /**
     * Opens the system image picker with request code 0; the chosen image comes back through the
     * host activity into onResult.
     */
    private void getImage(){
        Intent getAlbum = new Intent(Intent.ACTION_PICK, null);
        getAlbum.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        containerActivity.startActivityForResult(getAlbum, 0);
    }

    /**
     * Decodes the image at the message's path, writes it to a file via CommonUtils and posts it
     * with signed form fields through UploadUtil. The result reaches onUploadDone, which gets this
     * message back.
     */
    class CompressTask extends AsyncTask<Integer, Integer, String>{
        Message message;
        Context mContext;
        public CompressTask(Context context, Message message){
            this.mContext = context;
            this.message = message;
        }

        protected String doInBackground(Integer... values){
            Bitmap bitmap = BitmapFactory.decodeFile(message.getPath());
            File file = CommonUtils.instance().getFile(bitmap);
            String url = "";
            // Debug builds post to a fixed test endpoint; other builds append the path to
            // Constants.getServerUrl().
            Boolean isDebug = YoFiSdkImp.instance().getIsDebug();
            if (isDebug){
                url = "https://sdk-test.gateway.example/sdk/api/1.1.28/playerCenter/message/send";
            }else {
                url = Constants.getServerUrl() + "sdk/api/1.1.28/playerCenter/message/send";
            }

            // Millisecond timestamp used for both the signed object and the form fields.
            long timeStamp = System.currentTimeMillis();
            // The JSON object only serves to compute the signature over accessToken, contentId,
            // msgType and timestamp; the same values go out as plain form fields below.
            JSONObject root = new JSONObject();
            try {
                root.put("accessToken", YoFiSdkImp.instance().getAccessToken());
                root.put("contentId", String.valueOf(message.getContentId()));
                root.put("msgType", String.valueOf(message.getMsgType()));
                root.put("timestamp", String.valueOf(timeStamp));
                String sign = CommonUtils.instance().getSign(root);
                root.put("sign", sign);
            } catch (JSONException e) {
            }

            Map<String, String> params = new HashMap<>();
            params.put("accessToken", YoFiSdkImp.instance().getAccessToken());
            params.put("contentId", String.valueOf(message.getContentId()));
            params.put("msgType", String.valueOf(message.getMsgType()));
            params.put("timestamp", String.valueOf(timeStamp));
            params.put("sign", CommonUtils.instance().getSign(root));
            UploadUtil util = UploadUtil.getInstance();
            // Runs on the background thread. The message is passed along so the upload callback
            // can mark the right row.
            util.uploadFile(file, "data", url, params, message);
            // Returns null; onPostExecute uses no result.
            return null;
        }

        @Override
        protected void onPostExecute(String result){
            super.onPostExecute(result);
        }
    }

    /**
     * Cancels any running timer before making a new one, so a repeated start code leaves only one
     * heartbeat.
     */
    private void keepAlive(){
        if (mTimer != null)
            mTimer.cancel();
        mTimer = new Timer();
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                SocketManager.getInstance().keepAlive();
            }
        };
        // The first beat comes after one second, then one every heartbeat interval in seconds
        // times 1000, so an interval of 30 gives 30000 ms. A non-positive interval makes
        // Timer.schedule throw IllegalArgumentException. The task runs on the Timer's own thread.
        mTimer.schedule(mTimerTask, 1 * 1000, 1000 * YoFiSdkImp.instance().getWsHeartbeatIntervalSecond());
    }

    @Override
    public void initUpload(int type) {

    }

    @Override
    public void onResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK){
            try{
                Uri uri = data.getData();
                String[] proj = {MediaStore.Images.Media.DATA};
                // Turns the picked content Uri into a file path through the MediaStore DATA
                // column.
                Cursor actualImageCursor = containerActivity.getContentResolver().query(uri, proj, null, null, null);
                actualImageCursor.moveToFirst();
                String imgPath = actualImageCursor.getString(actualImageCursor.getColumnIndex(proj[0]));
                actualImageCursor.close();
                BitmapFactory.Options options = new BitmapFactory.Options();
                // The first decode reads only the dimensions and returns no pixels.
                options.inJustDecodeBounds = true;
                Bitmap bitmap = BitmapFactory.decodeFile(imgPath, options);
                // The sample size comes from the shorter side. A side of 100 pixels or less gives
                // 2; above that it is the side divided by 100 and truncated, so 3000 gives 30 and
                // 150 gives 1, a full-size decode.
                int size = Math.min(options.outHeight, options.outWidth);
                int scale = 2;
                if (size > 100){
                    scale = (int)(size / 100.0f);
                }
                options.inJustDecodeBounds = false;
                options.inSampleSize = scale;
                bitmap = BitmapFactory.decodeFile(imgPath, options);
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                // PNG is lossless, so the quality argument 80 does not change the output bytes.
                bitmap.compress(Bitmap.CompressFormat.PNG, 80, bos);
                byte[] byteArray = bos.toByteArray();
                long time = System.currentTimeMillis() / 1000;
                final Message message = new Message("", Constants.MESSAGE_TYPE.SEND.getValue(), Constants.MESSAGE_CONTENT_TYPE.PIC.getValue(),
                        0L, receiveId, time);
                message.setContentId(SQLFunction.content.getId());
                message.setData(byteArray);
                message.setPath(imgPath);
                // Stores the flags of the result Intent as the message flag.
                message.setFlag(data.getFlags());
                msgList.add(message);
                adujstListView();
                myAdapter.notifyDataSetChanged();
                Object args[] = new Object[]{message.getId(), YoFiSdkImp.instance().getUuid(), message.getContentId(), message.getContent(), message.getData(),
                        message.getPath(), message.getType(), message.getMsgType(), message.getSenderId(), message.getReceiverId(), message.getCreateTime(), message.getFlag(), message.getMsgId(), message.getUploaded()};
                SQLFunction.insertChat(containerActivity, args);
                // Queued with the other sent pictures that have not been uploaded.
                msgQueue.offer(message);
                // The file name after the last slash, so a path ending in /DCIM/a.jpg gives a.jpg,
                // which is sent as the chat content.
                String icon = imgPath.substring(imgPath.lastIndexOf("/") + 1);
                long senderId = Long.parseLong(YoFiSdkImp.instance().getUserId());
                Chat sChat = new Chat(senderId, receiveId, message.getType(),
                        icon, ByteString.copyFrom(byteArray), serverId, serverName, roleId, roleName, 2, "", gameId, 0L, senderName);
                SocketManager.getInstance().chat(sChat);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Opens the picker once the permissions are granted.
        getImage();
    }

    @Override
    public void onResume() {
        // Hides the navigation bar again each time the host resumes.
        hideBottomUIMenu();
    }

    /**
     * 隐藏虚拟按键，并且全屏
     */
    protected void hideBottomUIMenu() {
        //隐藏虚拟按键，并且全屏
        if (Build.VERSION.SDK_INT > 11 && Build.VERSION.SDK_INT < 19) { // lower api
            // API levels 12 to 18 can only hide the navigation bar; levels 11 and lower are left
            // as they are.
            View v = containerActivity.getWindow().getDecorView();
            v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        } else if (Build.VERSION.SDK_INT >= 19) {
            //for new api versions.
            View decorView = containerActivity.getWindow().getDecorView();
            // The immersive flag keeps the bar hidden until the user swipes, and the layout flags
            // let content extend under the system bars.
            int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE;
            decorView.setSystemUiVisibility(uiOptions);
            containerActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
    }

    @Override
    public void onUploadProcess(int uploadSize) {

    }

    /**
     * Only response code 1 counts as success: the message is marked uploaded and its row is
     * updated. Any other code leaves the flag at 0, so queryMessage queues the picture again on
     * the next load.
     */
    @Override
    public void onUploadDone(int responseCode, String message, Message m) {
        if (responseCode == 1){
            m.setUploaded(1);
            // Argument order is contentId, flag and uploaded, with the message id last.
            Object args[] = new Object[]{m.getContentId(), m.getFlag(), m.getUploaded(), m.getId()};
            SQLFunction.update(containerActivity, args);
        }
    }

    /**
     * None of the input hooks consumes its event; each returns false.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    /**
     * Stops the heartbeat and leaves the chat session; Timer.cancel may be called more than once
     * without harm.
     */
    @Override
    public void onDestory() {
        if (mTimer != null)
            mTimer.cancel();
        SocketManager.getInstance().leaveChat();
        SocketManager.getInstance().clear();
    }

    /**
     * Invalidates the whole adapter instead of reporting a content change.
     */
    private void listResfresh() {
        ((MyAdapter) lvChat.getAdapter()).notifyDataSetInvalidated();//更新adapter
    }

    /**
     * Loads the newest page of stored messages for this user's uuid. It resets start to 0,
     * restores the saved counterpart and queues again each sent picture whose uploaded flag is 0.
     */
    private void queryMessage(){
        String uuid = YoFiSdkImp.instance().getUuid();
        receiveId = SQLFunction.getReceiveId(containerActivity, uuid);
        start = 0;
        dataList = SQLFunction.queryChatPage(containerActivity, uuid, start, REFRESH_NUM);
        // The page is sorted by Message's natural order before being appended, so the list shows
        // it in that order from the top.
        Collections.sort(dataList);
        for (Message message : dataList){
            msgList.add(message);
            if (message.getType() == Constants.MESSAGE_TYPE.SEND.getValue() && message.getMsgType() == Constants.MESSAGE_CONTENT_TYPE.PIC.getValue() && message.getUploaded() == 0){
                msgQueue.offer(message);
            }
        }
    }

    /**
     * Opens the picture full-screen in a new ContainerActivity with the pop function code. Type 0
     * messages pass their local path and all others their remote image URL.
     */
    private void popPic(final Message message){
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        if (message.getType() == 0){
            bundle.putString("path", message.getPath());
        }else {
            bundle.putString("path", message.getImgUrl());
        }
        bundle.putInt(Constants.FUNCTION_CODE, Constants.FUNC_CODE_POP);
        intent.putExtras(bundle);
        intent.setClass(containerActivity, ContainerActivity.class);
        containerActivity.startActivity(intent);

        containerActivity.overridePendingTransition(0,0);//activity切换时无过度动画
    }

    /**
     * Draws the msgList rows and recycles item views through ViewHolder. Every branch sets the
     * visibility of every view, because a recycled view keeps the state of the row it showed last.
     */
    private class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return msgList.size();
        }

        @Override
        public Message getItem(int position) {
            return msgList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions serve as ids, so ids shift when older pages are inserted at the front.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final Message msg = getItem(position);
            ViewHolder holder;
            View view;
            // New views are inflated and their child lookups cached; recycled views reuse the
            // holder stored in their tag.
            if (convertView == null){
                holder = new ViewHolder();
                view = View.inflate(containerActivity.getApplicationContext(), containerActivity.getResources().getIdentifier("yofi_item", "layout",
                        containerActivity.getPackageName()), null);
                holder.tvReceive = view.findViewById(containerActivity.getResources().getIdentifier("tv_receive", "id", containerActivity.getPackageName()));
                holder.tvSend = view.findViewById(containerActivity.getResources().getIdentifier("tv_send", "id", containerActivity.getPackageName()));
                holder.tvReceiveTime = view.findViewById(containerActivity.getResources().getIdentifier("tv_receive_time", "id", containerActivity.getPackageName()));
                holder.tvSendTime = view.findViewById(containerActivity.getResources().getIdentifier("tv_send_time", "id", containerActivity.getPackageName()));
                holder.ivSend = view.findViewById(containerActivity.getResources().getIdentifier("iv_send", "id", containerActivity.getPackageName()));
                holder.ivReceive = view.findViewById(containerActivity.getResources().getIdentifier("iv_receive", "id", containerActivity.getPackageName()));
                holder.ivContentEnd = view.findViewById(containerActivity.getResources().getIdentifier("iv_content_end", "id", containerActivity.getPackageName()));
                holder.ivMsgFailed = view.findViewById(containerActivity.getResources().getIdentifier("msg_failed", "id", containerActivity.getPackageName()));
                holder.tvServerRole = view.findViewById(containerActivity.getResources().getIdentifier("tv_server_role", "id", containerActivity.getPackageName()));
                view.setTag(holder);
            }else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }

            // Click listeners are set on each bind so they refer to this row's message, not to the
            // one a recycled view held before.
            holder.ivReceive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (msg.getMsgType() == Constants.MESSAGE_CONTENT_TYPE.PIC.getValue()){
                        popPic(msg);
                    }
                }
            });
            holder.ivSend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (msg.getMsgType() == Constants.MESSAGE_CONTENT_TYPE.PIC.getValue()){
                        popPic(msg);
                    }
                }
            });
            holder.ivMsgFailed.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
            //如果消息类型是结束
            if (msg.getMsgType() == Constants.MESSAGE_CONTENT_TYPE.END.getValue()){
                // End markers are checked before direction, so an end row shows only the end icon,
                // whether it was sent or received.
                holder.tvReceive.setVisibility(View.GONE);
                holder.tvReceiveTime.setVisibility(View.GONE);
                holder.ivReceive.setVisibility(View.GONE);
                holder.tvSendTime.setVisibility(View.GONE);
                holder.tvSend.setVisibility(View.GONE);
                holder.ivSend.setVisibility(View.GONE);
                holder.ivContentEnd.setVisibility(View.VISIBLE);
                holder.ivMsgFailed.setVisibility(View.GONE);
                holder.tvServerRole.setVisibility(View.GONE);
                //发送类型
            }else if (msg.getType() == Constants.MESSAGE_TYPE.SEND.getValue()){
                holder.tvReceive.setVisibility(View.GONE);
                holder.tvReceiveTime.setVisibility(View.GONE);
                holder.ivReceive.setVisibility(View.GONE);
                holder.tvSendTime.setVisibility(View.VISIBLE);
                holder.tvServerRole.setVisibility(View.VISIBLE);
                // Sent rows show the formatted time and the server and role names from the bundle.
                holder.tvSendTime.setText(msg.getFormatCreateTime());
                holder.tvServerRole.setText(serverName + " " + roleName);
                holder.tvSend.setVisibility(View.GONE);
                holder.ivSend.setVisibility(View.GONE);
                holder.ivContentEnd.setVisibility(View.GONE);
                holder.ivMsgFailed.setVisibility(View.GONE);
                //如果消息类型为文字
                if (msg.getMsgType() == Constants.MESSAGE_CONTENT_TYPE.TEXT.getValue()){
                    holder.tvSend.setVisibility(View.VISIBLE);
                    holder.tvSend.setText(msg.getContent());
                }else {//如果消息类型为图片
                    holder.ivSend.setVisibility(View.VISIBLE);
                    // Sent pictures are decoded from the stored bytes on each bind and set as the
                    // view background, which needs API 16.
                    Bitmap bitmap = BitmapFactory.decodeByteArray(msg.getData(), 0, msg.getData().length);
                    BitmapDrawable d = new BitmapDrawable(containerActivity.getResources(), bitmap);
                    if (Build.VERSION.SDK_INT >= 16)
                        holder.ivSend.setBackground(d);
                    ViewGroup.LayoutParams params = holder.ivSend.getLayoutParams();
                    // A fixed box of 250 by 400 pixels, in raw pixels rather than dp.
                    params.height = 400;
                    params.width = 250;
                    holder.ivSend.setLayoutParams(params);
                }
                //接收类型
            }else if (msg.getType() == Constants.MESSAGE_TYPE.RECEIVE.getValue()){
                holder.tvSend.setVisibility(View.GONE);
                holder.tvSendTime.setVisibility(View.GONE);
                holder.tvReceiveTime.setVisibility(View.VISIBLE);
                holder.tvReceiveTime.setText(msg.getFormatCreateTime());
                holder.ivSend.setVisibility(View.GONE);
                holder.tvReceive.setVisibility(View.GONE);
                holder.ivReceive.setVisibility(View.GONE);
                holder.ivContentEnd.setVisibility(View.GONE);
                holder.ivMsgFailed.setVisibility(View.GONE);
                holder.tvServerRole.setVisibility(View.GONE);
                //如果消息类型为文字
                if (msg.getMsgType() == Constants.MESSAGE_CONTENT_TYPE.TEXT.getValue()){
                    holder.tvReceive.setVisibility(View.VISIBLE);
                    holder.tvReceive.setText(msg.getContent());
                }else {//如果消息类型为图片
                    holder.ivReceive.setVisibility(View.VISIBLE);
                    // Received pictures load from imgUrl through Glide, not from the stored bytes.
                    Glide.with(containerActivity).load(msg.getImgUrl()).into(holder.ivReceive);
                    ViewGroup.LayoutParams params = holder.ivReceive.getLayoutParams();
                    params.height = 400;
                    params.width = 250;
                    holder.ivReceive.setLayoutParams(params);
                }
            }
            return view;
        }
    }

    /**
     * Caches an item's child views, looked up once for each inflated row.
     */
    private static class ViewHolder{
        TextView tvReceive;
        TextView tvSend;
        TextView tvReceiveTime;
        TextView tvSendTime;
        ImageView ivSend;
        ImageView ivReceive;
        ImageView ivContentEnd;
        ImageView ivMsgFailed;
        TextView tvServerRole;
    }

    private void adujstListView(){
        if (myAdapter.getCount() - 1 >= 0){
            int visibleCount = myAdapter.getCount();
        }

    }

}
