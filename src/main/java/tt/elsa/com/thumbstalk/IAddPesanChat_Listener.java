/*
 * Callback contract for delivering an Argumen_AddPaketChatHome packet through AddPaketChatHome.
 */
package tt.elsa.com.thumbstalk;

import tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.argumen.Argumen_AddPaketChatHome;

public interface IAddPesanChat_Listener {
void AddPaketChatHome(Argumen_AddPaketChatHome argumen_addPaketChatHome);
}
