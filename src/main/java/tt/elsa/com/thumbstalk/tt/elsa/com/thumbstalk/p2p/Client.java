package tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.p2p;

public class Client {
}
