/*
 * Runs one memory game on a board of mX by mY cells drawn by GameSurfaceView. After a 3-2-1
 * countdown the surface thread starts and touches are unlocked. Each finger is tracked in a slot
 * table, so both its press and its release reach the same board cell or start button. The start
 * button picks a target color and hides every cell. Revealing mX correct cells clears a stage, a
 * wrong cell is shown briefly as a penalty, and after stage 10 the result panel opens; the next
 * touch then goes to ResultActivity.
 */
package bravatro.memorytraining;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class GameActivity extends Activity implements Animation.AnimationListener{
	protected GameSurfaceView mSurface;
	private ImageView mImgStartCnt;//メッセージ画像

	private LinearLayout mLinear;//終了画面レイアウト
	private TextView mTxtResult;

	private MediaPlayer mMediaClick;//効果音
	private MediaPlayer mMediaClear;//効果音
	private MediaPlayer mMediaMiss;//効果音

	/**
	 * One row per tracked finger, up to MAX: pointer ID (-1 means free) and what it pressed: a
	 * cell index, 50 for the start button, or -1 for nothing.
	 */
	private int mOnTouchId[][]
			= {{-1,0},{-1,0},{-1,0},{-1,0},{-1,0}
			,{-1,0},{-1,0},{-1,0},{-1,0},{-1,0}};

	private int mX;
	private int mY;
	private int mCnt = 0;
	private final int MAX = 10;

	private Animation[] mAnim = new Animation[2];

	private boolean isForeground=true;
	private int mStartCnt=3;
	/**
	 * Blocks all touches until the countdown ends.
	 */
	private boolean isLock=true;
	private final Handler handler = new Handler();

	/**
	 * Ticks once a second starting from mStartCnt = 3, showing 3, 2 and 1. On the fourth tick,
	 * with mStartCnt at 0, it hides the image, starts the surface thread and unlocks touch. Every
	 * tick plays the click sound, and ticks stop once the activity leaves the foreground.
	 */
	private final Runnable showMessageTask = new Runnable(){//スタートカウント文字処理

		@Override
		public void run() {
			if(isForeground){
				//文字表示
				soundEffect(0);
				mImgStartCnt.setImageResource(getImgRes(mStartCnt));

				if(mStartCnt>0){
					handler.postDelayed(showMessageTask,1000);
					mStartCnt--;
				}
				else{
					mImgStartCnt.setVisibility(View.GONE);
					mSurface.startThread();
					isLock = false;
				}
			}
		}

		private int getImgRes(int cnt){
			return cnt==3? R.drawable.cnt3:
				cnt==2? R.drawable.cnt2:R.drawable.cnt1;
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_game);

		//AdMob
		AdRequest adRequest = new AdRequest.Builder().build();
		AdView adView = (AdView)findViewById(R.id.adView);
		adView.loadAd(adRequest);

		//音量を調節するハードキーが押下されたときに
		//ゲーム中の音量を変更する
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		mImgStartCnt=(ImageView)findViewById(R.id.img_startCnt);

		mX=getIntent().getIntExtra("x", 3);
		mY=getIntent().getIntExtra("y",3);
		//サーフェイスビュー
		Display disp = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		int width = disp.getWidth();
		int height = disp.getHeight();

		//音源の準備をする
		mMediaClick = MediaPlayer.create(this, R.raw.click);
		mMediaClear = MediaPlayer.create(this, R.raw.clear);
		mMediaMiss = MediaPlayer.create(this, R.raw.miss);


		mSurface=new GameSurfaceView(this,
				(SurfaceView)findViewById(R.id.surface_game),width/12f,height,mX,mY);

		//終了時アニメーション準備

		mAnim[0] = AnimationUtils.loadAnimation(this, R.anim.open_status);
		mAnim[1] = AnimationUtils.loadAnimation(this, R.anim.close_status);
		mAnim[0].setAnimationListener(this);
		mAnim[1].setAnimationListener(this);

		mLinear=(LinearLayout)findViewById(R.id.linear_result);
		mTxtResult=(TextView)findViewById(R.id.txt_result);

		// Running the close animation first keeps the result panel hidden, since its end sets the
		// panel to GONE.
		mLinear.startAnimation(mAnim[1]);

		//カウントダウンスタート
		handler.postDelayed(showMessageTask,500);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(isLock)
			return true;

		final int action = event.getAction();
		// Index of the finger that changed, so presses and releases of several fingers are matched
		// by pointer ID.
		final int index = (action & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT;
		final int eventID = event.getPointerId(index);
		int x = (int)(event.getX(index)/mSurface.mSize);
		// Positions become whole units of mSurface.mSize; vertically, units 2 to 13 are the board
		// and 14 to 16 the start button.
		int y = (int)(event.getY(index)/mSurface.mSize);

		switch (action & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_POINTER_DOWN:
			// No new press is accepted while a wrong cell is still being shown.
			if(mSurface.mFalseNo!=-1)
				break;
			int i;
			for(i=0;i<MAX;i++)
				if(mOnTouchId[i][0]==-1)
					break;
			if(i==MAX)
				break;
			mOnTouchId[i][0]=eventID;
			if(y>=2&&y<14){
				int masX,masY;
				// Board rows 2 to 13 span 12 units, split into mX columns and mY rows. With mX = 3,
				// x = 9 gives column 9*3/12 = 2.
				masX=x*mX/12;
				masY=(y-2)*mY/12;
				mOnTouchId[i][1]=masY*mX+masX;
				// A press acts at once and the release acts again on the same cell, so a white
				// cell turns black on press and is revealed on release.
				onClickMas(mOnTouchId[i][1]);
			}
			//スタートボタンの動作
			else if(!mSurface.isPlaying&&y>=14&&y<17){
				onClickStart();
				mOnTouchId[i][1] = 50;
			}
			else
				mOnTouchId[i][1] = -1;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
		case MotionEvent.ACTION_CANCEL:
			// Once the result panel has finished opening, any release leaves for ResultActivity
			// with the grid size and elapsed time.
			if(isResult){
				Intent intent = new Intent(GameActivity.this, ResultActivity.class);
				intent.putExtra("x",mX);
				intent.putExtra("y",mY);
				intent.putExtra("score",mSurface.mNowTime);
				startActivity(intent);
				finish();
				break;
			}
			for(i=0;i<MAX;i++)
				if(mOnTouchId[i][0]==eventID)
					break;
			if(i==MAX)
				break;

			//指を離したとき、押した位置に応じて処理する
			if(mOnTouchId[i][1]==50)
				onClickStart();
			else if(mOnTouchId[i][1]!=-1)
				onClickMas(mOnTouchId[i][1]);

			mOnTouchId[i][0]=-1;
			break;
		}
		return true;
	}

	private void onClickMas(int id){
		// Status 4 is a hidden white cell and 5 a pressed black one. Any other status is a
		// revealed color and is ignored here, so a found cell cannot be counted twice.
		switch(mSurface.mMas[id].status){
		case 4://白を押したら
			mSurface.mMas[id].status=5;//黒にする
			break;
		case 5:
			mSurface.mMas[id].status=mSurface.mMas[id].color;//次黒を押したタッチカウントに応じた色に戻す
			if(mSurface.mColors[id]==mSurface.mTouchColor){
				if(++mCnt==mX){
					soundEffect(1);
					// Clearing the tenth stage ends the game: the result panel opens and mStageCnt
					// stays at 10.
					if(mSurface.mStageCnt==10){//ゲームクリアしたら
						mSurface.isEnd=true;
						mLinear.startAnimation(mAnim[0]);
						break;
					}
					mSurface.mStageCnt++;
					mCnt=0;
					mSurface.shuffleColor();
					// Leaving the playing state lets the start button be used for the next stage.
					mSurface.isPlaying=false;
				}
				else//音
					soundEffect(0);
			}
			else{
				// The wrong cell keeps its color for 500 ms until penalty hides it. All finger
				// slots are freed and every other pressed cell goes back to 4, so releases already
				// pending find no slot and do nothing.
				soundEffect(2);
				mSurface.mFalseNo=id;
				handler.postDelayed(penalty,500);

				int i;
				for(i=0;i<MAX;i++)
					mOnTouchId[i][0]=-1;
				for(i=0;i<mSurface.mMax;i++)
					if(mSurface.mMas[i].status==5)
						mSurface.mMas[i].status=4;
			}
			break;
		}
	}

	private void onClickStart(){
		Log.d("aa","aa");
		// A press sets status 1 and picks a target color index from 0 to mY-1. The matching
		// release, seeing status 1, hides every cell and starts play.
		if(mSurface.mBtnStatus==0){
			soundEffect(0);
			mSurface.mBtnStatus=1;
			mSurface.mTouchColor=(int)(Math.random()*mY);
		}
		else{
			mSurface.mBtnStatus=0;
			for(Mas mas:mSurface.mMas)
				mas.status=4;
			mSurface.isPlaying=true;
		}
	}

	/**
	 * Id 0 is click, 1 clear and 2 miss; seeking to 0 replays a sound from its start even while it
	 * is still playing, and errors are only printed.
	 */
	public void soundEffect(int id){//音を鳴らす
		switch(id){
		case 0:
			try {
				mMediaClick.seekTo(0);
				mMediaClick.start();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 1:
			try {
				mMediaClear.seekTo(0);
				mMediaClear.start();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 2:
			try {
				mMediaMiss.seekTo(0);
				mMediaMiss.start();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
	}
	private final Runnable penalty = new Runnable(){
		@Override
		public void run() {
			// Hides the wrongly revealed cell and lets presses through again.
			mSurface.mMas[mSurface.mFalseNo].status=4;
			mSurface.mFalseNo=-1;
		}
	};

	@Override
	protected void onPause() {
		super.onPause();
		// Leaving the screen ends the session, and clearing isForeground stops any pending
		// countdown tick.
		finish();
		isForeground=false;
	}
	@Override
	public void onDestroy(){
		super.onDestroy();
		if(mMediaClick!=null) mMediaClick.release();
		if(mMediaClear!=null) mMediaClear.release();
		if(mMediaMiss!=null) mMediaMiss.release();
		Thread.interrupted();
		isForeground = false;
	}

	//アニメーション関係メソッド
	@Override
	public void onAnimationStart(Animation animation) {
		if(animation==mAnim[0]){
			mLinear.setVisibility(View.VISIBLE);
			mTxtResult.setText("TIME "+mSurface.mSimpleDateFormat.format(mSurface.mNowTime));
		}
	}
	@Override
	public void onAnimationRepeat(Animation animation){}

	private boolean isResult;
	@Override
	public void onAnimationEnd(Animation animation) {
		if(animation==mAnim[0]){
			mLinear.setVisibility(View.VISIBLE);
			// From here on, a release opens ResultActivity.
			isResult=true;
		}
		else
			mLinear.setVisibility(View.GONE);
	}
	public void onClickBanner(View v) {
		Uri uri = Uri.parse("market://details?id=bravatro.eitangopuzzle");
		Intent i = new Intent(Intent.ACTION_VIEW,uri);
		this.startActivity(i);
	}
}
