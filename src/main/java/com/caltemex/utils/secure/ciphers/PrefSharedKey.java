package com.caltemex.utils.secure.ciphers;

/** Keys of the pending-notification flags. */
public enum PrefSharedKey {
    PENDING_COMMERCIALS, PENDING_NOTIFICATIONS, PENDING_PROMOS
}
