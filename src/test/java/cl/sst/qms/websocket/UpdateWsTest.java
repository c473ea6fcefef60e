package cl.sst.qms.websocket;

import static org.junit.Assert.*;

import java.net.URI;
import java.net.URL;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import cl.sst.qcm.StandIn;
import qmsserver.BranchServer;

public class UpdateWsTest {

    @Test
    public void hearsUpdateWhenAKioskIssuesATicketAndFailsWithoutServer() throws Exception {
        BranchServer server = StandIn.server();
        String base = "localhost:" + server.getPort() + "/SstQCMSystemBranch/";
        BlockingQueue<String> got = new LinkedBlockingQueue<>();
        UpdateWs ws = new UpdateWs(new URI("ws://" + base + "realtimeWs"));
        ws.addMessageHandler(got::add);
        new URL("http://" + base + "Kiosk?queue=caja").openStream().close();
        assertEquals("update", got.poll(10, TimeUnit.SECONDS));
        assertEquals(1, server.waiting().size());
        ws.closesession();
        try {
            new UpdateWs(new URI("ws://localhost:1/SstQCMSystemBranch/realtimeWs"));
            fail("connected to nothing");
        } catch (RuntimeException e) {
            // PrincipalDialog then falls back to polling
        }
    }
}
