/*
 * A second chat client for the tests, built on the Java-WebSocket client. The constructor connects
 * or fails the test within 10 seconds. onMessage queues every frame, and await drains that queue
 * until it finds the first frame with a given prefix.
 */
package com.obvevo.singleparentdatingsite;

import static org.junit.Assert.fail;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/* Another user's chat client, speaking to the stand-in sockets directly */
class Peer extends WebSocketClient {

    private final LinkedBlockingQueue<String> received = new LinkedBlockingQueue<String>();

    Peer(String url) throws Exception {
        super(new URI(url));
        if (!connectBlocking(10, TimeUnit.SECONDS)) fail("no socket at " + url);
    }

    /* The next message that starts with this, while the app's main looper runs */
    String await(String start) throws Exception {
        // A one-element array lets the lambda passed to waitFor store the match.
        String[] found = new String[1];
        Users.waitFor(() -> {
            // Frames that do not match the prefix are dropped from the queue, so later awaits
            // cannot see them.
            for (String m = received.poll(); m != null && found[0] == null; m = received.poll()) {
                if (m.startsWith(start)) found[0] = m;
            }
            return found[0] != null;
        });
        return found[0];
    }

    @Override
    public void onMessage(String message) {
        received.add(message);
    }

    @Override
    public void onOpen(ServerHandshake handshake) {
    }

    @Override
    public void onClose(int code, String reason, boolean remote) {
    }

    @Override
    public void onError(Exception ex) {
    }
}
