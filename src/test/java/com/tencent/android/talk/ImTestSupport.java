/*
 * Support for the IM tests. startServer launches ImServer. ServerRule resets the client's statics,
 * then gives each test a running server. until polls a condition while pumping the main looper,
 * login logs the client in, and Peer is a raw socket client that speaks the wire protocol as a
 * second user. resetClient works through reflection, closing any socket the last client left open
 * before it clears the singletons, maps, queue and flags.
 */
package com.tencent.android.talk;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.tencent.android.talk.service.ServiceManager;
import com.tencent.android.tpush.im.protocol.MqttMessage;
import com.tencent.android.tpush.im.protocol.wire.MqttInputStream;
import com.tencent.android.tpush.im.protocol.wire.MqttPubAck;
import com.tencent.android.tpush.im.protocol.wire.MqttPublish;
import com.tencent.android.tpush.im.protocol.wire.MqttSetUserId;
import com.tencent.android.tpush.im.protocol.wire.MqttWireMessage;

import java.io.File;
import java.lang.reflect.Field;
import java.net.Socket;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import standin.ImServer;

/** The IM stand-in for a test, a second client that speaks the wire protocol, and a fresh IM client. */
public class ImTestSupport {

    /**
     * Listens on two ports, with group definitions read from a file relative to the working
     * directory; Peer connects to the first of the two ports.
     */
    public static ImServer startServer() throws Exception {
        return new ImServer(18090, 18091, new File("stubs/im-groups.properties"));
    }

    /** A fresh IM client and a running stand-in for each test; a test may stop and restart it. */
    public static class ServerRule extends org.junit.rules.ExternalResource {
        /**
         * Public and not final, so a test can stop it and put a new server in its place.
         */
        public ImServer server;

        @Override
        protected void before() throws Throwable {
            // Runs before the server starts, so the last test's client socket is closed first.
            resetClient();
            server = startServer();
        }

        @Override
        protected void after() {
            try {
                server.stop();
            } catch (Exception e) {
                // after() cannot throw checked exceptions, so a failure to stop is rethrown
                // unchecked.
                throw new IllegalStateException(e);
            }
        }
    }

    /** Runs the main looper until the condition holds (the network answers on its own threads). */
    public static void until(BooleanSupplier condition) throws InterruptedException {
        // At most 1000 rounds of 10 ms, about ten seconds; each round idles the main looper so
        // work posted to it runs.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Checked once more, so a condition that turned true in the last round still passes.
        if (!condition.getAsBoolean()) throw new AssertionError("timed out");
    }

    /** Starts the IM client and logs in as the login screen does. */
    public static void login(android.content.Context context, String user) throws InterruptedException {
        // A one-element array, so the anonymous callback can set the flag.
        boolean[] done = {false};
        IMCloudManager.start(context);
        IMCloudManager.login(context, user, user, new IMCloudCallback() {
            public void onSuccess(Object obj, int flag) { done[0] = true; }
            // A failed login is ignored here and shows up only as until's timeout.
            public void onFail(Object obj, int errCode, String errStr) { }
        });
        until(() -> done[0]);
    }

    /** The IM client keeps its state in statics; each test starts from none. */
    public static void resetClient() throws Exception {
        ServiceManager old = (ServiceManager) get(ServiceManager.class, "instance");
        // The old client's socket is closed before its instance is dropped, since it cannot be
        // reached afterwards.
        if (old != null) {
            Socket socket = (Socket) get(ServiceManager.class, "socket", old);
            if (socket != null) socket.close();
        }
        set(ServiceManager.class, "instance", null);
        set(com.tencent.android.talk.core.MessageStore.class, "instance", null);
        set(com.tencent.android.talk.core.TaskScheduler.class, "instance", null);
        set(com.tencent.android.talk.voice.VoiceRecorder.class, "instance", null);
        set(com.kevin.health.pedometer.ImTalk.util.ImageDownloader.class, "imageDownloader", null);
        ((AtomicBoolean) get(IMCloudManager.class, "initialized")).set(false);
        // Callbacks, pending local sends and timeout tasks of earlier tests are cleared in place.
        // The following lines put the remaining fields back to unset values, registeredAppId to -1
        // and localUserId to empty.
        for (String map : new String[] {"callbacks", "localSendMsgs", "timeoutTasks"}) ((Map<?, ?>) get(IMCloudManager.class, map)).clear();
        ((Queue<?>) get(IMCloudManager.class, "sendQueue")).clear();
        set(IMCloudManager.class, "callBackReceiver", null);
        set(IMCloudManager.class, "registeredAppId", -1);
        set(IMCloudManager.class, "localUserId", "");
        set(IMCloudManager.class, "startTimeoutTask", null);
        set(IMCloudManager.class, "registerMessage", null);
        set(IMCloudManager.class, "serviceStarting", false);
        set(IMCloudManager.class, "serviceStartReceiver", null);
    }

    /**
     * Reads a field by name: the static value when no target is given, otherwise the value on the
     * first target.
     */
    private static Object get(Class<?> type, String name, Object... target) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(target.length > 0 ? target[0] : null);
    }

    /**
     * Writes static fields only, since the target passed to Field.set is always null.
     */
    private static void set(Class<?> type, String name, Object value) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** A second client, logged in as one user, that keeps what the server sends it. */
    public static class Peer implements AutoCloseable {
        /**
         * Filled by the reader thread with every message the server sends, in arrival order.
         */
        public final BlockingQueue<MqttWireMessage> received = new LinkedBlockingQueue<MqttWireMessage>();
        /**
         * Connects while the object is built, before the constructor body starts the reader.
         */
        private final Socket socket = new Socket("127.0.0.1", 18090);
        private final String user;

        public Peer(String user) throws Exception {
            this.user = user;
            // Reads until the socket closes; the read then throws and the thread ends.
            Thread reader = new Thread(() -> {
                try {
                    MqttInputStream in = new MqttInputStream(socket.getInputStream());
                    while (true) received.add(in.readMqttWireMessage());
                } catch (Exception e) {
                    // closed
                }
            });
            // Daemon, so a reader left blocked cannot keep the JVM running.
            reader.setDaemon(true);
            reader.start();
            // Logs in with the user name as both parts of the id string, then waits up to five
            // seconds for a first reply, which must be of type 9.
            send(new MqttSetUserId(2100, user + ";" + user, 1));
            MqttWireMessage ack = received.poll(5, TimeUnit.SECONDS);
            if (ack == null || ack.getType() != 9) throw new AssertionError("peer login " + ack);
        }

        public void send(MqttWireMessage msg) throws Exception {
            // A message without an id gets the next one before it is written.
            if (msg.getMessageId() == 0) msg.setMessageId(MqttWireMessage.getNextMessageId());
            socket.getOutputStream().write(msg.getSendByte());
        }

        /** The next message delivered to this user, acknowledged. */
        public MqttPublish nextPublish() throws Exception {
            // Skips anything that is not a publish, waiting up to five seconds for each message;
            // the publish found is acknowledged with its own message id.
            for (MqttWireMessage m; (m = received.poll(5, TimeUnit.SECONDS)) != null; ) {
                if (m instanceof MqttPublish) {
                    send(new MqttPubAck(user, m.getMessageId(), 2100, 0, MqttPubAck.ACK_RECEIVED, (byte) 0));
                    return (MqttPublish) m;
                }
            }
            // Reached once five seconds pass with no message at all.
            throw new AssertionError("nothing delivered to " + user);
        }

        public void say(String to, int type, String text) throws Exception {
            // Publishes UTF-8 text from this peer to another user, with the given type.
            send(new MqttPublish(to, type, user, 2100, new MqttMessage(text.getBytes("UTF-8"))));
        }

        @Override
        public void close() throws Exception {
            // Closing the socket also ends the reader thread.
            socket.close();
        }
    }
}
