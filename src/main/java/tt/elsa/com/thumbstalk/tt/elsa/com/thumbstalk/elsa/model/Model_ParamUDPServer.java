/*
 * Holds mutable state for one connection entry as public fields with no behaviour: an ID, a
 * TCPServer and a TCPClientBayangan, three string buffers starting empty, four flags starting
 * false, and CounterGagal starting at zero.
 */
package tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.elsa.model;

import tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.elsa.ELSA_TCPClientBayangan;
import tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.elsa.ELSA_TCPServer;

public class Model_ParamUDPServer
{
    public int ID;
    public ELSA_TCPServer TCPServer;
    public ELSA_TCPClientBayangan TCPClientBayangan;
    public String STRBufferApps = "";
    public String STRBufferToTunnel = "";
    public String STRBufferFromTunnel = "";
    public boolean IsKarenaRekonek = false;
    public boolean IsSudahKirimBufferToTunnel = false;
    public boolean IsSudahAdaBalasanBufferFromTunnel = false;
    public int CounterGagal = 0;
    public boolean IsConnected = false;
}
