/*
 * Drives the strip's "call next client" flow from the executive's side and checks the outcome on
 * the BranchServer through executive status strings and ticket fields. Each test starts a server
 * with StandIn, then opens a PrincipalDialog for a user, either directly or through call, which
 * triggers menuNext and hands back the NextDialog. The helpers called, confirm, noShow and
 * validation hold the waits and clicks that several tests repeat. Transacctions calls put the
 * executive or a ticket into a state that the dialog then has to handle, such as paused, straggler
 * or called again. The principal field is reused within a single test, and close runs after each
 * test.
 */
package cl.sst.qcm.client;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.HashMap;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.JTextPane;

import org.junit.After;
import org.junit.Test;

import cl.sst.qcm.StandIn;
import cl.sst.qcm.Ui;
import cl.sst.qcm.utl.Functions;
import cl.sst.qcm.utl.QMSWs;
import cl.sst.qcm.utl.Xml2Vo;
import cl.sst.qcm.vo.PersonaVO;
import qmsserver.BranchServer;

/** Calling the next client through the strip's menu and the NextDialog it opens. */
public class NextTest {

    /**
     * JUnit 4 builds a new instance for every test, so this field starts out null each time. It is
     * then filled either by call on first use or by a test that opens the strip itself.
     */
    private PrincipalDialog principal;
    /**
     * Computed once per instance and passed with every direct Transacctions call, next to the user
     * name.
     */
    private final String macs = new Functions().getMACs();
    /**
     * Changes server state directly, without any dialog, so a test can reach states such as paused
     * or straggler before the UI reacts to them.
     */
    private final Transacctions tx = new Transacctions();

    @After
    public void close() throws Exception {
        Ui.close();
    }

    /** Starts the strip as that user and calls the next client from its menu; returns the NextDialog. */
    private NextDialog call(String user) throws Exception {
        // Only the first call in a test opens the strip, so later calls press menuNext on the same
        // session. Tests that already assigned principal skip opening it again.
        if (principal == null) {
            principal = Ui.principal("--u=" + user);
        }
        Ui.click(principal, "menuNext");
        return Ui.window(NextDialog.class);
    }

    /**
     * Polls until the status begins with "called ", then strips that seven-character prefix: for
     * example, "called A1".substring(7) gives "A1".
     */
    private static String called(BranchServer server, String user) throws Exception {
        Ui.waitUntil(() -> server.executiveStatus(user).startsWith("called "));
        return server.executiveStatus(user).substring(7);
    }

    /**
     * The poll needs both the server status "attention " + t and the dialog to be hidden. The
     * method therefore returns only once the server and the window agree.
     */
    private static void confirm(BranchServer server, NextDialog nd, String user, String t) throws Exception {
        Ui.click(nd, "buttonOk");
        Ui.waitUntil(() -> ("attention " + t).equals(server.executiveStatus(user)) && !nd.isShowing());
    }

    /**
     * The predicate accepts any JCheckBox, so this relies on the dialog having only one check box.
     * The choice names the button pressed in nextStrangglerConfirm, which selects the no-show
     * variant.
     */
    private static void noShow(NextDialog nd, String choice) throws Exception {
        Ui.edt(() -> { Ui.find(nd, JCheckBox.class, c -> true).setSelected(true); return null; });
        Ui.click(nd, "buttonOk");
        Ui.answer("nextStrangglerConfirm", choice);
    }

    /**
     * The isEditable filter skips the read-only fields of the dialog, such as the one showing the
     * ticket number, and reaches the validation input.
     */
    private static void validation(NextDialog nd, String value, String errorKey) throws Exception {
        Ui.edt(() -> { Ui.find(nd, JTextField.class, JTextField::isEditable).setText(value); return null; });
        Ui.click(nd, "buttonOk");
        Ui.shows(nd, Ui.text(errorKey));
    }

    @Test
    public void nextShowsNoClientsAndTheServersRefusalWhilePaused() throws Exception {
        BranchServer server = StandIn.server();
        principal = Ui.principal("--u=ejecutivo2");
        Ui.click(principal, "menuNext");
        Ui.answer("nextNoClients", "buttonOk");
        assertEquals("available", server.executiveStatus("ejecutivo2"));
        // A pause with reason P1 is made directly on the server, and then a ticket is issued. The
        // strip's next call must be refused: the ticket stays the only one waiting, and the status
        // stays "paused P1".
        tx.pause("ejecutivo2", macs, "0", "P1");
        String t = server.issueTicket("plataforma");
        Ui.click(principal, "menuNext");
        Ui.answer("callNoValid", "buttonOk");
        assertEquals(Arrays.asList(t), server.waiting());
        assertEquals("paused P1", server.executiveStatus("ejecutivo2"));
    }

    @Test
    public void callNextThenConfirmWithAnotherReasonStartsTheAttentionAndDecliningToFinishItKeepsTheStripRefreshing() throws Exception {
        BranchServer server = StandIn.server();
        String t = server.issueTicket("plataforma");
        NextDialog nd = call("ejecutivo2");
        assertEquals("called " + t, server.executiveStatus("ejecutivo2"));
        Ui.shows(principal, Ui.text("statusAttention"));
        // The called ticket number has to appear in one of the dialog's text fields.
        assertNotNull(Ui.edt(() -> Ui.find(nd, JTextField.class, f -> t.equals(f.getText()))));
        // Confirming with this entry selected makes the server record rv RV22 on the ticket, as
        // asserted below.
        Ui.edt(() -> { Ui.find(nd, JList.class, l -> true).setSelectedValue("Cuentas - Cierre de cuenta", true); return null; });
        confirm(server, nd, "ejecutivo2", t);
        assertEquals("2", server.ticket(t).get("status"));
        assertEquals("RV22", server.ticket(t).get("rv"));
        Ui.shows(principal, t);
        // The attention clock is found by its tooltip. Its text leaving "00:00:00" shows that the
        // clock has started.
        JLabel timer = Ui.edt(() -> Ui.find(principal, JLabel.class, l -> Ui.text("principalTimerTTT").equals(l.getToolTipText())));
        Ui.waitUntil(() -> !"00:00:00".equals(timer.getText()));
        JLabel count = QueueStripTest.label(principal, "principalCountClientsTTT");
        // With the only ticket now called, the queue count of the strip falls to "0".
        Ui.waitUntil(() -> "0".equals(count.getText()));
        Ui.click(principal, "menuNext");
        // Answering No keeps the attention open. A new servicio ticket then raising the count to
        // "1" shows that the strip still refreshes, and the activity timer keeps running.
        Ui.answer("nextDialogMessageInAttention", "buttonNo");
        server.issueTicket("servicio");
        Ui.waitUntil(() -> "1".equals(count.getText()));
        assertTrue(principal.timeActivity.isRunning());
        assertEquals("attention " + t, server.executiveStatus("ejecutivo2"));
    }

    @Test
    public void confirmingWithoutTheServerOffersToLeaveAndCanBeRetried() throws Exception {
        BranchServer server = StandIn.server();
        String t = server.issueTicket("plataforma");
        NextDialog nd = call("ejecutivo2");
        // The configured address is saved before being broken, so it can be put back before the
        // retry. Without that, the final confirm could not reach the server.
        String address = new Functions().getIniValue("servers", "address");
        StandIn.ini("servers", "address", "localhost:1");
        Ui.click(nd, "buttonOk");
        // Answering No to SystemNoConnectExit keeps the program and the dialog open, and the
        // server still shows the ticket only as called.
        Ui.answer("SystemNoConnectExit", "buttonNo");
        assertEquals("called " + t, server.executiveStatus("ejecutivo2"));
        StandIn.ini("servers", "address", address);
        // The same NextDialog confirms once the address works again, which shows that a failed
        // confirmation can be retried.
        confirm(server, nd, "ejecutivo2", t);
    }

    @Test
    public void recallCallsTheDisplayAgain() throws Exception {
        BranchServer server = StandIn.server();
        server.seed(null, "autoCallSeg", "1");
        String t = server.issueTicket("servicio");
        NextDialog nd = call("ejecutivo2");
        JButton recall = Ui.edt(() -> Ui.find(nd, JButton.class, b -> Ui.text("ClientRecall").equals(b.getText())));
        // The recall button has to become enabled before it is clicked.
        Ui.waitUntil(recall::isEnabled);
        Ui.click(nd, "ClientRecall");
        // A single recall raises the ticket's calls from "1" to "2", and the label then reads
        // ClientRecallTimes followed by 2. The executive's status stays "called " + t.
        Ui.waitUntil(() -> "2".equals(server.ticket(t).get("calls")));
        assertNotNull(Ui.edt(() -> Ui.find(nd, JLabel.class, l -> l.getText().startsWith(Ui.text("ClientRecallTimes") + " 2"))));
        assertEquals("called " + t, server.executiveStatus("ejecutivo2"));
        confirm(server, nd, "ejecutivo2", t);
    }

    @Test
    public void automaticRecallEndsInNoShowAndCallsTheNext() throws Exception {
        BranchServer server = StandIn.server();
        // All three auto-call settings are seeded with "1", and no button is pressed. The dialog
        // closes by itself, the ticket ends with calls "2", and since nothing else waits, the next
        // call meets nextNoClients.
        server.seed(null, "autoCall", "1");
        server.seed(null, "autoCallSeg", "1");
        server.seed(null, "autoCallTimes", "1");
        String t = server.issueTicket("plataforma");
        NextDialog nd = call("ejecutivo2");
        Ui.answer("nextNoClients", "buttonOk");
        assertFalse(nd.isShowing());
        assertEquals("5", server.ticket(t).get("status"));
        assertEquals("2", server.ticket(t).get("calls"));
        assertEquals("available", server.executiveStatus("ejecutivo2"));
    }

    @Test
    public void noShowCancelsOrStragglesOnlyOrStragglesAndCallsNext() throws Exception {
        BranchServer server = StandIn.server();
        String t1 = server.issueTicket("plataforma"), t2 = server.issueTicket("servicio");
        NextDialog nd = call("ejecutivo2");
        // Cancelling at the confirmation leaves the dialog open and the first ticket still called.
        noShow(nd, "next.buttonCancel");
        assertTrue(nd.isShowing());
        assertEquals("called " + t1, server.executiveStatus("ejecutivo2"));
        noShow(nd, "next.buttonStragglerOnly");
        // Choosing "straggler only" frees the executive without calling t2, which stays waiting.
        Ui.waitUntil(() -> "available".equals(server.executiveStatus("ejecutivo2")));
        assertEquals("5", server.ticket(t1).get("status"));
        assertEquals(Arrays.asList(t2), server.waiting());
        // After 1.5 s the executive must still be available, which shows that nothing calls t2 on
        // its own.
        Thread.sleep(1500);
        assertEquals("available", server.executiveStatus("ejecutivo2"));
        NextDialog nd2 = call("ejecutivo2");
        assertEquals(t2, called(server, "ejecutivo2"));
        // Choosing "straggler and next" marks t2 too and tries another call, which finds no
        // client.
        noShow(nd2, "next.buttonStragglerAndNext");
        Ui.answer("nextNoClients", "buttonOk");
        assertEquals("5", server.ticket(t2).get("status"));
    }

    @Test
    public void messagesOfTheCalledTicketAreShown() throws Exception {
        BranchServer server = StandIn.server();
        // With showMsg set to "yes", calling a ticket made for RV21 and this id opens a
        // MessagesDialog. Its text joins the executive, ticket and screen messages with newlines.
        StandIn.ini("config", "showMsg", "yes");
        new QMSWs(new Functions().getServerQMS(), 5000, 5000).ticketManual(macs, "ejecutivo2", "RV21", "22222222-2", "Rut");
        NextDialog nd = call("ejecutivo2");
        MessagesDialog md = Ui.window(MessagesDialog.class);
        assertEquals("Mensaje al ejecutivo:Cliente preferente\nMensaje en ticket:Retire su tarjeta\nMensaje en Pantalla:Bienvenida",
                Ui.edt(() -> Ui.find(md, JTextPane.class, p -> true).getText()));
        Ui.click(md, "buttonOk");
        Ui.waitUntil(() -> !md.isShowing());
        // The ticket came from the web service rather than from issueTicket, so its number is read
        // from the executive's status.
        confirm(server, nd, "ejecutivo2", called(server, "ejecutivo2"));
    }

    @Test
    public void contactDataIsAskedForAndSavedForTheNamedOrganization() throws Exception {
        BranchServer server = StandIn.server();
        QMSWs ws = new QMSWs(new Functions().getServerQMS(), 5000, 5000);
        ws.ticketManual(macs, "clinica", "RV11", "12345678-5", "Rut");
        NextDialog nd = call("clinica");
        String t = called(server, "clinica");
        // For clinica, OK opens a ContactDialog before the attention starts. The attention begins
        // only once the phone and the combo choice are saved.
        Ui.click(nd, "buttonOk");
        ContactDialog cd = Ui.window(ContactDialog.class);
        Ui.edt(() -> {
            Ui.find(cd, JTextField.class, JTextField::isEditable).setText("22221111");
            Ui.find(cd, JComboBox.class, c -> true).setSelectedIndex(1);
            return null;
        });
        Ui.click(cd, "buttonOk");
        Ui.waitUntil(() -> ("attention " + t).equals(server.executiveStatus("clinica")) && !nd.isShowing());
        HashMap<String, String> id = new HashMap<>();
        // The id is looked up without its hyphen: "12345678-5" becomes "123456785".
        id.put("id", "123456785");
        PersonaVO p = new Xml2Vo().persona(ws.callBOMethod("loadData", id));
        // The four fields are joined into one string, so a failure shows all of them at once.
        assertEquals("Rut 22221111 13123 13", p.getTipo() + " " + p.getTel() + " " + p.getComuna() + " " + p.getRegion());
    }

    @Test
    public void validationNumberIsCheckedWhenTheBranchAsksForItAndARefusalIsShown() throws Exception {
        BranchServer server = StandIn.server();
        server.seed(null, "internalCode", "1");
        StandIn.ini("config", "internalCode", "false");
        principal = Ui.principal("--u=ejecutivo2");
        // The server seeds internalCode as "1" while the ini holds "false". Waiting for the ini to
        // read "true" ensures the strip has applied the server's setting before the call.
        Ui.waitUntil(() -> "true".equals(new Functions().getIniValue("config", "internalCode")));
        String t = server.issueTicket("plataforma");
        NextDialog nd = call("ejecutivo2");
        // An empty value, a non-numeric value and a wrong number each give their own error key,
        // and the ticket stays called.
        validation(nd, "", "nextErrorValidationRequired");
        validation(nd, "abc", "nextErrorValidationNumber");
        validation(nd, "99", "nextErrorValidation");
        assertEquals("called " + t, server.executiveStatus("ejecutivo2"));
        // With the ticket turned into a straggler directly on the server, even the correct
        // validation number fails with SystemProblem, and the dialog stays open.
        tx.straggler("ejecutivo2", macs, t, server.ticket(t).get("tmt"), false);
        validation(nd, server.ticket(t).get("v"), "SystemProblem");
        assertTrue(nd.isShowing());
        tx.stragglerIn("ejecutivo2", macs, t);
        // stragglerIn and next bring the ticket back to called. confirm then succeeds because the
        // field still holds the correct number typed by the last validation.
        tx.next("ejecutivo2", macs);
        confirm(server, nd, "ejecutivo2", t);
    }
}
