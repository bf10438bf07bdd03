/*
 * Checks whether Google Play services are available, reads the saved GCM registration id, and
 * registers with GCM on a background thread. The new id is written to the "gcm_data" preferences
 * after the task finishes, and getRegistrationId returns "" until that has happened once.
 */
package ixvinex.com.gcm;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

import ixvinex.com.utility.BaseUtility;

/**
 * GCM registration: the registration id is obtained in the background and kept until the next
 * main.jsp request sends it to the server.
 */
public class GcmManager {
	public static final String SENDER_ID = "000000000000";
	private static final String PREF_NAME = "gcm_data";
	private static final String KEY_REGISTRATION_ID = "registrationId";

	public static boolean checkPlayServices(Activity activity) {
		return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity) == ConnectionResult.SUCCESS;
	}

	/** 저장된 등록 아이디, 없으면 "" */
	public static String getRegistrationId(Context context) {
		return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getString(KEY_REGISTRATION_ID, "");
	}

	public static void registerInBackground(final Context context) {
		// The task keeps the application context rather than the caller's, so it holds no
		// reference to an activity that may finish before registration ends.
		final Context appContext = context.getApplicationContext();
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				try {
					return GoogleCloudMessaging.getInstance(appContext).register(SENDER_ID);
				} catch (IOException e) {
					// A network failure yields null, which onPostExecute skips, so an id stored
					// earlier is kept.
					return null;
				}
			}

			@Override
			protected void onPostExecute(String szRegistrationId) {
				// Runs on the main thread after doInBackground; a null or empty id is never
				// written.
				if (!BaseUtility.isEmpty(szRegistrationId)) {
					appContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit().putString(KEY_REGISTRATION_ID, szRegistrationId).apply();
				}
			}
		}.execute();
	}
}
