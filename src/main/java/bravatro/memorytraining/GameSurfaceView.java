/*
 * Runs a colour-grid memory game, drawn onto the holder of a SurfaceView passed in, from a
 * background thread. The constructor sizes the board from x and y, creates one Mas per cell in
 * row-major order, picks a colour array by board shape and shuffles it into the cells.
 * surfaceCreated then loads and scales every bitmap, and startThread begins the loop in run, which
 * calls draw until mThread becomes null; draw needs those bitmaps, so startThread must come after
 * surface creation. The public fields (cell status, mTouchColor, mFalseNo, isPlaying, isEnd,
 * mBtnStatus, mStageCnt) are read on the render thread every frame.
 */
package bravatro.memorytraining;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class GameSurfaceView extends SurfaceView implements SurfaceHolder.Callback, Runnable
{
	private Context mContext;
	private SurfaceHolder mSurfaceHolder;
	public boolean isPlaying;

	/**
	 * Volatile because the loop in run polls it while surfaceDestroyed (UI thread) and draw clear
	 * it; clearing it is the only way the loop ends.
	 */
	public volatile Thread mThread;
	private long mStartTime;
	public long mNowTime;
	public boolean isEnd;

	private Resources mRes;
	private Paint mImgPaint = new Paint();
	private Paint mTxtPaint = new Paint();

	private Bitmap mImgBackground;

	/**
	 * Colour indices, one per cell after shuffling; each value also indexes mImgMasColor, so it
	 * must lie in 0..6, and the array needs at least mMax entries.
	 */
	public int mColors[];
	public int mTouchColor = 0;

	public int mStageCnt = 1;
	public Mas[] mMas;
	private int mX, mY;
	private Bitmap mImgMasColor[] = new Bitmap[7];

	private Bitmap mImgBtnStart[] = new Bitmap[2];
	private Bitmap mImgTouchColor[] = new Bitmap[4];

	public int mBtnStatus = 0;
	private int mHeight;
	public int mMax;
	private String mStrBestTime;
	public int mFalseNo = -1;
	public float mSize;

	public SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("mm:ss.SSS");

	public GameSurfaceView(Context context, SurfaceView surface, float size, int height, int x, int y)
	{
		super(context);
		mContext = context;
		mRes = mContext.getResources();

		mSize = size;
		mHeight = height;
		mX = x;
		mY = y;
		mMax = mX * mY;
		mMas = new Mas[mMax];

		if (mX == 3 && mY == 3)
		{
			mColors = getResources().getIntArray(R.array.color3x3);
		}
		else if (mX == 3)
		{
			mColors = getResources().getIntArray(R.array.color3x4);
		}
		else
		{
			mColors = getResources().getIntArray(R.array.color4x4);
		}

		// Times are durations, so they are formatted in UTC, free of the device's zone offset.
		mSimpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		// The best time is read and formatted only here, so a record set while this view lives is
		// not reflected in the header.
		Dao dao = new Dao(context);
		mStrBestTime = mSimpleDateFormat.format(dao.getBestTime(mX, mY));

		mTxtPaint.setTextSize(mSize * 0.8f);
		mTxtPaint.setColor(Color.WHITE);
		mTxtPaint.setAntiAlias(true);

		for (int tempY = 0; tempY < mY; tempY++)
		{
			for (int tempX = 0; tempX < mX; tempX++)
			{
				// X spreads the 12*mSize width evenly (3 columns sit at 0, 4 and 8 times mSize).
				// The Y term divides integers inside the parentheses and adds 2 to clear the
				// header, so row 3 of a 4-row board sits at (36/4+2)*mSize = 11*mSize.
				mMas[tempX + (mX * tempY)] = new Mas((mSize * tempX * 12 / mX) , (mSize * (tempY * 12 / mY + 2)));
			}
		}

		shuffleColor();

		setFocusable(true);

		mSurfaceHolder = surface.getHolder();
		mSurfaceHolder.addCallback(this);
	}

	public void shuffleColor()
	{
		// Walks down from the last index, swapping each slot i with a slot r in 0..i-1 from
		// Math.random()*i truncated; only the first mMax entries are moved.
		for (int i = mMax - 1; i > 0; i--)
		{
			int r = (int) (Math.random() * i);
			int num = mColors[i];
			mColors[i] = mColors[r];
			mColors[r] = num;
		}

		for (int i = 0; i < mMax; i++)
		{
			mMas[i].color = mMas[i].status = mColors[i];
		}
	}


	@Override
	public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height)
	{
	}

	@Override
	public void surfaceCreated(SurfaceHolder surfaceHolder)
	{
		loadBitmap();
	}

	private void loadBitmap()
	{
		Canvas canvas = null;
		
		// Stretched to 12*mSize by the full height and painted at once, so the surface shows it
		// before startThread runs the loop.
		mImgBackground = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(mRes, R.drawable.background), (int)(mSize * 12), mHeight, true);

		try
		{

			canvas = mSurfaceHolder.lockCanvas();
			if(canvas != null)
			{
				canvas.drawBitmap(mImgBackground, 0, 0, mImgPaint);
			}

		}
		finally
		{
			if(canvas != null)
			{
				mSurfaceHolder.unlockCanvasAndPost(canvas);
			}
		}

		mImgBtnStart[0] = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(mRes, R.drawable.btn_start1), (int)(mSize * 12), (int)(mSize * 3), true);
		mImgBtnStart[1] = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(mRes, R.drawable.btn_start2), (int)(mSize * 12), (int)(mSize * 3), true);

		// 12 / mX is integer division, so a cell is 4*mSize wide on 3 columns and 3*mSize on 4,
		// matching the spacing set in the constructor.
		mImgMasColor[0] = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(mRes, R.drawable.mas_blue), (int)(mSize * (12 / mX)), (int)(mSize * (12 / mY)), true);
		mImgMasColor[1] = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(mRes, R.drawable.mas_yellow), (int)(mSize * (12 / mX)), (int)(mSize * (12 / mY)), true);
		mImgMasColor[2] = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(mRes, R.drawable.mas_red), (int)(mSize * (12 / mX)), (int)(mSize * (12 / mY)), true);
		mImgMasColor[3] = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(mRes, R.drawable.mas_green), (int)(mSize * (12 / mX)), (int)(mSize * (12 / mY)), true);

		mImgMasColor[4] = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(mRes, R.drawable.mas_gray), (int)(mSize * (12 / mX)), (int)(mSize * (12 / mY)), true);
		mImgMasColor[5] = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(mRes, R.drawable.mas_gray2), (int)(mSize * (12 / mX)), (int)(mSize * (12 / mY)), true);
		
		mImgMasColor[6] = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(mRes, R.drawable.mas_false), (int)(mSize * (12 / mX)), (int)(mSize * (12 / mY)), true);

		mImgTouchColor[0] = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(mRes, R.drawable.mas_blue), (int)(mSize * 2), (int)(mSize * 2), true);
		mImgTouchColor[1] = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(mRes, R.drawable.mas_yellow), (int)(mSize * 2), (int)(mSize * 2), true);
		mImgTouchColor[2] = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(mRes, R.drawable.mas_red), (int)(mSize * 2), (int)(mSize * 2), true);
		mImgTouchColor[3] = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(mRes, R.drawable.mas_green), (int)(mSize * 2), (int)(mSize * 2), true);

	}

	public void startThread()
	{
		mThread = new Thread(this);
		mThread.start();
	}


	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceHolder)
	{
		mThread = null;
	}

	@Override
	public void run()
	{
		Canvas canvas = null;

		mStartTime = System.currentTimeMillis();
		while(mThread != null)
		{
			try
			{

				canvas = mSurfaceHolder.lockCanvas();
				if(canvas != null)
				{
					draw(canvas);
				}

			}
			finally
			{
				if(canvas != null)
				{
					mSurfaceHolder.unlockCanvasAndPost(canvas);
				}
			}
		}
	}

	@Override
	public void draw(Canvas canvas)
	{
		canvas.drawBitmap(mImgBackground, 0, 0, mImgPaint);

		mTxtPaint.setTextSize(mSize * 0.8f);

		canvas.drawText("BEST TIME", mSize * 0.0f, mSize * 0.8f, mTxtPaint);
		canvas.drawText(mStrBestTime, mSize * 0.1f, mSize * 1.8f, mTxtPaint);

		if (isEnd)
		{
			// Clearing mThread lets run exit after posting this frame; mNowTime keeps its last
			// value, so the shown time freezes.
			mThread = null;
		}
		else
		{
			mNowTime = System.currentTimeMillis() - mStartTime;
		}
		// The long is taken as milliseconds, e.g. 83456 formats as 01:23.456.
		String strTime = mSimpleDateFormat.format(mNowTime);

		canvas.drawText("TIME", mSize * 9.0f, mSize * 0.8f, mTxtPaint);
		canvas.drawText(strTime, mSize * 8.2f, mSize * 1.8f, mTxtPaint);

		mTxtPaint.setColor(Color.BLACK);
		mTxtPaint.setTextSize(mSize * 2.0f);
		// The stage number is drawn twice, black shifted 0.05*mSize right and down, then red on
		// top as a shadow; each is centred by subtracting half its measured width.
		canvas.drawText("" +  mStageCnt, mSize * 6.05f - (mTxtPaint.measureText("" +  mStageCnt) * 0.5f), mSize * (1.8f + 0.05f), mTxtPaint);
		mTxtPaint.setColor(0xFFE60012);
		canvas.drawText("" +  mStageCnt, mSize * 6.0f - (mTxtPaint.measureText("" +  mStageCnt) * 0.5f), mSize * 1.8f, mTxtPaint);
		// The paint is shared, so colour returns to white here and size to 0.8*mSize at the top of
		// draw, ready for the next frame's header.
		mTxtPaint.setColor(Color.WHITE);

		for (int i=0; i<mMax; i++)
		{
			canvas.drawBitmap(mImgMasColor[mMas[i].status], mMas[i].printX, mMas[i].printY, mImgPaint);
		}
		
		// Drawn after the grid so the false marker covers that cell; when not -1, mFalseNo must be
		// a valid cell index.
		if (mFalseNo != -1)
		{
			canvas.drawBitmap(mImgMasColor[6], mMas[mFalseNo].printX, mMas[mFalseNo].printY, mImgPaint);
		}

		if(isPlaying)
		{
			canvas.drawBitmap(mImgTouchColor[mTouchColor], mSize * 2.0f, mSize * 14.3f, mImgPaint);
			canvas.drawText("Touch!", mSize * 4.0f, mSize * 16.0f, mTxtPaint);
		}
		else
		{
			canvas.drawBitmap(mImgBtnStart[mBtnStatus], 0, mSize * 14.1f, mImgPaint);
		}
	}
}
