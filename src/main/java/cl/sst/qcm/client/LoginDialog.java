/*
 * A modal Swing login dialog takes a username and password, checks them on a background
 * SwingWorker, and reports the outcome through isValidLogin, the executive field and the recall
 * settings. Pressing OK or Enter in the password field first checks that both fields are filled,
 * then creates a Task whose constructor locks the form. Its doInBackground calls validar, which
 * sends the credentials and the machine's MACs through Transacctions.login and reads the recall
 * values from the returned Document. done unlocks the form and turns the parsed UserVO into either
 * a successful login or a resource-bundle message key. msgError is shared: the Task constructor
 * sets the default key, validar overwrites it on failure, and done reads it.
 */
package cl.sst.qcm.client;

import cl.sst.qcm.utl.Functions;
import cl.sst.qcm.utl.Rellamado;
import cl.sst.qcm.utl.Xml2Vo;
import cl.sst.qcm.vo.UserVO;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JProgressBar;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.SwingWorker;
import javax.swing.WindowConstants;
import javax.swing.border.TitledBorder;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.w3c.dom.Document;

public class LoginDialog extends JDialog {
    /**
     * Set true only in Task.done, when the user is valid, is an executive (nonzero) and the
     * login-module code is "000". Every other outcome sets it false.
     */
    private boolean valid = false;
    private String username;
    /**
     * Assigned only on a successful login. A failed attempt leaves whatever value it held before,
     * which is null at first.
     */
    public UserVO executive;
    private Task task;
    /**
     * Holds a key into the internacionalization bundle, not display text. done passes it to
     * getString, so every value stored here must exist as a key there.
     */
    private String msgError;
    private Functions fx = new Functions();
    private Logger log = Logger.getLogger(getClass().getName());
    /**
     * Filled by validar from the autoCall, autoCallSeg and autoCallTimes elements. If those are
     * missing or not numeric, some or all of the values stay as they were.
     */
    public Rellamado recall = new Rellamado();
    private JLabel loginMsgLbl;
    private JButton loginOkBtn;
    private JPanel loginPanel;
    private JLabel loginPasswordL;
    private JPasswordField loginPasswordTxt;
    private JLabel loginUsernameL;
    private JTextField loginUsernameTxt;
    private JProgressBar progressBar;

    /**
     * setModal(true) inside initComponents makes the dialog modal whatever value is passed as
     * modal. The message label is reset from initComponents' "e" placeholder to a single space
     * rather than an empty string.
     */
    public LoginDialog(Frame parent, boolean modal) {
        super(parent, modal);
        this.initComponents();
        this.progressBar.setVisible(false);
        this.loginMsgLbl.setText(" ");
    }

    public String getUsername() {
        return this.username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    /**
     * Skips the empty checks in loginOkBtnActionPerformed and starts a Task at once, putting the
     * username into the password field as well. username must have been set first, because a null
     * value throws at trim(). Both fields stay non-editable afterwards, since done re-enables them
     * but never restores editability.
     */
    public void autologin() {
        if (!username.trim().equalsIgnoreCase("")) {
            this.loginMsgLbl.setText(" ");
            this.loginUsernameTxt.setText(this.username);
            this.loginUsernameTxt.setEditable(false);
            this.loginPasswordTxt.setText(this.username);
            this.loginPasswordTxt.setEditable(false);
            task = new Task();
            task.execute();
        }
    }

    /**
     * Every label text comes from the internacionalization bundle, so a missing key fails
     * construction with a MissingResourceException.
     */
    private void initComponents() {
        this.loginPanel = new JPanel();
        this.loginUsernameL = new JLabel();
        this.loginUsernameTxt = new JTextField();
        this.loginPasswordL = new JLabel();
        this.loginPasswordTxt = new JPasswordField();
        this.loginMsgLbl = new JLabel();
        this.loginOkBtn = new JButton();
        this.progressBar = new JProgressBar();
        this.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        ResourceBundle bundle = ResourceBundle.getBundle("cl/sst/qcm/client/internacionalization");
        this.setTitle(bundle.getString("loginTitle"));
        this.setAlwaysOnTop(true);
        this.setModal(true);
        this.setResizable(false);
        // The listener only logs. Whether the window actually closes depends on the default close
        // operation, which Task switches to DO_NOTHING_ON_CLOSE while a request is running.
        this.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent evt) {
                LoginDialog.this.formWindowClosing(evt);
            }
        });
        this.loginPanel.setBorder(BorderFactory.createTitledBorder(null, bundle.getString("loginBorderTitle"), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 0, 11), new Color(102, 102, 102)));
        this.loginUsernameL.setForeground(new Color(102, 102, 102));
        this.loginUsernameL.setText(bundle.getString("loginUsername"));
        this.loginUsernameL.setName("login");
        this.loginUsernameTxt.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent evt) {
                LoginDialog.this.loginUsernameTxtFocusGained(evt);
            }
        });
        this.loginPasswordL.setForeground(new Color(102, 102, 102));
        this.loginPasswordL.setText(bundle.getString("loginPassword"));
        this.loginPasswordTxt.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                LoginDialog.this.loginPasswordTxtActionPerformed(evt);
            }
        });
        this.loginPasswordTxt.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent evt) {
                LoginDialog.this.loginPasswordTxtFocusGained(evt);
            }
        });
        this.loginMsgLbl.setForeground(new Color(255, 51, 51));
        this.loginMsgLbl.setHorizontalAlignment(SwingConstants.CENTER);
        // Placeholder only. The constructor replaces it with " " straight after initComponents
        // returns.
        this.loginMsgLbl.setText("e");
        this.loginOkBtn.setForeground(new Color(102, 102, 102));
        this.loginOkBtn.setText(bundle.getString("loginOk"));
        this.loginOkBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                LoginDialog.this.loginOkBtnActionPerformed(evt);
            }
        });
        // The bar is indeterminate because the request reports no progress. It is shown only
        // between Task's constructor and done.
        this.progressBar.setEnabled(false);
        this.progressBar.setIndeterminate(true);
        GroupLayout loginPanelLayout = new GroupLayout(this.loginPanel);
        this.loginPanel.setLayout(loginPanelLayout);
        // Two columns: the labels start after a 67-pixel gap, and the fields follow after a
        // further 50, with the username field fixed at 163 pixels. The 133-pixel OK button sits
        // 136 pixels in, while the message label and progress bar span the full width, 405 pixels
        // by default.
        loginPanelLayout.setHorizontalGroup(loginPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(loginPanelLayout.createSequentialGroup().addGroup(loginPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(loginPanelLayout.createSequentialGroup().addGap(67, 67, 67).addGroup(loginPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(this.loginUsernameL).addComponent(this.loginPasswordL)).addGap(50, 50, 50).addGroup(loginPanelLayout.createParallelGroup(GroupLayout.Alignment.TRAILING, false).addComponent(this.loginPasswordTxt).addComponent(this.loginUsernameTxt, GroupLayout.PREFERRED_SIZE, 163, GroupLayout.PREFERRED_SIZE))).addGroup(loginPanelLayout.createSequentialGroup().addGap(136, 136, 136).addComponent(this.loginOkBtn, GroupLayout.PREFERRED_SIZE, 133, GroupLayout.PREFERRED_SIZE))).addContainerGap(77, Short.MAX_VALUE)).addComponent(this.loginMsgLbl, GroupLayout.DEFAULT_SIZE, 405, Short.MAX_VALUE).addComponent(this.progressBar, GroupLayout.DEFAULT_SIZE, 405, Short.MAX_VALUE));
        // Rows from top to bottom: username, password, a 22-pixel gap, the 23-pixel OK button, the
        // 10-pixel progress bar, then a stretchable gap of at least 21 pixels before the message
        // label.
        loginPanelLayout.setVerticalGroup(loginPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(loginPanelLayout.createSequentialGroup().addContainerGap().addGroup(loginPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(this.loginUsernameTxt, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addComponent(this.loginUsernameL)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(loginPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(this.loginPasswordTxt, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addComponent(this.loginPasswordL)).addGap(22, 22, 22).addComponent(this.loginOkBtn, GroupLayout.PREFERRED_SIZE, 23, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(this.progressBar, GroupLayout.PREFERRED_SIZE, 10, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 21, Short.MAX_VALUE).addComponent(this.loginMsgLbl).addContainerGap()));
        GroupLayout layout = new GroupLayout(this.getContentPane());
        this.getContentPane().setLayout(layout);
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addContainerGap().addComponent(this.loginPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addContainerGap()));
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addContainerGap().addComponent(this.loginPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addContainerGap()));
        this.pack();
    }

    /**
     * Pressing Enter in the password field runs the same checks and submission as the OK button.
     */
    private void loginPasswordTxtActionPerformed(ActionEvent evt) {
        this.loginOkBtnActionPerformed(evt);
    }

    /**
     * Clears the previous error and replaces any red error border with a plain etched one, so the
     * field looks normal again once the user returns to it.
     */
    private void loginPasswordTxtFocusGained(FocusEvent evt) {
        this.loginMsgLbl.setText(" ");
        this.loginPasswordTxt.setBorder(BorderFactory.createEtchedBorder());
    }

    private void loginUsernameTxtFocusGained(FocusEvent evt) {
        this.loginMsgLbl.setText(" ");
        this.loginUsernameTxt.setBorder(BorderFactory.createEtchedBorder());
    }

    /**
     * Only the username is trimmed, so a password made only of spaces passes. Each check returns
     * early, so only the first problem found is shown and no Task starts.
     */
    private void loginOkBtnActionPerformed(ActionEvent evt) {
        this.loginMsgLbl.setText(" ");
        if (this.loginUsernameTxt.getText().trim().length() == 0) {
            this.loginMsgLbl.setText(ResourceBundle.getBundle("cl/sst/qcm/client/internacionalization").getString("loginUsernameEmpty"));
            this.loginUsernameTxt.setBorder(BorderFactory.createEtchedBorder(new Color(255, 102, 102), null));
            return;
        }
        if (this.loginPasswordTxt.getPassword().length == 0) {
            this.loginMsgLbl.setText(ResourceBundle.getBundle("cl/sst/qcm/client/internacionalization").getString("loginPasswordEmpty"));
            this.loginPasswordTxt.setBorder(BorderFactory.createEtchedBorder(new Color(255, 102, 102), null));
            return;
        }
        // A new Task is needed for each attempt because a SwingWorker runs only once. The Task
        // constructor disables the OK button, which stops a second request from starting while one
        // is running.
        this.task = new Task();
        this.task.execute();
    }

    private void formWindowClosing(WindowEvent evt) {
        this.log.info("Cierra Ventana Login ");
    }

    public static void main(String[] args) {
        EventQueue.invokeLater(new Runnable() {
            @Override
            public void run() {
                new LoginDialog(new JFrame(), true).setVisible(true);
            }
        });
    }

    public boolean isValidLogin() {
        return this.valid;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    /**
     * Its constructor runs on the caller's thread before execute and locks the form. It also sets
     * "loginUsernamePasswordNOK" as the fallback message for any failure that validar does not
     * name more precisely.
     */
    class Task
    extends SwingWorker<Document, Void> {
        Task() {
            LoginDialog.this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            LoginDialog.this.loginOkBtn.setEnabled(false);
            LoginDialog.this.progressBar.setVisible(true);
            LoginDialog.this.loginUsernameTxt.setEnabled(false);
            LoginDialog.this.loginPasswordTxt.setEnabled(false);
            // Blocks closing the dialog while the request is in flight. done restores
            // DISPOSE_ON_CLOSE.
            LoginDialog.this.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
            LoginDialog.this.msgError = "loginUsernamePasswordNOK";
        }

        /**
         * Runs on a worker thread. validar reads the username and password fields from that
         * thread.
         */
        @Override
        public Document doInBackground() {
            return LoginDialog.this.validar();
        }

        /**
         * Runs on the event thread after doInBackground finishes. It always unlocks the form
         * first, so the user can try again whatever the outcome.
         */
        @Override
        public void done() {
            Toolkit.getDefaultToolkit().beep();
            LoginDialog.this.loginUsernameTxt.setEnabled(true);
            LoginDialog.this.loginPasswordTxt.setEnabled(true);
            LoginDialog.this.progressBar.setVisible(false);
            LoginDialog.this.loginOkBtn.setEnabled(true);
            LoginDialog.this.setCursor(null);
            LoginDialog.this.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
            Xml2Vo xml2vo = new Xml2Vo();
            Document d = null;
            // The fallback is either the Task default or the more specific key validar set. For
            // example, after a socket timeout validar returns null and sets "SystemTimeOut"; if
            // parsing the null Document then throws, the outer catch keeps that key.
            String message = LoginDialog.this.msgError;
            try {
                d = this.get();
                UserVO user = xml2vo.userVo(d);
                if (user.isValid()) {
                    // An executive value of 0 rejects the login even when the credentials are
                    // correct.
                    if (user.getExecutive() == 0) {
                        if (LoginDialog.this.log.isDebugEnabled()) {
                            LoginDialog.this.log.log(Level.DEBUG, " Sistema indica que usuario no es ejecutiva ");
                        }
                        message = "loginUsernameNotExecutive";
                        LoginDialog.this.valid = false;
                    } else if (user.getCodeLoginModule().equalsIgnoreCase("000")) {
                        if (LoginDialog.this.log.isDebugEnabled()) {
                            LoginDialog.this.log.log(Level.DEBUG, " Usuario es valido y no se encuentra logeado desde otro PC ");
                        }
                        LoginDialog.this.valid = true;
                        LoginDialog.this.executive = user;
                    } else {
                        LoginDialog.this.valid = false;
                        if (user.getCodeLoginModule().equalsIgnoreCase("001")) {
                            if (LoginDialog.this.log.isDebugEnabled()) {
                                LoginDialog.this.log.log(Level.DEBUG, " Usuario es valido, pero se encuentra logeado desde otro PC ");
                            }
                            message = "loginUsernameInOtherModule";
                        } else if (user.getCodeLoginModule().equalsIgnoreCase("002")) {
                            if (LoginDialog.this.log.isDebugEnabled()) {
                                LoginDialog.this.log.log(Level.DEBUG, " Usuario es valido, pero PC no se encuentra configurado como Modulo de la Sucursal ");
                            }
                            message = "loginUsernameModuleNotConfig";
                        } else {
                            if (LoginDialog.this.log.isDebugEnabled()) {
                                LoginDialog.this.log.log(Level.DEBUG, " Usuario o clave no valido o servidor de sucursal no responde ");
                            }
                            message = "userNoExist";
                        }
                    }
                } else {
                    // A rejected user is told apart by the username in the response. If it is
                    // non-empty, the password is marked wrong; if it is empty, or reading it
                    // throws, the username is marked wrong. Only the matching field gets the red
                    // border.
                    try {
                        if (user != null && user.getUsername().trim().length() != 0) {
                            if (LoginDialog.this.log.isDebugEnabled()) {
                                LoginDialog.this.log.debug(" Contrasena no es valido ");
                            }
                            message = "loginPasswordNOK";
                            LoginDialog.this.loginPasswordTxt.setBorder(BorderFactory.createEtchedBorder(new Color(255, 102, 102), null));
                        } else {
                            if (LoginDialog.this.log.isDebugEnabled()) {
                                LoginDialog.this.log.debug(" Usuario no es valido ");
                            }
                            message = "loginUsernameNOK";
                            LoginDialog.this.loginUsernameTxt.setBorder(BorderFactory.createEtchedBorder(new Color(255, 102, 102), null));
                        }
                    }
                    catch (Exception exc) {
                        if (LoginDialog.this.log.isDebugEnabled()) {
                            LoginDialog.this.log.debug(" Usuario no es valido ", exc);
                        }
                        message = "loginUsernameNOK";
                        LoginDialog.this.loginUsernameTxt.setBorder(BorderFactory.createEtchedBorder(new Color(255, 102, 102), null));
                    }
                    LoginDialog.this.valid = false;
                }
            }
            catch (Exception e) {
                // Any failure to get or read the response, including an exception thrown by get(),
                // leaves message at the fallback key from msgError.
                LoginDialog.this.log.error(" Problema al leer respuesta ", e);
                LoginDialog.this.valid = false;
            }
            // On failure the dialog stays open with the message shown. Only a successful login
            // reaches viewResult.
            if (!LoginDialog.this.valid) {
                LoginDialog.this.loginMsgLbl.setText(ResourceBundle.getBundle("cl/sst/qcm/client/internacionalization").getString(message));
                return;
            }
            LoginDialog.this.viewResult();
        }
    }

    /**
     * By the time done calls this, the worker has already finished, so cancel(true) has no effect;
     * the reference is then dropped. Hiding the dialog lets a modal setVisible(true) call return
     * to its caller.
     */
    private void viewResult() {
        this.task.cancel(true);
        this.task = null;
        if (this.valid) {
            this.setVisible(false);
        }
    }

    /**
     * Returns the server's Document, or null on any failure. On failure it sets msgError:
     * "SystemTimeOut" for a socket timeout, "SystemNoConnect" for a refused connection, and
     * "SystemProblem" for anything else. The outer catch also covers Errors.
     */
    private Document validar() {
        String pass;
        char[] input;
        Document d = null;
        try {
            try {
                if (this.log.isDebugEnabled()) {
                    this.log.debug(" Inicializando validacion de Usuario");
                }
                Transacctions tx = new Transacctions();
                pass = "";
                // Builds a String from the password chars one at a time, e.g. {'a','b','c'}
                // becomes "abc", because login takes the password as a String.
                input = this.loginPasswordTxt.getPassword();
                for (int i = 0; i < input.length; ++i) {
                    pass = pass + input[i];
                }
                if (this.log.isDebugEnabled()) {
                    this.log.debug(" Validacion de usuario " + this.loginUsernameTxt.getText());
                }
                // The username is sent exactly as typed, not trimmed, together with the password
                // and the MAC addresses from Functions.getMACs.
                d = tx.login(this.loginUsernameTxt.getText(), pass, this.fx.getMACs());
                try {
                    // The three values are read in order, each from the text of the first matching
                    // element. If one is missing or not an integer, the rest are skipped. For
                    // example, a missing autoCallSeg leaves autoCall updated but autoCallTimes
                    // unchanged. A null d also ends up in this catch.
                    this.recall.setAutoCall(Integer.parseInt(d.getElementsByTagName("autoCall").item(0).getFirstChild().getNodeValue()));
                    this.recall.setAutoCallSeg(Integer.parseInt(d.getElementsByTagName("autoCallSeg").item(0).getFirstChild().getNodeValue()));
                    this.recall.setAutoCallTimes(Integer.parseInt(d.getElementsByTagName("autoCallTimes").item(0).getFirstChild().getNodeValue()));
                }
                catch (Exception exception) {
                    // recall settings are optional in the response
                }
                return d;
            }
            catch (SocketTimeoutException e) {
                this.log.warn(" Timeout de conectividad con el servidor branch ", e);
                this.msgError = "SystemTimeOut";
                return d;
            }
            catch (ConnectException e) {
                this.log.warn(" No existe conectividad con el servidor branch ", e);
                this.msgError = "SystemNoConnect";
                return d;
            }
            catch (Exception e) {
                this.msgError = "SystemProblem";
                this.log.error(" Problema no determinado ", e);
                return d;
            }
        }
        catch (Throwable throwable) {
            this.log.error(" Problema no determinado ", throwable);
            this.msgError = "SystemProblem";
            return d;
        }
    }
}
