/*
 * Callback for a successful client connection, given the internal address and port.
 */
package tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.p2p;

public interface OnClientConnectionSukses {

    public abstract void OnClientConnectionSukses(String AlamatInternal, int PortInternal);

}
