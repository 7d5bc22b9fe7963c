/*
 * Binder that hands a bound client in this package the ELSA instance given at construction.
 */
package tt.elsa.com.thumbstalk;

import android.os.Binder;

public class ServiceBinderELSA extends Binder{

    private ELSA ELSAService;
    public ServiceBinderELSA(ELSA service) {
        ELSAService = service;
    }

    ELSA getService() {
        return ELSAService;
    }


}
