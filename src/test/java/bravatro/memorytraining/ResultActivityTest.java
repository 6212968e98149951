/*
 * Checks ResultActivity, which shows a board's ten best times and, when its intent carries a
 * game's score, first enters that score into the board's ranking. Rankings are seeded through Dao
 * before the activity is built. The screen is read back through the ten time TextViews and their
 * line markers. A score of -1, as the menu sends, only shows the ranking. Other tests cover the
 * Retry, Back, Share and Online buttons and the review dialogs after fast first clears.
 */
package bravatro.memorytraining;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ResultActivityTest
{
	/**
	 * The colour in which the new entry's time is drawn.
	 */
	private static final int RED = 0xFFE60012;
	/**
	 * TIMES[i] and LINES[i] belong to rank i+1; highlighted relies on both arrays being in rank
	 * order.
	 */
	private static final int[] TIMES = {R.id.txt_time1, R.id.txt_time2, R.id.txt_time3, R.id.txt_time4,
			R.id.txt_time5, R.id.txt_time6, R.id.txt_time7, R.id.txt_time8, R.id.txt_time9, R.id.txt_time10};
	private static final int[] LINES = {R.id.txt_line1, R.id.txt_line2, R.id.txt_line3, R.id.txt_line4,
			R.id.txt_line5, R.id.txt_line6, R.id.txt_line7, R.id.txt_line8, R.id.txt_line9, R.id.txt_line10};

	private Dao dao;

	@Rule
	public final TestRule zone = Taps.halfHourZone();

	@Before
	public void setUp() throws Exception
	{
		Taps.freshDatabase();
		dao = new Dao(RuntimeEnvironment.getApplication());
	}

	/**
	 * Builds the activity as a finished game or the menu would, with the board and the score in
	 * the extras.
	 */
	private static ResultActivity result(int x, int y, long score)
	{
		Intent intent = new Intent().putExtra("x", x).putExtra("y", y).putExtra("score", score);
		return Robolectric.buildActivity(ResultActivity.class, intent).setup().get();
	}

	private static List<String> times(ResultActivity result)
	{
		List<String> shown = new ArrayList<>();
		for (int id : TIMES)
			shown.add(((TextView)result.findViewById(id)).getText().toString());
		return shown;
	}

	/** The row shown in red with its line, or -1. */
	private static int highlighted(ResultActivity result)
	{
		// At most one line may be visible, since a second trips the assert, and its time must be
		// red.
		int row = -1;
		for (int i = 0; i < 10; i++)
			if (result.findViewById(LINES[i]).getVisibility() == View.VISIBLE)
			{
				assertEquals(-1, row);
				assertEquals(RED, ((TextView)result.findViewById(TIMES[i])).getCurrentTextColor());
				row = i;
			}
		return row;
	}

	/** A game's time goes into its board's top ten, best first, empty slots last, shown in red. */
	@Test
	public void gameTimeEntersRanking()
	{
		// With 15000 and 12000 stored, 13500 falls between them at rank 2, index 1; the 3x3 time
		// must not show on this board.
		dao.updateRanking(3, 4, 15000);
		dao.updateRanking(3, 4, 12000);
		dao.updateRanking(3, 3, 9000);
		ResultActivity result = result(3, 4, 13500);

		// Empty slots read 00:00.000 and sort after the filled ones; 12000 ms shows as 00:12.000.
		assertEquals(List.of("00:12.000", "00:13.500", "00:15.000", "00:00.000", "00:00.000",
				"00:00.000", "00:00.000", "00:00.000", "00:00.000", "00:00.000"), times(result));
		assertEquals(1, highlighted(result));
		// txt_2 also turns red, matching the highlighted row at index 1.
		assertEquals(RED, ((TextView)result.findViewById(R.id.txt_2)).getCurrentTextColor());
		assertEquals("3", ((TextView)result.findViewById(R.id.txt_title1)).getText().toString());
		assertEquals("4", ((TextView)result.findViewById(R.id.txt_title2)).getText().toString());
		// With a game score, Apps is hidden and Retry is shown; from the menu it is the other way
		// round.
		assertEquals(View.GONE, result.findViewById(R.id.btn_app).getVisibility());
		assertEquals(View.VISIBLE, result.findViewById(R.id.btn_retry).getVisibility());
		// Each board keeps its own table: 3x3, 3x4 and 4x4.
		assertEquals(9000, dao.getBestTime(3, 3));
		assertEquals(0, dao.getBestTime(4, 4));
	}

	/** With all ten slots full, a slower time is left out and a faster one replaces the tenth. */
	@Test
	public void fullRankingKeepsTenBest()
	{
		// Times of 10000 to 100000 fill all ten slots, and the tenth, 100000 ms, shows as
		// 01:40.000.
		for (int i = 1; i <= 10; i++)
			dao.updateRanking(4, 4, 10000 * i);
		// 100001 is 1 ms slower than the tenth, so it is not entered, nothing is red, and the
		// tenth stays.
		ResultActivity slower = result(4, 4, 100001);
		assertEquals(-1, highlighted(slower));
		assertEquals("01:40.000", times(slower).get(9));

		// 95000 beats the tenth, 100000, and takes row 10 at index 9.
		ResultActivity faster = result(4, 4, 95000);
		assertEquals(9, highlighted(faster));
		// Index 10 holds the tenth time and index 9 the ninth, so ranks are read from index 1 up.
		long[] ranking = dao.getRanking(4, 4, -1);
		assertEquals(95000, ranking[10]);
		assertEquals(90000, ranking[9]);
	}

	/** From the menu the ranking only shows; its links work here too. */
	@Test
	public void menuRankingRecordsNothing()
	{
		dao.updateRanking(3, 3, 18000);
		long[] before = dao.getRanking(3, 3, -1);
		ResultActivity result = result(3, 3, -1);

		assertEquals("00:18.000", times(result).get(0));
		assertEquals(-1, highlighted(result));
		// The same array before and after the activity shows that opening from the menu wrote
		// nothing.
		assertArrayEquals(before, dao.getRanking(3, 3, -1));
		assertEquals(View.GONE, result.findViewById(R.id.btn_retry).getVisibility());
		assertEquals(View.VISIBLE, result.findViewById(R.id.btn_app).getVisibility());
		Taps.tap(result, "Apps");
		assertEquals("showFullScreen", Taps.last("Exchanger"));
		Taps.tap(result, "Developer");
		assertEquals(Intent.ACTION_VIEW, shadowOf(result).getNextStartedActivity().getAction());
	}

	/** Retry starts the same board; a first 3x3 clear within 20 s asks for a review once first. */
	@Test
	public void retryRestartsBoard()
	{
		// 20001 is stored first, so 20000 is the first 3x3 clear within 20 s, and Retry shows
		// clear1 and review1 instead of starting.
		dao.updateRanking(3, 3, 20001);
		ResultActivity result = result(3, 3, 20000);
		Taps.tap(result, "Retry");
		assertNull(shadowOf(result).getNextStartedActivity());
		Taps.assertDialog(result, R.string.clear1, R.string.review1);
		// A second Retry starts the game, because the review is asked only once.
		Taps.tap(result, "Retry");
		assertRestarted(result);

		// The previous best, 20000 ms, is not over 20 s.
		result = result(3, 3, 15000);
		// Retry starts the board at once, with no dialog.
		Taps.tap(result, "Retry");
		assertRestarted(result);
	}

	private static void assertRestarted(ResultActivity result)
	{
		Taps.assertStarted(result, GameActivity.class, 3, 3);
		assertTrue(result.isFinishing());
	}

	/** Back asks for a review after a first fast 3x4 clear, then closes; the review opens the store. */
	@Test
	public void backAsksReviewThenCloses()
	{
		// 25001 then 25000 gives a first 3x4 clear within 25 s, which is asked about on Back.
		dao.updateRanking(3, 4, 25001);
		ResultActivity result = result(3, 4, 25000);
		Taps.back(result);
		assertFalse(result.isFinishing());
		AlertDialog dialog = Taps.assertDialog(result, R.string.clear2, R.string.review2);
		// The positive button's handler runs once the looper idles, and it opens a VIEW intent
		// whose id parameter is the package name.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent store = shadowOf(result).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("bravatro.memorytraining", store.getData().getQueryParameter("id"));
		// The second Back finishes, since the review was already asked.
		Taps.back(result);
		assertTrue(result.isFinishing());

		// 21000 then 19000 is a first 3x3 clear within 20 s, and Back asks about it with the 3x3
		// texts.
		dao.updateRanking(3, 3, 21000);
		ResultActivity fast3x3 = result(3, 3, 19000);
		Taps.back(fast3x3);
		Taps.assertDialog(fast3x3, R.string.clear1, R.string.review1);
	}

	/** Share sends this game's time, or the stored best from the menu. */
	@Test
	public void shareSendsTime()
	{
		// 61250 ms becomes 01:01.250 in tweetMsg, along with the board's 4 and 4.
		ResultActivity result = result(4, 4, 61250);
		Taps.tap(result, "Share");
		Intent sent = shadowOf(result).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		assertEquals("text/plain", sent.getType());
		assertEquals(result.getString(R.string.tweetMsg, 4, 4, "01:01.250"), sent.getStringExtra(Intent.EXTRA_TEXT));

		// From the menu with -1, the text uses tweetMsgHigh and the stored best, 58000 ms, shown
		// as 00:58.000.
		dao.updateRanking(4, 4, 58000);
		ResultActivity menu = result(4, 4, -1);
		Taps.tap(menu, "Share");
		sent = shadowOf(menu).getNextStartedActivity();
		assertEquals(menu.getString(R.string.tweetMsgHigh, 4, 4, "00:58.000"), sent.getStringExtra(Intent.EXTRA_TEXT));
	}

	/** Each cleared board's best time goes to the online ranking in seconds. */
	@Test
	public void netRankSendsBestTimes()
	{
		// Only 3x3 and 4x4 get a best time, and 3x4 stays empty.
		dao.updateRanking(3, 3, 18500);
		dao.updateRanking(4, 4, 40000);
		ResultActivity result = result(3, 3, -1);
		Taps.tap(result, "Online");
		List<String> sent = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AppC"))
			sent.add(item.msg);
		// 3x4 has no stored time and sends nothing; each best goes out in seconds, so 18500 gives
		// 18.5 and 40000 gives 40.0, between start and callGamersActivity.
		assertEquals(List.of("Gamers start", "setLeaderBoard 24 18.5", "setLeaderBoard 26 40.0", "callGamersActivity"), sent);
	}
}
