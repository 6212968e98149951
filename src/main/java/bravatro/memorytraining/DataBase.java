/*
 * Creates and versions the SQLite file Memory.db holding three ranking tables. Each table has two
 * columns and starts with ten rows, IDs 1 to 10, all with score 0. Dao reads these tables by name,
 * ranks by position 0 to 9 and treats a score of 0 as an empty slot. Every table must therefore
 * start with exactly these ten zero rows.
 */
package bravatro.memorytraining;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DataBase extends SQLiteOpenHelper{

	public DataBase(Context applicationContext) {
		// Version 4: a file stored at an older version is passed to onUpgrade instead of onCreate.
		super(applicationContext,"Memory.db", null, 4);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion){
		// Only Ranking5 is added here; any other tables already in the file are left as they are,
		// so their scores survive the upgrade.
		if(oldVersion<=3){
			db.execSQL("create table Ranking5("
					+" ID integer primary key,"
					+" スコア integer not null"
					+" );");
			// Ten zero rows give the empty slots that Dao.updateRanking fills and that
			// Dao.getRanking reads by position.
			db.execSQL("insert into Ranking5 (ID, スコア) values(1,0);");
			db.execSQL("insert into Ranking5 (ID, スコア) values(2,0);");
			db.execSQL("insert into Ranking5 (ID, スコア) values(3,0);");
			db.execSQL("insert into Ranking5 (ID, スコア) values(4,0);");
			db.execSQL("insert into Ranking5 (ID, スコア) values(5,0);");
			db.execSQL("insert into Ranking5 (ID, スコア) values(6,0);");
			db.execSQL("insert into Ranking5 (ID, スコア) values(7,0);");
			db.execSQL("insert into Ranking5 (ID, スコア) values(8,0);");
			db.execSQL("insert into Ranking5 (ID, スコア) values(9,0);");
			db.execSQL("insert into Ranking5 (ID, スコア) values(10,0);");
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db){
		// Runs only when the file has no tables yet and builds all three tables in one pass.
		try{
			db.execSQL("create table Ranking3("
					+" ID integer primary key,"
					+" スコア integer not null"
					+" );");
			// Ranking3 serves Dao calls with x = y = 3; its ten zero rows are the empty slots.
			db.execSQL("insert into Ranking3 (ID, スコア) values(1,0);");
			db.execSQL("insert into Ranking3 (ID, スコア) values(2,0);");
			db.execSQL("insert into Ranking3 (ID, スコア) values(3,0);");
			db.execSQL("insert into Ranking3 (ID, スコア) values(4,0);");
			db.execSQL("insert into Ranking3 (ID, スコア) values(5,0);");
			db.execSQL("insert into Ranking3 (ID, スコア) values(6,0);");
			db.execSQL("insert into Ranking3 (ID, スコア) values(7,0);");
			db.execSQL("insert into Ranking3 (ID, スコア) values(8,0);");
			db.execSQL("insert into Ranking3 (ID, スコア) values(9,0);");
			db.execSQL("insert into Ranking3 (ID, スコア) values(10,0);");

			// Ranking4 serves Dao calls with x = y = 4.
			db.execSQL("create table Ranking4("
					+" ID integer primary key,"
					+" スコア integer not null"
					+" );");
			db.execSQL("insert into Ranking4 (ID, スコア) values(1,0);");
			db.execSQL("insert into Ranking4 (ID, スコア) values(2,0);");
			db.execSQL("insert into Ranking4 (ID, スコア) values(3,0);");
			db.execSQL("insert into Ranking4 (ID, スコア) values(4,0);");
			db.execSQL("insert into Ranking4 (ID, スコア) values(5,0);");
			db.execSQL("insert into Ranking4 (ID, スコア) values(6,0);");
			db.execSQL("insert into Ranking4 (ID, スコア) values(7,0);");
			db.execSQL("insert into Ranking4 (ID, スコア) values(8,0);");
			db.execSQL("insert into Ranking4 (ID, スコア) values(9,0);");
			db.execSQL("insert into Ranking4 (ID, スコア) values(10,0);");

			// Ranking5 serves x = y = 5 and also every call whose x and y differ, since Dao
			// rewrites x to 5 in that case.
			db.execSQL("create table Ranking5("
					+" ID integer primary key,"
					+" スコア integer not null"
					+" );");
			db.execSQL("insert into Ranking5 (ID, スコア) values(1,0);");
			db.execSQL("insert into Ranking5 (ID, スコア) values(2,0);");
			db.execSQL("insert into Ranking5 (ID, スコア) values(3,0);");
			db.execSQL("insert into Ranking5 (ID, スコア) values(4,0);");
			db.execSQL("insert into Ranking5 (ID, スコア) values(5,0);");
			db.execSQL("insert into Ranking5 (ID, スコア) values(6,0);");
			db.execSQL("insert into Ranking5 (ID, スコア) values(7,0);");
			db.execSQL("insert into Ranking5 (ID, スコア) values(8,0);");
			db.execSQL("insert into Ranking5 (ID, スコア) values(9,0);");
			db.execSQL("insert into Ranking5 (ID, スコア) values(10,0);");
		}catch(SQLException e){
			Log.e("データベース", "えらーだよーーーーーーーーーーーーーーーー", e);
		}
	}
}
