/*
 * Plays whole rounds of GameActivity on each board size by sending touches and moving the main
 * looper's clock, then follows the round into the ResultActivity it starts. The test takes the
 * display's part itself: it calls the surface callbacks and draws frames onto an off-screen
 * canvas, so the board's state moves on between taps. It reads the surface view's fields directly,
 * such as the stage count, the colours, the cell states and the button state. Touches are given in
 * units of board.mSize, so the same numbers hit the same spots whatever cell size the board uses.
 */
package bravatro.memorytraining;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest
{
	private GameActivity game;
	private GameSurfaceView board;
	/**
	 * A bitmap-backed canvas lets the test call draw itself to step the board, with no real
	 * surface.
	 */
	private final Canvas canvas = new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888));

	/**
	 * The round's time is checked against its formatted text, so it runs under the shifted zone.
	 */
	@Rule
	public final TestRule zone = Taps.halfHourZone();

	@Before
	public void setUp() throws Exception
	{
		// Drops the Dao's cached helper, so the round's time goes into an empty ranking.
		Taps.freshDatabase();
	}

	/** A whole round, countdown to ResultActivity, on each board. */
	@Test
	public void roundPlaysToResult() throws Exception
	{
		// Each pair is x then y as sent in the extras: y bounds the target colour (mTouchColor <
		// y), and x is the number of cells in that colour.
		int[][] boards = {{3, 3}, {3, 4}, {4, 4}};
		for (int[] xy : boards)
			playRound(xy[0], xy[1]);
	}

	private void playRound(int x, int y) throws Exception
	{
		Intent intent = new Intent().putExtra("x", x).putExtra("y", y);
		// setup() takes the activity through create, start and resume before any touch reaches it.
		game = Robolectric.buildActivity(GameActivity.class, intent).setup().get();
		board = game.mSurface;
		SurfaceView surface = game.findViewById(R.id.surface_game);
		// The display's part: the surface comes up.
		for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks())
			callback.surfaceCreated(surface.getHolder());

		// Countdown 3-2-1; the start button does nothing until it ends.
		ImageView count = game.findViewById(R.id.img_startCnt);
		// Unit (6, 15.5) is where the test expects the start button; during the countdown a press
		// leaves mBtnStatus at 0.
		touch(MotionEvent.ACTION_DOWN, 6, 15.5f);
		assertEquals(0, board.mBtnStatus);
		int[] images = {R.drawable.cnt3, R.drawable.cnt2, R.drawable.cnt1};
		// Looper time: after 500 ms the 3 shows, each further 1000 ms shows the next image, and
		// one more second hides it.
		idle(500);
		for (int image : images)
		{
			assertEquals(image, shadowOf(count.getDrawable()).getCreatedFromResId());
			idle(1000);
		}
		assertEquals(View.GONE, count.getVisibility());
		// Kept so the test can check later that finishing the activity ends this thread.
		Thread drawing = board.mThread;
		assertTrue(drawing.isAlive());
		// Lets the draw thread take its start time before the first frame.
		Thread.sleep(20);

		for (int stage = 1; stage <= 10; stage++)
		{
			assertEquals(stage, board.mStageCnt);
			// A press sets mBtnStatus to 1 and picks a target colour from 0 to y-1; the release
			// starts play with every cell at status 4.
			touch(MotionEvent.ACTION_DOWN, 6, 15.5f);
			assertEquals(1, board.mBtnStatus);
			assertTrue(board.mTouchColor >= 0 && board.mTouchColor < y);
			touch(MotionEvent.ACTION_UP, 6, 15.5f);
			assertTrue(board.isPlaying);
			for (Mas mas : board.mMas)
				assertEquals(4, mas.status);

			// Only stage 1 takes a miss, so the 500 ms block is checked once per board.
			if (stage == 1)
				miss();

			// The last right cell reshuffles the board, so the cells are picked first.
			List<Integer> right = new ArrayList<>();
			for (int id = 0; id < board.mMax; id++)
				if (board.mColors[id] == board.mTouchColor)
					right.add(id);
			assertEquals(x, right.size());
			for (int id : right)
			{
				tapCell(id);
				// Drawing after each tap lets the board catch up; while the stage lasts, a tapped
				// right cell then holds the target colour as its status.
				board.draw(canvas);
				// The last right cell moves to a new stage or ends the round, and then the cells
				// belong to the next board, so the check is skipped.
				if (board.mStageCnt == stage && !board.isEnd)
					assertEquals(board.mTouchColor, board.mMas[id].status);
			}
			// After stages 1 to 9 the board waits for the next start press, with each cell showing
			// its own colour.
			if (stage < 10)
			{
				assertFalse(board.isPlaying);
				for (int id = 0; id < board.mMax; id++)
					assertEquals(board.mColors[id], board.mMas[id].status);
			}
			Thread.sleep(5);
		}

		// Stage 10 cleared: the clock stops and the result panel opens with the time.
		assertTrue(board.isEnd);
		board.draw(canvas);
		// After a last draw mNowTime holds the stopped clock; keeping it under 60000 ms keeps the
		// text in the 00:ss.mmm form, so 4321 ms reads "TIME 00:04.321".
		long time = board.mNowTime;
		assertTrue(time > 0 && time < 60000);
		// 400 ms of looper time lets the result panel appear.
		idle(400);
		assertEquals(View.VISIBLE, game.findViewById(R.id.linear_result).getVisibility());
		assertEquals(String.format("TIME 00:%02d.%03d", time / 1000, time % 1000),
				((TextView)game.findViewById(R.id.txt_result)).getText().toString());

		// Lifting a finger opens the ranking with that time.
		touch(MotionEvent.ACTION_DOWN, 0.5f, 0.5f);
		touch(MotionEvent.ACTION_UP, 0.5f, 0.5f);
		Intent result = Taps.assertStarted(game, ResultActivity.class, x, y);
		// The ranking receives the same milliseconds that the panel shows.
		assertEquals(time, result.getLongExtra("score", 0));
		assertTrue(game.isFinishing());
		// The one-second cap makes a thread that never stops fail the next assert rather than hang
		// the test.
		drawing.join(1000);
		assertFalse(drawing.isAlive());
		// Ends the surface as the display would, before the loop builds the next board's activity.
		for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks())
			callback.surfaceDestroyed(surface.getHolder());
	}

	/** A wrong cell is marked, blocks presses for 500 ms, then hides again. */
	private void miss()
	{
		// wrong is the first cell whose colour is not the target and right is the first cell whose
		// colour is.
		int wrong = 0, right = 0;
		while (board.mColors[wrong] == board.mTouchColor)
			wrong++;
		while (board.mColors[right] != board.mTouchColor)
			right++;
		tapCell(wrong);
		assertEquals(wrong, board.mFalseNo);
		board.draw(canvas);
		// While the miss shows, a press on a right cell leaves it at 4 instead of 5, so the press
		// is blocked.
		pressCell(MotionEvent.ACTION_DOWN, right);
		assertEquals(4, board.mMas[right].status);
		pressCell(MotionEvent.ACTION_UP, right);
		// After 500 ms of looper time mFalseNo returns to -1, and the wrong cell is back at 4.
		idle(500);
		assertEquals(-1, board.mFalseNo);
		assertEquals(4, board.mMas[wrong].status);
	}

	private void tapCell(int id)
	{
		pressCell(MotionEvent.ACTION_DOWN, id);
		// Between down and up a held cell is at status 5.
		assertEquals(5, board.mMas[id].status);
		pressCell(MotionEvent.ACTION_UP, id);
	}

	/** Touches cell id half a unit inside the corner where it is drawn. */
	private void pressCell(int action, int id)
	{
		// printX and printY are pixels; dividing by mSize and adding 0.5 gives units that touch
		// scales back, so printX = 2·mSize touches at 2.5·mSize.
		touch(action, board.mMas[id].printX / board.mSize + 0.5f, board.mMas[id].printY / board.mSize + 0.5f);
	}

	private void touch(int action, float unitX, float unitY)
	{
		long now = SystemClock.uptimeMillis();
		// The event goes through the activity's dispatch, as a real tap would; down time and event
		// time are the same.
		game.dispatchTouchEvent(MotionEvent.obtain(now, now, action, unitX * board.mSize, unitY * board.mSize, 0));
	}

	private static void idle(long millis)
	{
		// Moves Robolectric's main looper clock on and runs what was posted for that span; the
		// draw thread runs on real time.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}
}
