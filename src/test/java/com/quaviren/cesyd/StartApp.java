/*
 * Launches the app's launcher activity under Robolectric and prints its view tree, followed by the
 * tree of any dialog showing over it, with every line prefixed "START:". When the graphics mode is
 * NATIVE it also draws both trees into one bitmap and writes it as a PNG. layout gives each root a
 * fixed-size measure and layout pass before it is printed and drawn.
 */
package com.quaviren.cesyd;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: launches the manifest's LAUNCHER activity as Android would, prints the screen's view
 * tree (the activity's window, then a dialog showing over it) and, in native graphics mode, saves
 * a PNG of it to target/start.png. Not a test (no *Test suffix): run it with the README's start
 * command.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    /**
     * These are the pixels for the configured qualifiers: 360 x 640 dp at xhdpi's factor of 2
     * gives 720 x 1280.
     */
    private static final int W = 720, H = 1280;

    @Test
    public void start() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        // The intent is resolved from the manifest's launcher entry, so the screen shown is the
        // one the system would start.
        Intent launch = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
        // The class is loaded by name and must be an Activity subclass, or asSubclass throws
        // ClassCastException.
        Class<? extends Activity> cls = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(cls, launch).setup().get();
        // Idling runs posted start-up work, such as a dialog shown after onResume, before anything
        // is printed.
        ShadowLooper.idleMainLooper();
        System.out.println("START: launched " + cls.getName());
        View decor = layout(activity.getWindow().getDecorView());
        dump(decor, "  ");
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dialog is included only while it is showing, and it is laid out as its own window.
        View dialogDecor = dialog != null && dialog.isShowing() ? layout(dialog.getWindow().getDecorView()) : null;
        if (dialogDecor != null) {
            System.out.println("START: dialog " + dialog.getClass().getName());
            dump(dialogDecor, "  ");
        }
        // Without native graphics the run ends after the text dump and writes no file.
        if (!"NATIVE".equals(System.getProperty("robolectric.graphicsMode"))) {
            System.out.println("START: no screenshot (graphics mode is not NATIVE)");
            return;
        }
        Bitmap bmp = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        decor.draw(canvas);
        if (dialogDecor != null) {
            // The alpha byte is 0x99 of 0xff, about 60 %, which dims the screen behind the dialog.
            canvas.drawColor(0x99000000);
            // Centers the dialog vertically. For example, a dialog 400 px tall is moved down by
            // (1280 - 400) / 2 = 440 px.
            canvas.translate(0, (H - dialogDecor.getMeasuredHeight()) / 2f);
            dialogDecor.draw(canvas);
        }
        File out = new File("target/start.png");
        // mkdirs creates the target directory if it is missing, so the stream below can open the
        // file.
        out.getAbsoluteFile().getParentFile().mkdirs();
        try (FileOutputStream fos = new FileOutputStream(out)) {
            // PNG is lossless, so the quality argument of 100 does not change the output.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        System.out.println("START: screenshot " + out.getAbsolutePath());
    }

    private static View layout(View v) {
        // The width is always exactly 720. The height is at most 1280 for a wrap_content window
        // such as a dialog, and exactly 1280 otherwise.
        v.measure(View.MeasureSpec.makeMeasureSpec(W, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(H, v.getLayoutParams() != null
                        && v.getLayoutParams().height == ViewGroup.LayoutParams.WRAP_CONTENT ? View.MeasureSpec.AT_MOST : View.MeasureSpec.EXACTLY));
        // Layout uses the measured height, so a wrap_content dialog keeps its own height, which
        // the centering above depends on.
        v.layout(0, 0, W, v.getMeasuredHeight());
        return v;
    }

    private static void dump(View v, String indent) {
        // Views without an id print no name, and the others print their resource entry name.
        String id = v.getId() == View.NO_ID ? "" : " #" + v.getResources().getResourceEntryName(v.getId());
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        // Both INVISIBLE and GONE are printed as hidden.
        String gone = v.getVisibility() == View.VISIBLE ? "" : " (hidden)";
        System.out.println("START:" + indent + v.getClass().getSimpleName() + id + text + gone);
        if (v instanceof ViewGroup) {
            // The tree is walked depth first, with two more spaces of indent at each level.
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), indent + "  ");
        }
    }
}
