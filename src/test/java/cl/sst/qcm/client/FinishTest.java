/*
 * Covers FinishDialog and the dialogs it opens (tasks, manual activities, transfer by id, triage,
 * booking a professional), each under different qms.ini settings. open builds the common
 * situation: the settings are written after StandIn.server has rewritten the file, ejecutivo2 logs
 * in, a plataforma ticket is called and confirmed, then a second next or pause makes the program
 * ask to finish. finished waits for the dialog to close and answers the no-clients box from the
 * program's following call for the next client, then the test reads the ticket's fields from the
 * server. Buttons whose labels are not in the bundle are found by their literal text through
 * button and press.
 */
package cl.sst.qcm.client;

import static org.junit.Assert.*;

import java.awt.Container;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.*;

import javax.swing.*;
import javax.swing.text.JTextComponent;

import org.junit.After;
import org.junit.Test;

import cl.sst.qcm.StandIn;
import cl.sst.qcm.Ui;
import cl.sst.qcm.utl.Functions;
import cl.sst.qcm.utl.Xml2Vo;
import cl.sst.qcm.vo.AttentionVO;
import qmsserver.BranchServer;

/** Finishing an attention: the FinishDialog that the strip opens when the executive calls the next client or pauses while attending. */
public class FinishTest {

    /**
     * Acts on the server beside the UI, to read a ticket's XML or finish a ticket behind the
     * program's back.
     */
    private final Transacctions tx = new Transacctions();
    private BranchServer server;
    /**
     * Set by open and read by finished and the tests; JUnit makes a new instance for each test
     * method.
     */
    private FinishDialog finish;

    @After
    public void close() throws Exception {
        Ui.close();
    }

    /** With the settings (section, key, value, ...) written, ejecutivo2 starts, calls and confirms a new plataforma ticket,
     *  then calls the next client (type 0) or pauses (type 1): the FinishDialog the program then shows. */
    private String open(int type, String... ini) throws Exception {
        // server() rewrites qms.ini with only the servers section, so the settings must be written
        // after it and before Ui.principal starts the program.
        server = StandIn.server();
        // Settings are read as triples of section, key and value; a length that is not a multiple
        // of three throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < ini.length; i += 3) {
            StandIn.ini(ini[i], ini[i + 1], ini[i + 2]);
        }
        PrincipalDialog principal = Ui.principal("--u=ejecutivo2");
        // Besides the pause reasons, waits until the strip's finishDialog field, unboxed from
        // Boolean, is true.
        Ui.waitUntil(() -> !((List<?>) Ui.field(principal, "reasonsPauseList")).isEmpty() && (Boolean) Ui.field(principal, "finishDialog"));
        server.issueTicket("plataforma");
        Ui.click(principal, "menuNext");
        // The number returned is then expected as a label on the strip.
        String t = QueueStripTest.confirm(server);
        Ui.shows(principal, t);
        // Reads the settings just written, so only tests that enabled frontOffice wait for the
        // client name.
        if (new Functions().getIniValue("frontOffice", "enabled").equals("true")) {
            // the customer the front-office plug-in reports (every ten seconds) reaches the attention first
            Ui.waitUntil(() -> !((AttentionVO) Ui.field(principal, "attention")).getClientName().isEmpty());
        }
        // A second next or pause while attending makes the program ask first; answering Yes opens
        // the FinishDialog.
        Ui.click(principal, type == 0 ? "menuNext" : "menuPause");
        Ui.answer(type == 0 ? "nextDialogMessageInAttention" : "pauseDialogMessageInAttention", "buttonYes");
        finish = Ui.window(FinishDialog.class);
        return t;
    }

    /** Waits for the showing, enabled button with that text (texts the code does not take from the bundle). */
    private static AbstractButton button(Container root, String text) throws Exception {
        // Waits for a showing, enabled match, then returns a showing match searched again on the
        // event thread; that second search does not check enabled.
        Ui.waitUntil(() -> Ui.find(root, AbstractButton.class, b -> text.equals(b.getText()) && b.isShowing() && b.isEnabled()) != null);
        return Ui.edt(() -> Ui.find(root, AbstractButton.class, b -> text.equals(b.getText()) && b.isShowing()));
    }

    private static void press(Container root, String text) throws Exception {
        // button is resolved before later queues the click, so the waiting happens on the test
        // thread and only doClick runs on the event thread.
        Ui.later(button(root, text)::doClick);
    }

    private static void select(Object dialog, String list, int... rows) throws Exception {
        JList<?> l = Ui.field(dialog, list);
        Ui.waitUntil(() -> l.getModel().getSize() > 0);
        // setSelectedIndices takes row positions, so these tests depend on the order of each
        // list's seed data.
        Ui.edt(() -> { l.setSelectedIndices(rows); return null; });
    }

    /** Waits for that label or text field to show that text. */
    private static void waitText(Object dialog, String name, String text) throws Exception {
        Object c = Ui.field(dialog, name);
        // Called through reflection so one helper serves labels and text fields alike, since both
        // have getText; waitUntil runs it on the event thread.
        Ui.waitUntil(() -> text.equals(c.getClass().getMethod("getText").invoke(c)));
    }

    private Map<String, String> finished(String t) throws Exception {
        // The dialog may close only after a server round trip, hence the wait before checking
        // isClientFinished.
        Ui.waitUntil(() -> !finish.isShowing());
        assertTrue(finish.isClientFinished());
        // the program then calls the next client: nobody else waits for ejecutivo2
        Ui.answer("nextNoClients", "buttonOk");
        // The executive is expected available only once the no-clients box is answered.
        assertEquals("available", server.executiveStatus("ejecutivo2"));
        return server.ticket(t);
    }

    @Test
    public void finishesWithConductAndComments() throws Exception {
        // Conduct row 1 is stored as C2, comments go to com, and the second column of the reason
        // table holds the comment kept with RV21.
        String t = open(0);
        select(finish, "conductList", 1);
        Ui.type(finish, "commentsTxt", "cliente conforme");
        JTable rv = Ui.field(finish, "reasonTable");
        // Sets the value at row 0, column 1 with no cell editor involved, so the dialog must read
        // the table's contents when finishing.
        Ui.edt(() -> { rv.setValueAt("pago ok", 0, 1); return null; });
        Ui.click(finish, "buttonFinalice");
        Map<String, String> s = finished(t);
        assertEquals("4", s.get("status"));
        assertEquals("C2", s.get("c"));
        assertEquals("cliente conforme", s.get("com"));
        // The reason comment is not in server.ticket's map, so it is read from the ticket's XML
        // through info.
        assertEquals("pago ok", new Xml2Vo().attentionVo(tx.info(t)).getReasonsVisit().get("RV21").getCommentaries());
    }

    @Test
    public void derivesToTasksAndAManualActivity() throws Exception {
        // With workflow on and CAP3 configured as a manual activity, deriving tasks opens the
        // manual activities dialog; the ticket ends with status 8 and cliInfo ending in MANUAL=SI.
        String t = open(0, "frontOffice", "workflow.enabled", "true", "frontOffice", "workflow.manualActivities", "CAP3");
        select(finish, "conductList", 0);
        Ui.click(finish, "task.btnDerivar");
        TaskDialog task = Ui.window(TaskDialog.class);
        // type takes pairs of field name and text; 12345678-5 is an id the dialog accepts, while
        // 12345678-9 is refused in another test.
        Ui.type(task, "txtId", "12345678-5", "txtNames", "JUAN", "txtApPat", "PEREZ");
        select(task, "lstTasks", 0, 1, 2);
        Ui.click(task, "buttonOk");
        Ui.answer("task.saveOk", "buttonOk");
        ManualActivitiesDialog manual = Ui.window(ManualActivitiesDialog.class);
        JTable acts = Ui.field(manual, "tblActivities");
        // One row is expected, matching the single manual activity configured.
        assertEquals(1, acts.getRowCount());
        Ui.edt(() -> { acts.setRowSelectionInterval(0, 0); return null; });
        Ui.click(manual, "buttonOk");
        Ui.answer("exitDialogMessageActivitieOK", "buttonOk");
        Map<String, String> s = finished(t);
        assertEquals("8", s.get("status"));
        // cliInfo is passed as the failure message, so a mismatch shows the whole value; only its
        // ending is checked.
        assertTrue(s.get("cliInfo"), s.get("cliInfo").endsWith(";MANUAL=SI"));
        assertEquals("Rut # 12345678-5", s.get("cliId"));
    }

    @Test
    public void transfersDirectlyAfterIdentifyingTheCustomer() throws Exception {
        // The direct-transfer settings give FinishDialog a button labelled with the configured
        // name, A caja, which sends the ticket to caja with reason RV11 once the customer is
        // identified.
        String t = open(0, "frontOffice", "workflow.directTransfer.queue", "caja", "frontOffice", "workflow.directTransfer.reason", "RV11",
                "frontOffice", "workflow.directTransfer.id", "Rut", "frontOffice", "workflow.directTransfer.name", "A caja");
        select(finish, "conductList", 1);
        press(finish, "A caja");
        TransferIDDialog id = Ui.window(TransferIDDialog.class);
        Ui.type(id, "txtId", "11111111-1");
        // Buscar is a literal label, not a bundle key, hence press rather than Ui.click.
        press(id, "Buscar");
        // The search is finished once the names field shows the found first name.
        waitText(id, "txtNames", "MARIA");
        Ui.click(id, "buttonOk");
        Map<String, String> s = finished(t);
        assertEquals("0", s.get("status"));
        assertEquals("caja", s.get("q"));
        assertEquals("RV11", s.get("rv"));
        assertEquals("MARIA GONZALEZ ROJAS", s.get("cli"));
        // The transferred ticket is the only one waiting.
        assertEquals(List.of(t), server.waiting());
    }

    @Test
    public void savesTheTriage() throws Exception {
        // triage.enabled brings the Urgencia button; the triage dialog then needs a customer, a
        // diagnostic, one of the two reason kinds and a level.
        String t = open(0, "triage", "triage.enabled", "true");
        select(finish, "conductList", 0);
        press(finish, "Urgencia");
        TriageDialog tr = Ui.window(TriageDialog.class);
        Ui.type(tr, "txtId", "12345678-5", "txtDiagnostic", "dolor");
        press(tr, "Buscar");
        JComboBox<?> kind = Ui.field(tr, "cmbReason");
        JRadioButton urgent = Ui.field(tr, "rbUrgencia");
        waitText(tr, "txtNames", "JUAN");
        // The reason combo is filled after the search; exactly two items are expected.
        Ui.waitUntil(() -> kind.getItemCount() == 2);
        Ui.edt(() -> { kind.setSelectedIndex(0); urgent.setSelected(true); return null; });
        Ui.click(tr, "buttonOk");
        Ui.answer("task.saveOk", "buttonOk");
        Map<String, String> s = finished(t);
        assertEquals("4", s.get("status"));
        // The triage data is kept inside cliInfo as key=value pairs separated by semicolons.
        assertTrue(s.get("cliInfo"), s.get("cliInfo").contains("TRIAGE=3;URGPED=ADULTO;DIAG=dolor"));
    }

    @Test
    public void admissionTheServerCannotTakeIsToldAndCanBeRetried() throws Exception {
        // Written before open so the front-office plug-in, loaded by class name from the
        // test-classes directory, has this id to report.
        Files.write(Paths.get("frontOffice.txt"), "Rut # 11111111-1".getBytes());
        String t = open(0, "triage", "triage.enabled", "true", "triage", "triage.isAdmision", "true", "frontOffice", "enabled", "true",
                "frontOffice", "class", "sst.qms.none.FrontOffice", "frontOffice", "jarpath", new File("../test-classes").getAbsolutePath(),
                "frontOffice", "path", "frontOffice.txt");
        select(finish, "conductList", 0);
        // Keeps the working address, then points qms.ini at port 1 so the admission request fails;
        // this only works because the address is read again for that request.
        String address = new Functions().getIniValue("servers", "address");
        StandIn.ini("servers", "address", "localhost:1");
        press(finish, "Urgencia");
        JOptionPane p = Ui.option();
        // The message is literal text, not taken from the bundle.
        assertEquals("No puede derivar a urgencia, intente nuevamente", p.getMessage());
        Ui.click(p, "buttonOk");
        // With the address restored, the same button succeeds, so the failure left the dialog
        // usable.
        StandIn.ini("servers", "address", address);
        press(finish, "Urgencia");
        Map<String, String> s = finished(t);
        assertEquals("4", s.get("status"));
        // The name is that of the customer the plug-in reported, as no search is made in this
        // test.
        assertEquals("MARIA GONZALEZ ROJAS", s.get("cli"));
    }

    @Test
    public void booksAProfessional() throws Exception {
        // ambulatory=true in the config section brings the Profesional button for booking.
        String t = open(0, "config", "ambulatory", "true");
        select(finish, "conductList", 0);
        press(finish, "Profesional");
        MeetingDialog m = Ui.window(MeetingDialog.class);
        Ui.type(m, "txtId", "12345678-5");
        press(m, "Buscar");
        // Waiting for Actualizar to be showing and enabled marks the search as done; the returned
        // button is unused.
        button(m, "Actualizar");
        JComboBox<?> doc = Ui.field(m, "cmbMedico");
        Ui.edt(() -> { doc.setSelectedIndex(0); return null; });
        Ui.click(m, "buttonOk");
        Ui.answer("task.saveOk", "buttonOk");
        Map<String, String> s = finished(t);
        assertEquals("0", s.get("status"));
        // Booking leaves the ticket waiting, assigned to the chosen professional's login.
        assertEquals("cmunoz", s.get("asg"));
        assertEquals("JUAN PEREZ SOTO", s.get("cli"));
    }

    @Test
    public void finishNeedsAConductAndOnPauseAReason() throws Exception {
        // On pause the dialog needs a conduct and then a pause reason; until both are chosen the
        // attention stays open on the server.
        String t = open(1);
        Ui.click(finish, "buttonFinalice");
        waitText(finish, "error", Ui.text("finishErrorSelectedRequired"));
        select(finish, "conductList", 0);
        Ui.click(finish, "buttonFinalice");
        waitText(finish, "error", Ui.text("pauseErrorSelectedRequired"));
        assertEquals("attention " + t, server.executiveStatus("ejecutivo2"));
        // Row 2 of pauseList leads to reason P2 on the server, and conduct row 0 is stored as C1.
        select(finish, "pauseList", 2);
        Ui.click(finish, "buttonFinalice");
        Ui.waitUntil(() -> !finish.isShowing());
        assertTrue(finish.isClientFinished());
        assertEquals("paused P2", server.executiveStatus("ejecutivo2"));
        assertEquals("C1", server.ticket(t).get("c"));
        // The pause confirmation appears only after the dialog has closed.
        Ui.answer("pauseIn", "buttonOk");
    }

    @Test
    public void serverRefusalsAreShownAndLeaveTheAttentionOpen() throws Exception {
        // A direct-transfer queue the server does not accept makes the Transferencia button fail
        // with an inline error, the attention stays open and no ticket waits.
        String t = open(0, "frontOffice", "workflow.directTransfer.queue", "nada");
        select(finish, "conductList", 0);
        press(finish, "Transferencia");
        waitText(finish, "error", "Problemas en transferencia, intente nuevamente");
        assertEquals("attention " + t, server.executiveStatus("ejecutivo2"));
        assertEquals(List.of(), server.waiting());
        // Finishing the ticket directly makes the dialog's own finish refused with
        // exitDialogMessageNoFinish; the dialog then closes with isClientFinished false.
        tx.finish("ejecutivo2", new Functions().getMACs(), t, server.ticket(t).get("tmt"), "C3", "", "", "", "", "");
        Ui.click(finish, "buttonFinalice");
        Ui.answer("exitDialogMessageNoFinish", "buttonOk");
        Ui.waitUntil(() -> !finish.isShowing());
        assertFalse(finish.isClientFinished());
    }

    @Test
    public void tasksAreCheckedAndLeavingThemUnsavedIsAsked() throws Exception {
        // With workflow on, finishing without deriving asks for confirmation, and No keeps the
        // dialog open.
        String t = open(0, "frontOffice", "workflow.enabled", "true");
        select(finish, "conductList", 0);
        Ui.click(finish, "buttonFinalice");
        Ui.answer("finishConfirmMsg", "buttonNo");
        Ui.click(finish, "task.btnDerivar");
        TaskDialog task = Ui.window(TaskDialog.class);
        Ui.type(task, "txtId", "12345678-9", "txtNames", "JUAN");
        Ui.click(task, "buttonOk");
        // The id with check digit 9 is refused; once a valid id is typed, the next check is that a
        // task is selected.
        waitText(task, "lblError", "El rut ingresado no es valido");
        Ui.type(task, "txtId", "12345678-5");
        Ui.click(task, "buttonOk");
        waitText(task, "lblError", Ui.text("task.selectRequired"));
        Ui.click(task, "buttonCancel");
        // Cancelling with tasks unsaved asks again; No returns to FinishDialog with no customer id
        // stored on the ticket.
        Ui.answer("task.msg.no.wf.Completed", "buttonNo");
        assertTrue(finish.isShowing());
        assertEquals("attention " + t, server.executiveStatus("ejecutivo2"));
        assertEquals("", server.ticket(t).get("cliId"));
    }

    @Test
    public void admissionCreatesTheUnknownCustomerFirst() throws Exception {
        // With admission on and no plug-in, Urgencia opens the id dialog, where a passport the
        // server does not know can be created as a customer.
        String t = open(0, "triage", "triage.enabled", "true", "triage", "triage.isAdmision", "true");
        select(finish, "conductList", 0);
        press(finish, "Urgencia");
        TransferIDDialog id = Ui.window(TransferIDDialog.class);
        JComboBox<?> type = Ui.field(id, "cmbId");
        // setSelectedItem matches with equals, so Pasaporte must be one of cmbId's items.
        Ui.edt(() -> { type.setSelectedItem("Pasaporte"); return null; });
        Ui.type(id, "txtId", "AB123456");
        press(id, "Buscar");
        button(id, "Crear cliente");
        Ui.type(id, "txtNames", "ANA", "txtApPat", "DIAZ");
        press(id, "Crear cliente");
        // The maternal surname is required; after the error the create button is usable again
        // while btnOk stays disabled until a customer exists.
        waitText(id, "lblError", "Debe ingresar apellido materno");
        button(id, "Crear cliente");
        assertFalse(((JButton) Ui.field(id, "btnOk")).isEnabled());
        Ui.type(id, "txtApMat", "LARA");
        press(id, "Crear cliente");
        // Creation is done once the names field turns read-only.
        Ui.waitUntil(() -> !((JTextComponent) Ui.field(id, "txtNames")).isEditable());
        Ui.click(id, "buttonOk");
        Map<String, String> s = finished(t);
        assertEquals("4", s.get("status"));
        assertEquals("ANA DIAZ LARA", s.get("cli"));
        // cliId joins the id type and the number with " # ".
        assertEquals("Pasaporte # AB123456", s.get("cliId"));
    }

    @Test
    public void meetingCreatesTheUnknownCustomerAndNeedsAProfessional() throws Exception {
        // ambulatoryCreateCustumer=yes lets the meeting dialog create customers; the dialog also
        // needs a professional before saving.
        String t = open(0, "config", "ambulatory", "true", "config", "ambulatoryCreateCustumer", "yes");
        select(finish, "conductList", 0);
        press(finish, "Profesional");
        MeetingDialog m = Ui.window(MeetingDialog.class);
        Ui.type(m, "txtId", "12345678-5");
        press(m, "Buscar");
        button(m, "Actualizar");
        // one keystroke that changes the found client's id clears the names
        Ui.type(m, "txtId", "33333333-3");
        // Checked right after type returns, since the clearing happens in the key release that
        // Ui.type has already run on the event thread.
        assertEquals("", ((JTextComponent) Ui.field(m, "txtNames")).getText());
        press(m, "Buscar");
        button(m, "Crear cliente");
        Ui.type(m, "txtNames", "ANA", "txtApPat", "DIAZ", "txtApMat", "LARA");
        press(m, "Crear cliente");
        button(m, "Actualizar");
        Ui.click(m, "buttonOk");
        waitText(m, "lblError", Ui.text("meeting.doctorRequired"));
        JComboBox<?> doc = Ui.field(m, "cmbMedico");
        // Row 1 of cmbMedico books a different login than row 0 does in booksAProfessional.
        Ui.edt(() -> { doc.setSelectedIndex(1); return null; });
        Ui.click(m, "buttonOk");
        Ui.answer("task.saveOk", "buttonOk");
        Map<String, String> s = finished(t);
        assertEquals("arojas", s.get("asg"));
        assertEquals("ANA DIAZ LARA", s.get("cli"));
    }
}
