/*
 * Callback contract for handing an incoming chat string to a listener through messageArrived.
 */
package tt.elsa.com.thumbstalk;

public interface IMessageArrivedListener {
    void messageArrived(String input_chat);
}
