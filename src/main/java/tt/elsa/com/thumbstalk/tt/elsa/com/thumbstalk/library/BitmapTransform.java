package tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.library;

import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

/**
 * Picasso transformation that scales a picture down, keeping its proportions, so that it fits in
 * maxWidth x maxHeight. Smaller pictures are left as they are.
 */
public class BitmapTransform implements Transformation {

    private final int maxWidth;
    private final int maxHeight;

    public BitmapTransform(int maxWidth, int maxHeight) {
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        double skala = Math.min((double) maxWidth / source.getWidth(), (double) maxHeight / source.getHeight());
        if (skala >= 1) {
            return source;
        }
        int lebar = Math.max(1, (int) (source.getWidth() * skala));
        int tinggi = Math.max(1, (int) (source.getHeight() * skala));
        Bitmap hasil = Bitmap.createScaledBitmap(source, lebar, tinggi, true);
        if (hasil != source) {
            source.recycle();
        }
        return hasil;
    }

    @Override
    public String key() {
        return maxWidth + "x" + maxHeight;
    }
}
