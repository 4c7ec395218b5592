/*
 * Stand-in for the MTA location (LBS) service: HTTP with JSON bodies, on 127.0.0.1 only. The app
 * reaches it as the JVM's HTTP proxy (http.proxyHost/http.proxyPort), so the service URLs stay as
 * the app names them. It keeps registered users and their reported positions in memory.
 */
package standin;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LbsServer {

    private static class Fix {
        final double lat, lng;
        final long time;

        Fix(double lat, double lng, long time) {
            this.lat = lat;
            this.lng = lng;
            this.time = time;
        }
    }

    private static class User {
        JSONObject profile;
        Fix current;
        final List<Fix> path = new ArrayList<Fix>();
    }

    private final Map<String, User> users = new HashMap<String, User>();
    private final HttpServer server;

    public LbsServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        JSONObject answer;
        try (InputStream in = exchange.getRequestBody()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            in.transferTo(body);
            JSONObject request = new JSONObject(body.toString("UTF-8"));
            synchronized (users) {
                answer = answer(path, request);
            }
        } catch (JSONException e) {
            answer = reply(1, "bad request: " + e.getMessage());
        }
        byte[] bytes = answer.toString().getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static JSONObject reply(int code, String message) {
        try {
            return new JSONObject().put("code", code).put("msg", message);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private JSONObject answer(String path, JSONObject request) throws JSONException {
        String uid = request.optString("uid");
        if (path.endsWith("/register/v1")) {
            User user = users.get(uid);
            if (user == null) users.put(uid, user = new User());
            user.profile = request.getJSONObject("user");
            return reply(0, "ok");
        }
        User user = users.get(uid);
        if (user == null) return reply(2, "user not registered: " + uid);
        if (request.has("lat")) {
            user.current = new Fix(request.getDouble("lat"), request.getDouble("lng"), System.currentTimeMillis());
            user.path.add(user.current);
        }
        if (path.endsWith("/reportgeo/v1")) {
            return user.current == null ? reply(3, "no position") : reply(0, "ok");
        } else if (path.endsWith("/cleargeo/v1")) {
            user.current = null;
            return reply(0, "ok");
        } else if (path.endsWith("/nearby/v1")) {
            if (user.current == null) return reply(3, "no position");
            return reply(0, "ok").put("users", nearby(uid, user.current, request.optInt("limit", 20)));
        } else if (path.endsWith("/querygeo/v1")) {
            return reply(0, "ok").put("paths", paths(request));
        }
        return reply(4, "unknown service " + path);
    }

    private JSONArray nearby(String self, final Fix here, int limit) throws JSONException {
        List<Map.Entry<String, User>> found = new ArrayList<Map.Entry<String, User>>();
        for (Map.Entry<String, User> e : users.entrySet()) {
            if (!e.getKey().equals(self) && e.getValue().current != null) found.add(e);
        }
        Collections.sort(found, Comparator.comparingDouble(e -> distance(here, e.getValue().current)));
        JSONArray array = new JSONArray();
        for (Map.Entry<String, User> e : found.subList(0, Math.min(limit, found.size()))) {
            Fix at = e.getValue().current;
            array.put(new JSONObject().put("uid", e.getKey()).put("lat", at.lat).put("lng", at.lng)
                    .put("distance", distance(here, at)));
        }
        return array;
    }

    /** Each asked id's positions between the begin and end hours (yyyyMMddHH, inclusive). */
    private JSONObject paths(JSONObject request) throws JSONException {
        SimpleDateFormat hour = new SimpleDateFormat("yyyyMMddHH");
        String begin = request.optString("begin"), end = request.optString("end");
        JSONArray ids = request.optJSONArray("ids");
        JSONObject paths = new JSONObject();
        for (int i = 0; ids != null && i < ids.length(); i++) {
            JSONArray points = new JSONArray();
            User user = users.get(ids.getString(i));
            for (Fix fix : user == null ? new ArrayList<Fix>() : user.path) {
                String at = hour.format(new Date(fix.time));
                if (at.compareTo(begin) >= 0 && at.compareTo(end) <= 0) {
                    points.put(new JSONObject().put("lat", fix.lat).put("lng", fix.lng).put("time", fix.time));
                }
            }
            paths.put(ids.getString(i), points);
        }
        return paths;
    }

    private static double distance(Fix a, Fix b) {
        return DistanceUtil.getDistance(new LatLng(a.lat, a.lng), new LatLng(b.lat, b.lng));
    }
}
