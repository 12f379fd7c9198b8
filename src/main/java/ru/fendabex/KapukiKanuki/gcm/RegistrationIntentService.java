/*
 * Gets this install's push token from InstanceID for the sender ID in the string resources and
 * hands it to Requests.sendToken. It records in default SharedPreferences, under
 * QuickstartPreferences.SENT_TOKEN_TO_SERVER, whether the server accepted the token. The flag is
 * written from the request callback when a reply arrives, or set to false at once when the token
 * cannot be obtained.
 */
package ru.fendabex.KapukiKanuki.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

import java.io.IOException;

import ru.fendabex.KapukiKanuki.R;
import ru.fendabex.KapukiKanuki.api.Requests;
import ru.fendabex.KapukiKanuki.api.RequestsCompleteInterface;

/**
 * Регистрация на сервере для получения пуш-уведомлений
 */
public class RegistrationIntentService extends IntentService {
    private static final String TAG = "RegIntentService";

    public RegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        try {
            String token = InstanceID.getInstance(this).getToken(getString(R.string.gcm_defaultSenderId),
                    GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
            Requests.getInstance().sendToken(new RequestsCompleteInterface() {
                @Override
                public void onRequestComplete(boolean successfully, int code, String reply) {
                    // Both the transport result and the reply body must report success, so a
                    // delivered request whose reply isSuccessfulRequest rejects still stores
                    // false.
                    boolean sent = successfully && Requests.isSuccessfulRequest(reply);
                    sharedPreferences.edit().putBoolean(QuickstartPreferences.SENT_TOKEN_TO_SERVER, sent).commit();
                }
            }, token);
        } catch (IOException e) {
            Log.e(TAG, "Failed to get the token", e);
            sharedPreferences.edit().putBoolean(QuickstartPreferences.SENT_TOKEN_TO_SERVER, false).commit();
        }
    }
}
