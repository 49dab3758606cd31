// Stand-in for the chat server (https://chat.shop.example/api/* for the HTTP calls of chat.DownloadChat,
// app.ImageUploader and StaticClasses' chat notices, https://chat.shop.example/uploads/* for the chat pictures,
// and wss://chat.shop.example:8443/ for the real-time side, ChatServerSocket), used by the tests and the start
// command. ShopServer.start() starts it. Chats live in the shop stub's data, under "chats".
package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import javax.imageio.ImageIO;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

public class ChatServer {
    /** An admin's shop counts as online this long after its last heartbeat (the app beats every 30 s). */
    static final long ONLINE_MS = 65_000;
    static final int PAGE = 20;
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm");

    final ShopServer shop;
    final JsonArray chats;
    /** The uploaded pictures, by their path under https://chat.shop.example/. */
    public final Map<String, byte[]> uploads = new ConcurrentHashMap<>();
    /** When each shop's admin was last seen, by shop id (= the chat system's webId). */
    final Map<Long, Long> online = new ConcurrentHashMap<>();
    final ChatServerSocket socket;
    long lastChatId, lastMessageId;

    private static ChatServer running;

    /** Starts the chat server beside the shop stub (once), and waits until its WebSocket side listens. */
    public static synchronized ChatServer start(ShopServer shop) {
        if (running == null) {
            try {
                running = new ChatServer(shop);
                running.socket.started.await(10, TimeUnit.SECONDS);
            } catch (Exception e) {
                throw new IllegalStateException("stub chat server did not start", e);
            }
        }
        return running;
    }

    private ChatServer(ShopServer shop) throws Exception {
        this.shop = shop;
        if (!shop.data.has("chats")) shop.data.add("chats", new JsonArray());
        chats = shop.data.getAsJsonArray("chats");
        for (JsonElement c : chats) {
            lastChatId = Math.max(lastChatId, n(c.getAsJsonObject(), "id"));
            for (JsonElement m : c.getAsJsonObject().getAsJsonArray("messages"))
                lastMessageId = Math.max(lastMessageId, n(m.getAsJsonObject(), "id"));
        }
        shop.server().createContext("/api/", this::handle);
        shop.server().createContext("/uploads/", this::picture);
        socket = new ChatServerSocket(this);
        socket.start();
    }

    /** How many admin screens follow the new chats of the shop now. */
    public int followers(long shopId) {
        synchronized (shop) {
            return socket.followers(shopId);
        }
    }

    // ------------------------------------------------------------------ HTTP
    private void handle(HttpExchange x) throws IOException {
        try {
            String action = x.getRequestURI().getPath().substring("/api/".length()).toLowerCase();
            Map<String, String> p = ShopServer.params(x);
            Object r;
            synchronized (shop) {
                r = call(action, p);
            }
            if (r == null) reply(x, 404, "text/plain; charset=utf-8", new byte[0]);
            else if (r instanceof String) reply(x, 200, "text/plain; charset=utf-8", ((String) r).getBytes(StandardCharsets.UTF_8));
            else reply(x, 200, "application/json; charset=utf-8", ShopServer.GSON.toJson(r).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            reply(x, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private void picture(HttpExchange x) throws IOException {
        x.getRequestBody().readAllBytes();
        byte[] img = uploads.get(x.getRequestURI().getPath().substring(1));
        if (img == null) reply(x, 404, "text/plain; charset=utf-8", new byte[0]);
        else reply(x, 200, "image/jpeg", img);
    }

    private static void reply(HttpExchange x, int status, String type, byte[] body) throws IOException {
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) x.getResponseBody().write(body);
        x.close();
    }

    private Object call(String action, Map<String, String> p) throws Exception {
        String token = p.getOrDefault("token", "");
        long uid = num(p, "uid");
        switch (action) {
            case "startchat":
                return startChat(num(p, "shopid"));
            case "messages": {
                JsonObject chat = userChat(num(p, "chatid"), num(p, "shopid"), token, uid);
                if (chat == null) return new JsonArray();
                if (markSeen(chat, true)) socket.toGroup(n(chat, "id"), "SeenAll");
                return chat.getAsJsonArray("messages");
            }
            case "chatlist":
                return userChats(token, uid, (int) Math.max(1, num(p, "page")));
            case "adminchats":
                return adminChats(p);
            case "adminchat":
                return adminChat(p);
            case "closechat":
                return closeChat(p);
            case "upload":
                return upload(p.getOrDefault("image", ""));
            case "notify/user": {
                JsonObject chat = userChat(num(p, "chatid"), num(p, "shopid"), token, uid);
                if (chat != null) socket.bind(token, uid, n(chat, "id"));
                return "ok";
            }
            case "notify/admin":
                if (owner(num(p, "shopid")) == uid && uid > 0) online.put(num(p, "shopid"), System.currentTimeMillis());
                return "ok";
            default:
                return null;
        }
    }

    private JsonObject startChat(long shopId) {
        JsonObject s = shopOf(shopId);
        JsonObject r = new JsonObject();
        if (s == null || !s.has("allow_chat") || !s.get("allow_chat").getAsBoolean()) {
            r.addProperty("Success", false);
            r.addProperty("Message", "این فروشگاه گفتگوی آنلاین ندارد.");
            return r;
        }
        Long last = online.get(shopId);
        r.addProperty("Success", true);
        r.addProperty("Message", "");
        r.addProperty("Logo", s(s, "logo"));
        r.addProperty("Name", s(s, "title"));
        r.addProperty("WorkHours", s(s, "chat_hours"));
        r.addProperty("LastSeen", last == null ? "" : Instant.ofEpochMilli(last).atZone(ZoneId.systemDefault()).format(TIME));
        r.addProperty("IsOffline", last == null || System.currentTimeMillis() - last > ONLINE_MS);
        return r;
    }

    private JsonArray userChats(String token, long uid, int page) {
        List<JsonObject> mine = new ArrayList<>();
        for (JsonElement e : chats) if (isMine(e.getAsJsonObject(), token, uid)) mine.add(e.getAsJsonObject());
        JsonArray out = new JsonArray();
        for (JsonObject c : page(mine, page)) {
            JsonObject s = shopOf(n(c, "shop"));
            out.add(row(c, s == null ? "" : s(s, "title"), s == null ? "" : s(s, "logo")));
        }
        return out;
    }

    private JsonObject adminChats(Map<String, String> p) throws Exception {
        long shopId = num(p, "shopid");
        JsonObject r = new JsonObject();
        String err = checkAdmin(p, shopId);
        r.addProperty("success", err == null);
        r.addProperty("errorMessage", err == null ? "" : err);
        if (err != null) return r;
        List<JsonObject> open = new ArrayList<>();
        for (JsonElement e : chats) {
            JsonObject c = e.getAsJsonObject();
            if (n(c, "shop") == shopId && c.get("open").getAsBoolean()) open.add(c);
        }
        JsonArray rows = new JsonArray();
        for (JsonObject c : page(open, (int) Math.max(1, num(p, "page")))) rows.add(row(c, s(c, "name"), ""));
        r.addProperty("userId", num(p, "adminid"));
        r.addProperty("webId", shopId);
        r.addProperty("shopName", s(shopOf(shopId), "title"));
        r.add("chats", rows);
        return r;
    }

    private JsonObject adminChat(Map<String, String> p) throws Exception {
        JsonObject chat = chat(num(p, "chatid"));
        JsonObject r = new JsonObject();
        String err = chat == null ? "این گفتگو پیدا نشد." : checkAdmin(p, n(chat, "shop"));
        r.addProperty("success", err == null);
        r.addProperty("errorMessage", err == null ? "" : err);
        if (err != null) return r;
        JsonObject user = userOf(n(chat, "uid"));
        r.add("chats", chat.getAsJsonArray("messages"));
        r.addProperty("userFullName", !s(chat, "name").isEmpty() ? s(chat, "name") : user == null ? "" : s(user, "fullname"));
        r.addProperty("userMobile", user == null ? "" : s(user, "mobile"));
        r.addProperty("userIP", s(chat, "ip"));
        return r;
    }

    private JsonObject closeChat(Map<String, String> p) throws Exception {
        JsonObject chat = chat(num(p, "chatid"));
        JsonObject r = new JsonObject();
        String err = chat == null || n(chat, "shop") != num(p, "shopid") ? "این گفتگو پیدا نشد." : checkAdmin(p, n(chat, "shop"));
        if (err == null && !chat.get("open").getAsBoolean()) err = "این گفتگو پیش‌تر بسته شده است.";
        r.addProperty("success", err == null);
        r.addProperty("text", err == null ? "" : err);
        if (err == null) {
            chat.addProperty("open", false);
            socket.toUser(n(chat, "id"), "ChatFinished");
        }
        return r;
    }

    private JsonObject upload(String base64) {
        JsonObject r = new JsonObject();
        byte[] img;
        try {
            img = Base64.getDecoder().decode(base64.trim());
            if (ImageIO.read(new ByteArrayInputStream(img)) == null) img = null;
        } catch (IllegalArgumentException | IOException e) {
            img = null;
        }
        r.addProperty("success", img != null);
        if (img == null) {
            r.addProperty("message", "فایل ارسالی تصویر نیست.");
            return r;
        }
        String path = "uploads/" + (uploads.size() + 1) + ".jpg";
        uploads.put(path, img);
        r.addProperty("path", path);
        return r;
    }

    /** null when adminid/pass are a user's and the user owns the shop; else the message to show. */
    private String checkAdmin(Map<String, String> p, long shopId) throws Exception {
        JsonObject u = userOf(num(p, "adminid"));
        if (u == null || !s(u, "pass").equalsIgnoreCase(p.getOrDefault("pass", "")))
            return "لطفا دوباره وارد شوید.";
        if (owner(shopId) != n(u, "id")) return "شما مدیر این فروشگاه نیستید.";
        return null;
    }

    // ------------------------------------------------------------------ chats
    /** A user's chats are those of the device's token, and, for a logged-in user, those of the account. */
    static boolean isMine(JsonObject chat, String token, long uid) {
        return (uid > 0 && n(chat, "uid") == uid) || (!token.isEmpty() && s(chat, "token").equals(token));
    }

    /** The user's chat chatId, or else the user's open chat with the shop; null if neither. */
    JsonObject userChat(long chatId, long shopId, String token, long uid) {
        JsonObject c = chat(chatId);
        if (c != null && isMine(c, token, uid)) return c;
        for (JsonElement e : chats) {
            JsonObject o = e.getAsJsonObject();
            if (n(o, "shop") == shopId && o.get("open").getAsBoolean() && isMine(o, token, uid)) return o;
        }
        return null;
    }

    JsonObject chat(long id) {
        for (JsonElement e : chats) if (n(e.getAsJsonObject(), "id") == id) return e.getAsJsonObject();
        return null;
    }

    JsonObject newChat(long shopId, String token, long uid, String ip) {
        JsonObject c = new JsonObject();
        c.addProperty("id", ++lastChatId);
        c.addProperty("shop", shopId);
        c.addProperty("token", token);
        c.addProperty("uid", uid);
        c.addProperty("name", "");
        c.addProperty("ip", ip);
        c.addProperty("url", "");
        c.addProperty("open", true);
        c.addProperty("last", System.currentTimeMillis());
        c.add("messages", new JsonArray());
        chats.add(c);
        return c;
    }

    JsonObject addMessage(JsonObject chat, boolean byShop, String text, String image) {
        JsonObject m = new JsonObject();
        m.addProperty("id", ++lastMessageId);
        m.addProperty("byMe", byShop);
        m.addProperty("text", text);
        m.addProperty("image", image);
        m.addProperty("date", LocalTime.now().format(TIME));
        m.addProperty("seen", false);
        chat.getAsJsonArray("messages").add(m);
        chat.addProperty("last", System.currentTimeMillis());
        return m;
    }

    /** Marks the messages of one side (byShop) seen; true if any was not. */
    static boolean markSeen(JsonObject chat, boolean byShop) {
        boolean changed = false;
        for (JsonElement e : chat.getAsJsonArray("messages")) {
            JsonObject m = e.getAsJsonObject();
            if (m.get("byMe").getAsBoolean() == byShop && !m.get("seen").getAsBoolean()) {
                m.addProperty("seen", true);
                changed = true;
            }
        }
        return changed;
    }

    private static List<JsonObject> page(List<JsonObject> list, int page) {
        list.sort(Comparator.comparingLong((JsonObject c) -> n(c, "last")).reversed());
        int from = Math.min(list.size(), (page - 1) * PAGE);
        return list.subList(from, Math.min(list.size(), from + PAGE));
    }

    private static JsonObject row(JsonObject chat, String name, String logo) {
        JsonArray msgs = chat.getAsJsonArray("messages");
        JsonObject last = msgs.size() == 0 ? null : msgs.get(msgs.size() - 1).getAsJsonObject();
        JsonObject r = new JsonObject();
        r.addProperty("chatId", n(chat, "id"));
        r.addProperty("shopId", n(chat, "shop"));
        r.addProperty("name", name);
        r.addProperty("text", last == null ? "" : !s(last, "text").isEmpty() ? s(last, "text") : "تصویر");
        r.addProperty("time", last == null ? "" : s(last, "date"));
        r.addProperty("logo", logo);
        r.addProperty("image", "");
        r.addProperty("currentPageUrl", s(chat, "url"));
        return r;
    }

    JsonObject shopOf(long id) {
        for (JsonElement e : shop.data.getAsJsonArray("shops")) if (n(e.getAsJsonObject(), "id") == id) return e.getAsJsonObject();
        return null;
    }

    JsonObject userOf(long id) {
        for (JsonElement e : shop.data.getAsJsonArray("users")) if (id > 0 && n(e.getAsJsonObject(), "id") == id) return e.getAsJsonObject();
        return null;
    }

    /** The user id of the shop's admin, 0 for none. */
    long owner(long shopId) {
        JsonObject s = shopOf(shopId);
        return s == null ? 0 : n(s, "owner");
    }

    static long n(JsonObject o, String k) {
        return o != null && o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsLong() : 0;
    }

    static String s(JsonObject o, String k) {
        return o != null && o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : "";
    }

    static long num(Map<String, String> p, String k) {
        try {
            return Long.parseLong(p.getOrDefault(k, "0").trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
