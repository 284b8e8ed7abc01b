package com.zenvonor.showlink.utils;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zenvonor.showlink.scannerUtils.ScannerSettingsApplication;

/**
 * Keeps the Firebase push token that SAGEFirebaseMessagingService receives. LoginRequest sends
 * it as PushToken.
 */
public final class SAGEFirebaseInstanceIDService {
    private static final String PUSH_TOKEN = "PUSH_TOKEN";

    /**
     * "" until a token has been received.
     */
    public static String getRegistrationId() {
        return Global.getPreference(ScannerSettingsApplication.getAppContext(), PUSH_TOKEN);
    }

    /**
     * Stores the token and sends the "registrationComplete" local broadcast.
     */
    static void setRegistrationId(Context context, String token) {
        Global.savePreference(context, PUSH_TOKEN, token);
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(Global.REGISTRATION_COMPLETE));
    }
}
