package com.flurry.android;

/**
 * Stand-in for Flurry's ad type (not rebuilt).
 */
public enum FlurryAdType {
    WEB_BANNER, WEB_TAKEOVER, VIDEO_TAKEOVER
}
