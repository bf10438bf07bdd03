/*
 * Stand-in for the GCM client (the messaging service can't be had here): register hands out a new
 * registration id for this install; messages arrive as the broadcasts GCM would send.
 */
package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {
    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging();
    }

    public String register(String... szSenderIds) throws IOException {
        return "APA91b-" + UUID.randomUUID().toString().replace("-", "");
    }
}
