package cl.sst.qcm.client;

import static org.junit.Assert.*;

import java.awt.Container;
import java.util.*;

import javax.swing.*;
import javax.swing.text.JTextComponent;

import org.junit.After;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import cl.sst.qcm.StandIn;
import cl.sst.qcm.Ui;
import cl.sst.qcm.utl.Configuration;
import cl.sst.qcm.utl.Functions;
import cl.sst.qcm.utl.QMSWs;
import cl.sst.qcm.utl.Xml2Vo;
import cl.sst.qcm.vo.*;
import qmsserver.BranchServer;

/** Jobs 10-14: FinishDialog opened as PrincipalDialog.finishAttention opens it, on an attention started with the client's own calls. */
public class FinishTest {

    private final Transacctions tx = new Transacctions();
    private final Xml2Vo xml2vo = new Xml2Vo();
    private final Functions fx = new Functions();
    private BranchServer server;
    private AttentionVO attention;
    private FinishDialog finish;

    @After
    public void close() throws Exception {
        Ui.close();
    }

    /** ejecutivo attends a new caja ticket; the settings (section, key, value, ...) are written, then FinishDialog of that type shows. */
    private String open(int type, String... ini) throws Exception {
        server = StandIn.server();
        for (int i = 0; i < ini.length; i += 3) {
            StandIn.ini(ini[i], ini[i + 1], ini[i + 2]);
        }
        String macs = fx.getMACs();
        UserVO exe = xml2vo.userVo(tx.login("ejecutivo", "1234", macs));
        String t = server.issueTicket("caja");
        AttentionVO called = xml2vo.attentionVo(tx.next("ejecutivo", macs));
        attention = xml2vo.attentionVo(tx.nextConfirm("ejecutivo", macs, t, called.getTimeTicket(), ""));
        Configuration config = new Configuration();
        config.load();
        List<ConductVO> conducts = new ArrayList<>();
        List<ReasonPauseVO> pauses = new ArrayList<>();
        List<ReasonVisitVO> reasons = new ArrayList<>();
        List<UserVO> docs = new ArrayList<>();
        for (Node n : nodes(tx.conducts(exe.getOgnId()), "cn")) {
            conducts.add(xml2vo.conductVO(n));
        }
        for (Node n : nodes(tx.reasonsPause(exe.getOgnId()), "rp")) {
            pauses.add(xml2vo.reasonPauseVO(n));
        }
        Document rv = tx.reasonsVisit(exe.getOgnId());
        for (Node n : nodes(rv, "rv")) {
            if (fx.isChildReasonVisit(xml2vo.reasonVisitVO(n).getId(), rv)) {
                reasons.add(xml2vo.reasonVisitVO(n));
            }
        }
        for (Node n : nodes(new QMSWs(fx.getServerQMS(), 5000, 10000).getDocs(macs), "return")) {
            UserVO d = new UserVO();
            d.setName(n.getChildNodes().item(0).getTextContent());
            d.setUsername(n.getChildNodes().item(1).getTextContent());
            docs.add(d);
        }
        conducts.sort(Comparator.comparing(ConductVO::getName, String.CASE_INSENSITIVE_ORDER));
        pauses.sort(Comparator.comparing(ReasonPauseVO::getReason, String.CASE_INSENSITIVE_ORDER));
        docs.sort(Comparator.comparing(UserVO::getName, String.CASE_INSENSITIVE_ORDER));
        finish = Ui.edt(() -> {
            FinishDialog f = new FinishDialog(new JFrame(), true);
            f.attention = attention;
            f.executive = exe;
            f.finishType = type;
            f.config = config;
            f.medicosList = docs;
            f.load(pauses, conducts, reasons);
            f.pack();
            f.setClientFinished(false);
            return f;
        });
        Ui.later(() -> finish.setVisible(true));
        Ui.window(FinishDialog.class);
        return t;
    }

    private static List<Node> nodes(Document d, String tag) {
        NodeList l = d.getElementsByTagName(tag);
        List<Node> r = new ArrayList<>();
        for (int i = 0; i < l.getLength(); i++) {
            r.add(l.item(i));
        }
        return r;
    }

    /** Waits for the showing, enabled button with that text (texts the code does not take from the bundle). */
    private static AbstractButton button(Container root, String text) throws Exception {
        Ui.waitUntil(() -> Ui.find(root, AbstractButton.class, b -> text.equals(b.getText()) && b.isShowing() && b.isEnabled()) != null);
        return Ui.edt(() -> Ui.find(root, AbstractButton.class, b -> text.equals(b.getText()) && b.isShowing()));
    }

    private static void press(Container root, String text) throws Exception {
        Ui.later(button(root, text)::doClick);
    }

    private static void select(Object dialog, String list, int... rows) throws Exception {
        JList<?> l = Ui.field(dialog, list);
        Ui.waitUntil(() -> l.getModel().getSize() > 0);
        Ui.edt(() -> { l.setSelectedIndices(rows); return null; });
    }

    /** Waits for that label or text field to show that text. */
    private static void waitText(Object dialog, String name, String text) throws Exception {
        Object c = Ui.field(dialog, name);
        Ui.waitUntil(() -> text.equals(c.getClass().getMethod("getText").invoke(c)));
    }

    private Map<String, String> finished(String t) throws Exception {
        Ui.waitUntil(() -> !finish.isShowing());
        assertTrue(finish.isClientFinished());
        assertEquals("available", server.executiveStatus("ejecutivo"));
        return server.ticket(t);
    }

    @Test
    public void finishesWithConductAndComments() throws Exception {
        String t = open(0);
        select(finish, "conductList", 1);
        Ui.type(finish, "commentsTxt", "cliente conforme");
        JTable rv = Ui.field(finish, "reasonTable");
        Ui.edt(() -> { rv.setValueAt("pago ok", 0, 1); return null; });
        Ui.click(finish, "buttonFinalice");
        Map<String, String> s = finished(t);
        assertEquals("4", s.get("status"));
        assertEquals("C2", s.get("c"));
        assertEquals("cliente conforme", s.get("com"));
        assertEquals("pago ok", xml2vo.attentionVo(tx.info(t)).getReasonsVisit().get("RV11").getCommentaries());
    }

    @Test
    public void derivesToTasksAndAManualActivity() throws Exception {
        String t = open(0, "frontOffice", "workflow.enabled", "true", "frontOffice", "workflow.manualActivities", "CAP3");
        select(finish, "conductList", 0);
        Ui.click(finish, "task.btnDerivar");
        TaskDialog task = Ui.window(TaskDialog.class);
        Ui.type(task, "txtId", "12345678-5", "txtNames", "JUAN", "txtApPat", "PEREZ");
        select(task, "lstTasks", 0, 1, 2);
        Ui.click(task, "buttonOk");
        Ui.answer("task.saveOk", "buttonOk");
        ManualActivitiesDialog manual = Ui.window(ManualActivitiesDialog.class);
        JTable acts = Ui.field(manual, "tblActivities");
        assertEquals(1, acts.getRowCount());
        Ui.edt(() -> { acts.setRowSelectionInterval(0, 0); return null; });
        Ui.click(manual, "buttonOk");
        Ui.answer("exitDialogMessageActivitieOK", "buttonOk");
        Map<String, String> s = finished(t);
        assertEquals("8", s.get("status"));
        assertTrue(s.get("cliInfo"), s.get("cliInfo").endsWith(";MANUAL=SI"));
        assertEquals("Rut # 12345678-5", s.get("cliId"));
    }

    @Test
    public void transfersDirectlyAfterIdentifyingTheCustomer() throws Exception {
        String t = open(0, "frontOffice", "workflow.directTransfer.queue", "servicio", "frontOffice", "workflow.directTransfer.reason", "RV31",
                "frontOffice", "workflow.directTransfer.id", "Rut", "frontOffice", "workflow.directTransfer.name", "A servicio");
        select(finish, "conductList", 1);
        press(finish, "A servicio");
        TransferIDDialog id = Ui.window(TransferIDDialog.class);
        Ui.type(id, "txtId", "11111111-1");
        press(id, "Buscar");
        waitText(id, "txtNames", "MARIA");
        Ui.click(id, "buttonOk");
        Map<String, String> s = finished(t);
        assertEquals("0", s.get("status"));
        assertEquals("servicio", s.get("q"));
        assertEquals("RV31", s.get("rv"));
        assertEquals("MARIA GONZALEZ ROJAS", s.get("cli"));
        assertEquals(List.of(t), server.waiting());
    }

    @Test
    public void savesTheTriage() throws Exception {
        String t = open(0, "triage", "triage.enabled", "true");
        select(finish, "conductList", 0);
        press(finish, "Urgencia");
        TriageDialog tr = Ui.window(TriageDialog.class);
        Ui.type(tr, "txtId", "12345678-5", "txtDiagnostic", "dolor");
        press(tr, "Buscar");
        JComboBox<?> kind = Ui.field(tr, "cmbReason");
        JRadioButton urgent = Ui.field(tr, "rbUrgencia");
        waitText(tr, "txtNames", "JUAN");
        Ui.waitUntil(() -> kind.getItemCount() == 2);
        Ui.edt(() -> { kind.setSelectedIndex(0); urgent.setSelected(true); return null; });
        Ui.click(tr, "buttonOk");
        Ui.answer("task.saveOk", "buttonOk");
        Map<String, String> s = finished(t);
        assertEquals("4", s.get("status"));
        assertTrue(s.get("cliInfo"), s.get("cliInfo").contains("TRIAGE=3;URGPED=ADULTO;DIAG=dolor"));
    }

    @Test
    public void booksAProfessional() throws Exception {
        String t = open(0, "config", "ambulatory", "true");
        select(finish, "conductList", 0);
        press(finish, "Profesional");
        MeetingDialog m = Ui.window(MeetingDialog.class);
        Ui.type(m, "txtId", "12345678-5");
        press(m, "Buscar");
        button(m, "Actualizar");
        JComboBox<?> doc = Ui.field(m, "cmbMedico");
        Ui.edt(() -> { doc.setSelectedIndex(0); return null; });
        Ui.click(m, "buttonOk");
        Ui.answer("task.saveOk", "buttonOk");
        Map<String, String> s = finished(t);
        assertEquals("0", s.get("status"));
        assertEquals("cmunoz", s.get("asg"));
        assertEquals("JUAN PEREZ SOTO", s.get("cli"));
    }

    @Test
    public void finishNeedsAConductAndOnPauseAReason() throws Exception {
        String t = open(1);
        Ui.click(finish, "buttonFinalice");
        waitText(finish, "error", Ui.text("finishErrorSelectedRequired"));
        select(finish, "conductList", 0);
        Ui.click(finish, "buttonFinalice");
        waitText(finish, "error", Ui.text("pauseErrorSelectedRequired"));
        assertEquals("attention " + t, server.executiveStatus("ejecutivo"));
        select(finish, "pauseList", 2);
        Ui.click(finish, "buttonFinalice");
        Ui.waitUntil(() -> !finish.isShowing());
        assertTrue(finish.isClientFinished());
        assertEquals("paused P2", server.executiveStatus("ejecutivo"));
        assertEquals("C1", server.ticket(t).get("c"));
    }

    @Test
    public void serverRefusalsAreShownAndLeaveTheAttentionOpen() throws Exception {
        String t = open(0, "frontOffice", "workflow.directTransfer.queue", "nada");
        select(finish, "conductList", 0);
        press(finish, "Transferencia");
        waitText(finish, "error", "Problemas en transferencia, intente nuevamente");
        assertEquals("attention " + t, server.executiveStatus("ejecutivo"));
        assertEquals(List.of(), server.waiting());
        tx.finish("ejecutivo", fx.getMACs(), t, attention.getTimeTicket(), "C3", "", "", "", "", "");
        Ui.click(finish, "buttonFinalice");
        Ui.answer("exitDialogMessageNoFinish", "buttonOk");
        Ui.waitUntil(() -> !finish.isShowing());
        assertFalse(finish.isClientFinished());
    }

    @Test
    public void tasksAreCheckedAndLeavingThemUnsavedIsAsked() throws Exception {
        String t = open(0, "frontOffice", "workflow.enabled", "true");
        select(finish, "conductList", 0);
        Ui.click(finish, "buttonFinalice");
        Ui.answer("finishConfirmMsg", "buttonNo");
        Ui.click(finish, "task.btnDerivar");
        TaskDialog task = Ui.window(TaskDialog.class);
        Ui.type(task, "txtId", "12345678-9", "txtNames", "JUAN");
        Ui.click(task, "buttonOk");
        waitText(task, "lblError", "El rut ingresado no es valido");
        Ui.type(task, "txtId", "12345678-5");
        Ui.click(task, "buttonOk");
        waitText(task, "lblError", Ui.text("task.selectRequired"));
        Ui.click(task, "buttonCancel");
        Ui.answer("task.msg.no.wf.Completed", "buttonNo");
        assertTrue(finish.isShowing());
        assertEquals("attention " + t, server.executiveStatus("ejecutivo"));
        assertEquals("", server.ticket(t).get("cliId"));
    }

    @Test
    public void admissionCreatesTheUnknownCustomerFirst() throws Exception {
        String t = open(0, "triage", "triage.enabled", "true", "triage", "triage.isAdmision", "true");
        select(finish, "conductList", 0);
        press(finish, "Urgencia");
        TransferIDDialog id = Ui.window(TransferIDDialog.class);
        Ui.type(id, "txtId", "33333333-3");
        press(id, "Buscar");
        button(id, "Crear cliente");
        Ui.type(id, "txtNames", "ANA", "txtApPat", "DIAZ", "txtApMat", "LARA");
        press(id, "Crear cliente");
        Ui.waitUntil(() -> !((JTextComponent) Ui.field(id, "txtNames")).isEditable());
        Ui.click(id, "buttonOk");
        Map<String, String> s = finished(t);
        assertEquals("4", s.get("status"));
        assertEquals("ANA DIAZ LARA", s.get("cli"));
    }

    @Test
    public void meetingCreatesTheUnknownCustomerAndNeedsAProfessional() throws Exception {
        String t = open(0, "config", "ambulatory", "true", "config", "ambulatoryCreateCustumer", "yes");
        select(finish, "conductList", 0);
        press(finish, "Profesional");
        MeetingDialog m = Ui.window(MeetingDialog.class);
        Ui.type(m, "txtId", "33333333-3");
        press(m, "Buscar");
        button(m, "Crear cliente");
        Ui.type(m, "txtNames", "ANA", "txtApPat", "DIAZ", "txtApMat", "LARA");
        press(m, "Crear cliente");
        button(m, "Actualizar");
        Ui.click(m, "buttonOk");
        waitText(m, "lblError", Ui.text("meeting.doctorRequired"));
        JComboBox<?> doc = Ui.field(m, "cmbMedico");
        Ui.edt(() -> { doc.setSelectedIndex(1); return null; });
        Ui.click(m, "buttonOk");
        Ui.answer("task.saveOk", "buttonOk");
        Map<String, String> s = finished(t);
        assertEquals("arojas", s.get("asg"));
        assertEquals("ANA DIAZ LARA", s.get("cli"));
    }
}
