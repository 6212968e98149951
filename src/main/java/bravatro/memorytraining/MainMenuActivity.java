/*
 * Main menu that loads two banner ads, starts games by board size, opens each board's ranking and
 * handles exit. Larger boards are gated on stored best times: 3x4 needs a 3x3 best of at most 20
 * seconds and 4x4 needs a 3x4 best of at most 25 seconds, with a stored 0 treated as no record;
 * otherwise a lock dialog is shown. Back reveals an exit panel in the layout instead of leaving.
 */
package bravatro.memorytraining;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.metaps.Exchanger;

public class MainMenuActivity extends Activity
{
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		//Volume keys control the media stream
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		//Ads
		AdRequest adRequest = new AdRequest.Builder().build();
		AdView adView1 = (AdView)findViewById(R.id.adView);
		AdView adView2 = (AdView)findViewById(R.id.adViewExit);
		adView1.loadAd(adRequest);
		adView2.loadAd(adRequest);

		Exchanger.start(this, "YOUR_METAPS_APP_ID", false);
		System.gc();
	}
	
	//3x3
	public void onClick3x3(View v)
	{
		Intent i = new Intent(this, GameActivity.class);
		i.putExtra("x", 3);
		i.putExtra("y", 3);
		startActivity(i);
	}
	
	//3x4
	public void onClick3x4(View v)
	{
		Dao dao = new Dao(this);
		long time = dao.getBestTime(3, 3);
		
		// Times are milliseconds: a 3x3 best of 19800 opens 3x4, while 20001 or 0 shows dialog 1.
		if (time <= 20000 && time != 0)
		{
			Intent i = new Intent(this, GameActivity.class);
			i.putExtra("x", 3);
			i.putExtra("y", 4);
			startActivity(i);
		}
		else
		{
			showDialog(1);
		}
	}
	
	//4x4
	public void onClick4x4(View v)
	{
		Dao dao = new Dao(this);
		long time = dao.getBestTime(3, 4);
		
		if (time <= 25000 && time != 0)
		{
			Intent i = new Intent(this, GameActivity.class);
			i.putExtra("x", 4);
			i.putExtra("y", 4);
			startActivity(i);
		}
		else
		{
			showDialog(2);
		}
	}
	
	//Score
	public void onClickScore3x3(View v)
	{
		Intent i = new Intent(this, ResultActivity.class);
		i.putExtra("x", 3);
		i.putExtra("y", 3);
		// Score -1 tells ResultActivity to show the ranking only, without recording a run or
		// highlighting an entry.
		i.putExtra("score", (long)-1);
		startActivity(i);
	}
	
	public void onClickScore3x4(View v)
	{
		Intent i = new Intent(this, ResultActivity.class);
		i.putExtra("x", 3);
		i.putExtra("y", 4);
		i.putExtra("score", (long)-1);
		startActivity(i);
	}
	
	public void onClickScore4x4(View v)
	{
		Intent i = new Intent(this, ResultActivity.class);
		i.putExtra("x", 4);
		i.putExtra("y", 4);
		i.putExtra("score", (long)-1);
		startActivity(i);
	}

	//MetapsApp
	public void onClickApp(View view)
	{
		Exchanger.showFullScreen(this, null, false);
	}

	//Developer page
	public void onClickDev(View v)
	{
		Uri uri = Uri.parse("http://play.google.com/store/apps/developer?id=ExampleDeveloper");
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(intent);
	}

	//AlertDialog
	@Override
	public Dialog onCreateDialog(int id)
	{
		Dialog dialog = null;
		// Ids 1 and 2 match the locks in onClick3x4 and onClick4x4; any other id goes to the
		// default handler.
		switch(id)
		{
			//3x4 Lock
			case 1:
				dialog = new AlertDialog.Builder(this)
				.setTitle(getString(R.string.lock))
				.setMessage(getString(R.string.lock1))
				.setPositiveButton("OK",new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {}
				})
				.show();
				break;
			
			//4x4 Lock
			case 2:
				dialog = new AlertDialog.Builder(this)
				.setTitle(getString(R.string.lock))
				.setMessage(getString(R.string.lock2))
				.setPositiveButton("OK",new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {}
				})
				.show();
				break;
				
			default:
				dialog = super.onCreateDialog( id );
				break;
		}
		return dialog;
	}
	
	//Exit Dialog
	public void onClickClose(View v)
	{
		findViewById(R.id.lnr_exit).setVisibility(View.GONE);
	}

	public void onClickExit(View v)
	{
		finish();
	}

	@Override
	public void onBackPressed()
	{
		// Back does not finish the activity; onClickClose hides the panel again and onClickExit
		// finishes.
		findViewById(R.id.lnr_exit).setVisibility(View.VISIBLE);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Killing the process after the menu is destroyed means nothing held in memory carries
		// into the next launch.
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
