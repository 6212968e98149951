/*
 * Checks the tables that DataBase builds under Robolectric, both on a new install and when it
 * opens a database left at schema version 3. Each check sums up a table with rows, so a lost or
 * extra row or a changed score shows as a different string.
 */
package bravatro.memorytraining;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataBaseTest
{
	private final Context context = RuntimeEnvironment.getApplication();

	/** A new install has the three tables with ten empty rows each. */
	@Test
	public void newInstallHasThreeEmptyTables()
	{
		SQLiteDatabase db = new DataBase(context).getReadableDatabase();
		for (String table : new String[] {"Ranking3", "Ranking4", "Ranking5"})
			assertEquals(table, "10 0", rows(db, table));
		db.close();
	}

	/** A database at schema 3 gains Ranking5 and keeps its scores. */
	@Test
	public void schema3GainsRanking5()
	{
		// Builds the old database under the file name the test expects DataBase to open, so that
		// opening the helper upgrades from version 3 instead of creating the tables from scratch.
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("Memory.db"), null);
		for (String table : new String[] {"Ranking3", "Ranking4"})
		{
			old.execSQL("create table " + table + " (ID integer primary key, スコア integer not null)");
			for (int id = 1; id <= 10; id++)
				old.execSQL("insert into " + table + " (ID, スコア) values (?, ?)", new Object[] {id, id == 1 ? 17000 : 0});
		}
		old.setVersion(3);
		old.close();

		SQLiteDatabase db = new DataBase(context).getReadableDatabase();
		assertEquals("10 17000", rows(db, "Ranking3"));
		assertEquals("10 17000", rows(db, "Ranking4"));
		assertEquals("10 0", rows(db, "Ranking5"));
		// The helper must leave the file at version 4 once its upgrade has run.
		assertEquals(4, db.getVersion());
		db.close();
	}

	/** The row count and the sum of scores. */
	private static String rows(SQLiteDatabase db, String table)
	{
		Cursor cursor = db.rawQuery("select count(*), sum(スコア) from " + table, null);
		cursor.moveToFirst();
		// The count and the sum are joined by a space: ten rows of 0 give "10 0".
		String rows = cursor.getInt(0) + " " + cursor.getLong(1);
		cursor.close();
		return rows;
	}
}
