/*
 * Robolectric tests, with native graphics so drawing actually runs, that lay a ring view and a
 * chart view out at 720 by 1000 px and check their private state afterwards. laidOut measures and
 * lays out each view at exactly that size. settle draws 60 frames onto an offscreen bitmap so the
 * ring animations can advance. angle reads a named private float field by reflection, so the
 * asserts see each ring's angle directly.
 */
package com.syvalor.milobeyond.layouts;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.View.MeasureSpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;

/** The ring views' own rules that no screen reaches: values set later, a new avatar. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyImageViewMyBottleTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void valuesSetAfterTheFirstAnimationGrowTheirRingsAndZeroStillDraws() throws Exception {
        MyImageViewMyBottle bottle = laidOut(new MyImageViewMyBottle(context));
        settle(bottle);
        bottle.setValueCircle_1(50, 100);
        bottle.setValueCircle_2(0, 100);
        settle(bottle);
        // A value of 50 out of 100 is half a turn, so the first ring is expected to settle at 50 /
        // 100 * 360 = 180 degrees.
        assertEquals(180f, angle(bottle, "valueChangeAngle1"), 0.01f);
        // A re-measure builds the ring paints again from the new targets.
        bottle.reload();
        settle(bottle);
        // A target of 0 out of 100 is expected to give 0 degrees after the reload, and the drawing
        // loop must still complete without failing.
        assertEquals(0f, angle(bottle, "valueChangeAngle2"), 0.01f);
    }

    @Test
    public void anAvatarSetAfterTheLayoutIsScaledToTheTrack() {
        MyImageViewMyBottle2 chart = laidOut(new MyImageViewMyBottle2(context));
        BitmapDrawable avatar = new BitmapDrawable(context.getResources(),
                Bitmap.createBitmap(100, 200, Bitmap.Config.ARGB_8888));
        chart.setKidAvatar(avatar);
        // The track is 60% of the 1000 px height.
        assertEquals(600, avatar.getBounds().height());
    }

    private static <T extends View> T laidOut(T view) {
        view.measure(MeasureSpec.makeMeasureSpec(720, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(1000, MeasureSpec.EXACTLY));
        view.layout(0, 0, 720, 1000);
        return view;
    }

    /** Draws frames until the rings' animations have settled. */
    private static void settle(View view) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(720, 1000, Bitmap.Config.ARGB_8888));
        // Sixty frames are taken as enough for every animation to finish; if a ring steps more
        // slowly, the asserts would read an in-between angle.
        for (int frame = 0; frame < 60; frame++) {
            view.draw(canvas);
        }
    }

    private static float angle(View view, String name) throws Exception {
        // The cast fails with ClassCastException if the field is not a float, and getDeclaredField
        // finds only fields declared on the view's own class, not on a superclass.
        return (Float) field(view, name);
    }

    private static Object field(View view, String name) throws Exception {
        Field field = view.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(view);
    }
}
