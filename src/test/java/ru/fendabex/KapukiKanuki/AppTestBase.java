package ru.fendabex.KapukiKanuki;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import ru.fendabex.KapukiKanuki.stubs.ApiServer;
import ru.fendabex.KapukiKanuki.utils.IabHelper;
import ru.fendabex.KapukiKanuki.utils.MusicService;
import ru.fendabex.KapukiKanuki.views.MainActivity;
import ru.fendabex.KapukiKanuki.views.SplashActivity;

/** The host's part for each test: the API stand-in, media info, the music service handed to bindService. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * Static, so one ApiServer outlives each test; a test that stops it must set it to null so the
     * next setUpHost starts a new one on the "api.port" system property.
     */
    protected static ApiServer server;
    protected Application app;
    protected ServiceController<MusicService> music;
    private NetworkInfo network;

    @Before
    public void setUpHost() throws Exception {
        if (server == null)
            server = new ApiServer(Integer.getInteger("api.port"));
        // Cleared each time because a test may leave the server failing on purpose.
        server.setFailing(false);
        app = RuntimeEnvironment.getApplication();
        // Kept so setOnline(true) can put back the network that was active at start.
        network = ((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        music = host(app);
        // These statics keep their values across tests, so each is reset here; a test that sets
        // one, such as the banner close setting ADS_DEF, would otherwise leak into the next.
        SplashActivity.sendReport = false;
        MainActivity.ADS_DEF = false;
        IabHelper.setBoughtForTest(false);
    }

    @After
    public void stopMusic() {
        // Destroyed after every test so playback from one test does not carry into the next.
        music.destroy();
    }

    /** Media info for the raw sounds, and the MusicService handed to bindService. */
    public static ServiceController<MusicService> host(Application app) {
        // Every data source reports a 1000 ms duration and no preparation delay, so the raw sounds
        // can be prepared and played.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ServiceController<MusicService> music = Robolectric.buildService(MusicService.class).create();
        // Without this, bindService for MusicService gets no binder; the binder comes from the
        // service just created.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicService.class), music.get().onBind(null));
        return music;
    }

    /** Runs what is due on the main looper. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds. */
    public static void waitFor(BooleanSupplier condition) {
        // 15 second budget; past it the test fails rather than hangs.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                fail("timed out");
            // The short sleep lets background threads, such as HTTP calls to the ApiServer, post
            // their results before the next idle.
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** The views of the given type under root, in layout order. */
    public static <T extends View> List<T> find(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        // A matching view's own children are not searched.
        if (type.isInstance(root))
            found.add(type.cast(root));
        else if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
                found.addAll(find(((ViewGroup) root).getChildAt(i), type));
        return found;
    }

    protected void setOnline(boolean online) {
        // Offline means no active network at all (null), not a disconnected one.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(online ? network : null);
    }

    /** Waits for the app to start the given activity and returns its intent. */
    protected Intent waitForStarted(Class<?> activity) {
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes each intent it returns, so started activities of other
        // classes are skipped and lost while waiting.
        waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null
                && next[0].getComponent() != null && next[0].getComponent().getClassName().equals(activity.getName()));
        return next[0];
    }

    /** The start: the splash loads the catalog; then MainActivity as the splash starts it. */
    protected MainActivity startMain() {
        // MainActivity is built from the intent the splash really started, so whatever the splash
        // puts in it reaches MainActivity.
        Robolectric.buildActivity(SplashActivity.class).setup();
        return Robolectric.buildActivity(MainActivity.class, waitForStarted(MainActivity.class)).setup().get();
    }
}
