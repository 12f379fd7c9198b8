/*
 * Checks two behaviours of the music service that AppTestBase creates and binds. Its player pauses
 * once the app's process is reported as cached instead of in the foreground. Offline watch events
 * stored in the "event_pref" preferences are sent to analytics and cleared once a network is
 * active again.
 */
package ru.fendabex.KapukiKanuki.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Process;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import ru.fendabex.KapukiKanuki.AppTestBase;

public class MusicServiceTest extends AppTestBase {
    @Test
    public void pausesMusicWhenAppLeavesForeground() {
        MediaPlayer player = music.get().player;
        // The service is already playing right after creation; host gives every sound a 1000 ms
        // length.
        assertTrue(player.isPlaying());
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), Process.myPid(), null);
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
        waitFor(() -> !player.isPlaying());
    }

    @Test
    public void sendsStoredOfflineEventsOnceOnline() throws Exception {
        SharedPreferences events = app.getSharedPreferences("event_pref", 0);
        setOnline(false);
        events.edit().putInt("watched_offline", 1).putString("youtubeId1", "yt1001").commit();
        // The pause gives the service time to act; the count still being 1 afterwards shows that
        // nothing is sent while offline.
        Thread.sleep(1500);
        assertEquals(1, events.getInt("watched_offline", 0));

        setOnline(true);
        waitFor(() -> events.getInt("watched_offline", 1) == 0);
        // Sent events are read back from the analytics library's log tag; the offline event
        // carries the stored video id.
        List<String> sent = ShadowLog.getLogsForTag("FlurryAgent").stream().map(l -> l.msg).collect(Collectors.toList());
        assertTrue(sent.contains("video_watched"));
        assertTrue(sent.contains("video_watched_offline {YotubeID=yt1001}"));
    }
}
