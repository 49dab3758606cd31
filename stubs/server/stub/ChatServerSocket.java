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

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.DefaultSSLWebSocketServerFactory;
import org.java_websocket.server.WebSocketServer;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.io.FileInputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.KeyStore;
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
        char[] pass = "changeit".toCharArray();
        KeyStore ks = KeyStore.getInstance("JKS");
        try (FileInputStream in = new FileInputStream(System.getProperty("stub.keystore"))) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        setWebSocketFactory(new DefaultSSLWebSocketServerFactory(ssl));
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
        String op = ChatServer.s(m, "op");
        synchronized (chats.shop) {
            if (op.equals("hello")) {
                me.hello = true;
                me.token = ChatServer.s(m, "token");
                me.uid = num(m, "user");
                me.admin = m.has("admin") && m.get("admin").getAsBoolean();
                JsonObject c = chats.chat(num(m, "chat"));
                if (!me.admin && c != null && ChatServer.isMine(c, me.token, me.uid)) me.chat = num(m, "chat");
                emit(Set.of(conn), "Admin_ConnectionStarted");
            } else if (!me.hello) {
                return;
            } else if (op.equals("send")) {
                if (num(m, "adminChat") != 0) answer(conn, me, m);
                else ask(conn, me, m);
            } else if (op.equals("userTyping")) {
                JsonObject c = chats.chat(num(m, "chat"));
                long id = c != null && ChatServer.isMine(c, me.token, me.uid) ? num(m, "chat") : me.chat;
                if (!me.admin && id != 0) toGroup(id, "UserTyping");
            } else if (op.equals("adminTyping")) {
                JsonObject c = chats.chat(num(m, "chat"));
                if (isAdminOf(me, c)) toUser(num(m, "chat"), "AdminTyping");
            } else if (op.equals("group")) {
                JsonObject c = chats.chat(num(m, "chat"));
                if (!isAdminOf(me, c)) return;
                // The admin now has the chat open: the user's messages are seen.
                me.groups.add(num(m, "chat"));
                if (ChatServer.markSeen(c, false)) toUser(num(m, "chat"), "SeenAll");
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
        String text = ChatServer.s(m, "text").trim(), image = ChatServer.s(m, "image");
        long shopId = num(m, "shop");
        JsonObject shop = chats.shopOf(shopId);
        if (me.admin || (text.isEmpty() && image.isEmpty()) || shop == null || !shop.has("allow_chat") || !shop.get("allow_chat").getAsBoolean())
            return;
        JsonObject c = chats.userChat(num(m, "chat"), shopId, me.token, me.uid);
        if (c != null && (ChatServer.n(c, "shop") != shopId || !c.get("open").getAsBoolean()))
            c = chats.userChat(0, shopId, me.token, me.uid);
        boolean first = c == null;
        if (first) c = chats.newChat(shopId, me.token, me.uid, conn.getRemoteSocketAddress().getAddress().getHostAddress());
        if (!ChatServer.s(m, "name").isEmpty()) c.addProperty("name", ChatServer.s(m, "name"));
        if (!ChatServer.s(m, "url").isEmpty()) c.addProperty("url", ChatServer.s(m, "url"));
        long id = ChatServer.n(c, "id");
        me.chat = id;
        JsonObject msg = chats.addMessage(c, false, text, image);
        Set<WebSocket> users = peers(p -> !p.admin && p.chat == id), admins = peers(p -> p.groups.contains(id));
        Set<WebSocket> all = new LinkedHashSet<>(users);
        all.addAll(admins);
        deliver(all, id, msg);
        if (!admins.isEmpty()) seen(users, msg);
        emit(peers(p -> p.webs.contains(shopId)), "Admin_BecomeOnline", id, ChatServer.s(c, "name"), ChatServer.s(c, "ip"),
                ChatServer.s(c, "url"), "", "", first);
    }

    /** An admin's answer in one of its shop's open chats. */
    private void answer(WebSocket conn, Peer me, JsonObject m) {
        String text = ChatServer.s(m, "text").trim(), image = ChatServer.s(m, "image");
        long id = num(m, "adminChat");
        JsonObject c = chats.chat(id);
        if (!isAdminOf(me, c) || !c.get("open").getAsBoolean() || (text.isEmpty() && image.isEmpty())) return;
        JsonObject msg = chats.addMessage(c, true, text, image);
        Set<WebSocket> users = peers(p -> !p.admin && p.chat == id), admins = peers(p -> p.groups.contains(id));
        admins.add(conn);
        Set<WebSocket> all = new LinkedHashSet<>(users);
        all.addAll(admins);
        deliver(all, id, msg);
        if (!users.isEmpty()) seen(admins, msg);
    }

    private void deliver(Set<WebSocket> to, long chatId, JsonObject msg) {
        emit(to, "AddNewMsg", chatId, ChatServer.n(msg, "id"), msg.get("byMe").getAsBoolean(), ChatServer.s(msg, "text"),
                ChatServer.s(msg, "image"), ChatServer.s(msg, "date"), msg.get("seen").getAsBoolean());
        emit(to, "ScrollToEnd");
    }

    /** The other side has the chat open: the message is seen, and its sender's side is told. */
    private void seen(Set<WebSocket> senders, JsonObject msg) {
        msg.addProperty("seen", true);
        emit(senders, "SeenShod", ChatServer.n(msg, "id"));
    }

    boolean isAdminOf(Peer me, JsonObject chat) {
        return me.admin && me.uid > 0 && chat != null && chats.owner(ChatServer.n(chat, "shop")) == me.uid;
    }

    /** To the admins that have the chat open. */
    void toGroup(long chatId, String event, Object... args) {
        emit(peers(p -> p.groups.contains(chatId)), event, args);
    }

    /** To the user's screens on the chat. */
    void toUser(long chatId, String event, Object... args) {
        emit(peers(p -> !p.admin && p.chat == chatId), event, args);
    }

    /** The user (by device token, or account) has the chat open. */
    void bind(String token, long uid, long chatId) {
        for (WebSocket w : peers(p -> !p.admin && ((!token.isEmpty() && p.token.equals(token)) || (uid > 0 && p.uid == uid))))
            ((Peer) w.getAttachment()).chat = chatId;
    }

    int followers(long shopId) {
        return peers(p -> p.webs.contains(shopId)).size();
    }

    private Set<WebSocket> peers(Predicate<Peer> which) {
        Set<WebSocket> out = new LinkedHashSet<>();
        for (WebSocket w : getConnections()) {
            Peer p = w.getAttachment();
            if (p != null && p.hello && which.test(p)) out.add(w);
        }
        return out;
    }

    private static void emit(Set<WebSocket> to, String event, Object... args) {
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
            return Long.parseLong(ChatServer.s(m, k).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
