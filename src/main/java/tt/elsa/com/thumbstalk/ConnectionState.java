package tt.elsa.com.thumbstalk;

/**
 * Three connection states, declared in the order NotConnected, Connecting, Connected.
 */
public enum ConnectionState {
    NotConnected,
    Connecting,
    Connected;
}
