package tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.library;

import android.content.Context;
import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

/**
 * Picasso transformation that blurs a picture (a box blur of the given radius, run horizontally
 * then vertically), used behind a sharp preview.
 */
public class BlurTransformation implements Transformation {

    private final int radius;

    public BlurTransformation(Context context, int radius) {
        this.radius = radius;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        int w = source.getWidth();
        int h = source.getHeight();
        int[] piksel = new int[w * h];
        source.getPixels(piksel, 0, w, 0, 0, w, h);
        piksel = blur(blur(piksel, w, h, 1, w), w, h, w, 1);
        Bitmap hasil = Bitmap.createBitmap(piksel, w, h, Bitmap.Config.ARGB_8888);
        source.recycle();
        return hasil;
    }

    // Averages each pixel with its neighbours along one direction: step is the distance between
    // neighbours, line the distance between the lines that are blurred one by one
    private int[] blur(int[] in, int w, int h, int step, int line) {
        int[] out = new int[in.length];
        int panjang = step == 1 ? w : h;
        int jumlahBaris = step == 1 ? h : w;
        for (int b = 0; b < jumlahBaris; b++) {
            int awal = b * line;
            for (int i = 0; i < panjang; i++) {
                int a = 0, r = 0, g = 0, bl = 0, n = 0;
                for (int k = Math.max(0, i - radius); k <= Math.min(panjang - 1, i + radius); k++) {
                    int p = in[awal + k * step];
                    a += p >>> 24;
                    r += (p >> 16) & 0xff;
                    g += (p >> 8) & 0xff;
                    bl += p & 0xff;
                    n++;
                }
                out[awal + i * step] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (bl / n);
            }
        }
        return out;
    }

    @Override
    public String key() {
        return "blur" + radius;
    }
}
