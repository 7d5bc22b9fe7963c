/*
 * Callback contract with two methods: one takes a boolean refresh flag, the other an
 * Argumen_AddPaketChatHome packet.
 */
package tt.elsa.com.thumbstalk;

import tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.argumen.Argumen_AddPaketChatHome;

public interface IKomunikasiFragmenChat_Listener {

    void AddPaketRefresh(boolean argumen_addPaketChatHome);
    void AddPaketChat_Home(Argumen_AddPaketChatHome argumen_addPaketChatHome);
}
