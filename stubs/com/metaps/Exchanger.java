// Stand-in for the offer-wall SDK's Exchanger, which these machines cannot get: logs each call and
// shows no offers.
package com.metaps;

import android.app.Activity;
import android.util.Log;

public class Exchanger
{
	public static void start(Activity activity, String applicationId, boolean testMode)
	{
		Log.i("Exchanger", "start " + applicationId);
	}

	public static void showFullScreen(Activity activity, String scenario, boolean testMode)
	{
		Log.i("Exchanger", "showFullScreen");
	}
}
