/*
 * Covers model rules that need no screen: the Russian plural forms of the episode count and
 * parsing of the catalog JSON. It also checks how a failed catalog load reports its error while
 * keeping the cached catalog, the 16:9 thumbnail crop, and the rule for downloading without Wi-Fi.
 */
package ru.fendabex.KapukiKanuki.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.wifi.WifiManager;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;

import ru.fendabex.KapukiKanuki.AppTestBase;
import ru.fendabex.KapukiKanuki.api.AsyncRequest;
import ru.fendabex.KapukiKanuki.api.ErrorCode;
import ru.fendabex.KapukiKanuki.utils.Utils;

public class ModelRulesTest extends AppTestBase {
    private static final String THUMBS = "{\"480_360\":\"s\",\"640_480\":\"m\",\"1280_720\":\"l\"}";
    /**
     * Two playlists: "a" has a percent-encoded title and one 125-second video, and "b" has no
     * videos, so parsing should drop it.
     */
    private static final String CATALOG = "{\"version\":2,\"lifetime\":60,\"playlists\":["
            + "{\"id\":\"a\",\"title\":\"%D0%90%D0%B1+%D0%B2\",\"thumbnails\":" + THUMBS + ",\"videos\":["
            + "{\"id\":\"1\",\"title\":\"x\",\"duration\":125,\"url\":\"u\",\"downloadUrl\":\"d\",\"thumbnails\":" + THUMBS + "}]},"
            + "{\"id\":\"b\",\"title\":\"empty\",\"thumbnails\":" + THUMBS + ",\"videos\":[]}]}";

    @Test
    public void videosCountTakesRussianForms() {
        // Each count hits one case of the rule: 1 and 21 take the singular form, 2 the few form,
        // and 5, 11 and 112 the many form, because endings 11 to 14 override the last digit.
        int[] counts = {1, 2, 5, 11, 21, 112};
        String[] forms = {"1 серия", "2 серии", "5 серий", "11 серий", "21 серия", "112 серий"};
        for (int i = 0; i < counts.length; i++) {
            PlayList playList = new PlayList();
            // nCopies gives a list of exactly counts[i] null entries, which sets the playlist's
            // size without building any videos.
            playList.setVideos(new ArrayList<Video>(Collections.nCopies(counts[i], (Video) null)));
            assertEquals(forms[i], playList.getVideosCount());
        }
    }

    @Test
    public void catalogFromJsonDecodesTitlesAndDropsEmptyPlaylists() {
        PlayListPool pool = PlayListPool.fromJson(CATALOG);
        assertEquals(1, pool.getPlayList().size());
        assertEquals("Аб в", pool.getPlayList().get(0).getTitle());
        // 125 seconds is 2 minutes and 5 seconds, shown with the seconds padded to two digits.
        assertEquals("2:05", pool.getPlayList().get(0).getVideos().get(0).getDurationString());
        // Truncated JSON yields null rather than an exception.
        assertNull(PlayListPool.fromJson("{\"version\":"));
    }

    @Test
    public void failedLoadTellsServerFromConnectionErrorAndKeepsCachedCatalog() {
        AsyncRequest.setCachedCatalog(app, CATALOG);
        ErrorCode[] error = new ErrorCode[1];
        // With the server answering every request with a failure, the load reports ServerError,
        // and the pool still holds the cached catalog seeded above.
        server.setFailing(true);
        PlayListWrapper.getInstance().load(app, (success, code) -> error[0] = code);
        waitFor(() -> error[0] != null);
        assertSame(ErrorCode.ServerError, error[0]);
        assertEquals("Аб в", PlayListWrapper.getInstance().getPlayListPool().getPlayList().get(0).getTitle());

        // Once the server is stopped nothing listens on the port, and the same load reports
        // ConnectionError instead.
        server.stop();
        server = null;
        error[0] = null;
        PlayListWrapper.getInstance().load(app, (success, code) -> error[0] = code);
        waitFor(() -> error[0] != null);
        assertSame(ErrorCode.ConnectionError, error[0]);
    }

    @Test
    public void thumbnailCropKeeps16To9() {
        // A 1280 by 720 bitmap is already 16:9, so the crop keeps its full height of 720.
        assertEquals(720, Utils.getBitmap16_9(Bitmap.createBitmap(1280, 720, Bitmap.Config.RGB_565)).getHeight());
    }

    @Test
    public void downloadNeedsWifiUnlessMobileAllowed() {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        // As asserted, isUse3gDownload is true with Wi-Fi on and false with Wi-Fi off under the
        // default setting. It becomes true again once setUse3g(false) is stored, so the stored
        // flag and the Wi-Fi state decide it together.
        assertTrue(Settings.isUse3gDownload(app));
        wifi.setWifiEnabled(false);
        assertFalse(Settings.isUse3gDownload(app));
        Settings.setUse3g(app, false);
        assertTrue(Settings.isUse3gDownload(app));
    }
}
