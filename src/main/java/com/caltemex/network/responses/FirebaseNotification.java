/*
 * Carries one push message's id, target type, target id, alert text and title as an immutable
 * Parcelable, so it can travel in intent extras and bus events. writeToParcel and CREATOR must
 * handle the five strings in the same order, and a null field comes back as null after the round
 * trip.
 */
package com.caltemex.network.responses;

import android.os.Parcel;
import android.os.Parcelable;

/** A Firebase push payload, passed in intents and bus events. */
public class FirebaseNotification implements Parcelable {

    private final String messageId, targetType, targetId, alert, title;

    public FirebaseNotification(String messageId, String targetType, String targetId, String alert, String title) {
        this.messageId = messageId;
        this.targetType = targetType;
        this.targetId = targetId;
        this.alert = alert;
        this.title = title;
    }

    /**
     * Leaves targetId null; the second argument fills targetType.
     */
    public FirebaseNotification(String messageId, String objectType, String alert, String title) {
        this(messageId, objectType, null, alert, title);
    }

    public String getMessageId() { return messageId; }
    public String getTargetType() { return targetType; }
    public String getTargetId() { return targetId; }
    public String getTitle() { return title; }

    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // This order must match the reads in createFromParcel; swapping two lines here would swap
        // those two fields after unparcelling.
        out.writeString(messageId);
        out.writeString(targetType);
        out.writeString(targetId);
        out.writeString(alert);
        out.writeString(title);
    }

    public static final Creator<FirebaseNotification> CREATOR = new Creator<FirebaseNotification>() {
        @Override
        public FirebaseNotification createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the five reads follow the write order.
            return new FirebaseNotification(in.readString(), in.readString(), in.readString(), in.readString(), in.readString());
        }

        @Override
        public FirebaseNotification[] newArray(int size) { return new FirebaseNotification[size]; }
    };
}
