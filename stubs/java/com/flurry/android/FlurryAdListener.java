package com.flurry.android;

/**
 * Stand-in for Flurry's old ad listener type (not rebuilt): the app implements it, nothing calls it.
 */
public interface FlurryAdListener {
}
