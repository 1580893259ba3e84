/*
 * Receives Firebase data messages and token changes and forwards each to an
 * AppFirebaseMessagingService made in onCreate, so both callbacks rely on onCreate having run
 * first.
 */
package com.caltemex.utils.pushes.firebase;

import com.caltemex.utils.secure.ciphers.AppCrueCryptedPrefs;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

/** The FirebaseMessagingService registered in the manifest; hands its calls to AppFirebaseMessagingService. */
public class PushMessagingService extends FirebaseMessagingService {

    private AppFirebaseMessagingService appService;

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs before the delegate is built, since AppCrueCryptedPrefs.getInstance throws until
        // init has been called.
        AppCrueCryptedPrefs.init(this);
        appService = new AppFirebaseMessagingService(this);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        appService.onMessageReceived(remoteMessage);
    }

    @Override
    public void onNewToken(String token) {
        appService.onNewToken(token);
    }
}
