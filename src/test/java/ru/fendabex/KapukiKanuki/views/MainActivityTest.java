/*
 * Drives MainActivity after the real splash start. Covered are the catalog paged six playlists to
 * a page, and the arithmetic parents' check that guards settings and closing the banner. Further
 * tests cover the rating prompt, a destroyed screen ignoring connection changes, the interstitial
 * after eleven plays, ads hidden for a buyer, and downloads removed when a stored purchase is not
 * confirmed by the store. Open counts and purchase and rating flags live in the "purchase"
 * preferences, which tests seed before the activity starts.
 */
package ru.fendabex.KapukiKanuki.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ru.fendabex.KapukiKanuki.AppTestBase;
import ru.fendabex.KapukiKanuki.R;
import ru.fendabex.KapukiKanuki.model.FlurryHelper;
import ru.fendabex.KapukiKanuki.utils.IabHelper;

public class MainActivityTest extends AppTestBase {

    /**
     * The preferences file that holds the open count, isRating and isPurchase, seeded or read by
     * the tests below.
     */
    private SharedPreferences purchase() {
        return app.getSharedPreferences("purchase", 0);
    }

    /** Answers the parents' check: the sum asked, or nothing. */
    private static void answer(PasswordDialog dialog, boolean right) {
        // The question must contain two numbers joined by " + "; the right answer is their sum,
        // for example 3 + 4 gives 7, and a wrong one is an empty field.
        Matcher m = Pattern.compile("(\\d+) \\+ (\\d+)").matcher(((TextView) dialog.findViewById(R.id.textQuestion)).getText());
        assertTrue(m.find());
        int sum = Integer.parseInt(m.group(1)) + Integer.parseInt(m.group(2));
        ((EditText) dialog.findViewById(R.id.editAnswer)).setText(right ? Integer.toString(sum) : "");
        dialog.findViewById(R.id.buttonOk).performClick();
    }

    @Test
    public void listsPlaylistsInPagesOfSix() {
        MainActivity main = startMain();
        ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
        // Eight playlists at six per page give two pages, since ceil(8 / 6) = 2, and the page
        // indicator has one child per page.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(2, ((PageIndicatorView) main.findViewById(R.id.groupRadioPages)).getChildCount());
        List<PlayListPreview> previews = find(pager, PlayListPreview.class);
        // Previews of both pages are found because the pager keeps the neighbouring page attached;
        // the second page holds 8 - 6 = 2 of them.
        assertEquals(8, previews.size());
        PlayListPreview first = previews.stream().filter(p -> p.getNumPage() == 0 && p.getNumContainer() == 0).findFirst().get();
        waitFor(() -> first.textName.getText().length() > 0);
        assertEquals("Капуки и Кануки", first.textName.getText().toString());
        assertEquals("8 серий", first.textCount.getText().toString());
        assertEquals(2, previews.stream().filter(p -> p.getNumPage() == 1).count());
    }

    @Test
    public void parentsCheckGuardsSettingsAndBannerClose() {
        MainActivity main = startMain();
        main.findViewById(R.id.openSetting).performClick();
        PasswordDialog dialog = (PasswordDialog) ShadowDialog.getLatestDialog();
        // A wrong answer keeps the dialog open with its error text, and the loop drains every
        // started activity to prove that settings was not opened.
        answer(dialog, false);
        assertTrue(dialog.isShowing());
        assertEquals("Неверно, попробуйте ещё раз.", ((TextView) dialog.findViewById(R.id.textError)).getText().toString());
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; )
            assertNotEquals(SettingsActivity.class.getName(), i.getComponent().getClassName());
        answer(dialog, true);
        assertFalse(dialog.isShowing());
        waitForStarted(SettingsActivity.class);

        // The banner's close button asks the same check; a right answer hides the button and sets
        // the static ADS_DEF, which setUpHost resets for the next test.
        View bannerButton = main.findViewById(R.id.bannerButton);
        waitFor(() -> bannerButton.getVisibility() == View.VISIBLE);
        bannerButton.performClick();
        answer((PasswordDialog) ShadowDialog.getLatestDialog(), true);
        assertEquals(View.GONE, bannerButton.getVisibility());
        assertTrue(MainActivity.ADS_DEF);
    }

    @Test
    public void fifthOpenAsksForRatingOnce() {
        // With the stored open count at 3, this start shows the rating dialog, and confirming it
        // opens the app's store page and stores isRating.
        purchase().edit().putInt("countOpen", 3).commit();
        startMain();
        Dialog rating = ShadowDialog.getLatestDialog();
        assertTrue(rating instanceof RatingDialog);
        rating.findViewById(R.id.buttonOk).performClick();
        assertEquals("market://details?id=ru.fendabex.KapukiKanuki", shadowOf(app).getNextStartedActivity().getDataString());
        assertTrue(purchase().getBoolean("isRating", false));

        // A later start shows no new dialog because isRating is already set, so the latest dialog
        // is still the earlier one.
        purchase().edit().putInt("countOpen", 4).commit();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertSame(rating, ShadowDialog.getLatestDialog());
    }

    @Test
    public void ratingWithoutStoreAppJustCloses() {
        purchase().edit().putInt("countOpen", 3).commit();
        startMain();
        Dialog rating = ShadowDialog.getLatestDialog();
        // checkActivities(true) makes Robolectric throw when no installed activity can handle an
        // intent, so the store link cannot open, and the dialog must still close.
        shadowOf(app).checkActivities(true);
        rating.findViewById(R.id.buttonOk).performClick();
        assertFalse(rating.isShowing());
    }

    @Test
    public void closedScreenStopsWatchingConnection() throws Exception {
        Robolectric.buildActivity(SplashActivity.class).setup();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, waitForStarted(MainActivity.class)).setup();
        ViewPager pager = (ViewPager) main.get().findViewById(R.id.pager);
        PagerAdapter adapter = pager.getAdapter();
        // The screen is paused, stopped and destroyed before going offline; the sleeps let any
        // background connection check run. The pager must keep its adapter object, so the
        // destroyed screen does not rebuild its list.
        main.pause().stop().destroy();
        Thread.sleep(1500);
        setOnline(false);
        Thread.sleep(1500);
        idle();
        assertSame(adapter, pager.getAdapter());
    }

    @Test
    public void interstitialAfterElevenPlaysAndNoAdsForBuyer() {
        // Eleven recorded plays make the start show the interstitial, a plain Dialog matched by
        // its exact class, and reset the play count to 0.
        for (int i = 0; i < 11; i++)
            FlurryHelper.setCountPlaying();
        startMain();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().getClass() == Dialog.class);
        assertEquals(0, FlurryHelper.getCountPlaying());

        // With the store reporting the purchase and the flag stored, a new MainActivity hides the
        // banner and its close button and keeps isPurchase true.
        IabHelper.setBoughtForTest(true);
        purchase().edit().putBoolean("isPurchase", true).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        assertEquals(View.INVISIBLE, main.findViewById(R.id.bannerView).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.bannerButton).getVisibility());
        assertTrue(purchase().getBoolean("isPurchase", false));
    }

    @Test
    public void unpaidAtStartRemovesDownloads() throws Exception {
        // setUpHost leaves the store purchase unbought, so the stored isPurchase goes unconfirmed.
        // The video file is created only after the splash has run, in SplashActivity.path, and
        // MainActivity then deletes it and clears the flag.
        purchase().edit().putBoolean("isPurchase", true).commit();
        Robolectric.buildActivity(SplashActivity.class).setup();
        File download = new File(SplashActivity.path, "ID_1000.mp4");
        assertTrue(download.createNewFile());
        Robolectric.buildActivity(MainActivity.class, waitForStarted(MainActivity.class)).setup();
        waitFor(() -> !download.exists());
        assertFalse(purchase().getBoolean("isPurchase", true));
    }
}
