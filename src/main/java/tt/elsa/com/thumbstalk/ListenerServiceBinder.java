package tt.elsa.com.thumbstalk;

import android.os.Binder;

public class ListenerServiceBinder extends Binder {

    private ListenerService chatService;

    private IMessageLokalArrivedListener mListener;


    public ListenerServiceBinder(ListenerService chatService) {
        this.chatService = chatService;
    }

    ListenerService getService() {
        return chatService;
    }

    public void setMessageLokalArrivedListener(IMessageLokalArrivedListener listener) {
        mListener = listener;
    }

    public void messageLokalArrived(String message) {
        if (mListener != null) {
            mListener.messageLokalArrived(message);
        }
    }


}
