/*
 * Binder that hands a bound client in this package the ELSAbak instance given at construction.
 */
package tt.elsa.com.thumbstalk;

import android.os.Binder;

public class ServiceBinderELSAbak extends Binder{

    private ELSAbak ELSAService;
    public ServiceBinderELSAbak(ELSAbak service) {
        ELSAService = service;
    }

    ELSAbak getService() {
        return ELSAService;
    }


}
