package cl.sst.qcm.utl;

import static org.junit.Assert.*;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;

import cl.sst.qcm.StandIn;
import cl.sst.qcm.Ui;
import cl.sst.qcm.client.Transacctions;
import qmsserver.BranchServer;

public class QueueStatusTest {

    @Test
    public void reportsTheServersQueueTimesAndClearsThemWhenTheServerIsGone() throws Exception {
        BranchServer server = StandIn.server();
        Functions fx = new Functions();
        new Transacctions().login("ejecutivo", "1234", fx.getMACs());
        server.seed("ejecutivo", "allocation", "2");
        server.issueTicket("caja");
        Thread.sleep(2100);
        server.issueTicket("plataforma");
        server.issueTicket("servicio");
        QueueStatus qs = new QueueStatus("ejecutivo", "ORG1", 500L, 600000);
        List<Integer> seen = new CopyOnWriteArrayList<>();
        qs.addObserver((o, arg) -> seen.add(qs.getTickets()));
        // the lock is shared with strips other tests left open: retry until this one ran
        Ui.waitUntil(() -> qs.executeNow() && seen.contains(2));
        assertTrue(qs.getTimeWaitMax() >= 2 && qs.getTimeWait() >= 1 && qs.getTimeWait() < qs.getTimeWaitMax());
        assertEquals(600, qs.getTimeWaitWarning());
        assertEquals(900, qs.getTimeWaitError());
        assertEquals(2, qs.getExecutiveAllocation());
        assertTrue(qs.isCallNext());
        StandIn.ini("servers", "address", "localhost:1");
        Ui.waitUntil(() -> qs.executeNow() && seen.get(seen.size() - 1) == 0);
        assertEquals(0, qs.getTimeWait() + qs.getTimeWaitMax());
        assertFalse(qs.isCallNext());
        qs.stop();
    }
}
