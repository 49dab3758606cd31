// Stand-in for the chat server's real-time side: a WebSocket server (TLS, the stub's key pair) on
// wss://chat.shop.example:8443/, bound to the address that the hosts file gives chat.shop.example. It relays
// the messages of chat.ChatCustomer between a chat's user and its shop's admins (see ChatServer for the data).
//
// Client -> server, one JSON object a frame, by "op":
//   hello {token, user, admin, chat}          who is connecting; a user may name the chat it resumes
//   send {name, text, image, shop, chat, url, adminChat}
//                                             adminChat "0": a user's message to shop (into its chat, or
//                                             its open chat with the shop, or a new one); else an admin's
//                                             answer in chat adminChat
//   userTyping {chat} / adminTyping {chat}    typing notices
//   admins {web} / group {chat}               an admin listens to a shop's new chats / to one chat
//   online {web}                              an admin's heartbeat
// Server -> client: {"e": callback of ChatCustomer.TheChatInterface, "a": [its arguments, as strings]}.
package stub;

import static stub.Service.b;
import static stub.Service.n;
import static stub.Service.s;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.DefaultSSLWebSocketServerFactory;
import org.java_websocket.server.WebSocketServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.function.Predicate;

class ChatServerSocket extends WebSocketServer {
    static final int PORT = 8443;
    final ChatServer chats;

    /** Who is at the other end of a connection. */
    static class Peer {
        boolean hello, admin;
        String token = "";
        long uid;
        /** A user's chat, once known. */
        long chat;
        /** The chats an admin has open, and the shops whose new chats it follows. */
        final Set<Long> groups = new HashSet<>(), webs = new HashSet<>();
    }

    ChatServerSocket(ChatServer chats) throws Exception {
        super(new InetSocketAddress(InetAddress.getByName("chat.shop.example"), PORT));
        this.chats = chats;
        setReuseAddr(true);
        setDaemon(true);
        setWebSocketFactory(new DefaultSSLWebSocketServerFactory(chats.shop.ssl));
    }

    final CountDownLatch started = new CountDownLatch(1);

    @Override
    public void onStart() {
        started.countDown();
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        conn.setAttachment(new Peer());
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        if (conn == null) ex.printStackTrace();
    }

    @Override
    public void onMessage(WebSocket conn, String text) {
        JsonObject m = JsonParser.parseString(text).getAsJsonObject();
        Peer me = conn.getAttachment();
        String op = s(m, "op");
        synchronized (chats.shop) {
            if (op.equals("hello")) {
                me.hello = true;
                me.token = s(m, "token");
                me.uid = num(m, "user");
                me.admin = b(m, "admin");
                JsonObject c = chats.chat(num(m, "chat"));
                if (!me.admin && c != null && ChatServer.isMine(c, me.token, me.uid)) me.chat = num(m, "chat");
                emit(Set.of(conn), "Admin_ConnectionStarted");
            } else if (!me.hello) {
                return;
            } else if (op.equals("send")) {
                if (s(m, "text").trim().isEmpty() && s(m, "image").isEmpty()) return;
                if (num(m, "adminChat") != 0) answer(conn, me, m);
                else ask(conn, me, m);
            } else if (op.equals("userTyping")) {
                JsonObject c = chats.chat(num(m, "chat"));
                long id = c != null && ChatServer.isMine(c, me.token, me.uid) ? num(m, "chat") : me.chat;
                if (!me.admin && id != 0) emit(admins(id), "UserTyping");
            } else if (op.equals("adminTyping")) {
                JsonObject c = chats.chat(num(m, "chat"));
                if (isAdminOf(me, c)) emit(users(num(m, "chat")), "AdminTyping");
            } else if (op.equals("group")) {
                JsonObject c = chats.chat(num(m, "chat"));
                if (!isAdminOf(me, c)) return;
                // The admin now has the chat open: the user's messages are seen.
                me.groups.add(num(m, "chat"));
                if (ChatServer.markSeen(c, false)) emit(users(num(m, "chat")), "SeenAll");
            } else if (op.equals("admins") || op.equals("online")) {
                long web = num(m, "web");
                if (!me.admin || me.uid <= 0 || chats.owner(web) != me.uid) return;
                if (op.equals("admins")) me.webs.add(web);
                else chats.online.put(web, System.currentTimeMillis());
            }
        }
    }

    /** A user's message: into its chat with the shop (a new one if it has no open chat there). */
    private void ask(WebSocket conn, Peer me, JsonObject m) {
        long shopId = num(m, "shop");
        if (me.admin || !b(chats.service.shop(shopId), "allow_chat")) return;
        JsonObject c = chats.userChat(num(m, "chat"), shopId, me.token, me.uid);
        if (c != null && (n(c, "shop") != shopId || !b(c, "open")))
            c = chats.userChat(0, shopId, me.token, me.uid);
        boolean first = c == null;
        if (first) c = chats.newChat(shopId, me.token, me.uid, conn.getRemoteSocketAddress().getAddress().getHostAddress());
        if (!s(m, "name").isEmpty()) c.addProperty("name", s(m, "name"));
        if (!s(m, "url").isEmpty()) c.addProperty("url", s(m, "url"));
        me.chat = n(c, "id");
        post(conn, c, false, m);
        emit(followers(shopId), "Admin_BecomeOnline", n(c, "id"), s(c, "name"), s(c, "ip"), s(c, "url"), "", "", first);
    }

    /** An admin's answer in one of its shop's open chats. */
    private void answer(WebSocket conn, Peer me, JsonObject m) {
        JsonObject c = chats.chat(num(m, "adminChat"));
        if (isAdminOf(me, c) && b(c, "open")) post(conn, c, true, m);
    }

    /**
     * Adds the message to the chat and shows it on both sides, to its sender too; when the other side
     * has the chat open, it is seen at once and the sender's side is told.
     */
    private void post(WebSocket from, JsonObject c, boolean byShop, JsonObject m) {
        long id = n(c, "id");
        JsonObject msg = chats.addMessage(c, byShop, s(m, "text").trim(), s(m, "image"));
        Set<WebSocket> users = users(id), admins = admins(id);
        Set<WebSocket> senders = byShop ? admins : users, readers = byShop ? users : admins;
        senders.add(from);
        Set<WebSocket> all = new LinkedHashSet<>(users);
        all.addAll(admins);
        emit(all, "AddNewMsg", id, n(msg, "id"), byShop, s(msg, "text"), s(msg, "image"), s(msg, "date"), false);
        emit(all, "ScrollToEnd");
        if (readers.isEmpty()) return;
        msg.addProperty("seen", true);
        emit(senders, "SeenShod", n(msg, "id"));
    }

    boolean isAdminOf(Peer me, JsonObject chat) {
        return me.admin && me.uid > 0 && chat != null && chats.owner(n(chat, "shop")) == me.uid;
    }

    /** The admins that have the chat open. */
    Set<WebSocket> admins(long chatId) {
        return peers(p -> p.groups.contains(chatId));
    }

    /** The user's screens on the chat. */
    Set<WebSocket> users(long chatId) {
        return peers(p -> !p.admin && p.chat == chatId);
    }

    /** The admin screens that follow the shop's new chats. */
    Set<WebSocket> followers(long shopId) {
        return peers(p -> p.webs.contains(shopId));
    }

    /** The user (by device token, or account) has the chat open. */
    void bind(String token, long uid, long chatId) {
        for (WebSocket w : peers(p -> !p.admin && ((!token.isEmpty() && p.token.equals(token)) || (uid > 0 && p.uid == uid))))
            ((Peer) w.getAttachment()).chat = chatId;
    }

    private Set<WebSocket> peers(Predicate<Peer> which) {
        Set<WebSocket> out = new LinkedHashSet<>();
        for (WebSocket w : getConnections()) {
            Peer p = w.getAttachment();
            if (p != null && p.hello && which.test(p)) out.add(w);
        }
        return out;
    }

    void emit(Set<WebSocket> to, String event, Object... args) {
        JsonObject e = new JsonObject();
        e.addProperty("e", event);
        JsonArray a = new JsonArray();
        for (Object o : args) a.add(String.valueOf(o));
        e.add("a", a);
        String frame = e.toString();
        for (WebSocket w : to) if (w.isOpen()) w.send(frame);
    }

    private static long num(JsonObject m, String k) {
        try {
            return Long.parseLong(s(m, k).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
