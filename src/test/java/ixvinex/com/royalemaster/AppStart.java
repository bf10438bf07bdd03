/*
 * Uses AppTestBase's setup, so the app talks to the local backend on a Wi-Fi connection. The test
 * waits, by running the main looper, until MainActivity's container turns visible. It then walks
 * the decor view depth-first for visible non-empty texts. Finally it draws the decor at the size
 * from the configured qualifiers into a bitmap. A failed screenshot is printed and does not fail
 * the test.
 */
package ixvinex.com.royalemaster;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (see README): launches the app from the manifest's launcher intent against
 * the backend replacement, prints the home screen's texts and saves target/home.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTestBase {
    @Test
    public void start() throws Exception {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup() takes the activity through create, start and resume before it is returned.
        MainActivity activity = start(MainActivity.class, launch);
        // The container's visibility is the readiness signal; waitFor fails after 15 seconds.
        waitFor(() -> activity.getContainer().getVisibility() == View.VISIBLE);

        View decor = activity.getWindow().getDecorView();
        System.out.println("=== home screen (backend at http://localhost:" + server.getPort() + "/) ===");
        for (String szText : texts(decor)) {
            System.out.println(szText);
        }
        try {
            // createBitmap throws on a zero width or height, and that lands in the
            // RuntimeException handler below.
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            File file = new File("target/home.png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                // PNG is lossless, so the quality argument has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("=== screenshot: " + file.getAbsolutePath() + " ===");
        } catch (RuntimeException e) {
            System.out.println("=== no screenshot: " + e + " ===");
        }
    }
}
