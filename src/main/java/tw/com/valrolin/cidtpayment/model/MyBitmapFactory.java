/*
 * Decodes in two passes: the first reads only the bounds, and the second decodes a subsampled
 * bitmap sized from the ImageView's current width and height. data must not be null.
 */
package tw.com.valrolin.cidtpayment.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

/**
 * Decodes images no larger than needed for an ImageView that has already been laid out.
 */
public class MyBitmapFactory {
    private ImageView imageView;

    public MyBitmapFactory(ImageView imageView) {
        this.imageView = imageView;
    }

    /**
     * Subsamples the image so that it still covers the view's width and height (no subsampling
     * while the view has no size). Returns null when the bytes are not an image.
     */
    public Bitmap autoResizeFromBytes(byte[] data) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        int width = imageView.getWidth(), height = imageView.getHeight();
        if (width > 0 && height > 0) {
            // Example: a 4000x3000 image in a 1000x500 view gives min(4, 6) = 4, a 1000x750 bitmap
            // that still covers the view; the decoder rounds other values down to a power of two.
            // An image smaller than the view gives 0, which is raised to 1.
            options.inSampleSize = Math.max(1, Math.min(options.outWidth / width, options.outHeight / height));
        }
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }
}
