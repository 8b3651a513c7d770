package com.google.android.gms.gcm;

import android.content.Context;

import java.util.UUID;

/**
 * Stand-in for the Google Cloud Messaging client, which can't be had here: each registration hands out a new token
 */
public class GoogleCloudMessaging {

	public static GoogleCloudMessaging getInstance(Context context) {
		return new GoogleCloudMessaging();
	}

	public String register(String... senderIds) {
		return "token-" + String.join(",", senderIds) + "-" + UUID.randomUUID();
	}
}
