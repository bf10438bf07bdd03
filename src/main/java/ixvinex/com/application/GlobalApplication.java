/*
 * Application subclass that installs MultiDex before the base context attaches and builds
 * analytics trackers from a fixed property ID.
 */
package ixvinex.com.application;

import android.content.Context;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

public class GlobalApplication extends MultiDexApplication
{
	public static final String PROPERTY_ID = "UA-00000000-0";
	@Override
	public void onCreate()
	{
		super.onCreate();
	}

	@Override
	protected void attachBaseContext(Context base)
	{
		// Any exception from MultiDex.install is swallowed, so startup goes on even if
		// installation fails.
		try
		{
			MultiDex.install(this);
		}
		catch (Exception e)
		{
		}
		super.attachBaseContext(base);
	}

	/**
	 * Nothing is cached, so each call asks GoogleAnalytics for a new tracker.
	 */
	public synchronized Tracker getTracker()
	{
		// Get the tracker instance.
		GoogleAnalytics analytics = GoogleAnalytics.getInstance(this); // "this" refers to the Context of your Android Application subclass.
		return analytics.newTracker(PROPERTY_ID);
	}
}
