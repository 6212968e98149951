// Stand-in for the AppC SDK, whose Gamers online leaderboard these machines cannot reach: logs the
// scores it is given and opens nothing.
package jp.co.cayto.appc.sdk.android;

import android.app.Activity;
import android.util.Log;

public class AppC
{
	public final Gamers Gamers = new Gamers();

	public AppC(Activity activity)
	{
	}

	public static class Gamers
	{
		public void start()
		{
			Log.i("AppC", "Gamers start");
		}

		public void setLeaderBoard(int leaderBoardId, float score)
		{
			Log.i("AppC", "setLeaderBoard " + leaderBoardId + " " + score);
		}

		public void callGamersActivity()
		{
			Log.i("AppC", "callGamersActivity");
		}
	}
}
