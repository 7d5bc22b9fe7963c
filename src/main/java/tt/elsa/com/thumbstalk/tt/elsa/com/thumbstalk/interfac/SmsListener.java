/*
 * Declares one callback that hands an implementer two strings, IncomingNum and IncomingPesan.
 */
package tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.interfac;

public interface SmsListener
{
    void messageReceived(String IncomingNum, String IncomingPesan);
}
