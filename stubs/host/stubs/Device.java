// Stand-in for the Android device (its activity manager, permission dialog, notification shade,
// gallery and camera, alarm clock, and screen), run under Robolectric: it launches activities and
// services the app starts, hands results and binders back, answers a request for a picture with
// stubs/data/gallery.jpg, answers permission requests as a user tapping Allow, fires alarms as they
// fall due, sends the boot broadcast, shows the scanner on screen a picture as its camera's frames,
// reads what the screen shows and saves it as a PNG. Its windows-1252 charset is DeviceCharset.
package stubs;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import com.welcu.android.zxingfragmentlib.BarCodeScannerFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

public class Device {

    static {
        DeviceCharset.pasang();
    }

    /** One activity on the back stack, with the request that started it. */
    static class Entry {
        ActivityController<? extends Activity> controller;
        Intent intent;
        int requestCode;
        ShadowActivity.PermissionsRequest answered;
    }

    public final List<Entry> stack = new ArrayList<>();
    public final Map<String, ServiceController<? extends Service>> services = new LinkedHashMap<>();
    public boolean denyPermissions = false;
    /** The host's crash hook; the app's chat windows set a process-wide one that ends the process. */
    private final Thread.UncaughtExceptionHandler hostCrashHook = Thread.getDefaultUncaughtExceptionHandler();

    public Device() {
        // alarms fire as the device's clock reaches them
        ShadowAlarmManager.setAutoSchedule(true);
    }

    /** Switch-on: the boot broadcast goes to the manifest's receivers. */
    public void boot() {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
    }

    public Activity start(Class<? extends Activity> cls) {
        return launch(new Intent(RuntimeEnvironment.getApplication(), cls), -1);
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
    }

    private Activity launch(Intent intent, int requestCode) {
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
                for (int i = stack.size() - 1; i >= 0; i--) {
                    if (cls.isInstance(stack.get(i).controller.get())) {
                        while (stack.size() > i + 1) {
                            stack.remove(stack.size() - 1).controller.pause().stop().destroy();
                        }
                        stack.get(i).controller.newIntent(intent).start().resume();
                        return top();
                    }
                }
            }
            Entry e = new Entry();
            e.intent = intent;
            e.requestCode = requestCode;
            if (!stack.isEmpty()) {
                stack.get(stack.size() - 1).controller.pause().stop();
            }
            stack.add(e);
            e.controller = Robolectric.buildActivity(cls, intent);
            // the services an activity starts while it is created are running by the time it starts
            e.controller.create();
            services();
            e.controller.start().postCreate(null).resume().visible();
            return e.controller.get();
        } catch (ClassNotFoundException ex) {
            throw new IllegalStateException(ex);
        }
    }

    private long clock = System.currentTimeMillis();

    /** Creates and starts the services the app started or bound, and ends the ones it stopped. */
    @SuppressWarnings("unchecked")
    private void services() {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // as on a device, unbinding does not call onServiceDisconnected (only a crash of the service does)
        app.setUnbindServiceCallsOnServiceDisconnected(false);
        Intent i;
        while ((i = app.getNextStartedService()) != null) {
            if (i.getComponent() == null) {
                continue;
            }
            ServiceController<? extends Service> c = services.get(i.getComponent().getClassName());
            try {
                if (c == null) {
                    c = Robolectric.buildService((Class<? extends Service>) Class.forName(i.getComponent().getClassName()), i).create();
                    services.put(i.getComponent().getClassName(), c);
                    app.setComponentNameAndServiceForBindServiceForIntent(new Intent().setComponent(i.getComponent()), i.getComponent(), c.get().onBind(i));
                }
                c.withIntent(i).startCommand(0, 0);
                System.out.println("   (service) " + c.get().getClass().getSimpleName() + " started");
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        while ((i = app.getNextStoppedService()) != null) {
            ServiceController<? extends Service> c = i.getComponent() == null ? null : services.remove(i.getComponent().getClassName());
            if (c != null) {
                c.destroy();
            }
        }
    }

    /** The device's picture (stubs/data/gallery.jpg), as its gallery or camera app hands it over. */
    public File gallery = new File("stubs/data/gallery.jpg");

    private Intent picture(Intent intent) {
        Intent inner = Intent.ACTION_CHOOSER.equals(intent.getAction()) ? (Intent) intent.getParcelableExtra(Intent.EXTRA_INTENT) : intent;
        if (!Intent.ACTION_GET_CONTENT.equals(inner.getAction()) && !android.provider.MediaStore.ACTION_IMAGE_CAPTURE.equals(inner.getAction())) {
            return null;
        }
        try {
            File out;
            if (android.provider.MediaStore.ACTION_IMAGE_CAPTURE.equals(inner.getAction())) {
                out = new File(((android.net.Uri) inner.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT)).getPath());
            } else {
                out = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "picked_" + System.currentTimeMillis() + ".jpg");
            }
            java.nio.file.Files.copy(gallery.toPath(), out.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            return new Intent().setData(android.net.Uri.fromFile(out));
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Ends every activity and service, as when the device is switched off. */
    public void shutdown() {
        while (!stack.isEmpty()) {
            stack.remove(stack.size() - 1).controller.pause().stop().destroy();
        }
        for (ServiceController<? extends Service> c : services.values()) {
            c.destroy();
        }
        services.clear();
        shadowOf(Looper.getMainLooper()).idle();
        // the app's process ends here, and its crash hook with it: a thread the app left running (e.g. Picasso's,
        // whose looper Robolectric resets between tests) must not end the host's JVM later
        Thread.setDefaultUncaughtExceptionHandler(hostCrashHook);
    }

    /** The newest notification the app posted (its ongoing status lines aside), or null. */
    public Notification notification() {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification newest = null;
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            // an ongoing one is a service's status line, not something that arrived
            newest = (n.flags & Notification.FLAG_ONGOING_EVENT) != 0 ? newest : n;
        }
        return newest;
    }

    /** Taps the newest notification. */
    public void tapNotification() throws Exception {
        notification().contentIntent.send();
    }

    /** One turn of the device: the main looper's work as real time passes, then the activity manager's. */
    public void step() {
        services();
        long now = System.currentTimeMillis();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(now - clock));
        clock = now;
        Activity top = top();
        if (top == null) {
            return;
        }
        Entry e = stack.get(stack.size() - 1);
        ShadowActivity.PermissionsRequest req = shadowOf(top).getLastRequestedPermission();
        if (req != null && req != e.answered) {
            e.answered = req;
            int[] results = new int[req.requestedPermissions.length];
            if (!denyPermissions) {
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(req.requestedPermissions);
            } else {
                java.util.Arrays.fill(results, -1);
            }
            top.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, results);
        }
        ShadowActivity.IntentForResult next = shadowOf(top).getNextStartedActivityForResult();
        Intent picked = next == null || next.intent.getComponent() != null ? null : picture(next.intent);
        if (next != null && next.intent.getComponent() != null) {
            launch(next.intent, next.requestCode);
        } else if (picked != null) {
            shadowOf(top).receiveResult(next.intent, Activity.RESULT_OK, picked);
        } else if (top.isFinishing()) {
            stack.remove(stack.size() - 1);
            e.controller.pause().stop().destroy();
            Activity caller = top();
            if (caller != null) {
                stack.get(stack.size() - 1).controller.start().resume();
                if (e.requestCode >= 0) {
                    shadowOf(caller).receiveResult(e.intent, shadowOf(top).getResultCode(), shadowOf(top).getResultIntent());
                }
            }
        }
        services();
        shadowOf(Looper.getMainLooper()).idle();
        if (top() != null) {
            frame(top().getWindow().getDecorView());
        }
    }

    /** What drawing a frame does for scrolling views (e.g. a pager moving to a tapped tab). */
    private static void frame(View v) {
        v.computeScroll();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                frame(((ViewGroup) v).getChildAt(i));
            }
        }
    }

    /** Runs the device until the condition holds; false when it did not within the time. */
    public boolean runUntil(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            step();
            if (condition.getAsBoolean()) {
                return true;
            }
            sleep(20);
        }
        return false;
    }

    public boolean isOn(Class<? extends Activity> cls) {
        return cls.isInstance(top());
    }

    public boolean shows(String text) {
        return texts().contains(text);
    }

    /** The texts the screen shows: the top activity's visible views, then an open dialog's. */
    public List<String> texts() {
        List<String> out = new ArrayList<>();
        Activity top = top();
        if (top != null) {
            collect(top.getWindow().getDecorView(), out);
        }
        Dialog d = ShadowDialog.getLatestDialog();
        if (d != null && d.isShowing()) {
            collect(d.getWindow().getDecorView(), out);
        }
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t.length() > 0 && (((TextView) v).getInputType() & 0xfff) == (android.text.InputType.TYPE_CLASS_TEXT | android.text.InputType.TYPE_TEXT_VARIATION_PASSWORD)) {
                t = t.toString().replaceAll(".", "*");
            }
            if (t.length() == 0 && v instanceof EditText && ((EditText) v).getHint() != null) {
                t = ((EditText) v).getHint();
            }
            if (t.length() > 0) {
                out.add(t.toString());
            }
        } else if (v.getContentDescription() != null) {
            out.add("[" + v.getContentDescription() + "]");
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), out);
            }
        }
    }

    public View find(String idName) {
        Activity top = top();
        int id = top.getResources().getIdentifier(idName, "id", top.getPackageName());
        View v = null;
        Dialog d = ShadowDialog.getLatestDialog();
        if (d != null && d.isShowing()) {
            v = d.findViewById(id);
        }
        return v != null ? v : onScreen(top.getWindow().getDecorView(), id, top.findViewById(id));
    }

    /** The view with this id that is on the screen (e.g. on a pager's current page), else the given one. */
    private static View onScreen(View v, int id, View otherwise) {
        if (v.getId() == id && shown(v)) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = onScreen(((ViewGroup) v).getChildAt(i), id, null);
                if (f != null) {
                    return f;
                }
            }
        }
        return otherwise;
    }

    private static boolean shown(View v) {
        int[] at = new int[2];
        v.getLocationOnScreen(at);
        return v.isShown() && at[0] >= 0 && at[0] < v.getRootView().getWidth();
    }

    /** Whether the view with this id name is on the screen. */
    public boolean visible(String idName) {
        View v = find(idName);
        return v != null && v.isShown();
    }

    /** The view with this id name, or else the visible view showing this text. */
    private View target(String idOrText) {
        View v = find(idOrText);
        if (v == null) {
            v = withText(top().getWindow().getDecorView(), idOrText);
            Dialog d = ShadowDialog.getLatestDialog();
            if (v == null && d != null && d.isShowing()) {
                v = withText(d.getWindow().getDecorView(), idOrText);
            }
        }
        if (v == null) {
            throw new IllegalArgumentException("nothing there: " + idOrText);
        }
        return v;
    }

    /** Taps the view with this id name, or else the visible view showing this text. */
    public void click(String idOrText) {
        press(idOrText, false);
    }

    /** Long-presses the view with this id name, or else the visible view showing this text (a list row: the list's item long click). */
    public void hold(String idOrText) {
        press(idOrText, true);
    }

    /** A tap or a long press on the view, or on the nearest ancestor that takes it; a list row goes to its list. */
    private void press(String idOrText, boolean hold) {
        View v = target(idOrText);
        while (!(hold ? v.isLongClickable() : v.isClickable()) && v.getParent() instanceof View) {
            if (v.getParent() instanceof android.widget.AdapterView) {
                android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                if (hold) {
                    list.getOnItemLongClickListener().onItemLongClick(list, v, position, list.getItemIdAtPosition(position));
                } else {
                    list.performItemClick(v, position, list.getItemIdAtPosition(position));
                }
                return;
            }
            v = (View) v.getParent();
        }
        if (hold) {
            v.performLongClick();
        } else {
            v.performClick();
        }
    }

    /**
     * The camera sees this picture as a hand-held phone does: frame by frame, from a little nearer or further and
     * a little tilted, until the scanner on the screen reads a code. (A single frame misses a few codes.)
     */
    public void scan(File picture) {
        BarCodeScannerFragment scanner = scanner(((FragmentActivity) top()).getSupportFragmentManager().getFragments());
        if (scanner == null) {
            throw new IllegalStateException("no scanner on the screen");
        }
        Bitmap seen = BitmapFactory.decodeFile(picture.getPath());
        Paint filtered = new Paint(Paint.FILTER_BITMAP_FLAG);
        for (int step = 0; step <= 10; step++) {
            float scale = 1f - step * 0.05f;
            for (float tilt : new float[] {0, 2, -2, 5, -5}) {
                Bitmap frame = Bitmap.createBitmap(Math.round(seen.getWidth() * scale), Math.round(seen.getHeight() * scale), Bitmap.Config.ARGB_8888);
                Canvas c = new Canvas(frame);
                c.drawColor(Color.WHITE);
                c.rotate(tilt, frame.getWidth() / 2f, frame.getHeight() / 2f);
                c.scale(scale, scale);
                c.drawBitmap(seen, 0, 0, filtered);
                if (scanner.decodeFrame(frame) != null) {
                    return;
                }
            }
        }
    }

    private static BarCodeScannerFragment scanner(List<Fragment> fragments) {
        for (Fragment f : fragments) {
            if (f instanceof BarCodeScannerFragment && f.getView() != null && shown(f.getView())) {
                return (BarCodeScannerFragment) f;
            }
            BarCodeScannerFragment inner = f.isAdded() ? scanner(f.getChildFragmentManager().getFragments()) : null;
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }

    private static View withText(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View f = withText(g.getChildAt(i), text);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    /** Presses the keyboard's Enter key in the view with this id name. */
    public void enter(String idName) {
        View v = find(idName);
        v.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_ENTER));
        v.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_ENTER));
    }

    public void type(String idName, String text) {
        ((EditText) find(idName)).setText(text);
    }

    public void back() {
        top().onBackPressed();
    }

    public void screenshot(File png) throws Exception {
        View root = top().getWindow().getDecorView();
        Bitmap bmp = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
