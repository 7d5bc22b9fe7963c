/*
 * Callback for an updated client, given its name, user ID, address and port.
 */
package tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.p2p;

public interface OnClientUpdated {

    public abstract void OnClientUpdated(String Name, String UserID, String Address, int Port);

}
