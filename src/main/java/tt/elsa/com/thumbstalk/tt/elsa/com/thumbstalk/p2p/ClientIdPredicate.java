/*
 * Guava Predicate that matches a ClientInfo by exact equality of get_ID() with the stored id.
 */
package tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.p2p;

import com.google.common.base.Predicate;

class ClientIdPredicate implements Predicate<ClientInfo> {

    final long id;

    ClientIdPredicate(long id) {
        this.id = id;
    }

    /**
     * A null ClientInfo throws NullPointerException here.
     */
    @Override public boolean apply(ClientInfo info) {
        return info.get_ID() == id;
    }
}
