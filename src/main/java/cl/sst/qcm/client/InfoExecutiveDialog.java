/*
 * Shows a read-only profile of an executive user, fetched from the server without blocking the UI.
 * loadData sets the title, clears the error label, switches to a wait cursor and starts a
 * TaskInfoExecutive. That worker calls tx.infoExecutive on a background thread. Its done() runs on
 * the event thread and passes the resulting XML Document to respuestaInfoExecutive, which checks
 * the reply, converts the user node through Xml2Vo and fills the fields and the privileges list.
 * Every outcome, success or failure, ends by restoring the cursor.
 */
package cl.sst.qcm.client;

import cl.sst.qcm.utl.Xml2Vo;
import cl.sst.qcm.vo.FunctionVO;
import cl.sst.qcm.vo.UserVO;

import java.awt.Cursor;
import java.text.SimpleDateFormat;
import java.util.ResourceBundle;

import javax.swing.DefaultListModel;
import javax.swing.SwingWorker;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class InfoExecutiveDialog extends javax.swing.JDialog {

    /**
     * Server client used from the worker's background thread inside doInBackground.
     */
    private Transacctions tx = new Transacctions();
    /**
     * Turns the reply's user node into a UserVO.
     */
    private Xml2Vo xml2vo = new Xml2Vo();
    /**
     * Logger named after the runtime class.
     */
    private Logger log = Logger.getLogger(this.getClass().getName());

    /** Creates new form InfoExecutiveDialog */
    public InfoExecutiveDialog(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
        // Replaces the design-time "error" placeholder with a single space, so the label keeps its
        // row height and the layout does not jump when a message appears.
        error.setText(" ");
    }

    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        executivePanel = new javax.swing.JPanel();
        nameLbl = new javax.swing.JLabel();
        nameTxt = new javax.swing.JTextField();
        usernameLbl = new javax.swing.JLabel();
        usernameTxt = new javax.swing.JTextField();
        organizationLbl = new javax.swing.JLabel();
        organizationTxt = new javax.swing.JTextField();
        mailLbl = new javax.swing.JLabel();
        mailTxt = new javax.swing.JTextField();
        phoneLbl = new javax.swing.JLabel();
        phoneTxt = new javax.swing.JTextField();
        lastConnectionLbl = new javax.swing.JLabel();
        lastConnectionTxt = new javax.swing.JTextField();
        privilegesScroll = new javax.swing.JScrollPane();
        privilegesList = new javax.swing.JList();
        error = new javax.swing.JLabel();
        closeBtn = new javax.swing.JButton();

        // The window's close button disposes the dialog, while the OK button only hides it.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        java.util.ResourceBundle bundle = java.util.ResourceBundle.getBundle("cl/sst/qcm/client/internacionalization"); // NOI18N
        setTitle(bundle.getString("menuExecutive")); // NOI18N
        setAlwaysOnTop(true);
        setResizable(false);

        // Gray 11-point titled border around the detail fields.
        executivePanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, bundle.getString("infoExe.title"), javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(102, 102, 102))); // NOI18N

        nameLbl.setText(bundle.getString("ClientName")); // NOI18N
        usernameLbl.setText(bundle.getString("loginUsername")); // NOI18N
        organizationLbl.setText(bundle.getString("infoExe.organization")); // NOI18N
        mailLbl.setText(bundle.getString("infoExe.mail")); // NOI18N
        phoneLbl.setText(bundle.getString("infoExe.phone")); // NOI18N
        lastConnectionLbl.setText(bundle.getString("infoExe.lastConnection")); // NOI18N

        // Every detail field is display-only and centered.
        nameTxt.setEditable(false);
        nameTxt.setHorizontalAlignment(javax.swing.JTextField.CENTER);
        usernameTxt.setEditable(false);
        usernameTxt.setHorizontalAlignment(javax.swing.JTextField.CENTER);
        organizationTxt.setEditable(false);
        organizationTxt.setHorizontalAlignment(javax.swing.JTextField.CENTER);
        mailTxt.setEditable(false);
        mailTxt.setHorizontalAlignment(javax.swing.JTextField.CENTER);
        phoneTxt.setEditable(false);
        phoneTxt.setHorizontalAlignment(javax.swing.JTextField.CENTER);
        lastConnectionTxt.setEditable(false);
        lastConnectionTxt.setHorizontalAlignment(javax.swing.JTextField.CENTER);

        privilegesScroll.setBorder(javax.swing.BorderFactory.createTitledBorder(bundle.getString("infoExe.privileges"))); // NOI18N
        privilegesScroll.setViewportView(privilegesList);

        // Red, centered label used only for the SystemProblem message.
        error.setForeground(new java.awt.Color(255, 51, 51));
        error.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        // Overwritten with " " by the constructor and by loadData.
        error.setText("error"); // NOI18N

        // Despite its name, closeBtn shows the shared "buttonOk" text.
        closeBtn.setText(bundle.getString("buttonOk")); // NOI18N
        closeBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                closeBtnActionPerformed(evt);
            }
        });

        javax.swing.GroupLayout executivePanelLayout = new javax.swing.GroupLayout(executivePanel);
        executivePanel.setLayout(executivePanelLayout);
        executivePanelLayout.setHorizontalGroup(
            executivePanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(executivePanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(executivePanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(nameLbl)
                    .addComponent(usernameLbl)
                    .addComponent(organizationLbl)
                    .addComponent(mailLbl)
                    .addComponent(phoneLbl)
                    .addComponent(lastConnectionLbl))
                .addGap(18, 18, 18)
                .addGroup(executivePanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(nameTxt, javax.swing.GroupLayout.DEFAULT_SIZE, 280, Short.MAX_VALUE)
                    .addComponent(usernameTxt)
                    .addComponent(organizationTxt)
                    .addComponent(mailTxt)
                    .addComponent(phoneTxt)
                    .addComponent(lastConnectionTxt))
                .addContainerGap())
        );
        executivePanelLayout.setVerticalGroup(
            executivePanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(executivePanelLayout.createSequentialGroup()
                .addGroup(executivePanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(nameLbl)
                    .addComponent(nameTxt, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(executivePanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(usernameLbl)
                    .addComponent(usernameTxt, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(executivePanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(organizationLbl)
                    .addComponent(organizationTxt, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(executivePanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(mailLbl)
                    .addComponent(mailTxt, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(executivePanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(phoneLbl)
                    .addComponent(phoneTxt, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(executivePanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(lastConnectionLbl)
                    .addComponent(lastConnectionTxt, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addContainerGap())
        );

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // Trailing alignment pins the fixed 120 px close button to the right edge, while the other
        // components stretch to full width.
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                    .addComponent(executivePanel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(privilegesScroll)
                    .addComponent(error, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(closeBtn, javax.swing.GroupLayout.PREFERRED_SIZE, 120, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addContainerGap())
        );
        // Stacks details, privileges, error and button; the privileges list is held at 120 px high
        // and scrolls beyond that.
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(executivePanel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(privilegesScroll, javax.swing.GroupLayout.PREFERRED_SIZE, 120, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(error)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(closeBtn)
                .addContainerGap())
        );

        pack();
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Only hides, so the same instance can be shown again after another loadData.
     */
    private void closeBtnActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_closeBtnActionPerformed
        setVisible(false);
    }//GEN-LAST:event_closeBtnActionPerformed

    /**
     * Pide al servidor los datos de la ejecutiva y los despliega
     * @param executive Ejecutiva conectada
     */
    public void loadData(UserVO executive) {
        // Appends the name directly to the bundle text with no separator, so any spacing must come
        // from the bundle value.
        setTitle(ResourceBundle.getBundle("cl/sst/qcm/client/internacionalization").getString("menuExecutive") + executive.getName());
        // Clears any message left by an earlier load.
        error.setText(" ");
        // The wait cursor stays until the finally block in respuestaInfoExecutive resets it.
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        // Creates a new worker on every call because a SwingWorker runs only once.
        new TaskInfoExecutive(executive.getUsername()).execute();
    }

    /**
     * Runs on the event thread, called from done(). It fails when there is no user element, or
     * when a code element is present and is not "000" (compared ignoring case). A reply with a
     * user but no code is accepted. For example, code "000" plus a user fills the form, while code
     * "100" shows SystemProblem. Only the first code and the first user element are read.
     */
    private void respuestaInfoExecutive(Document d) {
        try {
            Node code = d.getElementsByTagName("code").item(0);
            Node user = d.getElementsByTagName("user").item(0);
            if (user == null || (code != null && !code.getTextContent().equalsIgnoreCase("000"))) {
                if (log.isDebugEnabled()) log.debug("Informacion de ejecutiva no disponible");
                error.setText(ResourceBundle.getBundle("cl/sst/qcm/client/internacionalization").getString("SystemProblem"));
                // The return still passes through finally, so the cursor is restored on this path
                // too.
                return;
            }
            UserVO u = xml2vo.userVo(user);
            nameTxt.setText(u.getName());
            usernameTxt.setText(u.getUsername());
            organizationTxt.setText(u.getOgnName());
            mailTxt.setText(u.getMail());
            phoneTxt.setText(u.getPhone());
            // A missing last connection shows as blank; otherwise it is shown as day-month-year
            // with 24-hour hours and minutes.
            lastConnectionTxt.setText(u.getLastConnection() == null ? "" : new SimpleDateFormat("dd-MM-yyyy HH:mm").format(u.getLastConnection().getTime()));
            // A new model replaces the previous list on each load; entries follow the iteration
            // order of the Privileges map's values.
            DefaultListModel listModel = new DefaultListModel();
            for (FunctionVO f : u.Privileges.values()) {
                listModel.addElement(f.getDescription());
            }
            privilegesList.setModel(listModel);
        } catch (Exception e) {
            log.error("Problemas al desplegar informacion de ejecutiva", e);
            error.setText(ResourceBundle.getBundle("cl/sst/qcm/client/internacionalization").getString("SystemProblem"));
        } finally {
            // Null makes the dialog inherit its parent's cursor again, undoing the wait cursor on
            // every path.
            setCursor(null);
        }
    }

    /**
     * Inner worker that reads the outer tx in doInBackground and calls back into the dialog in
     * done.
     */
    class TaskInfoExecutive extends SwingWorker<Document, Void> {
        String username;

        /**
         * Captures the username at construction; the network call uses this value.
         */
        public TaskInfoExecutive(String username) {
            this.username = username;
        }

        @Override
        protected Document doInBackground() throws Exception {
            return tx.infoExecutive(username);
        }

        @Override
        public void done() {
            try {
                // get() wraps a background failure in an ExecutionException.
                respuestaInfoExecutive(get());
            } catch (Exception e) {
                log.error("Problemas en llamada a infoExecutive", e);
                // Passing null sends the failure through the same handler, which shows the
                // system-problem message and restores the cursor.
                respuestaInfoExecutive(null);
            }
        }
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton closeBtn;
    private javax.swing.JLabel error;
    private javax.swing.JPanel executivePanel;
    private javax.swing.JLabel lastConnectionLbl;
    private javax.swing.JTextField lastConnectionTxt;
    private javax.swing.JLabel mailLbl;
    private javax.swing.JTextField mailTxt;
    private javax.swing.JLabel nameLbl;
    private javax.swing.JTextField nameTxt;
    private javax.swing.JLabel organizationLbl;
    private javax.swing.JTextField organizationTxt;
    private javax.swing.JLabel phoneLbl;
    private javax.swing.JTextField phoneTxt;
    /**
     * Raw JList filled with description strings from respuestaInfoExecutive.
     */
    private javax.swing.JList privilegesList;
    private javax.swing.JScrollPane privilegesScroll;
    private javax.swing.JLabel usernameLbl;
    private javax.swing.JTextField usernameTxt;
    // End of variables declaration//GEN-END:variables
}
