/*
 * Declares four void callbacks for an implementer: three receive a boolean flag and one receives
 * an SMS string.
 */
package tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.interfac;

public interface I_KomunikasiActivityToFragment
{
    void AddPaketStartDownloadToFragment (boolean IsStart);
    void AddPaketStartGetStatusDownloadToFragment (boolean IsStart);
    void AddPaketTimerTickToFragment (boolean IsTick);
    void AddPaketKodeVerifikasiToFragment (String SMS);
}
