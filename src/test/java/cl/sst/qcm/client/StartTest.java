/*
 * Covers the program's start and end. It opens the strip as a logged-in user with the about box
 * shown first, and checks that the pause and conduct catalogues load even when one service is
 * down. It also checks the activity mark posted by a timer task, the refusals of the login dialog,
 * and the exit flow that finishes an open attention. Tests check server status strings and ticket
 * fields, and close runs after each one. The items helper turns a JList model into one comparable
 * string and is used again in the exit test.
 */
package cl.sst.qcm.client;

import static org.junit.Assert.*;

import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.Test;

import cl.sst.qcm.StandIn;
import cl.sst.qcm.Ui;
import cl.sst.qcm.utl.Functions;
import cl.sst.qcm.utl.Xml2Vo;
import qmsserver.BranchServer;

public class StartTest {

    private PrincipalDialog principal;

    @After
    public void close() throws Exception {
        Ui.close();
    }

    @Test
    public void startsLoggedInShowsTheQueueLoadsThePauseReasonsAndMarksActivity() throws Exception {
        BranchServer server = StandIn.server();
        server.issueTicket("plataforma");
        // The constructor receives the same "--u=" argument the other tests use. The AboutDialog
        // with the version appears before the strip.
        Ui.later(() -> new PrincipalDialog(new JFrame(), true, new String[] {"--u=ejecutivo2"}));
        Ui.shows(Ui.window(AboutDialog.class), "2.7.0");
        principal = Ui.window(PrincipalDialog.class);
        assertEquals("available", server.executiveStatus("ejecutivo2"));
        Ui.shows(principal, "1");
        // The executive menu item reads the menuExecutive text followed directly by the
        // executive's name.
        String name = Ui.text("menuExecutive") + "Pedro Soto";
        assertNotNull(Ui.edt(() -> Ui.find(principal, javax.swing.JMenuItem.class, m -> name.equals(m.getText()))));
        // About from the menu: the same box, closing by itself after 5 s (meanwhile the catalogues load)
        Ui.click(principal, "menuAbout");
        AboutDialog about = Ui.window(AboutDialog.class);
        Ui.shows(about, "2.7.0");
        Ui.waitUntil(() -> !about.isShowing());
        // the pause reasons loaded at start are offered by the Pause menu
        Ui.click(principal, "menuPause");
        PauseDialog pause = Ui.window(PauseDialog.class);
        JList<?> reasons = Ui.edt(() -> Ui.find(pause, JList.class, l -> true));
        assertEquals("Almuerzo, Capacitación, Reunión", items(reasons));
        Ui.edt(() -> { pause.setVisible(false); return null; });
        // Opening and hiding the pause dialog must not change the executive's status.
        assertEquals("available", server.executiveStatus("ejecutivo2"));
        // the activity mark: a 60 s timer running the task that posts Activity
        assertTrue(principal.timeActivity.isRunning());
        // The 20 ms sleep lets the server's activity timestamp become strictly greater than
        // before. The task is run by hand instead of waiting for the 60 s timer, and its reply
        // must carry code "000".
        long before = server.lastActivity("ejecutivo2");
        Thread.sleep(20);
        PrincipalDialog.TaskActivity mark = principal.new TaskActivity();
        mark.execute();
        assertEquals("000", mark.get().getElementsByTagName("code").item(0).getTextContent());
        assertTrue(server.lastActivity("ejecutivo2") > before);
    }

    @Test
    public void theCataloguesLoadWhenTheDoctorsServiceDoesNotAnswer() throws Exception {
        BranchServer server = StandIn.server();
        StandIn.ini("config", "ambulatory", "yes");
        // With the doctors' service seeded as down, the private conductsList becoming non-empty
        // marks the end of the start-up loads. The pause reasons must still be offered.
        server.seed(null, "qmsWs", "down");
        principal = Ui.principal("--u=ejecutivo2");
        Ui.waitUntil(() -> !((java.util.List<?>) Ui.field(principal, "conductsList")).isEmpty());
        Ui.click(principal, "menuPause");
        PauseDialog pause = Ui.window(PauseDialog.class);
        assertEquals("Almuerzo, Capacitación, Reunión", items(Ui.edt(() -> Ui.find(pause, JList.class, l -> true))));
    }

    static String items(JList<?> l) throws Exception {
        // Joins the model's elements with ", " and no separator before the first. An empty model
        // gives "", and three reasons give "Almuerzo, Capacitación, Reunión".
        return Ui.edt(() -> {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < l.getModel().getSize(); i++) {
                sb.append(i > 0 ? ", " : "").append(l.getModel().getElementAt(i));
            }
            return sb.toString();
        });
    }

    @Test
    public void loginRefusesEmptyUnknownWrongAndNonExecutiveUsersAndTellsWhenTheServerCannotBeReached() throws Exception {
        BranchServer server = StandIn.server();
        // The dialog is built and packed before it is shown, so its fields can be found.
        LoginDialog login = Ui.edt(() -> { LoginDialog d = new LoginDialog(new JFrame(), true); d.pack(); d.setUsername(""); d.autologin(); return d; });
        Ui.later(() -> login.setVisible(true));
        Ui.window(LoginDialog.class);
        JPasswordField pass = Ui.edt(() -> Ui.find(login, JPasswordField.class, f -> true));
        // JPasswordField extends JTextField, so the password field has to be excluded to reach the
        // user name field.
        JTextField user = Ui.edt(() -> Ui.find(login, JTextField.class, f -> f != pass));
        // With no server at this address, login reports SystemNoConnect. The real port is restored
        // before the cases run.
        StandIn.ini("servers", "address", "localhost:1");
        Ui.edt(() -> { user.setText("ejecutivo"); pass.setText("1234"); return null; });
        Ui.click(login, "loginOk");
        Ui.shows(login, Ui.text("SystemNoConnect"));
        StandIn.ini("servers", "address", "localhost:" + server.getPort());
        // Each row holds a user name, a password and the expected error key. null marks the
        // successful login, which closes the dialog, so it has to be the last row.
        String[][] cases = {{"", "", "loginUsernameEmpty"}, {"ejecutivo", "", "loginPasswordEmpty"}, {"nadie", "1234", "loginUsernameNOK"},
            {"ejecutivo", "4321", "loginPasswordNOK"}, {"admin", "1234", "loginUsernameNotExecutive"}, {"ejecutivo", "1234", null}};
        for (String[] c : cases) {
            Ui.edt(() -> { user.setText(c[0]); pass.setText(c[1]); return null; });
            Ui.click(login, "loginOk");
            if (c[2] == null) {
                Ui.waitUntil(() -> !login.isShowing());
            } else {
                Ui.shows(login, Ui.text(c[2]));
            }
        }
        assertTrue(login.isValidLogin());
        assertEquals("Juana Pérez", login.executive.getName());
        assertEquals("available", server.executiveStatus("ejecutivo"));
        // The refused admin user never gets an executive status.
        assertNull(server.executiveStatus("admin"));
        Ui.edt(() -> { login.dispose(); return null; });
    }

    @Test
    public void exitFinishesTheOpenAttentionAndAsksBeforeAForcedLogout() throws Exception {
        BranchServer server = StandIn.server();
        StandIn.ini("config", "ambulatory", "yes");
        String macs = new Functions().getMACs();
        Transacctions tx = new Transacctions();
        tx.login("ejecutivo2", "ejecutivo2", macs);
        String t = server.issueTicket("plataforma");
        // Before the strip starts, ticket t is put into attention with RV21 and t2 is assigned to
        // ejecutivo2 through reCall. The strip therefore opens with an attention in progress, and
        // menuNext offers nextContinue.
        tx.nextConfirm("ejecutivo2", macs, t, new Xml2Vo().attentionVo(tx.next("ejecutivo2", macs)).getTimeTicket(), "RV21");
        String t2 = server.issueTicket("servicio");
        tx.reCall("ejecutivo2", macs, t2, "1");
        principal = Ui.principal("--u=ejecutivo2");
        Ui.click(principal, "menuNext");
        Ui.answer("nextContinue", "buttonOk");
        Ui.shows(principal, t);
        // a cancelled finish keeps the attention and the session
        Ui.click(principal, "menuExit");
        Ui.answer("exitDialogMessage", "buttonYes");
        FinishDialog f = Ui.window(FinishDialog.class);
        // With ambulatory set to "yes", the finish dialog fills its doctors list. The test waits
        // for both entries before checking the first.
        Ui.waitUntil(() -> f.medicosList.size() == 2);
        assertEquals("cmunoz", f.medicosList.get(0).getUsername());
        Ui.click(f, "buttonCancel");
        Ui.waitUntil(() -> !f.isShowing());
        // Cancelling the finish keeps ticket t in attention.
        assertEquals("attention " + t, server.executiveStatus("ejecutivo2"));
        Ui.click(principal, "menuExit");
        Ui.answer("exitDialogMessage", "buttonYes");
        FinishDialog f2 = Ui.window(FinishDialog.class);
        // The conduct list is the JList that already has entries.
        JList<?> conducts = Ui.edt(() -> Ui.find(f2, JList.class, l -> l.getModel().getSize() > 0));
        assertEquals("Atendido, Derivado, Sin solución", items(conducts));
        Ui.edt(() -> { conducts.setSelectedIndex(0); return null; });
        Ui.click(f2, "buttonFinalice");
        Ui.answer("finishConfirmMsg", "buttonYes");
        // the ticket assigned to the executive still waits: a forced log-out is asked; No keeps the session
        Ui.answer("exitDialogNotExitQuestion", "buttonNo");
        Ui.waitUntil(() -> !f2.isShowing());
        Ui.shows(principal, Ui.text("statusAvailable"));
        // Finishing records status "4" and conduct C1 on t and frees the executive. t2 stays
        // assigned to ejecutivo2 because of the No answer.
        assertEquals("4", server.ticket(t).get("status"));
        assertEquals("C1", server.ticket(t).get("c"));
        assertEquals("available", server.executiveStatus("ejecutivo2"));
        assertEquals("ejecutivo2", server.ticket(t2).get("asg"));
        // still connected after the No: a new ticket shows at once
        javax.swing.JLabel count = QueueStripTest.label(principal, "principalCountClientsTTT");
        Ui.waitUntil(() -> "1".equals(count.getText()));
        server.issueTicket("plataforma");
        Ui.waitUntil(() -> "2".equals(count.getText()));
    }
}
