/*
 * Describes one peer: a name, a numeric ID, an external IP and port, an internal IP and port, and
 * a list of internal address strings. toString gives a short label that marks peers whose external
 * endpoint is not yet known, and Simplified rebuilds an equal object from the getters.
 */
package tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.p2p;

import java.util.ArrayList;

public class ClientInfo {

    public String _Name, _ExternalIP, _InternalIP;
    /**
     * The empty list is replaced by whatever the constructor receives, so after construction it
     * can be null if null was passed.
     */
    public ArrayList<String> _InternalAddress = new ArrayList<>();
    public long _ID;
    public int _ExternalPort, _InternalPort;

    public void set_Name (String Name) {_Name = Name;}
    public String get_Name() { return _Name;}

    public void set_ID (long ID) {_ID = ID;}
    public long get_ID() { return _ID;}

    public void set_ExternalIP (String IPAddress) {_ExternalIP = IPAddress;}
    public String get_ExternalIP() { return _ExternalIP;}

    public void set_ExternalPort (int UDPPort) {_ExternalPort = UDPPort;}
    public int get_ExternalPort() { return _ExternalPort;}

    public void set_InternalIP (String IPAddress) {_InternalIP = IPAddress;}
    public String get_InternalIP() { return _InternalIP;}

    public void set_InternalPort (int TCPPort) {_InternalPort = TCPPort;}
    public int get_InternalPort() { return _InternalPort;}

    /**
     * Every field is taken from the arguments; the list is stored by reference, not copied.
     */
    public ClientInfo(String Name, long ID, String UDPIP, int UDPPort, String TCPIP, int TCPPort, ArrayList<String> InternalAddress) {
        _Name = Name;
        _ID  = ID;
        _ExternalIP = UDPIP;
        _ExternalPort = UDPPort;
        _InternalIP = TCPIP;
        _InternalPort = TCPPort;
        _InternalAddress = InternalAddress;
    }

    public ArrayList<String> get_InternalAddress() { return _InternalAddress;}

    @Override
    public String toString() {
        try {
            // A null external IP or an external port of 0 counts as unknown: a peer named "node1"
            // with port 0 prints as "node1 (UDP Endpoint Unknown)"; otherwise the IP follows the
            // name in parentheses.
            if (get_ExternalIP() == null || get_ExternalPort() == 0) {
                return get_Name() + " (UDP Endpoint Unknown)";
            } else {
                return  get_Name() + " (" + get_ExternalIP() + ")";
            }
        } catch (RuntimeException ex) {
            // Runtime exceptions pass through unchanged; any other exception is wrapped in a
            // RuntimeException, because toString cannot declare checked exceptions.
            throw ex;
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * The copy shares the same InternalAddress list instance, so changes to that list show in both
     * objects.
     */
    public ClientInfo Simplified() {
        return new ClientInfo(get_Name(), get_ID(), get_ExternalIP(), get_ExternalPort(),get_InternalIP(),get_InternalPort(),get_InternalAddress());
    }
}
