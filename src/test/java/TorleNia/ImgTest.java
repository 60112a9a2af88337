package TorleNia;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;

import com.app.soorya_lp.qiks.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ImgTest {

    @Test
    public void drawsThePictureFileAtTheViewsSize() throws IOException {
        File png = new File(Environment.getExternalStorageDirectory(), "photo.png");
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", png);
        AppCompatActivity host = Robolectric.setupActivity(AppCompatActivity.class);
        final Img img = new Img(host, png);
        host.setContentView(img);
        AppHost.idle(300);
        final String drawn = "Bitmap (64 x 48) at (0,0) with height=" + img.getHeight() + " and width=" + img.getWidth();
        assertTrue(AppHost.waitFor(5000, () -> {
            Canvas canvas = new Canvas(Bitmap.createBitmap(img.getWidth(), img.getHeight(), Bitmap.Config.ARGB_8888));
            img.draw(canvas);
            return shadowOf(canvas).getDescription().contains(drawn);
        }));
    }
}
