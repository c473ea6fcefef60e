/*
 * Modal dialog that submits a late (straggler) client ticket for the logged-in executive. Pressing
 * OK or Enter checks that the field is not blank, normalizes it to trimmed uppercase, disables the
 * button and starts a TaskStragglerIn worker that calls tx.stragglerIn in the background. The
 * worker's done hands the resulting Document to procesarRespuesta on the event thread, which hides
 * the dialog on a 000 code or shows a not-found message, then restores the cursor and button. The
 * caller is expected to set executive, call load, show the dialog and then query isSuccess.
 */
package cl.sst.qcm.client;

import cl.sst.qcm.utl.Functions;
import cl.sst.qcm.vo.UserVO;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.EventQueue;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.SwingWorker;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class StragglerDialog extends javax.swing.JDialog {

    /**
     * Service client used by TaskStragglerIn from its background thread.
     */
    private Transacctions tx = new Transacctions();
    /**
     * Provides the getMACs value passed with each request.
     */
    private Functions fx = new Functions();
    private Logger log = Logger.getLogger(this.getClass().getName());
    /**
     * Read by the worker for its username, so it has to be assigned before any ticket is
     * submitted; if it is null the background call fails and the SystemProblem text appears.
     */
    public UserVO executive;
    /**
     * Becomes true only through procesarRespuesta on a 000 code and goes back to false in load;
     * after the modal dialog returns it tells the caller whether the ticket was accepted.
     */
    private boolean success = false;

    /** 
     * Creates new form StragglerDialog
     * @param parent padre
     * @param modal modal
     */
    public StragglerDialog(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
    }

    /**
     * Inicializar componentes graficos
     */
    private void initComponents() {

        recallPanel = new javax.swing.JPanel();
        clientTicket = new javax.swing.JLabel();
        clientTicketSearchTxt = new javax.swing.JTextField();
        ticketSearchBtn = new javax.swing.JButton();
        recallScroll = new javax.swing.JScrollPane();
        recalInfo = new javax.swing.JTextPane();
        error = new javax.swing.JLabel();

        // A title-bar close disposes the dialog and leaves success unchanged, which is false after
        // load.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        final ResourceBundle bundle = ResourceBundle.getBundle("cl/sst/qcm/client/internacionalization");
        setTitle(bundle.getString("menuStraggler")); // NOI18N
        setAlwaysOnTop(true);
        // Makes the dialog modal regardless of the constructor argument, so showing it blocks
        // until procesarRespuesta hides it or the user closes it.
        setModal(true);
        setResizable(false);

        recallPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, bundle.getString("StrangglerTitle"), javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(102, 102, 102))); // NOI18N
        clientTicket.setText(bundle.getString("ClientTicket")); // NOI18N

        clientTicketSearchTxt.setHorizontalAlignment(javax.swing.JTextField.CENTER);
        // Enter in the field goes through a handler that respects the button's enabled state.
        clientTicketSearchTxt.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                clientTicketSearchTxtActionPerformed(evt);
            }
        });
        // Focus on the field wipes the error highlighting from a previous attempt.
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

        recalInfo.setEditable(false);
        recalInfo.setText(bundle.getString("StrangglerInfo")); // NOI18N
        recallScroll.setViewportView(recalInfo);

        error.setForeground(new java.awt.Color(255, 51, 51));
        error.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        // Placeholder replaced by a single space in load and the handlers, which keeps the label's
        // row height while showing nothing.
        error.setText("error"); // NOI18N

        javax.swing.GroupLayout recallPanelLayout = new javax.swing.GroupLayout(recallPanel);
        recallPanel.setLayout(recallPanelLayout);
        // Same row as the special dialog: label, 66-pixel gap, fixed 250-pixel field, and a button
        // that starts at 80 pixels and grows; the info pane and error label are 430 pixels wide.
        recallPanelLayout.setHorizontalGroup(
            recallPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addGroup(recallPanelLayout.createSequentialGroup().addContainerGap().addGroup(recallPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addGroup(recallPanelLayout.createSequentialGroup().addComponent(clientTicket).addGap(66, 66, 66).addComponent(clientTicketSearchTxt, javax.swing.GroupLayout.PREFERRED_SIZE, 250, javax.swing.GroupLayout.PREFERRED_SIZE).addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED).addComponent(ticketSearchBtn, javax.swing.GroupLayout.DEFAULT_SIZE, 80, Short.MAX_VALUE)).addComponent(recallScroll, javax.swing.GroupLayout.DEFAULT_SIZE, 430, Short.MAX_VALUE).addComponent(error, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.PREFERRED_SIZE, 430, javax.swing.GroupLayout.PREFERRED_SIZE)).addContainerGap()));
        // Baseline-aligned ticket row, a stretchable gap of at least 16 pixels, the error label,
        // then an 89-pixel info pane.
        recallPanelLayout.setVerticalGroup(
            recallPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addGroup(recallPanelLayout.createSequentialGroup().addContainerGap().addGroup(recallPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE).addComponent(clientTicket).addComponent(clientTicketSearchTxt, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE).addComponent(ticketSearchBtn)).addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, 16, Short.MAX_VALUE).addComponent(error).addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED).addComponent(recallScroll, javax.swing.GroupLayout.PREFERRED_SIZE, 89, javax.swing.GroupLayout.PREFERRED_SIZE).addContainerGap()));

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // Unlike the special dialog, the panel here may stretch horizontally, and the spare
        // vertical space goes below it.
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addContainerGap().addComponent(recallPanel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addContainerGap()));
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addContainerGap().addComponent(recallPanel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE).addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));

        // Sizes the dialog once to its preferred layout; it cannot be resized afterwards.
        pack();
    }

    /**
     * Evento al presionar enter sobre cuadro de texto. llama al evento del boton
     * @param evt Evento que gatillo la acción
     */
    private void clientTicketSearchTxtActionPerformed(java.awt.event.ActionEvent evt) {
        // Ignores Enter while a request is pending, since the disabled button alone would not stop
        // a submission from the text field.
        if (ticketSearchBtn.isEnabled()) {
            ticketSearchBtnActionPerformed(evt);
        }
    }

    /**
     * Boton presionado (Ticket rezagado)
     * @param evt Evento que gatillo la acción
     */
    private void ticketSearchBtnActionPerformed(java.awt.event.ActionEvent evt) {
        try {
            // Blank or whitespace-only input is caught locally: msgInsertTicket is shown and the
            // field border turns reddish, with no service call.
            if (clientTicketSearchTxt.getText().trim().length() == 0) {
                error.setText(ResourceBundle.getBundle("cl/sst/qcm/client/internacionalization").getString("msgInsertTicket"));
                clientTicketSearchTxt.setBorder(BorderFactory.createEtchedBorder(new Color(255, 102, 102), null));
            } else {
                // Clears any red border left by an earlier blank attempt.
                clientTicketSearchTxt.setBorder(BorderFactory.createEtchedBorder());
                error.setText(" ");

                if (log.isDebugEnabled()) {
                    log.debug("Ingreso Ticket rezagado " + clientTicketSearchTxt.getText().toUpperCase());
                }

                // Trims before uppercasing, so for example " ab12 " becomes AB12; it must run
                // before the worker is built because the worker copies the field text when it is
                // created.
                clientTicketSearchTxt.setText(clientTicketSearchTxt.getText().trim().toUpperCase());

                TaskStragglerIn task = new TaskStragglerIn();
                // The cursor and button updates below take effect before done can run, because
                // done is queued on the event thread and this handler finishes first; the disabled
                // button keeps a second request from starting.
                task.execute();
                this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                ticketSearchBtn.setEnabled(false);
            }
        } catch (Exception e) {
            log.error("Problemas en ingreso de ticket rezagado", e);
            error.setText(ResourceBundle.getBundle("cl/sst/qcm/client/internacionalization").getString("SystemProblem"));
        }
    }

    /**
     * Cuadro de texto obtuvo el foco
     * @param evt Evento que gatillo la acción
     */
    private void clientTicketSearchTxtFocusGained(java.awt.event.FocusEvent evt) {
        // Clears feedback from a blank submission or a rejected ticket once the user goes back to
        // the field.
        clientTicketSearchTxt.setBorder(BorderFactory.createEtchedBorder());
        error.setText(" ");
    }

    /**
     * Cargar ventana en pantalla
     */
    public void load() {
        // Prepares the dialog for another use by clearing the field and message and resetting
        // success, so a previous acceptance is not reported again.
        error.setText(" ");
        clientTicketSearchTxt.setText("");
        this.success = false;
    }

    /**
     * Procesar respuesta a ingreso de ticket rezagado
     * 
     * @param d Documento que contiene la respuesta
     */
    private void procesarRespuesta(Document d) {
        try {

            // Only the first code element is consulted; a null document or a missing element
            // throws here and falls to the SystemProblem branch.
            Node resp = d.getElementsByTagName("code").item(0);
            // The code is compared ignoring case; 000 marks the ticket accepted and hiding the
            // dialog releases the modal caller.
            if (resp.getTextContent().equalsIgnoreCase("000")) {
                if (log.isDebugEnabled()) {
                    log.debug("Ingreso de ticket rezagado efectuado");
                }
                success = true;
                this.setVisible(false);
            } else {
                if (log.isDebugEnabled()) {
                    log.debug("No es posible el Ingreso de ticket rezagado efectuado");
                }
                // Any other code keeps the dialog open with the noFoundTicketStraggler message so
                // the user can retry.
                error.setText(ResourceBundle.getBundle("cl/sst/qcm/client/internacionalization").getString("noFoundTicketStraggler"));
            }
        } catch (Exception e) {
            log.error("Problemas en ingreso de ticket rezagado", e);
            error.setText(ResourceBundle.getBundle("cl/sst/qcm/client/internacionalization").getString("SystemProblem"));
        } finally {
            // Executed on success, rejection and exception alike, undoing the wait cursor and
            // disabled button set when the request started.
            this.setCursor(null);
            ticketSearchBtn.setEnabled(true);
        }
    }

    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        // Launches the dialog alone on the event thread with an empty parent frame; executive is
        // left unset here.
        EventQueue.invokeLater(new Runnable() {

            public void run() {
                new StragglerDialog(new javax.swing.JFrame(), true).setVisible(true);
            }
        });
    }

    /**
     * Verificar que la operacion se ejecuto satisfactoriamente
     * @return true/false Falso si hubo error
     */
    public boolean isSuccess() {
        return success;
    }

    /**
     * Fijar si la transaccion fue efectuada de forma exitosa
     * @param success true/false
     */
    public void setSuccess(boolean success) {
        this.success = success;
    }

    /** 
     * Tarea de swing que invoca al servicio para ingresar el ticket rezagado
     */
    class TaskStragglerIn extends SwingWorker<Document, Void> {
        /**
         * Copied on the event thread at construction so the background thread never touches the
         * Swing field; the handler has already trimmed and uppercased the value.
         */
        String ticket = clientTicketSearchTxt.getText().toUpperCase();

        /**
         * Executes off the event thread; its return value is picked up in done through get.
         */
        @Override
        protected Document doInBackground() throws Exception {
            Document d = tx.stragglerIn(executive.getUsername(), fx.getMACs(), ticket);
            return d;
        }

        /* (non-Javadoc)
         * @see javax.swing.SwingWorker#done()
         */
        @Override
        public void done() {
            // A failure in the background call surfaces from get as an exception; it is logged and
            // procesarRespuesta gets null, so the user still sees a message and the button comes
            // back.
            try {
                Document doc = get();
                procesarRespuesta(doc);
            } catch (Exception e) {
                log.error("Problemas en llamada a next ", e);
                procesarRespuesta(null);
            }
        }
    }
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JLabel clientTicket;
    /**
     * Fields created in initComponents and used by the handlers and the worker.
     */
    private javax.swing.JTextField clientTicketSearchTxt;
    private javax.swing.JLabel error;
    private javax.swing.JTextPane recalInfo;
    private javax.swing.JPanel recallPanel;
    private javax.swing.JScrollPane recallScroll;
    private javax.swing.JButton ticketSearchBtn;
    // End of variables declaration//GEN-END:variables

}
