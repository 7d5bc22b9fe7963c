/*
 * Callback for a server connect attempt, given a success flag.
 */
package tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.p2p;

public interface OnServerConnect {

    public abstract void OnServerConnect(boolean Sukses);

}
