package bravatro.memorytraining;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import java.lang.reflect.Field;
import java.util.List;
import java.util.TimeZone;

import org.junit.rules.ExternalResource;
import org.junit.rules.TestRule;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * What the tests share: taps on a layout's labelled buttons and on Back, the checks of what a tap
 * opens, a new install's database, and a device zone that is half an hour off.
 */
final class Taps
{
	private Taps() {}

	/** Taps the button labelled text, as a player would, so that its android:onClick binding runs. */
	static void tap(Activity activity, String text)
	{
		Button button = find(activity.getWindow().getDecorView(), text);
		if (button == null)
			throw new AssertionError("no button " + text);
		button.performClick();
	}

	/** Presses and releases Back. */
	static void back(Activity activity)
	{
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	/** Checks that from started target on board x by y, and hands back the intent. */
	static Intent assertStarted(Activity from, Class<?> target, int x, int y)
	{
		Intent started = shadowOf(from).getNextStartedActivity();
		assertEquals(target.getName(), started.getComponent().getClassName());
		assertEquals(x, started.getIntExtra("x", 0));
		assertEquals(y, started.getIntExtra("y", 0));
		return started;
	}

	/** Checks that the latest dialog shows with this title and message, and hands it back. */
	static AlertDialog assertDialog(Activity activity, int title, int message)
	{
		AlertDialog dialog = (AlertDialog)ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(activity.getString(title), shadowOf(dialog).getTitle().toString());
		assertEquals(activity.getString(message), shadowOf(dialog).getMessage().toString());
		return dialog;
	}

	/** The message of the latest log line under tag. */
	static String last(String tag)
	{
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(tag);
		return logs.get(logs.size() - 1).msg;
	}

	private static Button find(View view, String text)
	{
		if (view instanceof Button && text.contentEquals(((Button)view).getText()))
			return (Button)view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup)view).getChildCount(); i++)
			{
				Button found = find(((ViewGroup)view).getChildAt(i), text);
				if (found != null)
					return found;
			}
		return null;
	}

	/**
	 * Dao keeps its helper in a static field that outlives one test's application; dropping it lets
	 * the next Dao open this test's own, new database.
	 */
	static void freshDatabase() throws Exception
	{
		Field helper = Dao.class.getDeclaredField("dbHelper");
		helper.setAccessible(true);
		helper.set(null, null);
	}

	/** Runs each test in +5:30 and restores the zone after: times are durations, so their minutes must not move. */
	static TestRule halfHourZone()
	{
		return new ExternalResource()
		{
			private final TimeZone saved = TimeZone.getDefault();

			@Override
			protected void before()
			{
				TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
			}

			@Override
			protected void after()
			{
				TimeZone.setDefault(saved);
			}
		};
	}
}
