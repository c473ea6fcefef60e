/*
 * Collects a client identifier, its document type and a visit reason, then asks the remote service
 * to create a manual ticket and reports the outcome through isSuccess. Callers set host, toc, tor
 * and executive, call load with the reasons to offer, then show the dialog. OK validates the form
 * on the event thread, locks both buttons and starts a TaskTicketManual worker, whose done method
 * hands the reply to respuestaTicketManual. That method hides the dialog with success set when the
 * reply carries a non-blank return value, and otherwise shows a failure message. In every case it
 * clears the wait cursor and re-enables the buttons, while Cancel hides the dialog with success
 * false.
 */
package cl.sst.qcm.client;

import cl.sst.qcm.utl.Functions;
import cl.sst.qcm.utl.QMSWs;
import cl.sst.qcm.utl.UpcaseFilter;
import cl.sst.qcm.vo.ReasonVisitVO;
import cl.sst.qcm.vo.UserVO;

import java.awt.Color;
import java.awt.Cursor;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.SwingWorker;
import javax.swing.text.AbstractDocument;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class NoTicketDialog extends javax.swing.JDialog {

    /**
     * These three values are passed unchanged to QMSWs when the worker runs, so they must be set
     * before OK is pressed.
     */
    public String host = "";
    public int toc = 0;
    public int tor = 0;
    /**
     * Its username is sent with the request. If it is null when the worker runs, the call fails
     * and the ticket failure message is shown.
     */
    public UserVO executive;
    private Functions fx = new Functions();
    /**
     * Holds the reasons in the same order as the list model, so a selected list index picks the
     * matching entry.
     */
    private List<ReasonVisitVO> reasons = new ArrayList<ReasonVisitVO>();
    /**
     * Set true only by a reply with a non-blank return value, and reset to false by load and by
     * Cancel.
     */
    private boolean success = false;
    private Logger log = Logger.getLogger(this.getClass().getName());

    /** Creates new form NoTicketDialog */
    public NoTicketDialog(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
        // initComponents has to run first because the next statement installs an UpcaseFilter on
        // txtId's document, and txtId does not exist before it.
        initComponents();
        ((AbstractDocument) txtId.getDocument()).setDocumentFilter(new UpcaseFilter());
    }

    public void load(List<ReasonVisitVO> reasons) {
        // The list model is rebuilt on every call, so one dialog can be reused for several
        // tickets. Each reason gets its position through setRow: the third reason gets 2, the same
        // index getSelectedIndex returns for it.
        DefaultListModel listModel = new DefaultListModel();
        this.reasons = reasons;
        int index = 0;
        for (ReasonVisitVO c : reasons) {
            listModel.addElement(c.getFullReason());
            c.setRow(index);
            index++;
        }
        reasonList.setModel(listModel);
        // Clearing the id, the message and success makes a reused dialog start fresh. The error
        // label gets a single space rather than an empty string so it keeps its line height.
        txtId.setText("");
        lblError.setText(" ");
        success = false;
    }

    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        ticketPanel = new javax.swing.JPanel();
        idLbl = new javax.swing.JLabel();
        cmbId = new javax.swing.JComboBox<>();
        txtId = new javax.swing.JTextField();
        reasonLbl = new javax.swing.JLabel();
        reasonScroll = new javax.swing.JScrollPane();
        reasonList = new javax.swing.JList();
        btnCancel = new javax.swing.JButton();
        lblError = new javax.swing.JLabel();
        btnOk = new javax.swing.JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        java.util.ResourceBundle bundle = java.util.ResourceBundle.getBundle("cl/sst/qcm/client/internacionalization"); // NOI18N
        setTitle(bundle.getString("menuTicket")); // NOI18N
        setAlwaysOnTop(true);
        setResizable(false);

        ticketPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, bundle.getString("menuTicket"), javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(102, 102, 102))); // NOI18N

        idLbl.setText(bundle.getString("ManualTicket.id")); // NOI18N

        cmbId.setFont(new java.awt.Font("Tahoma", 0, 10)); // NOI18N
        // The selected item text is sent as the client type. "Rut" is matched case-insensitively
        // in btnOkActionPerformed to turn on the extra id check.
        cmbId.setModel(new javax.swing.DefaultComboBoxModel<>(new String[] { "Rut", "Pasaporte", "Dni", "Otro" }));

        txtId.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusGained(java.awt.event.FocusEvent evt) {
                txtIdFocusGained(evt);
            }
        });

        reasonLbl.setText(bundle.getString("ClientReason")); // NOI18N

        // Single selection means OK always sends exactly one reason.
        reasonList.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        reasonList.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusGained(java.awt.event.FocusEvent evt) {
                reasonListFocusGained(evt);
            }
        });
        reasonScroll.setViewportView(reasonList);

        javax.swing.GroupLayout ticketPanelLayout = new javax.swing.GroupLayout(ticketPanel);
        ticketPanel.setLayout(ticketPanelLayout);
        ticketPanelLayout.setHorizontalGroup(
            ticketPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(ticketPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(ticketPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(ticketPanelLayout.createSequentialGroup()
                        .addComponent(idLbl)
                        .addGap(18, 18, 18)
                        .addComponent(cmbId, javax.swing.GroupLayout.PREFERRED_SIZE, 93, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(txtId))
                    .addComponent(reasonLbl)
                    .addComponent(reasonScroll, javax.swing.GroupLayout.DEFAULT_SIZE, 480, Short.MAX_VALUE))
                .addContainerGap())
        );
        ticketPanelLayout.setVerticalGroup(
            ticketPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(ticketPanelLayout.createSequentialGroup()
                .addGroup(ticketPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(idLbl)
                    .addComponent(cmbId, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(txtId, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(reasonLbl)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(reasonScroll, javax.swing.GroupLayout.PREFERRED_SIZE, 160, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );

        btnCancel.setText(bundle.getString("buttonCancel")); // NOI18N
        btnCancel.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnCancelActionPerformed(evt);
            }
        });

        lblError.setForeground(new java.awt.Color(204, 0, 0));
        lblError.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        // Placeholder text only; load replaces it with a blank before the dialog is used.
        lblError.setText("Error"); // NOI18N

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
                    .addComponent(ticketPanel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(btnCancel)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(lblError, 0, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(btnOk)))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(ticketPanel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(btnCancel)
                    .addComponent(lblError)
                    .addComponent(btnOk))
                .addContainerGap())
        );

        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void btnOkActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnOkActionPerformed
        ResourceBundle bundle = ResourceBundle.getBundle("cl/sst/qcm/client/internacionalization");
        // tipo is the shown combo text, for example "Pasaporte".
        String tipo = String.valueOf(cmbId.getSelectedItem());
        String id = txtId.getText().trim();
        // An id that trims to empty fails first, so "   " shows idRequired. A non-empty id fails
        // only when the type is Rut and fx.isRut returns false, which shows rutInvalid. The other
        // types accept any non-empty text.
        if (id.length() == 0 || (tipo.equalsIgnoreCase("rut") && !fx.isRut(id))) {
            lblError.setText(bundle.getString(id.length() == 0 ? "ManualTicket.idRequired" : "ManualTicket.rutInvalid"));
            // The red border stays until txtIdFocusGained puts back a plain etched border when the
            // user returns to the field.
            txtId.setBorder(BorderFactory.createEtchedBorder(new Color(255, 102, 102), null));
            return;
        }
        // With no reason selected, no request is made and the list gets the same red marking.
        if (reasonList.getSelectedIndex() == -1) {
            lblError.setText(bundle.getString("otherErrorSelectRequired"));
            reasonList.setBorder(BorderFactory.createEtchedBorder(new Color(255, 102, 102), null));
            return;
        }
        // The list index is valid in reasons because load filled both in the same order.
        ReasonVisitVO rv = reasons.get(reasonList.getSelectedIndex());
        lblError.setText(" ");
        // The wait cursor and the two disabled buttons stop a second request while the worker
        // runs. respuestaTicketManual undoes all three in its finally block.
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        btnOk.setEnabled(false);
        btnCancel.setEnabled(false);
        // The trimmed id is sent, not the raw field text.
        new TaskTicketManual(rv.getId(), id, tipo).execute();
    }//GEN-LAST:event_btnOkActionPerformed

    private void btnCancelActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnCancelActionPerformed
        // Cancel only hides the dialog, so the caller can read isSuccess afterward and reuse the
        // instance through load.
        success = false;
        setVisible(false);
    }//GEN-LAST:event_btnCancelActionPerformed

    private void txtIdFocusGained(java.awt.event.FocusEvent evt) {//GEN-FIRST:event_txtIdFocusGained
        // Puts back a plain etched border after validation painted it red, and clears the message.
        txtId.setBorder(BorderFactory.createEtchedBorder());
        lblError.setText(" ");
    }//GEN-LAST:event_txtIdFocusGained

    private void reasonListFocusGained(java.awt.event.FocusEvent evt) {//GEN-FIRST:event_reasonListFocusGained
        // For the list the reset is an empty border.
        reasonList.setBorder(BorderFactory.createEmptyBorder());
        lblError.setText(" ");
    }//GEN-LAST:event_reasonListFocusGained

    public boolean isSuccess() {
        // Read by the caller after the dialog closes; it is true only if the last OK produced a
        // ticket number.
        return success;
    }

    private void respuestaTicketManual(Document d) {
        try {
            // la respuesta trae el numero del nuevo ticket en <return>
            Node ticket = d.getElementsByTagName("return").item(0);
            // A blank return value counts as failure and leaves the dialog open. A null document
            // or a missing return element makes item(0) or getTextContent throw inside the try,
            // which also ends in the fail message.
            if (ticket.getTextContent().trim().length() > 0) {
                if (log.isDebugEnabled()) log.debug("Ticket manual generado " + ticket.getTextContent().trim());
                success = true;
                setVisible(false);
                return;
            }
            lblError.setText(ResourceBundle.getBundle("cl/sst/qcm/client/internacionalization").getString("ManualTicket.fail"));
        } catch (Exception e) {
            log.error("Problemas al generar ticket manual", e);
            lblError.setText(ResourceBundle.getBundle("cl/sst/qcm/client/internacionalization").getString("ManualTicket.fail"));
        } finally {
            // The finally block runs on every path, including the successful return, so cursor and
            // buttons are restored even when the dialog has been hidden.
            setCursor(null);
            btnOk.setEnabled(true);
            btnCancel.setEnabled(true);
        }
    }

    class TaskTicketManual extends SwingWorker<Document, Void> {
        /**
         * Values captured when OK is pressed, so editing the form afterward does not change the
         * request in flight.
         */
        String motivo, clientId, clientType;

        public TaskTicketManual(String motivo, String clientId, String clientType) {
            this.motivo = motivo;
            this.clientId = clientId;
            this.clientType = clientType;
        }

        @Override
        protected Document doInBackground() throws Exception {
            // Runs off the event thread and reads host, toc, tor and executive at that moment. The
            // reply document is handed to done through get.
            return new QMSWs(host, toc, tor).ticketManual(fx.getMACs(), executive.getUsername(), motivo, clientId, clientType);
        }

        @Override
        public void done() {
            // done runs on the event thread, so it may update components. When get throws because
            // the call failed, null is passed so the same failure path shows the message and
            // restores the controls.
            try {
                respuestaTicketManual(get());
            } catch (Exception e) {
                log.error("Problemas en llamada a ticket manual", e);
                respuestaTicketManual(null);
            }
        }
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton btnCancel;
    private javax.swing.JButton btnOk;
    private javax.swing.JComboBox<String> cmbId;
    private javax.swing.JLabel idLbl;
    private javax.swing.JLabel lblError;
    private javax.swing.JLabel reasonLbl;
    private javax.swing.JList reasonList;
    private javax.swing.JScrollPane reasonScroll;
    private javax.swing.JPanel ticketPanel;
    private javax.swing.JTextField txtId;
    // End of variables declaration//GEN-END:variables
}
