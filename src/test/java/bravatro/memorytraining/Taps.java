package bravatro.memorytraining;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import java.lang.reflect.Field;

/** What the tests share: taps on a layout's labelled buttons, and a new install's database. */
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
}
