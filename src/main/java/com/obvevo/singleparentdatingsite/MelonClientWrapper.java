/*
 * Speaks the private-message protocol over one SocketClientWrapper socket and mirrors each message
 * into the local database. Outgoing broadcasts are saved as sent by the stored username and
 * written as pipe-separated frames. Incoming "m" frames are saved as received, then rebroadcast
 * under MESSAGE_PERMISSION for ConversationActivity.
 */
package com.obvevo.singleparentdatingsite;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/* The private message socket: "auth|<melon token>", then "m|<to>|<text>" out and "m|<from>|<text>" in */
public class MelonClientWrapper extends SocketClientWrapper {

    private final DatabaseHelper mDatabaseHelper;
    private final SharedPreferences mPreferences;

    public MelonClientWrapper(Service service) {
        super(service, SimpleConstants.MELON_WS_URL, SimpleConstants.MELON_MESSAGE_TO_SERVER);
        mDatabaseHelper = new DatabaseHelper(service);
        mPreferences = PreferenceManager.getDefaultSharedPreferences(service);
    }

    @Override
    protected void onOpen() {
        // The base class calls onOpen before flushing its pending list, so this auth frame always
        // precedes queued messages.
        send("auth|" + mPreferences.getString("melon_token", ""));
    }

    @Override
    protected void onMessageToServer(Intent intent) {
        String to = intent.getStringExtra("to");
        String text = intent.getStringExtra("text");
        mDatabaseHelper.addMessage(true, mPreferences.getString("username", ""), to, text);
        send("m|" + to + "|" + text);
    }

    @Override
    protected void onMessageToClient(String m) {
        // The limit of 3 keeps any '|' inside the text: "m|bob|a|b" gives ["m", "bob", "a|b"].
        // Frames of another kind, or with fewer parts, are ignored.
        String[] parts = m.split("\\|", 3);
        if (parts.length == 3 && parts[0].equals("m")) {
            mDatabaseHelper.addMessage(false, parts[1], parts[1], parts[2]);
            Intent intent = new Intent(SimpleConstants.MELON_MESSAGE_TO_CLIENT);
            intent.putExtra("from", parts[1]);
            intent.putExtra("text", parts[2]);
            mService.sendBroadcast(intent, SimpleConstants.MESSAGE_PERMISSION);
        }
    }
}
