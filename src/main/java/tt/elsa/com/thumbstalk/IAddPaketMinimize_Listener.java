/*
 * Callback contract for receiving an Argumen_PaketMinimize packet through AddPaketMinimize.
 */
package tt.elsa.com.thumbstalk;

import tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.argumen.Argumen_PaketMinimize;

public interface IAddPaketMinimize_Listener {
    void AddPaketMinimize(Argumen_PaketMinimize argumen_paketMinimize);
}
