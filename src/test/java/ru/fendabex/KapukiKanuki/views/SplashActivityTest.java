/*
 * Drives SplashActivity under Robolectric in three cases. The first is a normal start that loads
 * an eight-playlist catalog and reaches MainActivity. The second is a server failure that shows
 * the retry dialog and mails one report to a local GreenMail SMTP server. The third is an offline
 * start after an earlier online load, with an empty video file already in SplashActivity.path.
 * Each case starts the activity with setup() and then polls through the base class's wait helpers.
 */
package ru.fendabex.KapukiKanuki.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.icegreen.greenmail.junit4.GreenMailRule;
import com.icegreen.greenmail.util.ServerSetupTest;

import org.junit.Rule;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import ru.fendabex.KapukiKanuki.AppTestBase;
import ru.fendabex.KapukiKanuki.R;
import ru.fendabex.KapukiKanuki.model.PlayListWrapper;

public class SplashActivityTest extends AppTestBase {
    /**
     * GreenMailRule runs an SMTP server on its test setup for each test, so the mailed failure
     * report can be read back.
     */
    @Rule
    public GreenMailRule greenMail = new GreenMailRule(ServerSetupTest.SMTP);

    @Test
    public void loadsCatalogAndOpensMain() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        waitForStarted(MainActivity.class);
        assertEquals(8, PlayListWrapper.getInstance().getPlayListPool().getPlayList().size());
    }

    @Test
    public void serverFailingShowsRetryAndMailsOneReport() throws Exception {
        server.setFailing(true);
        Robolectric.buildActivity(SplashActivity.class).setup();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof NoInternetDialogSplash);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(greenMail.waitForIncomingEmail(10000, 1));
        assertTrue(greenMail.getReceivedMessages()[0].getSubject().startsWith("Сервер недоступен: Android KapukiKanuki v1.0"));

        dialog.findViewById(R.id.buttonOk).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != dialog && ShadowDialog.getLatestDialog().isShowing());
        // The pause lets any late second mail arrive before the count is checked, so the test
        // shows the retry sent no further report.
        Thread.sleep(1000);
        assertEquals(1, greenMail.getReceivedMessages().length);

        server.setFailing(false);
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonOk).performClick();
        waitForStarted(MainActivity.class);
    }

    @Test
    public void offlineWithCachedCatalogAndDownloadOpensMain() throws Exception {
        Robolectric.buildActivity(SplashActivity.class).setup();
        waitForStarted(MainActivity.class);
        // Clearing the pool makes the second start rebuild the catalog itself while offline.
        PlayListWrapper.getInstance().setPlayListPool(null);

        setOnline(false);
        server.setFailing(true);
        new File(SplashActivity.path, "ID_1000.mp4").createNewFile();
        Robolectric.buildActivity(SplashActivity.class).setup();
        waitForStarted(MainActivity.class);
        assertEquals(8, PlayListWrapper.getInstance().getPlayListPool().getPlayList().size());
    }
}
