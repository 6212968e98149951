/*
 * Checks MainMenuActivity from launch: the launcher found through the package manager, the locks
 * on the larger boards, and where each button leads. Buttons are found by their label through
 * Taps.tap. What they open is read from Robolectric's record of started activities, or from log
 * lines under the AdView and Exchanger tags. Each test starts from an empty ranking database.
 */
package bravatro.memorytraining;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MainMenuActivityTest
{
	@Before
	public void setUp() throws Exception
	{
		Taps.freshDatabase();
	}

	/** The README's start command: the launcher that the manifest declares opens the menu. */
	@Test
	public void launcherOpensMenu() throws Exception
	{
		Context context = RuntimeEnvironment.getApplication();
		// The launch intent names its class, which is loaded by name, so the test follows what the
		// manifest declares rather than naming the menu itself.
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		@SuppressWarnings("unchecked")
		Class<? extends Activity> launcher = (Class<? extends Activity>)Class.forName(launch.getComponent().getClassName());
		Activity menu = Robolectric.buildActivity(launcher, launch).setup().get();

		assertEquals(MainMenuActivity.class, menu.getClass());
		assertTrue(menu.findViewById(R.id.adView).isShown());
		// loadAd logs under the AdView tag, so two lines mean two ad loads while the menu came up.
		assertEquals(2, ShadowLog.getLogsForTag("AdView").size());
		// The first Exchanger line begins with "start" and then the application id, so the offer
		// wall was started at launch.
		assertTrue(ShadowLog.getLogsForTag("Exchanger").get(0).msg.startsWith("start"));
		Log.i("MemoryTraining", "menu is up: " + menu.getComponentName().flattenToShortString());
	}

	private MainMenuActivity menu()
	{
		return Robolectric.buildActivity(MainMenuActivity.class).setup().get();
	}

	@Test
	public void play3x3OpensGame()
	{
		MainMenuActivity menu = menu();
		Taps.tap(menu, "3x3");
		Taps.assertStarted(menu, GameActivity.class, 3, 3);
	}

	/** Each locked board opens at its limit and not past it, nor before the board before it is cleared. */
	@Test
	public void lockedBoardsNeedFastBestTimes()
	{
		MainMenuActivity menu = menu();
		// With no best times stored, both larger boards show their lock dialog.
		Taps.tap(menu, "3x4");
		assertLocked(menu, R.string.lock1);
		Taps.tap(menu, "4x4");
		assertLocked(menu, R.string.lock2);

		Dao dao = new Dao(menu);
		// 1 ms over each limit, 20001 for 3x3 and 25001 for 3x4, still locks, so the limits are
		// 20000 and 25000 ms inclusive.
		dao.updateRanking(3, 3, 20001);
		dao.updateRanking(3, 4, 25001);
		Taps.tap(menu, "3x4");
		assertLocked(menu, R.string.lock1);
		Taps.tap(menu, "4x4");
		assertLocked(menu, R.string.lock2);

		// The best times become exactly 20000 and 25000, which opens 3x4 and then 4x4.
		dao.updateRanking(3, 3, 20000);
		dao.updateRanking(3, 4, 25000);
		Taps.tap(menu, "3x4");
		Taps.assertStarted(menu, GameActivity.class, 3, 4);
		Taps.tap(menu, "4x4");
		Taps.assertStarted(menu, GameActivity.class, 4, 4);
	}

	private static void assertLocked(Activity menu, int message)
	{
		// Nothing was started, and the dialog shows the shared lock title with the board's own
		// message; dismissing it clears the way for the next tap.
		assertNull(shadowOf(menu).getNextStartedActivity());
		Taps.assertDialog(menu, R.string.lock, message).dismiss();
	}

	@Test
	public void rankingsOpenWithoutScore()
	{
		MainMenuActivity menu = menu();
		String[] labels = {"Rank 3x3", "Rank 3x4", "Rank 4x4"};
		int[][] boards = {{3, 3}, {3, 4}, {4, 4}};
		for (int i = 0; i < 3; i++)
		{
			Taps.tap(menu, labels[i]);
			Intent started = Taps.assertStarted(menu, ResultActivity.class, boards[i][0], boards[i][1]);
			// A score of -1 marks a ranking opened from the menu, with no game time.
			assertEquals(-1, started.getLongExtra("score", 0));
		}
	}

	@Test
	public void linksOpenOfferWallAndDeveloperPage()
	{
		MainMenuActivity menu = menu();
		Taps.tap(menu, "Apps");
		// The Apps button calls the offer wall, which logs under Exchanger.
		assertEquals("showFullScreen", Taps.last("Exchanger"));
		Taps.tap(menu, "Developer");
		Intent started = shadowOf(menu).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		// The Developer button sends an ACTION_VIEW intent for a play.google.com address.
		assertEquals("play.google.com", started.getData().getHost());
	}

	@Test
	public void backShowsExitPanel()
	{
		MainMenuActivity menu = menu();
		View panel = menu.findViewById(R.id.lnr_exit);
		assertEquals(View.GONE, panel.getVisibility());
		// The first Back shows the exit panel instead of finishing.
		Taps.back(menu);
		assertEquals(View.VISIBLE, panel.getVisibility());
		assertFalse(menu.isFinishing());
		Taps.tap(menu, "Close");
		assertEquals(View.GONE, panel.getVisibility());

		Taps.back(menu);
		// Exit, unlike Close, finishes the activity.
		Taps.tap(menu, "Exit");
		assertTrue(menu.isFinishing());
	}
}
