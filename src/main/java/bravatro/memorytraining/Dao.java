/*
 * Reads and writes the ten-slot score tables that DataBase creates, one table per size, where a
 * score of 0 marks an empty slot. updateRanking stores a new score and returns the ID of the slot
 * it used. getRanking takes that ID to report where the slot now sits among the sorted scores.
 */
package bravatro.memorytraining;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class Dao {

	/**
	 * Shared by every Dao instance and built only once, from the Context of the first Dao
	 * constructed.
	 */
	private static DataBase dbHelper = null;

	public Dao(Context c) {
		if(dbHelper==null)
			dbHelper=new DataBase(c);
	}

	public int updateRanking(int x,int y,long score){
		// When x and y differ, the Ranking5 table is used.
		if(x!=y)
			x = 5;
		SQLiteDatabase sqldb=null;
		Cursor cursor = null;
		try{
			sqldb =dbHelper.getReadableDatabase();
			// Empty slots sort first, then the highest score, so the row picked is a free slot if
			// there is one, otherwise the worst time. With all slots full and the worst at 30, a
			// score of 25 overwrites that row and returns its ID, while 40 returns -1.
			cursor=sqldb.query("Ranking"+x
					,new String[]{"ID","スコア"},
					null,null,null,null,
					"スコア IS 0 DESC, スコア DESC limit 1");

			cursor.moveToFirst();

			ContentValues contentValues = new ContentValues();

			if(cursor.getInt(1)!=0 && score>cursor.getInt(1))
				return -1;

			contentValues.put("スコア", score);
			sqldb.update("Ranking"+x,
					contentValues,"ID = ?", new String[] {cursor.getString(0)});
			return cursor.getInt(0);
		}
		finally{
			if(null != cursor)cursor.close();
			if(null != sqldb)sqldb.close();
		}
	}

	public long[] getRanking(int x,int y,int updateId){
		if(x!=y)
			x = 5;
		long[] ranking = new long[11];
		ranking[0] = -1;
		SQLiteDatabase sqldb=null;
		Cursor cursor = null;
		try{
			sqldb =dbHelper.getReadableDatabase();
			cursor=sqldb.query("Ranking"+x
					,new String[]{"ID","スコア"},
					null,null,null,null,
					"スコア IS 0 ASC, スコア");

			// Reads positions 0 to 9, relying on the ten seeded rows. ranking[0] stays -1 when
			// updateId is -1 or matches no row.
			for(int i = 0;i<10;++i){
				cursor.moveToPosition(i);
				ranking[i+1] = cursor.getLong(1);
				if(updateId==cursor.getInt(0))
					ranking[0] = i;
			}
		}
		finally{
			if(null != cursor)cursor.close();
			if(null != sqldb)sqldb.close();
		}
		return ranking;
	}

	public long getBestTime(int x,int y){
		if(x!=y)
			x = 5;
		long returnValue = 0;
		SQLiteDatabase sqldb=null;
		Cursor cursor = null;
		try{
			sqldb =dbHelper.getReadableDatabase();
			cursor=sqldb.query("Ranking"+x
					,new String[]{"スコア"},
					null,null,null,null,
					"スコア IS 0 ASC, スコア  limit 1");

			if(cursor.moveToFirst())
				returnValue = cursor.getLong(0);
		}
		finally{
			if(null != cursor)cursor.close();
			if(null != sqldb)sqldb.close();
		}
		return returnValue;
	}
}
