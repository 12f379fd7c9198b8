/*
 * Runs the app's start path under Robolectric and prints what the main screen shows, asserting
 * nothing. Only the host side is set up, through AppTestBase.host. SplashActivity is then built,
 * the shadow application is polled until the splash has started an activity, and MainActivity is
 * built from that same intent. The pager is walked page by page so its PlayListPreview views get
 * attached. The previews are then sorted by page and slot, and each one's title and count are
 * printed once the title is filled in.
 */
package ru.fendabex.KapukiKanuki;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;
import java.util.TreeMap;

import ru.fendabex.KapukiKanuki.views.MainActivity;
import ru.fendabex.KapukiKanuki.views.PlayListPreview;
import ru.fendabex.KapukiKanuki.views.SplashActivity;

/**
 * The start (README): the host's part only, then the app's own path: SplashActivity loads the catalog and starts
 * MainActivity, whose screen is printed page by page.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
    @Test
    public void start() {
        Application app = RuntimeEnvironment.getApplication();
        AppTestBase.host(app);

        Robolectric.buildActivity(SplashActivity.class).setup();
        Intent[] next = new Intent[1];
        // Any started activity ends this wait, unlike waitForStarted, which also checks the class;
        // the first one started is the one taken as MainActivity.
        AppTestBase.waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        System.out.println("SplashActivity started " + next[0].getComponent().getShortClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next[0]).setup().get();
        ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
        Map<Integer, Map<Integer, PlayListPreview>> pages = new TreeMap<>();
        for (int page = 0; page < pager.getAdapter().getCount(); page++) {
            // Switching pages without smooth scrolling attaches the page's views at once, so find
            // sees them; a preview found again from a neighbouring page just replaces itself under
            // the same slot key.
            pager.setCurrentItem(page, false);
            for (PlayListPreview preview : AppTestBase.find(pager, PlayListPreview.class))
                pages.computeIfAbsent(preview.getNumPage(), p -> new TreeMap<>()).put(preview.getNumContainer(), preview);
        }
        for (Map.Entry<Integer, Map<Integer, PlayListPreview>> page : pages.entrySet()) {
            System.out.println("page " + (page.getKey() + 1) + ":");
            for (PlayListPreview preview : page.getValue().values()) {
                TextView name = (TextView) preview.findViewById(R.id.textName);
                TextView count = (TextView) preview.findViewById(R.id.textCount);
                // Titles are filled in asynchronously, so each print waits for text, up to the 15
                // second limit of waitFor.
                AppTestBase.waitFor(() -> name.getText().length() > 0);
                System.out.println("  " + name.getText() + " - " + count.getText());
            }
        }
    }
}
