/*
 * Draws a view with a vertical stage slider (NOVICE at the bottom, PRO at the top, a numbered
 * thumb), a character image scaled to the slider's height and centred across the view, and three
 * stacked rings whose arcs animate toward angles taken from per-ring data objects. onMeasure hands
 * the spec sizes to setupCanvas, which calls reload to derive every rectangle, stroke and text
 * size from the view height; onDraw draws nothing until that has run. The setDataFor* methods and
 * horizontal swipes on a ring set that ring's target angle and animation state. onDraw then moves
 * the drawn angle 10 degrees per frame, invalidating itself until each ring settles.
 * changeValueSlider sets the stage shown on the slider.
 */
package com.syvalor.milobeyond.layouts;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.syvalor.milobeyond.R;
import com.syvalor.milobeyond.model.ObjectDataCircle;

/**
 * Acts as its own touch listener, registered in initPaint, so every touch on the view reaches
 * onTouch below.
 */
public class MyImageViewMyBottle2 extends View implements View.OnTouchListener {
	/**
	 * Multiplied into every arc's sweep in onDraw, so -1 turns a 90 degree sweep into -90 and the
	 * arc runs counter-clockwise from the start angle.
	 */
	public static final int DIRECT_FORWARD = 1;
	public static final int DIRECT_BACKWARD = -1;

	private GradientDrawable mDrawable;
	private GradientDrawable mDrawableValue;
	private RectF mrect;
	private Drawable mPointDrawable;

	private Drawable mCharacterDrawable;

	private int sizeViewW = 0;
	private int sizeViewH = 0;

	/**
	 * Number of entries per ring: the wrap point for swipes and the number of page dots drawn
	 * under each ring.
	 */
	private final int MAX_AMOUNT_CIRCLE_SWIPE = 3;

	/**
	 * Start angle in degrees for every arc. Android measures clockwise from 3 o'clock, so the
	 * default -90 starts arcs at 12 o'clock.
	 */
	public int mCurrentPos = POSITION_1;
	public int mDirect = DIRECT_FORWARD;
	/**
	 * Quarter-turn start angles for configPositionAndDirect: -90 top, 0 right, 90 bottom, 180
	 * left.
	 */
	public static final int POSITION_1 = -90;
	public static final int POSITION_2 = 0;
	public static final int POSITION_3 = 90;
	public static final int POSITION_4 = 180;

	/**
	 * Slider stage, -1 until one is set; reload re-applies it only when it is positive.
	 */
	private int mValueStage = -1;

	private RadialGradient gradient;

	private int mColorStart1 = 0xFF70B74D;
	private int mColorEnd1 = 0xFFC7EF9B;

	private int mColorStart2 = 0xFF70B74D;
	private int mColorEnd2 = 0x00FFFFFF;

	private int mColorStart3 = 0xFF70B74D;
	private int mColorEnd3 = 0xFFC7EF9B;

	private Paint mPaintNoneCircle1 = new Paint();
	private Paint mPaintCircle1 = new Paint();

	private Paint mPaintNoneCircle2 = new Paint();
	private Paint mPaintCircle2 = new Paint();

	private Paint mPaintCircle3 = new Paint();

	private Paint mPaintTextPersent = new Paint();
	private Paint mPaintTextGreenPersent = new Paint();
	private Paint mPaintTextWhitePersent = new Paint();
	private Paint mPaintTextNonePersent = new Paint();
	private Paint mPaintTextDay = new Paint();

	private Paint mPaintTextGreen = new Paint();
	private Paint mPaintTextUnit = new Paint();

	private Paint mPaintCircleSwipe = new Paint();
	private Paint mPaintNoneCircleSwipe = new Paint();

	/**
	 * mAngleRotateN is a ring's target angle; valueChangeAngleN is the angle actually drawn, which
	 * onDraw moves toward the target.
	 */
	private float mAngleRotate1 = 0;
	private float valueChangeAngle1 = 0;

	private float mAngleRotate2 = 0;
	private float valueChangeAngle2 = 0;

	private float mAngleRotate3 = 0;
	private float valueChangeAngle3 = 0;

	private float mRadiusCircleSwipe = 0;

	private float mPadding = 0;

	private RectF mRectCircle1;
	private RectF mRectCircle2;
	private RectF mRectCircle3;

	/**
	 * Which of the ring's three data objects is shown, 0 to 2, in arrValueN order Today, This
	 * Week, Total.
	 */
	private int mCurrentViewCircle_1 = 0;
	private int mCurrentViewCircle_2 = 0;
	private int mCurrentViewCircle_3 = 0;

	/**
	 * X of the ACTION_DOWN that armed a ring; reset to -1 after each release so a release with
	 * nothing armed exits early.
	 */
	private float mpositX = 0;
	/**
	 * Per-ring state: 0 idle, 1 growing toward the target, 2 shrinking toward it, -1 pressed and
	 * waiting for ACTION_UP. onDraw animates only on 1 or 2, so a press pauses the ring.
	 */
	private int isSwipe1 = 0;
	private int isSwipe2 = 0;
	private int isSwipe3 = 0;

	/**
	 * These still hold Java's default 0 when the constructor calls initPaint, so every data object
	 * starts from 0.
	 */
	int percentENow;
	int percentETotal;
	int percentEWeek;

	int kCalNow;
	int kCalTotal;
	int kCalWeek;

	int stepNow;
	int stepTotal;
	int StepWeek;

	/**
	 * One array per ring, three entries each, indexed by mCurrentViewCircle_N. Ring 1 is drawn
	 * with a % suffix, rings 2 and 3 with a k shortening for large values.
	 */
	private ObjectDataCircle[] arrValue1 = new ObjectDataCircle[3];
	private ObjectDataCircle[] arrValue2 = new ObjectDataCircle[3];
	private ObjectDataCircle[] arrValue3 = new ObjectDataCircle[3];

	private boolean isTouchCircle = false;

	public MyImageViewMyBottle2(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaint();
	}

	public MyImageViewMyBottle2(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint();
	}

	public MyImageViewMyBottle2(Context context) {
		super(context);
		initPaint();
	}

	/**
	 * Runs from every constructor, before any size is known. It creates the nine data objects,
	 * loads the thumb and default character drawables and registers the touch listener. Paints
	 * stay at defaults here because reload rebuilds them from the measured size.
	 */
	private void initPaint() {
		arrValue1[0] = new ObjectDataCircle(100, percentENow, "ENERGY", "Today", true);
		arrValue1[1] = new ObjectDataCircle(100, percentEWeek, "ENERGY", "This Week", true);
		arrValue1[2] = new ObjectDataCircle(100, percentETotal, "ENERGY", "Total", true);

		arrValue2[0] = new ObjectDataCircle(100, kCalNow, "Kcal", "Today", false);
		arrValue2[1] = new ObjectDataCircle(7000, kCalWeek, "Kcal", "This Week", false);
		arrValue2[2] = new ObjectDataCircle(3000, kCalTotal, "Kcal", "Total", false);

		arrValue3[0] = new ObjectDataCircle(10000, stepNow, "Steps", "Today", false);
		arrValue3[1] = new ObjectDataCircle(70000, StepWeek, "Steps", "This Week", false);
		arrValue3[2] = new ObjectDataCircle(300000, stepTotal, "Steps", "Total", false);

		mPointDrawable = getResources().getDrawable(R.drawable.icon_point_slider);
		mCharacterDrawable = getResources().getDrawable(R.drawable.image_char_1);

		// Together with onTouch returning true, this keeps ACTION_MOVE and ACTION_UP arriving
		// after an ACTION_DOWN.
		this.setOnTouchListener(this);

	}

	/**
	 * Once the view is laid out, the avatar is scaled to the track height here as in reload.
	 */
	public void setKidAvatar(Drawable dr) {
		mCharacterDrawable = dr;
		// Before the first layout mrect is null; reload later bounds whichever drawable is
		// current.
		if (mrect != null) {
			float scale = mrect.height() / mCharacterDrawable.getIntrinsicHeight();
			mCharacterDrawable.setBounds((int) (sizeViewW - mCharacterDrawable.getIntrinsicWidth() * scale) / 2, (int) (mPadding), (int) (sizeViewW + mCharacterDrawable.getIntrinsicWidth() * scale) / 2, (int) (mPadding + mCharacterDrawable.getIntrinsicHeight() * scale));
		}
		invalidate();
	}

	/**
	 * Replaces the Today entries (index 0). A ring is retargeted only while it shows index 0;
	 * otherwise the new value waits until a swipe brings it up. Direction is 1 when the entry's
	 * angle after setValue is at least the old target, else 2: an old target of 180 and a new one
	 * of 90 gives 2 and the arc shrinks.
	 */
	public void setDataForChartToday(int percent, float Kcal, int step) {
		arrValue1[0].setValue(percent);
		arrValue2[0].setValue(Kcal);
		arrValue3[0].setValue(step);
		if (mCurrentViewCircle_1 == 0) {
			if (mAngleRotate1 <= arrValue1[mCurrentViewCircle_1].getAngle()) {
				isSwipe1 = 1;
			} else {
				isSwipe1 = 2;
			}
			mAngleRotate1 = arrValue1[mCurrentViewCircle_1].getAngle();
		}
		if (mCurrentViewCircle_2 == 0) {
			if (mAngleRotate2 <= arrValue2[mCurrentViewCircle_2].getAngle()) {
				isSwipe2 = 1;
			} else {
				isSwipe2 = 2;
			}
			mAngleRotate2 = arrValue2[mCurrentViewCircle_2].getAngle();
		}
		if (mCurrentViewCircle_3 == 0) {
			if (mAngleRotate3 <= arrValue3[mCurrentViewCircle_3].getAngle()) {
				isSwipe3 = 1;
			} else {
				isSwipe3 = 2;
			}
			mAngleRotate3 = arrValue3[mCurrentViewCircle_3].getAngle();
		}

		invalidate();
	}

	/**
	 * Same as setDataForChartToday for index 1, This Week, retargeting only rings that now show
	 * that entry.
	 */
	public void setDataForChartThisWeek(int percent, int Kcal, int step) {
		arrValue1[1].setValue(percent);
		arrValue2[1].setValue(Kcal);
		arrValue3[1].setValue(step);
		if (mCurrentViewCircle_1 == 1) {
			if (mAngleRotate1 <= arrValue1[mCurrentViewCircle_1].getAngle()) {
				isSwipe1 = 1;
			} else {
				isSwipe1 = 2;
			}
			mAngleRotate1 = arrValue1[mCurrentViewCircle_1].getAngle();
		}
		if (mCurrentViewCircle_2 == 1) {
			if (mAngleRotate2 <= arrValue2[mCurrentViewCircle_2].getAngle()) {
				isSwipe2 = 1;
			} else {
				isSwipe2 = 2;
			}
			mAngleRotate2 = arrValue2[mCurrentViewCircle_2].getAngle();
		}
		if (mCurrentViewCircle_3 == 1) {
			if (mAngleRotate3 <= arrValue3[mCurrentViewCircle_3].getAngle()) {
				isSwipe3 = 1;
			} else {
				isSwipe3 = 2;
			}
			mAngleRotate3 = arrValue3[mCurrentViewCircle_3].getAngle();
		}
		invalidate();
	}

	/**
	 * Same again for index 2, Total.
	 */
	public void setDataForChartTotal(int percent, int Kcal, int step) {
		arrValue1[2].setValue(percent);
		arrValue2[2].setValue(Kcal);
		arrValue3[2].setValue(step);
		if (mCurrentViewCircle_1 == 2) {
			if (mAngleRotate1 <= arrValue1[mCurrentViewCircle_1].getAngle()) {
				isSwipe1 = 1;
			} else {
				isSwipe1 = 2;
			}
			mAngleRotate1 = arrValue1[mCurrentViewCircle_1].getAngle();
		}
		if (mCurrentViewCircle_2 == 2) {
			if (mAngleRotate2 <= arrValue2[mCurrentViewCircle_2].getAngle()) {
				isSwipe2 = 1;
			} else {
				isSwipe2 = 2;
			}
			mAngleRotate2 = arrValue2[mCurrentViewCircle_2].getAngle();
		}
		if (mCurrentViewCircle_3 == 2) {
			if (mAngleRotate3 <= arrValue3[mCurrentViewCircle_3].getAngle()) {
				isSwipe3 = 1;
			} else {
				isSwipe3 = 2;
			}
			mAngleRotate3 = arrValue3[mCurrentViewCircle_3].getAngle();
		}
		invalidate();
	}

	public void redefinAnima() {
	}

	/**
	 * Stores the measured size and rebuilds all geometry; it runs on every onMeasure.
	 */
	private void setupCanvas(int sizeW, int sizeH) {
		sizeViewW = sizeW;
		sizeViewH = sizeH;

		reload();

	}

	/**
	 * Changes the start angle and sweep sign for all arcs. It does not invalidate, so the change
	 * appears on the next draw.
	 */
	public void configPositionAndDirect(int position, int direct) {
		mCurrentPos = position;
		mDirect = direct;

	}

	/**
	 * Derives everything from the view height and rebuilds every paint and both slider drawables;
	 * it does nothing while the width is 0. With a height of 1000: strokes 20, 8 and 3.2 for rings
	 * 1 to 3, padding 30, dot radius 7.5, ring diameter 150, track 40 wide and 600 tall.
	 */
	public void reload() {
		if (sizeViewW > 0) {
			float stokeWidthCircle1 = sizeViewH * 2 / (float) 100;
			float stokeWidthCircle2 = 40 * stokeWidthCircle1 / (float) 100;
			float stokeWidthCircle3 = 40 * stokeWidthCircle2 / (float) 100;
			float stokeWidthCircleSwipe = 80 * stokeWidthCircle3 / (float) 100;
			mPadding = sizeViewH * 3 / (float) 100;

			// radius Swipe
			mRadiusCircleSwipe = mPadding / 4;

			float widthCircle1 = sizeViewH * 15 / (float) 100;
			float widthCircle2 = sizeViewH * 15 / (float) 100;
			float widthCircle3 = sizeViewH * 15 / (float) 100;

			// Rings stack in the left column with four paddings between them. With padding 30 and
			// diameter 150, ring 1 spans y 60 to 210, ring 2 330 to 480 and ring 3 600 to 750.
			float positCenterYCircle1 = mPadding * 2 + widthCircle1 / 2;
			mRectCircle1 = new RectF(mPadding, positCenterYCircle1 - widthCircle1 / 2, mPadding + widthCircle1, positCenterYCircle1 + widthCircle1 / 2);

			mRectCircle2 = new RectF(mPadding, mRectCircle1.bottom + mPadding * 4, mPadding + widthCircle2, mRectCircle1.bottom + mPadding * 4 + widthCircle2);

			mRectCircle3 = new RectF(mPadding, mRectCircle2.bottom + mPadding * 4, mPadding + widthCircle3, mRectCircle2.bottom + mPadding * 4 + widthCircle2);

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

			// A fixed 360 px radial gradient centred on the ring's top middle, shading from the
			// start colour to the end colour with distance. CLAMP holds the end colour beyond that
			// radius.
			gradient = new RadialGradient(mRectCircle1.centerX(), mRectCircle1.top, 360, mColorStart1, mColorEnd1, Shader.TileMode.CLAMP);
			mPaintCircle1.setShader(gradient);

			mPaintNoneCircle1 = new Paint();
			mPaintNoneCircle1.setAntiAlias(true);
			mPaintNoneCircle1.setStyle(Paint.Style.STROKE);
			mPaintNoneCircle1.setStrokeWidth(stokeWidthCircle1);

			// Start and end colours are equal, so this shader paints the background ring one flat
			// grey.
			gradient = new RadialGradient(mRectCircle1.centerX(), mRectCircle1.top, 360, 0xFFDFE0E4, 0xFFDFE0E4, Shader.TileMode.CLAMP);
			mPaintNoneCircle1.setShader(gradient);

			mPaintNoneCircle2 = new Paint();
			mPaintNoneCircle2.setAntiAlias(true);
			mPaintNoneCircle2.setColor(0xFFefefef);

			mPaintCircle2 = new Paint();
			mPaintCircle2.setAntiAlias(true);
			mPaintCircle2.setStyle(Paint.Style.STROKE);
			mPaintCircle2.setStrokeWidth(stokeWidthCircle2);
			mPaintCircle2.setDither(true);
			mPaintCircle2.setStyle(Paint.Style.STROKE);
			mPaintCircle2.setStrokeJoin(Paint.Join.ROUND);
			mPaintCircle2.setStrokeCap(Paint.Cap.ROUND);

			CornerPathEffect corEffect = new CornerPathEffect(mRectCircle2.width() / 2);
			mPaintCircle2.setPathEffect(corEffect);

			gradient = new RadialGradient(mRectCircle2.centerX(), mRectCircle2.top, 360, mColorStart2, mColorEnd2, Shader.TileMode.CLAMP);
			mPaintCircle2.setShader(gradient);

			mPaintCircle3 = new Paint();
			mPaintCircle3.setAntiAlias(true);
			mPaintCircle3.setStyle(Paint.Style.STROKE);
			mPaintCircle3.setStrokeWidth(stokeWidthCircle3);
			mPaintCircle3.setDither(true);
			mPaintCircle3.setStyle(Paint.Style.STROKE);
			mPaintCircle3.setStrokeJoin(Paint.Join.ROUND);
			mPaintCircle3.setStrokeCap(Paint.Cap.ROUND);

			CornerPathEffect corEffect1 = new CornerPathEffect(mRectCircle3.width() / 2);
			mPaintCircle3.setPathEffect(corEffect1);

			gradient = new RadialGradient(mRectCircle3.centerX(), mRectCircle3.top, 360, mColorStart3, mColorEnd3, Shader.TileMode.CLAMP);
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
			mPaintTextGreenPersent.setTextSize(mRectCircle1.width() * 18 / 100);

			mPaintTextWhitePersent = new Paint();
			mPaintTextWhitePersent.setColor(0xFFFFFFFF);
			mPaintTextWhitePersent.setTextAlign(Paint.Align.CENTER);
			mPaintTextWhitePersent.setTextSize(mRectCircle1.width() * 18 / 100);

			mPaintTextDay = new Paint();
			mPaintTextDay.setTextAlign(Paint.Align.CENTER);
			mPaintTextDay.setTextSize(mRectCircle1.width() * 14 / 100);

			mPaintTextNonePersent = new Paint();
			mPaintTextNonePersent.setColor(0xFF55615F);
			mPaintTextNonePersent.setTextAlign(Paint.Align.CENTER);
			mPaintTextNonePersent.setTextSize(mRectCircle1.width() * 8 / 100);

			mPaintTextUnit = new Paint();
			mPaintTextUnit.setColor(0xFF5F5F5F);
			mPaintTextUnit.setTextAlign(Paint.Align.CENTER);
			mPaintTextUnit.setTextSize(mRectCircle2.width() / 6);

			mDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] { 0xFF02641F, 0xFF02641F });
			mDrawable.setShape(GradientDrawable.RECTANGLE);
			mDrawable.setGradientRadius((float) (Math.sqrt(2.0) * 60));

			// The track is 4% of the height wide and 60% tall, inset one padding from the right
			// and top edges. A corner radius of half its width gives it round ends.
			int widthSlider = 4 * sizeViewH / 100;
			int heightSlider = 60 * sizeViewH / 100;

			mDrawable.setBounds(new Rect((int) (sizeViewW - mPadding - widthSlider), (int) (mPadding), (int) (sizeViewW - mPadding), (int) (mPadding + heightSlider)));
			setCornerRadius(mDrawable, widthSlider / 2, widthSlider / 2, widthSlider / 2, widthSlider / 2);

			mDrawableValue = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] { 0xFF9ECF6D, 0xFF0F9731 });
			mDrawableValue.setShape(GradientDrawable.RECTANGLE);
			mDrawableValue.setGradientRadius((float) (Math.sqrt(2.0) * 60));

			setCornerRadius(mDrawableValue, widthSlider / 2, widthSlider / 2, widthSlider / 2, widthSlider / 2);

			// mrect keeps the track bounds; touch handling, the edge outline, the avatar scale and
			// changeValueSlider(x, y) all measure against it.
			mrect = new RectF(mDrawable.getBounds());

			// The character is scaled so its height equals the track's and centred across the
			// whole view width: a 300 px tall image on a 600 px track gets scale 2.
			float scale = mrect.height() / mCharacterDrawable.getIntrinsicHeight();
			mCharacterDrawable.setBounds((int) (sizeViewW - mCharacterDrawable.getIntrinsicWidth() * scale) / 2, (int) (mPadding), (int) (sizeViewW + mCharacterDrawable.getIntrinsicWidth() * scale) / 2, (int) (mPadding + mCharacterDrawable.getIntrinsicHeight() * scale));
			// Every ring restarts in the growing state, so onDraw animates from the current drawn
			// angle; if that is already past the target, the next frame snaps to it.
			isSwipe1 = 1;
			isSwipe2 = 1;
			isSwipe3 = 1;
			invalidate();

			// The fill drawable was just recreated, so a stored stage must be applied again to
			// give it bounds.
			if (mValueStage > 0) {
				changeValueSlider(mValueStage);
			}
		}
	}

	/**
	 * Stores the stage and, once the view is measured, sizes the fill from the track's bottom up
	 * and places the thumb on the fill's top edge. Before measurement only the stage is kept, and
	 * reload applies it later if it is positive.
	 */
	public void changeValueSlider(int persent) {

		mValueStage = persent;
		if (sizeViewH != 0) {
			// stage out of 20, as a percentage of the slider height
			int fillPercent = mValueStage * 100 / 20;
			int widthSlider = 4 * sizeViewH / 100;
			int heightSlider = 60 * sizeViewH / 100;
			// For stage 5, fillPercent is 25, so with a 600 track the fill covers the bottom 150 px.
			mDrawableValue.setBounds((int) (sizeViewW - mPadding - widthSlider), (int) (mPadding + heightSlider - (fillPercent * heightSlider / 100)), (int) (sizeViewW - mPadding), (int) (mPadding + heightSlider));
			// The thumb box is square, using the intrinsic width for both sides, and centred on
			// the middle of the fill's top edge.
			mPointDrawable.setBounds(mDrawableValue.getBounds().centerX() - mPointDrawable.getIntrinsicWidth() / 2, mDrawableValue.getBounds().top - mPointDrawable.getIntrinsicWidth() / 2, mDrawableValue.getBounds().centerX() + mPointDrawable.getIntrinsicWidth() / 2, mDrawableValue.getBounds().top + mPointDrawable.getIntrinsicWidth() / 2);

		}
	}

	/**
	 * The offset is measured from the bottom of the track and turned into a stage out of 20, so
	 * this relies on mrect, which reload sets.
	 */
	public void changeValueSlider(int x, int y) {
		int heightSlider = 60 * sizeViewH / 100;
		// Example: a height of 1000 gives a 600 px track ending at y 630, so a touch at y 330
		// gives (630 - 330) * 20 / 600 = 10. The result goes on as computed, so a y above the
		// track top gives more than 20.
		int persent = (int) ((mrect.bottom - y) * 20 / (float) heightSlider);
		changeValueSlider(persent);

	}

	@Override
	@SuppressLint("DrawAllocation")
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (sizeViewW > 0) {
			canvas.drawColor(0xFFFFFFFF);

			mDrawable.draw(canvas);

			mDrawableValue.draw(canvas);

			// Labels are right-aligned one text size left of the track. Alignment is set back to
			// CENTER below because ring 1's unit text reuses this paint.
			mPaintTextGreenPersent.setTextAlign(Paint.Align.RIGHT);
			// The baseline is the track top plus the text height, so the word's top lines up
			// roughly with the track top.
			canvas.drawText("PRO", mDrawable.getBounds().left - mPaintTextGreenPersent.getTextSize(), mDrawable.getBounds().top + mPaintTextGreenPersent.descent() - mPaintTextGreenPersent.ascent(), mPaintTextGreenPersent);

			canvas.drawText("NOVICE", mDrawable.getBounds().left - mPaintTextGreenPersent.getTextSize(), mDrawable.getBounds().bottom, mPaintTextGreenPersent);

			// Hidden at stages 1 and 20, where the fill's top edge lies next to the NOVICE or PRO
			// label.
			if (mValueStage != 1 && mValueStage != 20) {
				canvas.drawText("STAGE", mDrawableValue.getBounds().left - mPaintTextGreenPersent.getTextSize(), mDrawableValue.getBounds().top + mPaintTextGreenPersent.descent() - mPaintTextGreenPersent.ascent(), mPaintTextGreenPersent);
				canvas.drawText("CURRENT", mDrawableValue.getBounds().left - mPaintTextGreenPersent.getTextSize(), mDrawableValue.getBounds().top, mPaintTextGreenPersent);

			}

			mPaintTextGreenPersent.setTextAlign(Paint.Align.CENTER);

			// Draw edge
			Paint edgePaint = new Paint();
			edgePaint.setAntiAlias(true);
			edgePaint.setColor(0x28003E12);
			edgePaint.setStrokeWidth(10 * mrect.width() / (float) 100);
			edgePaint.setStyle(Paint.Style.STROKE);
			canvas.drawRoundRect(mrect, mrect.width() / 2, mrect.width() / 2, edgePaint);

			mPointDrawable.draw(canvas);
			// Subtracting half of descent plus ascent from the thumb's centre Y puts the digits'
			// vertical middle on that centre.
			canvas.drawText(String.valueOf(mValueStage), mPointDrawable.getBounds().centerX(), mPointDrawable.getBounds().centerY() - ((mPaintTextWhitePersent.descent() + mPaintTextWhitePersent.ascent()) / 2), mPaintTextWhitePersent);

			mCharacterDrawable.draw(canvas);

			Path pth = new Path();
			// Only ring 1 gets a full background circle; mDirect * 360 closes the circle for
			// either direction.
			pth.addArc(mRectCircle1, mCurrentPos, mDirect * 360);
			canvas.drawPath(pth, mPaintNoneCircle1);

			Path pth1 = new Path();
			// Every progress arc starts at mCurrentPos and sweeps the animated angle, so 180 draws
			// half a ring.
			pth1.addArc(mRectCircle1, mCurrentPos, mDirect * (valueChangeAngle1));
			canvas.drawPath(pth1, mPaintCircle1);

			Path pth2 = new Path();
			pth2.addArc(mRectCircle2, mCurrentPos, mDirect * (valueChangeAngle2));
			canvas.drawPath(pth2, mPaintCircle2);

			Path pth3 = new Path();
			pth3.addArc(mRectCircle3, mCurrentPos, mDirect * (valueChangeAngle3));
			canvas.drawPath(pth3, mPaintCircle3);

			canvas.drawCircle(mRectCircle2.centerX(), mRectCircle2.centerY(), mRectCircle2.width() * 40 / (float) 100, mPaintNoneCircle2);

			// The percentage sits one text size below the centre and the unit on the centre line
			// above it.
			if (arrValue1 != null && arrValue1.length > 0)
				canvas.drawText(arrValue1[mCurrentViewCircle_1].getValueInt() + "%", mRectCircle1.centerX(), mRectCircle1.centerY() + mPaintTextPersent.getTextSize(), mPaintTextPersent);

			if (arrValue1 != null && arrValue1.length > 0)
				canvas.drawText(arrValue1[mCurrentViewCircle_1].getUnit(), mRectCircle1.centerX(), mRectCircle1.centerY(), mPaintTextGreenPersent);

			if (arrValue2 != null && arrValue2.length > 0) {
				// Values above 1000 are shown divided by 1000 with a k suffix; the step ring below
				// uses 10000 as its threshold.
				if (arrValue2[mCurrentViewCircle_2].getValue() > 1000) {
					canvas.drawText(String.valueOf(arrValue2[mCurrentViewCircle_2].getValue() / 1000) + "k", mRectCircle2.centerX(), mRectCircle2.centerY(), mPaintTextGreen);
				} else {
					canvas.drawText(String.valueOf(arrValue2[mCurrentViewCircle_2].getValue()), mRectCircle2.centerX(), mRectCircle2.centerY(), mPaintTextGreen);

				}
				canvas.drawText(String.valueOf(arrValue2[mCurrentViewCircle_2].getUnit()), mRectCircle2.centerX(), mRectCircle2.centerY() + mPaintTextUnit.getTextSize(), mPaintTextUnit);

			}

			if (arrValue3 != null && arrValue3.length > 0) {
				if (arrValue3[mCurrentViewCircle_3].getValue() > 10000) {
					canvas.drawText(String.valueOf(arrValue3[mCurrentViewCircle_3].getValueInt() / 1000) + "k", mRectCircle3.centerX(), mRectCircle3.centerY(), mPaintTextGreen);

				} else {
					canvas.drawText(String.valueOf(arrValue3[mCurrentViewCircle_3].getValueInt()), mRectCircle3.centerX(), mRectCircle3.centerY(), mPaintTextGreen);

				}
				canvas.drawText(String.valueOf(arrValue3[mCurrentViewCircle_3].getUnit()), mRectCircle3.centerX(), mRectCircle3.centerY() + mPaintTextUnit.getTextSize(), mPaintTextUnit);

			}
			// Draw swipe of circle

			// Circle 1
			float x = mRectCircle1.centerX() - mPadding - mRadiusCircleSwipe / 2;
			// Three dots one padding apart under the ring: the current index is filled, the others
			// outlined in the same colour. With centre x 105, padding 30 and radius 7.5, the dots
			// sit at x 71.25, 101.25 and 131.25.
			for (int i = 0; i < MAX_AMOUNT_CIRCLE_SWIPE; i++) {
				if (mCurrentViewCircle_1 == i)
					canvas.drawCircle(x, mRectCircle1.bottom + mPadding, mRadiusCircleSwipe, mPaintCircleSwipe);
				else
					canvas.drawCircle(x, mRectCircle1.bottom + mPadding, mRadiusCircleSwipe, mPaintNoneCircleSwipe);

				x += mPadding;
			}
			// The period label's baseline is 1.5 paddings below the ring plus one text height,
			// which places it under the dots.
			canvas.drawText(arrValue1[mCurrentViewCircle_1].getDes(), mRectCircle1.centerX(), mRectCircle1.bottom + mPadding * 3 / (float) 2 + mPaintTextDay.descent() - mPaintTextDay.ascent(), mPaintTextDay);

			// Circle 2

			x = mRectCircle2.centerX() - mPadding - mRadiusCircleSwipe / 2;
			for (int i = 0; i < MAX_AMOUNT_CIRCLE_SWIPE; i++) {
				if (mCurrentViewCircle_2 == i)
					canvas.drawCircle(x, mRectCircle2.bottom + mPadding, mRadiusCircleSwipe, mPaintCircleSwipe);
				else
					canvas.drawCircle(x, mRectCircle2.bottom + mPadding, mRadiusCircleSwipe, mPaintNoneCircleSwipe);
				x += mPadding;
			}
			canvas.drawText(arrValue2[mCurrentViewCircle_2].getDes(), mRectCircle2.centerX(), mRectCircle2.bottom + mPadding * 3 / (float) 2 + mPaintTextDay.descent() - mPaintTextDay.ascent(), mPaintTextDay);

			// Circle 3
			x = mRectCircle3.centerX() - mPadding - mRadiusCircleSwipe / 2;
			for (int i = 0; i < MAX_AMOUNT_CIRCLE_SWIPE; i++) {
				if (mCurrentViewCircle_3 == i)
					canvas.drawCircle(x, mRectCircle3.bottom + mPadding, mRadiusCircleSwipe, mPaintCircleSwipe);
				else
					canvas.drawCircle(x, mRectCircle3.bottom + mPadding, mRadiusCircleSwipe, mPaintNoneCircleSwipe);

				x += mPadding;
			}
			canvas.drawText(arrValue3[mCurrentViewCircle_3].getDes(), mRectCircle3.centerX(), mRectCircle3.bottom + mPadding * 3 / (float) 2 + mPaintTextDay.descent() - mPaintTextDay.ascent(), mPaintTextDay);

			Paint p = new Paint();
			boolean isInvalidate = false;
			p.setAntiAlias(true);
			p.setColor(0xFF00FF00);

			// Step each arc 10 degrees per frame towards its target angle
			if (isSwipe1 > 0) {
				// While growing, the angle gains 10 as long as it is not past the target, so it
				// can overshoot by up to 10; the next frame snaps it to the target and goes idle.
				// For a target of 95, 90 becomes 100, then 100 is set to 95.
				if (isSwipe1 == 1) {
					if (valueChangeAngle1 <= mAngleRotate1) {

						valueChangeAngle1 += 10;
						isInvalidate = true;

					} else {
						isSwipe1 = 0;
						isInvalidate = true;
						valueChangeAngle1 = mAngleRotate1;
					}
				} else if (isSwipe1 == 2) {
					// Shrinking mirrors this: it steps down 10 until below the target, then snaps
					// back up to it.
					if (valueChangeAngle1 >= mAngleRotate1) {

						valueChangeAngle1 -= 10;
						isInvalidate = true;

					} else {
						isSwipe1 = 0;
						isInvalidate = true;
						valueChangeAngle1 = mAngleRotate1;
					}
				}
			}

			if (isSwipe2 > 0) {
				if (isSwipe2 == 1) {
					if (valueChangeAngle2 <= mAngleRotate2) {

						valueChangeAngle2 += 10;
						isInvalidate = true;

					} else {
						isSwipe2 = 0;
						isInvalidate = true;
						valueChangeAngle2 = mAngleRotate2;
					}
				} else if (isSwipe2 == 2) {
					if (valueChangeAngle2 >= mAngleRotate2) {

						valueChangeAngle2 -= 10;
						isInvalidate = true;

					} else {
						isSwipe2 = 0;
						isInvalidate = true;
						valueChangeAngle2 = mAngleRotate2;
					}
				}
			}

			if (isSwipe3 > 0) {
				if (isSwipe3 == 1) {
					if (valueChangeAngle3 <= mAngleRotate3) {

						valueChangeAngle3 += 10;
						isInvalidate = true;

					} else {
						isSwipe3 = 0;
						isInvalidate = true;
						valueChangeAngle3 = mAngleRotate3;
					}
				} else if (isSwipe3 == 2) {
					if (valueChangeAngle3 >= mAngleRotate3) {

						valueChangeAngle3 -= 10;
						isInvalidate = true;

					} else {
						isSwipe3 = 0;
						isInvalidate = true;
						valueChangeAngle3 = mAngleRotate3;
					}
				}
			}

			// A ring still moving, or one that just snapped, asks for another frame; once every
			// ring is idle the redraw loop stops.
			if (isInvalidate) {

				invalidate();
			}
		}

	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Uses the spec sizes in every measure mode, so the view takes all the space offered. Each
		// measure pass rebuilds all paints through setupCanvas.
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);

		setMeasuredDimension(width, height);
		setupCanvas(width, height);

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:

			if (mrect.contains((int) event.getX(), (int) event.getY())) {
				isTouchCircle = true;

			}
			// Each ring containing the press is armed with -1, which also pauses its animation,
			// and the press x is kept for the swipe test on release.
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
		case MotionEvent.ACTION_MOVE:
			if (mrect.contains(mPointDrawable.getBounds().centerX(), (int) event.getY())) {

			}
			break;
		case MotionEvent.ACTION_UP:

			isTouchCircle = false;

			// No ring was armed on this press, so there is no swipe to resolve.
			if (mpositX < 0)
				break;

			// All rings share one column, so the x test alone matches any of them; the -1 state
			// limits this to the ring that was pressed.
			if (mRectCircle1.contains(mpositX, mRectCircle1.centerY()) && isSwipe1 == -1) {

				// A swipe needs a sideways move of more than a quarter of the ring width, 37.5 px
				// for a 150 px ring. Moving left goes to the next entry and wraps 2 to 0; moving
				// right goes to the previous one and wraps 0 to 2.
				if (Math.abs(mpositX - event.getX()) > mRectCircle1.width() / 4) {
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

					// Direction comes from comparing the old and new targets; the arc then
					// animates from its current drawn angle.
					if (mAngleRotate1 < arrValue1[mCurrentViewCircle_1].getAngle()) {
						isSwipe1 = 1;
					} else {
						isSwipe1 = 2;
					}
					mAngleRotate1 = arrValue1[mCurrentViewCircle_1].getAngle();
				}

			}
			if (mRectCircle2.contains(mpositX, mRectCircle2.centerY()) && isSwipe2 == -1) {
				if (Math.abs(mpositX - event.getX()) > mRectCircle2.width() / 4) {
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
			}

			if (mRectCircle3.contains(mpositX, mRectCircle3.centerY()) && isSwipe3 == -1) {
				if (Math.abs(mpositX - event.getX()) > mRectCircle3.width() / 4) {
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
			}

			// A press that was no swipe disarms its ring, whose animation runs on to the target.
			if (isSwipe1 == -1) {
				isSwipe1 = valueChangeAngle1 == mAngleRotate1 ? 0 : valueChangeAngle1 < mAngleRotate1 ? 1 : 2;
			}
			if (isSwipe2 == -1) {
				isSwipe2 = valueChangeAngle2 == mAngleRotate2 ? 0 : valueChangeAngle2 < mAngleRotate2 ? 1 : 2;
			}
			if (isSwipe3 == -1) {
				isSwipe3 = valueChangeAngle3 == mAngleRotate3 ? 0 : valueChangeAngle3 < mAngleRotate3 ? 1 : 2;
			}

			// Cleared so a later ACTION_UP without an armed press takes the early exit above.
			mpositX = -1;
			break;
		case MotionEvent.ACTION_CANCEL:

			isTouchCircle = false;
			break;
		}
		// Redraws after every event and returns true, so this view consumes the whole gesture.
		invalidate();
		return true;
	}

	/**
	 * setCornerRadii takes an x and y radius pair per corner, in the order top-left, top-right,
	 * bottom-right, bottom-left.
	 */
	private void setCornerRadius(GradientDrawable drawable, float tl, float tr, float br, float bl) {
		drawable.setCornerRadii(new float[] { tl, tl, tr, tr, br, br, bl, bl });
	}
}
