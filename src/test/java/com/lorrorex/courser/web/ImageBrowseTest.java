package com.lorrorex.courser.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.lorrorex.courser.AppRunner;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lorrorex.courser.guide.ApiConfig;
import com.lorrorex.courser.view.ActivityNavigator;
import com.lorrorex.xshchkt.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Full-screen images: a question's picture opens large from the server, is kept in the image cache, and a tap closes it. */
@RunWith(RobolectricTestRunner.class)
public class ImageBrowseTest {

    @Test
    public void pictureLoadsFromTheServerAndATapClosesIt() throws Exception {
        String url = ApiConfig.API_URL + "img/bbdefb_64x48.png";
        ActivityNavigator.openImageBrowseDefault(AppRunner.caller(), url);
        final Activity page = AppRunner.start(AppRunner.nextStarted());
        final ImageView image = (ImageView) page.findViewById(R.id.image_browse_big_image);
        AppRunner.waitFor(() -> image.getDrawable() instanceof BitmapDrawable);
        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        assertEquals(64, bitmap.getWidth());
        assertEquals(View.GONE, page.findViewById(R.id.loading_progressbar).getVisibility());
        // Image caching: the picture is kept on disk for the next time.
        assertTrue(ImageLoader.getInstance().getDiskCache().get(url).isFile());
        image.performClick();
        assertTrue(page.isFinishing());
    }
}
