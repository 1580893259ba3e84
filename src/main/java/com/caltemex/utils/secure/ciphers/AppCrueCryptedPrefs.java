package com.caltemex.utils.secure.ciphers;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/** The app's SharedPreferences with names and values stored AES-ciphered. */
public final class AppCrueCryptedPrefs {

    // Placeholder key of the stand-in build: a release keeps its key out of the source.
    private static final SecretKeySpec KEY = new SecretKeySpec("caltemex-prefs16".getBytes(StandardCharsets.UTF_8), "AES");
    private static AppCrueCryptedPrefs instance;
    private final SharedPreferences prefs;

    private AppCrueCryptedPrefs(Context context) {
        prefs = context.getSharedPreferences("appcrue_crypted_prefs", Context.MODE_PRIVATE);
    }

    /** Called where the app first has a Context (PushMessagingService.onCreate). */
    public static void init(Context context) {
        instance = new AppCrueCryptedPrefs(context.getApplicationContext());
    }

    public static AppCrueCryptedPrefs getInstance() {
        if (instance == null) throw new IllegalStateException("AppCrueCryptedPrefs.init not called");
        return instance;
    }

    public void setPendingNotifications(PrefSharedKey key) {
        prefs.edit().putString(cipher(key.name()), cipher("true")).apply();
    }

    public boolean hasPendingNotifications(PrefSharedKey key) {
        return cipher("true").equals(prefs.getString(cipher(key.name()), null));
    }

    // AES/ECB gives the same text each time, so a ciphered name can be looked up again.
    private static String cipher(String text) {
        try {
            Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
            c.init(Cipher.ENCRYPT_MODE, KEY);
            return Base64.encodeToString(c.doFinal(text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
