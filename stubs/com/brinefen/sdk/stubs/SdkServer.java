// Stand-in for the YoFi SDK server (the HTTPS gateway that WebAPI posts its forms to under sdk/api/v1/):
// a JDK HttpServer on 127.0.0.1 that answers each path WebAPI calls with {"code":0,"msg":"ok","data":...}
// from the request and a small state that a run sets. Every form request must carry a sign made by
// CommonUtils.getSign's rule with the app key, else it is answered {"code":401,"msg":"param error"} and not recorded;
// gameConfig/getOrientation is exempt (an empty form, identified by headers: its Accept-Language is recorded as a param).
package com.brinefen.sdk.stubs;

import android.util.Log;

import com.brinefen.sdk.utils.CommonUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class SdkServer {
    private static final String TAG = "SdkServerStub";
    private static final String PREFIX = "/sdk/api/v1/";

    private final String appKey;
    private final ChatServer chat;
    private HttpServer server;

    private int state = 1;
    private String orientation = "1";
    private int wsHeartbeatIntervalSecond = 10;
    private int chatIntervalSecond = 5;
    // goodsId -> {googleGoodsId, googleGoodsType, name, amount, currencyCode}
    private final Map<String, String[]> goods = new HashMap<>();
    // orderId -> goodsId
    private final Map<String, String> orders = new HashMap<>();
    private final List<JSONObject> messages = new ArrayList<>();
    // path (e.g. "report/sdkStage") -> params of each accepted request
    private final Map<String, List<Map<String, String>>> received = new HashMap<>();
    private int nextOrder = 1;

    public SdkServer(String appKey, ChatServer chat) {
        this.appKey = appKey;
        this.chat = chat;
    }

    public void start() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        Log.i(TAG, "listening on " + getUrl());
    }

    // Ends with "/": WebAPI appends "sdk/api/v1/...".
    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
        Log.i(TAG, "stopped");
    }

    public synchronized void setState(int state) { this.state = state; }

    public synchronized void setOrientation(String orientation) { this.orientation = orientation; }

    public synchronized void setWsHeartbeatIntervalSecond(int seconds) { this.wsHeartbeatIntervalSecond = seconds; }

    public synchronized void setChatIntervalSecond(int seconds) { this.chatIntervalSecond = seconds; }

    public synchronized void addGoods(String goodsId, String googleGoodsId, int googleGoodsType, String name,
                                      String amount, String currencyCode) {
        goods.put(goodsId, new String[]{googleGoodsId, "" + googleGoodsType, name, amount, currencyCode});
    }

    // A message for playerCenter/message/query, in the fields YoFiSdkImp.showContact reads.
    public synchronized void addMessage(long id, String content, int msgType, long receiverId, long createTime,
                                        long contentId) throws Exception {
        messages.add(new JSONObject().put("id", id).put("content", content).put("msgType", msgType)
                .put("receiverId", receiverId).put("createTime", createTime).put("contentId", contentId));
    }

    // Params of each accepted request on a path such as "report/sdkStage", in order of arrival.
    public synchronized List<Map<String, String>> received(String path) {
        List<Map<String, String>> list = received.get(path);
        return list == null ? new ArrayList<Map<String, String>>() : new ArrayList<>(list);
    }

    private void handle(HttpExchange ex) {
        try {
            String uri = ex.getRequestURI().getPath();
            Map<String, String> params = parseForm(ex.getRequestBody());
            Log.i(TAG, ex.getRequestMethod() + " " + uri + " " + params);
            if (!uri.startsWith(PREFIX)) {
                reply(ex, 404, "{\"code\":404,\"msg\":\"not found\"}");
                return;
            }
            String path = uri.substring(PREFIX.length());
            if (path.equals("gameConfig/getOrientation")) {
                params.put("Accept-Language", ex.getRequestHeaders().getFirst("Accept-Language"));
            }
            if (!path.equals("gameConfig/getOrientation") && !sign(params).equals(params.get("sign"))) {
                Log.w(TAG, "bad sign on " + path);
                reply(ex, 200, "{\"code\":401,\"msg\":\"param error\"}");
                return;
            }
            JSONObject answer;
            synchronized (this) {
                answer = answer(path, params);
                if (answer != null) {
                    List<Map<String, String>> list = received.get(path);
                    if (list == null) {
                        list = new ArrayList<>();
                        received.put(path, list);
                    }
                    list.add(params);
                }
            }
            if (answer == null) {
                reply(ex, 404, "{\"code\":404,\"msg\":\"not found\"}");
            } else {
                reply(ex, 200, answer.toString());
            }
        } catch (Exception e) {
            Log.e(TAG, "handle", e);
            try {
                reply(ex, 500, error(500, e.toString()).toString());
            } catch (Exception ignored) {
            }
        }
    }

    // The answer for a path, or null for a path the stand-in doesn't know.
    private JSONObject answer(String path, Map<String, String> p) throws Exception {
        JSONObject data = new JSONObject();
        switch (path) {
            case "report/deviceModel":
            case "report/sdkStage":
            case "report/gameStage":
            case "report/createRole":
            case "report/roleLogin":
            case "report/roleLevel":
            case "report/clientLog":
            case "playerCenter/loginOut":
            case "pay/google/compensate":
                return ok(data);
            case "gameConfig/init":
                return ok(data.put("wsUrl", chat.getUrl()).put("wsHeartbeatIntervalSecond", wsHeartbeatIntervalSecond)
                        .put("chatIntervalSecond", chatIntervalSecond));
            case "gameConfig/getState":
                return ok(data.put("state", state));
            case "gameConfig/getOrientation":
                return ok(data.put("orientation", orientation));
            case "gameConfig/getGoodsMapping": {
                // YoFiSdkImp pairs the answer with the request by index, so one unknown id fails the whole request
                JSONArray ids = new JSONArray(p.get("goodsIds"));
                JSONArray google = new JSONArray();
                for (int i = 0; i < ids.length(); i++) {
                    String[] g = goods.get(ids.getString(i));
                    if (g == null) {
                        return error(1001, "goods not found: " + ids.getString(i)).put("data", new JSONArray());
                    }
                    google.put(g[0]);
                }
                return new JSONObject().put("code", 0).put("msg", "ok").put("data", google);
            }
            case "pay/createOrder": {
                String[] g = goods.get(p.get("goodsId"));
                if (g == null) {
                    return error(1002, "goods not found");
                }
                String orderId = "ORDER" + (nextOrder++);
                orders.put(orderId, p.get("goodsId"));
                return ok(data.put("orderId", orderId).put("googleGoodsId", g[0])
                        .put("googleGoodsType", Integer.parseInt(g[1])));
            }
            case "pay/google/validate": {
                // YoFiSdkImp reads data before code, so an error carries an empty data too
                String goodsId = orders.get(p.get("orderId"));
                if (goodsId == null) {
                    return error(1003, "order not found").put("data", data);
                }
                String[] g = goods.get(goodsId);
                return ok(data.put("goodsId", goodsId).put("goodsName", g[2]).put("goodsAmount", g[3])
                        .put("currencyCode", g[4]));
            }
            case "playerCenter/chat/querySession": {
                boolean unread = false;
                try {
                    unread = chat.hasUnreceived(Long.parseLong(p.get("userId")));
                } catch (NumberFormatException e) {
                    Log.w(TAG, "querySession userId " + p.get("userId"));
                }
                return ok(data.put("readFlag", unread ? 0 : 1));
            }
            case "playerCenter/message/query": {
                long maxId = Long.parseLong(p.get("maxId"));
                JSONArray list = new JSONArray();
                for (JSONObject m : messages) {
                    if (m.getLong("id") > maxId) {
                        list.put(m);
                    }
                }
                return ok(data.put("list", list).put("closeFlag", 0));
            }
            default:
                return null;
        }
    }

    private static JSONObject ok(JSONObject data) throws Exception {
        return new JSONObject().put("code", 0).put("msg", "ok").put("data", data);
    }

    private static JSONObject error(int code, String msg) throws Exception {
        return new JSONObject().put("code", code).put("msg", msg);
    }

    // CommonUtils.getSign's rule: params but sign, sorted by name, name=value joined by &, app key appended, md5 hex.
    private String sign(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(params).entrySet()) {
            if (e.getKey().equals("sign")) continue;
            if (sb.length() > 0) sb.append("&");
            sb.append(e.getKey()).append("=").append(e.getValue());
        }
        sb.append(appKey);
        return CommonUtils.instance().md5(sb.toString());
    }

    private static Map<String, String> parseForm(InputStream in) throws Exception {
        Map<String, String> params = new HashMap<>();
        String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            String name = i < 0 ? pair : pair.substring(0, i);
            String value = i < 0 ? "" : pair.substring(i + 1);
            params.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return params;
    }

    private static void reply(HttpExchange ex, int status, String body) throws Exception {
        Log.i(TAG, "-> " + status + " " + body);
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        OutputStream os = ex.getResponseBody();
        os.write(bytes);
        os.close();
    }
}
