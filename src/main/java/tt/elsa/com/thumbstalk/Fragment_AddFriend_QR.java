/*
 * Shows the user's own add-friend QR code and hosts a child fragment in a frame sized in
 * onCreateView to three quarters of the screen height and the full width. AsyncGenerateQR builds
 * the code's text in the background from the logged-in user's details and a random PIN. It renders
 * that text with ZXing into a 512 by 512 bitmap, which onPostExecute places in the image view.
 */
package tt.elsa.com.thumbstalk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.EnumMap;
import java.util.Random;

public class Fragment_AddFriend_QR extends Fragment {

    ImageView qrCodeImageview;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_add_friend_qr, container, false);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager windowmanager = (WindowManager) getActivity().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        windowmanager.getDefaultDisplay().getMetrics(displayMetrics);
        int deviceWidth = displayMetrics.widthPixels;
        int deviceHeight = displayMetrics.heightPixels;
        FrameLayout lin_Qr = (FrameLayout) rootView.findViewById(R.id.linear_qr);
        float dps = 300.0f;
        int pixels = (int) (dps * getResources().getDisplayMetrics().density);
        lin_Qr.getLayoutParams().height = deviceHeight * 3 / 4;
        lin_Qr.getLayoutParams().width = deviceWidth * 4 / 4;
        qrCodeImageview = (ImageView) rootView.findViewById(R.id.img_qr_code_image);
        // The child is added only on first creation. After a restore, the child fragment manager
        // brings the child back itself, and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            // the scanner for the other user's code, over this user's own
            getChildFragmentManager().beginTransaction().add(R.id.linear_qr, new SampleFragment()).commit();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            new AsyncGenerateQR().executeOnExecutor(Setting_variabel.threadPoolExecutor, new String[0]);
        } else {
            new AsyncGenerateQR().execute("");
        }
        return rootView;
    }

    /**
     * Returns a value from Low up to High - 1, since nextInt excludes its bound; Random(1000,
     * 9999) gives 1000 to 9998. High must be greater than Low, or nextInt throws.
     */
    public static int Random(int Low, int High) {
        Random r = new Random();
        return r.nextInt(High - Low) + Low;
    }

    /**
     * Parses value as a decimal int and returns its lowercase hex form; for example "255" gives
     * "ff". Text that does not parse falls back to 0, giving "0". Negative numbers come out in
     * two's complement, so "-1" gives "ffffffff".
     */
    public static String KonvertTOHex(String value) {
        int hasil = 0;
        try {
            hasil = Integer.parseInt(value);
        } catch (Exception e) {
        }
        return Integer.toHexString(hasil);
    }

    /**
     * Encodes content as a QR code of dimention by dimention pixels using UTF-8 text. The module
     * matrix is copied row by row into an ARGB pixel array, black for set modules and white
     * otherwise. Returns null if encoding fails.
     */
    public Bitmap generateQRCode(String content, int dimention) {
        QRCodeWriter writer = new QRCodeWriter();
        Bitmap bitmap = null;
        try {
            EnumMap<EncodeHintType, Object> hint = new EnumMap<>(EncodeHintType.class);
            hint.put(EncodeHintType.CHARACTER_SET, "UTF-8");
            BitMatrix bitMatrix = writer.encode(content, BarcodeFormat.QR_CODE, dimention, dimention, hint);
            int width = bitMatrix.getWidth();
            int height = bitMatrix.getHeight();
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                int offset = y * width;
                for (int x = 0; x < width; x++) {
                    pixels[offset + x] = bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        } catch (Exception e) {
        }
        return bitmap;
    }

    /**
     * Its fields are reset in onPreExecute, filled in doInBackground and read on the UI thread in
     * onPostExecute.
     */
    public class AsyncGenerateQR extends AsyncTask<String, String, String> {
        Bitmap bitmap = null;
        String pin = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pin = "";
            bitmap = null;
        }

        @Override
        protected String doInBackground(String... message) {
            if (Looper.myLooper() == null) Looper.prepare();
            try {
                if (isCancelled()) return null;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
            try {
                // UserID must contain an underscore with a decimal number after it. For a UserID
                // such as "u_255" and a random 4821, the PIN is "4821*+FF". Without an underscore,
                // parts[1] throws, the catch below swallows it, and the image keeps whatever it
                // showed before.
                String[] parts = Setting_variabel.UserID.split("_");
                pin = Random(1000, 9999) + "*+" + KonvertTOHex(parts[1]);
                pin = pin.toUpperCase();
                // The code text holds three parts joined by the literal "<split>": UserLogin,
                // UserID and the PIN.
                String isiQR = Setting_variabel.UserLogin + "<split>" + Setting_variabel.UserID + "<split>" + pin;
                bitmap = generateQRCode(isiQR, 512);
                System.out.println(isiQR);
            } catch (Exception e) {
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(String res) {
            // A failed encoding leaves bitmap null, so the image view is updated only on success.
            if (bitmap != null) qrCodeImageview.setImageBitmap(bitmap);
        }
    }


}
