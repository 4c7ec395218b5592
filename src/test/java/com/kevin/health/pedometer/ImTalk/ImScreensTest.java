/*
 * Drives the chat screens through Robolectric against the IM server held by the rule, with
 * ImTestSupport peers sending and receiving on the other side. The helpers log in either directly
 * through ImTestSupport and DataHelper or through StartupActivity's form. They then build
 * IMActivity or IMDetailActivity from the intents the app starts, because Robolectric only records
 * started activities and does not launch them. Asynchronous work is waited on with until or by
 * idling the main looper. DataHelper.USER_ID is a static field that outlives a test: loginAs sets
 * it and one test clears it.
 */
package com.kevin.health.pedometer.ImTalk;

import static com.tencent.android.talk.ImTestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.kevin.health.pedometer.ImTalk.po.IMListInfo;
import com.kevin.health.pedometer.ImTalk.util.DataHelper;
import com.kevin.health.pedometer.R;
import com.kevin.health.pedometer.StartScreens;
import com.tencent.android.talk.IMCloudManager;
import com.tencent.android.talk.IMMessage;
import com.tencent.android.talk.ImTestSupport;
import com.tencent.android.tpush.im.protocol.wire.MqttPublish;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import java.time.Duration;

/** The chat screens as a user goes through them, against the IM stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImScreensTest {

    /**
     * The Robolectric application, used for settings, history queries, the latest popup and the
     * notification service.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Holds the IM server as a field that a test may stop and then replace with a newly started
     * one.
     */
    @Rule
    public final ImTestSupport.ServerRule im = new ImTestSupport.ServerRule();

    private static void idle() {
        // Runs every main-looper task that is already due, without moving the clock, so posted UI
        // updates land before the assertions that follow.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Logs in as the login screen does and opens the conversation list. */
    private IMActivity loginAs(String user) throws Exception {
        // USER_ID is a static field, so the value left by an earlier test stays until it is set
        // here.
        ImTestSupport.login(app, user);
        DataHelper.USER_ID = user;
        // setup() runs create, start and resume, so the conversation list is built for this userID
        // extra before the method returns.
        return Robolectric.buildActivity(IMActivity.class, new Intent().putExtra("userID", user)).setup().get();
    }

    /** Logs in through the login screen, which first starts (resumes) the IM client. */
    private static IMActivity loginFromTheLoginScreen(String user) throws Exception {
        StartupActivity startup = Robolectric.setupActivity(StartupActivity.class);
        ((EditText) startup.findViewById(R.id.login_edit_name)).setText(user);
        // Login completes asynchronously, and the login screen finishing marks that it has started
        // the list.
        startup.findViewById(R.id.login).performClick();
        until(startup::isFinishing);
        // The intent the login screen started carries the userID it chose, which lets a test check
        // it, for example that the name was trimmed.
        return Robolectric.buildActivity(IMActivity.class, shadowOf(startup).getNextStartedActivity()).setup().get();
    }

    /** Logs out from the conversation list's menu; returns the menu. */
    private PopupWindow logout(IMActivity im) throws Exception {
        // Clicking the header image shows the menu as a PopupWindow, which the application shadow
        // records as the latest one.
        im.findViewById(R.id.img).performClick();
        PopupWindow menu = shadowOf(app).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.action_logout).performClick();
        // Waits for the list to finish; the menu is returned so a caller can check that it was
        // dismissed.
        until(im::isFinishing);
        return menu;
    }

    private static IMDetailActivity openChat(int msgType, String with) {
        // Builds the conversation the detail screen receives as the serializable immsg extra.
        // Tests pass msgType 1 with a group id and 0 with a user name, and the partner is set as
        // both sender and receiver.
        IMMessage chat = new IMMessage();
        chat.msgType = msgType;
        chat.fromUser = with;
        chat.toUser = with;
        return Robolectric.buildActivity(IMDetailActivity.class, new Intent().putExtra("immsg", chat)).setup().get();
    }

    private static void send(IMDetailActivity chat, String text) {
        ((EditText) chat.findViewById(R.id.et_sendmessage)).setText(text);
        chat.findViewById(R.id.btn_send).performClick();
        // Idling runs what the send click posts, so the new row is in the adapter when this
        // returns, while delivery to the server may still be pending.
        idle();
    }

    private static IMMessage row(IMDetailActivity chat, int position) {
        // Adapter rows are IMMessage objects, oldest first, as the paging test shows with m1 at
        // position 0 once older messages are loaded.
        return (IMMessage) ((ListView) chat.findViewById(R.id.list_msg)).getAdapter().getItem(position);
    }

    private static int rows(Activity activity, int list) {
        return ((ListView) activity.findViewById(list)).getAdapter().getCount();
    }

    @Test
    public void loginOpensTheConversationsWithTheGroupEntry() throws Exception {
        StartupActivity startup = Robolectric.setupActivity(StartupActivity.class);
        startup.findViewById(R.id.login).performClick();
        idle();
        // Clicking login before any name is typed must only show this toast and open nothing.
        assertEquals("用户名不能为空", ShadowToast.getTextOfLatestToast());
        // The surrounding spaces check that the name is trimmed before it is passed on as userID.
        IMActivity im = loginFromTheLoginScreen(" demo01 ");
        assertEquals("demo01", im.getIntent().getStringExtra("userID"));
        idle();
        // Position 0 of the conversation list is the group entry, present before any message has
        // been sent.
        IMMessage group = (IMMessage) ((ListView) im.findViewById(android.R.id.list)).getAdapter().getItem(0);
        assertEquals("群聊测试", group.fromUser);
        assertEquals("1000001", group.toUser);
    }

    @Test
    public void theListOpenedFromANotificationHoldsTheGroupAlsoWhenRecreated() throws Exception {
        ImTestSupport.login(app, "demo07");
        // With the static user id cleared, the list has only the userID extra to go on.
        DataHelper.USER_ID = ""; // as in a new process, where no login screen ran
        org.robolectric.android.controller.ActivityController<IMActivity> list =
                Robolectric.buildActivity(IMActivity.class, new Intent().putExtra("userID", "demo07")).setup();
        // Pass 0 checks the first creation and pass 1 checks the screen after one recreate; the
        // recreate at the end of pass 1 is not checked. demo07's group is 1000002, not demo01's
        // 1000001, so the group entry depends on the user.
        for (int i = 0; i < 2; i++) {
            idle();
            ListView conversations = list.get().findViewById(android.R.id.list);
            assertEquals("1000002", ((IMMessage) conversations.getAdapter().getItem(0)).toUser);
            list.recreate(); // a rotation
        }
    }

    @Test
    public void sendingTwiceIntoAnEmptyConversationListAddsTheGroupOnce() throws Exception {
        loginAs("demo01");
        // Starts from a stored list with no entries, so the first send has to create the group
        // entry.
        DataHelper.putSettings(app, "demo01", new IMListInfo());
        IMDetailActivity chat = openChat(1, "1000001");
        send(chat, "one");
        send(chat, "two");
        // Two sends give one entry holding the later content, so an existing entry is updated in
        // place rather than appended again.
        java.util.List<IMMessage> entries = ((IMListInfo) DataHelper.getSettings(app, "demo01")).getUserAll();
        assertEquals(1, entries.size());
        assertEquals("two", entries.get(0).content);
    }

    @Test
    public void addAContactAndChatWithIt() throws Exception {
        IMActivity im = loginAs("demo01");
        AddContactsActivity add = Robolectric.setupActivity(AddContactsActivity.class);
        ((EditText) add.findViewById(R.id.add_userID)).setText("demo02");
        add.findViewById(R.id.add_btn).performClick();
        // Adding goes through the server, so the test polls until the success toast appears.
        until(() -> "添加成功".equals(ShadowToast.getTextOfLatestToast()));
        // A second add of the same id only shows a different toast and adds no second row, as the
        // count of 1 below shows.
        add.findViewById(R.id.add_btn).performClick();
        idle();
        assertEquals("已在通讯录中", ShadowToast.getTextOfLatestToast());
        ListView contacts = im.findViewById(R.id.list);
        assertEquals(1, contacts.getAdapter().getCount());
        // Clicking the contact starts the detail screen with that contact as the sender of its
        // immsg extra.
        contacts.performItemClick(null, 0, 0);
        Intent open = shadowOf(im).getNextStartedActivity();
        assertEquals("demo02", ((IMMessage) open.getSerializableExtra("immsg")).fromUser);

        IMDetailActivity chat = Robolectric.buildActivity(IMDetailActivity.class, open).setup().get();
        // The peer is closed at the end of the try block.
        try (ImTestSupport.Peer demo02 = new ImTestSupport.Peer("demo02")) {
            send(chat, "hello");
            // sentFlag turns 0 once the send completes; the failure test shows 1 for a send that
            // timed out.
            until(() -> row(chat, 0).sentFlag == 0);
            // The payload the peer receives is the bare UTF-8 text of the message.
            assertEquals("hello", new String(demo02.nextPublish().getPayloadBytes(), "UTF-8"));

            // msgType 0 addresses a single user; the message reaches the open chat, the stored
            // conversation list and one notification.
            demo02.say("demo01", 0, "hi demo01");
            until(() -> rows(chat, R.id.list_msg) == 2);
            assertEquals("hi demo01", row(chat, 1).content);
            IMListInfo conversations = (IMListInfo) DataHelper.getSettings(app, "demo01");
            // The newest conversation entry is the last element of getUserAll.
            IMMessage entry = conversations.getUserAll().get(conversations.getUserAll().size() - 1);
            assertEquals("demo02", entry.fromUser);
            assertEquals("hi demo01", entry.content);
            NotificationManager notifications = app.getSystemService(NotificationManager.class);
            assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        }
        StartScreens.shoot(chat.getWindow(), new File("target/screens/IMDetailActivity.png"));
        StartScreens.shoot(im.getWindow(), new File("target/screens/IMActivity-conversations.png"));
        ((android.support.v4.view.ViewPager) im.findViewById(R.id.vPager)).setCurrentItem(1, false);
        idle();
        StartScreens.shoot(im.getWindow(), new File("target/screens/IMActivity-contacts.png"));
    }

    @Test
    public void theGroupChatSendsAndReceives() throws Exception {
        loginAs("demo01");
        IMDetailActivity chat = openChat(1, "1000001");
        try (ImTestSupport.Peer demo02 = new ImTestSupport.Peer("demo02")) {
            send(chat, "hi all");
            MqttPublish got = demo02.nextPublish();
            // A group message is published with the group id as its topic, not a user name.
            assertEquals("1000001", got.topicName);
            demo02.say("1000001", 1, "hi from demo02");
            until(() -> rows(chat, R.id.list_msg) == 2);
            // Incoming group rows keep the member who sent them as fromUser.
            assertEquals("demo02", row(chat, 1).fromUser);
        }
    }

    @Test
    public void aFailedMessageSurvivesTheChatAndIsResentOnceAfterTheServerIsBack() throws Exception {
        loginAs("demo01");
        try (ImTestSupport.Peer demo02 = new ImTestSupport.Peer("demo02")) {
            demo02.say("demo01", 0, "before");
            // Waiting for the stored history makes this message row 0 of the chat opened below.
            until(() -> IMCloudManager.getHistoryMessagesCountOfUserId(app, "demo02") == 1);
        }
        IMDetailActivity closed = openChat(0, "demo02");
        // The server is stopped, and the test waits until needStartService reports the client
        // down, so the send below cannot reach a server.
        im.server.stop();
        until(() -> com.tencent.android.talk.service.util.ServiceHelper.needStartService(app));
        send(closed, "are you there");
        // Moving the clock by the client's timeout lets the pending send give up and mark its row
        // with sentFlag 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(IMCloudManager.TIMEOUT));
        assertEquals(1, row(closed, 1).sentFlag);
        closed.finish();

        // Reopening reads history, so the failed message and its fail marker come from storage,
        // not from the closed screen.
        IMDetailActivity chat = openChat(0, "demo02");
        assertEquals("are you there", row(chat, 1).content);
        ListView list = chat.findViewById(R.id.list_msg);
        assertEquals(android.view.View.VISIBLE, list.getChildAt(1).findViewById(R.id.fail).getVisibility());
        // The new server goes back into the rule, so the rule holds the running server again.
        im.server = ImTestSupport.startServer();
        // A long press on the failed row asks for confirmation through DialogActivity, started for
        // a result.
        list.getChildAt(1).findViewById(R.id.pro_layout).performLongClick();
        Intent ask = shadowOf(chat).getNextStartedActivityForResult().intent;
        DialogActivity dialog = Robolectric.buildActivity(DialogActivity.class, ask).setup().get();
        dialog.findViewById(R.id.textview_positive_button).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
        // The dialog was built separately, so its OK result is handed to the chat explicitly.
        shadowOf(chat).receiveResult(ask, Activity.RESULT_OK, null);
        try (ImTestSupport.Peer demo02 = new ImTestSupport.Peer("demo02")) {
            // The resend updates the failed row: the last row turns to sentFlag 0 and the history
            // count becomes 2 ("before" and this message), not 3, so the message is stored once.
            until(() -> row(chat, rows(chat, R.id.list_msg) - 1).sentFlag == 0);
            assertEquals("are you there", new String(demo02.nextPublish().getPayloadBytes(), "UTF-8"));
            assertEquals(2, IMCloudManager.getHistoryMessagesCountOfUserId(app, "demo02"));
            demo02.say("demo01", 0, "after");
            until(() -> rows(chat, R.id.list_msg) == 3);
            assertEquals("after", row(chat, 2).content);
        }
    }

    @Test
    public void scrollingToTheTopPagesOlderMessagesAndLogoutReturnsToLogin() throws Exception {
        IMActivity im = loginAs("demo01");
        try (ImTestSupport.Peer demo02 = new ImTestSupport.Peer("demo02")) {
            // Ten messages, m1 to m10, are stored before the chat opens.
            for (int i = 1; i <= 10; i++) demo02.say("demo01", 0, "m" + i);
            until(() -> IMCloudManager.getHistoryMessagesCountOfUserId(app, "demo02") == 10);
        }
        IMDetailActivity chat = openChat(0, "demo02");
        ListView list = chat.findViewById(R.id.list_msg);
        // The chat loads a page of the 8 newest, so with 10 stored the first row is m3 (10 − 8 +
        // 1).
        assertEquals(8, rows(chat, R.id.list_msg));
        assertEquals("m3", row(chat, 0).content);
        try (ImTestSupport.Peer demo02 = new ImTestSupport.Peer("demo02")) {
            demo02.say("demo01", 0, "m11"); // a new message while the chat is open
            // A message arriving live is appended without a reload, so 8 rows become 9.
            until(() -> rows(chat, R.id.list_msg) == 9);
        }
        list.setSelection(0);
        idle();
        // The scroll listener is called directly with the idle state while row 0 is selected; that
        // loads the older page, and m1 becomes row 0.
        shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertEquals("m1", row(chat, 0).content);

        PopupWindow menu = logout(im);
        assertFalse(menu.isShowing());
        // Logging out starts the login screen again.
        assertEquals(StartupActivity.class.getName(), shadowOf(im).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void afterLogoutAnotherUserGetsOnlyItsOwnMessagesAndHistory() throws Exception {
        IMActivity im = loginAs("demo05");
        try (ImTestSupport.Peer demo12 = new ImTestSupport.Peer("demo12")) {
            demo12.say("demo05", 0, "to demo05");
            until(() -> IMCloudManager.getHistoryMessagesCountOfUserId(app, "demo12") == 1);
            logout(im);
            // Logout clears the client's stored local user id to an empty string.
            assertEquals("", IMCloudManager.getLocalUseId(app));

            im = loginFromTheLoginScreen("demo11");
            // History is kept per logged-in user, so demo11 sees none of demo05's message from
            // demo12.
            assertEquals(0, IMCloudManager.getHistoryMessagesCountOfUserId(app, "demo12"));
            demo12.say("demo05", 0, "to demo05 again");
            demo12.say("demo11", 0, "to demo11");
            // Of the two messages, only the one for the user now logged in is stored here.
            until(() -> IMCloudManager.getHistoryMessagesCountOfUserId(app, "demo12") > 0);
            java.util.List<IMMessage> history = IMCloudManager.getHistoryMessagesOfUserId(app, "demo12", 0, 8);
            assertEquals(1, history.size());
            assertEquals("to demo11", history.get(0).content);

            logout(im);
            loginFromTheLoginScreen("demo05");
            // Once demo05 logs back in, the message sent to it while it was logged out arrives and
            // is stored after the first one, at index 1.
            until(() -> IMCloudManager.getHistoryMessagesCountOfUserId(app, "demo12") == 2);
            assertEquals("to demo05 again", IMCloudManager.getHistoryMessagesOfUserId(app, "demo12", 0, 8).get(1).content);
        }
    }
}
