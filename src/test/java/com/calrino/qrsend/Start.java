/*
 * Launches the app once and prints what a user would see. That covers the activity name and title,
 * every visible text in screen order, the latest toast and the texts of any dialog still showing.
 * It then draws the whole window into a PNG.
 */
package com.calrino.qrsend;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;

/**
 * The README's start: launches the app under Robolectric, prints the texts on screen and saves a
 * PNG of the window to target/main-screen.png. The plain test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        Activity activity = Host.startLauncher().get();
        View decor = activity.getWindow().getDecorView();
        System.out.println("== " + activity.getClass().getSimpleName() + " (" + activity.getTitle() + ")");
        Host.texts(decor).forEach(text -> System.out.println("  " + text));
        System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dismissed dialog can still be returned as the latest, so its texts are printed only
        // while it is showing.
        if (dialog != null && dialog.isShowing()) {
            System.out.println("dialog:");
            Host.texts(dialog.getWindow().getDecorView()).forEach(text -> System.out.println("  " + text));
        }
        // The bitmap takes the decor's laid-out size, and the native graphics mode on the class
        // lets draw produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The target directory must already exist under the working directory, or FileOutputStream
        // throws.
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            // PNG is lossless, so the quality value 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: target/main-screen.png");
    }
}
