/*
 * Hands a bound client the ChatService it was created with and relays four kinds of events to
 * registered listeners. Each setter stores one listener per kind, replacing any earlier one. Each
 * dispatch method forwards its argument to that listener, and drops it when none is set, so events
 * sent before registration are lost. Passing null to a setter stops delivery of that kind.
 * getService is package-private, so only code in this package can reach the service through it.
 */
package tt.elsa.com.thumbstalk;

import android.os.Binder;

import tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.argumen.Argumen_AddPaketChatHome;
import tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.argumen.Argumen_PaketMinimize;
import tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.argumen.Argumen_PaketSignOut;

public class ServiceBinder extends Binder{

    private ChatService chatService;
    private IMessageArrivedListener mListener;
    private IAddPesanChat_Listener mListener_addPesanChat;
    private IAddPaketSignOut_Listener mListener_addPaketSignout;
    private IAddPaketMinimize_Listener mListener_addPaketMinimize;
    public ServiceBinder(ChatService service) {
        chatService = service;
    }

    ChatService getService() {
        return chatService;
    }

    public void setMessageArrivedListener(IMessageArrivedListener listener) {
        mListener = listener;
    }

    /**
     * Calls the listener on the caller's thread; the binder adds no thread switch.
     */
    public void messageArrived(String message) {
        if(mListener != null){
            mListener.messageArrived(message);
        }
    }

    public void setAddPesanChat_Home_Listener(IAddPesanChat_Listener listener) {
        mListener_addPesanChat = listener;
    }

    public void AddPaketChatHome(Argumen_AddPaketChatHome argumen_addPaketChatHome) {
        if(mListener_addPesanChat != null){
            mListener_addPesanChat.AddPaketChatHome(argumen_addPaketChatHome);
        }
    }

    public void setAddPaketSignout_Listener(IAddPaketSignOut_Listener listener) {
        mListener_addPaketSignout = listener;
    }

    public void AddPaketSignOut(Argumen_PaketSignOut argumen_paketSignOut) {
        if(mListener_addPaketSignout != null){
            mListener_addPaketSignout.AddPaketSignOut(argumen_paketSignOut);
        }
    }

    public void setAddPaketMinimize_Listener(IAddPaketMinimize_Listener listener) {
        mListener_addPaketMinimize = listener;
    }

    public void AddPaketMinimize(Argumen_PaketMinimize argumen_paketMinimize) {
        if(mListener_addPaketMinimize != null){
            mListener_addPaketMinimize.AddPaketMinimize(argumen_paketMinimize);
        }
    }



}
