package com.flurry.android.ads;

/**
 * Stand-in for Flurry's ad error type (not rebuilt).
 */
public enum FlurryAdErrorType {
    FETCH, RENDER, CLICK
}
