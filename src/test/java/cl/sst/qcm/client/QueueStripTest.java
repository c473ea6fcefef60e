/*
 * Checks the queue strip of ejecutivo2: its waiting count and its average and maximum waits, found
 * by their tooltips. It also checks their colours against wait thresholds seeded on the server,
 * calling by itself under the allocation settings, and a front-office plug-in that fills the
 * customer id. quiet runs both before and after each test. The static label helper is also used by
 * NextTest, StartTest and TicketToolsTest.
 */
package cl.sst.qcm.client;

import static org.junit.Assert.*;

import java.awt.Color;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.swing.JLabel;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import cl.sst.qcm.StandIn;
import cl.sst.qcm.Ui;
import qmsserver.BranchServer;

/** The queue strip and the front-office plug-in, through the strip of ejecutivo2. */
public class QueueStripTest {

    /**
     * The non-black foregrounds the strip labels are expected to take. Black is the colour the
     * tests assert while no threshold is crossed.
     */
    static final Color WARNING = new Color(255, 204, 0), ERROR = new Color(255, 0, 0);

    /** Strips left by earlier tests keep listening to the websocket: silence them. */
    @Before
    @After
    public void quiet() throws Exception {
        Ui.close();
    }

    static JLabel label(PrincipalDialog p, String tooltipKey) throws Exception {
        // The key is resolved to its text, so labels are matched by tooltip wording rather than by
        // position.
        return Ui.edt(() -> Ui.find(p, JLabel.class, l -> Ui.text(tooltipKey).equals(l.getToolTipText())));
    }

    /** Confirms the called ticket in the NextDialog with its validation number; returns the ticket. */
    static String confirm(BranchServer server) throws Exception {
        NextDialog nd = Ui.window(NextDialog.class);
        // Removing the "called " prefix leaves the ticket number. Its validation number v is then
        // typed, so the confirmation is accepted.
        String t = server.executiveStatus("ejecutivo2").replace("called ", "");
        Ui.edt(() -> { Ui.find(nd, JTextField.class, JTextField::isEditable).setText(server.ticket(t).get("v")); return null; });
        Ui.click(nd, "buttonOk");
        Ui.waitUntil(() -> ("attention " + t).equals(server.executiveStatus("ejecutivo2")) && !nd.isShowing());
        return t;
    }

    @Test
    public void stripShowsWaitsAndCountRefreshesOnUpdateAndClearsWhenTheServerIsGone() throws Exception {
        BranchServer server = StandIn.server();
        server.issueTicket("plataforma");
        server.issueTicket("caja");
        PrincipalDialog p = Ui.principal("--u=ejecutivo2");
        JLabel count = label(p, "principalCountClientsTTT"), avg = label(p, "principalTimeQueueTTT"), max = label(p, "principalTimeMaxQueueTTT");
        // plataforma and caja are waiting, but the count shows "1". It only counts this
        // executive's queues, while server.waiting() holds every ticket.
        Ui.waitUntil(() -> "1".equals(count.getText()));
        // The 2.5 s sleep pushes the waits above zero. The zero-padded hh:mm:ss strings compare
        // correctly with compareTo, and the maximum exceeds the average because the plataforma
        // ticket is older than the servicio one.
        Thread.sleep(2500);
        server.issueTicket("servicio");
        Ui.waitUntil(() -> "2".equals(count.getText()));
        assertEquals(3, server.waiting().size());
        assertTrue(avg.getText() + " " + max.getText(), avg.getText().compareTo("00:00:00") > 0 && max.getText().compareTo(avg.getText()) > 0);
        assertEquals(Color.BLACK, avg.getForeground());
        assertEquals(Color.BLACK, count.getForeground());
        assertEquals("available", server.executiveStatus("ejecutivo2"));
        // the next refresh finds no server: the figures are cleared
        StandIn.ini("servers", "address", "localhost:1");
        server.issueTicket("plataforma");
        Ui.waitUntil(() -> "0".equals(count.getText()) && "00:00:00".equals(max.getText()));
        // the server is back: the next update refreshes the strip at once again
        StandIn.ini("servers", "address", "localhost:" + server.getPort());
        server.issueTicket("servicio");
        // Mine are the four plataforma and servicio tickets issued in this test; the caja ticket
        // is not counted, hence "4".
        Ui.waitUntil(() -> "4".equals(count.getText()));
    }

    @Test
    public void stripTurnsAmberThenRedPastTheThresholdsWithAnAlertEach() throws Exception {
        BranchServer server = StandIn.server();
        server.issueTicket("plataforma");
        PrincipalDialog p = Ui.principal("--u=ejecutivo2");
        JLabel count = label(p, "principalCountClientsTTT"), avg = label(p, "principalTimeQueueTTT"), max = label(p, "principalTimeMaxQueueTTT");
        Ui.waitUntil(() -> "1".equals(count.getText()));
        // After 3 s the oldest wait is above zero, so seeding a threshold of "0" is already
        // crossed at the next update.
        Thread.sleep(3000);
        server.seed(null, "segWaitWarning", "0");
        server.issueTicket("plataforma");
        Ui.answer("msgSegWaitQueueWarning", "buttonOk");
        // The count and colours are read right after the alert is answered. The maximum label is
        // polled separately, because it turns colour later.
        assertEquals("2", count.getText());
        assertEquals(WARNING, avg.getForeground());
        assertEquals(WARNING, count.getForeground());
        Ui.waitUntil(() -> WARNING.equals(max.getForeground()));
        // Seeding the error threshold as well moves the average to red with its own alert.
        server.seed(null, "segWaitError", "0");
        server.issueTicket("servicio");
        Ui.answer("msgSegWaitQueueError", "buttonOk");
        assertEquals("3", count.getText());
        assertEquals(ERROR, avg.getForeground());
        Ui.waitUntil(() -> ERROR.equals(max.getForeground()));
    }

    @Test
    public void stripCallsByItselfOnlyWhenTheExecutiveIsAutoAllocated() throws Exception {
        BranchServer server = StandIn.server();
        server.seed("ejecutivo2", "allocation", "2");
        PrincipalDialog p = Ui.principal("--u=ejecutivo2");
        JLabel count = label(p, "principalCountClientsTTT");
        String first = server.issueTicket("plataforma");
        Ui.waitUntil(() -> "1".equals(count.getText()));
        // With only the executive's allocation seeded, the strip must not call: after 1.5 s the
        // status is still available.
        Thread.sleep(1500);
        assertEquals("available", server.executiveStatus("ejecutivo2"));
        server.seed(null, "allocationOrg", "1");
        server.issueTicket("servicio");
        // Once allocationOrg is seeded, the next update makes the strip call the older ticket by
        // itself, leaving one ticket waiting.
        assertEquals(first, confirm(server));
        assertEquals(1, server.waiting().size());
    }

    @Test
    public void frontOfficeCustomerIsSentOnToTheServer() throws Exception {
        BranchServer server = StandIn.server();
        // The plug-in is configured entirely through the ini and reads this file. After
        // confirmation, the ticket's cliId equals the file content, and the server holds the
        // customer name.
        Files.write(Paths.get("frontOffice.txt"), "Rut # 11111111-1".getBytes());
        StandIn.ini("frontOffice", "enabled", "true");
        StandIn.ini("frontOffice", "class", "sst.qms.none.FrontOffice");
        StandIn.ini("frontOffice", "jarpath", new File("../test-classes").getAbsolutePath());
        StandIn.ini("frontOffice", "path", "frontOffice.txt");
        server.issueTicket("plataforma");
        PrincipalDialog p = Ui.principal("--u=ejecutivo2");
        Ui.click(p, "menuNext");
        String t = confirm(server);
        Ui.waitUntil(() -> "Rut # 11111111-1".equals(server.ticket(t).get("cliId")));
        assertEquals("MARIA GONZALEZ ROJAS", server.ticket(t).get("cli"));
        assertEquals("attention " + t, server.executiveStatus("ejecutivo2"));
    }
}
