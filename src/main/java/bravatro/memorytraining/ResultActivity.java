/*
 * Shows the result for one board size, reached with extras x, y and score. With a real score it
 * writes the run into the ranking and highlights the new entry; with score -1 it only shows the
 * stored top ten. It also plays a sound, loads a banner ad and offers sharing, online leaderboard
 * upload and retry. When a run first beats the 3x3 or 3x4 unlock time, a store review request is
 * shown once on retry or back.
 */
package bravatro.memorytraining;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.metaps.Exchanger;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

import jp.co.cayto.appc.sdk.android.AppC;

public class ResultActivity extends Activity
{
	private int mX;
	private int mY;
	/**
	 * Set when this 3x3 run first beats 20 seconds; onClickRetry or the back key consumes it to
	 * show dialog 0 once.
	 */
	private boolean flgReviews;
	/**
	 * The 3x4 counterpart at 25 seconds; only the back key consumes it, showing dialog 1.
	 */
	private boolean flgReviews2;
	private long mScore;
	
	private SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("mm:ss.SSS"); 
	private AppC mAppC;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_result);
		// Times are durations, so they are formatted in UTC, free of the device's zone offset.
		mSimpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		
		//Ads
		AdRequest adRequest = new AdRequest.Builder().build();
		AdView adView = (AdView)findViewById(R.id.adView);
		adView.loadAd(adRequest);
		
		//Volume keys control the media stream
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		//SE
		soundEffect();
		
		mAppC = new AppC(this);
		
		Intent i = getIntent();
		mX = i.getIntExtra( "x", 3);
		mY = i.getIntExtra( "y", 3);
		// Milliseconds; the defaults 3, 3 and 0 apply when an extra is absent.
		mScore = i.getLongExtra( "score", 0);
		
		((TextView)findViewById(R.id.txt_title1)).setText(""+mX);
		((TextView)findViewById(R.id.txt_title2)).setText(""+mY);
		((TextView)findViewById(R.id.txt_title2_1)).setText(""+mX);
		((TextView)findViewById(R.id.txt_title2_2)).setText(""+mY);
		
		Dao dao = new Dao(this);
		
		// Read before setupRanking writes this run, so it is the previous best: a 3x3 run of 19500
		// with a stored 23000 sets flgReviews, while a stored 18000 does not.
		long bestTime = dao.getBestTime(mX, mY);
		
		//Ask for a review when 3x3 is cleared within 20 seconds and the stored best time is over 20 seconds
		if (mScore > 0 && mScore <= 20000 && bestTime > 20000 && mX == 3 && mY == 3)
		{
			flgReviews = true;
		}
		//Ask for a review when 3x4 is cleared within 25 seconds and the stored best time is over 25 seconds
		else if (mScore > 0 && mScore <= 25000 && bestTime > 25000 && mX == 3 && mY == 4)
		{
			flgReviews2 = true;
		}
		
		//Update the ranking
		setupRanking();

		// A view-only visit (-1) hides retry; a played run hides the btn_app view instead.
		findViewById(mScore == -1 ? R.id.btn_retry : R.id.btn_app).setVisibility(View.GONE);
	}
	
	private void setupRanking()
	{
		Dao dao = new Dao(this);
		
		int updateid;
		//-1 means no new ranking entry to highlight
		if(mScore == -1)
		{
			updateid = -1;
		}
		else
		{
			// The returned value is passed to getRanking, which reports the row to highlight in
			// ranking[0].
			updateid = dao.updateRanking(mX, mY, mScore);
		}
		
		// ranking[0] is the index of the entry to highlight, or -1 for none; ranking[1..10] holds
		// the ten times. The array must therefore have at least 11 entries.
		long[] ranking = dao.getRanking(mX, mY, updateid);
		
		TextView[] txtFrame = new TextView[10];
		
		txtFrame[0] = (TextView)findViewById(R.id.txt_time1);
		txtFrame[1] = (TextView)findViewById(R.id.txt_time2);
		txtFrame[2] = (TextView)findViewById(R.id.txt_time3);
		txtFrame[3] = (TextView)findViewById(R.id.txt_time4);
		txtFrame[4] = (TextView)findViewById(R.id.txt_time5);
		txtFrame[5] = (TextView)findViewById(R.id.txt_time6);
		txtFrame[6] = (TextView)findViewById(R.id.txt_time7);
		txtFrame[7] = (TextView)findViewById(R.id.txt_time8);
		txtFrame[8] = (TextView)findViewById(R.id.txt_time9);
		txtFrame[9] = (TextView)findViewById(R.id.txt_time10);
		
		for (int i=0; i<10; i++)
		{
			// Each slot shows a millisecond time as mm:ss.SSS, so an empty slot holding 0 reads
			// 00:00.000.
			txtFrame[i].setText(mSimpleDateFormat.format(ranking[i+1]));
		}
		
		// A highlighted index i turns txt_time(i+1) red and shows and colours the matching line
		// and rank label, e.g. 2 marks txt_time3, txt_line3 and txt_3; the index must be 0..9 to
		// fit txtFrame.
		if ((int)ranking[0] != -1)
		{
			txtFrame[(int)ranking[0]].setTextColor( 0xFFE60012 );
			switch((int)ranking[0])
			{
				case 0:
					findViewById(R.id.txt_line1).setVisibility(View.VISIBLE);
					((TextView)findViewById(R.id.txt_1)).setTextColor( 0xFFE60012 );
					break;
				case 1:
					findViewById(R.id.txt_line2).setVisibility(View.VISIBLE);
					((TextView)findViewById(R.id.txt_2)).setTextColor( 0xFFE60012 );
					break;
				case 2:
					findViewById(R.id.txt_line3).setVisibility(View.VISIBLE);
					((TextView)findViewById(R.id.txt_3)).setTextColor( 0xFFE60012 );
					break;
				case 3:
					findViewById(R.id.txt_line4).setVisibility(View.VISIBLE);
					((TextView)findViewById(R.id.txt_4)).setTextColor( 0xFFE60012 );
					break;
				case 4:
					findViewById(R.id.txt_line5).setVisibility(View.VISIBLE);
					((TextView)findViewById(R.id.txt_5)).setTextColor( 0xFFE60012 );
					break;
				case 5:
					findViewById(R.id.txt_line6).setVisibility(View.VISIBLE);
					((TextView)findViewById(R.id.txt_6)).setTextColor( 0xFFE60012 );
					break;
				case 6:
					findViewById(R.id.txt_line7).setVisibility(View.VISIBLE);
					((TextView)findViewById(R.id.txt_7)).setTextColor( 0xFFE60012 );
					break;
				case 7:
					findViewById(R.id.txt_line8).setVisibility(View.VISIBLE);
					((TextView)findViewById(R.id.txt_8)).setTextColor( 0xFFE60012 );
					break;
				case 8:
					findViewById(R.id.txt_line9).setVisibility(View.VISIBLE);
					((TextView)findViewById(R.id.txt_9)).setTextColor( 0xFFE60012 );
					break;
				case 9:
					findViewById(R.id.txt_line10).setVisibility(View.VISIBLE);
					((TextView)findViewById(R.id.txt_10)).setTextColor( 0xFFE60012 );
					break;
				
				default:
					break;
			}
		}
	}

    //Send best times to the online ranking
	public void onClickNetRank(View v)
	{
		// Each board's best is sent only if positive, between Gamers.start and callGamersActivity;
		// milliseconds become seconds, e.g. 18342 gives 18.342f.
		mAppC.Gamers.start();
		
		Dao dao = new Dao(this);
		float bestTime = (float)dao.getBestTime(3, 3) / 1000;
		if (bestTime > 0)
		{
			mAppC.Gamers.setLeaderBoard(24, bestTime);	//3x3
		}
		
		bestTime = (float)dao.getBestTime(3, 4) / 1000;
		if (bestTime > 0)
		{
			mAppC.Gamers.setLeaderBoard(25, bestTime);	//3x4
		}
		
		bestTime = (float)dao.getBestTime(4, 4) / 1000;
		if (bestTime > 0)
		{
			mAppC.Gamers.setLeaderBoard(26, bestTime);	//4x4
		}
		
		mAppC.Gamers.callGamersActivity();
	}
	
	//Retry
	public void onClickRetry(View v)
	{
		// The first retry after a qualifying run shows the review dialog and clears the flag, so
		// only the next tap restarts.
		if (flgReviews)
		{
			flgReviews = false;
			
			//Review
			showDialog( 0 );
		}
		else
		{
			Intent i = new Intent(this, GameActivity.class);
			i.putExtra("x", mX);
			i.putExtra("y", mY);
			startActivity(i);
			System.gc();
			// Finishing here after starting the new game means back from that game does not land
			// on this screen.
			finish();
		}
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
	
	@Override
	protected Dialog onCreateDialog( int id )
	{
		Dialog dialog = null;
		// Ids 0 and 1 match flgReviews and flgReviews2; both open the store page on the positive
		// button and do nothing on the negative; other ids return null.
		switch( id )
		{
			case 0:
				dialog = new AlertDialog.Builder(this)
					.setIcon(R.drawable.ic_launcher)
					.setTitle(getString(R.string.clear1))
					.setMessage(getString(R.string.review1))
					.setPositiveButton(getString(R.string.reviewBtn), new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int whichButton)
						{
							String URL = "https://play.google.com/store/apps/details?id=bravatro.memorytraining";
							Uri uri = Uri.parse(URL);
							Intent i = new Intent(Intent.ACTION_VIEW, uri);
							startActivity(i);
						}
					})
					.setNegativeButton(getString(R.string.noBtn), new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int whichButton) {}
					})
					.show();
				break;
				
			case 1:
				dialog = new AlertDialog.Builder(this)
					.setIcon(R.drawable.ic_launcher)
					.setTitle(getString(R.string.clear2))
					.setMessage(getString(R.string.review2))
					.setPositiveButton(getString(R.string.reviewBtn), new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int whichButton)
						{
							String URL = "https://play.google.com/store/apps/details?id=bravatro.memorytraining";
							Uri uri = Uri.parse(URL);
							Intent i = new Intent(Intent.ACTION_VIEW, uri);
							startActivity(i);
						}
					})
					.setNegativeButton(getString(R.string.noBtn), new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int whichButton) {}
					})
					.show();
				break;
		}
		return dialog;
	}
	
	//SE
	public void soundEffect()
	{
		try
		{
			// MediaPlayer.create can return null; any exception is printed and the screen carries
			// on. The player releases itself when playback completes.
			MediaPlayer mediaPlayer = MediaPlayer.create(this, R.raw.result);
			mediaPlayer.seekTo(0);
			mediaPlayer.start();
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
			{
				public void onCompletion(MediaPlayer mp)
				{
					mp.release();
				}
			});
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public void onClickShare(View v)
	{
		try
		{
			String strMessage;

			// Score -1 shares the stored best for this board, otherwise this run's time; both
			// strings take x, y and the formatted time.
			if(mScore == -1)
			{
				strMessage = getString(R.string.tweetMsgHigh, mX, mY, mSimpleDateFormat.format(new Dao(this).getBestTime(mX, mY)));
			}
			else
			{
				strMessage = getString(R.string.tweetMsg, mX, mY, mSimpleDateFormat.format(mScore));
			}
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_TEXT, strMessage);
			startActivity(intent);

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			// Back is intercepted while a review flag is set: that press shows the dialog and
			// clears the flag, and a later press finishes.
			if (flgReviews)
			{
				flgReviews = false;
				showDialog(0);
			}
			//Review request for a fast 3x4 clear
			else if(flgReviews2)
			{
				flgReviews2 = false;
				showDialog(1);
			}
			else
			{
				System.gc();
				finish();
			}
		}
		return false;
	}
}
