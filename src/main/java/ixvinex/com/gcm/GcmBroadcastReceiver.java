package ixvinex.com.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ixvinex.com.landing.LandingManager;

/**
 * Receives GCM messages: hands the message's landing fields to LandingManager, which decides whether
 * the logged-in member gets a notification.
 */
public class GcmBroadcastReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		LandingManager.startLanding(context,
				intent.getStringExtra("userId"),
				intent.getStringExtra("key1"),
				intent.getStringExtra("key2"),
				intent.getStringExtra("key3"),
				intent.getStringExtra("title"),
				intent.getStringExtra("desc"),
				intent.getStringExtra("subDesc"),
				intent.getStringExtra("contents"),
				intent.getStringExtra("landing"),
				intent.getStringExtra("url"));
	}
}
