/*
 * Callback for an info-query reply, given the same name, ID, external and internal endpoint, and
 * address-list values that the ClientInfo constructor takes.
 */
package tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.p2p;

import java.util.ArrayList;

public interface OnTanyaInfoRespon {

    public abstract void OnTanyaInfoRespon(String Name, long ID, String ExternalIP, int ExternalPort, String InternalIP, int InternalPort, ArrayList<String> InternalAddress);

}
