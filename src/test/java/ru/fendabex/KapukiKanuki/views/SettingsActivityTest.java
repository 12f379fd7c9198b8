/*
 * Checks the settings screen: the version label, and that unchecking the Wi-Fi box persists into a
 * new SettingsActivity. It also checks that the agreement loads the bundled HTML asset in a
 * WebView and that support starts an intent wrapping a mail intent. A last test shows that
 * restoring with no purchase shows NotPurchasedDialog and leaves isPurchase false.
 */
package ru.fendabex.KapukiKanuki.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import ru.fendabex.KapukiKanuki.AppTestBase;
import ru.fendabex.KapukiKanuki.R;

public class SettingsActivityTest extends AppTestBase {

    private SettingsActivity open() {
        return Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    @Test
    public void showsVersionKeepsWifiChoiceOpensAgreementAndSupport() {
        SettingsActivity settings = open();
        assertEquals("Версия 1.0", ((TextView) settings.findViewById(R.id.textView)).getText().toString());
        CheckBox checkBox = (CheckBox) settings.findViewById(R.id.checkBox);
        // The box starts checked; one click unchecks it, and a freshly built screen that reads the
        // stored value shows it unchecked.
        assertTrue(checkBox.isChecked());
        checkBox.performClick();
        assertFalse(((CheckBox) open().findViewById(R.id.checkBox)).isChecked());

        settings.findViewById(R.id.openAgreement).performClick();
        AgreementActivity agreement = Robolectric.buildActivity(AgreementActivity.class, waitForStarted(AgreementActivity.class)).setup().get();
        assertEquals("file:///android_asset/agreement.html",
                shadowOf((WebView) agreement.findViewById(R.id.webViewAgr)).getLastLoadedUrl());

        settings.findViewById(R.id.openSupport).performClick();
        // The started intent wraps the mail intent in EXTRA_INTENT, so the address is read from
        // the inner intent.
        Intent mail = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("support@developer.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    @Test
    public void restoreWithoutPurchaseSaysNotPurchased() {
        open().findViewById(R.id.restorePurchase).performClick();
        // The restore answers asynchronously; the wait ends once NotPurchasedDialog is the latest
        // dialog.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof NotPurchasedDialog);
        assertFalse(app.getSharedPreferences("purchase", 0).getBoolean("isPurchase", false));
    }
}
