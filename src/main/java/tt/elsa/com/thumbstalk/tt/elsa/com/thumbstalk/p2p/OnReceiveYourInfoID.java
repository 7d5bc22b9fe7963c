/*
 * Callback that receives this client's own name, user ID, external and internal addresses, and
 * port.
 */
package tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.p2p;

public interface OnReceiveYourInfoID {

    public abstract void OnReceiveYourInfoID(String Name, String UserID, String AlamatEksternal, String AlamatInternal, int Port);

}
