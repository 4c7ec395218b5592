/*
 * Stand-in for the IM cloud server: TCP with the IM wire protocol (the app's own wire classes) and
 * HTTP for media, on 127.0.0.1 only. It registers apps, logs users in and out with acks, routes
 * one-to-one and group messages to connected users and queues them for users who are away, until
 * they acknowledge them. Group members come from stubs/im-groups.properties.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.tencent.android.tpush.im.protocol.MqttMessage;
import com.tencent.android.tpush.im.protocol.wire.MqttAck;
import com.tencent.android.tpush.im.protocol.wire.MqttAddGroup;
import com.tencent.android.tpush.im.protocol.wire.MqttExpand;
import com.tencent.android.tpush.im.protocol.wire.MqttExpandAck;
import com.tencent.android.tpush.im.protocol.wire.MqttInputStream;
import com.tencent.android.tpush.im.protocol.wire.MqttPubAck;
import com.tencent.android.tpush.im.protocol.wire.MqttPublish;
import com.tencent.android.tpush.im.protocol.wire.MqttSetUserId;
import com.tencent.android.tpush.im.protocol.wire.MqttUnSetUseId;
import com.tencent.android.tpush.im.protocol.wire.MqttWireMessage;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class ImServer {

    private class Connection {
        final Socket socket;
        String user;

        Connection(Socket socket) {
            this.socket = socket;
        }

        synchronized void send(MqttWireMessage msg) {
            try {
                OutputStream out = socket.getOutputStream();
                out.write(msg.getSendByte());
                out.flush();
            } catch (IOException e) {
                close(this);
            }
        }
    }

    private final ServerSocket serverSocket;
    private final HttpServer media;
    private final int mediaPort;
    private final Map<String, Connection> online = new HashMap<String, Connection>();
    private final Map<String, LinkedHashMap<Long, MqttPublish>> queues = new HashMap<String, LinkedHashMap<Long, MqttPublish>>();
    private final Map<String, Set<String>> groups = new HashMap<String, Set<String>>();
    private final Map<Long, byte[]> files = new HashMap<Long, byte[]>();
    private long nextId = System.currentTimeMillis();

    public ImServer(int port, int mediaPort, File groupFile) throws IOException {
        Properties members = new Properties();
        try (InputStream in = new FileInputStream(groupFile)) {
            members.load(in);
        }
        for (String group : members.stringPropertyNames()) {
            groups.put(group, new LinkedHashSet<String>(List.of(members.getProperty(group).split(","))));
        }
        InetAddress loopback = InetAddress.getLoopbackAddress();
        serverSocket = new ServerSocket(port, 50, loopback);
        this.mediaPort = mediaPort;
        media = HttpServer.create(new InetSocketAddress(loopback, mediaPort), 0);
        media.createContext("/upload", this::upload);
        media.createContext("/media/", this::download);
        media.start();
        Thread accept = new Thread(this::accept, "im-server");
        accept.setDaemon(true);
        accept.start();
    }

    public void stop() throws IOException {
        serverSocket.close();
        media.stop(0);
        synchronized (this) {
            for (Connection c : new ArrayList<Connection>(online.values())) close(c);
        }
    }

    private void accept() {
        while (!serverSocket.isClosed()) {
            try {
                final Connection c = new Connection(serverSocket.accept());
                Thread reader = new Thread(() -> read(c), "im-server-connection");
                reader.setDaemon(true);
                reader.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void read(Connection c) {
        try {
            MqttInputStream in = new MqttInputStream(c.socket.getInputStream());
            while (true) {
                MqttWireMessage msg = in.readMqttWireMessage();
                synchronized (this) {
                    handle(c, msg);
                }
            }
        } catch (Exception e) {
            close(c);
        }
    }

    private synchronized void close(Connection c) {
        try {
            c.socket.close();
        } catch (IOException e) {
        }
        if (c.user != null && online.get(c.user) == c) online.remove(c.user);
    }

    private static MqttAck ack(byte type, int returnCode, long id) {
        MqttAck ack = new MqttAck(type, returnCode);
        ack.setMessageId(id);
        return ack;
    }

    private void handle(Connection c, MqttWireMessage msg) throws Exception {
        long id = msg.getMessageId();
        if (msg instanceof MqttExpand) {
            JSONObject app = new JSONObject(((MqttExpand) msg).content);
            MqttExpandAck answer = new MqttExpandAck(new JSONObject().put("app_id", app.optInt("app_id"))
                    .put("pkg_name", app.optString("pkg_name")).put("ver", app.optString("ver")).toString());
            answer.setMessageId(id);
            c.send(answer);
        } else if (msg instanceof MqttSetUserId) {
            String[] login = ((MqttSetUserId) msg).topics[0].split(";", 2);
            boolean ok = login.length == 2 && !login[0].isEmpty() && !login[1].isEmpty();
            if (ok) bind(c, login[1]);
            c.send(ack(MqttWireMessage.MESSAGE_TYPE_SETUSERIDACK, ok ? 0 : 1, id));
            if (ok) deliverQueue(login[1]);
        } else if (msg instanceof MqttUnSetUseId) {
            String user = ((MqttUnSetUseId) msg).topics[0];
            boolean ok = user.equals(c.user);
            if (ok) {
                online.remove(user);
                c.user = null;
            }
            c.send(ack(MqttWireMessage.MESSAGE_TYPE_UNSETUSERIDACK, ok ? 0 : 2, id));
        } else if (msg instanceof MqttAddGroup) {
            String group = ((MqttAddGroup) msg).groupId;
            if (c.user != null) groups.computeIfAbsent(group, g -> new LinkedHashSet<String>()).add(c.user);
            c.send(ack(MqttWireMessage.MESSAGE_TYPE_ADDGROUPACK, c.user == null ? 2 : 0, id));
        } else if (msg instanceof MqttPubAck) {
            MqttPubAck ack = (MqttPubAck) msg;
            if (ack.ackType == MqttPubAck.ACK_RESUME && ack.userId != null && !ack.userId.isEmpty()) {
                bind(c, ack.userId);
                deliverQueue(ack.userId);
            } else if (c.user != null && queues.containsKey(c.user)) {
                queues.get(c.user).remove(id);
            }
        } else if (msg instanceof MqttPublish) {
            MqttPublish publish = (MqttPublish) msg;
            int code = c.user == null ? 2 : route(publish, c.user);
            c.send(new MqttPubAck(c.user, id, publish.appId, code == 0 ? System.currentTimeMillis() : 0, 0, (byte) code));
        }
    }

    /** The user is now on this connection only, and the user it held before is no longer on it. */
    private void bind(Connection c, String user) {
        if (c.user != null && online.get(c.user) == c) online.remove(c.user);
        Connection old = online.put(user, c);
        if (old != null && old != c) old.user = null;
        c.user = user;
    }

    /** Gives the message a server id and time and hands a copy to each recipient; 0, or 3 for an unknown group. */
    private int route(MqttPublish publish, String from) {
        List<String> to = new ArrayList<String>();
        if (publish.type == 1) {
            Set<String> members = groups.get(publish.topicName);
            if (members == null) return 3;
            for (String m : members) if (!m.equals(from)) to.add(m);
        } else {
            to.add(publish.topicName);
        }
        long id = ++nextId;
        long time = System.currentTimeMillis();
        for (String user : to) {
            MqttPublish copy = new MqttPublish(publish.topicName, publish.type, from, publish.appId,
                    new MqttMessage(publish.getPayloadBytes()), publish.contextType, false);
            copy.setMessageId(id);
            copy.msgTime = time;
            copy.mediaTime = publish.mediaTime;
            queues.computeIfAbsent(user, u -> new LinkedHashMap<Long, MqttPublish>()).put(id, copy);
            Connection c = online.get(user);
            if (c != null) c.send(copy);
        }
        return 0;
    }

    private void deliverQueue(String user) {
        Connection c = online.get(user);
        LinkedHashMap<Long, MqttPublish> queue = queues.get(user);
        if (c == null || queue == null) return;
        for (MqttPublish p : new ArrayList<MqttPublish>(queue.values())) c.send(p);
    }

    private void upload(HttpExchange exchange) throws IOException {
        JSONObject answer;
        try (InputStream in = exchange.getRequestBody()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            in.transferTo(body);
            byte[] packet = Base64.getMimeDecoder().decode(exchange.getRequestHeaders().getFirst("X-Publish"));
            MqttPublish publish = (MqttPublish) MqttWireMessage.createWireMessage(packet);
            boolean voice = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type")).startsWith("audio");
            synchronized (this) {
                long fileId = ++nextId;
                files.put(fileId, body.toByteArray());
                String url = "http://127.0.0.1:" + mediaPort + "/media/" + fileId + (voice ? ".amr" : ".jpg");
                publish.message = new MqttMessage(url.getBytes("UTF-8"));
                publish.contextType = voice ? 2 : 1;
                publish.mediaTime = Integer.parseInt(exchange.getRequestHeaders().getFirst("X-Duration"));
                int code = route(publish, publish.useId);
                answer = new JSONObject().put("code", code).put("url", url).put("msgId", nextId)
                        .put("msgTime", System.currentTimeMillis());
            }
        } catch (Exception e) {
            answer = new JSONObject();
            try {
                answer.put("code", 1).put("msg", e.toString());
            } catch (Exception ignored) {
            }
        }
        byte[] bytes = answer.toString().getBytes("UTF-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private void download(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/media/".length());
        byte[] file;
        synchronized (this) {
            file = files.get(Long.parseLong(name.replaceAll("\\..*", "")));
        }
        if (file == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.sendResponseHeaders(200, file.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(file);
        }
    }
}
