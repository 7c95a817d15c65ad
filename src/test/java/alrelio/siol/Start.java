package alrelio.siol;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The start: runs the app under Robolectric against the stand-in server, from the launcher activity
 * until the splash screen moves on, then prints the activity shown with its visible texts and saves a
 * picture of the screen as target/start.png. Run it with the command in README.md.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    public static void main(String[] args) {
        // Starts the server and sets the properties before JUnitCore has Robolectric create the
        // app.
        Host.server();
        Result result = new JUnitCore().run(Start.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws IOException {
        Activity splash = Host.launch();
        System.out.println("Started: " + splash.getClass().getName());
        // The splash must start the next activity within 60 s, or the run fails.
        Activity shown = Host.next(60000);
        // Gives the shown screen's own requests time to land before its texts are read.
        Host.settle(3000);
        View screen = shown.getWindow().getDecorView();
        System.out.println("Shown: " + shown.getClass().getName());
        for (String text : Host.texts(screen)) {
            System.out.println("  " + text);
        }
        // NATIVE graphics mode makes the drawing real pixels; a view not yet laid out has zero
        // size, and createBitmap throws then.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved as target/start.png");
    }
}
