// Stand-in for the SstQCMSystemBranch branch server: one in-process server per test JVM, and the qms.ini that points at it.
package cl.sst.qcm;

import cl.sst.qcm.utl.Functions;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import qmsserver.BranchServer;

public final class StandIn {

    private static BranchServer server;

    private StandIn() {
    }

    /** Starts the server once (free port), reloads its seed data and rewrites ./qms.ini with [servers] address=localhost:port. */
    public static synchronized BranchServer server() {
        try {
            if (server == null) {
                // Port 0 lets the server take any free port; qms.ini below is written with the
                // port it actually got.
                server = BranchServer.start(0);
            }
            // Runs on every call, not only the first, so each test starts from the seed data
            // although the server is shared by the whole JVM.
            server.reset();
            // Replaces the whole file, so settings written through ini() must come after this
            // call.
            Files.write(Paths.get("qms.ini"), ("[servers]\naddress=localhost:" + server.getPort() + "\n").getBytes(StandardCharsets.ISO_8859_1));
            return server;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Sets a value in ./qms.ini. */
    public static void ini(String section, String key, String value) {
        try {
            new Functions().setIniValue(section, key, value);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
