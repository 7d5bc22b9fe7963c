/*
 * Callback for a server disconnect, given a success flag.
 */
package tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.p2p;

public interface OnServerDisconnect {

    public abstract void OnServerDisconnect(boolean Berhasil);

}
