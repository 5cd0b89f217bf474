package com.obvevo.singleparentdatingsite;

import android.app.Service;
import android.content.Intent;

/* The group chat socket: GroupChatFragment's messages go out as they are, and come back as they are */
public class CayirClientWrapper extends SocketClientWrapper {

    public CayirClientWrapper(Service service) {
        super(service, SimpleConstants.CAYIR_WS_URL, SimpleConstants.CAYIR_MESSAGE_TO_SERVER);
    }

    @Override
    protected void onMessageToServer(Intent intent) {
        // The "m" extra goes to the socket unchanged, so whoever broadcasts it must build the
        // whole socket line.
        send(intent.getStringExtra("m"));
    }

    @Override
    protected void onMessageToClient(String m) {
        Intent intent = new Intent(SimpleConstants.CAYIR_MESSAGE_TO_CLIENT);
        intent.putExtra("m", m);
        // Only receivers holding MESSAGE_PERMISSION get the reply; ChatTest checks that another
        // app hears nothing.
        mService.sendBroadcast(intent, SimpleConstants.MESSAGE_PERMISSION);
    }
}
