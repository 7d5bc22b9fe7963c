/*
 * Binder returned by ListenerService.onBind. It gives same-package callers the service instance
 * and relays local messages to a single registered listener, which replaces any earlier one.
 */
package tt.elsa.com.thumbstalk;

import android.os.Binder;

public class ListenerServiceBinder extends Binder {

    private ListenerService listenerService;

    private IMessageLokalArrivedListener mListener;


    public ListenerServiceBinder(ListenerService listenerService) {
        this.listenerService = listenerService;
    }

    ListenerService getService() {
        return listenerService;
    }

    public void setMessageLokalArrivedListener(IMessageLokalArrivedListener listener) {
        mListener = listener;
    }

    public void messageLokalArrived(String message) {
        // Messages are dropped while no listener is set.
        if (mListener != null) {
            mListener.messageLokalArrived(message);
        }
    }


}
