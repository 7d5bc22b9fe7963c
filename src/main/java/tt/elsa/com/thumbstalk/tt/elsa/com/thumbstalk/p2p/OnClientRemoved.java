/*
 * Callback for a removed client, given its name, user ID, address and port.
 */
package tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.p2p;

public interface OnClientRemoved {

    public abstract void OnClientRemoved(String Name, String UserID, String Address, int Port);

}
