/*
 * Drives the support chat end to end under Robolectric. Every test logs player 7 in with
 * one-second heartbeat and chat intervals, and most then open the chat page through
 * YoFiSDK.showContact. They act on its views while the chat server stub pushes messages, counts
 * keep-alives and records what it received. Socket traffic arrives on other threads, so checks
 * poll with waitUntil. Each opened page is kept so @After can leave it by its back button.
 */
package com.brinefen.sdk;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.brinefen.sdk.activity.ContainerActivity;
import com.brinefen.sdk.imp.middle.YoFiSdkImp;
import com.brinefen.sdk.imp.middle.common.SQLFunction;
import com.brinefen.sdk.imp.middle.data.Message;
import com.garnevo.gatandroid.R;
import com.proto.ChatProto;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The customer-service chat, opened by YoFiSDK.showContact, against the chat server's stand-in. */
public class ChatTest extends SdkTestBase {
    /**
     * Player uuid passed to login; the local chat tables are looked up by it.
     */
    private static final String UUID = "uuid-7";
    /**
     * Picture address pushed in a message; the test checks it reaches the picture page unchanged
     * as its "path" extra.
     */
    private static final String PIC = "http://127.0.0.1:1/pic.png";

    /**
     * Game activity from initSdk; openChat reads the chat intent that this activity started.
     */
    private Activity game;
    /**
     * Controllers of every chat page a test opened, in order.
     */
    private final List<ActivityController<ContainerActivity>> opened = new ArrayList<>();

    // Leaves each chat by its back button: stops its keep-alive timer and the shared SocketManager.
    @After
    public void leaveChats() {
        for (ActivityController<ContainerActivity> page : opened) {
            page.get().findViewById(R.id.btn_back).performClick();
        }
    }

    @Test
    public void chatEntersSendsAndReceives() throws Exception {
        // Queued before login, so the login reports onHaveNewMessages and the first chat open
        // delivers the message.
        chat.notifyChat(7, text("Hello from support"));
        Heard heard = loginPlayer();
        waitUntil(() -> heard.all.contains("onHaveNewMessages"));

        ContainerActivity page = openChat();
        ListView list = page.findViewById(R.id.lv_chat);
        // One row, the queued message; delivering it on open also clears it on the server.
        waitUntil(() -> list.getAdapter().getCount() == 1);
        assertFalse(chat.hasUnreceived(7));
        assertTrue(logged("ChatServerStub", "open /chat?gameId=10001&accessToken=token-7"));
        assertEquals("Hello from support", text(row(list, 0), R.id.tv_receive));

        EditText edit = page.findViewById(R.id.edit_content);
        // With empty input the send button only shows a toast: no row is added and nothing is
        // sent.
        page.findViewById(R.id.btn_send).performClick();
        assertEquals(page.getString(R.string.content_empty), ShadowToast.getTextOfLatestToast());
        assertEquals(1, list.getAdapter().getCount());

        edit.setText("My item is missing");
        page.findViewById(R.id.btn_send).performClick();
        // A send clears the box and shows the text at once as row 1, without waiting for the
        // server.
        assertEquals("", edit.getText().toString());
        assertEquals("My item is missing", text(row(list, 1), R.id.tv_send));
        waitUntil(() -> !chat.received().isEmpty());
        ChatProto.Chat sent = chat.received().get(0);
        assertEquals("My item is missing", sent.getContent());
        // Sender id 7 comes from the login, and the role name comes from showContact's second
        // argument.
        assertEquals(7, sent.getSenderId());
        assertEquals("Role One", sent.getRoleName());

        chat.notifyChat(7, text("We sent it again"));
        waitUntil(() -> list.getAdapter().getCount() == 3);
        assertEquals("We sent it again", text(row(list, 2), R.id.tv_receive));
        // Still one, because the server's own push is not counted as a chat it received.
        assertEquals(1, chat.received().size());

        List<String> kept = new ArrayList<>();
        // Both directions are stored under this uuid, in the order they appeared.
        for (Message m : SQLFunction.queryChat(page, UUID)) {
            kept.add(m.getContent());
        }
        assertEquals(List.of("Hello from support", "My item is missing", "We sent it again"), kept);
    }

    @Test
    public void pullDownShowsOlderMessages() throws Exception {
        loginPlayer();
        ContainerActivity page = openChat();
        // Sending starts only after the first keep-alive shows the socket is up.
        waitUntil(() -> chat.keepAlives() > 0);
        EditText edit = page.findViewById(R.id.edit_content);
        // Twelve sends, m1 to m12; the wait below checks the server got all of them before the
        // page is left.
        for (int i = 1; i <= 12; i++) {
            edit.setText("m" + i);
            page.findViewById(R.id.btn_send).performClick();
        }
        waitUntil(() -> chat.received().size() == 12);
        page.findViewById(R.id.btn_back).performClick();
        assertTrue(page.isFinishing());

        ContainerActivity again = openChat();
        ListView list = again.findViewById(R.id.lv_chat);
        // The reopened page loads only the newest ten of the twelve, m3 to m12.
        assertEquals(10, list.getAdapter().getCount());
        assertEquals("m3", content(list, 0));
        assertEquals("m12", content(list, 9));

        SwipeRefreshLayout swipe = again.findViewById(R.id.chat_swipe_refresh_layout);
        // SwipeRefreshLayout keeps its refresh listener in a private field; calling it directly
        // takes the place of the pull-down gesture.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // The pull adds the two older messages on top: 10 + 2 = 12, with m1 and m2 ahead of m3.
        assertEquals(12, list.getAdapter().getCount());
        assertEquals("m1", content(list, 0));
        assertEquals("m2", content(list, 1));
        assertEquals("m3", content(list, 2));
    }

    @Test
    public void receivedPictureOpensOnTap() throws Exception {
        loginPlayer();
        ContainerActivity page = openChat();
        waitUntil(() -> chat.keepAlives() > 0);
        // msgType 2 with an imgUrl, where text messages use msgType 1 with content.
        chat.notifyChat(7, ChatProto.Chat.newBuilder().setSenderId(99).setType(1).setMsgType(2).setImgUrl(PIC).build());
        ListView list = page.findViewById(R.id.lv_chat);
        waitUntil(() -> list.getAdapter().getCount() == 1);

        View image = row(list, 0).findViewById(R.id.iv_receive);
        assertEquals(View.VISIBLE, image.getVisibility());
        image.performClick();
        Intent started = shadowOf(page).getNextStartedActivity();
        assertEquals(ContainerActivity.class.getName(), started.getComponent().getClassName());
        // Code 20 with the image URL as "path" opens the picture page; openChat expects code 5 for
        // the chat itself.
        assertEquals(20, started.getIntExtra("FUNCTION_CODE", 0));
        assertEquals(PIC, started.getStringExtra("path"));

        ContainerActivity pop = Robolectric.buildActivity(ContainerActivity.class, started).setup().get();
        // The first child of the content frame is the view the page set as its layout.
        View shown = ((ViewGroup) pop.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(shown instanceof ImageView);
        shown.performClick();
        assertTrue(pop.isFinishing());
    }

    @Test
    public void keepAlivesFollowTheHeartbeatInterval() throws Exception {
        loginPlayer();
        openChat();
        waitUntil(() -> chat.keepAlives() > 0);
        // With the one-second heartbeat set in loginPlayer, three more keep-alives must arrive
        // after the first.
        int first = chat.keepAlives();
        waitUntil(() -> chat.keepAlives() >= first + 3);
    }

    @Test
    public void backKeyLeavesTheChat() throws Exception {
        loginPlayer();
        ContainerActivity page = openChat();
        waitUntil(() -> chat.keepAlives() > 0);
        // Both halves of a back press, as a real key would send them.
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(page.isFinishing());

        // After the page's lifecycle ends, the server must log player 7 leaving the chat and the
        // socket closing.
        opened.get(0).pause().stop().destroy();
        waitUntil(() -> logged("ChatServerStub", "C2S_LeaveChat from 7") && logged("ChatServerStub", "close user=7"));
    }

    @Test
    public void selectButtonOffersTheGallery() throws Exception {
        loginPlayer();
        ContainerActivity page = openChat();
        page.findViewById(R.id.btn_select).performClick();
        Intent pick = shadowOf(page).getNextStartedActivity();
        // The select button asks to pick from the external images collection.
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
    }

    @Test
    public void keyboardLiftsTheInputArea() throws Exception {
        loginPlayer();
        ContainerActivity page = openChat();
        View content = page.findViewById(android.R.id.content);
        Display display = ShadowDisplay.getDefaultDisplay();
        int height = page.getResources().getDisplayMetrics().heightPixels;
        shadowOf(display).setHeight(height - 300); // the keyboard covers the window's bottom 300 px
        // Runs the global-layout listeners so the page can notice the smaller display.
        page.getWindow().getDecorView().getViewTreeObserver().dispatchOnGlobalLayout();
        // The bottom padding equals the hidden height: heightPixels - (heightPixels - 300) = 300.
        assertEquals(300, content.getPaddingBottom());
    }

    @Test
    public void startupKeepsTheHighestIdsOfBothTables() throws Exception {
        loginPlayer();
        // the player's text in chat1 (no server id), then a support message from message/query in message1
        SQLFunction.insertChat(app, new Object[]{1L, UUID, 0L, "hi", null, "", 0, 0, 7L, 0L, 0L, 0, 0L, 0, ""});
        SQLFunction.insert(app, new Object[]{2L, UUID, 0L, "notice", null, "", 1, 0, 0L, 7L, 0L, 0, 5L, 0});
        // initTable reads both tables. The highest local id is 2, so the next message id is 3, and
        // the 5 stored in the message1 row becomes MAX_MSG_ID.
        SQLFunction.initTable(app);
        assertEquals(3, SQLFunction.getMessageId());
        assertEquals(5, SQLFunction.MAX_MSG_ID);
    }

    /** Short intervals on the stand-in, init, login as player 7, and wait until gameConfig/init is applied. */
    private Heard loginPlayer() throws Exception {
        // One second each, so timed chat traffic comes well within the test's waits.
        sdk.setWsHeartbeatIntervalSecond(1);
        sdk.setChatIntervalSecond(1);
        game = initSdk();
        // Player 7 with the shared uuid; the returned Heard keeps every callback the game gets.
        Heard heard = login(game, "7", UUID, 0);
        // The chat needs the socket address from gameConfig/init, so the chat stub's URL must
        // reach the SDK first.
        waitUntil(() -> chat.getUrl().equals(YoFiSdkImp.instance().getSocketUrl()));
        return heard;
    }

    /** YoFiSDK.showContact and the chat page it starts. */
    private ContainerActivity openChat() {
        // Role id and name, then server id and name; "Role One" later reaches the server as
        // roleName.
        YoFiSDK.showContact("role1", "Role One", "s1", "Server One");
        Intent started = shadowOf(game).getNextStartedActivity();
        assertEquals(5, started.getIntExtra("FUNCTION_CODE", 0));
        ActivityController<ContainerActivity> page = Robolectric.buildActivity(ContainerActivity.class, started).setup();
        opened.add(page);
        return page.get();
    }

    private static ChatProto.Chat text(String content) {
        return ChatProto.Chat.newBuilder().setSenderId(99).setType(1).setMsgType(1).setContent(content).build();
    }

    /**
     * Builds a fresh row view for the position, with no view to recycle.
     */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * Fails unless the view is visible, so a hidden field can't pass with stale text.
     */
    private static String text(View row, int id) {
        TextView view = row.findViewById(id);
        assertEquals(View.VISIBLE, view.getVisibility());
        return view.getText().toString();
    }

    private static String content(ListView list, int position) {
        return ((Message) list.getAdapter().getItem(position)).getContent();
    }
}
