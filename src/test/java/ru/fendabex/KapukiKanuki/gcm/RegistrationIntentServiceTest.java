package ru.fendabex.KapukiKanuki.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.android.gms.iid.InstanceID;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Collections;

import ru.fendabex.KapukiKanuki.AppTestBase;

public class RegistrationIntentServiceTest extends AppTestBase {
    @Test
    public void sendsTokenFromMainAndRecordsWhetherServerHasIt() throws Exception {
        startMain();
        Intent intent;
        // Started services are taken in order until the registration service comes up; any other
        // services started by MainActivity are skipped.
        do {
            intent = shadowOf(app).getNextStartedService();
        } while (!intent.getComponent().getClassName().equals(RegistrationIntentService.class.getName()));
        RegistrationIntentService service = Robolectric.buildIntentService(RegistrationIntentService.class, intent).create().get();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);

        service.onHandleIntent(intent);
        waitFor(() -> preferences.getBoolean(QuickstartPreferences.SENT_TOKEN_TO_SERVER, false));
        String token = InstanceID.getInstance(app).getToken(null, null, null);
        assertEquals(Collections.singletonList(token), server.getTokens());

        // Stopping the static server and setting it to null leaves nothing listening for the
        // second call, and makes the next setUpHost create a fresh server.
        server.stop();
        server = null;
        service.onHandleIntent(intent);
        waitFor(() -> !preferences.getBoolean(QuickstartPreferences.SENT_TOKEN_TO_SERVER, true));
    }
}
