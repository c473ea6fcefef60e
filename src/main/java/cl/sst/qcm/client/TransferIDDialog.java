/*
 * A modal Swing dialog that shows and edits the identification of the client tied to an attention.
 * The caller sets `attention` and `config` and calls `load()`, which fills the ticket, the ID type
 * and number, and the names from the attention. The find button then starts one of two
 * `SwingWorker`s against the QMS web service: a lookup while `nuevoCliente` is false, a customer
 * creation while it is true. Each worker's `done()` refills the fields and re-enables the buttons
 * on the event thread. OK validates the form, builds `clientId` and sets `success` before hiding
 * the dialog, and the caller reads both afterwards.
 */
package cl.sst.qcm.client;

import cl.sst.qcm.utl.Configuration;
import cl.sst.qcm.utl.Functions;
import cl.sst.qcm.utl.QMSWs;
import cl.sst.qcm.utl.UpcaseFilter;
import cl.sst.qcm.vo.AttentionVO;
import cl.sst.qcm.vo.UserVO;

import java.awt.Color;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.SwingWorker;
import javax.swing.text.AbstractDocument;
import javax.swing.text.DocumentFilter;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;

/**
 * The dialog is hidden rather than disposed by OK and Cancel, so the caller can still read
 * `isSuccess()` and `clientId` after a modal `setVisible(true)` returns.
 */
public class TransferIDDialog extends javax.swing.JDialog {

    private Logger log = Logger.getLogger(this.getClass().getName());
    /**
     * Must be set before `load()`, because `pintarCliente` reads its ticket, client id, client
     * name and client info; a null here is caught by the broad catch there and only logged.
     */
    public AttentionVO attention;
    public UserVO executive;
    /**
     * Result flag for the caller; it stays false unless OK passes `validaForm`, and Cancel resets
     * it to false.
     */
    private boolean success = false;
    private Functions fx = new Functions();
    /**
     * Must be set before `load()` whenever the shown name may be short, because both
     * `pintarCliente` and the lookup worker read the `workflow.directTransfer.create` key of the
     * `frontOffice` section from it.
     */
    public Configuration config;
    /**
     * Mode flag shared by the form and both workers: while true, the find button creates a
     * customer instead of looking one up. `pintarCliente` and the lookup's `done()` set it; a
     * changed ID and a successful creation clear it.
     */
    private boolean nuevoCliente = false;
    /**
     * ID number as it was shown after `pintarCliente`; `txtIdKeyReleased` compares the field
     * against it to detect that the user changed the ID.
     */
    private String idCliente = "";
    
    /**
     * Output value, written only when OK passes validation, in the form "<combo item> # <ID
     * text>", e.g. "Rut # 123456789".
     */
    public String clientId = "";

    /**
     * Creates new form TransferIDDialog
     */
    public TransferIDDialog(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();

        // The same `UpcaseFilter` instance goes on four fields; the cast assumes each field still
        // uses an `AbstractDocument`, and any failure is logged while the dialog remains usable
        // without the filter.
        try {
            DocumentFilter filter = new UpcaseFilter();
            ((AbstractDocument) this.txtNames.getDocument()).setDocumentFilter(filter);
            ((AbstractDocument) this.txtApMat.getDocument()).setDocumentFilter(filter);
            ((AbstractDocument) this.txtApPat.getDocument()).setDocumentFilter(filter);
            ((AbstractDocument) this.txtId.getDocument()).setDocumentFilter(filter);

        } catch (Exception e) {
            log.error("Problema en carga", e);
        }

    }

    /**
     * Clears the "Error" placeholder text that `initComponents` puts into `lblError`.
     */
    public void load() {
        pintarCliente();
        this.lblError.setText("");
    }

    /**
     * Copies the attention into the form and decides the mode: locked fields when a name is known,
     * editable fields otherwise, and creation mode when the configuration allows it.
     */
    public void pintarCliente() {
        try {

            this.txtTicket.setText(attention.getTicket());
            // The client id is expected as "TYPE # NUMBER"; for example "Rut # 12.345.678-9"
            // splits into {"Rut", "12.345.678-9"}.
            String id[] = attention.getClientId().split(" # ");
            nuevoCliente = false;
            if (id.length > 0) {
                try{
                    // With no " # " in the id, `id[1]` throws, and the inner catch leaves the
                    // field blank. A number of "0" also counts as no ID. Dots and dashes are
                    // removed, so "12.345.678-9" becomes "123456789".
                    if(id[1].trim().compareTo("0")==0) id[1]="";
                    this.txtId.setText(id[1].replace(".", "").replace("-", "")); 
                }catch(Exception e){
                    this.txtId.setText("");
                }
                // Remembered after cleaning, so `txtIdKeyReleased` only reacts to real edits and
                // not to the formatting removed above.
                idCliente = this.txtId.getText();

                try{
                    // The trimmed type is matched without regard to case onto the combo indexes 0
                    // Rut, 1 Pasaporte and 2 Dni, with anything else giving 3 Otro; this depends
                    // on the item order set in `initComponents`.
                    if(id[0].trim().equalsIgnoreCase("rut")){ this.cmbId.setSelectedIndex(0); }
                    else if(id[0].trim().equalsIgnoreCase("pasaporte")){ this.cmbId.setSelectedIndex(1); }
                    else if(id[0].trim().equalsIgnoreCase("dni")){ this.cmbId.setSelectedIndex(2); }
                    else this.cmbId.setSelectedIndex(3);
                }catch(Exception e){
                    this.cmbId.setSelectedIndex(0);
                }

                // An empty ID keeps the lookup label; a present ID relabels the button. It also
                // makes the combo editable, and an editable `JComboBox` accepts typed text, so
                // `getSelectedItem()` can later return a type outside the four options.
                if (this.txtId.getText().compareTo("") == 0) {
                    this.btnFind.setText("Buscar");
                } else {
                    this.btnFind.setText("Actualizar");
                    this.txtId.setEditable(true);
                    this.cmbId.setEditable(true);
                }

                String clientName ="", clientInfo=""; 
                clientName = attention.getClientName();
                clientInfo = attention.getClientInfo();
                
                // Whether the info carries a NAMESAPPAT parameter decides the source of "Llamado
                // como": the CALLBY parameter when it does, the attention's plain client name when
                // it does not.
                boolean separacionNombre = Functions.existParamName("NAMESAPPAT",clientInfo);
                String names = Functions.getParamValue("NAMES",clientInfo);
                String apPat = Functions.getParamValue("NAMESAPPAT",clientInfo);
                String apMat = Functions.getParamValue("NAMESAPMAT",clientInfo);
                String callBY = Functions.getParamValue("CALLBY",clientInfo);    
            
                this.txtNames.setText(names);
                this.txtApPat.setText(apPat);
                this.txtApMat.setText(apMat);
                if(separacionNombre)
                    this.txtCallBy.setText(callBY);
                else
                    this.txtCallBy.setText(clientName);
            
                // A trimmed name longer than two characters counts as a known client. For example,
                // "ANA" locks the name fields and enables OK, while "LI" leaves them open for
                // entry.
                if (this.txtNames.getText().trim().length() > 2) {
                    this.txtNames.setEditable(false);
                    this.txtApPat.setEditable(false);
                    this.txtApMat.setEditable(false);
                    this.txtCallBy.setEditable(false);
                    this.btnOk.setEnabled(true);
                } else {
                    this.txtNames.setEditable(true);
                    this.txtApPat.setEditable(true);
                    this.txtApMat.setEditable(true);
                    this.txtCallBy.setEditable(true);
                    // The flag is compared exactly and with case: only "true", "yes" or "1" turn
                    // on creation mode, so "TRUE" gives the plain editable form with OK enabled.
                    String createCustomer = config.getValue("frontOffice", "workflow.directTransfer.create");
                    if (createCustomer.compareTo("true")==0 || createCustomer.compareTo("yes")==0 || createCustomer.compareTo("1")==0) {
                        // In creation mode OK stays disabled until a customer is created, so the
                        // user must press "Crear cliente" first.
                        nuevoCliente = true;
                        this.btnFind.setText("Crear cliente");
                        this.btnOk.setEnabled(false);
                    }else{
                         this.btnOk.setEnabled(true);
                    }
                }
            } else {
                this.txtId.setText("");
            }

        } catch (Exception e) {
        	log.error("No puede cargar cliente");
        }
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    private void initComponents() {

        jPanel1 = new javax.swing.JPanel();
        txtId = new javax.swing.JTextField();
        jLabel1 = new javax.swing.JLabel();
        btnFind = new javax.swing.JButton();
        jLabel2 = new javax.swing.JLabel();
        txtNames = new javax.swing.JTextField();
        jLabel3 = new javax.swing.JLabel();
        txtApPat = new javax.swing.JTextField();
        jLabel4 = new javax.swing.JLabel();
        txtApMat = new javax.swing.JTextField();
        jLabel8 = new javax.swing.JLabel();
        txtTicket = new javax.swing.JTextField();
        jLabel9 = new javax.swing.JLabel();
        txtCallBy = new javax.swing.JTextField();
        cmbId = new javax.swing.JComboBox<>();
        btnCancel = new javax.swing.JButton();
        lblError = new javax.swing.JLabel();
        btnOk = new javax.swing.JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setAlwaysOnTop(true);

        // The bundle is loaded before the constructor's try block, so a missing bundle or key
        // throws out of the constructor rather than being logged.
        ResourceBundle bundle = ResourceBundle.getBundle("cl/sst/qcm/client/internacionalization_es"); 
        jPanel1.setBorder(javax.swing.BorderFactory.createTitledBorder(bundle.getString("infoTitle")));

        // Key release is used so that the field's text already includes the keystroke when it is
        // compared with `idCliente`.
        txtId.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyReleased(java.awt.event.KeyEvent evt) {
                txtIdKeyReleased(evt);
            }
        });

        jLabel1.setText("ID");

        btnFind.setText("Buscar");
        btnFind.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnFindActionPerformed(evt);
            }
        });

        jLabel2.setText(bundle.getString("ClientName"));

        jLabel3.setText(bundle.getString("ClientNamePat"));

        jLabel4.setText(bundle.getString("ClientNameMat"));

        jLabel8.setText(bundle.getString("ClientTicket"));

        txtTicket.setEditable(false);

        jLabel9.setText("Llamado como");

        cmbId.setFont(new java.awt.Font("Tahoma", 0, 10)); // NOI18N
        // This item order fixes the indexes that `pintarCliente` selects by number.
        cmbId.setModel(new javax.swing.DefaultComboBoxModel<>(new String[] { "Rut", "Pasaporte", "Dni", "Otro" }));

        javax.swing.GroupLayout jPanel1Layout = new javax.swing.GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        // Top row: ticket, ID label, type combo, ID field and find button; below it the given
        // names, then the paternal and maternal surnames side by side, then the "Llamado como"
        // field.
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(jLabel2)
                            .addComponent(jLabel3)
                            .addComponent(jLabel8))
                        .addGap(26, 26, 26)
                        .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(txtNames)
                            .addGroup(jPanel1Layout.createSequentialGroup()
                                .addComponent(txtTicket, javax.swing.GroupLayout.PREFERRED_SIZE, 74, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jLabel1)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(cmbId, javax.swing.GroupLayout.PREFERRED_SIZE, 93, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(txtId)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(btnFind))
                            .addGroup(jPanel1Layout.createSequentialGroup()
                                .addComponent(txtApPat, javax.swing.GroupLayout.PREFERRED_SIZE, 181, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                                .addComponent(jLabel4)
                                .addGap(18, 18, 18)
                                .addComponent(txtApMat, javax.swing.GroupLayout.DEFAULT_SIZE, 221, Short.MAX_VALUE))))
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addComponent(jLabel9)
                        .addGap(18, 18, 18)
                        .addComponent(txtCallBy)))
                .addContainerGap())
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(txtId, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel1)
                    .addComponent(btnFind)
                    .addComponent(jLabel8)
                    .addComponent(txtTicket, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(cmbId, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(txtNames, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel2, javax.swing.GroupLayout.Alignment.TRAILING))
                .addGap(2, 2, 2)
                .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel3)
                    .addComponent(txtApPat, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel4)
                    .addComponent(txtApMat, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel9)
                    .addComponent(txtCallBy, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addContainerGap())
        );

        btnCancel.setText(bundle.getString("buttonCancel"));
        btnCancel.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnCancelActionPerformed(evt);
            }
        });

        // Red message area for `validaForm` and the workers; its placeholder text is cleared by
        // `load()`.
        lblError.setForeground(new java.awt.Color(204, 0, 0));
        lblError.setText("Error");

        btnOk.setText(bundle.getString("buttonOk"));
        btnOk.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnOkActionPerformed(evt);
            }
        });

        // The info panel sits above a bottom row of Cancel, the error label stretched to fill the
        // width, and OK.
        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jPanel1, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addGap(0, 0, Short.MAX_VALUE))
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(btnCancel)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(lblError, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(btnOk)
                        .addContainerGap()))
        ));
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
    }

    /**
     * All three buttons are disabled so a second click cannot start another worker; the worker's
     * `done()` re-enables them. The values 5000 and 10000 go to `QMSWs` as its toc and tor
     * arguments. If building or starting the worker throws, the catch re-enables the buttons at
     * once.
     */
    private void btnFindActionPerformed(java.awt.event.ActionEvent evt) {                                        
        try {
            if (nuevoCliente == false) {
                btnFind.setEnabled(false);
                btnCancel.setEnabled(false);
                btnOk.setEnabled(false);
                TransferIDDialog.TaskFindCustomer task = new TransferIDDialog.TaskFindCustomer(fx.getServerQMS(), 5000, 10000);
                task.execute();
            } else {
                btnFind.setEnabled(false);
                btnCancel.setEnabled(false);
                btnOk.setEnabled(false);
                // The `TaskNewCustomer` constructor runs here on the event thread, where it
                // validates the form and copies the field values before the background work
                // starts.
                TransferIDDialog.TaskNewCustomer task = new TransferIDDialog.TaskNewCustomer(fx.getServerQMS(), 5000, 10000);
                task.execute();
            }

        } catch (Exception e) {
            btnFind.setEnabled(true);
            btnCancel.setEnabled(true);
            btnOk.setEnabled(true);
        }
    }                                       

    /**
     * Any key release that leaves the ID different from `idCliente` clears the four name fields
     * and returns to lookup mode. For example, changing "123456789" to "1234567890" blanks the
     * names and relabels the button "Buscar". `idCliente` is only set by `pintarCliente`, so
     * typing the original ID back does not restore the names.
     */
    private void txtIdKeyReleased(java.awt.event.KeyEvent evt) {                                 
        if (idCliente.compareTo(txtId.getText()) != 0) {
            this.txtNames.setText("");
            this.txtApPat.setText("");
            this.txtApMat.setText("");
            this.txtCallBy.setText("");
            nuevoCliente = false;
            this.btnFind.setText("Buscar");
        }
    }                                

    /**
     * The buttons are disabled during the check, and the finally block re-enables them on every
     * path, including the early return when validation fails.
     */
    private void btnOkActionPerformed(java.awt.event.ActionEvent evt) {                                      
        try{
            
            btnFind.setEnabled(false);
            btnCancel.setEnabled(false);
            btnOk.setEnabled(false);
            
            if(validaForm() == false) return;
            
            // The combo's item is used as shown, so the result looks like "Pasaporte # AB123"; an
            // editable combo can yield typed text here.
            this.clientId = String.valueOf(this.cmbId.getSelectedItem()) + " # " + this.txtId.getText();
            setSuccess(true);
            setVisible(false);
            
        }catch(Exception e){
            log.error("Problemas", e);
        }finally{
            btnFind.setEnabled(true);
            btnCancel.setEnabled(true);
            btnOk.setEnabled(true);
        }
    }                                     

    /**
     * Hides the dialog without disposing it, leaving `success` false for the caller.
     */
    private void btnCancelActionPerformed(java.awt.event.ActionEvent evt) {                                          
        setSuccess(false);
        setVisible(false);
    }                                         

    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {
       /* Set the Nimbus look and feel */
        /* If Nimbus is not available, stay with the default look and feel. */
        try {
            // Standalone launcher: it picks the Nimbus look and feel when one is installed and
            // otherwise keeps the default.
            for (javax.swing.UIManager.LookAndFeelInfo info : javax.swing.UIManager.getInstalledLookAndFeels()) {
                if ("Nimbus".equals(info.getName())) {
                    javax.swing.UIManager.setLookAndFeel(info.getClassName());
                    break;
                }
            }
        } catch (ClassNotFoundException ex) {
            java.util.logging.Logger.getLogger(MeetingDialog.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        } catch (InstantiationException ex) {
            java.util.logging.Logger.getLogger(MeetingDialog.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        } catch (IllegalAccessException ex) {
            java.util.logging.Logger.getLogger(MeetingDialog.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        } catch (javax.swing.UnsupportedLookAndFeelException ex) {
            java.util.logging.Logger.getLogger(MeetingDialog.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        }

        /* Create and display the dialog */
        java.awt.EventQueue.invokeLater(new Runnable() {
            public void run() {
                // `load()` is never called here and `attention` stays null, so the form shows only
                // the defaults from `initComponents`.
                TransferIDDialog dialog = new TransferIDDialog(new javax.swing.JFrame(), true);
                dialog.addWindowListener(new java.awt.event.WindowAdapter() {
                    public void windowClosing(java.awt.event.WindowEvent e) {
                        System.exit(0);
                    }
                });
                dialog.setVisible(true);
            }
        });
    }

    // Variables declaration                     
    private javax.swing.JButton btnCancel;
    private javax.swing.JButton btnFind;
    private javax.swing.JButton btnOk;
    private javax.swing.JComboBox cmbId;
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
    // End of variables declaration                   

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    /**
     * Checks run in order and the first failure wins, writing its message to `lblError`. For
     * example, type "Rut" with ID "1" fails on length before the RUT check. The RUT rule applies
     * only when the type text equals "rut" without regard to case, and `fx.isRut` decides it.
     * Names need at least two trimmed characters, so "LI" passes here even though `pintarCliente`
     * locks the fields only above two.
     */
    private boolean validaForm() {
        String tipo = String.valueOf(this.cmbId.getSelectedItem());
        String identificador = this.txtId.getText().trim();
        
        if(this.txtId.getText().trim().length() < 2){ 
            lblError.setText("Debe ingresar identificador"); 
            return false;
        }
        if (tipo.equalsIgnoreCase("rut") && !this.fx.isRut(identificador)) {
            lblError.setText("El rut ingresado no es valido");
            txtId.setBorder( BorderFactory.createEtchedBorder( new Color(255, 102, 102), null ));
            return false;
        }
        if(this.txtNames.getText().trim().length() < 2){ 
            lblError.setText("Debe ingresar nombre"); 
            return false;
        }
        if(this.txtApPat.getText().trim().length() < 2){ 
            lblError.setText("Debe ingresar apellido paterno"); 
            return false;
        }
        if(this.txtApMat.getText().trim().length() < 2){ 
            lblError.setText("Debe ingresar apellido materno"); 
            return false;
        }
        return true;
    }

    /**
     * Looks up a customer by the typed ID and type through `QMSWs.getCustomer`. The web call runs
     * off the event thread and the result is applied in `done()`.
     */
    class TaskFindCustomer extends SwingWorker<Void, Void> {

        private String host = "";
        private String macs = "";
        private int toc = 0;
        private int tor = 0;
        /**
         * Handed from `doInBackground` to `done`; it stays null when the call fails, which makes
         * `done()` skip every field update.
         */
        Document docCustomer = null;

        public TaskFindCustomer(String host, int toc, int tor) {
            this.host = host;
            this.toc = toc;
            this.tor = tor;
        }

        @Override
        protected Void doInBackground() throws Exception {
            try{
                try {

                    // Any exception from the call is logged and any other `Throwable` is
                    // swallowed, so `done()` always runs with a null or filled document.
                    QMSWs qmsWs = new QMSWs(host, toc, tor);
                    String tipo = String.valueOf(cmbId.getSelectedItem());
                    docCustomer = qmsWs.getCustomer(txtId.getText(), tipo, fx.getMACs());

                    return null;

                } catch (Exception e) {
                    log.error("TaskFindCustomer", e);
                }
                return null;
            }catch(Throwable e){
                return null;
            }
        }

        @Override
        public void done() {

            try {

                if (docCustomer != null) {

                    String clientInfo = "";
                    String codigo = "";
                    String nombreCompleto="";
                    
                    
                    try {
                        // Only the first "return" element is read. Its direct children named
                        // "name", "info" and "codigo" are captured, "id" is skipped and others are
                        // ignored. A parse error is swallowed and leaves the values empty.
                        org.w3c.dom.NodeList registros = docCustomer.getElementsByTagName("return");

                        if (registros.getLength() > 0) {

                            //Buscar nodo que identifica al cliente
                            org.w3c.dom.Node cliente = registros.item(0);
                            registros = cliente.getChildNodes();

                            for (int i = 0; i < registros.getLength(); i++) {
                                if (registros.item(i).getNodeName().compareTo("id") != 0) {
                                    if (registros.item(i).getNodeName().compareTo("name") == 0) {
                                        nombreCompleto = registros.item(i).getTextContent();
                                    } else if (registros.item(i).getNodeName().compareTo("info") == 0) {
                                        clientInfo = registros.item(i).getTextContent();
                                    } else if (registros.item(i).getNodeName().compareTo("codigo") == 0) {
                                        codigo = registros.item(i).getTextContent();
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {}

                    // When the info has no NAMESAPPAT parameter, the fields keep their current
                    // text and only OK is enabled.
                    boolean separacionNombre = Functions.existParamName("NAMESAPPAT",clientInfo);
                    String names = Functions.getParamValue("NAMES",clientInfo);
                    String apPat = Functions.getParamValue("NAMESAPPAT",clientInfo);
                    String apMat = Functions.getParamValue("NAMESAPMAT",clientInfo);

                    if(separacionNombre){
                        txtNames.setText(names.toUpperCase().trim());
                        txtApPat.setText(apPat.toUpperCase().trim());
                        txtApMat.setText(apMat.toUpperCase().trim());
                        // The "Llamado como" field takes the returned `codigo`, not a name
                        // parameter.
                        txtCallBy.setText(codigo);
                        // Same rule as in `pintarCliente`: a name longer than two characters locks
                        // the fields. Otherwise the configuration may switch the dialog into
                        // creation mode.
                        if (txtNames.getText().trim().length() > 2) {
                            txtNames.setEditable(false);
                            txtApPat.setEditable(false);
                            txtApMat.setEditable(false);
                            txtCallBy.setEditable(false);
                            btnOk.setEnabled(true);
                        } else {
                            txtNames.setEditable(true);
                            txtApPat.setEditable(true);
                            txtApMat.setEditable(true);
                            txtCallBy.setEditable(true);
                            String createCustomer = config.getValue("frontOffice", "workflow.directTransfer.create");
                            if(createCustomer.compareTo("true")==0 || createCustomer.compareTo("yes")==0 || createCustomer.compareTo("1")==0){
                                nuevoCliente = true;
                                btnFind.setText("Crear cliente");
                                btnOk.setEnabled(false);
                            }else{
                                 btnOk.setEnabled(true);
                            }
                        }
                    }else{
                         btnOk.setEnabled(true);
                    }
                }
            } catch (Exception e) { 
                log.error("TaskFindCustomer", e);
            }finally{
                btnFind.setEnabled(true);
                btnCancel.setEnabled(true);
                btnOk.setEnabled(!nuevoCliente);
            }
        }
    }

    /**
     * Creates a customer through `QMSWs.addCustomer` from a copy of the form taken when the worker
     * is built, then shows the created record's names in `done()`.
     */
    class TaskNewCustomer extends SwingWorker<Void, Void> {

        private String host = "";
        private String macs = "";
        private int toc = 0;
        private int tor = 0;
        Document docCustomer = null;
        private boolean valida;
        private String tipo, id, nombres, paterno, materno;

        public TaskNewCustomer(String host, int toc, int tor) {
            this.host = host;
            this.toc = toc;
            this.tor = tor;
            // The constructor runs on the event thread, so `validaForm` can write its message
            // safely. When it fails, no call is made, `docCustomer` stays null and OK stays
            // disabled.
            valida = validaForm();
            tipo = String.valueOf(cmbId.getSelectedItem());
            id = txtId.getText();
            // The three name parts are upper-cased before they are sent, whatever the document
            // filters left in the fields.
            nombres = txtNames.getText().toUpperCase();
            paterno = txtApPat.getText().toUpperCase();
            materno = txtApMat.getText().toUpperCase();
        }

        @Override
        protected Void doInBackground() throws Exception {
            try{
                try {

                    if (valida) {

                        QMSWs qmsWs = new QMSWs(host, toc, tor);
                        docCustomer = qmsWs.addCustomer(id, tipo, fx.getMACs(),
                                nombres,
                                paterno,
                                materno);
                    }

                } catch (Exception e) {
                    // The message is posted with `invokeLater` because this runs on the worker
                    // thread, not the event thread.
                    java.awt.EventQueue.invokeLater(() -> lblError.setText("No fue posible crear al paciente : REF3"));
                    log.error("TaskNewCustomer", e);
                }
                return null;
            }catch(Throwable e){
                return null;
            }
        }

        @Override
        public void done() {

            try {

                if (docCustomer != null) {

                    String clientInfo = "";
                    String codigo = "";
                    String nombreCompleto="";
                    
                    try {
                        org.w3c.dom.NodeList registros = docCustomer.getElementsByTagName("return");

                        if (registros.getLength() > 0) {

                            //Buscar nodo que identifica al cliente
                            org.w3c.dom.Node cliente = registros.item(0);
                            registros = cliente.getChildNodes();

                            for (int i = 0; i < registros.getLength(); i++) {
                                if (registros.item(i).getNodeName().compareTo("id") != 0) {
                                    if (registros.item(i).getNodeName().compareTo("name") == 0) {
                                        nombreCompleto = registros.item(i).getTextContent();
                                    } else if (registros.item(i).getNodeName().compareTo("info") == 0) {
                                        clientInfo = registros.item(i).getTextContent();
                                    } else if (registros.item(i).getNodeName().compareTo("codigo") == 0) {
                                        codigo = registros.item(i).getTextContent();
                                    }
                                }
                            }
                        }
                    } catch (Exception e) { }

                    boolean separacionNombre = Functions.existParamName("NAMESAPPAT",clientInfo);
                    String names = Functions.getParamValue("NAMES",clientInfo);
                    String apPat = Functions.getParamValue("NAMESAPPAT",clientInfo);
                    String apMat = Functions.getParamValue("NAMESAPMAT",clientInfo);

                    if(separacionNombre){
                        // A returned info without given names counts as a failed creation. The
                        // return still runs the finally block, which enables OK because
                        // `docCustomer` is not null.
                        if(names.trim().compareTo("")==0){
                            lblError.setText("No fue posible crear al paciente : REF1");
                            return;
                        }
                        txtNames.setText(names.toUpperCase().trim());
                        txtApPat.setText(apPat.toUpperCase().trim());
                        txtApMat.setText(apMat.toUpperCase().trim());
                        txtCallBy.setText(codigo);
                        // A stored name longer than two characters ends creation mode and relabels
                        // the button "Actualizar". A shorter one leaves `nuevoCliente` true, so
                        // the next click tries to create again.
                        if (txtNames.getText().trim().length() > 2) {
                            txtNames.setEditable(false);
                            txtApPat.setEditable(false);
                            txtApMat.setEditable(false);
                            txtCallBy.setEditable(false);
                            nuevoCliente = false;
                            btnFind.setText("Actualizar");
                        } else {
                            txtNames.setEditable(true);
                            txtApPat.setEditable(true);
                            txtApMat.setEditable(true);
                            txtCallBy.setEditable(true);
                        }
                    }
                    
                    btnFind.setEnabled(true);
                    btnCancel.setEnabled(true);
                    btnOk.setEnabled(true);
                    
                }
            } catch (Exception e) {
                // Any exception while the fields are filled shows this code, and the finally block
                // still restores the buttons.
                lblError.setText("No fue posible crear al paciente : REF2");
            }finally{
                btnFind.setEnabled(true);
                btnCancel.setEnabled(true);
                // OK depends only on whether the service returned a document: a failed call or
                // failed validation keeps it disabled, while any response enables it.
                btnOk.setEnabled(docCustomer != null);
            }
        }
    }
}
