/*
 * Starts the app's launcher activity the way the home screen would, prints every visible text or
 * hint in its view tree, and saves a picture of the screen as target/screen.png. The test resolves
 * the launch intent from the package manager and builds that activity with Robolectric. It draws
 * the laid-out decor view into a bitmap and writes the bitmap as a PNG.
 */
package com.ralrarix.android.FCManager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertNotNull;

/** Starts the app as a phone does: the launcher activity from the manifest, its texts, and target/screen.png. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launch extends AppTest {

    @Test
    public void launch() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Resolves the manifest's main launcher activity; the call returns null when none is
        // declared, which the assertion catches.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull(intent);
        // setup() runs the activity through create, start and resume, so the decor view is
        // measured and laid out before it is drawn.
        Activity a = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        View root = a.getWindow().getDecorView();
        System.out.println("Screen: " + a.getClass().getSimpleName());
        print(root);
        // The bitmap takes the decor view's laid-out size; with 360dp by 640dp at xhdpi (2x), a
        // full-screen view is 720 by 1280 pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Relative to the working directory; creating it first keeps the FileOutputStream from
        // failing when target does not exist yet.
        new File("target").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + new File("target/screen.png").getAbsolutePath());
    }

    /**
     * Depth-first walk; isShown() is false when the view or any ancestor is not visible, so
     * returning prunes the whole hidden subtree.
     */
    private static void print(View v) {
        if (!v.isShown()) {
            return;
        }
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            // An empty text falls back to the hint, which can be null or empty, hence the check
            // below.
            CharSequence s = t.getText().length() > 0 ? t.getText() : t.getHint();
            if (s != null && s.length() > 0) {
                System.out.println("  " + s);
            }
        } else if (v instanceof ViewGroup) {
            // TextView subclasses are caught by the first branch, so only non-text groups are
            // descended into.
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                print(((ViewGroup) v).getChildAt(i));
            }
        }
    }
}
