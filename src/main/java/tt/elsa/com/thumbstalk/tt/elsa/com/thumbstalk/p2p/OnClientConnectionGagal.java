/*
 * Callback for a client connection failure, given a boolean flag.
 */
package tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.p2p;

public interface OnClientConnectionGagal {

    public abstract void OnClientConnectionGagal(boolean Gagal);

}
