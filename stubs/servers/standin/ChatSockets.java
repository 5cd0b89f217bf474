/*
 * Stand-in for the chat sockets on chat.example (over TLS), which can't be had here.
 * /chatsocket (Melon, private messages): "auth|<melon token>" answered "auth|ok", then "m|<to>|<text>"
 * reaches <to> as "m|<from>|<text>", at once or when <to> next authenticates.
 * /cayirsocket (Cayir, group chat): "enter_room|<room>", "melon_auth|<code>|<melon token>" answered
 * "melon_auth_username|<code>.<username>", "m|{f,r,m}" relayed to the room, "count|<n>" to the room when
 * someone enters or leaves, and "send_message|error_flood_control" for a second message before anyone else posts.
 */
package standin;

import com.google.gson.Gson;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

class ChatSockets extends WebSocketServer {

    static class Client {
        final boolean melon;
        String username;
        String usernameCode;
        String room;

        Client(boolean melon) {
            this.melon = melon;
        }
    }

    final CountDownLatch started = new CountDownLatch(1);
    private final ChatService chatService;
    private final Map<WebSocket, Client> clients = new HashMap<>();
    private final Map<String, List<String>> waiting = new HashMap<>();
    private final Map<String, String> lastPosters = new HashMap<>();

    ChatSockets(ChatService chatService) {
        super(new InetSocketAddress("chat.example", 443));
        this.chatService = chatService;
        setReuseAddr(true);
    }

    @Override
    public synchronized void onOpen(WebSocket conn, ClientHandshake handshake) {
        clients.put(conn, new Client(handshake.getResourceDescriptor().startsWith("/chatsocket")));
    }

    /* A client leaves its room when its close handshake starts, or when its connection just drops */
    @Override
    public synchronized void onClosing(WebSocket conn, int code, String reason, boolean remote) {
        leave(conn);
    }

    @Override
    public synchronized void onClose(WebSocket conn, int code, String reason, boolean remote) {
        leave(conn);
    }

    private void leave(WebSocket conn) {
        Client client = clients.remove(conn);
        if (client != null && client.room != null) sendCount(client.room);
    }

    @Override
    public synchronized void onMessage(WebSocket conn, String message) {
        Client client = clients.get(conn);
        String[] parts = message.split("\\|", 3);
        if (client.melon) onMelonMessage(conn, client, parts);
        else onCayirMessage(conn, client, parts);
    }

    private void onMelonMessage(WebSocket conn, Client client, String[] parts) {
        if (parts[0].equals("auth") && parts.length == 2) {
            client.username = chatService.usernameFor(parts[1]);
            conn.send(client.username == null ? "auth|error" : "auth|ok");
            List<String> messages = waiting.remove(client.username);
            if (messages != null) for (String m : messages) conn.send(m);
        } else if (parts[0].equals("m") && parts.length == 3) {
            if (client.username == null) {
                conn.send("m|error|not_authenticated");
                return;
            }
            String m = "m|" + client.username + "|" + parts[2];
            boolean delivered = false;
            for (Map.Entry<WebSocket, Client> other : clients.entrySet()) {
                if (other.getValue().melon && parts[1].equals(other.getValue().username)) {
                    other.getKey().send(m);
                    delivered = true;
                }
            }
            if (!delivered) waiting.computeIfAbsent(parts[1], k -> new ArrayList<>()).add(m);
        }
    }

    private void onCayirMessage(WebSocket conn, Client client, String[] parts) {
        if (parts.length < 2) return;
        String payload = message(parts);
        switch (parts[0]) {
            case "enter_room":
                String left = client.room;
                client.room = payload;
                if (left != null) sendCount(left);
                sendCount(client.room);
                break;
            case "melon_auth":
                String username = parts.length == 3 ? chatService.usernameFor(parts[2]) : null;
                if (username == null) {
                    conn.send("melon_auth|error");
                    return;
                }
                client.usernameCode = parts[1] + "." + username;
                conn.send("melon_auth_username|" + client.usernameCode);
                break;
            case "m":
                if (client.usernameCode == null) {
                    conn.send("send_message|error_not_logged_in");
                    return;
                }
                @SuppressWarnings("unchecked")
                Map<String, Object> m = new Gson().fromJson(payload, Map.class);
                String room = String.valueOf(m.get("r"));
                if (client.usernameCode.equals(lastPosters.get(room))) {
                    conn.send("send_message|error_flood_control");
                    return;
                }
                lastPosters.put(room, client.usernameCode);
                m.put("f", client.usernameCode);
                sendToRoom(room, "m|" + new Gson().toJson(m));
                break;
        }
    }

    /* What follows the verb, "|" inside it kept */
    private static String message(String[] parts) {
        return parts.length == 3 ? parts[1] + "|" + parts[2] : parts[1];
    }

    private void sendCount(String room) {
        int count = 0;
        for (Client client : clients.values()) {
            if (room.equals(client.room)) count++;
        }
        sendToRoom(room, "count|" + count);
    }

    private void sendToRoom(String room, String m) {
        for (Map.Entry<WebSocket, Client> client : clients.entrySet()) {
            if (room.equals(client.getValue().room)) client.getKey().send(m);
        }
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        ex.printStackTrace();
    }

    @Override
    public void onStart() {
        started.countDown();
    }
}
