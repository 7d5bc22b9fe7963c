// Starts the stand-ins for the app's servers on 127.0.0.1 (see the README's list) and keeps them
// running until the process is stopped.
package stubs;

import java.io.File;

public class StubServers {

    public static void main(String[] args) throws Exception {
        File data = new File(args.length > 0 ? args[0] : "stubs/data");
        StubHttpServer http = new StubHttpServer(StubHttpServer.DEFAULT_PORT, data);
        http.start();
        System.out.println("stub http server (settings and route hosts) on 127.0.0.1:" + StubHttpServer.DEFAULT_PORT);
        new P2PServer(P2PServer.DEFAULT_PORT).start();
        System.out.println("p2p server on 127.0.0.1:" + P2PServer.DEFAULT_PORT);
        String elsaTarget = System.getenv("ELSA_TARGET");
        if (elsaTarget == null || elsaTarget.isEmpty()) {
            ElsaRelay.echo(ElsaRelay.ECHO_PORT);
            elsaTarget = "127.0.0.1:" + ElsaRelay.ECHO_PORT;
        }
        new ElsaRelay(ElsaRelay.DEFAULT_PORT, elsaTarget).start();
        System.out.println("elsa relay on 127.0.0.1:" + ElsaRelay.DEFAULT_PORT + ", sessions to " + elsaTarget);
        Thread.currentThread().join();
    }
}
