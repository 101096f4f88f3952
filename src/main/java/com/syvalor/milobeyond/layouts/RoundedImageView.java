/*
 * Clips the usual ImageView drawing to a circle that is rebuilt on every draw from the current
 * size. ImageView still scales and draws the picture, and only the pixels outside the circle are
 * dropped.
 */
package com.syvalor.milobeyond.layouts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that shows its picture cut to the largest circle that fits the view. Any drawable
 * works, so image loaders can display straight into it.
 */
public class RoundedImageView extends ImageView {

    /**
     * Reused across draws so no Path is allocated per frame; it is reset before each use.
     */
    private final Path mClip = new Path();

    public RoundedImageView(Context context) {
        super(context);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        // Before the first layout there is no area to clip to.
        if (w == 0 || h == 0) {
            return;
        }
        mClip.reset();
        // For a 200×100 view the circle is centred at (100, 50) with radius 50, touching the top
        // and bottom edges and cutting off the sides.
        mClip.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
        int save = canvas.save();
        canvas.clipPath(mClip);
        super.onDraw(canvas);
        // Restoring to the saved count removes the clip, so later drawing on the same canvas is
        // not cut to the circle.
        canvas.restoreToCount(save);
    }
}
