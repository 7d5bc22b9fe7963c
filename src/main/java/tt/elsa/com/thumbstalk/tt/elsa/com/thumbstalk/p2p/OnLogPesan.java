/*
 * Callback that receives one log message string.
 */
package tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.p2p;

public interface OnLogPesan {

    public abstract void OnLogPesan(String Pesan);

}
