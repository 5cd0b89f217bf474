/*
 * Keeps one WebSocket per subclass and relays between it and app broadcasts. The constructor
 * registers a receiver for toServerAction under MESSAGE_PERMISSION, so onMessageToServer runs for
 * each such broadcast until onDestroy. Every library callback is posted to the main looper, so
 * mWebSocket, mConnecting and mPending are only touched on the main thread. When the socket
 * closes, mWebSocket is cleared, and the next send queues its frame and reconnects.
 */
package com.obvevo.singleparentdatingsite;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.koushikdutta.async.callback.CompletedCallback;
import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.WebSocket;

import java.util.ArrayList;
import java.util.List;

/* One WebSocket of WSService: broadcasts of toServerAction go to the socket, what the socket says is handed to onMessageToClient */
public abstract class SocketClientWrapper {

    protected final Service mService;
    private final String mUrl;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Holds frames sent while no socket is open; they are flushed in order right after onOpen.
     */
    private final List<String> mPending = new ArrayList<String>();
    private WebSocket mWebSocket = null;
    /**
     * Set while a connect is in flight, so two quick sends start only one connection.
     */
    private boolean mConnecting = false;
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onMessageToServer(intent);
        }
    };

    public SocketClientWrapper(Service service, String url, String toServerAction) {
        mService = service;
        mUrl = url;
        service.registerReceiver(mReceiver, new IntentFilter(toServerAction), SimpleConstants.MESSAGE_PERMISSION, null);
    }

    /* Connect once; a closed socket connects again on the next start */
    public void onStart() {
        // A call made while connecting, or while a socket is open, returns at once. After a failed
        // connect nothing retries until the next onStart or send.
        if (mConnecting || mWebSocket != null) return;
        mConnecting = true;
        AsyncHttpClient.getDefaultInstance().websocket(mUrl, null, new AsyncHttpClient.WebSocketConnectCallback() {
            @Override
            public void onCompleted(final Exception ex, final WebSocket webSocket) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onConnected(ex, webSocket);
                    }
                });
            }
        });
    }

    /**
     * On failure mPending is kept, so queued frames go out on the next successful connect.
     */
    private void onConnected(Exception ex, final WebSocket webSocket) {
        mConnecting = false;
        if (ex != null) {
            Log.d("WS", "connection failed: " + mUrl, ex);
            return;
        }
        webSocket.setStringCallback(new WebSocket.StringCallback() {
            @Override
            public void onStringAvailable(final String s) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onMessageToClient(s);
                    }
                });
            }
        });
        webSocket.setClosedCallback(new CompletedCallback() {
            @Override
            public void onCompleted(Exception ex) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The identity check stops a late close of an older socket from clearing a
                        // newer one.
                        if (mWebSocket == webSocket) mWebSocket = null;
                    }
                });
            }
        });
        // This is set before onOpen, so a send from onOpen goes straight to the socket instead of
        // into mPending.
        mWebSocket = webSocket;
        onOpen();
        for (String m : mPending) webSocket.send(m);
        mPending.clear();
    }

    /* Send now, or as soon as the socket opens */
    protected void send(String m) {
        if (mWebSocket != null) {
            mWebSocket.send(m);
        } else {
            mPending.add(m);
            onStart();
        }
    }

    /* The service is destroyed: its broadcasts no longer reach this socket */
    public void onDestroy() {
        mService.unregisterReceiver(mReceiver);
    }

    protected void onOpen() {
    }

    protected abstract void onMessageToServer(Intent intent);

    protected abstract void onMessageToClient(String m);
}
