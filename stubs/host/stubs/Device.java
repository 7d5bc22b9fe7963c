// Stand-in for the Android device (its activity manager, permission dialog and screen), run under
// Robolectric: it launches activities the app starts, hands results back, answers permission
// requests as a user tapping Allow, reads what the screen shows and saves it as a PNG.
package stubs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

public class Device {

    /** One activity on the back stack, with the request that started it. */
    static class Entry {
        ActivityController<? extends Activity> controller;
        Intent intent;
        int requestCode;
        ShadowActivity.PermissionsRequest answered;
    }

    public final List<Entry> stack = new ArrayList<>();
    public boolean denyPermissions = false;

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
            Entry e = new Entry();
            e.intent = intent;
            e.requestCode = requestCode;
            if (!stack.isEmpty()) {
                stack.get(stack.size() - 1).controller.pause().stop();
            }
            stack.add(e);
            e.controller = Robolectric.buildActivity(cls, intent);
            e.controller.setup();
            return e.controller.get();
        } catch (ClassNotFoundException ex) {
            throw new IllegalStateException(ex);
        }
    }

    private long clock = System.currentTimeMillis();

    /** One turn of the device: the main looper's work as real time passes, then the activity manager's. */
    public void step() {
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
        if (next != null && next.intent.getComponent() != null) {
            launch(next.intent, next.requestCode);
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
        shadowOf(Looper.getMainLooper()).idle();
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
        return v != null ? v : top.findViewById(id);
    }

    /** Taps the view with this id name, or else the visible view showing this text. */
    public void click(String idOrText) {
        View v = find(idOrText);
        if (v == null) {
            v = withText(top().getWindow().getDecorView(), idOrText);
            Dialog d = ShadowDialog.getLatestDialog();
            if (v == null && d != null && d.isShowing()) {
                v = withText(d.getWindow().getDecorView(), idOrText);
            }
        }
        if (v == null) {
            throw new IllegalArgumentException("nothing to tap: " + idOrText);
        }
        while (!v.isClickable() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performClick();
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
