/*
 * Binder that hands a bound client in this package the NextELSA instance given at construction.
 */
package tt.elsa.com.thumbstalk;

import android.os.Binder;

public class ServiceBinderNextELSA extends Binder{

    private NextELSA ELSAService;
    public ServiceBinderNextELSA(NextELSA service) {
        ELSAService = service;
    }

    NextELSA getService() {
        return ELSAService;
    }


}
