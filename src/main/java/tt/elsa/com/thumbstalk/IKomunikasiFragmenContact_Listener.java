/*
 * Callback contract with one method, AddPaketRefresh, taking a boolean flag.
 */
package tt.elsa.com.thumbstalk;

public interface IKomunikasiFragmenContact_Listener {

    void AddPaketRefresh(boolean argumen_addPaketChatHome);

}
