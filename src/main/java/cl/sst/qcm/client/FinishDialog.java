/*
 * Runs the modal step that closes out one client attention. It shows the ticket's client data,
 * requires a conduct choice, collects per-reason comments and, for finishType 1, a pause reason.
 * It then sends the finish request to the server through Transacctions. Extra buttons first route
 * the client elsewhere (direct transfer, workflow activities, triage, professional meeting) and
 * then finish the ticket the same way. Callers set attention, executive, config and finishType,
 * call load, show the dialog, and read isClientFinished() once the modal call returns. Every
 * server reply is an XML Document whose first "code" element reading "000" counts as success.
 */
package cl.sst.qcm.client;

import cl.sst.qcm.utl.Configuration;
import cl.sst.qcm.utl.Functions;
import cl.sst.qcm.utl.Msg;
import cl.sst.qcm.utl.Xml2Vo;
import cl.sst.qcm.vo.AttentionVO;
import cl.sst.qcm.vo.ConductVO;
import cl.sst.qcm.vo.ReasonAttentionVO;
import cl.sst.qcm.vo.ReasonPauseVO;
import cl.sst.qcm.vo.ReasonVisitVO;
import cl.sst.qcm.vo.TaskStatusVO;
import cl.sst.qcm.vo.UserVO;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.DefaultListModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SwingWorker;
import javax.swing.event.CellEditorListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * The dialog hides itself rather than disposing after a finish attempt, so the caller can read
 * isClientFinished() and later call load again on the same instance. The three VO lists are
 * index-aligned with the Swing lists built from them: position i in a JList's model is element i
 * of the matching list.
 */
public class FinishDialog extends javax.swing.JDialog {

    /**
     * Must be set before load. load reads the client id, name, status, ticket and reasons of visit
     * from it, and every server call sends its ticket and ticket time.
     */
    public AttentionVO attention;
    /**
     * Server gateway used for finish, transfer, workflow, manual-activity, triage and
     * customer-update calls. Each call returns a Document carrying a "code" element.
     */
    private Transacctions tx = new Transacctions();
    /**
     * Supplies the getMACs() value passed with every server call made here.
     */
    private Functions fx = new Functions();
    private org.apache.log4j.Logger log = org.apache.log4j.Logger.getLogger(this.getClass().getName());
    /**
     * Column 2, headed "ID", holds each row's reason id. load shrinks it to zero width, so it
     * stays in the model for finishTicket but is never shown.
     */
    private String[] columnNames = {ResourceBundle.getBundle("cl/sst/qcm/client/internacionalization").getString("reasonsTableColumnReason"), ResourceBundle.getBundle("cl/sst/qcm/client/internacionalization").getString("reasonsTableColumnComment"), "ID"};
    /**
     * Filled by load with one row per reason of visit. MyTableModel edits this same array in
     * place, so comments typed in the table are what finishTicket reads back.
     */
    private Object[][] dataValues;
    private MyTableModel tb;
    public UserVO executive;
    /**
     * Becomes true only when the server answers "000" to the finish request. Cancel, load, a
     * non-"000" reply and any exception during finishing all leave it false.
     */
    private boolean clientFinished = false;
    /**
     * Index-aligned with pauseList: finishTicket takes the pause id from this list at the selected
     * list index.
     */
    private List<ReasonPauseVO> reasonsPauseList = new ArrayList<ReasonPauseVO>();
    /**
     * Index-aligned with conductList: loadConducts adds one name per element in list order, and
     * finishTicket maps the selected index back to the conduct id.
     */
    private List<ConductVO> conductsList = new ArrayList<ConductVO>();
    /**
     * Only used by getReasonName to turn a reason id into its full text for column 0 of the table.
     */
    private List<ReasonVisitVO> reasonsList = new ArrayList<ReasonVisitVO>();
    /**
     * Passed unchanged to MeetingDialog by the professional button.
     */
    public List<UserVO> medicosList=new ArrayList<UserVO>();
    private Xml2Vo xml2vo = new Xml2Vo();
    /**
     * Must be set before load. Values are read as getValue(section, key). Several callers treat a
     * thrown exception as "false" or blank.
     */
    public Configuration config;
    /**
     * 0 finishes without a pause. 1 shows the pause panel, makes a pause reason mandatory, and
     * sends pause type "0" with the chosen reason id. Any other value is finished like 0.
     */
    public int finishType = 0;

    public FinishDialog(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
        // Replaces the placeholder text set during layout. A single space instead of an empty
        // string keeps the label one text line tall, so the layout does not shift when errors
        // appear and clear.
        error.setText(" ");
    }
    
    /**
     * Scans reasonsList in order and returns the full text of the first entry whose id matches,
     * ignoring case. For example, id "r2" matches an entry with id "R2". An unmatched id, or any
     * exception (which is logged), yields "" because the finally block always returns the current
     * value.
     */
    private String getReasonName (String _id){
        String _reason="";
        try {
        Iterator i = reasonsList.iterator();
        while (i.hasNext()) {
            ReasonVisitVO rv = (ReasonVisitVO) i.next();
            if (rv.getId().equalsIgnoreCase(_id)){
                _reason=rv.getFullReason();
                break;
                }
            } 
         }catch(Exception e){
            log.error("Problema al recuperar glosa de motivo de visita ",e);
         }finally{
             return _reason;
         }
    }


    /**
     * Builds every widget, sets localized texts from the internacionalization bundle, and nests
     * GroupLayouts. Client fields sit at the top, then conducts beside comments, then the reason
     * table, then the pause panel, then the button row and error label. Data is not filled here;
     * load does that.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
       nextClientPanel = new javax.swing.JPanel();
        clientTicket = new javax.swing.JLabel();
        clientName = new javax.swing.JLabel();
        clientKey = new javax.swing.JLabel();
        clientTicketTxt = new javax.swing.JTextField();
        clientNameTxt = new javax.swing.JTextField();
        clientKeyTxt = new javax.swing.JTextField();
        clientStatus = new javax.swing.JLabel();
        clientStatusTxt = new javax.swing.JTextField();
        finishPanel = new javax.swing.JPanel();
        jScrollPane1 = new javax.swing.JScrollPane();
        conductList = new javax.swing.JList();
        clientExecutive = new javax.swing.JLabel();
        clientExecutiveTxt = new javax.swing.JTextField();
        ok = new javax.swing.JButton();
        cancel = new javax.swing.JButton();
        error = new javax.swing.JLabel();
        commentsPanel = new javax.swing.JPanel();
        jScrollPane2 = new javax.swing.JScrollPane();
        commentsTxt = new javax.swing.JTextArea();
        reasonPanel = new javax.swing.JPanel();
        reasonScroll = new javax.swing.JScrollPane();
        reasonTable = new javax.swing.JTable();
        pausePanel = new javax.swing.JPanel();
        pauseScroll = new javax.swing.JScrollPane();
        pauseList = new javax.swing.JList();
        btnTransferenciaDirecta = new javax.swing.JButton();
        btnTriage = new javax.swing.JButton();
        btnActvivities = new javax.swing.JButton();
        btnAmbulatory = new javax.swing.JButton();

        // Closing through the window frame disposes the dialog and leaves clientFinished as it
        // was. Only cancel and the finish paths set it explicitly.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
     ResourceBundle bundle = ResourceBundle.getBundle("cl/sst/qcm/client/internacionalization");
        setTitle(bundle.getString("finishTitle"));
        setAlwaysOnTop(true);
        // Modal, so the caller's setVisible(true) blocks until one of the paths hides the dialog.
        setModal(true);
        setResizable(false);
        // Both window handlers only delegate. The closed handler logs, and the activated handler
        // does nothing.
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowActivated(java.awt.event.WindowEvent evt) {
                formWindowActivated(evt);
            }
            public void windowClosed(java.awt.event.WindowEvent evt) {
                formWindowClosed(evt);
            }
        });

        nextClientPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, bundle.getString("nextPanelClientTitle"), javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, null, new java.awt.Color(102, 102, 102)));
        clientTicket.setText(bundle.getString("ClientTicket"));

        clientName.setText(bundle.getString("ClientName"));

        clientKey.setText(bundle.getString("ClientKey"));

        // The client fields are read-only displays filled by load from the attention.
        clientTicketTxt.setEditable(false);
        clientTicketTxt.setFont(new java.awt.Font("Tahoma", 1, 12));
        clientTicketTxt.setForeground(new java.awt.Color(0, 0, 204));
        clientTicketTxt.setHorizontalAlignment(javax.swing.JTextField.CENTER);

        clientNameTxt.setEditable(false);
        clientNameTxt.setHorizontalAlignment(javax.swing.JTextField.CENTER);

        clientKeyTxt.setEditable(false);
        clientKeyTxt.setHorizontalAlignment(javax.swing.JTextField.CENTER);

        clientStatus.setText(bundle.getString("ClientStatus"));
        clientStatusTxt.setEditable(false);
        clientStatusTxt.setHorizontalAlignment(javax.swing.JTextField.CENTER);

        finishPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, bundle.getString("ClientConducts"), javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, null, new java.awt.Color(102, 102, 102)));
        // Gaining focus clears the red border and error text that validateForm sets when no
        // conduct is selected.
        conductList.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusGained(java.awt.event.FocusEvent evt) {
                conductListFocusGained(evt);
            }
        });

        jScrollPane1.setViewportView(conductList);

        GroupLayout finishPanelLayout = new GroupLayout(finishPanel);
        finishPanel.setLayout(finishPanelLayout);
        finishPanelLayout.setHorizontalGroup(
            finishPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(finishPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jScrollPane1)
                .addContainerGap())
        );
        finishPanelLayout.setVerticalGroup(
            finishPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(finishPanelLayout.createSequentialGroup()
                .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 163, Short.MAX_VALUE)
                .addContainerGap())
        );

        clientExecutive.setText(bundle.getString("ClientExecutive"));

        clientExecutiveTxt.setEditable(false);
        clientExecutiveTxt.setHorizontalAlignment(javax.swing.JTextField.CENTER);

        // The main finish button. Its action decides, from the workflow configuration, whether
        // finishing goes through callActivities or straight to finishTicket.
        ok.setText(bundle.getString("buttonFinalice"));
        ok.setHorizontalTextPosition(javax.swing.SwingConstants.RIGHT);
        ok.setMaximumSize(new java.awt.Dimension(65, 23));
        ok.setMinimumSize(new java.awt.Dimension(65, 23));
        ok.setPreferredSize(new java.awt.Dimension(75, 23));
        ok.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                okActionPerformed(evt);
            }
        });

        cancel.setText(bundle.getString("buttonCancel"));
        cancel.setPreferredSize(new java.awt.Dimension(75, 23));
        cancel.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cancelActionPerformed(evt);
            }
        });

        // Red text label used for all validation and server-problem messages. Handlers reset it to
        // a single space.
        error.setForeground(new java.awt.Color(255, 51, 51));
        error.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        error.setText("error");

        commentsPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, bundle.getString("finishCommentaries"), javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, null, new java.awt.Color(102, 102, 102)));
        commentsTxt.setColumns(20);
        commentsTxt.setFont(new java.awt.Font("Tahoma", 0, 11));
        // Free-text general comments. finishTicket sends its raw text as a separate argument from
        // the per-reason comments.
        commentsTxt.setLineWrap(true);
        commentsTxt.setRows(5);
        commentsTxt.setWrapStyleWord(true);
        jScrollPane2.setViewportView(commentsTxt);

        GroupLayout commentsPanelLayout = new GroupLayout(commentsPanel);
        commentsPanel.setLayout(commentsPanelLayout);
        commentsPanelLayout.setHorizontalGroup(
            commentsPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, commentsPanelLayout.createSequentialGroup()
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(jScrollPane2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );
        commentsPanelLayout.setVerticalGroup(
            commentsPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(commentsPanelLayout.createSequentialGroup()
                .addComponent(jScrollPane2)
                .addContainerGap())
        );

        reasonPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, bundle.getString("finishReasonTitle"), javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, null, new java.awt.Color(102, 102, 102)));
        // Empty placeholder model. load installs a MyTableModel with the reason rows and the
        // custom editor for column 1.
        reasonTable.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {
                
            },
            new String [] {
                
            }
        ));
        reasonScroll.setViewportView(reasonTable);

        GroupLayout reasonPanelLayout = new GroupLayout(reasonPanel);
        reasonPanel.setLayout(reasonPanelLayout);
        reasonPanelLayout.setHorizontalGroup(
            reasonPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(reasonPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(reasonScroll)
                .addContainerGap())
        );
        reasonPanelLayout.setVerticalGroup(
            reasonPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(reasonScroll, GroupLayout.DEFAULT_SIZE, 65, Short.MAX_VALUE)
        );

        pausePanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, bundle.getString("pauseTitle"), javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, null, new java.awt.Color(102, 102, 102)));
        // Single selection, because finishTicket reads exactly one pause reason by index.
        pauseList.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        pauseList.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusGained(java.awt.event.FocusEvent evt) {
                pauseListFocusGained(evt);
            }
        });

        pauseScroll.setViewportView(pauseList);

        GroupLayout pausePanelLayout = new GroupLayout(pausePanel);
        pausePanel.setLayout(pausePanelLayout);
        pausePanelLayout.setHorizontalGroup(
            pausePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(pausePanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(pauseScroll)
                .addContainerGap())
        );
        pausePanelLayout.setVerticalGroup(
            pausePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(pauseScroll, GroupLayout.PREFERRED_SIZE, 61, GroupLayout.PREFERRED_SIZE)
        );

        // These two button labels are looked up under the internacionalization_es base name,
        // separate from the bundle used for the other labels. load may later overwrite both texts.
        ResourceBundle bundle1 = ResourceBundle.getBundle("cl/sst/qcm/client/internacionalization_es");
        btnTransferenciaDirecta.setText(bundle1.getString("task.btnReevalacion"));
        btnTransferenciaDirecta.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnTransferenciaDirectaActionPerformed(evt);
            }
        });

        // Literal label. The button stays hidden unless load finds triage enabled in the
        // configuration.
        btnTriage.setText("Urgencia");
        btnTriage.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnTriageActionPerformed(evt);
            }
        });

        btnActvivities.setText(bundle1.getString("task.btnDerivar"));
        btnActvivities.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnActvivitiesActionPerformed(evt);
            }
        });

        // Literal label. The button stays hidden unless load finds the "ambulatory" key set to
        // yes, true or 1.
        btnAmbulatory.setText("Profesional");
        btnAmbulatory.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnAmbulatoryActionPerformed(evt);
            }
        });

        GroupLayout nextClientPanelLayout = new GroupLayout(nextClientPanel);
        nextClientPanel.setLayout(nextClientPanelLayout);
        // The button row puts cancel first and the four routing buttons next, then a flexible gap
        // of at least 161 pixels pushes ok to the right edge. The error label spans the width
        // minus a fixed 126-pixel gap.
        nextClientPanelLayout.setHorizontalGroup(
            nextClientPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(nextClientPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(nextClientPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(pausePanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(reasonPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGroup(nextClientPanelLayout.createSequentialGroup()
                        .addComponent(finishPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(commentsPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addGroup(GroupLayout.Alignment.TRAILING, nextClientPanelLayout.createSequentialGroup()
                        .addGroup(nextClientPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(clientTicket)
                            .addComponent(clientName)
                            .addComponent(clientKey)
                            .addComponent(clientStatus)
                            .addComponent(clientExecutive))
                        .addGap(22, 22, 22)
                        .addGroup(nextClientPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(clientExecutiveTxt)
                            .addComponent(clientStatusTxt)
                            .addComponent(clientKeyTxt)
                            .addComponent(clientNameTxt)
                            .addComponent(clientTicketTxt)))
                    .addGroup(nextClientPanelLayout.createSequentialGroup()
                        .addComponent(error, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addGap(126, 126, 126))
                    .addGroup(nextClientPanelLayout.createSequentialGroup()
                        .addComponent(cancel, GroupLayout.PREFERRED_SIZE, 86, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(btnTransferenciaDirecta, GroupLayout.PREFERRED_SIZE, 97, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(btnActvivities)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(btnTriage)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(btnAmbulatory)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 161, Short.MAX_VALUE)
                        .addComponent(ok, GroupLayout.PREFERRED_SIZE, 85, GroupLayout.PREFERRED_SIZE)))
                .addContainerGap())
        );
        // Top to bottom: five label/field rows aligned on baseline, an 18-pixel gap, conducts with
        // comments, reasons, pause, the button row, and finally the error label.
        nextClientPanelLayout.setVerticalGroup(
            nextClientPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(nextClientPanelLayout.createSequentialGroup()
                .addGroup(nextClientPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(clientTicket)
                    .addComponent(clientTicketTxt, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(nextClientPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(clientName)
                    .addComponent(clientNameTxt, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(nextClientPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(clientKey)
                    .addComponent(clientKeyTxt, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(nextClientPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(clientStatus)
                    .addComponent(clientStatusTxt, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(nextClientPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(clientExecutive)
                    .addComponent(clientExecutiveTxt, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addGap(18, 18, 18)
                .addGroup(nextClientPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(finishPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(commentsPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(reasonPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(pausePanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(nextClientPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(cancel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(ok, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(btnActvivities)
                    .addComponent(btnTransferenciaDirecta)
                    .addComponent(btnTriage)
                    .addComponent(btnAmbulatory))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(error))
        );

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(nextClientPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addComponent(nextClientPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addContainerGap())
        );

        // Sizes the dialog from preferred sizes. load changes button visibility and labels
        // afterwards, so callers pack again or size it themselves.
        pack();
    }//GEN-END:initComponents

    private void cancelActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_cancelActionPerformed
        // Sets clientFinished to false before hiding, so the caller sees the ticket as not
        // finished. The four buttons disabled here stay disabled until something re-enables them.
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        btnActvivities.setEnabled(false);
        cancel.setEnabled(false);
        btnTransferenciaDirecta.setEnabled(false);
        ok.setEnabled(false);
        clientFinished = false;
        setCursor(null);
        setVisible(false);
    }//GEN-LAST:event_cancelActionPerformed

    /**
     * Returns true only when a conduct is selected and, for finishType 1, a pause reason is too.
     * Each failure marks the offending list with a reddish etched border and a localized error,
     * which that list's focus handler clears. An exception also yields false.
     */
    private boolean validateForm() {
        try {
            if (log.isDebugEnabled()) {
            log.debug("Valida seleccion de conducta");
            }

        if (conductList.getSelectedIndex() == -1) {
            if (log.isDebugEnabled()) {
            log.debug("Conducta no seleccionada");
            }
            conductList.setBorder(javax.swing.BorderFactory.createEtchedBorder(new Color(255, 102, 102), null));
            error.setText(ResourceBundle.getBundle("cl/sst/qcm/client/internacionalization").getString("finishErrorSelectedRequired"));
            return false;
        }
        if ((finishType == 1) && (pauseList.getSelectedIndex() == -1)) {
            error.setText(ResourceBundle.getBundle("cl/sst/qcm/client/internacionalization").getString("pauseErrorSelectedRequired"));
            pauseList.setBorder(javax.swing.BorderFactory.createEtchedBorder(new Color(255, 102, 102), null));
            return false;
        }         
            }catch(Exception e){
            log.error(e);
            return false;
        }
      return true;

    }
    
    /**
     * Does nothing unless validateForm passes. It collects the conduct id, pause data and encoded
     * per-reason comments, then sends one finish request with manualSelected forwarded unchanged.
     * Both server outcomes hide the dialog, while an exception keeps it open with the
     * SystemProblem message.
     */
    private void finishTicket(String manualSelected){
            try {
            if (validateForm()) {
                String idReasonPause = "";
                String typePause = "";
                // finishType 0 and unknown values send an empty pause type and id. Only type 1
                // looks up the selected pause reason, already guaranteed by validateForm.
                if (finishType == 0) {
                    typePause = "";
                } else if (finishType == 1) {
                    ReasonPauseVO rp = reasonsPauseList.get(pauseList.getSelectedIndex());
                    idReasonPause = rp.getId();
                    typePause = "0";
                }else
                  typePause = "";

                if (log.isDebugEnabled()) {
                log.debug("Obtiene identificador de conducta seleccionada");
                }
                String idConduct = "";
                // validateForm has already required a selection. A failed lookup is ignored here
                // and leaves the conduct id blank.
                try {
                    ConductVO conduct = conductsList.get(conductList.getSelectedIndex());
                    idConduct = conduct.getId();
                } catch (Exception e) {
                }
                if (log.isDebugEnabled()) {
                log.debug("Obtiene comentarios ingresados por cada motivo de visita del cliente");
                }
                String rvComments = "";
                try {
                    // Builds "id#@@@=@@@#comment" for each row and joins rows with "#@@@RV@@@#".
                    // Both markers in the comment text get spaces inserted, so user text cannot
                    // split a record. Example: rows (R1,"a") and (R2,"b") give
                    // "R1#@@@=@@@#a#@@@RV@@@#R2#@@@=@@@#b". Any exception leaves the rows built so
                    // far and is ignored.
                    for (int i = 0; i < reasonTable.getModel().getRowCount(); i++) {
                        String rvComment = (String) reasonTable.getModel().getValueAt(i, 2);
                        rvComment = rvComment + "#@@@=@@@#" + ((String) reasonTable.getModel().getValueAt(i, 1)).replace("#@@@=@@@#", "#@@@ = @@@#").replace("#@@@RV@@@#", "#@@@ RV @@@#");
                        rvComments = rvComments + ((rvComments.equalsIgnoreCase("")) ? rvComment : "#@@@RV@@@#" + rvComment);
                    }
                    if (log.isDebugEnabled()) {
                    log.debug("Comentarios ingresados =  " + rvComments);
                    }
                 } catch (Exception e) {
                }

                if (log.isDebugEnabled()) {
                log.debug("Llama a finalizar el cliente a server branch");
                }
                // Arguments are positional: user, MACs, ticket, ticket time, conduct id, general
                // comments, encoded reason comments, pause type, pause id, and selected manual
                // activity ids.
                Document d = tx.finish(executive.getUsername(), fx.getMACs(), attention.getTicket(), attention.getTimeTicket(), idConduct, commentsTxt.getText(), rvComments, typePause, idReasonPause,manualSelected);
                Node resp = d.getElementsByTagName("code").item(0);
                if (log.isDebugEnabled()) {
                log.debug("Respuesta obtenida al finalizar el cliente a server branch = " + resp.getTextContent());
                }
                // Only "000" sets clientFinished. Any other code shows the not-finished message,
                // and the dialog still closes below.
                if (resp.getTextContent().equalsIgnoreCase("000")) {
                    clientFinished = true;
                } else {
                    Msg.messageOk(this, "exitDialogMessageNoFinish", "exitDialogTitle");
                    clientFinished = false;
                }
                this.setVisible(false);
            }
            } catch (Exception ex) {
                clientFinished = false;
                log.error("Problemas al finalizar cliente", ex);
                error.setText(ResourceBundle.getBundle("cl/sst/qcm/client/internacionalization").getString("SystemProblem"));
               
                }
    }

    /**
     * Touches only visible buttons, so buttons hidden by load keep their state. Each routing
     * handler disables with false at its start and restores with true when done.
     */
    private void enableDisableButtons(boolean enabled){
                if (cancel.isVisible()) cancel.setEnabled(enabled);
                if (ok.isVisible()) ok.setEnabled(enabled);
                if (btnActvivities.isVisible()) btnActvivities.setEnabled(enabled);
                if (btnTransferenciaDirecta.isVisible()) btnTransferenciaDirecta.setEnabled(enabled);
                if (btnTriage.isVisible()) btnTriage.setEnabled(enabled);
                if (btnAmbulatory.isVisible()) btnAmbulatory.setEnabled(enabled);
                
    }

    /**
     * Disables the buttons for the whole call and always restores them and the cursor in finally,
     * including after an early return. When any routing button is visible, the user must first
     * confirm. Any answer other than the first option aborts.
     */
    private void okActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_okActionPerformed

           try {
                enableDisableButtons(false);
                setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                if ((btnActvivities.isVisible())||(btnAmbulatory.isVisible())||(btnTriage.isVisible())){
                    int n = Msg.messageYesNo(this, "finishConfirmMsg", "finishConfirmTitle");
                    if (n != 0) {
                        return;
                    }
                }
                // A configuration read failure counts as workflow off, the same as an explicit
                // "false".
                String workflowEnabled = "false";
                String workflowEnabledOnClose = "false";
               try {
                workflowEnabled = config.getValue("frontOffice", "workflow.enabled");
                workflowEnabledOnClose = config.getValue("frontOffice", "workflow.enabledOnClose");
                }catch(Exception ex){
                    workflowEnabled="false";
                     workflowEnabledOnClose = "false";
                }             
               String manualSelected ="";
               // Workflow on with enabledOnClose routes through callActivities, which validates
               // and finishes by itself. Workflow on without it finishes directly with no manual
               // activities.
               if (workflowEnabled.equalsIgnoreCase("true")){
                        if (workflowEnabledOnClose.equalsIgnoreCase("true")){
                            callActivities();
                        }else {
                            finishTicket(manualSelected);
                        }

               }else {
                 // With workflow off, load hides the activities button, so this branch runs. It
                 // asks manualActivities (fromBox true) which manual tasks apply and forwards
                 // their comma-separated ids to the finish request.
                 if (!btnActvivities.isVisible()){
                    manualSelected = manualActivities(attention,true);
                    if (log.isDebugEnabled())
                             log.debug("Tareas manuales a efcetuar al finalizar "+ manualSelected);
                                 
                 }
                 finishTicket(manualSelected);
               }
               
            } catch (Exception e) {
               log.error(e);
             } finally {
                setCursor(null);
                enableDisableButtons(true);
            }
    }//GEN-LAST:event_okActionPerformed

private void formWindowClosed(java.awt.event.WindowEvent evt) {//GEN-FIRST:event_formWindowClosed

        if (log.isDebugEnabled()) {
        log.debug("Ventana cerrada por usuario");
        }

    }//GEN-LAST:event_formWindowClosed

private void formWindowActivated(java.awt.event.WindowEvent evt) {//GEN-FIRST:event_formWindowActivated
}//GEN-LAST:event_formWindowActivated

/**
 * Undoes the marking from validateForm: removes the red border and blanks the error text.
 */
private void conductListFocusGained(java.awt.event.FocusEvent evt) {//GEN-FIRST:event_conductListFocusGained
    conductList.setBorder(javax.swing.BorderFactory.createEmptyBorder());
    error.setText(" ");
}//GEN-LAST:event_conductListFocusGained

/**
 * Restores a plain etched border in place of the red one set by validateForm, and blanks the error
 * text.
 */
private void pauseListFocusGained(java.awt.event.FocusEvent evt) {//GEN-FIRST:event_pauseListFocusGained
    pauseList.setBorder(javax.swing.BorderFactory.createEtchedBorder());
    error.setText(" ");
}//GEN-LAST:event_pauseListFocusGained

/**
 * Transfers the ticket to the configured direct-transfer queue and, on a "000" reply, finishes it
 * without manual activities. Form validation runs first. Buttons and cursor are restored in
 * finally on every exit.
 */
private void btnTransferenciaDirectaActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnTransferenciaDirectaActionPerformed

        try {
            enableDisableButtons(false);
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            if (!validateForm()) {
                return;
            }
            String queue="";
            String reason="";
            String transferId="";
            // A failed read blanks all three values, so the identification step is skipped and the
            // transfer is sent with an empty queue and reason.
            try {
                queue=config.getValue("frontOffice", "workflow.directTransfer.queue");
                reason=config.getValue("frontOffice", "workflow.directTransfer.reason");
                transferId=config.getValue("frontOffice", "workflow.directTransfer.id");
                }catch (Exception e){
                     queue="";
                     reason="";
                     transferId="";
                }
            
            // A non-blank transfer id makes identification mandatory. Closing TransferIDDialog
            // without success aborts the whole transfer.
            if (transferId.trim().compareTo("") != 0){
                TransferIDDialog tr = new TransferIDDialog(new javax.swing.JFrame(), true);
                tr.attention = attention;
                tr.executive = executive;
                tr.config = config;
                tr.load();
                tr.pack();
                java.awt.Dimension pantalla = java.awt.Toolkit.getDefaultToolkit().getScreenSize();
                java.awt.Dimension ventana = tr.getSize();
                tr.setLocation((pantalla.width - ventana.width) / 2, (pantalla.height - ventana.height) / 2);
                tr.setVisible(true);
                if (tr.isSuccess() == false) {
                    return;
                }
                try {
                          // Pushes the client id chosen in the dialog to the server only when it
                          // differs from the attention's. A failure there stops before
                          // transferring and shows a literal error.
                          if (attention.getClientId().compareTo(tr.clientId) != 0) {
                             Functions fnc = new Functions();
                             tx.updateCustomerInfo(fnc.getMACs(), attention.getTicket(), attention.getTimeTicket(), tr.clientId);
                             fnc = null;
                          }
                     
                     } catch (Exception e) {
                           error.setText("No puede actualizar informacion del cliente");
                           return;
                     }

            }
            
            
            // The empty fourth argument and the trailing "0" are sent as fixed values. Queue and
            // reason come from the frontOffice configuration.
            Document d = tx.transfer(executive.getUsername(), fx.getMACs(), attention.getTicket(), attention.getTimeTicket(), "", queue, reason, "0");
            String mResp = "";
            Node resp = d.getElementsByTagName("code").item(0);
            mResp = resp.getTextContent();

            // Any code other than "000" keeps the dialog open with a literal retry message.
            // finishTicket is only reached on success.
            if (mResp.equalsIgnoreCase("000")) {
                    finishTicket("");
            } else {
                  error.setText("Problemas en transferencia, intente nuevamente");
            }

        } catch (Exception e) {
            log.error("No puede transferir",e);
        } finally {
            enableDisableButtons(true);
            setCursor(null);
        }



}//GEN-LAST:event_btnTransferenciaDirectaActionPerformed

    /**
     * Validates, then, only when workflow is enabled, resolves the client's pending tasks either
     * from the server or through TaskDialog. It may register manual activities and finally
     * finishes the ticket. With workflow off it returns without finishing. The finally block
     * restores buttons and cursor after every exit, including the early returns.
     */
    private void callActivities(){
         try {
        AttentionVO newAttention = null;
        enableDisableButtons(false);
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        if (!validateForm()) {
                return;
        }

         String workflowEnabled = "false";
         String workFlowBECall = "false";
         
         try {
                workflowEnabled = config.getValue("frontOffice", "workflow.enabled");
                workFlowBECall = config.getValue("frontOffice", "workflow.BECall");
                }catch(Exception ex){
                    workflowEnabled="false";
                    workFlowBECall="false";
                }
                       
         if (workflowEnabled.equalsIgnoreCase("true")){
            String id="";
            String type="";
            boolean cargaManual = false;
            // The client id is read as "type#id". For example "A#123" gives type "A" and id "123".
            // A value without "#" throws on index 1 and blanks both values, which forces manual
            // entry below.
            if ((attention.getClientId() != null) && (attention.getClientId().length() > 0)) {
                  try {
                            id = attention.getClientId().split("#")[1].trim();
                            type = attention.getClientId().split("#")[0].trim();
                  } catch (Exception ex) {
                            id = "";
                            type = "";
                  }
            }
            Document inteDoc=null;
            TaskDialog wf=null;
            try {
            // The server is asked only for a real id (not blank, not "0") and when workflow.BECall
            // is anything but "false". Otherwise the task entry is manual.
            if ((!id.equalsIgnoreCase("")) && (!id.equalsIgnoreCase("0")) && (!workFlowBECall.equalsIgnoreCase("false"))) {
                           try {
                                
                                  inteDoc = tx.workflowNeeds(id.trim(), type.trim(), attention.getTimeTicket(), attention.getTicket(), executive.getUsername(), fx.getMACs());
                                  // Entry is manual when the reply has no "workflow" element, when
                                  // its "conectivity" attribute is not "ok", or when its "manual"
                                  // attribute is "true". A reply with workflow data is also parsed
                                  // into newAttention. Any exception also forces manual entry.
                                  Node wfNode = inteDoc.getElementsByTagName("workflow").item(0);
                                  if (wfNode == null) {
                                           cargaManual = true;
                                  } else {
                                            newAttention = xml2vo.attentionVo(inteDoc);
                                           if (!wfNode.getAttributes().getNamedItem("conectivity").getNodeValue().equalsIgnoreCase("ok")) {
                                                    cargaManual = true;
                                             } else if (wfNode.getAttributes().getNamedItem("manual").getNodeValue().equalsIgnoreCase("true")) {
                                                     cargaManual = true;
                                                    }else {
                                                          cargaManual=false;
                                                 }
                                       }
                    } catch (Exception ex) {
                              log.error(ex);
                              cargaManual = true;
                    }
           } else {
                   id = "";
                   type = "";
                   cargaManual = true;
             }
         if (log.isDebugEnabled())
                 log.debug("Necesita carga Manual cargaManual="+cargaManual);

          if (cargaManual) {

                            // TaskDialog receives the server reply, which is null when the server
                            // was not asked or the call failed, and edits the attention.
                            wf = new TaskDialog(new javax.swing.JFrame(), true);
                            wf.executive = executive;
                            wf.attention = attention;
                            wf.config = config;
                            wf.load(inteDoc);
                            wf.pack();
                            java.awt.Dimension pantalla = java.awt.Toolkit.getDefaultToolkit().getScreenSize();
                            java.awt.Dimension ventana = wf.getSize();
                            wf.setLocation((pantalla.width - ventana.width) / 2, (pantalla.height - ventana.height) / 2);
                            wf.setVisible(true);

                            // If the tasks were not completed, the user may still continue. Any
                            // answer but the first option returns without finishing. The finally
                            // blocks still run.
                            if (!wf.isSuccess()) {
                                int n = Msg.messageYesNo(this, "task.msg.no.wf.Completed", "task.msg.title");
                                if (n != 0) {
                                    ok.setEnabled(true);
                                    inteDoc=null;
                                    return;
                                }
                            } else if (wf.getCustomerCall().trim().length()>0){
                                String title=ResourceBundle.getBundle("cl/sst/qcm/client/internacionalization").getString("task.title");
                                String mess=ResourceBundle.getBundle("cl/sst/qcm/client/internacionalization").getString("task.saveOk");
                                mess=mess+"\n Llamado por : "+wf.getCustomerCall();
                                Msg.messageOk(this,mess, title, false);
                            } else{
                                 Msg.messageOk(this, "task.saveOk", "task.title");
                            }
                             // Whatever TaskDialog left in its attention becomes the source for
                             // the manual-activity check, replacing any parsed server attention.
                             newAttention = wf.attention;

                   } else {
                           Msg.messageOk(this, "task.saveOk", "task.title");
                  }
               inteDoc=null;
        } catch (Exception e){
        log.error("Tareas",e);
        inteDoc=null;
        }  finally {
                inteDoc = null;
        }
         String manualSelected="";
         // fromBox false tells ManualActivitiesDialog the call comes from this path. A null
         // newAttention, possible when an exception hit before it was set, yields "".
         manualSelected=manualActivities(newAttention,false);
         if (log.isDebugEnabled())
           log.debug("LLama a saber actividades manuales ="+ manualSelected);

         // Registers the chosen manual activities against newAttention's ticket. Code "000" and
         // "001" each get their own message, and any other code or a missing code element shows
         // the error message. The ticket is finished in every case.
         if (!manualSelected.equalsIgnoreCase("")){
                    Document d = tx.ActivitieManual(executive.getUsername(), fx.getMACs(), newAttention.getTimeTicket(), newAttention.getTicket(), manualSelected);
                    Node resp = d.getElementsByTagName("code").item(0);
                    if (resp != null) {
                        String code = resp.getTextContent();
                        if (code.equalsIgnoreCase("000")) {
                             Msg.messageOk(this, "exitDialogMessageActivitieOK", "exitDialogTitle");
                          } else if (code.equalsIgnoreCase("001")) {
                             Msg.messageOk(this, "exitDialogMessageActivitieBussy", "exitDialogTitle");
                          } else {
                             Msg.messageOk(this, "exitDialogMessageActivitieErr", "exitDialogTitle");
                          }
                    } else {
                           Msg.messageOk(this, "exitDialogMessageActivitieErr", "exitDialogTitle");
                    }
          }
          finishTicket("");
            }
        }catch(Exception e){
             log.error(e);
        } finally {
                enableDisableButtons(true);
                setCursor(null);
            }

    }
    
    /**
     * Same path the ok button takes when workflow runs on close.
     */
    private void btnActvivitiesActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnActvivitiesActionPerformed
        callActivities();
    }//GEN-LAST:event_btnActvivitiesActionPerformed

/**
 * Routes the client to triage. In admission mode the server call runs on a SwingWorker, and inTask
 * keeps this finally from re-enabling buttons and clearing the wait cursor until the worker's
 * done() does it. Otherwise TriageDialog is shown and a success finishes the ticket.
 */
private void btnTriageActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnTriageActionPerformed

    boolean inTask=false;
      try {
       enableDisableButtons(false);
       if (!validateForm()) return;
       // Admission mode requires triage.isAdmision to equal exactly "true", "yes" or "1". Unlike
       // load's check of the "ambulatory" key, this comparison is case-sensitive.
       if ((config.getValue("triage", "triage.isAdmision").compareTo("true") == 0)||(config.getValue("triage", "triage.isAdmision").compareTo("yes") == 0)||(config.getValue("triage", "triage.isAdmision").compareTo("1") == 0)){
             // A client with a blank name must be identified first. workflow.directTransfer.create
             // is forced to "true" for that TransferIDDialog and restored in finally whatever
             // happens, so the override lasts only for this dialog.
             if (attention.getClientName().trim().compareTo("") == 0) {
                   String oldValue=config.getValue("frontOffice", "workflow.directTransfer.create");
                   config.setValue("frontOffice", "workflow.directTransfer.create", "true");
                   try {
                       TransferIDDialog tr = new TransferIDDialog(new javax.swing.JFrame(), true);
                       tr.attention = attention;
                       tr.executive = executive;
                       tr.config = config;
                       tr.load();
                       tr.pack();
                       java.awt.Dimension pantalla = java.awt.Toolkit.getDefaultToolkit().getScreenSize();
                       java.awt.Dimension ventana = tr.getSize();
                       tr.setLocation((pantalla.width - ventana.width) / 2, (pantalla.height - ventana.height) / 2);
                       tr.setVisible(true);
                       // Cancelling identification, or failing to update the changed client id,
                       // returns before any triage request is sent.
                       if (tr.isSuccess()) {
                            try {
                                   if (attention.getClientId().compareTo(tr.clientId) != 0) {
                                   Functions fnc = new Functions();
                                   tx.updateCustomerInfo(fnc.getMACs(), attention.getTicket(), attention.getTimeTicket(), tr.clientId);
                                    fnc = null;
                                  }
                              } catch (Exception e) {
                                   error.setText("No puede actualizar informacion del cliente");
                                   return;
                             }
                           
                      } else {
                         return;
                       }
                   } finally {
                       config.setValue("frontOffice", "workflow.directTransfer.create", oldValue);
                   }
             }
             // Set just before execute so that, from here on, only the worker's completion
             // restores the buttons and cursor.
             TriageAdmisionTask task = new TriageAdmisionTask();
           	 inTask=true;
             setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
             task.execute();
       } else {
                     TriageDialog tr = new TriageDialog(new javax.swing.JFrame(), true);
                     tr.attention = attention;
                     tr.executive = executive;
                     tr.config = config;
                     tr.load();
                     tr.pack();
                     java.awt.Dimension pantalla = java.awt.Toolkit.getDefaultToolkit().getScreenSize();
                     java.awt.Dimension ventana = tr.getSize();
                     tr.setLocation((pantalla.width - ventana.width) / 2, (pantalla.height - ventana.height) / 2);
                     tr.setVisible(true);
                   // A failed or cancelled TriageDialog leaves the ticket open. The finally block
                   // re-enables the buttons for another try.
                   if (tr.isSuccess()) {
                                          Msg.messageOk(this, "task.saveOk", "task.title");
                                          finishTicket("");
                    }
               }                 
     
      } catch (Exception e) {
             log.error("Problemas en urgencia", e);
             error.setText(ResourceBundle.getBundle("cl/sst/qcm/client/internacionalization").getString("SystemProblem"));
      }finally {
               if (!inTask){
                 enableDisableButtons(true);
                 setCursor(null);
               }
      }
}//GEN-LAST:event_btnTriageActionPerformed

    /**
     * doInBackground runs the admission request off the event thread and returns true only for
     * code "000". done runs on the event thread. A missing code element or any other exception
     * surfaces through get() and is treated as failure.
     */
    class TriageAdmisionTask extends SwingWorker<Boolean, Void> {
        /*
         * Main task. Executed in background thread.
         */
        @Override
        protected Boolean doInBackground() throws Exception {
           Document d = tx.TriageAdmision(attention.getTimeTicket(), attention.getTicket(), executive.getUsername(), fx.getMACs());
           Node resp = d.getElementsByTagName("code").item(0);
           if (log.isDebugEnabled()) {
               log.debug("Respuesta obtenida al finalizar el cliente a server branch = " + resp.getTextContent());
           }
           if (resp.getTextContent().equalsIgnoreCase("000")) {
              return true;
           } else {
             return false;
           }
        }

        /*
         * Executed in event dispatching thread
         */
        @Override
        public void done() {
          try {
                traigeAdmisionFinal(get());
          } catch (Exception e) {
                log.error("Problemas al derivar a urgencia", e);
                traigeAdmisionFinal(false);
          }
		        // Clears the wait cursor set before execute. traigeAdmisionFinal has already
		        // re-enabled the buttons.
		        setCursor(null); //turn off the wait cursor
	    }
    }
     /**
      * Completes the admission path begun in btnTriageActionPerformed. Success finishes the
      * ticket, which hides the dialog. Failure shows a literal retry message. Buttons are
      * re-enabled in both cases because the handler's finally skipped that.
      */
     private void traigeAdmisionFinal(boolean exito) {
           if (exito){
                finishTicket("");
           } else {
                      Msg.messageOk(this, "No puede derivar a urgencia, intente nuevamente", "Urgencia", false);
           }
           enableDisableButtons(true);
     }

/**
 * Opens MeetingDialog with the professionals list. On success it syncs a changed client id and
 * finishes the ticket. Here a failed customer update is only logged and the ticket is still
 * finished, whereas the transfer and triage paths stop. No wait cursor is set on this path.
 */
private void btnAmbulatoryActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnAmbulatoryActionPerformed

     try {
        enableDisableButtons(false);
        if (!validateForm()) {
             return;
        }
        MeetingDialog tr = new MeetingDialog(new javax.swing.JFrame(), true);
        tr.medicosList = medicosList;
        tr.attention = attention;
        tr.executive = executive;
        tr.config = config;
        tr.load();
        tr.pack();
        java.awt.Dimension pantalla = java.awt.Toolkit.getDefaultToolkit().getScreenSize();
        java.awt.Dimension ventana = tr.getSize();
        tr.setLocation((pantalla.width - ventana.width) / 2, (pantalla.height - ventana.height) / 2);
        tr.setVisible(true);
        if (tr.isSuccess()) {
                  Msg.messageOk(this, "task.saveOk", "task.title");
                  try {
                       if (attention.getClientId().compareTo(tr.clientId) != 0) {
                            Functions fnc = new Functions();
                            tx.updateCustomerInfo(fnc.getMACs(), attention.getTicket(), attention.getTimeTicket(), tr.clientId);
                            fnc = null;
                        }
                        } catch (Exception e) {
                        log.error("No puede actualizar informacion de cliente");
                    }
                 finishTicket("");
        }
        } catch (Exception e) {
              log.error("No puede cargar formulario de medicos", e);
         } finally {
            enableDisableButtons(true);
         }
}//GEN-LAST:event_btnAmbulatoryActionPerformed

    /**
     * carga formulario
     */
    public void load(List<ReasonPauseVO> reasonsPauseList, List<ConductVO> conductsList, List<ReasonVisitVO> reasonsList) {
    // Stores the lists, applies configuration to button visibility and labels, fills the client
    // fields, builds the reasons table and, for finishType 1, the pause list. attention,
    // executive, config and finishType must already be set. Any exception logs, shows
    // SystemProblem and disables ok so the form cannot be submitted.
    try {
    // The lists are kept by reference. Their order must stay unchanged while the dialog is open,
    // because selections are resolved by index.
    this.conductsList=conductsList;
    this.reasonsList=reasonsList;
    this.reasonsPauseList=reasonsPauseList;

    btnAmbulatory.setVisible(false);
    String amb=config.getValue("config", "ambulatory");
    // Accepted values are yes, true or 1, ignoring case.
    if ((amb.equalsIgnoreCase("yes"))||(amb.equalsIgnoreCase("true"))||(amb.equalsIgnoreCase("1"))){
        btnAmbulatory.setVisible(true);
    }

    
    loadConducts();
    // Resets per-use state so a reused dialog starts with ok enabled, no error, empty comments and
    // the ticket not finished.
    ok.setEnabled(true);
    error.setText(" ");
    commentsTxt.setText("");
    clientFinished = false;
    btnTriage.setVisible(false);
    // Triage is shown only for exactly "true", "yes" or "1", case-sensitive. The button starts
    // hidden so a reused dialog does not keep an older state.
    if ((config.getValue("triage", "triage.enabled").compareTo("true") == 0)||(config.getValue("triage", "triage.enabled").compareTo("yes") == 0)||(config.getValue("triage", "triage.enabled").compareTo("1") == 0)){
        btnTriage.setVisible(true);
    
     }
    
     String workflowEnabled = "false";
     try {
         workflowEnabled = config.getValue("frontOffice", "workflow.enabled");
        }catch(Exception ex){
         workflowEnabled="false";
        }
     
     String workflowEnabledOnClose = "false";
    try {
         workflowEnabledOnClose = config.getValue("frontOffice", "workflow.enabledOnClose");
        }catch(Exception ex){
         workflowEnabledOnClose="false";
        }
    // The activities button appears only when workflow is on but not run on close. With
    // enabledOnClose the ok button calls callActivities itself, so a separate button is not
    // needed.
    if (workflowEnabled.equalsIgnoreCase("true")){
        if (workflowEnabledOnClose.equalsIgnoreCase("true")){
            btnActvivities.setVisible(false);
        }else{
            btnActvivities.setVisible(true);
        }

    } else {
        btnActvivities.setVisible(false);
    }


    btnTransferenciaDirecta.setVisible(false);
    // For an executive whose organisation name is "mutual", ignoring case, the transfer button
    // needs workflow enabled and the activities button is relabelled "Examenes". For others it
    // appears whenever a direct-transfer queue is configured, labelled from
    // workflow.directTransfer.name or "Transferencia" when that is blank.
    if (executive.getOgnName().equalsIgnoreCase("mutual")){
            if (workflowEnabled.equalsIgnoreCase("true")){
                btnTransferenciaDirecta.setVisible(true);
            }
          btnActvivities.setText("Examenes");
        } else {
                btnTransferenciaDirecta.setVisible(false);
                String tranf=config.getValue("frontOffice", "workflow.directTransfer.queue");
                if (tranf.trim().compareTo("")!=0){
                    btnTransferenciaDirecta.setVisible(true);
                    String name=config.getValue("frontOffice", "workflow.directTransfer.name");
                    if (name.trim().compareTo("") == 0) {
                        name="Transferencia";
                    }
                    btnTransferenciaDirecta.setText(name);
                }

    }

    if (log.isDebugEnabled()) {
             log.debug("Cargando datos del cliente");
    }
    clientKeyTxt.setText(attention.getClientId());
    clientNameTxt.setText(attention.getClientName());
    String status = "";
    // Maps status codes "0" to "5" to localized bundle keys. Any other code leaves the key blank
    // for the lookup below.
    if (attention.getStatus().equalsIgnoreCase("0")) {
         status = "clientStatusWait";
    } else if (attention.getStatus().equalsIgnoreCase("1")) {
         status = "clientStatusCall";
    } else if (attention.getStatus().equalsIgnoreCase("2")) {
         status = "clientStatusAttention";
    } else if (attention.getStatus().equalsIgnoreCase("3")) {
         status = "clientStatusPostAttention";
    } else if (attention.getStatus().equalsIgnoreCase("4")) {
         status = "clientStatusFinish";
    } else if (attention.getStatus().equalsIgnoreCase("5")) {
         status = "clientStatusNoPresent";
    }

    clientStatusTxt.setText(ResourceBundle.getBundle("cl/sst/qcm/client/internacionalization").getString(status));
    clientTicketTxt.setText(attention.getTicket());
    clientExecutiveTxt.setText(attention.getUsernameName());
     if (log.isDebugEnabled()) {
             log.debug("Carga datos del cliente finalizada");
     }

    if (log.isDebugEnabled()) {
    log.debug("Creando tabla de motivos de visita del cliente");
    }
    // Rows follow the iteration order of the attention's reasons-visit map. Each row is (display
    // text, current comment, reason id). A reason id missing from reasonsList shows an empty first
    // column.
    Iterator i = attention.getReasonsVisit().values().iterator();
    int registros = attention.getReasonsVisit().size();
    dataValues = new Object[registros][3];
    int j = 0;
    while (i.hasNext()) {
            ReasonAttentionVO rv = (ReasonAttentionVO) i.next();
            dataValues[j][0] = getReasonName(rv.getReason());
            dataValues[j][1] = rv.getCommentaries();
            dataValues[j][2] = rv.getReason();
            j++;
    }

    // A new model per load, backed directly by dataValues, so edits land in the array that
    // finishTicket reads.
    tb = new MyTableModel(columnNames, dataValues);
    reasonTable.setModel(tb);
    if (log.isDebugEnabled()) {
            log.debug("Tabla de motivos de visita del cliente cargada");
    }

    // Inline comment edits are capped at 100 characters and start on a single click. The wrapper
    // adds a "..." button that opens a larger editor with the same cap.
    JTextField textField = new FixedLengthTextField(100);
    textField.setBorder(BorderFactory.createEmptyBorder());
    DefaultCellEditor editor = new DefaultCellEditor(textField);
    editor.setClickCountToStart(1);
    // Column 0 is sized to fit and fixed. Column 2 is squeezed to zero width to hide the id while
    // it stays readable through the model.
    reasonTable.getColumnModel().getColumn(0).sizeWidthToFit();
    reasonTable.getColumnModel().getColumn(0).setResizable(false);
    reasonTable.getColumnModel().getColumn(1).setCellEditor(new StringActionTableCellEditor(editor));
    reasonTable.getColumnModel().getColumn(2).setMinWidth(0);
    reasonTable.getColumnModel().getColumn(2).setMaxWidth(0);
    reasonTable.getColumnModel().getColumn(2).setPreferredWidth(0);
    
    // The pause panel is hidden by default and shown only for finishType 1 with at least one pause
    // reason loaded.
    pausePanel.setVisible(false);
    if (finishType == 1) {
        if (!loadReasonsPause()) {
                pausePanel.setVisible(false);
                
              } else {
                pausePanel.setVisible(true);
              }
         
          }
    } catch (Exception e) {
             log.error("Carga de modulo de finalizacion con problemas",e);
             error.setText(ResourceBundle.getBundle("cl/sst/qcm/client/internacionalization").getString("SystemProblem"));
             ok.setEnabled(false);
    }
    }

    /**
     * Carga conductas en lista
     */
    private void loadConducts() throws Exception {
          // Fills the list with names in conductsList order, so the selected index maps straight
          // back to a ConductVO in finishTicket.
          DefaultListModel listModel = new DefaultListModel();
          for (ConductVO c : conductsList) {
            listModel.addElement(c.getName());
          }
          conductList.setModel(listModel);
          if (log.isDebugEnabled()) {
               log.debug("Creacion de lista de conductas ok");
          }

    }

    /**
     * Replaces the pause list's model with reason texts in reasonsPauseList order. It returns
     * false when the list is empty or building fails, which keeps the pause panel hidden.
     */
    private boolean  loadReasonsPause(){
    try {
        DefaultListModel listModel = new DefaultListModel();
        for (ReasonPauseVO c : reasonsPauseList) {
            listModel.addElement(c.getReason());
        }
        pauseList.setModel(listModel);
        if (listModel.size() <= 0) {
           return false;
        }
        return true;
   } catch (Exception e){
        log.error("Problema al cargar motivos de pausa " + e);
        return false;
   }
    
   
    }

    /**
     * Declarar ventana como principal
     */
    public static void main(String args[]) {
        // Shows the dialog on the event thread without calling load, so no client data, lists or
        // table rows appear.
        java.awt.EventQueue.invokeLater(new Runnable() {

            public void run() {
                new FinishDialog(new javax.swing.JFrame(), true).setVisible(true);
            }
        });
    }

    /**
     * Meaningful once the modal dialog has returned. It is true only after a "000" finish reply.
     */
    public boolean isClientFinished() {
        return clientFinished;
    }

    public void setClientFinished(boolean clientFinished) {
        this.clientFinished = clientFinished;
    }

    /**
     * Determina las actividades manuales pendientes del menor nivel y, si corresponde,
     * pregunta al usuario cuales efectuar. Retorna los ids separados por coma.
     */
    private String manualActivities(AttentionVO newAttention, boolean fromBox) {
        // Returns the manual activity ids chosen here. It returns "" for a null attention, for an
        // unconfigured workflow.manualActivities, or when the dialog cannot load. The first loop
        // picks the lowest level among tasks not done with porHacer set. 100 means none was found
        // and becomes level 0.
        String manualSelected = "";
        if (newAttention == null) {
            return "";
        }
        if (log.isInfoEnabled()) {
            log.info("Consulta si debe cargar Actividades manuales");
        }
        try {
            String manualAct = config.getValue("frontOffice", "workflow.manualActivities");
            if (log.isDebugEnabled()) {
                log.debug("manualAct = " + manualAct);
            }
            if (!manualAct.trim().equalsIgnoreCase("")) {
                String[] tareasManuales = manualAct.split(",");
                int quedanPorHacer = 0;
                int quedanPorHacerNivel = 0;
                int quedanManualesPorHacer = 0;
                String capacidadManual = "";
                HashMap<String, Boolean> capacidadesManPorHacer = new LinkedHashMap<String, Boolean>();
                HashMap<String, Boolean> capacidadesPorHacer = new LinkedHashMap<String, Boolean>();
                int levelTask = 100;
                boolean tieneOrina = false;
                boolean tieneDiferida = false;
                try {
                    // menor nivel entre las tareas no efectuadas y por hacer
                    for (TaskStatusVO taskStatus : newAttention.getEstadoTareas()) {
                        if ((!taskStatus.isEfectuado()) && (taskStatus.isPorHacer()) && (taskStatus.getCapLevel() < levelTask)) {
                            levelTask = taskStatus.getCapLevel();
                        }
                    }
                    if (levelTask == 100) {
                        levelTask = 0;
                    }
                    if (log.isDebugEnabled()) {
                        log.debug("Busca menor nivel = " + levelTask + " busca todas las tareas pendientes de este nivel");
                    }
                    // Counts tasks not done with porHacer false. At the chosen level it records
                    // distinct capability ids and flags an "ORINA" capability or a task name
                    // containing "diferida". Tasks whose capability id is in the comma-separated
                    // config list add their id and name once each to manualSelected and
                    // capacidadManual.
                    for (TaskStatusVO taskStatus : newAttention.getEstadoTareas()) {
                        if (log.isDebugEnabled()) {
                            log.debug("taskStatus Name = " + taskStatus.getCapName() + " id " + taskStatus.getCapId() + " efectuado " + taskStatus.isEfectuado() + " por hacer " + taskStatus.isPorHacer() + " nivel " + taskStatus.getCapLevel());
                        }
                        if ((!taskStatus.isEfectuado()) && (!taskStatus.isPorHacer())) {
                            quedanPorHacer++;
                            if (taskStatus.getCapLevel() == levelTask) {
                                quedanPorHacerNivel++;
                                if (taskStatus.getCapName().equalsIgnoreCase("ORINA")) {
                                    tieneOrina = true;
                                }
                                if (taskStatus.getName().toLowerCase().contains("diferida")) {
                                    tieneDiferida = true;
                                }
                                if (!capacidadesPorHacer.containsKey(taskStatus.getCapId())) {
                                    capacidadesPorHacer.put(taskStatus.getCapId(), true);
                                }
                            }
                            // Each config entry that matches adds to the manual count. If the same
                            // id appears twice in the configuration, one task counts twice, while
                            // the id list still gets it once because of the map check.
                            for (String man : tareasManuales) {
                                if (log.isDebugEnabled()) {
                                    log.debug("Busca en tareas manuales a " + man + " si es del mismo nivel ");
                                }
                                if ((taskStatus.getCapId().equalsIgnoreCase(man.trim())) && (taskStatus.getCapLevel() == levelTask)) {
                                    quedanManualesPorHacer++;
                                    if (log.isDebugEnabled()) {
                                        log.debug("Encuentra a " + man + " Manual por hacer ");
                                    }
                                    if (!capacidadesManPorHacer.containsKey(taskStatus.getCapId())) {
                                        if (!capacidadManual.trim().equalsIgnoreCase("")) {
                                            capacidadManual = capacidadManual + ",";
                                            manualSelected = manualSelected + ",";
                                        }
                                        capacidadManual = capacidadManual + taskStatus.getCapName();
                                        manualSelected = manualSelected + taskStatus.getCapId();
                                        capacidadesManPorHacer.put(taskStatus.getCapId(), true);
                                        if (log.isDebugEnabled()) {
                                            log.debug("Agrega  a " + taskStatus.getCapId() + " capacidadesManPorHacer ");
                                        }
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    log.error("Workflow - Se verifican tareas pendientes si corresponden a manuales " + manualAct, e);
                }
                // Example: config "C1" and a single pending level-2 task with capability C1 give a
                // count of 1 at the level and 1 manual. All pending tasks are manual, so the user
                // is told where to send the patient and "C1" is returned without a dialog.
                if ((quedanPorHacerNivel > 0) && (quedanManualesPorHacer > 0)) {
                    ManualActivitiesDialog ma = null;
                    if (quedanManualesPorHacer == quedanPorHacerNivel) {
                        if (log.isDebugEnabled()) {
                            log.debug("Deriva a tarea manual " + capacidadManual);
                        }
                        Msg.messageOk(this, "Enviar a paciente a " + capacidadManual + " ", "Actividad Manual", false);
                    } else if ((capacidadesManPorHacer.size() == capacidadesPorHacer.size() - 1) && tieneOrina && tieneDiferida) {
                        if (log.isDebugEnabled()) {
                            log.debug("Deriva a tarea manual " + capacidadManual);
                        }
                        Msg.messageOk(this, "Enviar a paciente a " + capacidadManual + " ", "Actividad Manual", false);
                    } else {
                        if (log.isDebugEnabled()) {
                            log.debug("LLama a formulario para Tareas Manuales ");
                        }
                        // Mixed cases let the user choose in ManualActivitiesDialog. Its
                        // manualSelected replaces the ids gathered above. If load returns false,
                        // the result is "".
                        ma = new ManualActivitiesDialog(new javax.swing.JFrame(), true);
                        ma.attention = newAttention;
                        ma.executive = executive;
                        ma.fromBox = fromBox;
                        boolean cargar = ma.load(manualAct);
                        if (log.isDebugEnabled()) {
                            log.debug("LLama a formulario para Tareas Manuales carga retorn  " + cargar);
                        }
                        if (cargar) {
                            if (log.isDebugEnabled()) {
                                log.debug("Presenta formulario Tareas Manuales ");
                            }
                            ma.setModal(true);
                            ma.setModalityType(DEFAULT_MODALITY_TYPE);
                            ma.pack();
                            java.awt.Dimension pantalla = java.awt.Toolkit.getDefaultToolkit().getScreenSize();
                            java.awt.Dimension ventana = ma.getSize();
                            ma.setLocation((pantalla.width - ventana.width) / 2, (pantalla.height - ventana.height) / 2);
                            ma.setVisible(true);
                            manualSelected = ma.manualSelected;
                            if (log.isDebugEnabled()) {
                                log.debug("Selecciona como tarea manual " + manualSelected);
                            }
                        } else {
                            manualSelected = "";
                        }
                    }
                }
            } else {
                log.error("No hay actividades manuales configuradas");
            }
        } catch (Exception e) {
            log.error("Problema en actividades manuales", e);
        }
        return manualSelected;
    }
           

    /**
     * Widgets created in initComponents and later reconfigured by load and the action handlers.
     */
    private JButton btnActvivities;
    private JButton btnAmbulatory;
    private JButton btnTransferenciaDirecta;
    private JButton btnTriage;
    private JButton cancel;
    private JLabel clientExecutive;
    private JTextField clientExecutiveTxt;
    private JLabel clientKey;
    private JTextField clientKeyTxt;
    private JLabel clientName;
    private JTextField clientNameTxt;
    private JLabel clientStatus;
    private JTextField clientStatusTxt;
    private JLabel clientTicket;
    private JTextField clientTicketTxt;
    private JPanel commentsPanel;
    private JTextArea commentsTxt;
    private JList conductList;
    private JLabel error;
    private JPanel finishPanel;
    private JScrollPane jScrollPane1;
    private JScrollPane jScrollPane2;
    private JPanel nextClientPanel;
    private JButton ok;
    private JList pauseList;
    private JPanel pausePanel;
    private JScrollPane pauseScroll;
    private JPanel reasonPanel;
    private JScrollPane reasonScroll;
    private JTable reasonTable;


     /**
      * Read-only view over the caller's arrays except for the comment column. Writes go straight
      * into the shared array and fire a cell update, so the table repaints.
      */
     class MyTableModel extends AbstractTableModel {

        private String[] columnNames;
        private Object[][] data;

        public MyTableModel(String[] columnNames, Object[][] dataValues) {
            super();
            this.columnNames = columnNames;
            this.data = dataValues;
        }

        public int getColumnCount() {
            return columnNames.length;
        }

        public int getRowCount() {
            return data.length;
        }

        public String getColumnName(int col) {
            return columnNames[col];
        }

        public Object getValueAt(int row, int col) {
            return data[row][col];
        }

        /**
         * The column type comes from the value held in row 0 of that column.
         */
        public Class getColumnClass(int c) {
            return this.getValueAt(0, c).getClass();
        }

        /**
         * Display text and the hidden id are never editable. A comment cell whose text equals
         * "SelectClient", ignoring case, is locked as well.
         */
        public boolean isCellEditable(int row, int col) {
            if ((col == 0)||(col == 2)) return false;
            // Note that the data/cell address is constant,
            // no matter where the cell appears onscreen.

            String value = (String) getValueAt(row, col);
            if (value.equalsIgnoreCase("SelectClient")) {
                return false;
            }

            return true;
        }

        public void setValueAt(Object value, int row, int col) {
            data[row][col] = value;
            fireTableCellUpdated(row, col);
        }
    }

     /**
      * Decorates another cell editor. Every TableCellEditor call is forwarded to it, and the cell
      * also gets a "..." button on its east side. The button is not focusable, so clicking it does
      * not move focus away from the cell first.
      */
     public abstract class ActionTableCellEditor implements TableCellEditor, ActionListener {

        private TableCellEditor editor;
        private JButton customEditorButton = new JButton("...");
        protected JTable table;
        protected int row;
        protected int column;

        public ActionTableCellEditor(TableCellEditor editor) {
            this.editor = editor;
            customEditorButton.addActionListener(this);
            customEditorButton.setFocusable(false);
            customEditorButton.setFocusPainted(false);
            customEditorButton.setMargin(new Insets(0, 0, 0, 0));
        }

        /**
         * Remembers the table, row and column of the current edit, which the "..." button needs
         * later. The panel holds the wrapped editor's component in the center and the button on
         * the east side.
         */
        public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
            JPanel panel = new JPanel(new BorderLayout());
            panel.add(editor.getTableCellEditorComponent(table, value, isSelected, row, column));
            panel.add(customEditorButton, BorderLayout.EAST);
            this.table = table;
            this.row = row;
            this.column = column;
            return panel;
        }

        public Object getCellEditorValue() {
            return editor.getCellEditorValue();
        }

        public boolean isCellEditable(EventObject anEvent) {
            return editor.isCellEditable(anEvent);
        }

        public boolean shouldSelectCell(EventObject anEvent) {
            return editor.shouldSelectCell(anEvent);
        }

        public boolean stopCellEditing() {
            return editor.stopCellEditing();
        }

        public void cancelCellEditing() {
            editor.cancelCellEditing();
        }

        public void addCellEditorListener(CellEditorListener l) {
            editor.addCellEditorListener(l);
        }

        public void removeCellEditorListener(CellEditorListener l) {
            editor.removeCellEditorListener(l);
        }

        /**
         * The typed value is read before cancelling, because cancelling ends the inline edit
         * without storing it. editCell then opens the larger editor seeded with that text and
         * writes the result itself.
         */
        public final void actionPerformed(ActionEvent e) {
            Object partialValue = editor.getCellEditorValue();
            editor.cancelCellEditing();
            editCell(table, partialValue, row, column);
        }

        /**
         * Receives the text typed inline so far. The overload below reads the cell's stored value
         * instead.
         */
        protected abstract void editCell(JTable table, Object value, int row, int column);

        protected abstract void editCell(JTable table, int row, int column);
    }


 /**
  * Opens a 10-row by 50-column wrapped text area, capped at 100 characters, in an OK/Cancel dialog
  * titled with the column name. Only OK writes the text back through table.setValueAt, which
  * reaches MyTableModel.setValueAt.
  */
 public class StringActionTableCellEditor extends ActionTableCellEditor {

        public StringActionTableCellEditor(TableCellEditor editor) {
            super(editor);
        }

        protected void editCell(final JTable table, Object partialValue, final int row, final int column) {
            final JTextArea textArea = new FixedLengthTextArea(null, 100, 10, 50);
            textArea.setWrapStyleWord(true);
            textArea.setLineWrap(true);
            // For example, typing "abc" inline and pressing "..." opens the popup with "abc" and
            // the caret at the start.
            if (partialValue != null) {
                textArea.setText((String) partialValue);
                textArea.setCaretPosition(0);
            }
            int result = JOptionPane.showOptionDialog(table, new JScrollPane(textArea), table.getColumnName(column), JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE, null, null, null);
            if (result == JOptionPane.OK_OPTION) {
                table.setValueAt(textArea.getText(), row, column);
            }
        }

        protected void editCell(final JTable table, final int row, final int column) {
            final JTextArea textArea = new FixedLengthTextArea(null, 100, 10, 50);
            textArea.setWrapStyleWord(true);
            textArea.setLineWrap(true);
            // Uses the value already stored in the cell rather than unsaved inline text.
            final Object value = table.getValueAt(row, column);
            if (value != null) {
                textArea.setText((String) value);
                textArea.setCaretPosition(0);
            }
            int result = JOptionPane.showOptionDialog(table, new JScrollPane(textArea), table.getColumnName(column), JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE, null, null, null);
            if (result == JOptionPane.OK_OPTION) {
                table.setValueAt(textArea.getText(), row, column);
            }
        }
    }

 /**
  * Caps the document at maxLength characters by rejecting any insert that would exceed it.
  */
 public class FixedLengthPlainDocument extends PlainDocument {

        private int maxLength;

        public FixedLengthPlainDocument(int maxLength) {
            this.maxLength = maxLength;
        }

        @Override
        public void insertString(int offset, String text, AttributeSet attributes) throws BadLocationException {
            // The whole insert is refused, not trimmed. With maxLength 100 and 98 characters
            // present, a 3-character paste only beeps, while 2 characters are accepted. setText
            // goes through this check too, so a stored text longer than the limit leaves the field
            // empty.
            if (getLength() + text.length() > maxLength) {
                Toolkit.getDefaultToolkit().beep();
            } else {
                super.insertString(offset, text, attributes);
            }
        }
    }

    /**
     * <code>FixedLengthTextArea</code> only allows a predefined maximum
     * number of characters to be entered into it.
     * <p>On attempting to insert more characters the user is alerted via
     * the sound card beep.
     */
    public class FixedLengthTextArea extends JTextArea {

        /**
         * Delegates with no initial text and zero rows and columns, leaving sizing to the layout.
         */
        public FixedLengthTextArea(int length) {
            this(null, length, 0, 0);
        }

        /**
         * The capped document is passed to JTextArea's document-taking constructor, so the limit
         * applies from the start, including to the initial text.
         */
        public FixedLengthTextArea(String text, int length, int rows, int columns) {
            super(new FixedLengthPlainDocument(length), text, rows, columns);
        }
    }

    /**
     * <code>FixedLengthTextField</code> only allows a predefined maximum
     * number of characters to be entered into it.
     * <p>On attempting to insert more characters the user is alerted via
     * the sound card beep.
     */
    public class FixedLengthTextField extends JTextField {

        /**
         * Delegates with no initial text.
         */
        public FixedLengthTextField(int length) {
            this(null, length);
        }

        /**
         * The length serves both as the character cap and as the column count for preferred width,
         * so FixedLengthTextField(100) is sized for 100 columns.
         */
        public FixedLengthTextField(String text, int length) {
            super(new FixedLengthPlainDocument(length), text, length);
        }
    }

}
