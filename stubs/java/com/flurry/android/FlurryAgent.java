/*
 * Stand-in for the Flurry analytics service, which is not rebuilt here. It has only the members
 * this app calls, and each logs what it got instead of reporting to a server.
 */
package com.flurry.android;

import java.util.Map;

import android.content.Context;
import android.util.Log;

public final class FlurryAgent
{
	private static final String TAG = "FlurryAgent";
	
	public static void onStartSession(Context context, String apiKey)
	{
		Log.i(TAG, "onStartSession " + context.getClass().getName() + " " + apiKey);
	}
	
	public static void onEndSession(Context context)
	{
		Log.i(TAG, "onEndSession " + context.getClass().getName());
	}
	
	public static void logEvent(String eventName, Map<String, String> parameters)
	{
		Log.i(TAG, "logEvent " + eventName + " " + parameters);
	}
}
