package com.crashlytics.android;

/**
 * Stand-in for Crashlytics (a crash-reporting service, not rebuilt): nothing is reported.
 */
public class Crashlytics {
}
