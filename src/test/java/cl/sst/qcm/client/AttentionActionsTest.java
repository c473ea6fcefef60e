/*
 * Drives the running PrincipalDialog through its menu against the in-process BranchServer and
 * checks both the dialogs' own state and what the server recorded for the ticket and the
 * executive. Each test begins with start or attend, which rewrite qms.ini and reset the server's
 * seed data, so no test depends on another's leftovers. The helpers select, press and items reach
 * the dialogs' private lists and buttons by field name through Ui.field, so renaming those fields
 * breaks these tests. Some tests also act on the server directly through Transacctions, changing
 * ticket state behind the program's back.
 */
package cl.sst.qcm.client;

import static org.junit.Assert.*;

import java.util.List;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.ListModel;

import org.junit.After;
import org.junit.Test;

import cl.sst.qcm.StandIn;
import cl.sst.qcm.Ui;
import cl.sst.qcm.utl.Functions;
import cl.sst.qcm.utl.Xml2Vo;
import cl.sst.qcm.vo.AttentionVO;
import qmsserver.BranchServer;

/** Through PrincipalDialog's menu: transfer, other reason of visit, post-attention, pause, recall. */
public class AttentionActionsTest {

    /**
     * Computed once when the class loads and passed with every direct Transacctions call.
     */
    static final String MACS = new Functions().getMACs();
    /**
     * Direct server client used beside the UI to set up or alter tickets without going through the
     * menu.
     */
    final Transacctions tx = new Transacctions();
    final Xml2Vo xml2vo = new Xml2Vo();
    BranchServer server;
    PrincipalDialog principal;

    /**
     * Runs even when a test fails, so a dialog left showing is disposed and cannot be found by
     * Ui.window in the next test.
     */
    @After
    public void close() throws Exception {
        Ui.close();
    }

    /** The stand-in and the program logged in as ejecutivo2 (queues plataforma and servicio), its start-up lists loaded. */
    void start() throws Exception {
        server = StandIn.server();
        principal = Ui.principal("--u=ejecutivo2");
        // Waiting for the pause reasons to arrive makes sure the program's start-up loads are done
        // before any menu is clicked.
        Ui.waitUntil(() -> !((List<?>) Ui.field(principal, "reasonsPauseList")).isEmpty());
    }

    /** Starts the program, calls a plataforma ticket with the menu and confirms it (validation number, reason RV21). */
    String attend() throws Exception {
        start();
        // issueTicket returns the new ticket's number; ejecutivo2 serves plataforma, so this is
        // the ticket that menuNext will call.
        String t = server.issueTicket("plataforma");
        Ui.click(principal, "menuNext");
        NextDialog next = Ui.window(NextDialog.class);
        // The NextDialog asks for the ticket's validation code, which the server exposes under key
        // v.
        Ui.type(next, "nextValidationTxt", server.ticket(t).get("v"));
        Ui.click(next, "buttonOk");
        // Three conditions: the server shows the executive attending this ticket, the dialog has
        // closed, and the strip shows the ticket number as a label; checking the server alone
        // could let a test use the menu before the strip has updated.
        Ui.waitUntil(() -> ("attention " + t).equals(server.executiveStatus("ejecutivo2")) && !next.isShowing()
                && Ui.find(principal, JLabel.class, l -> t.equals(l.getText())) != null);
        return t;
    }

    /** Selects that value in the dialog's list, once loaded. */
    static void select(Object dialog, String list, Object value) throws Exception {
        JList<?> l = Ui.field(dialog, list);
        // The dialog's lists are filled after it opens, so selecting earlier would find no row and
        // leave nothing selected.
        Ui.waitUntil(() -> l.getModel().getSize() > 0);
        Ui.edt(() -> { l.setSelectedValue(value, false); return null; });
        // setSelectedValue matches with equals; this check fails at once when the value is not in
        // the list instead of letting the test go on with no selection.
        assertEquals(value, l.getSelectedValue());
    }

    static void press(Object dialog, String button) throws Exception {
        AbstractButton b = Ui.field(dialog, button);
        // Clicked with invokeLater because the button may open a modal message box, which would
        // block invokeAndWait until it closed.
        Ui.later(b::doClick);
    }

    static List<Object> items(Object dialog, String list) throws Exception {
        // Copies the model's elements so they can be compared with List.of; List.of throws on a
        // null element.
        ListModel<?> m = ((JList<?>) Ui.field(dialog, list)).getModel();
        Object[] a = new Object[m.getSize()];
        for (int i = 0; i < a.length; i++) {
            a[i] = m.getElementAt(i);
        }
        return List.of(a);
    }

    /** Closes the finish dialog that follows a transfer with the first conduct. */
    void finish() throws Exception {
        FinishDialog f = Ui.window(FinishDialog.class);
        select(f, "conductList", "Atendido");
        Ui.click(f, "buttonFinalice");
        // Waits on both the server and the window, so later assertions on the ticket see the
        // finished state.
        Ui.waitUntil(() -> "available".equals(server.executiveStatus("ejecutivo2")) && !f.isShowing());
    }

    @Test
    public void transfersToAnotherQueueWithPriority() throws Exception {
        // Transfer to the servicio queue with priority: the ticket leaves the attention unassigned
        // with priority true, and rv holds only RV31 in place of the RV21 the attention began
        // with.
        String t = attend();
        Ui.click(principal, "menuTransfer");
        TransferDialog d = Ui.window(TransferDialog.class);
        select(d, "reasonList", "Servicio - Reclamos");
        select(d, "queueList", "SERVICIO AL CLIENTE");
        // The priority check box is set through its field; setSelected fires no action event, so
        // only the state the dialog reads when okQueue is pressed matters.
        Ui.edt(() -> { ((AbstractButton) Ui.field(d, "priorityCheck")).setSelected(true); return null; });
        press(d, "okQueue");
        // answer fails unless the box shows the transferedOk text, so an error message here stops
        // the test.
        Ui.answer("transferedOk", "buttonOk");
        assertTrue(d.isTransfered());
        finish();
        Map<String, String> s = server.ticket(t);
        assertEquals("0", s.get("status"));
        assertEquals("servicio", s.get("q"));
        assertEquals("true", s.get("pr"));
        assertEquals("", s.get("asg"));
        assertEquals("RV31", s.get("rv"));
        // Only the transferred ticket waits, since attend issued just one ticket after the reset.
        assertEquals(List.of(t), server.waiting());
    }

    @Test
    public void otherReasonOfVisitIsAddedToTheAttention() throws Exception {
        // Adding a reason keeps the attention open: the first reason gets an end time, the new one
        // stays open, and the server's rv holds both codes in order.
        String t = attend();
        Ui.click(principal, "menuOther");
        OtherReasonDialog d = Ui.window(OtherReasonDialog.class);
        select(d, "reasonList", "Servicio - Consultas");
        Ui.click(d, "buttonOk");
        Ui.answer("otherDialogMessageOther", "buttonOk");
        assertTrue(d.isAsignOther());
        // The expected order RV21 then RV32 depends on the map returned by getReasonsVisit keeping
        // insertion order.
        assertEquals(List.of("RV21", "RV32"), List.copyOf(d.attention.getReasonsVisit().keySet()));
        assertNotNull(d.attention.getReasonsVisit().get("RV21").getTimeEnd());
        assertNull(d.attention.getReasonsVisit().get("RV32").getTimeEnd());
        assertEquals("RV21,RV32", server.ticket(t).get("rv"));
        assertEquals("attention " + t, server.executiveStatus("ejecutivo2"));
    }

    @Test
    public void attentionGoesToPostAttention() throws Exception {
        // Post-attention takes a Yes to confirm and then an OK; afterwards the server reports post
        // and the menu item is expected to be disabled.
        String t = attend();
        Ui.click(principal, "menuPostAttention");
        Ui.answer("postAttentionQuery", "buttonYes");
        Ui.answer("postAttentionOk", "buttonOk");
        assertEquals("post " + t, server.executiveStatus("ejecutivo2"));
        assertEquals("3", server.ticket(t).get("status"));
        // Ui.find also descends into popup and menu contents, so the item is found by its bundle
        // text wherever the strip holds it.
        JMenuItem post = Ui.edt(() -> Ui.find(principal, JMenuItem.class, m -> Ui.text("menuPostAttention").equals(m.getText())));
        assertFalse(post.isEnabled());
    }

    @Test
    public void pausesWithAReasonAndEndsThePause() throws Exception {
        // Pauses with no attention open, so no FinishDialog comes between; selecting Reunión leads
        // to reason P2 on the server.
        start();
        Ui.click(principal, "menuPause");
        PauseDialog d = Ui.window(PauseDialog.class);
        select(d, "pauseList", "Reunión");
        Ui.click(d, "buttonOk");
        Ui.answer("pauseIn", "buttonOk");
        assertEquals("paused P2", server.executiveStatus("ejecutivo2"));
        Ui.click(principal, "menuFinPause");
        Ui.answer("pauseOut", "buttonOk");
        assertEquals("available", server.executiveStatus("ejecutivo2"));
        // After the pause ends, the menuPause item must be found again; a non-null result is the
        // whole check.
        assertNotNull(Ui.edt(() -> Ui.find(principal, JMenuItem.class, m -> Ui.text("menuPause").equals(m.getText()))));
    }

    @Test
    public void recallsAFinishedTicketAssignedToMe() throws Exception {
        // The executive ejecutivo serves and finishes a caja ticket through Transacctions;
        // ejecutivo2 then recalls it from the UI, and the ticket waits again in caja assigned to
        // ejecutivo2.
        start();
        String t = server.issueTicket("caja");
        tx.login("ejecutivo", "1234", MACS);
        // next returns XML, parsed here for the ticket time that nextConfirm and finish must send
        // back.
        AttentionVO a = xml2vo.attentionVo(tx.next("ejecutivo", MACS));
        tx.nextConfirm("ejecutivo", MACS, t, a.getTimeTicket(), "");
        tx.finish("ejecutivo", MACS, t, a.getTimeTicket(), "C1", "", "", "", "", "");
        assertEquals("4", server.ticket(t).get("status"));
        Ui.click(principal, "menuRecall");
        RecallDialog d = Ui.window(RecallDialog.class);
        // Surrounding spaces and lower case are typed on purpose; the recall still succeeds, so
        // the dialog must normalise both before searching.
        Ui.type(d, "clientTicketSearchTxt", " " + t.toLowerCase() + " ");
        Ui.click(d, "buttonOk");
        Ui.answer("recallOk", "buttonOk");
        assertTrue(d.isSuccess());
        Map<String, String> s = server.ticket(t);
        assertEquals("0", s.get("status"));
        assertEquals("caja", s.get("q"));
        assertEquals("ejecutivo2", s.get("asg"));
        assertEquals(List.of(t), server.waiting());
    }

    @Test
    public void recallAndPauseShowWhyTheyAreRefused() throws Exception {
        // Empty and unknown entries are refused on the recall dialog's label; then a ticket
        // assigned to ejecutivo2 makes the pause refused, after the dialog's own check for a
        // missing reason.
        start();
        String t = server.issueTicket("caja");
        Ui.click(principal, "menuRecall");
        RecallDialog r = Ui.window(RecallDialog.class);
        Ui.click(r, "buttonOk");
        Ui.shows(r, Ui.text("msgInsertTicket"));
        Ui.type(r, "clientTicketSearchTxt", "z999");
        Ui.click(r, "buttonOk");
        Ui.shows(r, Ui.text("noFoundTicketRecall"));
        assertFalse(r.isSuccess());
        // Hidden through setVisible(false) so the strip's menu can be used again.
        Ui.edt(() -> { r.setVisible(false); return null; });
        // recalled without assigning: nobody's; then assigned to me, which forbids the pause
        tx.reCall("ejecutivo2", MACS, t, "0");
        assertEquals("", server.ticket(t).get("asg"));
        tx.reCall("ejecutivo2", MACS, t, "1");
        Ui.click(principal, "menuPause");
        PauseDialog p = Ui.window(PauseDialog.class);
        Ui.click(p, "buttonOk");
        Ui.shows(p, Ui.text("pauseErrorSelectedRequired"));
        select(p, "pauseList", "Almuerzo");
        Ui.click(p, "buttonOk");
        Ui.shows(p, Ui.text("pauseNot"));
        // The refusal leaves isPaused false and the server still shows the executive available.
        assertFalse(p.isPaused());
        assertEquals("available", server.executiveStatus("ejecutivo2"));
    }

    @Test
    public void transferListsOthersAndTransfersToAnExecutive() throws Exception {
        // Checks the order of validation: a reason is demanded before an executive or a queue; the
        // transfer lists show other executives as name plus login in brackets and queues by
        // display name.
        String t = attend();
        Ui.click(principal, "menuOther");
        OtherReasonDialog o = Ui.window(OtherReasonDialog.class);
        Ui.click(o, "buttonOk");
        Ui.shows(o, Ui.text("otherErrorSelectRequired"));
        assertFalse(o.isAsignOther());
        Ui.edt(() -> { o.setVisible(false); return null; });
        Ui.click(principal, "menuTransfer");
        TransferDialog d = Ui.window(TransferDialog.class);
        Ui.waitUntil(() -> items(d, "executiveList").size() > 0);
        assertEquals(List.of("Clara Díaz [clinica]", "Juana Pérez [ejecutivo]"), items(d, "executiveList"));
        assertEquals(List.of("CAJA", "SERVICIO AL CLIENTE"), items(d, "queueList"));
        press(d, "okExecutive");
        // With no reason selected, okExecutive shows the same message key as the other-reason
        // dialog.
        Ui.shows(d, Ui.text("otherErrorSelectRequired"));
        select(d, "reasonList", "Cuentas - Cierre de cuenta");
        press(d, "okExecutive");
        Ui.shows(d, Ui.text("transferErrorSelectedERequired"));
        press(d, "okQueue");
        Ui.shows(d, Ui.text("transferErrorSelectedQRequired"));
        select(d, "executiveList", "Juana Pérez [ejecutivo]");
        press(d, "okExecutive");
        Ui.answer("transferedOk", "buttonOk");
        finish();
        Map<String, String> s = server.ticket(t);
        // A transfer to an executive keeps the ticket in plataforma, assigned to ejecutivo, with
        // no priority and rv RV22.
        assertEquals("plataforma", s.get("q"));
        assertEquals("ejecutivo", s.get("asg"));
        assertEquals("false", s.get("pr"));
        assertEquals("RV22", s.get("rv"));
    }

    @Test
    public void otherReasonAndTransferShowTheServerRefusal() throws Exception {
        // The ticket is finished at the server while the strip still shows it, so the other-reason
        // and transfer requests are both answered with callNoValid.
        String t = attend();
        // the attention is closed at the server behind the program's back
        AttentionVO a = xml2vo.attentionVo(tx.info(t));
        tx.finish("ejecutivo2", MACS, t, a.getTimeTicket(), "C1", "", "", "", "", "");
        Ui.click(principal, "menuOther");
        OtherReasonDialog o = Ui.window(OtherReasonDialog.class);
        select(o, "reasonList", "Servicio - Consultas");
        Ui.click(o, "buttonOk");
        Ui.shows(o, Ui.text("callNoValid"));
        assertFalse(o.isAsignOther());
        Ui.edt(() -> { o.setVisible(false); return null; });
        Ui.click(principal, "menuTransfer");
        TransferDialog d = Ui.window(TransferDialog.class);
        select(d, "reasonList", "Pagos - Depósitos");
        select(d, "queueList", "CAJA");
        press(d, "okQueue");
        Ui.shows(d, Ui.text("callNoValid"));
        assertFalse(d.isTransfered());
        // The server keeps only the first reason and no waiting ticket, so the refused requests
        // changed nothing.
        assertEquals("RV21", server.ticket(t).get("rv"));
        assertEquals(List.of(), server.waiting());
    }
}
