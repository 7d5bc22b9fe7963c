/*
 * Callback for a client connection, given the address and port.
 */
package tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.p2p;

public interface OnClientConnection {

    public abstract void OnClientConnection(String Address, int Port);

}
