/*
 * Launches MainActivity with the file and radio hosts running, lays its window out at 720 by 1280,
 * prints every visible text, and saves a PNG of the drawn view tree. The hosts are bound before
 * the activity starts, because its screens' track arrays name them.
 */
package com.ixlerel.dev17782.app908115;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import standin.FileHost;
import standin.RadioHost;

/**
 * The start: runs the app's launcher under Robolectric, prints what the screen shows and writes
 * a screenshot to target/launcher.png. Run with: mvn -q test -Dtest=LaunchApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        // The hosts of the feeds, files and stations the screens' track arrays name
        FileHost files = Hosts.files();
        RadioHost radio = Hosts.radio();
        // finally stops both hosts even when the launch fails, which frees their fixed ports for
        // the next run.
        try {
            show();
        } finally {
            files.stop();
            radio.stop();
        }
    }

    private void show() throws Exception {
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        // Measuring and laying out the decor view at an exact size gives every view its bounds
        // before it is printed and drawn.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        print(root);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        // NATIVE graphics mode makes this draw real pixels into the bitmap.
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/launcher.png")) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/launcher.png");
    }

    private static void print(View view) {
        // Walks the tree depth-first, and visible TextViews print their text, buttons included. A
        // ViewGroup is walked even when hidden, so a visible TextView inside a hidden group still
        // prints.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            System.out.println(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
