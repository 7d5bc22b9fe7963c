// Stand-in for the CWAC WakefulIntentService library (not served by any registry here): only the members this app
// calls. sendWakefulWork starts the given service; scheduleAlarms lets an AlarmListener set its alarm, and when
// that alarm fires the listener's sendWakefulWork is called. The alarm goes to a receiver registered at run time
// on the application context (the app's manifest declares none), so it is heard while the app's process lives.
package com.commonsware.cwac.wakeful;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

public abstract class WakefulIntentService extends IntentService {

    /** Decides when the wake-up alarm fires and what work it starts. */
    public interface AlarmListener {
        void scheduleAlarms(AlarmManager mgr, PendingIntent pi, Context ctxt);

        void sendWakefulWork(Context ctxt);

        long getMaxAge();
    }

    private static final String ACTION_ALARM = "com.commonsware.cwac.wakeful.ALARM";

    private static AlarmReceiver receiver;
    private static Context receiverContext;

    public WakefulIntentService(String name) {
        super(name);
    }

    /** Starts the service class clsService with a plain intent. */
    public static void sendWakefulWork(Context ctxt, Class<?> clsService) {
        ctxt.startService(new Intent(ctxt, clsService));
    }

    /** Registers the listener: it schedules the alarm, and each time the alarm fires its sendWakefulWork runs. */
    public static synchronized void scheduleAlarms(AlarmListener listener, Context ctxt) {
        Context app = ctxt.getApplicationContext() != null ? ctxt.getApplicationContext() : ctxt;
        if (receiver == null || receiverContext != app) {
            receiver = new AlarmReceiver();
            receiverContext = app;
            IntentFilter filter = new IntentFilter(ACTION_ALARM);
            if (Build.VERSION.SDK_INT >= 33) {
                app.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                app.registerReceiver(receiver, filter);
            }
        }
        receiver.listener = listener;

        Intent alarm = new Intent(ACTION_ALARM).setPackage(app.getPackageName());
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= 23) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        PendingIntent pi = PendingIntent.getBroadcast(app, 0, alarm, flags);
        AlarmManager mgr = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        listener.scheduleAlarms(mgr, pi, app);
    }

    private static class AlarmReceiver extends BroadcastReceiver {
        volatile AlarmListener listener;

        @Override
        public void onReceive(Context context, Intent intent) {
            AlarmListener l = listener;
            if (l != null) {
                l.sendWakefulWork(context);
            }
        }
    }
}
