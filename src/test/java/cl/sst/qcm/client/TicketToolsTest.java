/*
 * Exercises the strip's ticket tools: bringing back a straggler, special attention, recurrent
 * attention with its list, ticket info with reinsertion of manual activities, executive
 * information, and manual tickets with their validations. start must run first in every test,
 * because it sets the server and principal fields the other helpers use. call and
 * pendingManualActivity work as the second user, ejecutivo, to create tickets in states that
 * ejecutivo2 then handles through the dialogs. field and type reach editable text fields by their
 * order.
 */
package cl.sst.qcm.client;

import static org.junit.Assert.*;

import java.awt.Container;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.Test;

import cl.sst.qcm.StandIn;
import cl.sst.qcm.Ui;
import cl.sst.qcm.utl.Functions;
import cl.sst.qcm.utl.Xml2Vo;
import cl.sst.qcm.vo.AttentionVO;
import qmsserver.BranchServer;

/** Straggler, special, recurrent, ticket info, executive info, manual ticket. */
public class TicketToolsTest {

    /**
     * Computed once for the class and passed to every direct Transacctions call.
     */
    static final String MACS = new Functions().getMACs();
    final Transacctions tx = new Transacctions();
    BranchServer server;
    PrincipalDialog principal;

    @After
    public void close() throws Exception {
        Ui.close();
    }

    /** The stand-in and the program logged in as ejecutivo2 (queues plataforma and servicio). */
    void start() throws Exception {
        server = StandIn.server();
        principal = Ui.principal("--u=ejecutivo2");
    }

    /** ejecutivo (queues caja and plataforma) calls the next ticket as PrincipalDialog does. */
    AttentionVO call() throws Exception {
        // Logs in again on every call, so pendingManualActivity can run twice in one test.
        tx.login("ejecutivo", "1234", MACS);
        return new Xml2Vo().attentionVo(tx.next("ejecutivo", MACS));
    }

    /** The i-th editable text field of a window. */
    static JTextField field(Container c, int i) throws Exception {
        // The one-element array is a counter the lambda can change. Because && short-circuits,
        // only editable fields advance it, so i = 1 returns the second editable field in the order
        // find visits them.
        int[] n = {0};
        return Ui.edt(() -> Ui.find(c, JTextField.class, f -> f.isEditable() && n[0]++ == i));
    }

    static void type(Container c, int i, String text) throws Exception {
        JTextField f = field(c, i);
        Ui.edt(() -> { f.setText(text); return null; });
    }

    @Test
    public void stragglerIsBroughtBackToTheQueue() throws Exception {
        start();
        String t = server.issueTicket("caja");
        AttentionVO a = call();
        // ejecutivo marks the caja ticket as a straggler. ejecutivo2 then brings it back typing it
        // in lower case, and it returns with status "0", assigned to ejecutivo2, at the head of
        // the queue.
        tx.straggler("ejecutivo", MACS, t, a.getTimeTicket(), false);
        Ui.click(principal, "menuStraggler");
        StragglerDialog d = Ui.window(StragglerDialog.class);
        type(d, 0, t.toLowerCase());
        Ui.click(d, "buttonOk");
        Ui.answer("StrangglerOk", "buttonOk");
        assertEquals("0", server.ticket(t).get("status"));
        assertEquals("ejecutivo2", server.ticket(t).get("asg"));
        assertEquals(t, server.waiting().get(0));
    }

    @Test
    public void ticketGetsSpecialAttention() throws Exception {
        start();
        String t = server.issueTicket("caja");
        Ui.click(principal, "menuSpecial");
        SpecialDialog d = Ui.window(SpecialDialog.class);
        type(d, 0, t);
        Ui.click(d, "buttonOk");
        Ui.answer("special.ok", "buttonOk");
        // The special attention is recorded on the ticket as pr "true".
        assertEquals("true", server.ticket(t).get("pr"));
    }

    @Test
    public void recurrentAttentionIsAddedAndListed() throws Exception {
        start();
        String t = server.issueTicket("caja");
        Ui.click(principal, "menuRecurrent");
        RecurrentDialog d = Ui.window(RecurrentDialog.class);
        // A lowercase ticket and 5 minutes are accepted. Reopening the dialog lists one row, with
        // the ticket in column 1.
        type(d, 0, t.toLowerCase());
        type(d, 1, "5");
        Ui.click(d, "buttonOk");
        Ui.answer("recurrent.ok", "buttonOk");
        Ui.click(principal, "menuRecurrent");
        RecurrentDialog list = Ui.window(RecurrentDialog.class);
        JTable table = Ui.edt(() -> Ui.find(list, JTable.class, x -> true));
        assertEquals(1, (int) Ui.edt(table::getRowCount));
        assertEquals(t, Ui.edt(() -> table.getValueAt(0, 1)));
    }

    /** ejecutivo attends a new caja ticket, leaves it a pending manual activity and finishes it. */
    String pendingManualActivity() throws Exception {
        String t = server.issueTicket("caja");
        AttentionVO a = call();
        // The attention is confirmed with RV11, gets the manual activity CAP1 and is finished with
        // conduct C1, which leaves the activity pending.
        tx.nextConfirm("ejecutivo", MACS, t, a.getTimeTicket(), "RV11");
        tx.ActivitieManual("ejecutivo", MACS, a.getTimeTicket(), t, "CAP1");
        tx.finish("ejecutivo", MACS, t, a.getTimeTicket(), "C1", "", "", "", "", "");
        return t;
    }

    @Test
    public void ticketInfoShowsAndManualActivitiesAreReinsertedInOneWindow() throws Exception {
        start();
        String t1 = pendingManualActivity(), t2 = pendingManualActivity();
        Ui.click(principal, "menuInfo");
        InfoDialog d = Ui.window(InfoDialog.class);
        // The private search button is read so the poll can tell when a search has finished.
        JButton search = Ui.field(d, "ticketSearchBtn");
        for (String t : new String[] {t1, t2}) {
            type(d, 0, t);
            Ui.click(d, "buttonSearch");
            // Each ticket is searched in the same window. The poll waits for the button to be
            // enabled and for the pending status text before reinserting.
            Ui.waitUntil(() -> search.isEnabled() && Ui.find(d, JTextField.class, f -> Ui.text("clientStatusPending").equals(f.getText())) != null);
            Ui.click(d, "manual.act.reinsert");
            Ui.answer("ticketManualActOk", "buttonOk");
            assertEquals("0", server.ticket(t).get("status"));
        }
        // Reinserted tickets wait in the order they were put back.
        assertEquals(List.of(t1, t2), server.waiting());
    }

    @Test
    public void executiveInformationIsShown() throws Exception {
        start();
        String label = Ui.text("menuExecutive") + "Pedro Soto";
        JMenuItem item = Ui.edt(() -> Ui.find(principal, JMenuItem.class, m -> m.getText().startsWith(Ui.text("menuExecutive"))));
        assertEquals(label, item.getText());
        Ui.later(item::doClick);
        InfoExecutiveDialog d = Ui.window(InfoExecutiveDialog.class);
        // The fields fill in later, so the user name is polled before the e-mail and the 12 list
        // entries are checked.
        Ui.waitUntil(() -> Ui.find(d, JTextField.class, f -> "ejecutivo2".equals(f.getText())) != null);
        assertNotNull(Ui.find(d, JTextField.class, f -> "psoto@banco.demo".equals(f.getText())));
        assertEquals(12, Ui.edt(() -> Ui.find(d, JList.class, x -> true).getModel().getSize()).intValue());
        assertEquals(label, d.getTitle());
        assertEquals("available", server.executiveStatus("ejecutivo2"));
    }

    @Test
    public void manualTicketIsIssuedToMeAndCalled() throws Exception {
        start();
        String older = server.issueTicket("caja");
        tx.reCall("ejecutivo2", MACS, older, "1"); // an older ticket already assigned to me
        Ui.click(principal, "menuTicket");
        NoTicketDialog d = Ui.window(NoTicketDialog.class);
        type(d, 0, "12.345.678-5");
        Ui.edt(() -> { Ui.find(d, JList.class, x -> true).setSelectedValue("Cuentas - Apertura de cuenta", false); return null; });
        Ui.click(d, "buttonOk");
        NextDialog next = Ui.window(NextDialog.class);
        // The called ticket must be the new manual one, not the older ticket already assigned.
        String t = server.executiveStatus("ejecutivo2").replace("called ", "");
        assertNotEquals(older, t);
        Map<String, String> m = server.ticket(t);
        assertEquals("ejecutivo2", m.get("asg"));
        assertEquals("RV21", m.get("rv"));
        // The server stores the id typed with dots, preceded by "Rut # ".
        assertEquals("Rut # 12.345.678-5", m.get("cliId"));
        assertNotNull(Ui.find(next, JTextField.class, f -> "JUAN PEREZ SOTO".equals(f.getText())));
        // the client is present (validation number prefilled); while in attention a manual ticket is refused
        Ui.click(next, "buttonOk");
        Ui.waitUntil(() -> ("attention " + t).equals(server.executiveStatus("ejecutivo2")));
        Ui.click(principal, "menuTicket");
        Ui.answer("ManualTicket.inattention", "buttonOk");
    }

    @Test
    public void ticketDialogsShowTheirErrors() throws Exception {
        start();
        String t = server.issueTicket("caja");
        Ui.click(principal, "menuStraggler");
        StragglerDialog s = Ui.window(StragglerDialog.class);
        Ui.click(s, "buttonOk");
        // Empty input, an unknown ticket and a missing ticket each produce their own message. The
        // real ticket's status and pr stay unchanged afterwards.
        Ui.shows(s, Ui.text("msgInsertTicket"));
        type(s, 0, t);
        Ui.click(s, "buttonOk");
        Ui.shows(s, Ui.text("noFoundTicketStraggler"));
        Ui.edt(() -> { s.setVisible(false); return null; });
        Ui.click(principal, "menuSpecial");
        SpecialDialog sp = Ui.window(SpecialDialog.class);
        type(sp, 0, "Z999");
        Ui.click(sp, "buttonOk");
        Ui.shows(sp, Ui.text("special.notFound"));
        Ui.edt(() -> { sp.setVisible(false); return null; });
        Ui.click(principal, "menuInfo");
        InfoDialog i = Ui.window(InfoDialog.class);
        Ui.click(i, "buttonSearch");
        Ui.shows(i, Ui.text("msgInsertTicket"));
        type(i, 0, "Z999");
        Ui.click(i, "buttonSearch");
        Ui.shows(i, Ui.text("ticketNoExists"));
        assertEquals("0", server.ticket(t).get("status"));
        assertEquals("false", server.ticket(t).get("pr"));
    }

    @Test
    public void recurrentChecksTicketAndMinutes() throws Exception {
        start();
        Ui.click(principal, "menuRecurrent");
        RecurrentDialog d = Ui.window(RecurrentDialog.class);
        Ui.click(d, "buttonOk");
        Ui.shows(d, Ui.text("msgInsertTicket"));
        // Each press fixes one earlier error: first no ticket, then no minutes, then "x" and "4",
        // each refused with its own key. "5" passes the minutes check, and the unknown ticket is
        // then reported.
        type(d, 0, "Z999");
        Ui.click(d, "buttonOk");
        Ui.shows(d, Ui.text("msgInsertMin"));
        type(d, 1, "x");
        Ui.click(d, "buttonOk");
        Ui.shows(d, Ui.text("notNumber"));
        type(d, 1, "4");
        Ui.click(d, "buttonOk");
        Ui.shows(d, Ui.text("msgInsertMinMin"));
        type(d, 1, "5");
        Ui.click(d, "buttonOk");
        Ui.shows(d, Ui.text("recurrent.notFound"));
        // None of the refused attempts leaves a recurrent attention.
        assertEquals(0, tx.attentionsRecurrent("ejecutivo2").getElementsByTagName("tx").getLength());
    }

    @Test
    public void manualTicketChecksIdAndReason() throws Exception {
        start();
        Ui.waitUntil(() -> !((List<?>) Ui.field(principal, "conductsList")).isEmpty()); // the start-up loads are done
        // Port 0 picks a free port. Connections are queued by the backlog but never answered, so
        // the final submission ends in ManualTicket.fail instead of a reply.
        ServerSocket silent = new ServerSocket(0, 50, InetAddress.getLoopbackAddress()); // a server that never answers
        StandIn.ini("servers", "address", "localhost:" + silent.getLocalPort());
        Ui.click(principal, "menuTicket");
        NoTicketDialog d = Ui.window(NoTicketDialog.class);
        Ui.click(d, "buttonOk");
        Ui.shows(d, Ui.text("ManualTicket.idRequired"));
        // This id is refused as a rut, while "12.345.678-5" is accepted in
        // manualTicketIsIssuedToMeAndCalled.
        type(d, 0, "12345678-9");
        Ui.click(d, "buttonOk");
        Ui.shows(d, Ui.text("ManualTicket.rutInvalid"));
        type(d, 0, "AB123");
        // With Pasaporte selected, "AB123" passes the id check, so the missing reason is reported
        // next.
        Ui.edt(() -> { Ui.find(d, JComboBox.class, x -> true).setSelectedItem("Pasaporte"); return null; });
        Ui.click(d, "buttonOk");
        Ui.shows(d, Ui.text("otherErrorSelectRequired"));
        Ui.edt(() -> { Ui.find(d, JList.class, x -> true).setSelectedIndex(0); return null; });
        Ui.click(d, "buttonOk");
        Ui.shows(d, Ui.text("ManualTicket.fail"));
        silent.close();
        Ui.click(d, "buttonCancel");
        Ui.waitUntil(() -> !d.isShowing());
        // Cancelling after the failure leaves no ticket waiting, and the executive stays
        // available.
        assertTrue(server.waiting().isEmpty());
        assertEquals("available", server.executiveStatus("ejecutivo2"));
    }
}
