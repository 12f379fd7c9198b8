package com.flurry.android.ads;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * Stand-in for Flurry's full-screen ad (an ad service, not rebuilt): a fetch answers later on the main thread
 * with onFetched; displayAd shows a plain placeholder dialog.
 */
public class FlurryAdInterstitial {
    private final Context context;
    private final String adSpaceName;
    private FlurryAdInterstitialListener listener;

    public FlurryAdInterstitial(Context context, String adSpaceName) {
        this.context = context;
        this.adSpaceName = adSpaceName;
    }

    public void setListener(FlurryAdInterstitialListener listener) {
        this.listener = listener;
    }

    public void fetchAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null)
                listener.onFetched(this);
        });
    }

    public void displayAd() {
        Dialog dialog = new Dialog(context);
        View placeholder = new View(context);
        placeholder.setContentDescription(adSpaceName);
        dialog.setContentView(placeholder);
        dialog.show();
        if (listener != null)
            listener.onDisplay(this);
    }
}
