/*
 * Custom view that draws a round progress chart: a thin gray ring, a filled centre disc unless
 * type is 2, a thick coloured arc starting at twelve o'clock, a coloured dot at the arc's end and
 * a gray dot just outside the ring at the same angle. The style comes from the constructors, the
 * size from the constructors or setSize, and the arc length from setSweepAngle. onMeasure and
 * onDraw both read customSize and spacingSize, so the square view is customSize + spacingSize
 * wide. The setters only store values, so changes show on the next measure or draw pass.
 */
package com.syvalor.milobeyond.layouts;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.syvalor.milobeyond.R;

public class MyOvalChart extends View {

	/**
	 * Arc length in degrees, drawn clockwise from the top; the default of 180 draws a half circle.
	 */
	float sweepAngel = 180;

	/**
	 * Total margin around the chart, half on each side; it is added to customSize for the view's
	 * width and height, and halved again in the centre coordinates.
	 */
	int spacingSize = 40;

	double M_Pi = 3.141592653589793;
	/**
	 * type 2 draws only the ring and arc; any other type also fills the centre
	 */
	int type;
	int color;
	int customSize;

	public MyOvalChart(Context context) {
		super(context);
		setFocusable(true);
	}

	public MyOvalChart(Context context, int type, int color) {
		super(context);
		setFocusable(true);
		this.type = type;
		this.color = color;
	}

	/**
	 * Reads the MyOvalChart styleable by index: index 0 becomes type and index 2 becomes
	 * customSize, both through Integer.parseInt on the string value, so a non-numeric value throws
	 * NumberFormatException; index 1 is read as an int colour.
	 */
	public MyOvalChart(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFocusable(true);

		TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.MyOvalChart);
		for (int i = 0; i < arr.getIndexCount(); i++) {
			int attr = arr.getIndex(i);
			switch (attr) {
			case 0:
				type = Integer.parseInt(arr.getString(attr));
				break;
			case 1:
				color = arr.getInt(attr, 0);
				break;
			case 2:
				customSize = Integer.parseInt(arr.getString(attr));
				break;
			}
		}
		// The TypedArray goes back to the pool once every index is read and must not be touched
		// afterwards.
		arr.recycle();

	}

	public MyOvalChart(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setFocusable(true);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Ignores the parent's measure specs: customSize 200 gives a 240 by 240 view, and a
		// customSize left at 0 still gives 40 by 40.
		setMeasuredDimension(customSize + spacingSize, customSize + spacingSize);
	}

	/**
	 * Paints and the RectF are created on every draw; the annotation only silences the lint
	 * warning about that.
	 */
	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		Paint p = new Paint();
		
		if (type == 2) {
			
			// Draw only gray Circle
			p.setAntiAlias(true);
			p.setColor(getResources().getColor(R.color.gray));
			p.setStyle(Paint.Style.STROKE);
			p.setStrokeWidth(1.5f);
			// The centre uses integer division: customSize 200 gives a centre of 120 and a ring
			// radius of 92.
			canvas.drawCircle((customSize + spacingSize) / 2, (customSize + spacingSize) / 2, customSize / 2 - 8, p);

			
			// Draw the progress arc
			Paint p1 = new Paint();
			p1.setAntiAlias(true);
			p1.setColor(color);
			p1.setStyle(Paint.Style.STROKE);
			p1.setStrokeWidth(15f);
			// Box inset 7 inside the margin on each side: with customSize 200 it runs from 27 to
			// 213, radius 93, so the 15-wide stroke is centred just outside the gray ring. The
			// start angle of -90 puts the arc's start at twelve o'clock.
			RectF rectF = new RectF(spacingSize / 2 + 7, spacingSize / 2 + 7, - 7 + customSize
					+ spacingSize / 2, - 7 + customSize + spacingSize / 2);
			// Draw Arc
			canvas.drawArc(rectF, -90, sweepAngel, false, p1);

			// End point on radius (customSize - 14) / 2, which equals the arc box radius. Since
			// sin(360 - s) = -sin(s), x0 = centre + r·sin(s) and y0 = centre - r·cos(s);
			// customSize 200 and sweep 90 give (213, 120), three o'clock.
			float x0 = (float) ((customSize + spacingSize) / 2 - (customSize - 14) / 2
					* Math.sin(Math.toRadians(360 - sweepAngel)));
			float y0 = (float) ((customSize + spacingSize) / 2 - (customSize - 14) / 2
					* Math.cos(Math.toRadians(sweepAngel)));

			// Draw small circle at the end of the arc
			Paint p2 = new Paint();
			p2.setColor(color);
			p2.setStyle(Paint.Style.FILL);
			p2.setStrokeWidth(18f);
			canvas.drawCircle(x0, y0, 7.5f, p2);

			// down here is position of end arc
			x0 = (float) ((customSize + spacingSize) / 2 - (customSize + spacingSize / 2) / 2
					* Math.sin(Math.toRadians(360 - sweepAngel)));
			// Together with the x0 line above, this puts the gray dot on radius (customSize +
			// spacingSize / 2) / 2, which is 110 for customSize 200, so it lies in the margin
			// beyond the arc at the same angle, for example (230, 120) at sweep 90.
			y0 = (float) ((customSize + spacingSize) / 2 - (customSize + spacingSize / 2) / 2
					* Math.cos(Math.toRadians(sweepAngel)));

			// Draw End dot arc

			p = new Paint();
			p.setColor(Color.GRAY);
			p.setStyle(Paint.Style.FILL);
			p.setStrokeWidth(18f);

			canvas.drawCircle(x0, y0, 7.5f, p);
			
		} else {
			// Draw only gray Circle
			p.setAntiAlias(true);
			p.setColor(getResources().getColor(R.color.gray));
			p.setStyle(Paint.Style.STROKE);
			p.setStrokeWidth(1.5f);
			canvas.drawCircle((customSize + spacingSize) / 2, (customSize + spacingSize) / 2, customSize / 2 - 8, p);

			// Draw filled centre
			Paint p1 = new Paint();
			p1.setAntiAlias(true);
			p1.setColor(color);
			p1.setStyle(Paint.Style.FILL);
			// Filled disc of radius customSize / 2 - 30, which is 70 for customSize 200, leaving a
			// gap between the disc and the arc.
			canvas.drawCircle((customSize + spacingSize) / 2, (customSize + spacingSize) / 2, customSize / 2 - 30, p1);

			// Draw the progress arc
			Paint p2 = new Paint();
			p2.setAntiAlias(true);
			p2.setColor(color);
			p2.setStyle(Paint.Style.STROKE);
			p2.setStrokeWidth(15f);
			RectF rectF = new RectF(spacingSize / 2 + 7, spacingSize / 2 + 7, - 7 + customSize
					+ spacingSize / 2, - 7 + customSize + spacingSize / 2);
			// Draw Arc
			canvas.drawArc(rectF, -90, sweepAngel, false, p2);
			
			float x0 = (float) ((customSize + spacingSize) / 2 - (customSize - 14) / 2
					* Math.sin(Math.toRadians(360 - sweepAngel)));
			float y0 = (float) ((customSize + spacingSize) / 2 - (customSize - 14) / 2
					* Math.cos(Math.toRadians(sweepAngel)));

			// Draw small circle at the end of the arc
			Paint p3 = new Paint();
			p3.setColor(color);
			p3.setStyle(Paint.Style.FILL);
			p3.setStrokeWidth(18f);
			canvas.drawCircle(x0, y0, 7.5f, p3);

			// down here is position of end arc
			x0 = (float) ((customSize + spacingSize) / 2 - (customSize + spacingSize / 2) / 2
					* Math.sin(Math.toRadians(360 - sweepAngel)));
			y0 = (float) ((customSize + spacingSize) / 2 - (customSize + spacingSize / 2) / 2
					* Math.cos(Math.toRadians(sweepAngel)));

			// Draw End dot arc

			Paint p4 = new Paint();
			p4.setColor(Color.GRAY);
			p4.setStyle(Paint.Style.FILL);
			p4.setStrokeWidth(18f);

			canvas.drawCircle(x0, y0, 7.5f, p4);	
		}
	}

	/**
	 * Stores the angle only; the view has to be invalidated for the new arc to be drawn.
	 */
	public void setSweepAngle(float angel) {
		sweepAngel = angel;
	}

	/**
	 * Feeds both drawing and onMeasure, so a layout pass is needed for the new size to take
	 * effect.
	 */
	public void setSize(int sizeChart) {
		customSize = sizeChart;
	}
}
