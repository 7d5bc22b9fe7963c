/*
 * Callback for a newly added client, given its name, user ID, address and port.
 */
package tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.p2p;

public interface OnClientAdded {

    public abstract void OnClientAdded(String Name, String UserID, String Address, int Port);

}
