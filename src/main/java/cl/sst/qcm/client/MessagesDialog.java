/*
 * Shows a list of text messages in a read-only, scrollable pane inside a small dialog that stays
 * on top and closes with its single OK button. The constructor builds the components, then fills
 * the pane with the messages one per line and scrolls back to the first one. The OK handler and
 * the title-bar close button both dispose the window. Title, border caption and button text come
 * from the internacionalization resource bundle.
 */
package cl.sst.qcm.client;

import java.util.List;

public class MessagesDialog extends javax.swing.JDialog {

    /**
     * Creates new form MessagesDialog
     * @param messages Mensajes del ticket llamado, uno por linea
     */
    public MessagesDialog(java.awt.Frame parent, boolean modal, List<String> messages) {
        super(parent, modal);
        initComponents();
        // The messages are joined with newline separators, so a list of "A" and "B" shows as two
        // lines. An empty list leaves the pane blank, and a null list throws NullPointerException
        // before the dialog is packed.
        messagesInfo.setText(String.join("\n", messages));
        // Puts the caret back at the start so the scroll pane shows the first message rather than
        // wherever the caret was left by setText.
        messagesInfo.setCaretPosition(0);
        // pack runs again once the text is in place. The scroll pane has a fixed preferred size of
        // 430 by 160, so long text scrolls instead of growing the dialog.
        pack();
    }

    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        messagesPanel = new javax.swing.JPanel();
        messagesScroll = new javax.swing.JScrollPane();
        messagesInfo = new javax.swing.JTextPane();
        okBtn = new javax.swing.JButton();

        // Closing from the title bar disposes the window, the same as pressing OK.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        java.util.ResourceBundle bundle = java.util.ResourceBundle.getBundle("cl/sst/qcm/client/internacionalization"); // NOI18N
        setTitle(bundle.getString("messages.title")); // NOI18N
        setAlwaysOnTop(true);
        setResizable(false);

        messagesPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, bundle.getString("messages.title"), javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(102, 102, 102))); // NOI18N

        // The pane is not editable, so the shown messages cannot be changed by the user.
        messagesInfo.setEditable(false);
        messagesScroll.setViewportView(messagesInfo);

        okBtn.setText(bundle.getString("buttonOk")); // NOI18N
        okBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                okBtnActionPerformed(evt);
            }
        });

        javax.swing.GroupLayout messagesPanelLayout = new javax.swing.GroupLayout(messagesPanel);
        messagesPanel.setLayout(messagesPanelLayout);
        // The scroll pane is pinned to 430 pixels wide whatever the text length.
        messagesPanelLayout.setHorizontalGroup(
            messagesPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(messagesPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(messagesScroll, javax.swing.GroupLayout.PREFERRED_SIZE, 430, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );
        // It is also pinned to 160 pixels high, so more lines than fit are reached by scrolling.
        messagesPanelLayout.setVerticalGroup(
            messagesPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(messagesPanelLayout.createSequentialGroup()
                .addComponent(messagesScroll, javax.swing.GroupLayout.PREFERRED_SIZE, 160, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                    .addComponent(messagesPanel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(okBtn, javax.swing.GroupLayout.PREFERRED_SIZE, 120, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(messagesPanel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(okBtn)
                .addContainerGap())
        );

        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void okBtnActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_okBtnActionPerformed
        // OK disposes the dialog rather than hiding it.
        dispose();
    }//GEN-LAST:event_okBtnActionPerformed

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JTextPane messagesInfo;
    private javax.swing.JPanel messagesPanel;
    private javax.swing.JScrollPane messagesScroll;
    private javax.swing.JButton okBtn;
    // End of variables declaration//GEN-END:variables
}
