/*
 * Swing dialog that identifies the patient tied to an attention ticket, can look up or create that
 * patient on the branch server, and books the patient with a chosen professional. The caller sets
 * attention, config and medicosList, then calls load(), which paints the ticket, ID and names from
 * the attention and fills the professional combo in list order. The find button runs TaskCustomer
 * and the OK button runs TaskMeeting; each is a SwingWorker that calls QMSWs off the event thread
 * and updates the form in done(). The fields nuevoCliente and idCliente carry state between the
 * key listener, mostrarCliente and both workers. success and clientId report the outcome once the
 * dialog is hidden.
 */
package cl.sst.qcm.client;

import cl.sst.qcm.utl.Configuration;
import cl.sst.qcm.utl.Functions;
import cl.sst.qcm.utl.QMSWs;
import cl.sst.qcm.utl.UpcaseFilter;
import cl.sst.qcm.vo.AttentionVO;
import cl.sst.qcm.vo.UserVO;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.SwingWorker;
import javax.swing.text.AbstractDocument;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * Identifica al paciente y lo agenda con un profesional (ambulatorio)
 */
public class MeetingDialog extends javax.swing.JDialog {

    private Logger log = Logger.getLogger(this.getClass().getName());
    /**
     * Shared helper instance used here for RUT validation, the branch server address and the
     * station MAC list.
     */
    private Functions fx = new Functions();
    /**
     * Professionals offered in cmbMedico. load() adds their names in this order, so a combo index
     * maps straight back to an entry here when OK builds TaskMeeting.
     */
    public List<UserVO> medicosList = new ArrayList<UserVO>();
    /**
     * Ticket being handled. pintarCliente reads its ticket, client ID and client info, and
     * TaskMeeting sends its ticket and ticket time, so it must be set before load().
     */
    public AttentionVO attention;
    public UserVO executive;
    /**
     * Read for ambulatoryIdType and ambulatoryCreateCustumer; it must be set before load().
     */
    public Configuration config;
    /**
     * Set true only by TaskMeeting after the server confirms the booking; cancel sets it back to
     * false.
     */
    private boolean success = false;
    /**
     * True while the shown names are incomplete and configuration allows creating customers. It
     * switches the find button into create mode and keeps OK disabled.
     */
    private boolean nuevoCliente = false;
    /**
     * ID text that the shown names belong to. When txtId differs from it after a key release, the
     * names are cleared.
     */
    private String idCliente = "";

    /**
     * Set to type + " # " + ID after a successful booking, the same shape that pintarCliente
     * splits out of attention.getClientId().
     */
    public String clientId = "";

    /**
     * Builds the components and installs one shared UpcaseFilter on the three name fields and the
     * ID field, so typed or pasted text is upper-cased. A failure here is only logged.
     */
    public MeetingDialog(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
        try {
            UpcaseFilter caseFilter = new UpcaseFilter();
            ((AbstractDocument) txtNames.getDocument()).setDocumentFilter(caseFilter);
            ((AbstractDocument) txtApMat.getDocument()).setDocumentFilter(caseFilter);
            ((AbstractDocument) txtApPat.getDocument()).setDocumentFilter(caseFilter);
            ((AbstractDocument) txtId.getDocument()).setDocumentFilter(caseFilter);
        } catch (Exception e) {
            log.error("Problema en carga", e);
        }
    }

    /**
     * Repaints the client from attention, then refills the professional combo.
     */
    public void load() {
        pintarCliente();
        // Clearing first keeps repeated load() calls from stacking duplicate professionals, which
        // would also break the index mapping to medicosList.
        cmbMedico.removeAllItems();
        for (UserVO med : medicosList) {
            cmbMedico.addItem(med.getName());
        }
        // No professional is preselected, so OK refuses to proceed until the user picks one.
        cmbMedico.setSelectedIndex(-1);
        // Clears the "Error" placeholder text that initComponents puts in the label.
        lblError.setText("");
    }

    /**
     * Fills the form from attention; any exception, such as a null attention or config, is logged
     * and leaves the form partly filled.
     */
    public void pintarCliente() {
        try {
            txtTicket.setText(attention.getTicket());
            String tipo = config.getValue("config", "ambulatoryIdType");
            txtId.setText("");
            try {
                // getClientId is read as "TYPE # NUMBER". For example, "Rut # 11.111.111-1"
                // selects Rut and shows 111111111, while "Otro # 0" selects Otro with an empty ID.
                // A missing separator (no id[1]) or a null client ID throws, and the empty catch
                // leaves the ID blank with the configured type.
                String[] id = attention.getClientId().split(" # ");
                if (id[0].trim().length() > 0) {
                    tipo = id[0].trim();
                }
                txtId.setText(id[1].trim().compareTo("0") == 0 ? "" : id[1].replace(".", "").replace("-", ""));
            } catch (Exception e) {
            }
            // Recorded after the ID is set, so the key listener does not wipe names that belong to
            // this ID.
            idCliente = txtId.getText();
            // Type match ignores case. If no item matches, the combo keeps its previous selection.
            for (int i = 0; i < cmbId.getItemCount(); i++) {
                if (String.valueOf(cmbId.getItemAt(i)).equalsIgnoreCase(tipo)) {
                    cmbId.setSelectedIndex(i);
                }
            }
            nuevoCliente = false;
            // An empty ID offers a search; a known ID offers a refresh of the stored data.
            btnFind.setText(txtId.getText().length() == 0 ? "Buscar" : "Actualizar");
            String clientInfo = attention.getClientInfo();
            // clientInfo is a KEY=VALUE;KEY=VALUE string. When it carries NAMESAPPAT, its CALLBY
            // value is the call-by text; otherwise the attention's plain client name is used.
            txtNames.setText(Functions.getParamValue("NAMES", clientInfo));
            txtApPat.setText(Functions.getParamValue("NAMESAPPAT", clientInfo));
            txtApMat.setText(Functions.getParamValue("NAMESAPMAT", clientInfo));
            txtCallBy.setText(Functions.existParamName("NAMESAPPAT", clientInfo) ? Functions.getParamValue("CALLBY", clientInfo) : attention.getClientName());
            // Passing false decides editability and create mode without forcing the "Actualizar"
            // label.
            mostrarCliente(false);
        } catch (Exception e) {
            log.error("No puede cargar cliente");
        }
    }

    // datos completos: solo lectura; si no, editables y, segun configuracion, se ofrece crear el cliente
    private void mostrarCliente(boolean buscado) {
        // More than two characters of first name counts as complete. For example, "ANA" locks the
        // fields, while "AL" leaves them editable.
        boolean completo = txtNames.getText().trim().length() > 2;
        txtNames.setEditable(!completo);
        txtApPat.setEditable(!completo);
        txtApMat.setEditable(!completo);
        txtCallBy.setEditable(!completo);
        String createCustomer = config.getValue("config", "ambulatoryCreateCustumer");
        // Create mode needs incomplete names plus ambulatoryCreateCustumer set to true or yes in
        // any case, or exactly 1. In every other case nuevoCliente is false and OK is enabled.
        nuevoCliente = !completo && (createCustomer.equalsIgnoreCase("true") || createCustomer.equalsIgnoreCase("yes") || createCustomer.equals("1"));
        if (nuevoCliente) {
            btnFind.setText("Crear cliente");
        } else if (buscado) {
            btnFind.setText("Actualizar");
        }
        btnOk.setEnabled(!nuevoCliente);
    }

    /**
     * Builds and lays out the components. Labels come from the internacionalization bundle,
     * closing the window disposes it, and the dialog stays on top and cannot be resized.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jPanel1 = new javax.swing.JPanel();
        jLabel8 = new javax.swing.JLabel();
        txtTicket = new javax.swing.JTextField();
        cmbId = new javax.swing.JComboBox<>();
        txtId = new javax.swing.JTextField();
        btnFind = new javax.swing.JButton();
        jLabel2 = new javax.swing.JLabel();
        txtNames = new javax.swing.JTextField();
        jLabel3 = new javax.swing.JLabel();
        txtApPat = new javax.swing.JTextField();
        jLabel4 = new javax.swing.JLabel();
        txtApMat = new javax.swing.JTextField();
        jLabel9 = new javax.swing.JLabel();
        txtCallBy = new javax.swing.JTextField();
        jLabel1 = new javax.swing.JLabel();
        cmbMedico = new javax.swing.JComboBox<>();
        btnCancel = new javax.swing.JButton();
        lblError = new javax.swing.JLabel();
        btnOk = new javax.swing.JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        java.util.ResourceBundle bundle = java.util.ResourceBundle.getBundle("cl/sst/qcm/client/internacionalization"); // NOI18N
        setTitle(bundle.getString("meeting.title")); // NOI18N
        setAlwaysOnTop(true);
        setResizable(false);

        jPanel1.setBorder(javax.swing.BorderFactory.createTitledBorder(bundle.getString("infoTitle"))); // NOI18N

        jLabel8.setText(bundle.getString("ClientTicket")); // NOI18N

        txtTicket.setEditable(false);

        cmbId.setFont(new java.awt.Font("Tahoma", 0, 10)); // NOI18N
        // Fixed ID types; pintarCliente matches them by text ignoring case, and validaForm checks
        // the check digit only for Rut.
        cmbId.setModel(new javax.swing.DefaultComboBoxModel<>(new String[] { "Rut", "Pasaporte", "Dni", "Otro" }));

        // Runs after each key release in the ID field, including keys that change nothing.
        txtId.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyReleased(java.awt.event.KeyEvent evt) {
                txtIdKeyReleased(evt);
            }
        });

        btnFind.setText("Buscar");
        btnFind.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnFindActionPerformed(evt);
            }
        });

        jLabel2.setText(bundle.getString("ClientName")); // NOI18N

        jLabel3.setText(bundle.getString("ClientNamePat")); // NOI18N

        jLabel4.setText(bundle.getString("ClientNameMat")); // NOI18N

        jLabel9.setText("Llamado como");

        jLabel1.setText(bundle.getString("meeting.doctor")); // NOI18N

        javax.swing.GroupLayout jPanel1Layout = new javax.swing.GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jLabel8)
                    .addComponent(jLabel2)
                    .addComponent(jLabel3)
                    .addComponent(jLabel9)
                    .addComponent(jLabel1))
                .addGap(18, 18, 18)
                .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addComponent(txtTicket, javax.swing.GroupLayout.PREFERRED_SIZE, 74, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(cmbId, javax.swing.GroupLayout.PREFERRED_SIZE, 93, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(txtId, javax.swing.GroupLayout.DEFAULT_SIZE, 140, Short.MAX_VALUE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(btnFind))
                    .addComponent(txtNames)
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addComponent(txtApPat, javax.swing.GroupLayout.PREFERRED_SIZE, 150, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(jLabel4)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(txtApMat, javax.swing.GroupLayout.PREFERRED_SIZE, 150, javax.swing.GroupLayout.PREFERRED_SIZE))
                    .addComponent(txtCallBy)
                    .addComponent(cmbMedico, 0, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel8)
                    .addComponent(txtTicket, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(cmbId, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(txtId, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(btnFind))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel2)
                    .addComponent(txtNames, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel3)
                    .addComponent(txtApPat, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel4)
                    .addComponent(txtApMat, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel9)
                    .addComponent(txtCallBy, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addGap(18, 18, 18)
                .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel1)
                    .addComponent(cmbMedico, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addContainerGap())
        );

        btnCancel.setText(bundle.getString("buttonCancel")); // NOI18N
        btnCancel.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnCancelActionPerformed(evt);
            }
        });

        lblError.setForeground(new java.awt.Color(204, 0, 0));
        lblError.setText("Error");

        btnOk.setText(bundle.getString("buttonOk")); // NOI18N
        btnOk.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnOkActionPerformed(evt);
            }
        });

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jPanel1, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(btnCancel)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(lblError, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(btnOk)))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jPanel1, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(btnCancel)
                    .addComponent(btnOk)
                    .addComponent(lblError))
                .addContainerGap())
        );

        pack();
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Validation runs only in create mode, because a plain search needs just the ID. All three
     * buttons stay disabled until TaskCustomer.done re-enables them, so a second request cannot
     * start while one is running.
     */
    private void btnFindActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnFindActionPerformed
        if (nuevoCliente && !validaForm()) {
            return;
        }
        btnFind.setEnabled(false);
        btnCancel.setEnabled(false);
        btnOk.setEnabled(false);
        new TaskCustomer(nuevoCliente, String.valueOf(cmbId.getSelectedItem())).execute();
    }//GEN-LAST:event_btnFindActionPerformed

    /**
     * Compares the whole ID text with idCliente. Any edit that makes them differ wipes the names
     * and leaves create mode, so names never stay attached to a different ID; typing the original
     * ID back does not restore them.
     */
    private void txtIdKeyReleased(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_txtIdKeyReleased
        if (idCliente.compareTo(txtId.getText()) != 0) {
            txtNames.setText("");
            txtApPat.setText("");
            txtApMat.setText("");
            txtCallBy.setText("");
            nuevoCliente = false;
            btnFind.setText("Buscar");
        }
    }//GEN-LAST:event_txtIdKeyReleased

    /**
     * Requires a valid form and a chosen professional. The selected index picks the matching
     * medicosList entry because load() filled both in the same order. Buttons stay disabled and
     * the wait cursor shows until TaskMeeting.done.
     */
    private void btnOkActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnOkActionPerformed
        if (!validaForm()) {
            return;
        }
        if (cmbMedico.getSelectedIndex() == -1) {
            lblError.setText(ResourceBundle.getBundle("cl/sst/qcm/client/internacionalization").getString("meeting.doctorRequired"));
            return;
        }
        btnFind.setEnabled(false);
        btnCancel.setEnabled(false);
        btnOk.setEnabled(false);
        setCursor(java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.WAIT_CURSOR));
        new TaskMeeting(medicosList.get(cmbMedico.getSelectedIndex()).getUsername()).execute();
    }//GEN-LAST:event_btnOkActionPerformed

    /**
     * Hides the dialog without disposing it, and records that no booking was made.
     */
    private void btnCancelActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnCancelActionPerformed
        setSuccess(false);
        setVisible(false);
    }//GEN-LAST:event_btnCancelActionPerformed

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    /**
     * Checks in order and stops at the first failure, writing its message to lblError. The ID must
     * have at least two characters, a Rut must pass the check digit, then the first name and both
     * surnames need at least two characters each. For example, an ID of "1" fails first even when
     * the names are empty.
     */
    private boolean validaForm() {
        String tipo = String.valueOf(cmbId.getSelectedItem());
        if (txtId.getText().trim().length() < 2) {
            lblError.setText("Debe ingresar identificador");
            return false;
        }
        if (tipo.equalsIgnoreCase("rut") && !fx.isRut(txtId.getText().trim())) {
            lblError.setText("El rut ingresado no es valido");
            // Marks the ID field with a reddish border after a failed RUT check.
            txtId.setBorder(BorderFactory.createEtchedBorder(new Color(255, 102, 102), null));
            return false;
        }
        if (txtNames.getText().trim().length() < 2) {
            lblError.setText("Debe ingresar nombre");
            return false;
        }
        if (txtApPat.getText().trim().length() < 2) {
            lblError.setText("Debe ingresar apellido paterno");
            return false;
        }
        if (txtApMat.getText().trim().length() < 2) {
            lblError.setText("Debe ingresar apellido materno");
            return false;
        }
        return true;
    }

    /**
     * The constructor runs on the event thread and captures the ID, the type and the upper-cased
     * names there, so doInBackground reads no Swing components.
     */
    class TaskCustomer extends SwingWorker<Document, Void> {
        // busca el cliente o, si crear, lo crea

        private boolean crear;
        private String tipo, id, names, apPat, apMat;

        public TaskCustomer(boolean crear, String tipo) {
            this.crear = crear;
            this.tipo = tipo;
            id = txtId.getText();
            names = txtNames.getText().toUpperCase();
            apPat = txtApPat.getText().toUpperCase();
            apMat = txtApMat.getText().toUpperCase();
        }

        @Override
        protected Document doInBackground() throws Exception {
            // A QMSWs instance is built per request against the branch server address from the
            // ini, and the station MAC list from getMACs goes with both calls.
            QMSWs qmsWs = new QMSWs(fx.getServerQMS(), 5000, 10000);
            if (crear) {
                return qmsWs.addCustomer(id, tipo, fx.getMACs(), names, apPat, apMat);
            }
            return qmsWs.getCustomer(id, tipo, fx.getMACs());
        }

        @Override
        public void done() {
            // get() rethrows any failure from doInBackground into the catch below. A reply without
            // a <return> element also ends there, through the null item.
            try {
                String clientInfo = "";
                String codigo = "";
                // Walks the children of the first <return>: <info> holds KEY=VALUE client data,
                // and <codigo> becomes the call-by text.
                NodeList registros = get().getElementsByTagName("return").item(0).getChildNodes();
                for (int i = 0; i < registros.getLength(); i++) {
                    if (registros.item(i).getNodeName().compareTo("info") == 0) {
                        clientInfo = registros.item(i).getTextContent();
                    } else if (registros.item(i).getNodeName().compareTo("codigo") == 0) {
                        codigo = registros.item(i).getTextContent();
                    }
                }
                // The form is updated only when info contains NAMESAPPAT; otherwise the fields
                // stay unchanged and no message is shown.
                if (Functions.existParamName("NAMESAPPAT", clientInfo)) {
                    // In create mode, an empty NAMES value counts as a failed creation (REF1). The
                    // return still passes through finally, so the buttons come back.
                    if (crear && Functions.getParamValue("NAMES", clientInfo).trim().length() == 0) {
                        lblError.setText("No fue posible crear al paciente : REF1");
                        return;
                    }
                    // Adopting the searched ID keeps the key listener from clearing these names on
                    // the next key release.
                    idCliente = id;
                    txtNames.setText(Functions.getParamValue("NAMES", clientInfo).toUpperCase().trim());
                    txtApPat.setText(Functions.getParamValue("NAMESAPPAT", clientInfo).toUpperCase().trim());
                    txtApMat.setText(Functions.getParamValue("NAMESAPMAT", clientInfo).toUpperCase().trim());
                    txtCallBy.setText(codigo);
                    // Passing true recomputes create mode from the returned names and labels the
                    // button "Actualizar" when they are complete.
                    mostrarCliente(true);
                }
            } catch (Exception e) {
                log.error("TaskCustomer", e);
                // Failed searches are only logged, while failed creations also show REF2 to the
                // user.
                if (crear) {
                    lblError.setText("No fue posible crear al paciente : REF2");
                }
            } finally {
                btnFind.setEnabled(true);
                btnCancel.setEnabled(true);
                // OK comes back only outside create mode, following the nuevoCliente value that
                // mostrarCliente may just have changed.
                btnOk.setEnabled(!nuevoCliente);
            }
        }
    }

    /**
     * The constructor snapshots the form on the event thread: the trimmed ID, the type text, the
     * full name joined with spaces, and an info string.
     */
    class TaskMeeting extends SwingWorker<Document, Void> {
        // agenda al paciente con el profesional; el servidor responde <return>000</return>

        private String id, tipo, nombre, medico, info;

        public TaskMeeting(String medico) {
            this.medico = medico;
            id = txtId.getText().trim();
            tipo = String.valueOf(cmbId.getSelectedItem());
            nombre = (txtNames.getText().trim() + " " + txtApPat.getText().trim() + " " + txtApMat.getText().trim()).trim();
            // Builds the same KEY=VALUE;... shape that pintarCliente reads back, for example
            // "NAMES=ANA;NAMESAPPAT=PEREZ;NAMESAPMAT=SOTO;CALLBY=ANA".
            info = "NAMES=" + txtNames.getText().trim() + ";NAMESAPPAT=" + txtApPat.getText().trim()
                    + ";NAMESAPMAT=" + txtApMat.getText().trim() + ";CALLBY=" + txtCallBy.getText().trim();
        }

        @Override
        protected Document doInBackground() throws Exception {
            QMSWs qmsWs = new QMSWs(fx.getServerQMS(), 5000, 10000);
            // Sends the chosen professional's username with the attention's ticket and ticket
            // time.
            return qmsWs.addMeet(id, nombre, attention.getTicket(), medico, attention.getTimeTicket(), info);
        }

        @Override
        public void done() {
            try {
                // Success needs the trimmed text of the first <return> to be exactly "000". Any
                // other code, or a missing element through the catch, shows task.saveFail.
                if ("000".equals(get().getElementsByTagName("return").item(0).getTextContent().trim())) {
                    // For example "Rut # 111111111", matching the "TYPE # NUMBER" format that
                    // pintarCliente parses.
                    clientId = tipo + " # " + id;
                    setSuccess(true);
                    // The return inside try still runs finally, which resets the cursor and
                    // re-enables the buttons on the now hidden dialog.
                    setVisible(false);
                    return;
                }
                lblError.setText(ResourceBundle.getBundle("cl/sst/qcm/client/internacionalization").getString("task.saveFail"));
            } catch (Exception e) {
                log.error("TaskMeeting", e);
                lblError.setText(ResourceBundle.getBundle("cl/sst/qcm/client/internacionalization").getString("task.saveFail"));
            } finally {
                setCursor(null);
                btnFind.setEnabled(true);
                btnCancel.setEnabled(true);
                btnOk.setEnabled(true);
            }
        }
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton btnCancel;
    private javax.swing.JButton btnFind;
    private javax.swing.JButton btnOk;
    private javax.swing.JComboBox<String> cmbId;
    private javax.swing.JComboBox<String> cmbMedico;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JLabel jLabel4;
    private javax.swing.JLabel jLabel8;
    private javax.swing.JLabel jLabel9;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JLabel lblError;
    private javax.swing.JTextField txtApMat;
    private javax.swing.JTextField txtApPat;
    private javax.swing.JTextField txtCallBy;
    private javax.swing.JTextField txtId;
    private javax.swing.JTextField txtNames;
    private javax.swing.JTextField txtTicket;
    // End of variables declaration//GEN-END:variables
}
