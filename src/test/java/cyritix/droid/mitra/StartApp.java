/*
 * Launches the app through BaseAppTest's setup, then lays its window out at a fixed 480 by 800
 * pixels, prints the label of every button in the shown fragment's view and renders the whole
 * window into a PNG file.
 */
package cyritix.droid.mitra;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command (not part of the test run): starts the app as the launcher does,
 * prints the dashboard's button labels and draws it to target/dashboard.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends BaseAppTest {

    @Test
    public void start() throws Exception {
        View root = activity.getWindow().getDecorView();
        // Measuring and laying out by hand gives the view tree a size; without it the views have
        // no bounds to draw into.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        printButtons(shown().getView());

        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // FileOutputStream does not create directories, so target must already exist under the
        // working directory.
        try (FileOutputStream out = new FileOutputStream("target/dashboard.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Dashboard drawn to target/dashboard.png");
    }

    /**
     * Depth-first in child order; Button subclasses such as CheckBox are printed too.
     */
    private void printButtons(View view) {
        if (view instanceof Button) {
            System.out.println("[" + ((Button) view).getText() + "]");
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printButtons(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
