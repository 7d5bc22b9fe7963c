/*
 * Supplies the schedule for the wakeful-intent-service library. It sets a repeating alarm that
 * wakes the device, and each time the alarm fires it hands the work to ChatService through
 * sendWakefulWork.
 */
package tt.elsa.com.thumbstalk;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.SystemClock;

import com.commonsware.cwac.wakeful.WakefulIntentService;

public class AppListener implements WakefulIntentService.AlarmListener {
    public void scheduleAlarms(AlarmManager mgr, PendingIntent pi,
                               Context ctxt) {
        // mulai 1 menit dari sekarang, lalu berulang (tidak tepat) tiap 15 menit
        mgr.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime()+60000,
                AlarmManager.INTERVAL_FIFTEEN_MINUTES,
                pi);
    }

    public void sendWakefulWork(Context ctxt) {
        WakefulIntentService.sendWakefulWork(ctxt, ChatService.class);
    }

    /**
     * Half an hour is twice the 15-minute repeat interval. Both overloads return the same value.
     */
    public long getMaxAge() {
        return (AlarmManager.INTERVAL_HALF_HOUR);
    }

    public long getMaxAge(Context ctxt) {
        return (AlarmManager.INTERVAL_HALF_HOUR);
    }
}
