package ru.fendabex.KapukiKanuki.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.icegreen.greenmail.junit4.GreenMailRule;
import com.icegreen.greenmail.util.ServerSetupTest;

import org.junit.Rule;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;

import ru.fendabex.KapukiKanuki.AppTestBase;
import ru.fendabex.KapukiKanuki.R;
import ru.fendabex.KapukiKanuki.stubs.ApiServer;
import ru.fendabex.KapukiKanuki.utils.IabHelper;

public class PlayListActivityTest extends AppTestBase {
    /**
     * The rule runs a local SMTP server for each test, which receives the report mail sent in
     * missingFileIsReported.
     */
    @Rule
    public GreenMailRule greenMail = new GreenMailRule(ServerSetupTest.SMTP);

    private boolean isPurchase() {
        return app.getSharedPreferences("purchase", 0).getBoolean("isPurchase", false);
    }

    private PlayListActivity openPlaylist(MainActivity main) {
        return openPlaylist(main, 0);
    }

    /**
     * A preview is matched by playListIndex, its position in the catalog, and must be attached in
     * the pager, or get() throws; the started intent then builds the playlist screen.
     */
    private PlayListActivity openPlaylist(MainActivity main, int index) {
        find(main.findViewById(R.id.pager), PlayListPreview.class).stream()
                .filter(p -> p.playListIndex == index).findFirst().get().performClick();
        return Robolectric.buildActivity(PlayListActivity.class, waitForStarted(PlayListActivity.class)).setup().get();
    }

    /** Premium restored at start, as the store has it bought. */
    private PlayListActivity openAsBuyer() {
        // The flag must be set before startMain, because the purchase is restored while
        // MainActivity starts.
        IabHelper.setBoughtForTest(true);
        MainActivity main = startMain();
        waitFor(this::isPurchase);
        return openPlaylist(main);
    }

    private VideoActivity play(PreviewView preview) {
        preview.layoutTopPart.performClick();
        return Robolectric.buildActivity(VideoActivity.class, waitForStarted(VideoActivity.class)).setup().get();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * The wait is by dialog type because another dialog may still be the latest one right after
     * the click.
     */
    private Dialog clickAndWaitFor(View view, Class<? extends Dialog> type) {
        view.performClick();
        waitFor(() -> type.isInstance(ShadowDialog.getLatestDialog()));
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void opensPlaylistWithItsVideos() {
        PlayListActivity list = openPlaylist(startMain());
        // The first catalog playlist has eight videos, which fill two pager pages; its second
        // video lasts 97 seconds, shown as 1:37.
        assertEquals("Капуки и Кануки", ((TextView) list.findViewById(R.id.textName)).getText().toString());
        assertEquals(2, ((ViewPager) list.findViewById(R.id.pager)).getAdapter().getCount());
        assertEquals(8, list.previews.size());
        PreviewView second = list.previews.get(1);
        assertEquals("Капуки и Кануки, серия 2", ((TextView) second.findViewById(R.id.textName)).getText().toString());
        assertEquals("1:37", ((TextView) second.findViewById(R.id.textCount)).getText().toString());
    }

    @Test
    public void previewPlaysDownloadedFileOrAsksForYoutube() throws Exception {
        PlayListActivity list = openAsBuyer();
        File file = new File(SplashActivity.path, "ID_1001.mp4");
        // An empty file named after the video's id is enough to make the video count as
        // downloaded, so VideoActivity plays that local path.
        assertTrue(file.createNewFile());
        VideoActivity video = play(list.previews.get(1));
        // The video screen lists all eight videos of the playlist.
        assertEquals(8, find(video.scrollView, PreviewSimpleView.class).size());
        assertEquals(file.getAbsolutePath(), shadowOf(video.videoView).getVideoPath());

        // The first video has no local file, so playing it shows NotYoutubeDialog, whose OK starts
        // the store listing asserted below.
        play(list.previews.get(0));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof NotYoutubeDialog);
        dialog.findViewById(R.id.buttonOk).performClick();
        assertEquals("market://details?id=com.google.android.youtube", shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void oneVideoPlaylistOpensItsVideo() {
        // Playlist index 3 holds a single video; its loading panel must be hidden before the
        // preview is played.
        PreviewView preview = openPlaylist(startMain(), 3).previews.get(0);
        waitFor(() -> preview.findViewById(R.id.loadingPanel).getVisibility() == View.INVISIBLE);
        VideoActivity video = play(preview);
        assertEquals(1, find(video.scrollView, PreviewSimpleView.class).size());
    }

    @Test
    public void unpaidDownloadOffersPurchaseThatStaysUnpaid() {
        PreviewView preview = openPlaylist(startMain()).previews.get(0);
        // Without a purchase, the download button opens the purchase dialog, whose button shows
        // the price once loaded; clicking it here leaves isPurchase false and writes no file.
        preview.imageDownload.performClick();
        PurchaseDialog dialog = preview.dialogPurchase;
        waitFor(() -> dialog.btnText.getText().toString().equals("Купить за 149,00 руб."));
        dialog.btnText.performClick();
        idle();
        assertFalse(isPurchase());
        assertFalse(new File(SplashActivity.path, "ID_1000.mp4").exists());
    }

    @Test
    public void buyerDownloadsVideoAndThumbnails() {
        ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
        PreviewView preview = openAsBuyer().previews.get(0);
        Dialog dialog = clickAndWaitFor(preview.imageDownload, DownloadDialog.class);
        assertEquals("0.2 Mb", text(dialog, R.id.textViewSize));
        dialog.findViewById(R.id.buttonOk).performClick();
        waitFor(() -> preview.video.isDownloaded());
        // The video file, its thumbnail and the playlist thumbnail are all written.
        assertEquals(200 * 1024, new File(SplashActivity.path, "ID_1000.mp4").length());
        assertTrue(new File(SplashActivity.path, "ID_1000.jpg").length() > 0);
        assertTrue(new File(SplashActivity.path, "ID_pl0.jpg").length() > 0);
    }

    @Test
    public void failedDownloadLeavesNothingAndStopsItsProgress() throws Exception {
        ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
        PreviewView preview = openAsBuyer().previews.get(0);
        Dialog dialog = clickAndWaitFor(preview.imageDownload, DownloadDialog.class);
        preview.video.setDownloadUrl(preview.video.getDownloadUrl().replace("1000", ApiServer.MISSING_VIDEO_ID));
        dialog.findViewById(R.id.buttonOk).performClick();
        // A failed download hides the progress, shows the download button again, leaves no file
        // and logs no video_downloaded event.
        waitFor(() -> preview.layoutProgress.getVisibility() == View.GONE);
        assertFalse(preview.video.isDownloaded());
        assertEquals(View.VISIBLE, preview.imageDownload.getVisibility());
        assertFalse(new File(SplashActivity.path, "ID_1000.mp4").exists());
        assertFalse(ShadowLog.getLogsForTag("FlurryAgent").stream().anyMatch(l -> l.msg.equals("video_downloaded")));
        // The spinner's rotation must not change over 300 ms, which shows that the progress
        // animation was stopped.
        float rotation = preview.imageProgress.getRotation();
        Thread.sleep(300);
        idle();
        assertEquals(rotation, preview.imageProgress.getRotation(), 0);
    }

    @Test
    public void wifiOnlyWithoutWifiDoesNotDownload() {
        PreviewView preview = openAsBuyer().previews.get(0);
        ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
        Dialog dialog = clickAndWaitFor(preview.imageDownload, DownloadDialog.class);
        assertEquals(app.getString(R.string.downloadOnlyWifi1), text(dialog, R.id.textPromt));
        dialog.findViewById(R.id.buttonOk).performClick();
        idle();
        assertEquals(View.GONE, preview.layoutProgress.getVisibility());
        assertFalse(new File(SplashActivity.path, "ID_1000.mp4").exists());
    }

    @Test
    public void missingFileIsReported() throws Exception {
        PreviewView preview = openAsBuyer().previews.get(7);
        Dialog dialog = clickAndWaitFor(preview.imageDownload, NotfoundDownloadDialog.class);
        dialog.findViewById(R.id.buttonOk).performClick();
        assertTrue(greenMail.waitForIncomingEmail(10000, 1));
        assertTrue(greenMail.getReceivedMessages()[0].getSubject().startsWith("Report Not Found URL_Download Android KapukiKanuki v1.0"));
    }

    @Test
    public void deletesDownload() throws Exception {
        PlayListActivity list = openAsBuyer();
        File[] files = {new File(SplashActivity.path, "ID_1000.mp4"), new File(SplashActivity.path, "ID_1000.jpg"),
                new File(SplashActivity.path, "ID_pl0.jpg")};
        for (File file : files)
            assertTrue(file.createNewFile());
        // updateUI makes the screen notice the files created after it opened, so the delete button
        // applies.
        list.updateUI();
        PreviewView preview = list.previews.get(0);
        Dialog dialog = clickAndWaitFor(preview.imageDelete, DownloadDialog.class);
        assertEquals(app.getString(R.string.alert_dialog_delete), text(dialog, R.id.textPromt));
        // Deleting removes the video, its thumbnail and the playlist thumbnail, and shows the
        // download button again.
        dialog.findViewById(R.id.buttonOk).performClick();
        for (File file : files)
            assertFalse(file.exists());
        assertEquals(View.VISIBLE, preview.imageDownload.getVisibility());
    }

    @Test
    public void offlineListsOnlyDownloadedAndCountsWatching() throws Exception {
        IabHelper.setBoughtForTest(true);
        MainActivity main = startMain();
        waitFor(this::isPurchase);
        File file = new File(SplashActivity.path, "ID_1001.mp4");
        assertTrue(file.createNewFile());
        // Offline, the main screen lists only playlists that have a downloaded video, here one.
        // The playlist shows only that video, and playing it stores one offline watch with its id.
        setOnline(false);
        waitFor(() -> find(main.findViewById(R.id.pager), PlayListPreview.class).size() == 1);

        PlayListActivity list = openPlaylist(main);
        assertEquals(1, list.previews.size());
        VideoActivity video = play(list.previews.get(0));
        assertEquals(1, find(video.scrollView, PreviewSimpleView.class).size());
        assertEquals(file.getAbsolutePath(), shadowOf(video.videoView).getVideoPath());
        SharedPreferences events = app.getSharedPreferences(MainActivity.EVENT_PREF, 0);
        assertEquals(1, events.getInt("watched_offline", 0));
        assertEquals("yt1001", events.getString("youtubeId1", ""));
    }
}
