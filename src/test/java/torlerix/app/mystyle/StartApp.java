/*
 * Launches the app under Robolectric with native graphics, checks that the login screen comes
 * first, and saves that screen's rendered window as a PNG.
 */
package torlerix.app.mystyle;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The app's start: the manifest's launcher, with the backend stand-in up; its first screen goes to target/start.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        App.startBackend();
        Activity first = App.launch();
        // Exact class equality, so a subclass of LoginActivity would fail.
        assertEquals(LoginActivity.class, first.getClass());
        View screen = first.getWindow().getDecorView();
        // Sized to the decor view's current layout; a zero width or height makes createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            // PNG is lossless, so the quality argument of 100 is ignored; the path is relative to
            // the working directory.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
