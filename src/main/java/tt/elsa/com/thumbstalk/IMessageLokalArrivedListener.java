/*
 * Callback contract for handing a local message string to a listener through messageLokalArrived.
 */
package tt.elsa.com.thumbstalk;

public interface IMessageLokalArrivedListener {
    void messageLokalArrived(String data);
}
