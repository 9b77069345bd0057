/*
 * Runs MainActivity under Robolectric through Screens.start, prints the text of every TextView
 * that Screens.texts finds under the decor view, then draws that decor view into a bitmap and
 * saves it as a PNG. The native graphics mode is what makes the draw produce real pixels.
 */
package com.sydxky.oww.formulaassistant;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/** The start command: runs the app under Robolectric, prints home and draws it to target/home.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        MainActivity activity = Screens.start(Robolectric.buildActivity(MainActivity.class));
        View root = activity.getWindow().getDecorView();
        for (TextView view : Screens.texts(root)) {
            // An empty view prints its hint instead, so blank input fields still show what they
            // ask for.
            System.out.println(view.length() > 0 ? view.getText() : view.getHint());
        }
        // The decor view must already have a non-zero size after Screens.start, because
        // Bitmap.createBitmap rejects a width or height of zero.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The target folder must already exist, because FileOutputStream does not create
        // directories.
        try (FileOutputStream out = new FileOutputStream("target/home.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("home drawn to target/home.png");
    }
}
