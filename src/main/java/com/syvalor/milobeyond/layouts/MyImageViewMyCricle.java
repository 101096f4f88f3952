/*
 * Draws a square circular progress ring: a grey full-circle track, a gradient arc that grows
 * toward a percentage, and three centred text lines. onMeasure forces the view square and passes
 * the size through setupCanvas to reload, which builds the stroke and text paints, the ring bounds
 * and the gradient. setValue sets the target sweep and restarts the animation. Each onDraw then
 * widens the arc by up to 5 degrees and invalidates until the target is reached.
 * configPositionAndDirect sets the start angle and sweep direction used on the next draw.
 */
package com.syvalor.milobeyond.layouts;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class MyImageViewMyCricle extends View implements View.OnTouchListener {

	/**
	 * Start angles in degrees for Path.addArc, where 0 is three o'clock and angles grow clockwise,
	 * so -90 starts the ring at twelve o'clock.
	 */
	public static final int POSITION_1 = -90;
	public static final int POSITION_2 = 0;
	public static final int POSITION_3 = 90;
	public static final int POSITION_4 = 180;
	
	/**
	 * Multiplied into every sweep, so -1 draws the arcs counter-clockwise.
	 */
	public static final int DIRECT_FORWARD = 1;
	public static final int DIRECT_BACKWARD = -1;
	private int sizeViewW = 0;
	private int sizeViewH = 0;

	private Paint mTransparentPaintRemove = new Paint();
	private Paint mBgNone = new Paint();
	private Paint mCircle = new Paint();
	
	public int mCurrentPos = POSITION_1;
	public int mDirect = DIRECT_FORWARD;

	private Shader mShader = null;
	
	private int mColorStart=0xFF70B74D;
	private int mColorEnd=0xFFC7EF9B;
	
	private RadialGradient gradient;
	
	private Paint mPaintTextGreen = new Paint();
	private Paint mPaintTextDaily = new Paint();
	private Paint mPaintTextPersent = new Paint();

	private RectF mRectCircle;

	private Paint mPaintCircle = new Paint();
	
	private Paint	mPaintCircleNone = new Paint();
	
	/**
	 * Target sweep in degrees; valueChangeAngle is the sweep drawn so far and climbs toward it in
	 * onDraw.
	 */
	private float mAngleRotate = 0;

	private float valueChangeAngle = 0;
	
	private int mValue = 0;
	
	public MyImageViewMyCricle(Context context) {
		super(context);
		initPaint();
	}

	public MyImageViewMyCricle(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint();
	}

	public MyImageViewMyCricle(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaint();
	}
    public void setValue(int v){
    	mValue = v;
		// Integer division, so the target angle is whole degrees. For example, 33 gives 11880 /
		// 100 = 118. Before the first measure there is no circle yet; reload then builds the
		// gradient from this angle.
		mAngleRotate = mValue * 360 / 100;
		// Restarts the animation from an empty arc on every new value.
		valueChangeAngle = 0;
		
		if (mRectCircle != null) {
		// The gradient is centred at the ring's top middle, and its radius in pixels is the target
		// angle plus 1, which keeps the radius above zero when the value is 0.
		gradient = new RadialGradient(mRectCircle.centerX(),
				mRectCircle.top, mAngleRotate + 1, mColorStart, mColorEnd,
				Shader.TileMode.CLAMP);
		mPaintCircle.setShader(gradient);
		}
		this.invalidate();
    }

	private void initPaint() {

		mBgNone = new Paint();
		mBgNone.setColor(-1867046355);
		mBgNone.setAntiAlias(true);
		
		mTransparentPaintRemove = new Paint();
		mTransparentPaintRemove.setColor(-2022863);
		mTransparentPaintRemove.setAntiAlias(true);

		mCircle = new Paint();
		mCircle.setColor(-31744);
		mCircle.setAntiAlias(true);

		// onTouch returns false, so touches are not consumed here.
		setOnTouchListener(this);
	}

	public void redefinAnima() {
		
	}

	/**
	 * Runs on every measure pass, so all paints and bounds are rebuilt each time.
	 */
	private void setupCanvas(int width, int height) {
		sizeViewW = width;
		sizeViewH = height;
		reload();
	} 

    /**
     * Does not invalidate; the new start and direction show on the next redraw.
     */
    public void configPositionAndDirect(int pos, int direct){
    	mCurrentPos = pos;
    	mDirect = direct;
    }
	public void reload() {
		// Nothing is built until the first measure supplies a width.
		if (sizeViewW > 0) {
			// Integer arithmetic sets the ring diameter to 90% of the width; width 500 gives 450,
			// and a 10% stroke width of 45.
			float widthCircle = sizeViewW * 90 / 100;

			mPaintCircle = new Paint();
			mPaintCircle.setAntiAlias(true);
			mPaintCircle.setStyle(Paint.Style.STROKE);
			mPaintCircle.setStrokeWidth(10f*widthCircle/100f);
			mPaintCircle.setShader(mShader);
			mPaintCircle.setStyle(Paint.Style.STROKE);
			
			mPaintCircleNone = new Paint();
			mPaintCircleNone.setAntiAlias(true);
			mPaintCircleNone.setColor(0xFFDFE0E4);
			mPaintCircleNone.setStyle(Paint.Style.STROKE);
			mPaintCircleNone.setStrokeWidth(10f*widthCircle/100f);
			mPaintCircleNone.setStyle(Paint.Style.STROKE);
			
			mPaintTextGreen = new Paint();			
			mPaintTextGreen.setAntiAlias(true);
			mPaintTextGreen.setColor(0xFF139032);
			mPaintTextGreen.setTextSize((8f*widthCircle)/100f);
			mPaintTextGreen.setTextAlign(Paint.Align.CENTER);
			
			mPaintTextDaily = new Paint();			
			mPaintTextDaily.setAntiAlias(true);
			mPaintTextDaily.setTextSize((6f*widthCircle)/100f);
			mPaintTextDaily.setTextAlign(Paint.Align.CENTER);
			
			mPaintTextPersent = new Paint();			
			mPaintTextPersent.setAntiAlias(true);
			mPaintTextPersent.setColor(0xFF55615F);
			mPaintTextPersent.setTextSize((30f*widthCircle)/100f);
			mPaintTextPersent.setTextAlign(Paint.Align.CENTER);
			
			
			// Square bounds centred in the view, with height equal to width after onMeasure.
			mRectCircle = new RectF((sizeViewW / 2) - widthCircle / 2,
					(sizeViewH / 2) - widthCircle / 2,
					(sizeViewW / 2) + widthCircle / 2,
					(sizeViewH / 2) + widthCircle / 2);
			gradient = new RadialGradient(mRectCircle.centerX(),
					mRectCircle.top, mAngleRotate + 1, mColorStart,
					mColorEnd, Shader.TileMode.CLAMP);
			
			mPaintCircle.setShader(gradient);
			
			invalidate();
		}

	}

	@SuppressLint("DrawAllocation")
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (sizeViewW > 0) {
			canvas.drawColor(0xffffffff);
			Path pth = new Path();
			// Full grey track; its sweep sign follows mDirect.
			pth.addArc(mRectCircle, mCurrentPos, mDirect*360);
			canvas.drawPath(pth, mPaintCircleNone);
			Path pth1 = new Path();
			pth1.addArc(mRectCircle, mCurrentPos, mDirect*valueChangeAngle);
			canvas.drawPath(pth1, mPaintCircle);
			
			// Baselines sit above the centre by two heading text sizes and by one subtitle text
			// size.
			canvas.drawText("Keep it up!", mRectCircle.centerX(), mRectCircle.centerY() - mPaintTextGreen.getTextSize()*2, mPaintTextGreen);
			canvas.drawText("your daily activity target", mRectCircle.centerX(), mRectCircle.centerY() - mPaintTextDaily.getTextSize(), mPaintTextDaily);
			// The percentage baseline lies below the centre by 55% of the diameter, less one line
			// height from the font metrics.
			canvas.drawText(mValue + "%", mRectCircle.centerX(), (mRectCircle.centerY() + mRectCircle.width() * 55f / 100) - (mPaintTextPersent.descent() - mPaintTextPersent.ascent()), mPaintTextPersent);
			
			Paint p = new Paint();
			p.setAntiAlias(true);
			p.setColor(Color.GREEN);
		
			// animate the progress arc in 5-degree steps until it reaches the target angle
			if(valueChangeAngle < mAngleRotate){
				// A target of 118 steps through 5, 10, …, 115, then is clamped to 118.
				valueChangeAngle = Math.min(valueChangeAngle + 5, mAngleRotate);
				// Invalidating from onDraw schedules the next frame; it stops once the target is
				// reached.
				this.invalidate();

			}

		}
	
	}

	/**
	 * Only the width spec's size is used, and the height spec is ignored to keep the view square.
	 */
	public void onMeasure(int width, int height) {
		width = View.MeasureSpec.getSize(width);
		height = width;
		setMeasuredDimension(width, height);
		setupCanvas(width, height);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}
}
