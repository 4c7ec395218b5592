/*
 * Exercises IMCloudManager's public calls against the ImServer that the ImTestSupport rule starts,
 * with a Peer socket acting as the other user. Each call gets an Answer, and call() waits, pumping
 * the main looper, until a callback has fired, so the asserts see the final code. The rule clears
 * the client's static state before each test, so the first two tests begin with
 * IMCloudManager.start and a login.
 */
package com.tencent.android.talk;

import static com.tencent.android.talk.ImTestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;

import com.tencent.android.tpush.im.protocol.wire.MqttPublish;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.List;

/** The IM client through IMCloudManager's own calls, against the IM stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IMCloudManagerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    @Rule
    public final ImTestSupport.ServerRule im = new ImTestSupport.ServerRule();

    /** What one callback was told. */
    static class Answer implements IMCloudCallback {
        /**
         * What the callback passed back, for example the message object on a send.
         */
        Object obj;
        /**
         * Null until a callback fires, then 0 on success or the error code on failure; call()
         * waits on this becoming non-null.
         */
        Integer code;

        @Override
        public void onSuccess(Object obj, int flag) {
            this.obj = obj;
            code = 0;
        }

        @Override
        public void onFail(Object obj, int errCode, String errStr) {
            this.obj = obj;
            code = errCode;
        }
    }

    /**
     * Hands a fresh Answer to the call, then waits through until, about ten seconds at most, for a
     * callback to set its code.
     */
    private Answer call(java.util.function.Consumer<Answer> call) throws Exception {
        Answer answer = new Answer();
        call.accept(answer);
        until(() -> answer.code != null);
        return answer;
    }

    @Test
    public void loginTalkAndPageTheHistory() throws Exception {
        IMCloudManager.start(app);
        // An empty user id and an empty ticket each fail with their own error code.
        assertEquals(IMCloudManager.ERRORCODE_NULL_USERID, (int) call(a -> IMCloudManager.login(app, "", "t", a)).code);
        assertEquals(IMCloudManager.ERRORCODE_NULL_TICKET, (int) call(a -> IMCloudManager.login(app, "demo01", "", a)).code);
        assertEquals(0, (int) call(a -> IMCloudManager.login(app, "demo01", "demo01", a)).code);
        assertEquals("demo01", IMCloudManager.getLocalUseId(app));

        try (ImTestSupport.Peer demo02 = new ImTestSupport.Peer("demo02")) {
            assertEquals(0, (int) call(a -> IMCloudManager.sendMsgToUserId(app, "demo02", "hello", a)).code);
            // The peer receives the message with demo01 as sender and the text as its UTF-8
            // payload.
            MqttPublish got = demo02.nextPublish();
            assertEquals("demo01", got.useId);
            assertEquals("hello", new String(got.getPayloadBytes(), "UTF-8"));

            // Nine replies plus the sent hello make ten messages in the history with demo02.
            for (int i = 1; i <= 9; i++) demo02.say("demo01", 0, "reply " + i);
            until(() -> IMCloudManager.getHistoryMessagesCountOfUserId(app, "demo02") == 10);
            // Offset 0 with a count of 8 gives the newest eight, oldest first: reply 2 to reply 9.
            // Offset 8 gives the remaining two, starting with hello. Received messages carry type
            // 0 and the sent one type 1.
            List<IMMessage> newest = IMCloudManager.getHistoryMessagesOfUserId(app, "demo02", 0, 8);
            assertEquals("reply 2", newest.get(0).content);
            assertEquals("reply 9", newest.get(7).content);
            assertEquals(0, newest.get(7).type);
            List<IMMessage> older = IMCloudManager.getHistoryMessagesOfUserId(app, "demo02", 8, 8);
            assertEquals(2, older.size());
            assertEquals("hello", older.get(0).content);
            assertEquals(1, older.get(0).type);

            assertEquals(0, (int) call(a -> IMCloudManager.sendMsgToGroupId(app, "1000001", "hi all", a)).code);
            // A group message reaches the peer with the group id as its topic name and type 1.
            MqttPublish group = demo02.nextPublish();
            assertEquals("1000001", group.topicName);
            assertEquals(1, group.type);

            // Group 999 fails with code 3, and the returned message has sentFlag 1 but is still
            // kept in that group's history.
            Answer refused = call(a -> IMCloudManager.sendMsgToGroupId(app, "999", "nobody there", a));
            assertEquals(3, (int) refused.code);
            assertEquals(1, ((IMMessage) refused.obj).sentFlag);
            assertEquals("nobody there", IMCloudManager.getHistoryMessagesOfGroupId(app, "999", 0, 8).get(0).content);
        }
        assertEquals(0, (int) call(a -> IMCloudManager.unLogin(app, "demo01", a)).code);
    }

    @Test
    public void anImageUploadsAndArrivesAsAUrl() throws Exception {
        IMCloudManager.start(app);
        call(a -> IMCloudManager.login(app, "demo01", "demo01", a));
        // A 40 by 30 PNG is written to the cache directory for upload.
        File picture = new File(app.getCacheDir(), "picture.png");
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF2B9DE9);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        try (ImTestSupport.Peer demo02 = new ImTestSupport.Peer("demo02")) {
            // Success returns an ImageMessage that keeps the local path. The peer gets a publish
            // with contextType 1 whose payload is URL text, and fetching that URL returns the
            // uploaded image, 40 pixels wide.
            Answer sent = call(a -> IMCloudManager.sendImageToUserId(app, "demo02", picture.getPath(), a));
            assertEquals(0, (int) sent.code);
            assertEquals(picture.getPath(), ((ImageMessage) sent.obj).localImageUrl);
            MqttPublish got = demo02.nextPublish();
            assertEquals(1, got.contextType);
            try (InputStream in = new URL(new String(got.getPayloadBytes(), "UTF-8")).openStream()) {
                Bitmap image = BitmapFactory.decodeStream(in);
                assertEquals(40, image.getWidth());
            }
        }
    }

    @Test
    public void aCallWithNoAnswerFailsAfterTheTimeout() throws Exception {
        // With the server stopped, the login never gets an answer.
        im.server.stop();
        Answer answer = new Answer();
        IMCloudManager.login(app, "demo01", "demo01", answer);
        // Idling the looper for TIMEOUT ms runs the pending timeout, which fails the call.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(IMCloudManager.TIMEOUT));
        assertEquals(IMCloudManager.ERRORCODE_TIMEOUT, (int) answer.code);
        // A new server is started so the rule's after() has one to stop.
        im.server = ImTestSupport.startServer();
    }
}
