// Stand-in for the chat server (https://chat.shop.example/api/* for the HTTP calls of chat.DownloadChat,
// app.ImageUploader and StaticClasses' chat notices, https://chat.shop.example/uploads/* for the chat pictures,
// and wss://chat.shop.example:8443/ for the real-time side, ChatServerSocket), used by the tests and the start
// command. ShopServer.start() starts it. Chats live in the shop stub's data, under "chats".
package stub;

import static stub.Service.b;
import static stub.Service.n;
import static stub.Service.num;
import static stub.Service.obj;
import static stub.Service.s;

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
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

public class ChatServer {
    /** An admin's shop counts as online this long after its last heartbeat (the app beats every 30 s). */
    static final long ONLINE_MS = 65_000;
    static final int PAGE = 20;
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm");

    final ShopServer shop;
    /** The shop stub's data: shops, users, and the chats. */
    final Service service;
    /** The uploaded pictures, by their path under https://chat.shop.example/. */
    public final Map<String, byte[]> uploads = new ConcurrentHashMap<>();
    /** When each shop's admin was last seen, by shop id (= the chat system's webId). */
    final Map<Long, Long> online = new ConcurrentHashMap<>();
    final ChatServerSocket socket;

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
        service = shop.service;
        shop.server().createContext("/api/", this::handle);
        shop.server().createContext("/uploads/", this::picture);
        socket = new ChatServerSocket(this);
        socket.start();
    }

    /** How many admin screens follow the new chats of the shop now. */
    public int followers(long shopId) {
        synchronized (shop) {
            return socket.followers(shopId).size();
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
            ShopServer.answer(x, r);
        } catch (Exception e) {
            e.printStackTrace();
            ShopServer.send(x, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private void picture(HttpExchange x) throws IOException {
        x.getRequestBody().readAllBytes();
        byte[] img = uploads.get(x.getRequestURI().getPath().substring(1));
        if (img == null) ShopServer.send(x, 404, "text/plain; charset=utf-8", new byte[0]);
        else ShopServer.send(x, 200, "image/jpeg", img);
    }

    private Object call(String action, Map<String, String> p) {
        String token = p.getOrDefault("token", "");
        long uid = num(p, "uid");
        switch (action) {
            case "startchat":
                return startChat(num(p, "shopid"));
            case "messages": {
                JsonObject chat = userChat(num(p, "chatid"), num(p, "shopid"), token, uid);
                if (chat == null) return new JsonArray();
                if (markSeen(chat, true)) socket.emit(socket.admins(n(chat, "id")), "SeenAll");
                return chat.getAsJsonArray("messages");
            }
            case "chatlist":
                return rows(c -> isMine(c, token, uid), num(p, "page"), false);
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
        JsonObject sh = service.shop(shopId);
        if (!b(sh, "allow_chat")) return obj("Success", false, "Message", "این فروشگاه گفتگوی آنلاین ندارد.");
        Long last = online.get(shopId);
        return obj("Success", true, "Message", "", "Logo", s(sh, "logo"), "Name", s(sh, "title"), "WorkHours", s(sh, "chat_hours"),
                "LastSeen", last == null ? "" : Instant.ofEpochMilli(last).atZone(ZoneId.systemDefault()).format(TIME),
                "IsOffline", last == null || System.currentTimeMillis() - last > ONLINE_MS);
    }

    private JsonObject adminChats(Map<String, String> p) {
        long shopId = num(p, "shopid");
        String err = checkAdmin(p, shopId);
        if (err != null) return obj("success", false, "errorMessage", err);
        return obj("success", true, "errorMessage", "", "userId", num(p, "adminid"), "webId", shopId, "shopName", s(service.shop(shopId), "title"),
                "chats", rows(c -> n(c, "shop") == shopId && b(c, "open"), num(p, "page"), true));
    }

    private JsonObject adminChat(Map<String, String> p) {
        JsonObject chat = chat(num(p, "chatid"));
        String err = chat == null ? "این گفتگو پیدا نشد." : checkAdmin(p, n(chat, "shop"));
        if (err != null) return obj("success", false, "errorMessage", err);
        JsonObject user = service.user(n(chat, "uid"));
        return obj("success", true, "errorMessage", "", "chats", chat.getAsJsonArray("messages"),
                "userFullName", !s(chat, "name").isEmpty() ? s(chat, "name") : s(user, "fullname"), "userMobile", s(user, "mobile"), "userIP", s(chat, "ip"));
    }

    private JsonObject closeChat(Map<String, String> p) {
        JsonObject chat = chat(num(p, "chatid"));
        String err = chat == null || n(chat, "shop") != num(p, "shopid") ? "این گفتگو پیدا نشد." : checkAdmin(p, n(chat, "shop"));
        if (err == null && !b(chat, "open")) err = "این گفتگو پیش‌تر بسته شده است.";
        if (err == null) {
            chat.addProperty("open", false);
            socket.emit(socket.users(n(chat, "id")), "ChatFinished");
        }
        return obj("success", err == null, "text", err == null ? "" : err);
    }

    /** Keeps a Base64 picture under uploads/, answering its path. */
    private JsonObject upload(String base64) {
        try {
            byte[] img = Base64.getDecoder().decode(base64.trim());
            if (ImageIO.read(new ByteArrayInputStream(img)) != null) {
                String path = "uploads/" + (uploads.size() + 1) + ".jpg";
                uploads.put(path, img);
                return obj("success", true, "path", path);
            }
        } catch (IllegalArgumentException | IOException e) {
            // not Base64, or no picture: refused below
        }
        return obj("success", false, "message", "فایل ارسالی تصویر نیست.");
    }

    /** null when adminid/pass are a user's and the user owns the shop; else the message to show. */
    private String checkAdmin(Map<String, String> p, long shopId) {
        JsonObject u = service.user(num(p, "adminid"));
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
        for (JsonObject o : service.all("chats")) if (n(o, "shop") == shopId && b(o, "open") && isMine(o, token, uid)) return o;
        return null;
    }

    JsonObject chat(long id) {
        return service.byId("chats", "id", id);
    }

    JsonObject newChat(long shopId, String token, long uid, String ip) {
        JsonObject c = obj("id", service.nextId("chats", "id"), "shop", shopId, "token", token, "uid", uid, "name", "", "ip", ip, "url", "",
                "open", true, "last", System.currentTimeMillis(), "messages", new JsonArray());
        shop.data.getAsJsonArray("chats").add(c);
        return c;
    }

    JsonObject addMessage(JsonObject chat, boolean byShop, String text, String image) {
        long id = 0;
        for (JsonObject c : service.all("chats"))
            for (JsonElement m : c.getAsJsonArray("messages")) id = Math.max(id, n(m.getAsJsonObject(), "id"));
        JsonObject m = obj("id", id + 1, "byMe", byShop, "text", text, "image", image, "date", LocalTime.now().format(TIME), "seen", false);
        chat.getAsJsonArray("messages").add(m);
        chat.addProperty("last", System.currentTimeMillis());
        return m;
    }

    /** Marks the messages of one side (byShop) seen; true if any was not. */
    static boolean markSeen(JsonObject chat, boolean byShop) {
        boolean changed = false;
        for (JsonElement e : chat.getAsJsonArray("messages")) {
            JsonObject m = e.getAsJsonObject();
            if (b(m, "byMe") == byShop && !b(m, "seen")) {
                m.addProperty("seen", true);
                changed = true;
            }
        }
        return changed;
    }

    /** One page of the chats that pass, the latest active first, as list rows: named by the visitor for the admin, else by the shop. */
    private JsonArray rows(Predicate<JsonObject> which, long page, boolean forAdmin) {
        List<JsonObject> l = service.all("chats");
        l.removeIf(which.negate());
        l.sort(Comparator.comparingLong((JsonObject c) -> n(c, "last")).reversed());
        JsonArray out = new JsonArray();
        for (JsonObject c : Service.page(l, page, PAGE)) {
            JsonArray msgs = c.getAsJsonArray("messages");
            JsonObject last = msgs.size() == 0 ? null : msgs.get(msgs.size() - 1).getAsJsonObject(), sh = service.shop(n(c, "shop"));
            out.add(obj("chatId", n(c, "id"), "shopId", n(c, "shop"), "name", forAdmin ? s(c, "name") : s(sh, "title"),
                    "text", last == null ? "" : !s(last, "text").isEmpty() ? s(last, "text") : "تصویر", "time", s(last, "date"),
                    "logo", forAdmin ? "" : s(sh, "logo")));
        }
        return out;
    }

    /** The user id of the shop's admin, 0 for none. */
    long owner(long shopId) {
        return n(service.shop(shopId), "owner");
    }
}
