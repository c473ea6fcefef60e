/*
 * Modal dialog in which an executive types a client ticket and submits it as a special attention
 * request. The OK button, or Enter in the field, rejects blank input, uppercases the text,
 * disables the button and starts a TaskSpecial worker that calls tx.special off the event thread.
 * When the worker finishes, done hands the response Document to respuestaSpecial on the event
 * thread. That method either records success and hides the dialog or shows an error, and in both
 * cases restores the cursor and button. Callers set executive, call load, show the dialog and read
 * isSuccess once the modal call returns.
 */
package cl.sst.qcm.client;

import cl.sst.qcm.utl.Functions;
import cl.sst.qcm.vo.UserVO;

import java.awt.Color;
import java.awt.Cursor;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.SwingWorker;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class SpecialDialog extends javax.swing.JDialog {

    /**
     * Service client whose special method performs the request; TaskSpecial calls it from its
     * background thread.
     */
    private Transacctions tx = new Transacctions();
    /**
     * Supplies the getMACs value sent along with every request.
     */
    private Functions fx = new Functions();
    private Logger log = Logger.getLogger(this.getClass().getName());
    /**
     * Must be set before a ticket is submitted, because TaskSpecial reads its username in
     * doInBackground; when it is null the worker fails and the user sees the SystemProblem
     * message.
     */
    public UserVO executive;
    /**
     * Set true only by respuestaSpecial on a 000 response code and reset by load, so isSuccess
     * tells the caller after the modal dialog closes whether the request went through; closing
     * with the window button leaves it false.
     */
    private boolean success = false;

    /** 
     * Creates new form SpecialDialog
     * @param parent Ventana Padre
     * @param modal Define si es modal o no
     */
    public SpecialDialog(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
    }

    /**
     * Inicializar componentes del dialogo
     */
    private void initComponents() {

        specialPanel = new javax.swing.JPanel();
        clientTicket = new javax.swing.JLabel();
        clientTicketSearchTxt = new javax.swing.JTextField();
        ticketSearchBtn = new javax.swing.JButton();
        specialScroll = new javax.swing.JScrollPane();
        specialInfo = new javax.swing.JTextPane();
        error = new javax.swing.JLabel();

        // Closing from the title bar disposes the dialog without touching success, so the caller
        // sees false unless a request had already succeeded.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        final ResourceBundle bundle = ResourceBundle.getBundle("cl/sst/qcm/client/internacionalization");
        setTitle(bundle.getString("special.Title")); // NOI18N
        setAlwaysOnTop(true);
        // Forces modality whatever the constructor was given, so setVisible(true) blocks the
        // caller until respuestaSpecial hides the dialog or the user closes it.
        setModal(true);
        setResizable(false);

        specialPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, bundle.getString("special.Title"), javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(102, 102, 102))); // NOI18N
        clientTicket.setText(bundle.getString("ClientTicket")); // NOI18N

        clientTicketSearchTxt.setHorizontalAlignment(javax.swing.JTextField.CENTER);
        // Enter in the field is routed through a check on the button state instead of straight to
        // the submit handler.
        clientTicketSearchTxt.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                clientTicketSearchTxtActionPerformed(evt);
            }
        });
        // Regaining focus clears any red border and message left by an earlier attempt.
        clientTicketSearchTxt.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusGained(java.awt.event.FocusEvent evt) {
                clientTicketSearchTxtFocusGained(evt);
            }
        });

        ticketSearchBtn.setText(bundle.getString("buttonOk")); // NOI18N
        ticketSearchBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                ticketSearchBtnActionPerformed(evt);
            }
        });

        specialInfo.setEditable(false);
        specialInfo.setText(bundle.getString("special.info")); // NOI18N
        specialScroll.setViewportView(specialInfo);

        error.setForeground(new java.awt.Color(255, 51, 51));
        error.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        // Placeholder only; load and the handlers replace it with a single space, which keeps the
        // label's height in the layout while showing nothing.
        error.setText("error"); // NOI18N

        javax.swing.GroupLayout specialPanelLayout = new javax.swing.GroupLayout(specialPanel);
        specialPanel.setLayout(specialPanelLayout);
        // One row holds the label, a 66-pixel gap, a fixed 250-pixel field and a button that
        // starts at 80 pixels and takes any spare width; the info pane and the error label below
        // both span 430 pixels.
        specialPanelLayout.setHorizontalGroup(
            specialPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addGroup(specialPanelLayout.createSequentialGroup().addContainerGap().addGroup(specialPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addGroup(specialPanelLayout.createSequentialGroup().addComponent(clientTicket).addGap(66, 66, 66).addComponent(clientTicketSearchTxt, javax.swing.GroupLayout.PREFERRED_SIZE, 250, javax.swing.GroupLayout.PREFERRED_SIZE).addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED).addComponent(ticketSearchBtn, javax.swing.GroupLayout.DEFAULT_SIZE, 80, Short.MAX_VALUE)).addComponent(specialScroll, javax.swing.GroupLayout.DEFAULT_SIZE, 430, Short.MAX_VALUE).addComponent(error, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.PREFERRED_SIZE, 430, javax.swing.GroupLayout.PREFERRED_SIZE)).addContainerGap()));
        // Vertically: the ticket row aligned on baseline, a gap of at least 16 pixels that can
        // stretch, the error label, then the info pane fixed at 89 pixels tall.
        specialPanelLayout.setVerticalGroup(
            specialPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addGroup(specialPanelLayout.createSequentialGroup().addContainerGap().addGroup(specialPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE).addComponent(clientTicket).addComponent(clientTicketSearchTxt, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE).addComponent(ticketSearchBtn)).addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, 16, Short.MAX_VALUE).addComponent(error).addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED).addComponent(specialScroll, javax.swing.GroupLayout.PREFERRED_SIZE, 89, javax.swing.GroupLayout.PREFERRED_SIZE).addContainerGap()));

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addContainerGap().addComponent(specialPanel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE).addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup().addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(specialPanel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE).addContainerGap()));

        // Sizes the dialog to the preferred layout; setResizable(false) keeps that size
        // afterwards.
        pack();
    }

    /**
     * Boton Ok presionado
     * @param evt Evento producido
     */
    private void ticketSearchBtnActionPerformed(java.awt.event.ActionEvent evt) {
        try {
            // Blank or whitespace-only input never reaches the service: the error label shows
            // msgInsertTicket and the field gets a reddish etched border.
            if (clientTicketSearchTxt.getText().trim().length() == 0) {
                error.setText(ResourceBundle.getBundle("cl/sst/qcm/client/internacionalization").getString("msgInsertTicket"));
                clientTicketSearchTxt.setBorder(BorderFactory.createEtchedBorder(new Color(255, 102, 102), null));
            } else {
                // Resets the border to a plain etched one in case an earlier blank attempt left it
                // red.
                clientTicketSearchTxt.setBorder(BorderFactory.createEtchedBorder());
                error.setText(" ");
                if (log.isDebugEnabled()) {
                    log.debug("Ingreso Atencion especial de ticket " + clientTicketSearchTxt.getText().toUpperCase());
                }
                // Writes the uppercased text back before TaskSpecial is built, because the worker
                // captures the field text in its own initializer; for example ab12 is shown and
                // sent as AB12. Surrounding spaces are kept here.
                clientTicketSearchTxt.setText(clientTicketSearchTxt.getText().toUpperCase());
                TaskSpecial taskSpecial = new TaskSpecial();
                // The cursor and button changes below still happen before done can run, because
                // done is delivered on the event thread only after this handler returns. Disabling
                // the button prevents a second concurrent request.
                taskSpecial.execute();
                this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                ticketSearchBtn.setEnabled(false);
            }
        } catch (Exception e) {
            log.error("Problemas en ingreso atencion especial", e);
            error.setText(ResourceBundle.getBundle("cl/sst/qcm/client/internacionalization").getString("SystemProblem"));
        }
    }

    /**
     * Presiono enter en el cuadro de texto
     * @param evt Evento producido
     */
    private void clientTicketSearchTxtActionPerformed(java.awt.event.ActionEvent evt) {
        // Enter in the field bypasses the disabled button, so this check blocks a second
        // submission while a worker is still running.
        if (ticketSearchBtn.isEnabled()) {
            this.ticketSearchBtnActionPerformed(evt);
        }
    }

    /**
     * Se gano el foco en el cuadro de texto numero de atencion
     * @param evt Evento producido
     */
    private void clientTicketSearchTxtFocusGained(java.awt.event.FocusEvent evt) {
        clientTicketSearchTxt.setBorder(BorderFactory.createEtchedBorder());
        error.setText(" ");
    }

    /**
     * Cargar ventana en pantalla
     */
    public void load() {
        // Resets the dialog between showings: clears message and field and drops any earlier
        // success, so isSuccess reflects only the next request.
        error.setText(" ");
        clientTicketSearchTxt.setText("");
        this.setSuccess(false);
    }

    /**
     * @param args Argumentos de entrada
     */
    public static void main(String args[]) {
        // Stand-alone launcher on the event thread with a throwaway parent frame; executive is not
        // set on this path.
        java.awt.EventQueue.invokeLater(new Runnable() {

            public void run() {
                new SpecialDialog(new javax.swing.JFrame(), true).setVisible(true);
            }
        });
    }

    /**
     * Verificar que la operacion fue exitosa
     * @return true/false si la operacion fue exitosa
     */
    public boolean isSuccess() {
        return success;
    }

    /**
     * Fijar valor de success
     * @param success Verdadero/Falso dependiendo de si la operacion fue exitosa
     */
    public void setSuccess(boolean success) {
        this.success = success;
    }

    /**
     * Procesar respuesta a ingreso especial
     * @param d Documento que contiene la respuesta
     */
    private void respuestaSpecial(Document d) {
        // Called on the event thread from TaskSpecial.done. The first code element decides the
        // outcome: 000, compared ignoring case, sets success and hides the dialog, which returns
        // control to whoever opened it. Any other code shows special.notFound and leaves the
        // dialog open for another try. A null document, or one without a code element, throws
        // inside the try and shows SystemProblem.
        try {

            //Verificar la respuesta
            Node resp = d.getElementsByTagName("code").item(0);
            if (resp.getTextContent().equalsIgnoreCase("000")) {
                if (log.isDebugEnabled()) {
                    log.debug("Ingreso a atencion especial efectuada");
                }
                this.setSuccess(true);
                this.setVisible(false);
            } else {
                if (log.isDebugEnabled()) {
                    log.debug("No es posible efectuar el ingreso de la atencion especial");
                }
                error.setText(ResourceBundle.getBundle("cl/sst/qcm/client/internacionalization").getString("special.notFound"));
            }
        } catch (Exception e) {
            log.error("Problemas en ingreso atencion especial", e);
            error.setText(ResourceBundle.getBundle("cl/sst/qcm/client/internacionalization").getString("SystemProblem"));
        } finally {
            // Runs on every outcome, exceptions included, so the wait cursor set by the button
            // handler is always cleared and the button re-enabled for the next showing.
            this.setCursor(null);
            ticketSearchBtn.setEnabled(true);
        }
    }

    /** 
     * Tarea de swing que invoca al servicio para ingresar la atencion especial
     */
    class TaskSpecial extends SwingWorker<Document, Void> {
        /**
         * Captured when the worker is constructed on the event thread, so doInBackground never
         * reads the Swing field from the worker thread; the text is already uppercase when the
         * button handler builds the worker.
         */
        String ticket = clientTicketSearchTxt.getText().toUpperCase();

        /**
         * Runs on a worker thread; the returned Document reaches done through get.
         */
        @Override
        protected Document doInBackground() throws Exception {
            Document d = tx.special(executive.getUsername(), fx.getMACs(), ticket);
            return d;
        }

        /* (non-Javadoc)
         * @see javax.swing.SwingWorker#done()
         */
        @Override
        public void done() {
            // get rethrows any failure from doInBackground wrapped in an exception; that case is
            // logged and respuestaSpecial receives null, so its error path still shows a message
            // and resets the cursor and button.
            try {
                Document doc = get();
                respuestaSpecial(doc);
            } catch (Exception e) {
                log.error("Problemas en llamada a nextConfirm ", e);
                respuestaSpecial(null);
            }
        }
    }
    /**
     * Components created in initComponents and shared with the handlers and the worker.
     */
    private javax.swing.JLabel clientTicket;
    private javax.swing.JTextField clientTicketSearchTxt;
    private javax.swing.JLabel error;
    private javax.swing.JTextPane specialInfo;
    private javax.swing.JPanel specialPanel;
    private javax.swing.JScrollPane specialScroll;
    private javax.swing.JButton ticketSearchBtn;
}
