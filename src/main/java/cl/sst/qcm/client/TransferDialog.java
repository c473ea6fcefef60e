/*
 * A Swing dialog that moves the current attention to another connected executive or to another
 * queue, once a visit reason has been chosen. The caller sets attention and executive, then calls
 * load, which resets the controls and starts LoadTask. LoadTask fetches the executives document
 * off the event thread and, in done, fills the reason, executive and queue lists. Each OK button
 * checks the selections and starts TaskTransfer, which sends the transfer in the background and
 * passes the reply document to respuestaTransfer. The fields reasons, executives and queues hold
 * their items in the same order as the on-screen lists, so a selected index picks its item
 * directly.
 */
package cl.sst.qcm.client;

import cl.sst.qcm.utl.Functions;
import cl.sst.qcm.vo.AttentionVO;
import cl.sst.qcm.vo.QueueVO;
import cl.sst.qcm.vo.ReasonVisitVO;
import cl.sst.qcm.vo.UserVO;

import java.awt.Color;
import java.awt.Cursor;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.GroupLayout;
import javax.swing.LayoutStyle;
import javax.swing.SwingWorker;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class TransferDialog extends javax.swing.JDialog {
    /**
     * Both public fields must be set before load is called. executive supplies the organization,
     * the username sent with each transfer and the entry left out of the executive list. attention
     * supplies the ticket, its time and the queue left out of the queue list.
     */
    public AttentionVO attention;
    public UserVO executive;
    private Transacctions tx = new Transacctions();
    private Functions fx = new Functions();
    /**
     * After loadReasons this is the caller's own list. Position i matches row i of reasonList, and
     * both OK handlers rely on that when they map the selected index back to a reason.
     */
    private List<ReasonVisitVO> reasons = new ArrayList<ReasonVisitVO>();
    /**
     * Filtered and sorted list built by loadExecutives, kept in the same order as executiveList's
     * model.
     */
    private List<UserVO> executives = new ArrayList<UserVO>();
    /**
     * Queues other than the attention's current one, in the order they appear in queueList.
     */
    private List<QueueVO> queues = new ArrayList<QueueVO>();
    /**
     * Becomes true only when the server answers code 000. load resets it, so a reused dialog never
     * reports an earlier transfer.
     */
    private boolean transfered = false;
    private Logger log = Logger.getLogger(this.getClass().getName());

    /** Creates new form TransferDialog */
    public TransferDialog(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
        // initComponents must run before any load method, because those methods replace the models
        // of the lists it creates.
        initComponents();
    }

    /**
     * Replaces the reason list model with each reason's full text and stamps every reason with its
     * row number; for three reasons the rows become 0, 1 and 2 in list order. The given list
     * itself becomes the reasons field, so index lookups see any later change the caller makes to
     * it, but the screen does not.
     */
    public void loadReasons(List<ReasonVisitVO> reasons) throws Exception {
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

    /**
     * Reads every e element of the document, taking its Name and Username attributes, drops the
     * logged-in executive, sorts the rest by name ignoring case and shows each one as Name
     * [username]. A missing attribute throws NullPointerException, which LoadTask.done turns into
     * the SystemProblem message.
     */
    public void loadExecutives(Document executivesDoc) throws Exception {
        if (log.isDebugEnabled())
            log.debug("Carga ejecutivas conectadas");
        DefaultListModel listModel = new DefaultListModel();
        // Clearing first keeps a reloaded dialog from piling up entries from an earlier load.
        executives.clear();
        NodeList registros = executivesDoc.getElementsByTagName("e");
        for (int i = 0; i < registros.getLength(); i++) {
            UserVO u = new UserVO();
            u.setName(registros.item(i).getAttributes().getNamedItem("Name").getNodeValue());
            u.setUsername(registros.item(i).getAttributes().getNamedItem("Username").getNodeValue());
            // the logged-in executive cannot transfer to herself
            if (!executive.getUsername().toLowerCase().equalsIgnoreCase(u.getUsername()))
                executives.add(u);
        }

        // The backing list is sorted before the model is built, so list row i and
        // executives.get(i) stay the same user. For names Bea, ana and Carl the order becomes ana,
        // Bea, Carl.
        Collections.sort(executives, new Comparator<UserVO>() {

            public int compare(UserVO first, UserVO second) {
                return first.getName().compareToIgnoreCase(second.getName());
            }
        });

        for (UserVO c : executives) {
            // A user named Jo with username jo1 is shown as Jo [jo1].
            listModel.addElement(c.getName().concat(" [").concat(c.getUsername()).concat("]"));
        }

        executiveList.setModel(listModel);
    }

    /**
     * Keeps every queue whose id differs, ignoring case, from the attention's current queue, so
     * the current queue can never be chosen as a target. It then shows the kept queues by name in
     * the same order.
     */
    public void loadQueues(List<QueueVO> queuesList) throws Exception {
        // Needs attention to be set. With a non-empty queue list, a null attention throws, and
        // LoadTask.done reports SystemProblem.
        queues.clear();
        for (QueueVO que : queuesList) {
            if (!que.getId().equalsIgnoreCase(attention.getQueue()))
                queues.add(que);
        }
        DefaultListModel listModel = new DefaultListModel();
        for (QueueVO c : queues) {
            listModel.addElement(c.getName());
        }
        queueList.setModel(listModel);
    }

    /**
     * Resets the dialog for a fresh transfer and starts the background load. LoadTask.done fills
     * the lists later on the event thread, so until then they still show their old or empty
     * content.
     */
    public void load(List<ReasonVisitVO> reasons,List<QueueVO> queuesList) {
        try {
            priorityCheck.setSelected(false);
            priorityCheck.setEnabled(true);
            // A single space rather than empty text clears the message while keeping the label's
            // height in the layout.
            error.setText(" ");
            okExecutive.setEnabled(true);
            okQueue.setEnabled(true);
            transfered = false;
            // Reading the organization here throws if executive is unset. The catch below then
            // reports SystemProblem and the task is never started.
            LoadTask loadTask = new LoadTask(this.executive.getOgnId(),reasons,queuesList);
            loadTask.execute();
        } catch (Exception e) {
            log.error("Problemas en carga de informacion para Transferencia ", e);
            error.setText(ResourceBundle.getBundle("cl/sst/qcm/client/internacionalization").getString("SystemProblem"));
        }
    }

    /**
     * Fetches the organization's connected executives off the event thread. The reason and queue
     * lists are carried along unchanged, so done can fill all three lists together.
     */
    class LoadTask extends SwingWorker<Document, Object> {

        List<ReasonVisitVO> reasons;
        List<QueueVO> queuesList;
        String organization = "";

        public LoadTask(String organization,List<ReasonVisitVO> reasons,List<QueueVO> queuesList) {
            this.reasons = reasons;
            this.queuesList = queuesList;
            this.organization = organization;

        }

        @Override
        protected Document doInBackground() throws Exception {
            Document executivesDoc = tx.executives(organization);
            return executivesDoc;
        }

        @Override
        public void done() {
            try {
                loadReasons(reasons);
                Document d = get();
                loadExecutives(d);
                loadQueues(queuesList);
                // An empty executive list shows transferNoExecutives and disables the executive
                // button. This includes the case where the logged-in executive is the only one
                // connected.
                if (executiveList.getModel().getSize() == 0){
                    error.setText(ResourceBundle.getBundle("cl/sst/qcm/client/internacionalization").getString("transferNoExecutives"));
                    okExecutive.setEnabled(false);
                    }
                // With no other queue there is nothing to transfer to, so the priority box and the
                // queue button are disabled without a message.
                if (queueList.getModel().getSize() == 0){
                    priorityCheck.setEnabled(false);
                    okQueue.setEnabled(false);
                    }
            } catch (Exception e) {
                log.error("Problemas en carga de informacion para Transferencia ", e);
                error.setText(ResourceBundle.getBundle("cl/sst/qcm/client/internacionalization").getString("SystemProblem"));                
                okExecutive.setEnabled(false);
                okQueue.setEnabled(false);
            }

        }
    }

    @SuppressWarnings("unchecked")
    private void initComponents() {

        transferPanel = new javax.swing.JPanel();
        executivePanel = new javax.swing.JPanel();
        executiveScroll = new javax.swing.JScrollPane();
        executiveList = new javax.swing.JList();
        okExecutive = new javax.swing.JButton();
        queuePanel = new javax.swing.JPanel();
        queueScroll = new javax.swing.JScrollPane();
        queueList = new javax.swing.JList();
        okQueue = new javax.swing.JButton();
        priorityCheck = new javax.swing.JCheckBox();
        error = new javax.swing.JLabel();
        jPanel1 = new javax.swing.JPanel();
        reasonScroll = new javax.swing.JScrollPane();
        reasonList = new javax.swing.JList();

        // Closing the window disposes the dialog, whereas a successful transfer only hides it
        // through respuestaTransfer.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

        ResourceBundle bundle = ResourceBundle.getBundle("cl/sst/qcm/client/internacionalization");
        setTitle(bundle.getString("menuTransfer")); // NOI18N
        setAlwaysOnTop(true);
        setResizable(false);

        transferPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, bundle.getString("transferTitle"), javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(102, 102, 102))); // NOI18N

        executivePanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, bundle.getString("transferToExecutive"), javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(102, 102, 102))); // NOI18N

        // Single selection lets each OK handler map one selected index to exactly one item.
        executiveList.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        executiveList.setToolTipText(bundle.getString("transferToExecutiveToolTipText")); // NOI18N
        // Gaining focus clears the red border and message left by a failed check in the OK
        // handlers.
        executiveList.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusGained(java.awt.event.FocusEvent evt) {
                executiveListFocusGained(evt);
            }
        });
        executiveScroll.setViewportView(executiveList);

        okExecutive.setText(bundle.getString("transferOk")); // NOI18N
        okExecutive.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                okExecutiveActionPerformed(evt);
            }
        });

        GroupLayout executivePanelLayout = new GroupLayout(executivePanel);
        executivePanel.setLayout(executivePanelLayout);
        executivePanelLayout.setHorizontalGroup(
            executivePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(executivePanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(executivePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(executiveScroll, GroupLayout.DEFAULT_SIZE, 394, Short.MAX_VALUE)
                    .addComponent(okExecutive, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, 120, GroupLayout.PREFERRED_SIZE))
                .addContainerGap())
        );
        executivePanelLayout.setVerticalGroup(
            executivePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(executivePanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(executiveScroll, GroupLayout.PREFERRED_SIZE, 60, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(okExecutive)
                .addContainerGap())
        );

        queuePanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, bundle.getString("transferToQueue"), javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(102, 102, 102))); // NOI18N

        queueList.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        queueList.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusGained(java.awt.event.FocusEvent evt) {
                queueListFocusGained(evt);
            }
        });
        queueScroll.setViewportView(queueList);

        okQueue.setText(bundle.getString("transferOk")); // NOI18N
        okQueue.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                okQueueActionPerformed(evt);
            }
        });

        priorityCheck.setText(bundle.getString("transferPriority")); // NOI18N
        priorityCheck.setToolTipText(bundle.getString("transferPriorityTTT")); // NOI18N
        priorityCheck.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        priorityCheck.setMargin(new java.awt.Insets(0, 0, 0, 0));

        GroupLayout queuePanelLayout = new GroupLayout(queuePanel);
        queuePanel.setLayout(queuePanelLayout);
        queuePanelLayout.setHorizontalGroup(
            queuePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(queuePanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(queuePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(queueScroll, GroupLayout.DEFAULT_SIZE, 394, Short.MAX_VALUE)
                    .addGroup(GroupLayout.Alignment.TRAILING, queuePanelLayout.createSequentialGroup()
                        .addComponent(priorityCheck)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 81, Short.MAX_VALUE)
                        .addComponent(okQueue, GroupLayout.PREFERRED_SIZE, 120, GroupLayout.PREFERRED_SIZE)))
                .addContainerGap())
        );
        queuePanelLayout.setVerticalGroup(
            queuePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(queuePanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(queueScroll, GroupLayout.PREFERRED_SIZE, 58, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(queuePanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(okQueue)
                    .addComponent(priorityCheck))
                .addContainerGap(12, Short.MAX_VALUE))
        );

        error.setForeground(new java.awt.Color(255, 51, 51));
        error.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        // Placeholder text; load replaces it with a space before the dialog is used.
        error.setText("error");

        jPanel1.setBorder(javax.swing.BorderFactory.createTitledBorder(null, bundle.getString("transferReasonVisit"), javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(153, 153, 153))); // NOI18N

        reasonList.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        reasonList.setToolTipText(bundle.getString("reasonConfirmTTT")); // NOI18N
        reasonList.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusGained(java.awt.event.FocusEvent evt) {
                reasonListFocusGained(evt);
            }
        });
        reasonScroll.setViewportView(reasonList);

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 414, Short.MAX_VALUE)
            .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(jPanel1Layout.createSequentialGroup()
                    .addContainerGap()
                    .addComponent(reasonScroll, GroupLayout.DEFAULT_SIZE, 394, Short.MAX_VALUE)
                    .addContainerGap()))
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 152, Short.MAX_VALUE)
            .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(jPanel1Layout.createSequentialGroup()
                    .addContainerGap()
                    .addComponent(reasonScroll, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
        );

        GroupLayout transferPanelLayout = new GroupLayout(transferPanel);
        transferPanel.setLayout(transferPanelLayout);
        transferPanelLayout.setHorizontalGroup(
            transferPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(transferPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(transferPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jPanel1, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(error, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 430, Short.MAX_VALUE)
                    .addComponent(queuePanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(executivePanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );
        transferPanelLayout.setVerticalGroup(
            transferPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, transferPanelLayout.createSequentialGroup()
                .addComponent(jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(executivePanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addGap(18, 18, 18)
                .addComponent(queuePanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(error)
                .addContainerGap())
        );

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(transferPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(transferPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addContainerGap())
        );

        pack();
    }

/**
 * Checks that a reason and then a queue are selected, testing the reason first. The first missing
 * list gets a red etched border and a message. Otherwise it starts TaskTransfer to the chosen
 * queue with an empty target username.
 */
private void okQueueActionPerformed(java.awt.event.ActionEvent evt) {
        try {
            if (reasonList.getSelectedIndex() == -1) {
                error.setText(ResourceBundle.getBundle("cl/sst/qcm/client/internacionalization").getString("otherErrorSelectRequired"));
                reasonList.setBorder(BorderFactory.createEtchedBorder(new Color(255, 102, 102), null));
                return;
            }
            if (queueList.getSelectedIndex() == -1) {
                error.setText(ResourceBundle.getBundle("cl/sst/qcm/client/internacionalization").getString("transferErrorSelectedQRequired"));
                queueList.setBorder(BorderFactory.createEtchedBorder(new Color(255, 102, 102), null));
                return;
            }
            if (log.isDebugEnabled())
                log.debug("Transferencia a fila de atencion");
            // Both indices are valid for their backing lists because each list model was built
            // from those lists in the same order.
            ReasonVisitVO rv = reasons.get(reasonList.getSelectedIndex());
            QueueVO queue = queues.get(queueList.getSelectedIndex());
            String priority;
            // The checkbox is sent as priority 1 when ticked and 0 otherwise.
            if (priorityCheck.isSelected()) {
                priority = "1";
            } else {
                priority = "0";
            }
            if (log.isDebugEnabled())
                log.debug("Llamado a transferencia a fila de atencion con prioridad = " + priority);
            // The TaskTransfer constructor disables both OK buttons and shows the wait cursor
            // before execute runs, so a second click cannot start a parallel transfer.
            TaskTransfer taskTrans = new TaskTransfer(queue.getId(), rv.getId(), priority, "");
            taskTrans.execute();

        } catch (Exception e) {
            log.error("Problemas en llamada a transferencia a fila de atencion:", e);
            error.setText(ResourceBundle.getBundle("cl/sst/qcm/client/internacionalization").getString("SystemProblem"));
        }

    }

/**
 * Same checks as the queue handler, but against executiveList. The transfer goes to the chosen
 * user's username with an empty queue, and priority is fixed at 0 whatever the checkbox shows.
 */
private void okExecutiveActionPerformed(java.awt.event.ActionEvent evt) {
        try {
            if (reasonList.getSelectedIndex() == -1) {
                error.setText(ResourceBundle.getBundle("cl/sst/qcm/client/internacionalization").getString("otherErrorSelectRequired"));
                reasonList.setBorder(BorderFactory.createEtchedBorder(new Color(255, 102, 102), null));
                return;
            }
            if (executiveList.getSelectedIndex() == -1) {
                error.setText(ResourceBundle.getBundle("cl/sst/qcm/client/internacionalization").getString("transferErrorSelectedERequired"));
                executiveList.setBorder(BorderFactory.createEtchedBorder(new Color(255, 102, 102), null));
                return;
            }
            if (log.isDebugEnabled())
                log.debug("Transferencia a ejecutiva");
            // The selected row maps straight to executives because that list was sorted before its
            // model was built.
            ReasonVisitVO rv = reasons.get(reasonList.getSelectedIndex());
            UserVO user = executives.get(executiveList.getSelectedIndex());
            if (log.isDebugEnabled())
                log.debug("Llamado a transferencia a ejecutiva");
            TaskTransfer taskTrans = new TaskTransfer("", rv.getId(), "0", user.getUsername());
            taskTrans.execute();
        } catch (Exception e) {
            log.error("Problemas en transferencia a ejecutiva:", e);
            error.setText(ResourceBundle.getBundle("cl/sst/qcm/client/internacionalization").getString("SystemProblem"));
        }
    }

/**
 * Each focus handler removes the red border and message that its list received from a failed check
 * in an OK handler.
 */
private void executiveListFocusGained(java.awt.event.FocusEvent evt) {
    executiveList.setBorder(BorderFactory.createEmptyBorder());
    error.setText(" ");
}

private void reasonListFocusGained(java.awt.event.FocusEvent evt) {
    reasonList.setBorder(BorderFactory.createEmptyBorder());
    error.setText(" ");
}

private void queueListFocusGained(java.awt.event.FocusEvent evt) {
    queueList.setBorder(BorderFactory.createEmptyBorder());
    error.setText(" ");
}


    /**
     * @param args
     *            the command line arguments
     */
    public static void main(String args[]) {
        // Opens the bare dialog as a layout preview. attention and executive stay null and load is
        // never called, so all lists are empty and the error label shows its placeholder.
        java.awt.EventQueue.invokeLater(new Runnable() {

            public void run() {
                TransferDialog dialog = new TransferDialog(new javax.swing.JFrame(), true);
                dialog.setVisible(true);
            }
        });
    }

    /**
     * Components created in initComponents. The three JLists show the reasons, executives and
     * queues lists row for row.
     */
    private javax.swing.JLabel error;
    private javax.swing.JList executiveList;
    private javax.swing.JPanel executivePanel;
    private javax.swing.JScrollPane executiveScroll;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JButton okExecutive;
    private javax.swing.JButton okQueue;
    private javax.swing.JCheckBox priorityCheck;
    private javax.swing.JList queueList;
    private javax.swing.JPanel queuePanel;
    private javax.swing.JScrollPane queueScroll;
    private javax.swing.JList reasonList;
    private javax.swing.JScrollPane reasonScroll;
    private javax.swing.JPanel transferPanel;

    /**
     * Read after the dialog hides to learn whether the server accepted the transfer.
     */
    public boolean isTransfered() {
        return transfered;
    }

    public void setTransfered(boolean transfered) {
        this.transfered = transfered;
    }

    /**
     * Interprets the server reply by the text of its first code element. 000 marks success and
     * hides the dialog, 002 and callNoValid map to their own messages, and any other code is shown
     * as userNoExist. A null document, or one without a code element, throws and ends in
     * SystemProblem.
     */
    private void respuestaTransfer(Document d) {
        try {
            String message = "";
            String mResp = "";
            Node resp = d.getElementsByTagName("code").item(0);
            mResp = resp.getTextContent();
            if (mResp.equalsIgnoreCase("000")) {
                if (log.isDebugEnabled())
                    log.debug("Transferencia efectuada");
                transfered = true;
                // Hiding rather than disposing lets a caller blocked in setVisible(true) on a
                // modal dialog resume and read isTransfered.
                setVisible(false);
                // The finally block still runs after this return, restoring the cursor and the
                // buttons on the hidden dialog.
                return;
            } else if (mResp.equalsIgnoreCase("002")) {
                message = "loginUsernameModuleNotConfig";
                if (log.isDebugEnabled())
                    log.debug("Transferencia no efectuada ya que modulo no se encuentra configurado");
            }
            else
                if (mResp.equalsIgnoreCase("callNoValid")) {
                    if (log.isDebugEnabled())
                        log.debug("Transferencia no efectuada ya que la llamada no es valida");
                    message = "callNoValid";
                } else {
                    if (log.isDebugEnabled())
                        log.debug("Transferencia no efectuada ya que usuario no existe");
                    message = "userNoExist";
                }
            // Here message holds one of the three failure keys chosen above.
            error.setText(ResourceBundle.getBundle("cl/sst/qcm/client/internacionalization").getString(message));
        } catch (Exception e) {
            log.error("Problemas en llamada a transferencia a fila de atencion:", e);
            error.setText(ResourceBundle.getBundle("cl/sst/qcm/client/internacionalization").getString("SystemProblem"));
        } finally {
            // Undoes what the TaskTransfer constructor set, whether the call succeeded, failed or
            // threw: null restores the inherited cursor and both OK buttons are enabled again.
            setCursor(null);
            okQueue.setEnabled(true);
            okExecutive.setEnabled(true);
        }
    }

    /**
     * Carries one transfer request. For a queue transfer username is empty; for an executive
     * transfer queue is empty and priority is 0.
     */
    class TaskTransfer extends SwingWorker<Document, Object> {

        String queue = "";
        String motivo = "";
        String priority = "";
        String username = "";

        /**
         * Runs on the caller's thread, which is the event thread when called from the OK handlers,
         * so the wait cursor and disabled buttons take effect before the background call starts.
         * respuestaTransfer reverses both.
         */
        public TaskTransfer(String queue, String motivo, String priority, String username) {
            this.queue = queue;
            this.motivo = motivo;
            this.priority = priority;
            this.username = username;
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            okQueue.setEnabled(false);
            okExecutive.setEnabled(false);
        }

        @Override
        protected Document doInBackground() throws Exception {
          // The argument order differs from the constructor: username comes before queue, motivo
          // and priority. The current executive's username, the MACs from fx and the attention's
          // ticket and ticket time are sent alongside the target.
          Document d = tx.transfer(executive.getUsername(), fx.getMACs(), attention.getTicket(), attention.getTimeTicket(), username, queue, motivo, priority);
          return d;
        }

        @Override
        public void done() {
            try {
                // get rethrows any failure from doInBackground. In that case null is passed on, so
                // respuestaTransfer shows SystemProblem and re-enables the buttons.
                Document doc = get();
                respuestaTransfer(doc);
            } catch (Exception e) {
                log.error("Problemas en llamada transferencia", e);
                respuestaTransfer(null);
            }
        }
    }
}
