package com.flurry.android.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for Flurry's banner ad (an ad service, not rebuilt): a fetch answers later on the main thread
 * with onFetched and puts a plain placeholder view into the given layout.
 */
public class FlurryAdBanner {
    private final ViewGroup layout;
    private final View placeholder;
    private FlurryAdBannerListener listener;

    public FlurryAdBanner(Context context, ViewGroup layout, String adSpaceName) {
        this.layout = layout;
        placeholder = new View(context);
        placeholder.setContentDescription(adSpaceName);
    }

    public void setListener(FlurryAdBannerListener listener) {
        this.listener = listener;
    }

    public void fetchAndDisplayAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (placeholder.getParent() == null)
                layout.addView(placeholder, 0);
            if (listener != null)
                listener.onFetched(this);
        });
    }

    public void destroy() {
        layout.removeView(placeholder);
    }
}
