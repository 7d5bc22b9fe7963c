// Runs the app as its users run it here, on the Device stand-in under Robolectric: launches the
// launcher activity, lets the app run on its own, and after each step prints what the screen shows
// and saves it as target/screens/<process id>/NN-Activity.png; notifications and toasts are printed as they come.
// Commands come from standard input, one a line:
//   type <view id> <text>   enter <view id> (the Enter key)   tap <view id or shown text>   back
//   hold <view id or shown text> (long press, e.g. hold Hello Budi)   wait <seconds>   deny (next permission)
//   notification (taps the newest one)   screen (prints and saves the screen again)
//   boot (the device's boot broadcast, e.g. boot then wait 2)
//   scan <image file> (the scanner on screen sees it, e.g. scan target/screens/4242/10-AddFriendActivity.png)
// Alarms fire as they fall due (e.g. AppListener's, 60 s after ChatService sets it: wait 65), and each
// service start prints a line, e.g. (service) ChatService started.
package stubs;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = DeviceMediaStore.class)
public class DeviceRun {

    private final Device device = new Device();
    private int shot = 0;
    private String lastScreen = "";
    private int toasts = 0;
    private android.app.Notification lastNotification;

    @Test
    public void run() throws Exception {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        device.start(launcher);
        show(30000, true);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            String[] w = line.split("\\s+", 3);
            try {
                switch (w[0]) {
                    case "type": device.type(w[1], w.length > 2 ? w[2] : ""); break;
                    case "tap": device.click(line.substring(4).trim()); break;
                    case "hold": device.hold(line.substring(5).trim()); break;
                    case "boot": device.boot(); break;
                    case "scan": device.scan(new File(line.substring(5).trim())); break;
                    case "enter": device.enter(w[1]); break;
                    case "back": device.back(); break;
                    case "deny": device.denyPermissions = true; break;
                    case "notification": device.tapNotification(); break;
                    case "screen": print(); break;
                    case "wait": show((long) (Double.parseDouble(w[1]) * 1000), false); break;
                    default: System.out.println("unknown command: " + w[0]);
                }
            } catch (Exception e) {
                System.out.println("could not: " + e);
            }
            show(30000, true);
            if (device.top() == null) {
                break;
            }
        }
        device.shutdown();
    }

    /** Runs the app for at most millis (until its screen has been still for 1.5 s), printing each new screen. */
    private void show(long millis, boolean untilStill) throws Exception {
        long end = System.currentTimeMillis() + millis;
        String last = null;
        long since = System.currentTimeMillis();
        while (System.currentTimeMillis() < end) {
            device.step();
            if (ShadowToast.shownToastCount() > toasts) {
                toasts = ShadowToast.shownToastCount();
                System.out.println("   (toast) " + ShadowToast.getTextOfLatestToast());
            }
            android.app.Notification n = device.notification();
            if (n != null && n != lastNotification) {
                lastNotification = n;
                System.out.println("   (notification) " + n.extras.getCharSequence(android.app.Notification.EXTRA_TITLE)
                        + ": " + n.extras.getCharSequence(android.app.Notification.EXTRA_TEXT));
            }
            String screen = device.top() + " " + device.texts();
            if (!screen.equals(last)) {
                last = screen;
                since = System.currentTimeMillis();
                if (!screen.equals(lastScreen)) {
                    lastScreen = screen;
                    print();
                }
            } else if (untilStill && System.currentTimeMillis() - since >= 1500) {
                return;
            }
            Thread.sleep(50);
        }
    }

    private void print() throws Exception {
        Activity top = device.top();
        String name = top == null ? "(app closed)" : top.getClass().getSimpleName();
        System.out.println("== " + name);
        for (String t : device.texts()) {
            System.out.println("   " + t);
        }
        if (top != null) {
            File dir = new File("target/screens/" + java.lang.management.ManagementFactory.getRuntimeMXBean().getName().split("@")[0]);
            dir.mkdirs();
            File png = new File(dir, String.format("%02d-%s.png", ++shot, name));
            device.screenshot(png);
            System.out.println("   (screen saved: " + png + ")");
        }
    }
}
