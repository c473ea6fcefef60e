/*
 * Lets the executive record a client's identity and the tasks for the current attention, and saves
 * them through tx.workflowSave. Callers set attention, executive and optionally config, then call
 * load. load resets state, fills the client fields from attention, collects task ids already
 * present in an optional workflow document, and starts TaskLoadCaps to fetch the selectable tasks
 * with those ids preselected. OK validates with validaForm, joins the chosen task ids and saves
 * them. On success it replaces attention with the saved one, works out the called-as name and
 * hides the dialog with success set. Cancel hides it with success false, and the caller reads
 * isSuccess and getCustomerCall afterward.
 */
package cl.sst.qcm.client;

import cl.sst.qcm.utl.Configuration;
import cl.sst.qcm.utl.Functions;
import cl.sst.qcm.utl.UpcaseFilter;
import cl.sst.qcm.utl.Xml2Vo;
import cl.sst.qcm.vo.AttentionVO;
import cl.sst.qcm.vo.TaskStatusVO;
import cl.sst.qcm.vo.UserVO;

import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.DefaultListModel;
import javax.swing.SwingWorker;
import javax.swing.text.AbstractDocument;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Registro manual de las tareas del paciente cuando el workflow no las entrega
 */
public class TaskDialog extends javax.swing.JDialog {

    private Logger log = Logger.getLogger(this.getClass().getName());
    private Transacctions tx = new Transacctions();
    private Xml2Vo xml2vo = new Xml2Vo();
    private Functions fx = new Functions();
    /**
     * Must be set before load, because pintarCliente reads its ticket, client id and client info.
     * A successful save replaces it with the attention parsed from the reply.
     */
    public AttentionVO attention;
    public UserVO executive;
    /**
     * Optional. When it is null, the default id type is "rut" and the surnames are not required.
     */
    public Configuration config;
    private boolean success = false;
    /**
     * The name the client was called by. Only a successful OK sets it; load and Cancel clear it.
     */
    private String customerCall = "";
    /**
     * Task ids kept in the same order as the lstTasks rows, so selected row i maps to
     * capIds.get(i).
     */
    private List<String> capIds = new ArrayList<String>();
    /**
     * Task ids taken from the workflow document given to load; TaskLoadCaps selects the rows whose
     * id is in this list.
     */
    private List<String> preSelected = new ArrayList<String>();

    public TaskDialog(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
        try {
            // One filter instance is shared by the four text fields. A failure while installing it
            // is only logged, and the dialog still opens.
            UpcaseFilter caseFilter = new UpcaseFilter();
            ((AbstractDocument) txtNames.getDocument()).setDocumentFilter(caseFilter);
            ((AbstractDocument) txtApMat.getDocument()).setDocumentFilter(caseFilter);
            ((AbstractDocument) txtApPat.getDocument()).setDocumentFilter(caseFilter);
            ((AbstractDocument) txtId.getDocument()).setDocumentFilter(caseFilter);
        } catch (Exception e) {
            log.error("Problema en carga", e);
        }
    }

    public void load(Document inteDoc) {
        // Result state is reset first so a reused dialog never reports an earlier success or
        // called-as name.
        setSuccess(false);
        customerCall = "";
        lblError.setText("");
        pintarCliente();
        // preSelected is cleared and refilled on the event thread before the worker starts, so
        // done sees only the ids for this load.
        preSelected.clear();
        try {
            // A null document means nothing is preselected. A document whose tasks cannot be read
            // makes attentionVo or the loop throw, which is logged as a warning and treated the
            // same way.
            if (inteDoc != null) {
                for (TaskStatusVO ts : xml2vo.attentionVo(inteDoc).getEstadoTareas()) {
                    preSelected.add(ts.getCapId());
                }
            }
        } catch (Exception e) {
            log.warn("Workflow sin tareas: " + e.getMessage());
        }
        // The task list fills asynchronously; until done runs, lstTasks keeps whatever rows it
        // held before.
        new TaskLoadCaps().execute();
    }

    public void pintarCliente() {
        // Fills the ticket, id type, id, names and called-as fields from attention, and is called
        // by load before the task list is fetched.
        try {
            txtTicket.setText(attention.getTicket());
            // The default type is "rut" without config, otherwise the frontOffice
            // workflow.key.type value. A non-blank type inside the client id overrides it.
            String tipo = (config == null) ? "rut" : config.getValue("frontOffice", "workflow.key.type");
            txtId.setText("");
            try {
                // The client id is read as type#number. "Pasaporte#12.345-6" gives type Pasaporte
                // and id 123456 once dots and dashes are removed, while a number of "0" leaves the
                // field empty. Without a '#', reading id[1] throws into the empty catch and the id
                // stays blank. A non-blank text before that point has already become the type by
                // then.
                String[] id = attention.getClientId().split("#");
                if (id[0].trim().length() > 0) {
                    tipo = id[0].trim();
                }
                txtId.setText(id[1].trim().compareTo("0") == 0 ? "" : id[1].trim().replace(".", "").replace("-", ""));
            } catch (Exception e) {
            }
            // The type is matched case-insensitively against the combo texts. When nothing
            // matches, the combo keeps its current selection.
            for (int i = 0; i < cmbId.getItemCount(); i++) {
                if (String.valueOf(cmbId.getItemAt(i)).equalsIgnoreCase(tipo)) {
                    cmbId.setSelectedIndex(i);
                }
            }
            String clientInfo = attention.getClientInfo();
            // Names come from parameters in the client info text. When CALLBY is empty, the
            // called-as field falls back to the attention's client name.
            String callBY = Functions.getParamValue("CALLBY", clientInfo);
            txtNames.setText(Functions.getParamValue("NAMES", clientInfo));
            txtApPat.setText(Functions.getParamValue("NAMESAPPAT", clientInfo));
            txtApMat.setText(Functions.getParamValue("NAMESAPMAT", clientInfo));
            txtCallBy.setText(callBY.length() > 0 ? callBY : attention.getClientName());
        } catch (Exception e) {
            // Any failure is logged without the exception and can leave the fields partly filled.
            log.error("No puede cargar cliente");
        }
    }

    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jPanel1 = new javax.swing.JPanel();
        jLabel8 = new javax.swing.JLabel();
        txtTicket = new javax.swing.JTextField();
        cmbId = new javax.swing.JComboBox<>();
        txtId = new javax.swing.JTextField();
        jLabel2 = new javax.swing.JLabel();
        txtNames = new javax.swing.JTextField();
        jLabel3 = new javax.swing.JLabel();
        txtApPat = new javax.swing.JTextField();
        jLabel4 = new javax.swing.JLabel();
        txtApMat = new javax.swing.JTextField();
        jLabel9 = new javax.swing.JLabel();
        txtCallBy = new javax.swing.JTextField();
        jPanel2 = new javax.swing.JPanel();
        jScrollPane1 = new javax.swing.JScrollPane();
        lstTasks = new javax.swing.JList<>();
        btnCancel = new javax.swing.JButton();
        lblError = new javax.swing.JLabel();
        btnOk = new javax.swing.JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        java.util.ResourceBundle bundle = java.util.ResourceBundle.getBundle("cl/sst/qcm/client/internacionalization"); // NOI18N
        setTitle(bundle.getString("task.title")); // NOI18N
        setAlwaysOnTop(true);
        setResizable(false);

        jPanel1.setBorder(javax.swing.BorderFactory.createTitledBorder(bundle.getString("infoTitle"))); // NOI18N

        jLabel8.setText(bundle.getString("ClientTicket")); // NOI18N

        txtTicket.setEditable(false);

        cmbId.setFont(new java.awt.Font("Tahoma", 0, 10)); // NOI18N
        // These texts are sent as the id type. pintarCliente selects by them, and "Rut" turns on
        // the rut check in validaForm.
        cmbId.setModel(new javax.swing.DefaultComboBoxModel<>(new String[] { "Rut", "Pasaporte", "Dni", "Otro" }));

        jLabel2.setText(bundle.getString("ClientName")); // NOI18N

        jLabel3.setText(bundle.getString("ClientNamePat")); // NOI18N

        jLabel4.setText(bundle.getString("ClientNameMat")); // NOI18N

        jLabel9.setText("Llamado como");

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
                    .addComponent(jLabel9))
                .addGap(18, 18, 18)
                .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addComponent(txtTicket, javax.swing.GroupLayout.PREFERRED_SIZE, 90, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(cmbId, javax.swing.GroupLayout.PREFERRED_SIZE, 93, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(txtId))
                    .addComponent(txtNames)
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addComponent(txtApPat, javax.swing.GroupLayout.PREFERRED_SIZE, 150, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(jLabel4)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(txtApMat, javax.swing.GroupLayout.PREFERRED_SIZE, 150, javax.swing.GroupLayout.PREFERRED_SIZE))
                    .addComponent(txtCallBy))
                .addContainerGap())
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel8)
                    .addComponent(txtTicket, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(cmbId, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(txtId, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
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
                .addContainerGap())
        );

        jPanel2.setBorder(javax.swing.BorderFactory.createTitledBorder(bundle.getString("task.tasks"))); // NOI18N
        jPanel2.setLayout(new java.awt.BorderLayout());

        // The list's preferred viewport is 300 by 120; more tasks than fit are reached by
        // scrolling.
        jScrollPane1.setPreferredSize(new java.awt.Dimension(300, 120));
        jScrollPane1.setViewportView(lstTasks);

        jPanel2.add(jScrollPane1, java.awt.BorderLayout.CENTER);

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
                    .addComponent(jPanel2, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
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
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jPanel2, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(btnCancel)
                    .addComponent(btnOk)
                    .addComponent(lblError))
                .addContainerGap())
        );

        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void btnOkActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnOkActionPerformed
        ResourceBundle bundle = ResourceBundle.getBundle("cl/sst/qcm/client/internacionalization");
        try {
            // Both buttons are disabled while the save runs in this handler. The finally block
            // re-enables them on every exit, including a failed validation.
            btnCancel.setEnabled(false);
            btnOk.setEnabled(false);
            if (!validaForm()) {
                return;
            }
            String codes = "";
            // The selected rows become a comma-separated id list in row order, so rows 0 and 2
            // with capIds a, b, c give "a,c".
            for (int i : lstTasks.getSelectedIndices()) {
                codes = codes + (codes.length() > 0 ? "," : "") + capIds.get(i);
            }
            String selectedId = String.valueOf(cmbId.getSelectedItem());
            try {
                // The untrimmed id text and the combo text are sent together with the ticket data,
                // the task list, the executive's username and both surnames.
                Document inteDoc = tx.workflowSave(txtId.getText(), selectedId, attention.getTimeTicket(), attention.getTicket(),
                        txtNames.getText(), codes, executive.getUsername(), fx.getMACs(), txtApPat.getText(), txtApMat.getText(), "");
                Node wfNode = inteDoc.getElementsByTagName("workflow").item(0);
                // The first workflow element in the reply carries an error attribute, and "true"
                // in any case is treated as a failed save. A missing element or attribute throws
                // and is caught below with the same message.
                if (wfNode.getAttributes().getNamedItem("error").getNodeValue().equalsIgnoreCase("true")) {
                    lblError.setText(bundle.getString("task.saveFail"));
                    log.warn("No puede crear WF, error en servidor QMS");
                    return;
                }
                // attention is replaced only after the error check passes, so a refused save
                // leaves the caller's attention as it was.
                attention = xml2vo.attentionVo(inteDoc);
            } catch (Exception e) {
                log.warn("No puede crear WF", e);
                lblError.setText(bundle.getString("task.saveFail"));
                return;
            }
            // The called-as name prefers CALLBY from the saved attention's client info and falls
            // back to the text typed in txtCallBy.
            customerCall = Functions.getParamValue("CALLBY", attention.getClientInfo()).trim();
            if (customerCall.length() == 0) {
                customerCall = txtCallBy.getText().trim();
            }
            // success is set before hiding, so a modal caller sees it as soon as its setVisible
            // call returns.
            setSuccess(true);
            setVisible(false);
        } finally {
            btnCancel.setEnabled(true);
            btnOk.setEnabled(true);
        }
    }//GEN-LAST:event_btnOkActionPerformed

    private void btnCancelActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnCancelActionPerformed
        // Cancel clears both results and only hides, so the instance can be reloaded with load.
        setSuccess(false);
        customerCall = "";
        setVisible(false);
    }//GEN-LAST:event_btnCancelActionPerformed

    private boolean validaForm() {
        // Surnames are required only when config exists and frontOffice workflow.fullName is
        // "true" in any case.
        boolean fullName = config != null && config.getValue("frontOffice", "workflow.fullName").equalsIgnoreCase("true");
        // Checks run in order and stop at the first failure: an id of at least two characters
        // after trimming, a valid rut when the type is Rut, a name of two or more characters, both
        // surnames when required, then at least one task. A one-letter id such as "A" therefore
        // fails first.
        if (txtId.getText().trim().length() < 2) {
            lblError.setText("Debe ingresar identificador");
            return false;
        }
        if (String.valueOf(cmbId.getSelectedItem()).equalsIgnoreCase("rut") && !fx.isRut(txtId.getText().trim())) {
            lblError.setText("El rut ingresado no es valido");
            return false;
        }
        if (txtNames.getText().trim().length() < 2) {
            lblError.setText("Debe ingresar nombre");
            return false;
        }
        if (fullName && txtApPat.getText().trim().length() < 2) {
            lblError.setText("Debe ingresar apellido paterno");
            return false;
        }
        if (fullName && txtApMat.getText().trim().length() < 2) {
            lblError.setText("Debe ingresar apellido materno");
            return false;
        }
        if (lstTasks.getSelectedIndices().length == 0) {
            lblError.setText(ResourceBundle.getBundle("cl/sst/qcm/client/internacionalization").getString("task.selectRequired"));
            return false;
        }
        return true;
    }

    public boolean isSuccess() {
        // Read by the caller after the dialog closes; it is true only after a save without error.
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getCustomerCall() {
        // Empty unless the last OK succeeded.
        return customerCall;
    }

    /**
     * Fetches the tasks the executive may assign and refills lstTasks and capIds on the event
     * thread. load starts one per call.
     */
    class TaskLoadCaps extends SwingWorker<Document, Void> {
        // capacidades (tareas) que el ejecutivo puede asignar

        @Override
        protected Document doInBackground() throws Exception {
            // Runs off the event thread, so executive must be set before load.
            return tx.capacities(executive.getUsername(), fx.getMACs());
        }

        @Override
        public void done() {
            try {
                // get() runs first, so when the call failed the old model and capIds stay as they
                // were and only SystemProblem is shown.
                NodeList caps = get().getElementsByTagName("cap");
                DefaultListModel<String> model = new DefaultListModel<>();
                // The new model is installed before it is filled, so each row exists by the time
                // addSelectionInterval selects it.
                lstTasks.setModel(model);
                capIds.clear();
                for (int i = 0; i < caps.getLength(); i++) {
                    // Each cap element adds its id attribute to capIds and its n attribute as the
                    // row text, keeping both at the same index i.
                    capIds.add(caps.item(i).getAttributes().getNamedItem("id").getNodeValue());
                    model.addElement(caps.item(i).getAttributes().getNamedItem("n").getNodeValue());
                    // Rows whose id was in the loaded workflow are added to the selection, so
                    // several rows can start selected.
                    if (preSelected.contains(capIds.get(i))) {
                        lstTasks.addSelectionInterval(i, i);
                    }
                }
            } catch (Exception e) {
                log.error("TaskLoadCaps", e);
                lblError.setText(ResourceBundle.getBundle("cl/sst/qcm/client/internacionalization").getString("SystemProblem"));
            }
        }
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton btnCancel;
    private javax.swing.JButton btnOk;
    private javax.swing.JComboBox<String> cmbId;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JLabel jLabel4;
    private javax.swing.JLabel jLabel8;
    private javax.swing.JLabel jLabel9;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JLabel lblError;
    private javax.swing.JList<String> lstTasks;
    private javax.swing.JTextField txtApMat;
    private javax.swing.JTextField txtApPat;
    private javax.swing.JTextField txtCallBy;
    private javax.swing.JTextField txtId;
    private javax.swing.JTextField txtNames;
    private javax.swing.JTextField txtTicket;
    // End of variables declaration//GEN-END:variables
}
