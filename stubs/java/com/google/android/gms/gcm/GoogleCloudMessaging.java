package com.google.android.gms.gcm;

/**
 * Stand-in for Google Cloud Messaging (a push service, not rebuilt).
 */
public class GoogleCloudMessaging {
    public static final String INSTANCE_ID_SCOPE = "GCM";
}
