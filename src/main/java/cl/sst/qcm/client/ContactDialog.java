/*
 * Edits the contact data of one PersonaVO inside a dialog. setPersona copies the person's fields
 * into the text boxes. setComunas fills the comuna combo and preselects the entry that matches the
 * person, so it must run after setPersona, because it reads persona.getComuna(). Pressing OK
 * writes the trimmed text and the chosen comuna back into that same object and hides the dialog.
 * The caller then reads the updated object through getPersona.
 */
package cl.sst.qcm.client;

import cl.sst.qcm.vo.ComunasVO;
import cl.sst.qcm.vo.PersonaVO;

import java.util.List;

public class ContactDialog extends javax.swing.JDialog {

    /**
     * The object being edited in place; OK mutates it directly, and getPersona hands back this
     * same reference.
     */
    private PersonaVO persona;

    /** Creates new form ContactDialog */
    public ContactDialog(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
    }

    /**
     * Fills every text box from the person; the ID box joins type and id with one space (type "A",
     * id "7" shows "A 7") and is read-only, so OK never writes it back.
     */
    public void setPersona(PersonaVO persona) {
        this.persona = persona;
        txtId.setText(persona.getTipo() + " " + persona.getId());
        txtTel.setText(persona.getTel());
        txtCel.setText(persona.getCel());
        txtMail.setText(persona.getMail());
        txtDir.setText(persona.getDir());
        txtNum.setText(persona.getNum());
    }

    /**
     * Builds the combo model from an array copy of the list, then clears the selection so that
     * nothing is chosen when no entry matches. The loop compares the person's comuna with each
     * code exactly, or with each name ignoring case. It does not stop at the first hit, so when
     * several entries match, the last one stays selected. It needs persona already set and a
     * non-null comuna, or it throws.
     */
    public void setComunas(List<ComunasVO> comunas) {
        cmbComuna.setModel(new javax.swing.DefaultComboBoxModel<>(comunas.toArray(new ComunasVO[0])));
        cmbComuna.setSelectedIndex(-1);
        for (ComunasVO c : comunas) {
            if (persona.getComuna().equals(c.getCodigo()) || persona.getComuna().equalsIgnoreCase(c.getNombre())) cmbComuna.setSelectedItem(c);
        }
    }

    /**
     * Returns the object given to setPersona, carrying whatever OK last wrote into it.
     */
    public PersonaVO getPersona() {
        return persona;
    }

    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        contactPanel = new javax.swing.JPanel();
        idLbl = new javax.swing.JLabel();
        txtId = new javax.swing.JTextField();
        telLbl = new javax.swing.JLabel();
        txtTel = new javax.swing.JTextField();
        celLbl = new javax.swing.JLabel();
        txtCel = new javax.swing.JTextField();
        mailLbl = new javax.swing.JLabel();
        txtMail = new javax.swing.JTextField();
        dirLbl = new javax.swing.JLabel();
        txtDir = new javax.swing.JTextField();
        numLbl = new javax.swing.JLabel();
        txtNum = new javax.swing.JTextField();
        comunaLbl = new javax.swing.JLabel();
        cmbComuna = new javax.swing.JComboBox<>();
        btnOk = new javax.swing.JButton();

        // The window's close button is ignored, so OK is the only way out, and leaving always
        // writes the fields back into persona.
        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        // All visible texts come from this bundle, so adding a label means adding its key there
        // too.
        java.util.ResourceBundle bundle = java.util.ResourceBundle.getBundle("cl/sst/qcm/client/internacionalization"); // NOI18N
        setTitle(bundle.getString("contact.title")); // NOI18N
        // Stays above other windows and keeps the size computed by pack().
        setAlwaysOnTop(true);
        setResizable(false);

        contactPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(bundle.getString("contact.title"))); // NOI18N

        idLbl.setText(bundle.getString("contact.id")); // NOI18N
        txtId.setEditable(false);
        telLbl.setText(bundle.getString("contact.tel")); // NOI18N
        celLbl.setText(bundle.getString("contact.cel")); // NOI18N
        mailLbl.setText(bundle.getString("contact.mail")); // NOI18N
        dirLbl.setText(bundle.getString("contact.dir")); // NOI18N
        numLbl.setText(bundle.getString("contact.num")); // NOI18N
        comunaLbl.setText(bundle.getString("contact.comuna")); // NOI18N

        javax.swing.GroupLayout contactPanelLayout = new javax.swing.GroupLayout(contactPanel);
        contactPanel.setLayout(contactPanelLayout);
        // Labels sit in one column and fields in another, 18 px apart. The ID field sets the width
        // (320 px preferred) and stretches. The address row also holds the number label and a
        // fixed 60 px number field.
        contactPanelLayout.setHorizontalGroup(
            contactPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(contactPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(contactPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(idLbl)
                    .addComponent(telLbl)
                    .addComponent(celLbl)
                    .addComponent(mailLbl)
                    .addComponent(dirLbl)
                    .addComponent(comunaLbl))
                .addGap(18, 18, 18)
                .addGroup(contactPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(txtId, javax.swing.GroupLayout.DEFAULT_SIZE, 320, Short.MAX_VALUE)
                    .addComponent(txtTel)
                    .addComponent(txtCel)
                    .addComponent(txtMail)
                    .addGroup(contactPanelLayout.createSequentialGroup()
                        .addComponent(txtDir)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(numLbl)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(txtNum, javax.swing.GroupLayout.PREFERRED_SIZE, 60, javax.swing.GroupLayout.PREFERRED_SIZE))
                    .addComponent(cmbComuna, 0, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );
        // Each row aligns its label and field on the text baseline; the address row carries four
        // components.
        contactPanelLayout.setVerticalGroup(
            contactPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(contactPanelLayout.createSequentialGroup()
                .addGroup(contactPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(idLbl)
                    .addComponent(txtId, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(contactPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(telLbl)
                    .addComponent(txtTel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(contactPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(celLbl)
                    .addComponent(txtCel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(contactPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(mailLbl)
                    .addComponent(txtMail, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(contactPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(dirLbl)
                    .addComponent(txtDir, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(numLbl)
                    .addComponent(txtNum, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(contactPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(comunaLbl)
                    .addComponent(cmbComuna, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addContainerGap())
        );

        btnOk.setText(bundle.getString("buttonOk")); // NOI18N
        // The listener only delegates, so the save logic lives in btnOkActionPerformed.
        btnOk.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnOkActionPerformed(evt);
            }
        });

        // Places the contact panel on top and the OK button below it, right-aligned.
        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(contactPanel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(btnOk, javax.swing.GroupLayout.Alignment.TRAILING))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(contactPanel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(btnOk)
                .addContainerGap())
        );

        // Sizes the dialog to its preferred layout, which is fixed from then on because resizing
        // is disabled.
        pack();
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Trims every field before storing it, so " x " is saved as "x". The dialog is only hidden,
     * not disposed, so a modal caller's setVisible(true) returns and the same instance can be
     * reused with another setPersona call.
     */
    private void btnOkActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnOkActionPerformed
        persona.setTel(txtTel.getText().trim());
        persona.setCel(txtCel.getText().trim());
        persona.setMail(txtMail.getText().trim());
        persona.setDir(txtDir.getText().trim());
        persona.setNum(txtNum.getText().trim());
        ComunasVO c = (ComunasVO) cmbComuna.getSelectedItem();
        // With no combo selection, comuna and region keep their earlier values instead of being
        // blanked.
        if (c != null) {
            // Comuna and region both come from the same combo entry so they stay consistent; a
            // null code or region is stored as "".
            persona.setComuna(c.getCodigo() == null ? "" : c.getCodigo());
            persona.setRegion(c.getRegion() == null ? "" : c.getRegion());
        }
        setVisible(false);
    }//GEN-LAST:event_btnOkActionPerformed

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton btnOk;
    private javax.swing.JLabel celLbl;
    /**
     * Holds ComunasVO items, which is why OK can cast the selected item directly.
     */
    private javax.swing.JComboBox<ComunasVO> cmbComuna;
    private javax.swing.JLabel comunaLbl;
    private javax.swing.JPanel contactPanel;
    private javax.swing.JLabel dirLbl;
    private javax.swing.JLabel idLbl;
    private javax.swing.JLabel mailLbl;
    private javax.swing.JLabel numLbl;
    private javax.swing.JLabel telLbl;
    private javax.swing.JTextField txtCel;
    private javax.swing.JTextField txtDir;
    private javax.swing.JTextField txtId;
    private javax.swing.JTextField txtMail;
    private javax.swing.JTextField txtNum;
    private javax.swing.JTextField txtTel;
    // End of variables declaration//GEN-END:variables
}
