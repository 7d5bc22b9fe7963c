// Stand-in for the zxing fragment library's BarCodeScannerFragment (not served by any registry here): only the
// members this app calls. There is no camera here: frames are handed in through decodeFrame(Bitmap), decoded
// with zxing core, and a successful Result goes to the callback set with setmCallBack.
package com.welcu.android.zxingfragmentlib;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

public class BarCodeScannerFragment extends Fragment {

    /** Receives each successfully decoded code. */
    public interface IResultCallback {
        void result(Result lastResult);
    }

    private IResultCallback mCallBack;

    public void setmCallBack(IResultCallback callBack) {
        this.mCallBack = callBack;
    }

    /** The camera to open; subclasses override it. 0 is the first (back) camera. */
    public int getRequestedCameraId() {
        return 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    /**
     * Decodes one frame. When a code is found the Result is handed to the callback (on the calling thread)
     * and returned; otherwise null is returned and the callback is not called.
     */
    public Result decodeFrame(Bitmap frame) {
        int width = frame.getWidth();
        int height = frame.getHeight();
        int[] pixels = new int[width * height];
        frame.getPixels(pixels, 0, width, 0, 0, width, height);
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
        Result result;
        try {
            result = new MultiFormatReader().decode(bitmap);
        } catch (ReaderException e) {
            return null;
        }
        if (mCallBack != null) {
            mCallBack.result(result);
        }
        return result;
    }
}
