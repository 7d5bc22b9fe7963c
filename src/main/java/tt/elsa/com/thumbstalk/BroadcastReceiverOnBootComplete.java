/*
 * Starts ChatService and then ELSA_MOD when the broadcast action is boot-completed, quick-boot
 * power-on or reboot. Any other action is only logged.
 */
package tt.elsa.com.thumbstalk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.elsa.ELSA_MOD;

public class BroadcastReceiverOnBootComplete extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Action names are compared case-insensitively, and a match on any one of them is enough
        // to start both services.
        if(intent.getAction().equalsIgnoreCase("android.intent.action.BOOT_COMPLETED") ||
                intent.getAction().equalsIgnoreCase("android.intent.action.BOOT_COMPLETED") ||
                intent.getAction().equalsIgnoreCase("android.intent.action.QUICKBOOT_POWERON") ||
                intent.getAction().equalsIgnoreCase("android.intent.action.REBOOT")) {
            Log.v("","THUMBSTALK MASUK SINI !");
            // Both services are started on each matching broadcast, ChatService first.
            context.startService(new Intent(context, ChatService.class));

            context.startService(new Intent(context, ELSA_MOD.class));
        } else {
            Log.v("","THUMBSTALK MASUK ELSE !");
        }
    }
}
