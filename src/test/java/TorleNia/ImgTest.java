/*
 * Checks that Img, given a picture file, draws it scaled to its own size and zooms in as two
 * fingers spread apart. A 640x480 PNG is written to Robolectric's external storage and the view is
 * shown in a plain activity. Each check renders the view onto a fresh canvas and reads the shadow
 * canvas's text description of what was drawn. pinch sends one two-pointer move centred on the
 * view, and drawnWidth takes the width of the first bitmap drawn from that description, so a
 * narrower drawn region means a deeper zoom.
 */
package TorleNia;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;

import com.app.soorya_lp.qiks.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ImgTest {

    @Test
    public void drawsThePictureFileAtTheViewsSizeAndZoomsIntoAPinch() throws IOException {
        File png = new File(Environment.getExternalStorageDirectory(), "photo.png");
        ImageIO.write(new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB), "png", png);
        AppCompatActivity host = Robolectric.setupActivity(AppCompatActivity.class);
        final Img img = new Img(host, png);
        host.setContentView(img);
        AppHost.idle(300);
        // Built after the idle so it uses the laid-out size; it expects the whole 640x480 bitmap
        // drawn from the origin and stretched to the view.
        final String drawn = "Bitmap (640 x 480) at (0,0) with height=" + img.getHeight() + " and width=" + img.getWidth();
        // Drawing may not be ready at once, so this redraws for up to 5 s until the description
        // matches.
        assertTrue(AppHost.waitFor(5000, () -> {
            Canvas canvas = new Canvas(Bitmap.createBitmap(img.getWidth(), img.getHeight(), Bitmap.Config.ARGB_8888));
            img.draw(canvas);
            return shadowOf(canvas).getDescription().contains(drawn);
        }));

        // two fingers spread apart step by step, then closer again
        int d = 100;
        pinch(img, d);
        for (int i = 0; i < 5; i++)
            pinch(img, d += 10);
        AppHost.idle(1000);
        int zoomed = drawnWidth(img);
        // Six spreads take the distance from 100 to 150 px; a drawn width under 600 means only
        // part of the 640 px wide picture is drawn.
        assertTrue("region of a zoom, not the whole picture: " + zoomed, zoomed > 0 && zoomed < 600);
        for (int i = 0; i < 70; i++)
            pinch(img, d += 10);
        AppHost.idle(1000);
        int deepest = drawnWidth(img);
        assertTrue("deepest zoom " + deepest, deepest > 0 && deepest < zoomed);
        for (int i = 0; i < 5; i++)
            pinch(img, d -= 10);
        AppHost.idle(1000);
        assertTrue(drawnWidth(img) > deepest);
    }

    private static void pinch(Img img, int distance) {
        MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        for (int i = 0; i < 2; i++) {
            ids[i].id = i;
            // The pointers sit distance/2 on either side of the centre; for example, a width of
            // 480 and a distance of 100 give x = 190 and x = 290.
            at[i].x = img.getWidth() / 2f + (i == 0 ? -distance : distance) / 2f;
            at[i].y = img.getHeight() / 2f;
        }
        img.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
        AppHost.idle(0);
    }

    private static int drawnWidth(Img img) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(img.getWidth(), img.getHeight(), Bitmap.Config.ARGB_8888));
        img.draw(canvas);
        Matcher m = Pattern.compile("Bitmap \\((\\d+) x \\d+\\) at").matcher(shadowOf(canvas).getDescription());
        return m.find() ? Integer.parseInt(m.group(1)) : 0;
    }
}
