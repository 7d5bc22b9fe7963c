/*
 * Wraps Android runtime-permission checks and requests for a single Activity. Each
 * checkPermissionFor method asks ContextCompat.checkSelfPermission about one permission and
 * returns true only on PERMISSION_GRANTED. Each requestPermissionFor method asks ActivityCompat to
 * show the system prompt with its own request code. The Activity's permission-result callback can
 * then compare the returned code against these constants to tell which request was answered. Only
 * the record-audio request first asks whether a rationale should be shown.
 */
package tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.library;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

public class MarshmallowPermission {
    /**
     * Codes run 1 to 8 and must stay distinct, because results are told apart only by this number.
     */
    public static final int RECORD_PERMISSION_REQUEST_CODE = 1;
    public static final int EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE = 2;
    public static final int CAMERA_PERMISSION_REQUEST_CODE = 3;
    public static final int READ_EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE = 4;
    public static final int READ_CALL_LOG_PERMISSION_REQUEST_CODE = 5;
    public static final int READ_SMS_PERMISSION_REQUEST_CODE = 6;
    public static final int READ_PHONE_STATE_PERMISSION_REQUEST_CODE = 7;
    public static final int RECEIVE_BOOT_PERMISSION_REQUEST_CODE = 8;

    /**
     * Set by the constructor and passed as the context to every check and request below.
     */
    Activity activity;

    public MarshmallowPermission(Activity activity) {
        this.activity = activity;
    }

    // Runtime checks for the permissions the app needs
    public boolean checkPermissionForRecord() {

        // checkSelfPermission yields PERMISSION_GRANTED or PERMISSION_DENIED, and anything other
        // than granted becomes false.
        int result = ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO);

        return (result == PackageManager.PERMISSION_GRANTED);

    }

    public boolean checkPermissionForExternalStorage() {

        int result = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        return (result == PackageManager.PERMISSION_GRANTED);

    }

    public boolean checkPermissionForReadExternalStorage() {

        int result = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE);

        return (result == PackageManager.PERMISSION_GRANTED);

    }

    public boolean checkPermissionForCamera() {

        int result = ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA);

        return (result == PackageManager.PERMISSION_GRANTED);

    }

    public boolean checkPermissionForReadCallLog() {

        int result = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_CALL_LOG);

        return (result == PackageManager.PERMISSION_GRANTED);

    }

    public boolean checkPermissionForReadSMS() {

        int result = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_SMS);

        return (result == PackageManager.PERMISSION_GRANTED);

    }

    public boolean checkPermissionForReadPhoneState() {

        int result = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE);

        return (result == PackageManager.PERMISSION_GRANTED);

    }

    public boolean checkPermissionForReceiveBoot() {

        int result = ContextCompat.checkSelfPermission(activity, Manifest.permission.RECEIVE_BOOT_COMPLETED);

        return (result == PackageManager.PERMISSION_GRANTED);

    }

    /**
     * If the user denied the microphone before and the platform suggests a rationale, this branch
     * only shows a long toast and requests nothing. Otherwise the system dialog opens with code 1.
     */
    public void requestPermissionForRecord() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.RECORD_AUDIO)) {
            Toast.makeText(activity, "Microphone permission needed for recording. Please allow in App Settings for additional functionality.", Toast.LENGTH_LONG).show();
        } else {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.RECORD_AUDIO}, RECORD_PERMISSION_REQUEST_CODE);
        }
    }

    public void requestPermissionForExternalStorage() {
        // Unlike the record request, this one has no rationale check and always opens the dialog.
        // The answer arrives asynchronously through the Activity's result callback with code 2.
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE);
    }

    public void requestPermissionForReadExternalStorage() {
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, READ_EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE);
    }

    public void requestPermissionForCamera() {
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION_REQUEST_CODE);
    }

    public void requestPermissionForReadCallLog() {
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_CALL_LOG}, READ_CALL_LOG_PERMISSION_REQUEST_CODE);
    }

    /**
     * The name drops Read, while its check counterpart is checkPermissionForReadSMS; both concern
     * READ_SMS, and this request uses code 6.
     */
    public void requestPermissionForSMS() {
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_SMS}, READ_SMS_PERMISSION_REQUEST_CODE);
    }

    public void requestPermissionForPhoneState() {
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_PHONE_STATE}, READ_PHONE_STATE_PERMISSION_REQUEST_CODE);
    }

    public void requestPermissionForReceiveBoot() {
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.RECEIVE_BOOT_COMPLETED}, RECEIVE_BOOT_PERMISSION_REQUEST_CODE);
    }
}
