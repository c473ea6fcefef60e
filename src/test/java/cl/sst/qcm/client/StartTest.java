package cl.sst.qcm.client;

import static org.junit.Assert.*;

import javax.swing.JLabel;

import org.junit.Test;

import cl.sst.qcm.StandIn;
import cl.sst.qcm.Ui;
import qmsserver.BranchServer;

public class StartTest {

    @Test
    public void startsLoggedInAndShowsTheWaitingQueue() throws Exception {
        BranchServer server = StandIn.server();
        server.issueTicket("plataforma");
        PrincipalDialog principal = Ui.principal("--u=ejecutivo2");
        assertEquals("available", server.executiveStatus("ejecutivo2"));
        Ui.waitUntil(() -> Ui.find(principal, JLabel.class, l -> "1".equals(l.getText())) != null);
        Ui.edt(() -> { principal.dispose(); return null; });
    }
}
