/*
 * Lets the user pick which manual activities to send a patient to. Before calling load, the caller
 * sets the public attention and executive fields. load takes a comma-separated list of allowed
 * capIds, picks the matching tasks at the lowest level found, and fills the table with the state,
 * count and wait returned by the server. It returns false when there is no row to pick. After the
 * dialog is hidden, manualSelected holds the chosen capIds joined by commas, or "" when nothing
 * was chosen; capIds maps each table row index to its capId.
 */
package cl.sst.qcm.client;

import cl.sst.qcm.utl.Functions;
import cl.sst.qcm.utl.Xml2Vo;
import cl.sst.qcm.vo.ActivitieVO;
import cl.sst.qcm.vo.AttentionVO;
import cl.sst.qcm.vo.TaskStatusVO;
import cl.sst.qcm.vo.UserVO;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.table.DefaultTableModel;

import org.apache.log4j.Logger;
import org.w3c.dom.NodeList;

/**
 * Seleccion de las actividades manuales pendientes a las que se envia al paciente
 */
public class ManualActivitiesDialog extends javax.swing.JDialog {

    private Logger log = Logger.getLogger(this.getClass().getName());
    private Transacctions tx = new Transacctions();
    private Functions fx = new Functions();
    private Xml2Vo xml2vo = new Xml2Vo();
    /**
     * Must be set before load, which iterates its task states.
     */
    public AttentionVO attention;
    /**
     * Must be set before load; its username is sent with the activity query.
     */
    public UserVO executive;
    public boolean fromBox = false;
    /**
     * Empty means nothing chosen; only OK sets a non-empty value.
     */
    public String manualSelected = "";
    /**
     * Holds the capId of table row i at index i, which OK relies on to turn selected rows into
     * ids.
     */
    private List<String> capIds = new ArrayList<String>();

    public ManualActivitiesDialog(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
    }

    /**
     * Carga las actividades manuales (capIds separados por coma) pendientes en el menor nivel
     * con su estado y carga; falso si no hay nada que elegir.
     */
    public boolean load(String manualAct) {
        ResourceBundle bundle = ResourceBundle.getBundle("cl/sst/qcm/client/internacionalization");
        manualSelected = "";
        lblError.setText(" ");
        capIds.clear();
        DefaultTableModel model = (DefaultTableModel) tblActivities.getModel();
        model.setRowCount(0);
        try {
            // Removes spaces and splits on commas, so "A1, B2" becomes ["A1","B2"]; an empty
            // string yields [""].
            List<String> manuales = Arrays.asList(manualAct.replace(" ", "").split(","));
            // Finds the lowest capLevel among tasks that are not done and are flagged as to-do.
            // With such tasks at levels 3 and 2 the result is 2. If none exist, the 100 sentinel
            // is replaced by 0.
            int levelTask = 100;
            for (TaskStatusVO ts : attention.getEstadoTareas()) {
                if (!ts.isEfectuado() && ts.isPorHacer() && ts.getCapLevel() < levelTask) {
                    levelTask = ts.getCapLevel();
                }
            }
            if (levelTask == 100) {
                levelTask = 0;
            }
            // Live activity data keyed by id. A failed query is only logged, which leaves the map
            // empty or partial, so rows still appear with blank extra columns.
            Map<String, ActivitieVO> activities = new HashMap<String, ActivitieVO>();
            try {
                NodeList nodes = tx.getActivities(executive.getUsername(), fx.getMACs()).getElementsByTagName("act");
                for (int i = 0; i < nodes.getLength(); i++) {
                    ActivitieVO act = xml2vo.activitieVO(nodes.item(i));
                    activities.put(act.getId(), act);
                }
            } catch (Exception e) {
                log.error("No puede cargar estado de actividades", e);
            }
            // Lists tasks that are not done and not flagged as to-do, at the chosen level and in
            // the allowed list. Checking capIds skips duplicate capIds, keeping table rows and
            // capIds aligned.
            for (TaskStatusVO ts : attention.getEstadoTareas()) {
                if (!ts.isEfectuado() && !ts.isPorHacer() && ts.getCapLevel() == levelTask
                        && manuales.contains(ts.getCapId()) && !capIds.contains(ts.getCapId())) {
                    capIds.add(ts.getCapId());
                    ActivitieVO act = activities.get(ts.getCapId());
                    if (act == null) {
                        model.addRow(new Object[] { ts.getCapName(), "", "", "" });
                    } else {
                        // Status 1 reads as open and any other value as closed.
                        model.addRow(new Object[] { ts.getCapName(), bundle.getString(act.getStatus() == 1 ? "manualAct.open" : "manualAct.closed"),
                            act.getCount(), act.getAvgWait() });
                    }
                }
            }
        } catch (Exception e) {
            // Rows added before a failure stay, and the return value still reflects them.
            log.error("Problema en actividades manuales", e);
        }
        return !capIds.isEmpty();
    }

    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jPanel1 = new javax.swing.JPanel();
        jScrollPane1 = new javax.swing.JScrollPane();
        tblActivities = new javax.swing.JTable();
        btnCancel = new javax.swing.JButton();
        lblError = new javax.swing.JLabel();
        btnOk = new javax.swing.JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        java.util.ResourceBundle bundle = java.util.ResourceBundle.getBundle("cl/sst/qcm/client/internacionalization"); // NOI18N
        setTitle(bundle.getString("manualAct.title")); // NOI18N
        setAlwaysOnTop(true);
        setResizable(false);

        jPanel1.setBorder(javax.swing.BorderFactory.createTitledBorder(bundle.getString("manualAct.panel"))); // NOI18N

        tblActivities.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {},
            new String [] {
                bundle.getString("manualAct.colName"), bundle.getString("manualAct.colState"), bundle.getString("manualAct.colCount"), bundle.getString("manualAct.colWait")
            }
        ));
        // A null default editor makes every cell read-only.
        tblActivities.setDefaultEditor(Object.class, null);
        // Several rows may be chosen, and each becomes one id in manualSelected.
        tblActivities.setSelectionMode(javax.swing.ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        jScrollPane1.setViewportView(tblActivities);

        javax.swing.GroupLayout jPanel1Layout = new javax.swing.GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 460, Short.MAX_VALUE)
                .addContainerGap())
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 120, Short.MAX_VALUE)
                .addContainerGap())
        );

        btnCancel.setText(bundle.getString("buttonCancel")); // NOI18N
        btnCancel.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnCancelActionPerformed(evt);
            }
        });

        lblError.setForeground(new java.awt.Color(255, 51, 51));
        lblError.setText("error");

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
                .addComponent(jPanel1, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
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
     * Requires at least one row, otherwise it shows a message and keeps the dialog open. Selected
     * row indexes map through capIds; rows 0 and 2 with capIds [A,B,C] give "A,C".
     */
    private void btnOkActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnOkActionPerformed
        int[] rows = tblActivities.getSelectedRows();
        if (rows.length == 0) {
            lblError.setText(ResourceBundle.getBundle("cl/sst/qcm/client/internacionalization").getString("manualAct.selectRequired"));
            return;
        }
        String selected = "";
        for (int row : rows) {
            selected = selected + (selected.length() > 0 ? "," : "") + capIds.get(row);
        }
        manualSelected = selected;
        setVisible(false);
    }//GEN-LAST:event_btnOkActionPerformed

    /**
     * Clears the result so the caller sees that nothing was chosen.
     */
    private void btnCancelActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnCancelActionPerformed
        manualSelected = "";
        setVisible(false);
    }//GEN-LAST:event_btnCancelActionPerformed

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton btnCancel;
    private javax.swing.JButton btnOk;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JLabel lblError;
    private javax.swing.JTable tblActivities;
    // End of variables declaration//GEN-END:variables
}
