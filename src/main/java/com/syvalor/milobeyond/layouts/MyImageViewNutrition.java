/*
 * Draws an animated ring chart that splits one circle into fat, protein and carb arcs, with an
 * image on each side of it and a legend for each share, then shows a pulsing "Show me more" prompt
 * that opens a suggestion screen when tapped. onMeasure fixes the height from the width and calls
 * reload, which builds every rectangle, paint and label anchor from that size. setValueForFood
 * sets the target sweeps and restarts the animation. onDraw advances the animation one step per
 * frame and calls invalidate so it is drawn again. onTouch opens the activity given to
 * setVitaminSuggestAndContext, so that method has to be called before the prompt can be tapped.
 */
package com.syvalor.milobeyond.layouts;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BlurMaskFilter;
import android.graphics.BlurMaskFilter.Blur;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;

import com.syvalor.milobeyond.R;
import com.syvalor.milobeyond.activityforMom.SuggestNutritionActivity;

public class MyImageViewNutrition extends View implements OnTouchListener {
	private int sizeViewW = 0;
	private int sizeViewH = 0;
	/**
	 * Start angle of every arc, in Path.addArc degrees (clockwise from the 3 o'clock direction on
	 * screen). The POSITION_ constants are preset values for it.
	 */
	public int mCurrentPos = -225;
	public static final int POSITION_1 = -225;
	public static final int POSITION_2 = 0;
	public static final int POSITION_3 = 90;
	public static final int POSITION_4 = 180;
	
	/**
	 * mDirect multiplies every sweep, so DIRECT_BACKWARD (-1) draws each arc and each label
	 * midpoint counter-clockwise from mCurrentPos.
	 */
	public static final int DIRECT_FORWARD = 1;
	public static final int DIRECT_BACKWARD = -1;
	public int mDirect = 1;
	
	private Drawable mItem_1;
	private Drawable mItem_2;
	/**
	 * Text anchors for the three legends, derived in reload from the bounds of the two images.
	 */
	private PointF mPointFAT;
	private PointF mPointPRO;
	private PointF mPointCAR;

	/**
	 * Three concentric rectangles sharing one centre: the coloured ring, the faint track ring
	 * inside it and the larger white disc behind both.
	 */
	private RectF mRectCircle1;
	private RectF mRectCircleLine;
	private RectF mRectCircleWhite;
	private String textCenter;

	private Paint mPaintTextCenter = new Paint();
	private Paint mPaintTextCenterWhite = new Paint();
	private Paint mPaintTextSmall = new Paint();

	private Paint mPaintTextFAT = new Paint();
	private Paint mPaintTextPRO = new Paint();
	private Paint mPaintTextCAR = new Paint();
	
	private Paint mPaintNoneCircle1 = new Paint();
	private Paint mPaintNoneCircleWhite = new Paint();
	private Paint mPaintCircleFAT = new Paint();
	private Paint mPaintCirclePRO = new Paint();
	private Paint mPaintCircleCAR = new Paint();
	/**
	 * Sweep drawn on the current frame; onDraw grows these by 5 degrees per frame toward the
	 * matching mAngleChange values.
	 */
	private float mAngleFAT = 0;
	private float mAnglePRO = 0;
	private float mAngleCAR = 0;

	/**
	 * Target sweeps in degrees, set only by setValueForFood.
	 */
	private float mAngleChangeFAT = 0;
	private float mAngleChangePRO = 0;
	private float mAngleChangeCAR = 0;
	private Activity mContext;
	private String vitamin;
	private String strFat = "";
	private String strPro = "";
	private String strCar = "";
	private float mPadding = 0;
	/**
	 * The leader lines from each legend dot to the middle of its arc are drawn only while this is
	 * true; setValueForFood sets it to false.
	 */
	boolean isDrawLine;
	
	public MyImageViewNutrition(Context context) {
		super(context);
		initPaint();
	}

	public MyImageViewNutrition(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint();
	}

	public MyImageViewNutrition(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initPaint();
	}

	/**
	 * The activity launches the suggestion screen in onTouch, and the string is passed to that
	 * screen as the "type" extra.
	 */
	public void setVitaminSuggestAndContext(Activity ct , String vitaminSuggest) {
		mContext = ct;
		this.vitamin = vitaminSuggest;
	}

	/**
	 * Targets are fractions of a full turn, e.g. fat 25 of maxValue 100 gives 90 degrees. The
	 * division is float, so maxValue 0 yields Infinity or NaN instead of throwing. Resetting the
	 * current angles restarts the grow animation from empty, with the prompt hidden until it ends.
	 */
	public void setValueForFood(int maxValue , int fat, int protein, int car) {
		
		mAngleFAT = 0;
		mAnglePRO = 0;
		mAngleCAR = 0;

		strFat = fat + " %";
		strPro = protein + " %";
		strCar = car + " %";
		this.isDrawLine = false;
		mShowme = false;
		mAlpha = 0;
		mAngleChangeFAT = 360.0f*fat/maxValue;
		mAngleChangePRO = 360.0f*protein/maxValue;
		mAngleChangeCAR = 360.0f*car/maxValue;
		
		invalidate();
	}

	/**
	 * Loads both side images once per instance; reload later scales and places them. The view acts
	 * as its own touch listener so that onTouch receives taps.
	 */
	private void initPaint() {
		setLayerType(View.LAYER_TYPE_NONE, null);
		mItem_1 = getResources().getDrawable(R.drawable.image_item_1);
		mItem_2 = getResources().getDrawable(R.drawable.image_item_2);
			
		this.setOnTouchListener(this);
		
	}

	public void redefinAnima(){
		
	}
	/**
	 * Called from each onMeasure, so the geometry is rebuilt whenever the view is measured again.
	 */
	private void setupCanvas(int sizeW, int sizeH) {
		sizeViewW = sizeW;
		sizeViewH = sizeH;
		reload();
	}
	
	/**
	 * Only stores the values; the next frame uses them because onDraw keeps invalidating the view.
	 */
	public void configPositionAndDirect(int position , int direct){
		mCurrentPos = position;
		this.mDirect = direct;
		
	}
	
	/**
	 * Every size is a percentage of the view height. For a height of 500 with scale 0.8: ring
	 * stroke 32, top padding 120, ring diameter 176, track diameter 160, white disc diameter 240,
	 * and all three circles are centred at y = 120 + 88 = 208.
	 */
	public void reload() {
		
		// Before the first measure the size is 0, so nothing is built. onDraw uses the same check
		// to avoid touching the null rectangles.
		if (sizeViewW > 0) {
			textCenter = "\nNutrition\nIntake";

			float scale = 0.8f ;
			float stokeWidthCircle1 = (sizeViewH*scale*8/100);
			float stokeWidthCircleLine = (sizeViewH*2.0f/100);
			mPadding = (sizeViewH*scale*30/100);
			
			float widthCircle1 = (sizeViewH*scale*44/100);
			float widthCircleLine = (sizeViewH*scale*40/100);
			float widthCircleWhite = (sizeViewH*scale*60/100);
			
			float positCenterYCircle1 = mPadding + widthCircle1/2;
			mRectCircle1 = new RectF(sizeViewW/2 - widthCircle1/2,
					positCenterYCircle1 - widthCircle1/2,
					sizeViewW/2 + widthCircle1/2,
					positCenterYCircle1 +  widthCircle1/2);
			
			mRectCircleWhite = new RectF(sizeViewW/2 - widthCircleWhite/2,
					positCenterYCircle1 - widthCircleWhite/2,
					sizeViewW/2 + widthCircleWhite/2,
					positCenterYCircle1 +  widthCircleWhite/2);
			
			mRectCircleLine = new RectF(sizeViewW/2 - widthCircleLine/2,
					positCenterYCircle1 - widthCircleLine/2,
					sizeViewW/2 + widthCircleLine/2,
					positCenterYCircle1 +  widthCircleLine/2);
			
			// The centre and legend text sizes scale with the height, for example 16 for a height
			// of 500. The white prompt text is 20% larger than that.
			float textSize = (sizeViewH*3.2f/100);

			mPaintTextCenter = new Paint();
			mPaintTextCenter.setTextAlign(Paint.Align.CENTER);
			mPaintTextCenter.setAntiAlias(true);
			mPaintTextCenter.setTextSize(textSize);


			mPaintTextCenterWhite = new Paint();
			mPaintTextCenterWhite.setColor(Color.WHITE);
			mPaintTextCenterWhite.setTextAlign(Paint.Align.CENTER);
			mPaintTextCenterWhite.setAntiAlias(true);
			mPaintTextCenterWhite.setTextSize(textSize + (textSize*20/100));
			
			mPaintTextSmall = new Paint();
			mPaintTextSmall.setTextAlign(Paint.Align.RIGHT);
			mPaintTextSmall.setAntiAlias(true);
			mPaintTextSmall.setTextSize(textSize);

			// The FAT, PROTEIN and CARB headings use twice this smaller base size, so they are
			// larger than the percentage lines drawn under them.
			textSize = (sizeViewH*2.5f/100);
			mPaintTextFAT = new Paint();
			mPaintTextFAT.setColor(0xFF00912B);
			mPaintTextFAT.setTextAlign(Paint.Align.RIGHT);
			mPaintTextFAT.setAntiAlias(true);
			mPaintTextFAT.setTextSize(textSize*2);
			mPaintTextFAT.setTypeface(Typeface.create(Typeface.DEFAULT,
				     Typeface.BOLD));
			
			mPaintTextPRO = new Paint();
			mPaintTextPRO.setColor(0xFF00912B);
			mPaintTextPRO.setAntiAlias(true);
			mPaintTextPRO.setTextSize(textSize*2);
			mPaintTextPRO.setTypeface(Typeface.create(Typeface.DEFAULT,
				     Typeface.BOLD));

			mPaintTextCAR = new Paint();
			mPaintTextCAR.setColor(0xFF00912B);
			mPaintTextCAR.setAntiAlias(true);
			mPaintTextCAR.setTextSize(textSize*2);

			mPaintTextCAR.setTypeface(Typeface.create(Typeface.DEFAULT,
				     Typeface.BOLD));
			
			mPaintCircleFAT = new Paint();
			mPaintCircleFAT.setAntiAlias(true);
			mPaintCircleFAT.setStyle(Style.STROKE);
			mPaintCircleFAT.setStrokeWidth(stokeWidthCircle1);
			mPaintCircleFAT.setColor(0xFFFDC663);
			
			mPaintCirclePRO = new Paint();
			mPaintCirclePRO.setAntiAlias(true);
			mPaintCirclePRO.setStyle(Style.STROKE);
			mPaintCirclePRO.setStrokeWidth(stokeWidthCircle1);
			mPaintCirclePRO.setColor(0xFFEF7740);
			
			mPaintCircleCAR = new Paint();
			mPaintCircleCAR.setAntiAlias(true);
			mPaintCircleCAR.setStyle(Style.STROKE);
			mPaintCircleCAR.setStrokeWidth(stokeWidthCircle1);
			mPaintCircleCAR.setColor(0xFF11AB11);
			
			// A faint full-circle track drawn under the coloured arcs, so the unfilled part of the
			// ring stays visible.
			mPaintNoneCircle1 = new Paint();
			mPaintNoneCircle1.setAntiAlias(true);
			mPaintNoneCircle1.setColor(0x03000000);
			mPaintNoneCircle1.setStyle(Style.STROKE);
			mPaintNoneCircle1.setStrokeWidth(stokeWidthCircleLine);
			
			mPaintNoneCircleWhite = new Paint();
			mPaintNoneCircleWhite.setAntiAlias(true);
			mPaintNoneCircleWhite.setColor(0xFFFFFFFF);
			
			// Both images are scaled by one factor so that the first image's height is 80% of the
			// white disc's diameter. Both are bottom-aligned with the disc: the first sits flush
			// against its left edge and the second sits a small gap to the right of it.
			float itemHeight = mRectCircleWhite.width()*80/100;
			scale = itemHeight/mItem_1.getIntrinsicHeight();
			float paddingSmall = (sizeViewH*2.0f/100);

			mItem_1.setBounds(new Rect(
					(int)(mRectCircleWhite.left - mItem_1.getIntrinsicWidth()*scale),
					(int)(mRectCircleWhite.bottom - mItem_1.getIntrinsicHeight()*scale),
					(int)(mRectCircleWhite.left),
					(int)(mRectCircleWhite.bottom)
					));
			
			mItem_2.setBounds(new Rect(
					(int)(mRectCircleWhite.right + paddingSmall),
					(int)(mRectCircleWhite.bottom - mItem_2.getIntrinsicHeight()*scale),
					(int)(mRectCircleWhite.right + paddingSmall + mItem_2.getIntrinsicWidth()*scale),
					(int)(mRectCircleWhite.bottom)
					));
			
			// The FAT anchor sits left of the first image's top and is drawn right-aligned. The
			// PROTEIN and CARB anchors sit right of the second image, near its top and bottom.
			float padd = (sizeViewH*2.0f/100);
			mPointFAT =  new PointF(mItem_1.getBounds().left - padd, mItem_1.getBounds().top);
			mPointPRO =  new PointF(mItem_2.getBounds().right + padd, mItem_2.getBounds().top - padd);
			mPointCAR =  new PointF(mItem_2.getBounds().right + padd, mItem_2.getBounds().bottom - padd);

			invalidate();
			
		}
	}
	
	/**
	 * Prompt fade state. mAlpha is the prompt's opacity (the centre caption uses 255 minus it),
	 * mAlphaTemp counts down a hold between fades, mFadeIn gives the direction and mShowme turns
	 * on once all arcs are full.
	 */
	private int mAlpha = 0;
	private int mAlphaTemp = 0;
	private boolean mFadeIn = false;
	private boolean mShowme = false;
	@SuppressLint("DrawAllocation") 
	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (sizeViewW > 0) {
			
			canvas.drawColor(0xFFFCEBC4);
			
			canvas.drawCircle(mRectCircleWhite.centerX(), mRectCircleWhite.centerY(),
					mRectCircleWhite.width()/2, mPaintNoneCircleWhite);
			
			// The track, then the fat, protein and carb arcs, are drawn one after another: each
			// arc starts where the previous one ended, at mCurrentPos plus mDirect times the sum
			// of the earlier sweeps.
			Path pth = new Path();
			pth.addArc(mRectCircleLine, mCurrentPos,
					mDirect*360);
			canvas.drawPath(pth, mPaintNoneCircle1);
				
			Path pth1 = new Path();
			pth1.addArc(mRectCircle1, mCurrentPos,
					mDirect*( mAngleFAT));
			canvas.drawPath(pth1, mPaintCircleFAT);

			// Point at the middle of the fat arc, on the centre line of the stroke. sin(θ+90)
			// equals cos θ and -cos(θ+90) equals sin θ, so this is (cx + r·cos θ, cy + r·sin θ),
			// which uses the same angle convention as addArc.
			float xF = mRectCircle1.centerX() + ((float)(Math.sin(Math.toRadians(mCurrentPos + 90 + (mDirect* mAngleFAT/2))))*mRectCircle1.width()/2);
			float yF = mRectCircle1.centerY() - ((float)(Math.cos(Math.toRadians(mCurrentPos + 90 + (mDirect* mAngleFAT/2))))*mRectCircle1.width()/2);

			Path pth2 = new Path();
			pth2.addArc(mRectCircle1, mCurrentPos + (mDirect*mAngleFAT),
					mDirect*(mAnglePRO));
			canvas.drawPath(pth2, mPaintCirclePRO);
			
			// Same midpoint formula for the protein arc, offset by the full fat sweep.
			float xP = mRectCircle1.centerX() + ((float)(Math.sin(Math.toRadians(mCurrentPos + (mDirect* mAngleFAT) + 90 + (mDirect* mAnglePRO/2))))*mRectCircle1.width()/2);
			float yP = mRectCircle1.centerY() - ((float)(Math.cos(Math.toRadians(mCurrentPos + (mDirect* mAngleFAT) + 90 + (mDirect* mAnglePRO/2))))*mRectCircle1.width()/2);

			
			Path pth3 = new Path();
			pth3.addArc(mRectCircle1, mCurrentPos+ (mDirect*mAngleFAT) + (mDirect*mAnglePRO),
					mDirect*(mAngleCAR));
			canvas.drawPath(pth3, mPaintCircleCAR);
			
			// Same midpoint formula for the carb arc, offset by both earlier sweeps.
			float xC = mRectCircle1.centerX() + ((float)(Math.sin(Math.toRadians(mCurrentPos + (mDirect* mAngleFAT) + (mDirect* mAnglePRO) + 90 + (mDirect* mAngleCAR/2))))*mRectCircle1.width()/2);
			float yC = mRectCircle1.centerY() - ((float)(Math.cos(Math.toRadians(mCurrentPos + (mDirect* mAngleFAT) + (mDirect* mAnglePRO) + 90 + (mDirect* mAngleCAR/2))))*mRectCircle1.width()/2);

			float x = mRectCircleWhite.centerX();
			// Splitting "\nNutrition\nIntake" gives a blank first line one line-height above the
			// centre, so "Nutrition" lands on the disc centre and "Intake" one line below it.
			float y = mRectCircleWhite.centerY() 
					- (mPaintTextCenter.descent() - mPaintTextCenter.ascent());
			
			String str = textCenter;
			mPaintTextCenter.setAlpha(255 - mAlpha);
			for (String line : str.split("\n")) {
				canvas.drawText(line, x, y, mPaintTextCenter);
				y += mPaintTextCenter.descent() - mPaintTextCenter.ascent();
			}
			
			if(mShowme){
				
				// When a fade finishes, mAlphaTemp is set to 150 and counted down by 10 per frame,
				// which holds the prompt fully shown or fully hidden for 15 frames. Alpha moves 10
				// per frame: from 0 it passes 255 on the 26th step and is clamped to 255. Because
				// mFadeIn starts false, the first frame drops alpha below 0, so the cycle begins
				// with a hold at 0.
				if(mAlphaTemp > 0){
					mAlphaTemp -= 10;
				}else{
					
					if(mFadeIn){
						mAlpha+=10;
						if(mAlpha > 255){
							mFadeIn = false;
							mAlphaTemp = 150;
							mAlpha = 255;
						}
					}else{
						mAlpha-=10;
						if(mAlpha < 0){
							mFadeIn = true;
							mAlphaTemp = 150;
							mAlpha = 0;
						}
					}
					
				}
				
				// A blurred white glow at 35% of the disc width and a black disc at 30%, both
				// faded with mAlpha, sit behind the prompt text.
				str = "Show me\nmore";
				Paint glowPaint =new Paint();
				glowPaint.setMaskFilter(new BlurMaskFilter(20, Blur.NORMAL));
				glowPaint.setAntiAlias(true);
				glowPaint.setColor(Color.WHITE);
				glowPaint.setAlpha(mAlpha);
				canvas.drawCircle(mRectCircleWhite.centerX(),
						mRectCircleWhite.centerY(),
						mRectCircleWhite.width()*35/100,
						glowPaint);
				
				Paint discPaint =new Paint();
				discPaint.setAntiAlias(true);
				discPaint.setColor(android.graphics.Color.BLACK);
				discPaint.setAlpha(mAlpha);
				canvas.drawCircle(mRectCircleWhite.centerX(),
						mRectCircleWhite.centerY(),
						mRectCircleWhite.width()*30/100,
						discPaint);
				
				// Starting half a line-height above the centre makes the two prompt lines sit on
				// either side of the disc centre.
				float yy = mRectCircleWhite.centerY() 
					- (mPaintTextCenterWhite.descent() - mPaintTextCenterWhite.ascent())/2;
				
				float xx = mRectCircleWhite.centerX();
				mPaintTextCenterWhite.setAlpha(mAlpha);
				for (String line : str.split("\n")) {
					canvas.drawText(line, xx, yy, mPaintTextCenterWhite);
					yy += mPaintTextCenterWhite.descent() - mPaintTextCenterWhite.ascent();
				}	
			}
			
			Paint p = new Paint();
			p.setAntiAlias(true);
			p.setColor(Color.GREEN);
			
			// Only one arc grows per frame, in the order fat, protein, carb. A 5-degree step can
			// overshoot the target (with a target of 92, 90 becomes 95), so each later branch
			// snaps the earlier sweeps to their exact targets.
			if(mAngleFAT < mAngleChangeFAT)
				mAngleFAT += 5;
			else if(mAnglePRO < mAngleChangePRO){
				mAngleFAT = mAngleChangeFAT;
				mAnglePRO += 5;
			}
			else if(mAngleCAR < mAngleChangeCAR){
				mAngleFAT = mAngleChangeFAT;
				mAnglePRO = mAngleChangePRO;
				mAngleCAR += 5;
			}else if(mAngleCAR != mAngleChangeCAR){
				mAngleCAR = mAngleChangeCAR;
			}else{
				// Reached only after every sweep equals its target. This frame turns on the prompt
				// and draws the legends, so a tap does nothing until the animation has finished.
				mShowme = true;
				Paint mp = new Paint();
				mp.setAntiAlias(true);
				mp.setColor(0xFFFDC663);
				mp.setStrokeWidth(mPaintTextSmall.getTextSize()/4);
				
				mPaintTextSmall.setTextAlign(Paint.Align.RIGHT);
				// Each legend draws the heading at its anchor, the percentage one text-line below
				// it and a coloured dot two lines away. The FAT text is right-aligned toward the
				// ring side, while PROTEIN and CARB are left-aligned.
				canvas.drawText("FAT", mPointFAT.x, mPointFAT.y, mPaintTextFAT);
				canvas.drawText(strFat, mPointFAT.x, mPointFAT.y  + mPaintTextSmall.getTextSize(), mPaintTextSmall);
				canvas.drawCircle( 
						mPointFAT.x - mPaintTextSmall.getTextSize()/2, 
						mPointFAT.y + mPaintTextSmall.getTextSize()*2, 
						mPaintTextSmall.getTextSize()/2, mp);

				mp.setColor(0xFFEF7740);
				mPaintTextSmall.setTextAlign(Paint.Align.LEFT);
				canvas.drawText("PROTEIN", mPointPRO.x, mPointPRO.y, mPaintTextPRO);
				canvas.drawText(strPro, mPointPRO.x, mPointPRO.y  + mPaintTextSmall.getTextSize(), mPaintTextSmall);
				canvas.drawCircle( 
						mPointPRO.x + mPaintTextSmall.getTextSize()/2, 
						mPointPRO.y - mPaintTextSmall.getTextSize()*2, 
						mPaintTextSmall.getTextSize()/2, mp);
				
				mp.setColor(0xFF11AB11);
				mPaintTextSmall.setTextAlign(Paint.Align.LEFT);
				canvas.drawText("CARB", mPointCAR.x, mPointCAR.y, mPaintTextCAR);
				canvas.drawText(strCar, mPointCAR.x, mPointCAR.y  + mPaintTextSmall.getTextSize(), mPaintTextSmall);
				canvas.drawCircle( 
						mPointCAR.x + mPaintTextSmall.getTextSize()/2, 
						mPointCAR.y + mPaintTextSmall.getTextSize()*2, 
						mPaintTextSmall.getTextSize()/2, mp);
				
				// Each line runs from a legend's dot to the arc midpoint computed earlier in this
				// frame.
				if(isDrawLine){
					// line
					mp.setColor(0xFFFDC663);
					canvas.drawLine( 
							mPointFAT.x - mPaintTextSmall.getTextSize()/2, 
							mPointFAT.y + mPaintTextSmall.getTextSize()*2, 
							xF,yF, mp);
					
					mp.setColor(0xFFEF7740);
					canvas.drawLine( 
							mPointPRO.x + mPaintTextSmall.getTextSize()/2, 
							mPointPRO.y - mPaintTextSmall.getTextSize()*2, 
							xP,yP, mp);
					
					mp.setColor(0xFF11AB11);
					canvas.drawLine( 
							mPointCAR.x + mPaintTextSmall.getTextSize()/2, 
							mPointCAR.y + mPaintTextSmall.getTextSize()*2, 
							xC,yC, mp);
				}
			}
			// The images are drawn last, so they cover the background and any legend text that
			// overlaps them.
			mItem_1.draw(canvas);
			mItem_2.draw(canvas);
			invalidate();
		}
	}
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// Height is width / 1.126, so a width of 1126 gives a height of 1000. Only the width's
		// measure spec is used.
		int height = (int) ((width / 1.126f));
		setMeasuredDimension(width, height);
		setupCanvas(width, height);
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		int mode = event.getAction();
		switch (mode) {
		case MotionEvent.ACTION_UP:
			// A tap counts only on release inside the ring's bounding rectangle and only after the
			// prompt has appeared. It relies on the activity passed to
			// setVitaminSuggestAndContext.
			if(mRectCircle1.contains(event.getX(), event.getY())  && mShowme){
				Intent intent = new Intent(mContext, SuggestNutritionActivity.class);
				intent.putExtra("type" , vitamin);
				mContext.startActivity(intent);
				mContext.overridePendingTransition(R.anim.fadein, R.anim.fadeout);
			}
			break;
		}
		invalidate();
		// Returning true consumes every touch event, so this view receives the whole gesture and
		// can see the ACTION_UP.
		return true;
	}
	
}
