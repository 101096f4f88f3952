/*
 * Runs once as a program rather than as a check: it starts the StubServer, installs a StubBand
 * with a filled history, builds the launcher activity, prints every shown text and draws the
 * laid-out window into a PNG. It asserts nothing; it fails only if the server, band or file write
 * fails.
 */
package com.syvalor.milobeyond;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.syvalor.milobeyond.activity.IntrodutionActivity;
import com.syvalor.milobeyond.stubband.StubBand;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (README): opens the launcher under Robolectric with the server replacement running and the band
 * stand-in in range (five days of walks in its history), prints the texts the first screen shows and writes its
 * screenshot to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        AppTestSupport.startServer();
        System.out.println("Server replacement: " + System.getProperty("milobeyond.api"));
        StubBand band = StubBand.install("Activity Band", "A4:C1:38:10:20:30");
        // Five days, slots 30 to 68 in steps of 2, gives 20 slots a day; the first argument after
        // the slot rises by 40 each day, from 350 on day 0 to 510 on day 4.
        for (int day = 0; day < 5; day++) {
            for (int slot = 30; slot < 70; slot += 2) {
                band.setSlot(day, slot, 350 + 40 * day, 14.5f);
            }
        }
        System.out.println("Band stand-in: " + band.getName() + " " + band.getAddress());
        IntrodutionActivity activity = Robolectric.buildActivity(IntrodutionActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        // A width above 0 means layout has run; createBitmap refuses zero sizes.
        AppTestSupport.idleUntil(() -> root.getWidth() > 0);
        for (String text : AppTestSupport.shownTexts(root)) {
            System.out.println("  " + text);
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // A relative path, so the file lands under the directory the tests run in.
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }
}
