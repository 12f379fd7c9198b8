package com.flurry.android.ads;

/**
 * Stand-in for Flurry's banner listener (not rebuilt): the stand-in banner answers with onFetched.
 */
public interface FlurryAdBannerListener {
    /**
     * Only onFetched here; Flurry's listener declares more callbacks.
     */
    void onFetched(FlurryAdBanner adBanner);
}
