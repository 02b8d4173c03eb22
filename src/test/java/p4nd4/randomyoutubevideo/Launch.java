/*
 * Walks the chain of started activities. After each setup it asks the Robolectric shadow for the
 * next started intent and builds that class from it. The walk stops at the first intent without a
 * component. The last screen's view tree is then printed depth first and rendered at its laid-out
 * size, with native graphics mode giving real pixels.
 */
package p4nd4.randomyoutubevideo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import apistub.ApiServer;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (mvn test -Dtest=Launch): starts the API replacement of stubs/api and points the app at
 * it (api.host), plays the host, launching MainActivity and each activity it starts, then prints
 * the screen it ends on and draws it to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        // This starts a fresh server and sets no preferences, unlike AppRun.main, so the walk
        // begins from MainActivity's state without the tosOK flag.
        System.setProperty("api.host", new ApiServer(new File("stubs/api/catalogue.json")).host());
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent next;
        // An intent without a component, such as an implicit view intent, ends the walk, because
        // Class.forName needs the class name.
        while ((next = shadowOf(activity).getNextStartedActivity()) != null && next.getComponent() != null) {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            activity = Robolectric.buildActivity(type, next).setup().get();
        }
        View root = activity.getWindow().getDecorView();
        System.out.println("Screen: " + activity.getClass().getSimpleName());
        print(root);
        // The bitmap takes the decor view's size after setup(). A width or height of zero would
        // make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Drawn to target/screen.png");
    }

    private static void print(View view) {
        // isShown is false when the view or any ancestor is hidden, so a hidden view's whole
        // subtree is skipped.
        if (!view.isShown()) {
            return;
        }
        // Only TextViews with non-empty text are printed, indented by two spaces. Buttons and
        // EditTexts are TextViews too.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
