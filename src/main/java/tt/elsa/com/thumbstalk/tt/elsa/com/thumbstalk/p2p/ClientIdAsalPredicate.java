/*
 * Guava Predicate that matches a ClientInfo whose get_ID() equals the stored idAsal, for use with
 * helpers such as Iterables.filter.
 */
package tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.p2p;

import com.google.common.base.Predicate;

class ClientIdAsalPredicate implements Predicate<ClientInfo> {

    final long idAsal;

    ClientIdAsalPredicate(long idAsal) {
        this.idAsal = idAsal;
    }

    /**
     * A null ClientInfo throws NullPointerException here.
     */
    @Override public boolean apply(ClientInfo info) {
        return info.get_ID() == idAsal;
    }
}
