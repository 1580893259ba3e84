/*
 * Robolectric tests of the push service. Each sends a message or token through it, then checks the
 * posted notification's id, channel, title and content intent, the pending flag in the ciphered
 * preferences, the bus events collected by this class, and the log. Notification ids and channels
 * come from message or target ids, and the content intent must resolve to StartActivity with the
 * payload attached.
 */
package com.caltemex.utils.pushes.firebase;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Bitmap;

import com.caltemex.features.start.StartActivity;
import com.caltemex.network.responses.FirebaseNotification;
import com.caltemex.utils.secure.ciphers.AppCrueCryptedPrefs;
import com.caltemex.utils.secure.ciphers.PrefSharedKey;
import com.google.firebase.messaging.RemoteMessage;
import com.sun.net.httpserver.HttpServer;
import com.twincoders.twinpush.sdk.notifications.PushNotification;

import net.universia.libuniversiacore.AppCrueBusUiEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PushMessagingServiceTest {

    /**
     * Filled by onEvent while the test is registered on the default EventBus.
     */
    private final List<AppCrueBusUiEvent> events = new ArrayList<>();
    private PushMessagingService service;
    private NotificationManager manager;

    @Subscribe
    public void onEvent(AppCrueBusUiEvent event) {
        events.add(event);
    }

    @Before
    public void setUp() {
        // Registered before the service exists, so any event posted during handling is collected.
        EventBus.getDefault().register(this);
        // create() runs onCreate, which initialises the ciphered preferences and the delegate the
        // service forwards to.
        service = Robolectric.buildService(PushMessagingService.class).create().get();
        manager = service.getSystemService(NotificationManager.class);
    }

    @After
    public void tearDown() {
        // The default bus is process-wide; without this, earlier test instances would keep
        // receiving events.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Takes alternating keys and values; an odd count would index past the array.
     */
    private static RemoteMessage message(String... kv) {
        RemoteMessage.Builder builder = new RemoteMessage.Builder("x");
        for (int i = 0; i < kv.length; i += 2) builder.addData(kv[i], kv[i + 1]);
        return builder.build();
    }

    private Intent startIntent(Notification n) {
        Intent intent = shadowOf(n.contentIntent).getSavedIntent();
        // Also checks that the pending intent targets StartActivity, not just that one exists.
        assertEquals(StartActivity.class.getName(), service.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        return intent;
    }

    private static String title(Notification n) {
        return n.extras.getCharSequence(Notification.EXTRA_TITLE).toString();
    }

    @Test
    public void dataMessageNotifiesStoresFlagAndPostsEvent() {
        service.onMessageReceived(message("message_id", "7", "object_type", "promotion", "title", "Promo", "alert", "a"));

        // message_id 7 is numeric, so it becomes both the notification id and the channel id.
        Notification shown = shadowOf(manager).getNotification(7);
        assertEquals("7", shown.getChannelId());
        assertNotNull(manager.getNotificationChannel("7"));
        assertEquals("Promo", title(shown));
        // object_type promotion is expected to set the PENDING_PROMOS flag.
        assertTrue(AppCrueCryptedPrefs.getInstance().hasPendingNotifications(PrefSharedKey.PENDING_PROMOS));
        assertEquals("update_screen", events.get(0).getType());
        // Tapping the notification must hand StartActivity the parcelled payload under
        // EXTRA_FIREBASE_NOTIFICATION.
        FirebaseNotification extra = startIntent(shown).getParcelableExtra(AppFirebaseMessagingService.EXTRA_FIREBASE_NOTIFICATION);
        assertEquals("Promo", extra.getTitle());
    }

    @Test
    public void targetIdGivesIdsOrFallsBackToMessageId() {
        // Three cases: a numeric target_id, a non-numeric one, and none at all with a non-numeric
        // message_id.
        service.onMessageReceived(message("message_id", "7", "target", "notification", "target_id", "42", "title", "T"));
        service.onMessageReceived(message("message_id", "8", "target", "general", "target_id", "abc", "title", "G"));
        service.onMessageReceived(message("message_id", "m-9", "target", "general", "title", "N"));

        // target_id 42 takes precedence over message_id 7.
        assertEquals("42", shadowOf(manager).getNotification(42).getChannelId());
        // abc is not a number, so the id and channel fall back to message_id 8.
        Notification fallback = shadowOf(manager).getNotification(8);
        assertEquals("8", fallback.getChannelId());
        // Neither m-9 nor a missing target_id parses, giving id -1.
        assertEquals("N", title(shadowOf(manager).getNotification(-1)));
        // All three messages together post only one bus event.
        assertEquals(1, events.size());
        FirebaseNotification extra = startIntent(fallback).getParcelableExtra("NOTIFICATION_GENERAL_KEY");
        // The payload keeps the raw target id even when it was not usable as an id.
        assertEquals("abc", extra.getTargetId());
    }

    @Test
    public void twinpushNotificationShowsPictureAndOpensByTarget() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // Port 0 picks a free port, so the image URL is built from the bound address below.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/img.png", e -> {
            e.sendResponseHeaders(200, png.size());
            e.getResponseBody().write(png.toByteArray());
            e.close();
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/img.png";
        AppFirebaseMessagingService push = new AppFirebaseMessagingService(service);
        // The server stops once showNotification returns, so the picture must have been fetched by
        // then.
        try {
            push.showNotification(service, new PushNotification("tp1", "Web", "m",
                    Map.of("target", "webview_external", "target_id", "https://example.org/p", "url_image", url)));
        } finally {
            server.stop(0);
        }
        // A null title and an explicit tp_channel_id exercise the fallbacks.
        push.showNotification(service, new PushNotification("tp2", null, "m", Map.of("target", "general", "tp_channel_id", "custom")));

        // These notifications are keyed by the hash of the push id.
        Notification web = shadowOf(manager).getNotification("tp1".hashCode());
        // Without tp_channel_id, the default channel is used.
        assertEquals("twinpush_default_channel", web.getChannelId());
        assertNotNull(web.extras.getParcelable(Notification.EXTRA_PICTURE));
        // A webview_external target opens target_id in a VIEW intent instead of StartActivity.
        Intent view = shadowOf(web.contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.org/p", view.getDataString());

        Notification general = shadowOf(manager).getNotification("tp2".hashCode());
        assertEquals("custom", general.getChannelId());
        // A null title must be replaced by a fixed default title.
        assertEquals("AppCrue", title(general));
        PushNotification extra = (PushNotification) startIntent(general).getSerializableExtra("NOTIFICATION_GENERAL_KEY");
        assertEquals("tp2", extra.getId());
        // The general target sets PENDING_NOTIFICATIONS, and again only one event is posted.
        assertTrue(AppCrueCryptedPrefs.getInstance().hasPendingNotifications(PrefSharedKey.PENDING_NOTIFICATIONS));
        assertEquals(1, events.size());
    }

    @Test
    public void newTokenIsLogged() {
        service.onNewToken("tok-1");

        // The token must appear in a message logged under the delegate's tag.
        assertTrue(ShadowLog.getLogsForTag("AppFirebaseMessagingService").stream().anyMatch(l -> l.msg.contains("tok-1")));
    }
}
