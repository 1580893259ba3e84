/*
 * Turns incoming push messages from two sources, Firebase data messages and TwinPush
 * notifications, into Android notifications whose tap opens StartActivity with the notification
 * attached. onMessageReceived builds a FirebaseNotification from the message data map and hands it
 * to the Firebase showNotification; the TwinPush showNotification is called with a
 * PushNotification from outside this class. For known target types, each path first sets a
 * pending-notification flag in encrypted preferences and posts an "update_screen" bus event, then
 * builds and posts the notification. Builders and intents take their context from the service
 * given to the constructor, and the Firebase path reads the messageData map that onMessageReceived
 * stores, so it depends on that call having run first.
 */
package com.caltemex.utils.pushes.firebase;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.caltemex.R;
import com.caltemex.features.start.StartActivity;
import com.caltemex.network.responses.FirebaseNotification;
import com.caltemex.utils.logs.AppLog;
import com.caltemex.utils.secure.ciphers.AppCrueCryptedPrefs;
import com.caltemex.utils.secure.ciphers.PrefSharedKey;
import com.caltemex.utils.texts.HtmlParser;
import com.twincoders.twinpush.sdk.logging.Ln;
import com.twincoders.twinpush.sdk.logging.Strings;
import com.twincoders.twinpush.sdk.notifications.PushNotification;

import java.util.Arrays;
import java.util.Map;

import net.universia.libuniversiacore.AppCrueBus;
import net.universia.libuniversiacore.AppCrueBusUiEvent;
import net.universia.libuniversiacore.BitmapsUtils;
import net.universia.libuniversiacore.StringUtils;

public class AppFirebaseMessagingService extends FirebaseMessagingService {


    /**
     * Log tag for most log calls here; a few calls use the simple class name instead.
     */
    public static final String TAG = "FirebaseMsgService";

    /**
     * Service whose context builds the Intents, the Firebase PendingIntent and the Firebase
     * notification builder; its application context is what onMessageReceived passes to
     * showNotification.
     */
    private final FirebaseMessagingService messagingService;
    /**
     * Data map of the latest Firebase message; displayFirebaseNotification reads the subtitle from
     * it, and persistFirebaseNotification does nothing while it is null.
     */
    private Map<String, String> messageData;
    /**
     * Reassigned by each showNotification call, but only the Firebase path posts through it; the
     * TwinPush path posts with NotificationManagerCompat.
     */
    private NotificationManager notificationManager;

    public AppFirebaseMessagingService(FirebaseMessagingService messagingService) {
        this.messagingService = messagingService;
    }


    /**
     * Key read both from Firebase message data and from TwinPush custom properties; its value
     * picks the intent extras and which pending flag gets set.
     */
    public static final String TWINPUSH_TARGET_PROPERTY = "target";
    /**
     * Key under which onMessageReceived stores the notification body in messageData, later shown
     * as the Firebase notification text.
     */
    public static final String NOTIFICATION_SUBTITLE_KEY = "body";
    /**
     * Bundle keys for the "update_screen" bus event; the Firebase notification is put in as a
     * Parcelable, the TwinPush one as a Serializable.
     */
    public static final String FIREBASE_NOTIFICATION_EVENT_KEY = "FIREBASE_NOTIFICATION";
    public static final String TWINPUSH_NOTIFICATION_EVENT_KEY = "TWINPUSH_FIREBASE_NOTIFICATION";
    /**
     * Intent extra key for Firebase notifications whose target type is anything but "general",
     * null included.
     */
    public static final String EXTRA_FIREBASE_NOTIFICATION = "firebase_notification";


    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        // Kept in a field so the later display step can read the body without the RemoteMessage
        // being passed along.
        messageData = remoteMessage.getData();
        AppLog.i(TAG, "onMessageReceived: RemoteMessage -> " + Arrays.asList(messageData));
        // A data-only message has no notification payload, so an empty string is stored and the
        // subtitle lookup in displayFirebaseNotification gets "" instead of null.
        messageData.put(NOTIFICATION_SUBTITLE_KEY, remoteMessage.getNotification() != null ? remoteMessage.getNotification().getBody() : "");
        FirebaseNotification firebaseNotification;
        String targetType;
        // A "target" entry selects the five-argument constructor with target and target_id;
        // without it the four-argument constructor gets object_type in that position and no
        // target_id at all.
        if ((targetType = messageData.get(TWINPUSH_TARGET_PROPERTY)) != null) {
            firebaseNotification = new FirebaseNotification(
                    messageData.get("message_id"),
                    targetType,
                    messageData.get("target_id"),
                    messageData.get("alert"),
                    messageData.get("title")
            );
        } else {
            firebaseNotification = new FirebaseNotification(
                    messageData.get("message_id"),
                    messageData.get("object_type"),
                    messageData.get("alert"),
                    messageData.get("title")
            );
        }
        // Uses the application context of the wrapped service rather than this instance's own
        // context.
        showNotification(messagingService.getApplicationContext(), firebaseNotification);
    }


    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        // Only logs the refreshed token; nothing is sent anywhere from here.
        AppLog.d(this.getClass().getSimpleName(), "FIREBASE_TOKEN: onTokenRefresh: " + token);
    }

    /**
     * On Android O and later a notification posted to a channel that doesn't exist is not shown,
     * so the channel is created before display; the pending flag and bus event go out before the
     * notification is posted.
     */
    @TargetApi(Build.VERSION_CODES.O)
    public void showNotification(Context context, FirebaseNotification notification) {
        this.notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Create the NotificationChannels for Android O and higher.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            AppLog.i(this.getClass().getSimpleName(), "Creating NotificationChannel");
            assert notificationManager != null;
            // Each distinct target_id or message_id gets its own channel; calling
            // createNotificationChannel again with an existing id updates only its name and
            // description, not importance, lights or vibration.
            notificationManager.createNotificationChannel(buildNotificationChannel(context, notification));
        }
        persistFirebaseNotification(notification);
        displayFirebaseNotification(context, notification);
    }


    /**
     * No channel is created on this path; the notification goes to the channel named by the
     * tp_channel_id custom property or the default TwinPush channel string, which must already
     * exist on Android O and later.
     */
    public void showNotification(Context context, PushNotification notification) {
        this.notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        persistTwinpushNotification(notification);
        displayTwinpushNotification(context, notification);
    }


    @TargetApi(Build.VERSION_CODES.O)
    private NotificationChannel buildNotificationChannel(Context context, FirebaseNotification pushNotification) {

        // Compared case-sensitively, unlike persistFirebaseNotification, which ignores case; a
        // target type "Commercial_Message" gets the general description here yet still sets the
        // commercial pending flag there.
        boolean isCommercial = "commercial_message".equals(pushNotification.getTargetType()) || "commercial_notification".equals(pushNotification.getTargetType()) || "commercial_notifications_list".equals(pushNotification.getTargetType());

        String commercial_description = context.getResources().getString(R.string.NOTIFICATION_CHANNEL_DESCRIPTION_COMMERCIAL);
        String notification_description = context.getString(R.string.NOTIFICATION_CHANNEL_DESCRIPTION);

        int notificationId = -1;
        try {
            // A non-numeric target_id such as "abc" throws NumberFormatException, is logged, and
            // leaves -1; a target_id of "-1" also ends at -1 and so falls back to message_id
            // below.
            notificationId = pushNotification.getTargetId() != null ? Integer.parseInt(pushNotification.getTargetId()) : -1;
        } catch (Exception e) {
            AppLog.e(TAG, "buildNotificationChannel: " + e.getMessage());
        }

        // Must give the same id that displayFirebaseNotification computes. The parse and re-print
        // also normalizes the text, so message_id "007" becomes channel "7", matching
        // String.valueOf(int) there. A message_id that isn't a number gives "-1", as a missing one does.
        String channelId = String.valueOf(notificationId);
        try {
            channelId = notificationId != -1 ? String.valueOf(notificationId) : pushNotification.getMessageId() != null ? String.valueOf(Integer.parseInt(pushNotification.getMessageId())) : String.valueOf(notificationId);
        } catch (Exception e) {
            AppLog.e(TAG, "buildNotificationChannel: " + e.getMessage());
        }
        // The target type doubles as the channel name shown to the user, so channels with
        // different ids can share one name.
        String channelName = pushNotification.getTargetType();
        NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
        channel.setDescription(isCommercial ? commercial_description : notification_description);
        channel.enableLights(true);
        channel.setLightColor(Color.RED);
        channel.enableVibration(true);
        // Android reads this as alternating off and on durations in milliseconds, starting with a
        // 100 ms wait before the first vibration.
        channel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
        return channel;
    }


    private void displayFirebaseNotification(Context context, FirebaseNotification pushNotification) {
        // Built before the ids are parsed; its request code depends only on the target type, not
        // on these ids.
        PendingIntent contentIntent = getFirebaseContentIntent(messagingService, pushNotification);
        int idDestiny = -1, idMessage = -1;

        try {
            idDestiny = pushNotification.getTargetId() != null ? Integer.parseInt(pushNotification.getTargetId()) : -1;
        } catch (Exception e) {
            AppLog.e(TAG, "displayFirebaseNotification: " + e.getMessage());
        }
        try {
            idMessage = pushNotification.getMessageId() != null ? Integer.parseInt(pushNotification.getMessageId()) : -1;
        } catch (Exception e) {
            AppLog.e(TAG, "displayFirebaseNotification: " + e.getMessage());
        }

        // Example: target_id "12" with message_id "5" gives channel "12"; no target_id with
        // message_id "5" gives "5"; both missing or non-numeric give "-1".
        String channelId = String.valueOf(idDestiny != -1 ? idDestiny : idMessage);

        // Title and subtitle both go through HtmlParser.setTextViewHTML before reaching the
        // builder; the subtitle is used for the collapsed text and again for the expanded
        // BigTextStyle.
        HtmlParser.TextViewParams titleTvp = new HtmlParser.TextViewParams(null, null, null, pushNotification.getTitle());
        HtmlParser.TextViewParams subtitleTvp = new HtmlParser.TextViewParams(null, null, null, messageData.get(NOTIFICATION_SUBTITLE_KEY));
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(messagingService, channelId)
                .setSmallIcon(R.drawable.notification_icon)
                .setContentTitle(HtmlParser.setTextViewHTML(titleTvp, null, false))
                .setContentText(HtmlParser.setTextViewHTML(subtitleTvp, null, false))
                .setContentIntent(contentIntent)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(HtmlParser.setTextViewHTML(subtitleTvp, null, false)))
                .setColor(
                        context.getColor(
                                R.color.appCrueColorPrimary
                        )
                )
                .setColorized(true)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setAutoCancel(true)
                .setGroup(context.getString(R.string.appcrue_name))
                .setGroupSummary(true);
        // Uses the same number as the channel id, so a later message with the same target_id or
        // message_id replaces the earlier notification, and all messages lacking both share id -1
        // and replace one another.
        notificationManager.notify(idDestiny == -1 ? idMessage : idDestiny, mBuilder.build());
    }


    /**
     * A title that is null or blank after trimming, such as "  ", is replaced by the application's
     * label.
     */
    protected void displayTwinpushNotification(Context context, PushNotification pushNotification) {
        PendingIntent contentIntent = getTwinpushContentIntent(context, pushNotification);
        Bitmap largeIcon = null;
        CharSequence mTitle = pushNotification.getTitle();
        if (mTitle == null || mTitle.toString().trim().length() == 0) {
            mTitle = context.getString(context.getApplicationInfo().labelRes);
        }
        // The cast expects a String when the property is present; a missing or empty value selects
        // the default channel resource.
        String channelId = (String) pushNotification.getCustomProperties().get("tp_channel_id");
        if (Strings.isEmpty(channelId)) {
            channelId = context.getString(R.string.twinPush_default_channel_id);
        }

        NotificationCompat.Style notificationStyle = null;
        if (channelId != null) {

            HtmlParser.TextViewParams titleTvp = new HtmlParser.TextViewParams(null, null, null, mTitle.toString());
            HtmlParser.TextViewParams subtitleTvp = new HtmlParser.TextViewParams(null, null, null, pushNotification.getMessage());

            String imageUrl = (String) pushNotification.getCustomProperties().get("url_image");

            // With an image URL the bitmap is fetched once for BigPictureStyle and again for the
            // large icon; without one, the message is shown expanded through BigTextStyle and the
            // large icon stays null.
            if (imageUrl != null && !imageUrl.isEmpty()) {
                notificationStyle = new NotificationCompat.BigPictureStyle().bigPicture(BitmapsUtils.getBitmapFromURL(imageUrl)).bigLargeIcon(largeIcon);
            } else {
                notificationStyle = new NotificationCompat.BigTextStyle().bigText(HtmlParser.setTextViewHTML(subtitleTvp, null, false));
            }
            Notification notification = new NotificationCompat.Builder(context, channelId)
                    .setContentTitle(HtmlParser.setTextViewHTML(titleTvp, null, false))
                    .setContentText(HtmlParser.setTextViewHTML(subtitleTvp, null, false))
                    .setTicker(pushNotification.getMessage())
                    .setSmallIcon(R.drawable.ic_tp_notification)
                    .setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_VIBRATE | NotificationCompat.DEFAULT_LIGHTS)
                    .setContentIntent(contentIntent)
                    .setAutoCancel(true)
                    .setStyle(notificationStyle)
                    .setColor(context.getColor(R.color.appCrueColorPrimary)).setColorized(true)
                    .setLargeIcon(imageUrl != null && !imageUrl.isEmpty() ? BitmapsUtils.getBitmapFromURL(imageUrl) : largeIcon)
                    .build();
            // The id is the hash of the TwinPush notification id, the same value
            // getTwinpushContentIntent uses as request code, so a repeat of the same id replaces
            // both the notification and its pending intent.
            NotificationManagerCompat.from(context).notify(pushNotification.getId().hashCode(), notification);
        } else {
            Ln.e("ERROR: Notification not displayed. Notification channel can not be null");
        }
    }


    /**
     * Request code is the hash of the target type, with null hashed as "" (0). Extras don't count
     * when Android matches pending intents, so with FLAG_CANCEL_CURRENT a new notification of the
     * same target type cancels the earlier one's PendingIntent and only the newest per type stays
     * valid.
     */
    protected PendingIntent getFirebaseContentIntent(Context context, FirebaseNotification firebaseNotification) {
        AppLog.i(TAG, "getFirebaseContentIntent: is Called");
        Intent i = new Intent(messagingService, StartActivity.class);
        if (firebaseNotification.getTargetType() != null) {
            // "general" notifications travel under NOTIFICATION_GENERAL_KEY, the same extra key
            // buildIntentByTargetType uses for TwinPush "general" targets.
            if (firebaseNotification.getTargetType().equals("general")) {
                i.putExtra("NOTIFICATION_GENERAL_KEY", firebaseNotification);
            } else {
                i.putExtra(EXTRA_FIREBASE_NOTIFICATION, firebaseNotification);
            }
        } else {
            i.putExtra(EXTRA_FIREBASE_NOTIFICATION, firebaseNotification);
            AppLog.w(TAG, "TargetType is null");
        }
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return PendingIntent.getActivity(
                context,
                (firebaseNotification.getTargetType() != null ? firebaseNotification.getTargetType() : "").hashCode(),
                i,
                PendingIntent.FLAG_CANCEL_CURRENT
        );
    }

    /**
     * Get the PendingIntent to perform when a notification is opened.
     *
     * @param context      Context
     * @param notification PushNotification
     * @return the PendingIntent to perform.
     */
    protected PendingIntent getTwinpushContentIntent(Context context, PushNotification notification) {
        AppLog.i(TAG, "getTwinpushContentIntent: is Called");
        // Target type comes from the TwinPush custom properties under "target"; a null value is
        // handled in buildIntentByTargetType like an unknown type.
        String destinyType = (String) notification.getCustomProperties().get(TWINPUSH_TARGET_PROPERTY);
        return PendingIntent.getActivity(context, notification.getId().hashCode(), buildIntentByTargetType(destinyType, notification), PendingIntent.FLAG_CANCEL_CURRENT);
    }


    /**
     * The String switch matches case-sensitively; "webview_external" builds an ACTION_VIEW intent
     * for target_id as a URI, while every other value, null included, opens StartActivity with
     * NEW_TASK and CLEAR_TASK set.
     */
    private Intent buildIntentByTargetType(String targettype, PushNotification pushNotification) {
        AppLog.i(TAG, "setupIntentParametersByDestinyType: targettype: " + targettype + ", pushNotification: " + pushNotification.toString());
        Intent intent;
        if (targettype != null) {
            switch (targettype) {
                case "general":
                    intent = new Intent(messagingService, StartActivity.class);
                    intent.putExtra("NOTIFICATION_GENERAL_KEY", pushNotification);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.setAction("con.twincoders.twinpush.sdk.PUSH_NOTIFICATION_OPENED");
                    break;
                case "webview_external":
                    intent = new Intent(Intent.ACTION_VIEW);
                    // Without a target_id the view intent carries no data URI.
                    if (pushNotification.getCustomProperties().get("target_id") != null) {
                        intent.setData(Uri.parse((String) pushNotification.getCustomProperties().get("target_id")));
                    }
                    break;
                default:
                    intent = new Intent(messagingService, StartActivity.class);
                    intent.putExtra("notification", pushNotification);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.setAction("con.twincoders.twinpush.sdk.PUSH_NOTIFICATION_OPENED");
                    break;
            }
        } else {
            // Builds the same StartActivity intent as the default case.
            AppLog.w(TAG, "Custom property targetType is null");
            intent = new Intent(messagingService, StartActivity.class);
            intent.putExtra("notification", pushNotification);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.setAction("con.twincoders.twinpush.sdk.PUSH_NOTIFICATION_OPENED");
        }
        return intent;
    }

    /**
     * Needs messageData set by onMessageReceived; unlike the TwinPush version it has no "general"
     * branch, so general Firebase notifications set no pending flag and post no event.
     */
    private void persistFirebaseNotification(FirebaseNotification notification) {
        Bundle bundle = new Bundle();
        if (messageData != null) {

            AppLog.i(TAG, "persistAndNotifyEvent: " + messageData.toString());
            //Chequeamos el tipo de notificaciones pendientes
            String destinyType = notification.getTargetType();
            String typeOfPersisted = "";

            // Case-insensitive; a null target type matches nothing because equalsIgnoreCase(null)
            // returns false, and any unlisted type leaves typeOfPersisted empty.
            if ("commercial_message".equalsIgnoreCase(destinyType) || "commercial_notification".equalsIgnoreCase(destinyType) || "commercial_notifications_list".equalsIgnoreCase(destinyType)) {
                AppCrueCryptedPrefs.getInstance().setPendingNotifications(PrefSharedKey.PENDING_COMMERCIALS);
                typeOfPersisted = "commercial";
            } else if ("notification".equalsIgnoreCase(destinyType) || "notifications_list".equalsIgnoreCase(destinyType)) {
                AppCrueCryptedPrefs.getInstance().setPendingNotifications(PrefSharedKey.PENDING_NOTIFICATIONS);
                typeOfPersisted = "notification";
            } else if ("promotions_list".equalsIgnoreCase(destinyType) || "promotion".equalsIgnoreCase(destinyType)) {
                AppCrueCryptedPrefs.getInstance().setPendingNotifications(PrefSharedKey.PENDING_PROMOS);
                typeOfPersisted = "promotion";
            }

            // Only a recognized type posts the bus event, with the notification in the bundle
            // under FIREBASE_NOTIFICATION_EVENT_KEY.
            if (!StringUtils.isEmptyOrNull(typeOfPersisted)) {
                AppLog.d(TAG, "persistFirebaseNotification: -> Persisted firebase " + typeOfPersisted + " pending notifications");
                bundle.putParcelable(FIREBASE_NOTIFICATION_EVENT_KEY, notification);
                AppCrueBusUiEvent event = new AppCrueBusUiEvent(
                        "update_screen",
                        bundle);
                AppCrueBus.postEvent(event);
            }
        }
    }


    /**
     * Same mapping as persistFirebaseNotification plus "general", which sets the same pending flag
     * as plain notifications; the notification goes into the bundle as a Serializable.
     */
    private void persistTwinpushNotification(PushNotification pushNotification) {
        Bundle bundle = new Bundle();
        if (pushNotification != null) {
            //Chequeamos el tipo de notificaciones pendientes
            String destinyType = (String) pushNotification.getCustomProperties().get(TWINPUSH_TARGET_PROPERTY);
            String typeOfPersisted = "";
            if ("commercial_message".equalsIgnoreCase(destinyType) || "commercial_notification".equalsIgnoreCase(destinyType) || "commercial_notifications_list".equalsIgnoreCase(destinyType)) {
                AppCrueCryptedPrefs.getInstance().setPendingNotifications(PrefSharedKey.PENDING_COMMERCIALS);
                typeOfPersisted = "commercial";
            } else if ("notification".equalsIgnoreCase(destinyType) || "notifications_list".equalsIgnoreCase(destinyType)) {
                AppCrueCryptedPrefs.getInstance().setPendingNotifications(PrefSharedKey.PENDING_NOTIFICATIONS);
                typeOfPersisted = "notification";
            } else if ("promotions_list".equalsIgnoreCase(destinyType) || "promotion".equalsIgnoreCase(destinyType)) {
                AppCrueCryptedPrefs.getInstance().setPendingNotifications(PrefSharedKey.PENDING_PROMOS);
                typeOfPersisted = "promotion";
            } else if ("general".equalsIgnoreCase(destinyType)) {
                AppCrueCryptedPrefs.getInstance().setPendingNotifications(PrefSharedKey.PENDING_NOTIFICATIONS);
                typeOfPersisted = "general";
            }
            if (!StringUtils.isEmptyOrNull(typeOfPersisted)) {
                AppLog.d(TAG, "persistTwinpushNotification: -> Persisted twinpush pushNotification " + typeOfPersisted + " pending notifications");
                bundle.putSerializable(TWINPUSH_NOTIFICATION_EVENT_KEY, pushNotification);
                AppCrueBusUiEvent event = new AppCrueBusUiEvent(
                        "update_screen",
                        bundle);
                AppCrueBus.postEvent(event);
            }
        } else {
            AppLog.e(TAG, "persistTwinpushNotification: PushNotification is null");
        }
    }
}
