/*
 * Declares three void callbacks, two taking a boolean and one an Argumen_Status; because
 * AddPaketTimerTickToFragment matches I_KomunikasiActivityToFragment's signature, one class can
 * implement both interfaces with one method.
 */
package tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.interfac;

import tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.argumen.Argumen_Status;

public interface I_KomunikasiActivityTutupToFragment
{
    void AddPaketStartSinkronisasiToFragment (boolean IsStart);
    void AddPaketStartGetStatusSinkronisasiToFragment (Argumen_Status Status);
    void AddPaketTimerTickToFragment (boolean IsTick);
}
