/*
 * Lets the executive choose another visit reason for the current attention, sends it to the server
 * and reports whether the reassignment succeeded. Callers set attention and executive, call
 * loadReasons, then show the dialog. OK starts a TaskOtherReason worker, whose done method passes
 * the server reply to respuestaOtherReason. On code "000" that method replaces attention with the
 * one parsed from the reply, sets asignOther and hides the dialog; any other code maps to a
 * message key shown in the error label. There is no cancel button, so closing from the title bar
 * disposes the dialog with asignOther unchanged.
 */
package cl.sst.qcm.client;

import cl.sst.qcm.utl.Functions;
import cl.sst.qcm.utl.Xml2Vo;
import cl.sst.qcm.vo.AttentionVO;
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

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class OtherReasonDialog extends javax.swing.JDialog {

    /**
     * Its ticket and ticket time are sent with the request. On success it is replaced by the
     * attention parsed from the reply, which the caller reads after the dialog closes.
     */
    public AttentionVO attention;
    public UserVO executive;
    private Transacctions tx = new Transacctions();
    private Functions fx = new Functions();
    private Xml2Vo xml2vo = new Xml2Vo();
    /**
     * Same order as the list model, so a selected index maps directly to its reason.
     */
    private List<ReasonVisitVO> reasons = new ArrayList<ReasonVisitVO>();
    /**
     * Set true on a "000" reply; nothing in this class sets it back to false, so a reused instance
     * keeps true after one success.
     */
    private boolean asignOther = false;
    private Logger log = Logger.getLogger(this.getClass().getName());

    /** Creates new form OtherReasonDialog */
    public OtherReasonDialog(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
        // A single space keeps the error label's line height before any message is shown.
        error.setText(" ");
    }

    public void loadReasons(List<ReasonVisitVO> reasons) throws Exception {
        // The list is rebuilt from the given reasons, and each one's row is set to its list
        // position, so the first reason gets 0. Unlike load in the manual ticket dialog, this does
        // not clear the message or the result flag.
        DefaultListModel listModel = new DefaultListModel();
        this.reasons = reasons;
        int index = 0;
        for (ReasonVisitVO c : reasons) {
            listModel.addElement(c.getFullReason());
            c.setRow(index);
            index++;
        }
        reasonList.setModel(listModel);
    }

    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        reasonPanel = new javax.swing.JPanel();
        reasonScroll = new javax.swing.JScrollPane();
        reasonList = new javax.swing.JList();
        okBtn = new javax.swing.JButton();
        error = new javax.swing.JLabel();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        java.util.ResourceBundle bundle = java.util.ResourceBundle.getBundle("cl/sst/qcm/client/internacionalization"); // NOI18N
        setTitle(bundle.getString("menuOther")); // NOI18N
        setAlwaysOnTop(true);
        setResizable(false);

        reasonPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, bundle.getString("transferReasonVisit"), javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(102, 102, 102))); // NOI18N

        // Single selection means exactly one reason id is sent.
        reasonList.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        reasonList.setToolTipText(bundle.getString("reasonConfirmTTT")); // NOI18N
        reasonList.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusGained(java.awt.event.FocusEvent evt) {
                reasonListFocusGained(evt);
            }
        });
        reasonScroll.setViewportView(reasonList);

        okBtn.setText(bundle.getString("buttonOk")); // NOI18N
        okBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                okBtnActionPerformed(evt);
            }
        });

        error.setForeground(new java.awt.Color(255, 51, 51));
        error.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        // Placeholder only; the constructor blanks it right after initComponents.
        error.setText("error"); // NOI18N

        javax.swing.GroupLayout reasonPanelLayout = new javax.swing.GroupLayout(reasonPanel);
        reasonPanel.setLayout(reasonPanelLayout);
        reasonPanelLayout.setHorizontalGroup(
            reasonPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(reasonPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(reasonPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                    .addComponent(reasonScroll, javax.swing.GroupLayout.DEFAULT_SIZE, 420, Short.MAX_VALUE)
                    .addComponent(okBtn, javax.swing.GroupLayout.PREFERRED_SIZE, 120, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(error, javax.swing.GroupLayout.DEFAULT_SIZE, 420, Short.MAX_VALUE))
                .addContainerGap())
        );
        reasonPanelLayout.setVerticalGroup(
            reasonPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(reasonPanelLayout.createSequentialGroup()
                .addComponent(reasonScroll, javax.swing.GroupLayout.PREFERRED_SIZE, 180, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(okBtn)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, 14, Short.MAX_VALUE)
                .addComponent(error)
                .addContainerGap())
        );

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(reasonPanel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(reasonPanel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addContainerGap())
        );

        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void okBtnActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_okBtnActionPerformed
        try {
            // With no selection, no request is made; the message and a red border show instead.
            if (reasonList.getSelectedIndex() == -1) {
                error.setText(ResourceBundle.getBundle("cl/sst/qcm/client/internacionalization").getString("otherErrorSelectRequired"));
                reasonList.setBorder(BorderFactory.createEtchedBorder(new Color(255, 102, 102), null));
                return;
            }
            // The index is valid in reasons because loadReasons filled both lists in the same
            // order.
            ReasonVisitVO rv = reasons.get(reasonList.getSelectedIndex());
            if (log.isDebugEnabled()) log.debug("Llamado a otro motivo de visita " + rv.getId());
            // The wait cursor and disabled OK block a second request until the finally in
            // respuestaOtherReason restores them.
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            okBtn.setEnabled(false);
            // This catch covers only failures while starting the request here. Failures of the
            // call itself arrive through done.
            new TaskOtherReason(rv.getId()).execute();
        } catch (Exception e) {
            log.error("Problemas en llamada a otro motivo de visita", e);
            error.setText(ResourceBundle.getBundle("cl/sst/qcm/client/internacionalization").getString("SystemProblem"));
        }
    }//GEN-LAST:event_okBtnActionPerformed

    private void reasonListFocusGained(java.awt.event.FocusEvent evt) {//GEN-FIRST:event_reasonListFocusGained
        // Focusing the list clears the red border and the message left by a failed OK.
        reasonList.setBorder(BorderFactory.createEmptyBorder());
        error.setText(" ");
    }//GEN-LAST:event_reasonListFocusGained

    public boolean isAsignOther() {
        // The caller checks this after the dialog closes; when it is true, attention holds the
        // reassigned attention.
        return asignOther;
    }

    private void respuestaOtherReason(Document d) {
        try {
            String message = "";
            // Reads the first code element. A null document or a missing element throws here and
            // lands in the catch, which shows SystemProblem.
            String mResp = d.getElementsByTagName("code").item(0).getTextContent();
            // "000" is success. "002" maps to loginUsernameModuleNotConfig and the literal
            // "callNoValid" to the key of the same name. Any other code, for example "001", shows
            // userNoExist.
            if (mResp.equalsIgnoreCase("000")) {
                if (log.isDebugEnabled()) log.debug("Otro motivo de visita asignado");
                // The reply is parsed before asignOther is set, so if attentionVo throws, both the
                // flag and attention stay unchanged and SystemProblem is shown.
                attention = xml2vo.attentionVo(d);
                asignOther = true;
                setVisible(false);
                return;
            } else if (mResp.equalsIgnoreCase("002")) {
                message = "loginUsernameModuleNotConfig";
            } else if (mResp.equalsIgnoreCase("callNoValid")) {
                message = "callNoValid";
            } else {
                message = "userNoExist";
            }
            if (log.isDebugEnabled()) log.debug("Otro motivo de visita no asignado: " + mResp);
            error.setText(ResourceBundle.getBundle("cl/sst/qcm/client/internacionalization").getString(message));
        } catch (Exception e) {
            log.error("Problemas en respuesta de otro motivo de visita", e);
            error.setText(ResourceBundle.getBundle("cl/sst/qcm/client/internacionalization").getString("SystemProblem"));
        } finally {
            // Runs on every path, including success, so the cursor and button are always restored.
            setCursor(null);
            okBtn.setEnabled(true);
        }
    }

    class TaskOtherReason extends SwingWorker<Document, Void> {
        /**
         * The id of the reason chosen when OK was pressed.
         */
        String motivo = "";

        public TaskOtherReason(String motivo) {
            this.motivo = motivo;
        }

        @Override
        protected Document doInBackground() throws Exception {
            // Reads executive and attention when the worker runs, so both must be set before OK.
            // The reply document reaches done through get.
            return tx.otherReason(executive.getUsername(), fx.getMACs(), attention.getTicket(), attention.getTimeTicket(), motivo);
        }

        @Override
        public void done() {
            // On failure, null goes into the same reply handler, which shows SystemProblem and
            // restores the controls.
            try {
                respuestaOtherReason(get());
            } catch (Exception e) {
                log.error("Problemas en llamada a otro motivo de visita", e);
                respuestaOtherReason(null);
            }
        }
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JLabel error;
    private javax.swing.JButton okBtn;
    private javax.swing.JList reasonList;
    private javax.swing.JPanel reasonPanel;
    private javax.swing.JScrollPane reasonScroll;
    // End of variables declaration//GEN-END:variables
}
