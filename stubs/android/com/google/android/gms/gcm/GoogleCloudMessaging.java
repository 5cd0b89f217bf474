/*
 * Stand-in for Google Play services' GoogleCloudMessaging, which no registry here serves.
 * register() gives this install one registration id, made here instead of by Google's servers.
 */
package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {

    private static GoogleCloudMessaging sInstance;
    private final String mRegistrationId = "gcm-" + UUID.randomUUID();

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (sInstance == null) sInstance = new GoogleCloudMessaging();
        return sInstance;
    }

    public String register(String... senderIds) throws IOException {
        return mRegistrationId;
    }
}
