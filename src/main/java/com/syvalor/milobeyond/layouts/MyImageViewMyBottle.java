/*
 * Draws three animated progress rings: a large one at top centre and two smaller ones at mid
 * height on the left and right, each showing one of three data entries that a horizontal swipe
 * cycles through. onMeasure passes the size to setupCanvas and reload, which build the ring
 * rectangles and every paint. onDraw paints rings, text and indicator dots, then moves each ring's
 * drawn sweep toward its target angle and invalidates again until all rings settle. onTouch and
 * the setValueCircle methods only change shared state (entry index, target angle, animation mode)
 * and request a redraw. The rectangles exist only after a measure pass with a positive width.
 */
package com.syvalor.milobeyond.layouts;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.syvalor.milobeyond.model.ObjectDataCircle;

/**
 * Registers itself as its own touch listener in initPaint, so gestures are handled in onTouch and
 * not in onTouchEvent.
 */
public class MyImageViewMyBottle extends View implements View.OnTouchListener {

	/**
	 * Set on every measure pass; a width of 0 means no layout yet, and both reload and onDraw then
	 * do nothing.
	 */
	private int sizeViewW = 0, sizeViewH = 0;

	/**
	 * Scratch holder reused while building shaders; each paint keeps its own shader, so only the
	 * last one built stays in this field.
	 */
	private RadialGradient gradient;

	/**
	 * Multiplies every sweep in onDraw; DIRECT_BACKWARD makes the arcs grow counterclockwise,
	 * since Canvas sweeps are clockwise for positive angles.
	 */
	public final static int DIRECT_FORWARD = 1;

	public final static int DIRECT_BACKWARD = -1;

	/**
	 * Start angles in Canvas degrees, where 0 points right and angles grow clockwise, so -90
	 * starts the arcs at the top.
	 */
	public final static int POSITION_1 = -90;

	public final static int POSITION_2 = 0;

	public final static int POSITION_3 = 90;

	public final static int POSITION_4 = 180;

	/**
	 * Number of indicator dots drawn under each ring and the bound the entry index wraps at.
	 */
	private final int MAX_AMOUNT_CIRCLE_SWIPE = 3;

	/**
	 * Start angle shared by all three rings; set through configPositionAndDirect.
	 */
	public int mCurrentPos = POSITION_1;

	public int mDirect = DIRECT_FORWARD;

	private int mColorStart1 = 0xFF70B74D;
	private int mColorEnd1 = 0xFFC7EF9B;

	private int mColorStart2 = 0xFF70B74D;
	/**
	 * Fully transparent end colour, so the left ring's gradient fades out past its radius.
	 */
	private int mColorEnd2 = 0x00FFFFFF;

	private int mColorStart3 = 0xFF70B74D;
	private int mColorEnd3 = 0xFFC7EF9B;

	/**
	 * Every paint created here is replaced by a configured one in reload once the view has a size.
	 */
	private Paint mPaintNoneCircle1 = new Paint();

	private Paint mPaintCircle1 = new Paint();

	/**
	 * Filled disc drawn over the left ring's centre, behind its text.
	 */
	private Paint mPaintNoneCircle2 = new Paint();

	private Paint mPaintCircle2 = new Paint();

	private Paint mPaintCircle3 = new Paint();

	/**
	 * Large value text centred in the top ring; its size also offsets that text below the centre.
	 */
	private Paint mPaintTextPersent = new Paint();

	/**
	 * Draws the entry's unit string above the top ring's centre.
	 */
	private Paint mPaintTextGreenPersent = new Paint();

	/**
	 * Draws the description lines; its text size also sets their vertical offsets.
	 */
	private Paint mPaintTextNonePersent = new Paint();

	/**
	 * Value text for the left and right rings.
	 */
	private Paint mPaintTextGreen = new Paint();
	
	/**
	 * Unit text drawn one text size below the value in the left and right rings.
	 */
	private Paint mPaintTextUnit = new Paint();

	/**
	 * Bounding squares of the three rings; null until reload runs with a positive width.
	 */
	private RectF mRectCircle1, mRectCircle2, mRectCircle3;

	/**
	 * Filled dot for the selected entry; the outlined paint below, in the same colour, marks the
	 * other entries.
	 */
	private Paint mPaintCircleSwipe = new Paint();

	private Paint mPaintNoneCircleSwipe = new Paint();

	/**
	 * Target sweep of the top ring in degrees; 250 is shown until a value is set or a swipe picks
	 * an entry.
	 */
	private float mAngleRotate1 = 250;

	public void redefinAnima() {
	}

	/**
	 * Sweep actually drawn for the top ring, stepped toward mAngleRotate1 by onDraw.
	 */
	private float valueChangeAngle1 = 0;

	private float mAngleRotate2 = 250;

	private float valueChangeAngle2 = 0;

	private float mAngleRotate3 = 250;

	private float valueChangeAngle3 = 0;

	/**
	 * Indicator dot radius, a quarter of mPadding.
	 */
	private float mRadiusCircleSwipe = 0;

	/**
	 * Margin between the view edge and the rings, also the spacing between indicator dots; 3% of
	 * the height.
	 */
	private float mPadding = 0;

	/**
	 * Index into arrValue1 of the entry shown in the top ring and of its filled dot; kept in 0 to
	 * 2 by the wrap in onTouch.
	 */
	private int mCurrentViewCircle_1 = 0;

	private int mCurrentViewCircle_2 = 0;

	private int mCurrentViewCircle_3 = 0;

	/**
	 * X of the last press inside a ring, shared by all three rings; set to -1 after each release.
	 */
	private float mpositX = 0;

	/**
	 * Runs on every measure pass, so reload rebuilds all paints and restarts the animations each
	 * time.
	 */
	private void setupCanvas(int sizeW, int sizeH) {
		this.sizeViewW = sizeW;
		this.sizeViewH = sizeH;

		reload();
	}

	/**
	 * Does not invalidate; the new start angle and direction appear on the next draw.
	 */
	public void configPositionAndDirect(int position, int direct) {
		this.mCurrentPos = position;
		this.mDirect = direct;
	}

	public void setValueCircle_1(int value, int valueMax) {

		// The angle is computed in int arithmetic before widening to float. For example, value 1
		// with max 7 gives 360 / 7 = 51, not 51.43. A valueMax of 0 throws ArithmeticException.
		// The drawn sweep restarts from 0 and grows to the new angle.
		this.mAngleRotate1 = (value * 360) / valueMax;
		valueChangeAngle1 = 0;
		// Forward mode, so onDraw grows the sweep from 0 until it reaches the new target.
		isSwipe1 = 1;
		this.invalidate();
	}

	public void setValueCircle_2(int value, int valueMax) {

		// Same int arithmetic as the top ring, e.g. value 1 of 3 gives 120; value * 360 overflows
		// int once value exceeds 5965232.
		this.mAngleRotate2 = (value * 360) / valueMax;
		valueChangeAngle2 = 0;
		isSwipe2 = 1;
		this.invalidate();
	}

	public void setValueCircle_3(int value, int valueMax) {

		this.mAngleRotate3 = (value * 360) / valueMax;
		valueChangeAngle3 = 0;
		isSwipe3 = 1;
		this.invalidate();
	}

	/**
	 * All geometry scales with the view height. For height 1000: stroke widths 20, 8, 3.2 and dot
	 * stroke 2.56, padding 30, dot radius 7.5, top ring width 320, side rings 180.
	 */
	public void reload() {

		if (this.sizeViewW > 0) {

			float stokeWidthCircle1 = this.sizeViewH * 2 / 100.0f;

			float stokeWidthCircle2 = 40 * stokeWidthCircle1 / 100.0f;

			float stokeWidthCircle3 = 40 * stokeWidthCircle2 / 100.0f;

			float stokeWidthCircleSwipe = 80 * stokeWidthCircle3 / 100.0f;

			mPadding = this.sizeViewH * 3 / 100.0f;
			mRadiusCircleSwipe = mPadding / 4.0f;

			float widthCircle1 = this.sizeViewH * 32 / 100.0f;

			float widthCircle2 = this.sizeViewH * 18 / 100.0f;

			float widthCircle3 = this.sizeViewH * 18 / 100.0f;

			// The top ring's top edge sits at mPadding; for height 1000 its centre y is 30 + 160 =
			// 190, spanning 30 to 350.
			float positCenterYCircle1 = mPadding + widthCircle1 / 2.0f;

			mRectCircle1 = new RectF(sizeViewW / 2 - widthCircle1 / 2.0f,
					positCenterYCircle1 - widthCircle1 / 2.0f, sizeViewW / 2
							+ widthCircle1 / 2.0f,
					widthCircle1 / 2.0f + positCenterYCircle1);

			// Left ring starts at mPadding and is centred vertically; sizeViewH / 2 uses int
			// division, so odd heights round down.
			mRectCircle2 = new RectF(mPadding,
					(sizeViewH / 2) - widthCircle2 / 2.0f, mPadding
							+ widthCircle2, (sizeViewH / 2) + widthCircle2
							/ 2.0f);

			// The vertical extent uses widthCircle2, which equals widthCircle3 at 18%, so this
			// rectangle is still a square.
			mRectCircle3 = new RectF(sizeViewW - mPadding - widthCircle3,
					(sizeViewH / 2) - widthCircle2 / 2.0f, sizeViewW
							- mPadding, (sizeViewH / 2) + widthCircle2 / 2.0f);

			mPaintCircleSwipe = new Paint();
			mPaintCircleSwipe.setAntiAlias(true);
			mPaintCircleSwipe.setColor(0xFF197B30);

			mPaintNoneCircleSwipe = new Paint();
			mPaintNoneCircleSwipe.setAntiAlias(true);
			mPaintNoneCircleSwipe.setColor(0xFF197B30);
			mPaintNoneCircleSwipe.setStyle(Paint.Style.STROKE);
			mPaintNoneCircleSwipe.setStrokeWidth(stokeWidthCircleSwipe);

			mPaintCircle1 = new Paint();
			mPaintCircle1.setAntiAlias(true);
			mPaintCircle1.setStyle(Paint.Style.STROKE);
			mPaintCircle1.setStrokeWidth(stokeWidthCircle1);

			// The gradient radius is the target angle at the time of reload, used as a pixel
			// length and at least 1, as a radial gradient needs a positive radius. Later angle
			// changes leave the shader unchanged until the next reload.
			gradient = new RadialGradient(mRectCircle1.centerX(),
					mRectCircle1.top, Math.max(mAngleRotate1, 1), mColorStart1, mColorEnd1,
					Shader.TileMode.CLAMP);

			mPaintCircle1.setShader(gradient);

			mPaintNoneCircle1 = new Paint();
			mPaintNoneCircle1.setAntiAlias(true);
			mPaintNoneCircle1.setStyle(Paint.Style.STROKE);
			mPaintNoneCircle1.setStrokeWidth(stokeWidthCircle1);

			// Start and end colours match, so the gray full-circle track is uniform; the shader
			// takes the place of the paint colour.
			gradient = new RadialGradient(mRectCircle1.centerX(),
					mRectCircle1.top, Math.max(mAngleRotate1, 1), 0xFFDFE0E4, 0xFFDFE0E4,
					Shader.TileMode.CLAMP);

			mPaintNoneCircle1.setShader(gradient);

			mPaintNoneCircle2 = new Paint();
			mPaintNoneCircle2.setAntiAlias(true);
			mPaintNoneCircle2.setColor(0xFFEFEFEF);

			mPaintCircle2 = new Paint();
			mPaintCircle2.setAntiAlias(true);
			mPaintCircle2.setStyle(Paint.Style.STROKE);
			mPaintCircle2.setStrokeWidth(stokeWidthCircle2);
			mPaintCircle2.setDither(true);
			mPaintCircle2.setStyle(Paint.Style.STROKE);
			mPaintCircle2.setStrokeJoin(Paint.Join.ROUND);
			mPaintCircle2.setStrokeCap(Paint.Cap.ROUND);
			// Round caps and joins plus a corner effect of half the ring width soften the arc
			// ends.
			CornerPathEffect corEffect = new CornerPathEffect(
					mRectCircle2.width() / 2);
			mPaintCircle2.setPathEffect(corEffect);

			// Radius is three fifths of the target angle, e.g. 250 gives 150 px; CLAMP paints
			// everything past it in the transparent end colour.
			gradient = new RadialGradient(mRectCircle2.centerX(),
					mRectCircle2.top, Math.max(mAngleRotate2 * 3 / 5.0f, 1), mColorStart2,
					mColorEnd2, Shader.TileMode.CLAMP);
			mPaintCircle2.setShader(gradient);

			mPaintCircle3 = new Paint();
			mPaintCircle3.setAntiAlias(true);
			mPaintCircle3.setStyle(Paint.Style.STROKE);
			mPaintCircle3.setStrokeWidth(stokeWidthCircle3);
			mPaintCircle3.setDither(true);
			mPaintCircle3.setStyle(Paint.Style.STROKE);
			mPaintCircle3.setStrokeJoin(Paint.Join.ROUND);
			mPaintCircle3.setStrokeCap(Paint.Cap.ROUND);
			CornerPathEffect corEffect1 = new CornerPathEffect(
					mRectCircle3.width() / 2);
			mPaintCircle3.setPathEffect(corEffect1);
			gradient = new RadialGradient(mRectCircle3.centerX(),
					mRectCircle3.top, Math.max(mAngleRotate3, 1), mColorStart3, mColorEnd3,
					Shader.TileMode.CLAMP);

			mPaintCircle3.setShader(gradient);

			mPaintTextGreen = new Paint();
			mPaintTextGreen.setColor(0xFF26823C);
			mPaintTextGreen.setTextAlign(Paint.Align.CENTER);
			mPaintTextGreen.setTextSize(mRectCircle2.width() / 4);

			mPaintTextPersent = new Paint();
			mPaintTextPersent.setColor(0xFF55615F);
			mPaintTextPersent.setTextAlign(Paint.Align.CENTER);
			mPaintTextPersent.setTextSize(mRectCircle1.width() / 4);

			mPaintTextGreenPersent = new Paint();
			mPaintTextGreenPersent.setColor(0xFF26823C);
			mPaintTextGreenPersent.setTextAlign(Paint.Align.CENTER);
			mPaintTextGreenPersent.setTextSize(mRectCircle1.width() * 8.0f
					/ 100.0f);

			mPaintTextNonePersent = new Paint();
			mPaintTextNonePersent.setColor(0xFF55615F);
			mPaintTextNonePersent.setTextAlign(Paint.Align.CENTER);
			mPaintTextNonePersent.setTextSize(mRectCircle1.width() * 8.0f
					/ 100.0f);
			
			mPaintTextUnit = new Paint();
			mPaintTextUnit.setColor(0xFF5F5F5F);
			mPaintTextUnit.setTextAlign(Paint.Align.CENTER);
			mPaintTextUnit.setTextSize(mRectCircle2.width()/ 6.0f);		

			// Restarts all three rings in forward mode; the drawn sweeps are not reset, so a ring
			// already past its target snaps to it on the next frame.
			isSwipe1 = 1;
			isSwipe2 = 1;
			isSwipe3 = 1;

			invalidate();
		}
	}

	/**
	 * Builds fresh Path objects each frame, which this lint suppression allows.
	 */
	@SuppressLint("DrawAllocation")
	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (this.sizeViewW > 0) {

			// Clears the previous frame so shrinking arcs leave no trace.
			canvas.drawColor(Color.WHITE);

			Path pth = new Path();
			// A full 360 sweep draws the gray track; the direction sign makes no difference for a
			// full circle.
			pth.addArc(mRectCircle1, this.mCurrentPos, (this.mDirect * 360));
			canvas.drawPath(pth, mPaintNoneCircle1);

			Path pth1 = new Path();
			// A zero sweep, as at the start of an animation, draws nothing.
			pth1.addArc(mRectCircle1, this.mCurrentPos,
					(this.mDirect * valueChangeAngle1));
			canvas.drawPath(pth1, mPaintCircle1);

			Path pth2 = new Path();
			pth2.addArc(mRectCircle2, this.mCurrentPos,
					(this.mDirect * valueChangeAngle2));
			canvas.drawPath(pth2, mPaintCircle2);

			Path pth3 = new Path();
			pth3.addArc(mRectCircle3, this.mCurrentPos,
					(this.mDirect * valueChangeAngle3));
			canvas.drawPath(pth3, mPaintCircle3);

			// Radius is 40% of the width, inside the stroke, so this disc is drawn after the arc
			// and only covers the ring's centre.
			canvas.drawCircle(mRectCircle2.centerX(), mRectCircle2.centerY(),
					mRectCircle2.width() * 40.0f / 100.0f, mPaintNoneCircle2);

			if (this.arrValue1 != null && arrValue1.length > 0) {

				canvas.drawText(arrValue1[mCurrentViewCircle_1].getValue()
						+ "%", mRectCircle1.centerX(), mRectCircle1.centerY()
						+ mPaintTextPersent.getTextSize(), mPaintTextPersent);

				canvas.drawText(arrValue1[mCurrentViewCircle_1].getUnit(), mRectCircle1.centerX(),
						mRectCircle1.centerY() - mPaintTextNonePersent.getTextSize()*3, mPaintTextGreenPersent);
				
				float xCenter = mRectCircle1.centerX();
				
				// Description lines start 1.5 text sizes above the centre and move down by one
				// line height, descent minus the negative ascent, per line split on newlines.
				float yCenter = mRectCircle1.centerY() - mPaintTextNonePersent.getTextSize()*3/2;
				
				for (String line: arrValue1[mCurrentViewCircle_1].getDes().split("\n")) {
					canvas.drawText(line, xCenter, yCenter, mPaintTextNonePersent);
					
					yCenter += mPaintTextNonePersent.descent() - mPaintTextNonePersent.ascent();
					
				}				
			}

			if (this.arrValue2 != null && arrValue2.length > 0) {

				// Values above 1000 are shown in thousands with a "k", e.g. 2340 becomes "2.34k".
				if (arrValue2[mCurrentViewCircle_2].getValue() > 1000) {
					canvas.drawText(
							(arrValue2[mCurrentViewCircle_2].getValue() / 1000f)
									+ "k", mRectCircle2.centerX(),
							mRectCircle2.centerY(), mPaintTextGreen);

				} else {
					canvas.drawText(arrValue2[mCurrentViewCircle_2].getValue()
							+ "", mRectCircle2.centerX(),
							mRectCircle2.centerY(), mPaintTextGreen);
				}

				canvas.drawText(
						arrValue2[mCurrentViewCircle_2].getUnit()
								+ "",
						mRectCircle2.centerX(), mRectCircle2.centerY()
								+ mPaintTextUnit.getTextSize(),
						mPaintTextUnit);
			}

			if (this.arrValue3 != null && arrValue3.length > 0) {

				// The right ring abbreviates only above 10000; a value of 70000 would show as
				// "70.0k".
				if (arrValue3[mCurrentViewCircle_3].getValue() > 10000) {
					canvas.drawText(
							(arrValue3[mCurrentViewCircle_3].getValue() / 1000f)
									+ "k", mRectCircle3.centerX(),
							mRectCircle3.centerY(), mPaintTextGreen);

				} else {
					canvas.drawText(arrValue3[mCurrentViewCircle_3].getValue()
							+ "", mRectCircle3.centerX(),
							mRectCircle3.centerY(), mPaintTextGreen);
				}

				canvas.drawText(
						arrValue3[mCurrentViewCircle_3].getUnit()
								+ "",
						mRectCircle3.centerX(), mRectCircle3.centerY()
								+ mPaintTextUnit.getTextSize(),
						mPaintTextUnit);
			}

			// Three dots sit 2 * mPadding below each ring, mPadding apart; with padding 30 and
			// radius 7.5 their x offsets from centre are -33.75, -3.75 and 26.25.
			float x = mRectCircle1.centerX() - mPadding - mRadiusCircleSwipe
					/ 2.0f;
			for (int i = 0; i < MAX_AMOUNT_CIRCLE_SWIPE; i++) {

				if (mCurrentViewCircle_1 == i) {
					canvas.drawCircle(x, mRectCircle1.bottom + mPadding * 2,
							mRadiusCircleSwipe, mPaintCircleSwipe);
				} else {
					canvas.drawCircle(x, mRectCircle1.bottom + mPadding * 2,
							mRadiusCircleSwipe, mPaintNoneCircleSwipe);
				}
				x += mPadding;
			}

			x = mRectCircle2.centerX() - mPadding - mRadiusCircleSwipe / 2.0f;
			for (int i = 0; i < MAX_AMOUNT_CIRCLE_SWIPE; i++) {

				if (mCurrentViewCircle_2 == i) {
					canvas.drawCircle(x, mRectCircle2.bottom + mPadding * 2,
							mRadiusCircleSwipe, mPaintCircleSwipe);
				} else {
					canvas.drawCircle(x, mRectCircle2.bottom + mPadding * 2,
							mRadiusCircleSwipe, mPaintNoneCircleSwipe);
				}
				x += mPadding;
			}

			x = mRectCircle3.centerX() - mPadding - mRadiusCircleSwipe / 2.0f;
			for (int i = 0; i < MAX_AMOUNT_CIRCLE_SWIPE; i++) {

				if (mCurrentViewCircle_3 == i) {
					canvas.drawCircle(x, mRectCircle3.bottom + mPadding * 2,
							mRadiusCircleSwipe, mPaintCircleSwipe);
				} else {
					canvas.drawCircle(x, mRectCircle3.bottom + mPadding * 2,
							mRadiusCircleSwipe, mPaintNoneCircleSwipe);
				}
				x += mPadding;
			}

			Paint p = new Paint();
			p.setAntiAlias(true);
			p.setColor(0xFF00FF00);

			// Each frame moves every animating ring 10 degrees toward its target. Going from 0 to
			// 120 draws 0, 10 … 120, then 130, and the next frame snaps to 120 and stops. A
			// pressed ring (-1) fails the > 0 test and stays frozen.
			boolean forceValidate = false;

			if (isSwipe1 > 0) {
				if (isSwipe1 == 1) {
					if (valueChangeAngle1 <= mAngleRotate1) {
						valueChangeAngle1 += 10;
						forceValidate = true;
					} else {
						// end of anima
						isSwipe1 = 0;
						// The snap is set after this frame's arcs were drawn, so one more frame is
						// requested to show it.
						forceValidate = true;

						valueChangeAngle1 = mAngleRotate1;
					}
				} else if (isSwipe1 == 2) { // backward
					if (valueChangeAngle1 >= mAngleRotate1) {

						valueChangeAngle1 -= 10;
						forceValidate = true;

					} else {
						// end of anima
						isSwipe1 = 0;
						forceValidate = true;

						valueChangeAngle1 = mAngleRotate1;
					}
				}
			}
			
			
			if (isSwipe2 > 0) {
				if (isSwipe2 == 1) {
					if (valueChangeAngle2 <= mAngleRotate2) {
						valueChangeAngle2 += 10;
						forceValidate = true;
					} else {
						// end of anima
						isSwipe2 = 0;
						forceValidate = true;

						valueChangeAngle2 = mAngleRotate2;
					}
				} else if (isSwipe2 == 2) { // backward
					if (valueChangeAngle2 >= mAngleRotate2) {

						valueChangeAngle2 -= 10;
						forceValidate = true;

					} else {
						// end of anima
						isSwipe2= 0;
						forceValidate = true;

						valueChangeAngle2 = mAngleRotate2;
					}
				}
			}
			
			
			if (isSwipe3 > 0) {
				if (isSwipe3 == 1) {
					if (valueChangeAngle3 <= mAngleRotate3) {
						valueChangeAngle3 += 10;
						forceValidate = true;
					} else {
						// end of anima
						isSwipe3 = 0;
						forceValidate = true;

						valueChangeAngle3 = mAngleRotate3;
					}
				} else if (isSwipe3 == 2) { // backward
					if (valueChangeAngle3 >= mAngleRotate3) {

						valueChangeAngle3 -= 10;
						forceValidate = true;

					} else {
						// end of anima
						isSwipe3= 0;
						forceValidate = true;

						valueChangeAngle3 = mAngleRotate3;
					}
				}
			}
			
			
			// Invalidating from onDraw drives the animation loop; it ends once all rings are idle.
			if (forceValidate) {
				invalidate();
			}
		}
	}

	// -1: touch started on the circle, 1: animating forward, 2: animating backward, 0: idle
	private int isSwipe1 = 0;

	private int isSwipe2 = 0;

	private int isSwipe3 = 0;

	/**
	 * Uses the spec sizes whatever their mode, so wrap_content gets the largest size the parent
	 * allows.
	 */
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(width, height);
		setupCanvas(width, height);
	}

	/**
	 * Every constructor calls initPaint, so data and listener are set however the view is created.
	 */
	public MyImageViewMyBottle(Context context) {
		super(context);
		initPaint();
	}

	public MyImageViewMyBottle(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint();

	}

	public MyImageViewMyBottle(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaint();
	}

	/**
	 * Each ring holds exactly three entries. MAX_AMOUNT_CIRCLE_SWIPE, which also bounds the wrap in
	 * onTouch, must match this length.
	 */
	private ObjectDataCircle[] arrValue1 = new ObjectDataCircle[3];

	private ObjectDataCircle[] arrValue2 = new ObjectDataCircle[3];

	private ObjectDataCircle[] arrValue3 = new ObjectDataCircle[3];

	/**
	 * Fills all three entries of each ring with fixed data and registers the touch listener.
	 */
	private void initPaint() {

		arrValue1[0] = new ObjectDataCircle(100, 30, "Keep it up!", "your daily activity\ntarget",
				true);

		arrValue1[1] = new ObjectDataCircle(100, 90, "Keep it up!", "your daily activity\ntarget",
				true);

		arrValue1[2] = new ObjectDataCircle(100, 50, "Keep it up!", "your daily activity\ntarget",
				true);

		arrValue2[0] = new ObjectDataCircle(100, 64, "Kcal", "acb", false);

		arrValue2[1] = new ObjectDataCircle(500, 340, "Kcal", "acb", false);

		arrValue2[2] = new ObjectDataCircle(10000, 2340, "Kcal", "acb", false);

		arrValue3[0] = new ObjectDataCircle(10000, 1200, "Steps", "acb", false);

		arrValue3[1] = new ObjectDataCircle(70000, 30000, "Steps", "acb", false);

		arrValue3[2] = new ObjectDataCircle(300000, 70000, "Steps", "acb",
				false);

		this.setOnTouchListener(this);
	}

	/**
	 * Returns true for every event, which an Android touch listener must do on ACTION_DOWN to
	 * receive the later events of the gesture. getAction is not masked, so multi-touch actions
	 * fall to default.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int mode = event.getAction();

		switch (mode) {
		case MotionEvent.ACTION_DOWN: {

			// Marks each ring whose square contains the press as pressed (-1) and records the
			// press x.
			if (mRectCircle1.contains(event.getX(), event.getY())) {
				isSwipe1 = -1;
				mpositX = event.getX();

			}

			if (mRectCircle2.contains(event.getX(), event.getY())) {
				isSwipe2 = -1;
				mpositX = event.getX();
			}

			if (mRectCircle3.contains(event.getX(), event.getY())) {
				isSwipe3 = -1;
				mpositX = event.getX();
			}

			break;
		}
		case MotionEvent.ACTION_UP: {

			// Skips a release with no recorded press, since each release resets mpositX to -1.
			if (mpositX < 0) {
				break;
			}

			// A swipe counts if the press x lies within the ring's horizontal span, the ring was
			// pressed, and the finger moved more than a quarter of the ring width, e.g. over 80 px
			// for width 320; the release y is ignored.
			if (mRectCircle1.contains(mpositX, mRectCircle1.centerY())
					&& isSwipe1 == -1
					&& Math.abs(mpositX - event.getX()) > (mRectCircle1
							.width() / 4.0f)) {

				// Moving left advances the entry, wrapping from 2 to 0; moving right goes back,
				// wrapping from 0 to 2.
				if (mpositX > event.getX()) {
					mCurrentViewCircle_1++;
					if (mCurrentViewCircle_1 >= MAX_AMOUNT_CIRCLE_SWIPE) {
						mCurrentViewCircle_1 = 0;
					}
				} else {

					mCurrentViewCircle_1--;
					if (mCurrentViewCircle_1 < 0) {
						mCurrentViewCircle_1 = MAX_AMOUNT_CIRCLE_SWIPE - 1;
					}
				}

				// Compares the old target with the new entry's angle to pick the mode; the
				// animation continues from the sweep already drawn, not from 0.
				if (mAngleRotate1 < arrValue1[mCurrentViewCircle_1].getAngle()) {
					isSwipe1 = 1;
				} else {
					isSwipe1 = 2;
				}
				mAngleRotate1 = arrValue1[mCurrentViewCircle_1].getAngle();
			}

			if (mRectCircle2.contains(mpositX, mRectCircle2.centerY())
					&& isSwipe2 == -1
					&& Math.abs(mpositX - event.getX()) > (mRectCircle2
							.width() / 4.0f)) {

				if (mpositX > event.getX()) {
					mCurrentViewCircle_2++;
					if (mCurrentViewCircle_2 >= MAX_AMOUNT_CIRCLE_SWIPE) {
						mCurrentViewCircle_2 = 0;
					}
				} else {

					mCurrentViewCircle_2--;
					if (mCurrentViewCircle_2 < 0) {
						mCurrentViewCircle_2 = MAX_AMOUNT_CIRCLE_SWIPE - 1;
					}
				}

				if (mAngleRotate2 < arrValue2[mCurrentViewCircle_2].getAngle()) {
					isSwipe2 = 1;
				} else {
					isSwipe2 = 2;
				}
				mAngleRotate2 = arrValue2[mCurrentViewCircle_2].getAngle();
			}
			if (mRectCircle3.contains(mpositX, mRectCircle3.centerY())
					&& isSwipe3 == -1
					&& Math.abs(mpositX - event.getX()) > (mRectCircle3
							.width() / 4.0f)) {

				if (mpositX > event.getX()) {
					mCurrentViewCircle_3++;
					if (mCurrentViewCircle_3 >= MAX_AMOUNT_CIRCLE_SWIPE) {
						mCurrentViewCircle_3 = 0;
					}
				} else {

					mCurrentViewCircle_3--;
					if (mCurrentViewCircle_3 < 0) {
						mCurrentViewCircle_3 = MAX_AMOUNT_CIRCLE_SWIPE - 1;
					}
				}

				if (mAngleRotate3 < arrValue3[mCurrentViewCircle_3].getAngle()) {
					isSwipe3 = 1;
				} else {
					isSwipe3 = 2;
				}
				mAngleRotate3 = arrValue3[mCurrentViewCircle_3].getAngle();
			}

			// A press that was no swipe lets its ring's animation run on to the target.
			if (isSwipe1 == -1) {
				isSwipe1 = valueChangeAngle1 == mAngleRotate1 ? 0 : valueChangeAngle1 < mAngleRotate1 ? 1 : 2;
			}
			if (isSwipe2 == -1) {
				isSwipe2 = valueChangeAngle2 == mAngleRotate2 ? 0 : valueChangeAngle2 < mAngleRotate2 ? 1 : 2;
			}
			if (isSwipe3 == -1) {
				isSwipe3 = valueChangeAngle3 == mAngleRotate3 ? 0 : valueChangeAngle3 < mAngleRotate3 ? 1 : 2;
			}

			// Clears the press so a later stray release is ignored.
			mpositX = -1;
			break;
		}
		default:
			break;

		}
		// Redraws after every event, which restarts the animation loop for rings just released
		// from the pressed state.
		invalidate();
		return true;
	}

}
