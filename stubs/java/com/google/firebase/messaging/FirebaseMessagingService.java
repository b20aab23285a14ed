// Stand-in for the Firebase Messaging SDK's FirebaseMessagingService: a Service that receives no messages by itself.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** Called with a received message; does nothing here. */
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }
}
