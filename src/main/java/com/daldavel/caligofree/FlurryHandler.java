/*
 * Builds a fresh one-entry map on each call and passes it with the event name to
 * FlurryAgent.logEvent.
 */
package com.daldavel.caligofree;

import java.util.HashMap;

import com.flurry.android.FlurryAgent;

public class FlurryHandler
{
	/**
	 * Logs one analytics event with a single parameter.
	 */
	public static void FLURRY_LOG_PARAM(String eventName, String paramName, String paramValue)
	{
		HashMap<String, String> params = new HashMap<String, String>();
		params.put(paramName, paramValue);
		FlurryAgent.logEvent(eventName, params);
	}
}
