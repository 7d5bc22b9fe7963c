/*
 * Binder that hands a bound client in this package the ELSA_MOD instance it was constructed with,
 * unchanged.
 */
package tt.elsa.com.thumbstalk;

import android.os.Binder;

import tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.elsa.ELSA_MOD;

public class ServiceBinderELSA_MOD extends Binder{

    private ELSA_MOD ELSAService;
    public ServiceBinderELSA_MOD(ELSA_MOD service) {
        ELSAService = service;
    }

    ELSA_MOD getService() {
        return ELSAService;
    }


}
