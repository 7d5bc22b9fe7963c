/*
 * Callback contract for receiving an Argumen_PaketSignOut packet through AddPaketSignOut.
 */
package tt.elsa.com.thumbstalk;

import tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.argumen.Argumen_PaketSignOut;

public interface IAddPaketSignOut_Listener {
    void AddPaketSignOut(Argumen_PaketSignOut argumen_paketSignOut);
}
