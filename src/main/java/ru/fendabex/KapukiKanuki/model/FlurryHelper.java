/*
 * Drives Flurry ads from one shared instance. A small banner is fetched into a given layout, and a
 * runnable runs once the banner is fetched. A full-screen interstitial is shown only after the
 * static play counter passes 10, and the counter then resets. The interstitial is displayed as
 * soon as it is fetched and fetched again on error. The FlurryAdListener callbacks keyed by ad
 * space name do nothing, except that shouldDisplayAd always allows display.
 */
package ru.fendabex.KapukiKanuki.model;

import android.content.Context;
import android.util.Log;
import android.widget.RelativeLayout;

import com.flurry.android.FlurryAdListener;
import com.flurry.android.FlurryAdType;
import com.flurry.android.ads.FlurryAdBanner;
import com.flurry.android.ads.FlurryAdBannerListener;
import com.flurry.android.ads.FlurryAdErrorType;
import com.flurry.android.ads.FlurryAdInterstitial;
import com.flurry.android.ads.FlurryAdInterstitialListener;

import ru.fendabex.KapukiKanuki.utils.Utils;

public class FlurryHelper implements FlurryAdBannerListener, FlurryAdListener {
    private static FlurryHelper instance;
    FlurryAdBanner flurryAdBanner;
    Runnable funcCmplt;
    FlurryAdInterstitial adInterstitial = null;
    /**
     * Static and shared: setCountPlaying increments it, and showBannerBig resets it to 0 once it
     * exceeds 10.
     */
    private static int countPlaying = 0;


    public static FlurryHelper getInstance() {
        if (instance == null) {
            instance = new FlurryHelper();
        }
        return instance;
    }

    public static int getCountPlaying() {
        return countPlaying;
    }

    public static void setCountPlaying() {
        countPlaying++;
        Utils.log("countPlayingVideo = " + Long.toString(countPlaying));
    }

    /**
     * runnable must be non-null because onFetched runs it. Each call replaces the banner held in
     * flurryAdBanner.
     */
    public void showBannerSmall(RelativeLayout lt, Runnable runnable) {
        String adSpaceName = "Kapuki_small_Android";

        funcCmplt = runnable;
        flurryAdBanner = new FlurryAdBanner(lt.getContext(), lt, adSpaceName);
        flurryAdBanner.setListener(this);
        flurryAdBanner.fetchAndDisplayAd();
    }

    public void showBannerBig(Context cnt) {
        // Shows an ad after 11 increments: the count reaches 11, passes the check and resets to 0.
        // Counts of 10 or fewer do nothing.
        if (countPlaying > 10) {
            String adSpaceName = "Kapuki_big_Android";
            countPlaying = 0;
            adInterstitial = new FlurryAdInterstitial(cnt, adSpaceName);
            adInterstitial.fetchAd();
            adInterstitial.setListener(listener);
        }
    }

    /**
     * Requires an earlier showBannerSmall, since flurryAdBanner is null before that.
     */
    public void hideBanner() {
        flurryAdBanner.destroy();
    }

    public void onFetched(FlurryAdBanner adBanner) {
        funcCmplt.run();
    }

    public void onRendered(FlurryAdBanner flurryAdBanner) {
        Log.e("Flurry", "onRendered");
    }

    public void onShowFullscreen(FlurryAdBanner flurryAdBanner) {
        Log.e("Flurry", "onShowFullscreen");
    }

    public void onCloseFullscreen(FlurryAdBanner flurryAdBanner) {
        Log.e("Flurry", "onCloseFullscreen");
    }

    public void onAppExit(FlurryAdBanner flurryAdBanner) {
        Log.e("Flurry", "onAppExit");
    }

    public void onClicked(FlurryAdBanner flurryAdBanner) {
        Log.e("Flurry", "onClicked");
    }

    public void onVideoCompleted(FlurryAdBanner flurryAdBanner) {
        Log.e("Flurry", "onShowFullscreen");
    }

    /**
     * Any code other than 1 fetches again on the most recently created banner, not on adBanner.
     */
    public void onError(FlurryAdBanner adBanner, FlurryAdErrorType adErrorType, int errorCode) {
        if (errorCode != 1) {
            flurryAdBanner.fetchAndDisplayAd();
        }
        Log.e("FlurryHelp", "onError" + "adErrorType " + adErrorType + " errorCode " + Long.toString(errorCode));
    }

    /**
     * Always allows display for every ad space and type.
     */
    public boolean shouldDisplayAd(String adSpaceName, FlurryAdType flurryAdType) {
        return true;
    }


    public void onAdClosed(String adSpaceName) {

    }

    public void onApplicationExit(String adSpaceName) {

    }

    public void onRendered(String adSpaceName) {

    }

    public void onRenderFailed(String adSpaceName) {

    }

    public void spaceDidReceiveAd(String adSpaceName) {

    }

    public void spaceDidFailToReceiveAd(String adSpaceName) {

    }

    public void onAdClicked(String adSpaceName) {

    }

    public void onAdOpened(String adSpaceName) {

    }

    public void onVideoCompleted(String adSpaceName) {

    }

    /**
     * Displays the interstitial as soon as its fetch completes, and fetches again after any error.
     * The other events are ignored.
     */
    FlurryAdInterstitialListener listener = new FlurryAdInterstitialListener() {
        @Override
        public void onFetched(FlurryAdInterstitial flurryAdInterstitial) {
            adInterstitial.displayAd();
        }

        @Override
        public void onRendered(FlurryAdInterstitial flurryAdInterstitial) {

        }

        @Override
        public void onDisplay(FlurryAdInterstitial flurryAdInterstitial) {

        }

        @Override
        public void onClose(FlurryAdInterstitial flurryAdInterstitial) {

        }

        @Override
        public void onAppExit(FlurryAdInterstitial flurryAdInterstitial) {

        }

        @Override
        public void onClicked(FlurryAdInterstitial flurryAdInterstitial) {

        }

        @Override
        public void onVideoCompleted(FlurryAdInterstitial flurryAdInterstitial) {

        }

        @Override
        public void onError(FlurryAdInterstitial flurryAdInterstitial, FlurryAdErrorType flurryAdErrorType, int i) {
            adInterstitial.fetchAd();
        }
    };
}
