/*
 * Swing dialog that shows one client attention record: identity, a status text, stage timestamps,
 * stage durations and a table of visit reasons. The dialog can also look a ticket up by its code
 * and send a manual reinsert request for a pending ticket. A caller can fill the public attention
 * field and call loadData with the reason catalogue. A search instead runs SeachTicketTask, which
 * fetches an XML document through tx.info off the event thread, turns a "000" reply into attention
 * with xml2vo, and then calls loadData with the stored catalogue. loadData resets the view with
 * clearData, fills the fields, and hands a stage start and a target field to clockTime, whose
 * one-second timer drives clockListener. While a task runs, the close operation is set to do
 * nothing, and each task's done method sets it back to dispose.
 */
package cl.sst.qcm.client;

import cl.sst.qcm.utl.Msg;
import cl.sst.qcm.utl.Xml2Vo;
import cl.sst.qcm.vo.AttentionVO;
import cl.sst.qcm.vo.ReasonAttentionVO;
import cl.sst.qcm.vo.ReasonVisitVO;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.ResourceBundle;
import java.util.concurrent.ExecutionException;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JTextField;
import javax.swing.SwingWorker;
import javax.swing.Timer;
import javax.swing.table.DefaultTableModel;

import org.apache.log4j.Logger;

/**
 * The modal flag and parent frame come from the caller. All state below is shared between the
 * event-thread handlers and the two SwingWorker inner classes, whose done methods run back on the
 * event thread.
 */
public class InfoDialog extends javax.swing.JDialog {
    
    /**
     * Record currently shown. It can be set by a caller before loadData, and it is replaced by a
     * successful search. It is read again by ManualInTask for the ticket code and ticket stamp.
     */
    public AttentionVO attention;
    /**
     * Gateway for the server calls made by the two background tasks, info for searches and
     * ActivitieManualIn for the manual reinsert.
     */
    private Transacctions tx = new Transacctions();
    /**
     * Converts the XML reply of a successful search into the AttentionVO stored in attention.
     */
    private Xml2Vo xml2vo = new Xml2Vo();
    /**
     * Five localized headers in the column order that loadData fills: reason name, begin time, end
     * time, duration and comment. Column index 4 is the one hidden when no row has a comment.
     */
    private String[] columnNames = {ResourceBundle.getBundle("cl/sst/qcm/client/internacionalization").getString("reasonsTableColumnReason"),
                                    ResourceBundle.getBundle("cl/sst/qcm/client/internacionalization").getString("reasonsTableColumnTimeBegin"),
                                    ResourceBundle.getBundle("cl/sst/qcm/client/internacionalization").getString("reasonsTableColumnTimeEnd"),
                                    ResourceBundle.getBundle("cl/sst/qcm/client/internacionalization").getString("reasonsTableColumnSeg"),
                                    ResourceBundle.getBundle("cl/sst/qcm/client/internacionalization").getString("reasonsTableColumnComment")};
    /**
     * Table rows rebuilt on every load, one row per visit reason with five string cells. clearData
     * replaces them with a single blank row.
     */
    private String dataValues[][];
    /**
     * Current model of reasonTable. A new model is built on each clear or load instead of the old
     * one being edited.
     */
    private DefaultTableModel tb;
    /**
     * One-second Swing timer whose listener is clockListener. loadData recreates it on every call
     * after stopping the previous one, and it is stopped by clearData and on window closing.
     */
    Timer timeClient;
    /**
     * Milliseconds added to the local clock before the elapsed time is computed. With the default
     * 0, the local clock is used unchanged.
     */
    public long diferenceTimeServer = 0;
    private Logger log = Logger.getLogger(this.getClass().getName());
    /**
     * Text field that the live clock writes into. It is chosen by loadData and set by clockTime
     * just before the timer starts, so it is set whenever clockListener runs.
     */
    private JTextField d = null;
    /**
     * Start instant of the stage being timed. clockTime copies it from the stage stamp, so later
     * reuse of loadData's scratch calendar does not move it.
     */
    private java.util.Calendar cal = new java.util.GregorianCalendar();
    /**
     * Reason catalogue used by getReasonName to turn reason ids into full names. loadData replaces
     * it, and a search reloads with whatever list was last stored.
     */
    private List<ReasonVisitVO> reasonsList = new java.util.ArrayList<ReasonVisitVO>();
    // Shows the time elapsed since the current stage began, adjusted by the server clock offset
    ActionListener clockListener = new ActionListener() {
        // Elapsed milliseconds are added to a calendar set to local midnight and formatted as a
        // time of day. That time of day reads as hours, minutes and seconds of the difference. For
        // example, with now at 10:15:30, cal at 10:00:00 and an offset of 0, the elapsed time is
        // 930000 ms and the field shows 00:15:30.
        public void actionPerformed (ActionEvent event) {
            java.util.Calendar now = new java.util.GregorianCalendar();
            java.util.Calendar dif = new java.util.GregorianCalendar();
            // The calendar month is zero-based, so this is the first day of the second month. The
            // hour, minute and second are set to zero so that formatting shows only the added
            // span.
            dif.set(1970, 1, 1, 0, 0, 0);

            // Elapsed time is current time plus diferenceTimeServer minus cal. Because only
            // HH:mm:ss is printed, a span over 24 hours wraps: 25 hours shows 01:00:00. A negative
            // span shows a time before midnight, for example -5 seconds shows 23:59:55.
            dif.setTimeInMillis(dif.getTime().getTime() + (now.getTime().getTime() + diferenceTimeServer - cal.getTime().getTime()));
            
            // A new formatter is built on every tick, once a second, in the default time zone that
            // was also used to build the midnight base.
            java.text.Format f = new java.text.SimpleDateFormat("HH:mm:ss");
            String fecha = f.format(dif.getTime());
            d.setText(fecha);
        }
    };
    
    /**
     * Resets every display field, hides the manual button and replaces the table with one blank
     * row. It expects timeClient to exist already, and loadData creates it before calling here. It
     * also runs at the start of every search result, so a failed search still wipes the client
     * that was shown before.
     */
    private void clearData() {
        if (log.isDebugEnabled()) {
            log.debug("Limpia data");
        }
        // The live clock is stopped first so that it cannot write into a field that is being
        // blanked.
        timeClient.stop();
        // The manual reinsert button is hidden for every record, and loadData shows it again only
        // for a pending status that carries the manual marker.
        jbtnActManual.setVisible(false);
        clientTicketSearchTxt.setText("");        
        clientKeyTxt.setText("");
        clientNameTxt.setText("");
        clientStatusTxt.setText("");
        clientTicketTxt.setText("");
        clientTimeTotalTxt.setText("");
        clientTimePostAttentionTxt.setText("");
        clientTimeAttentionTxt.setText("");
        clientTimeApproachTxt.setText("");
        clientTimeWaitTxt.setText("");
        clientExecutiveTxt.setText("");
        clientDTTicketTxt.setText("");
        clientDTCallTxt.setText("");
        clientDTAttentionTxt.setText("");
        clientDTPostAttentionTxt.setText("");
        clientDTFinishTxt.setText("");
        // A single space rather than an empty string, which keeps the label holding its one-line
        // height in the layout.
        error.setText(" ");
        // The row has four cells but there are five headers, so DefaultTableModel pads the row to
        // the column count and leaves one empty row under all five headers.
        dataValues = new String[1][4];
        tb  = new DefaultTableModel(dataValues, columnNames);
        reasonTable.setModel(tb);
    }
    
    /**
     * Fills the dialog from the attention field. The order is: store the catalogue, renew the
     * timer, clear, fill the identity and status, fill the durations and stamps, start the live
     * clock, then build the reason table. With a null attention, only the clearing happens. Any
     * exception that escapes the inner guards, such as a null status or comment, is logged, and a
     * localized system-problem message is shown in the error label. In that case, the fields
     * filled before the failure stay as they are.
     */
    public void loadData(List<ReasonVisitVO> reasonsList) {
        try {
            this.reasonsList = reasonsList;
            // The old timer is stopped before it is replaced. Otherwise it would keep ticking with
            // clockListener and could no longer be reached to stop it.
            if (timeClient != null) {
                timeClient.stop();
            }
            // The timer is created but not started here. Only clockTime starts it, after it has
            // chosen the target field.
            timeClient = new Timer(1000, clockListener);
            if (log.isDebugEnabled()) {
                log.debug("Cargando modulo de informaci\ufffdn del cliente");
            }
            clearData();
            if (attention != null) {

                if (log.isDebugEnabled()) {
                    log.debug("Obteniendo motivos de visita");
                }

                if (log.isDebugEnabled()) {
                    log.debug("Cargando datos del cliente");
                }

                clientKeyTxt.setText(attention.getClientId());
                clientNameTxt.setText(attention.getClientName());
                // The status code is mapped to a resource-bundle key. Codes 0 to 8 each have their
                // own key, and any other value falls through to clientStatusNo. For example, "2"
                // is shown with the text of clientStatusAttention.
                String status = "";
                        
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
                } else if (attention.getStatus().equalsIgnoreCase("6")) {
                    status = "clientStatusAuto";
                } else if (attention.getStatus().equalsIgnoreCase("7")) {
                    status = "clientStatusAdmin";
                }else if (attention.getStatus().equalsIgnoreCase("8")) {
                    status = "clientStatusPending";
                    if (attention.getClientInfo().contains("MANUAL=SI")) {
                        jbtnActManual.setVisible(true);
                        jbtnActManual.setEnabled(true);
                    }
                } else {
                    status = "clientStatusNo";
                }

                // The key chosen above is resolved from the same bundle that supplies every other
                // label in the dialog.
                clientStatusTxt.setText(
                                    ResourceBundle.getBundle("cl/sst/qcm/client/internacionalization").getString(status)
                                    );

                clientTicketTxt.setText(attention.getTicket());
                clientTicketSearchTxt.setText(attention.getTicket());
                clientExecutiveTxt.setText(attention.getUsernameName());

                // One scratch calendar and one HH:mm:ss formatter are shared by all five
                // durations, the five stamps and the table rows. Each step therefore resets the
                // calendar or overwrites it completely before using it.
                java.util.Calendar time = new java.util.GregorianCalendar();
                java.text.Format f = new java.text.SimpleDateFormat("HH:mm:ss");
                long seg = 0;
                String mtime = "";
                
                // Durations arrive as second counts in text. Removing ".0" turns "125.0" into
                // "125", which is 125000 ms past midnight and is shown as 00:02:05. A null, empty
                // or non-integer value such as "12.5" throws inside the try, and that field is
                // left empty.
                try {
                    mtime = attention.getSegWait().replace(".0", "");
                    seg = Long.parseLong(mtime);
                    time.set(1970,1,1,0,0,0);
                    time.setTimeInMillis(time.getTime().getTime() + seg*1000 );
                    mtime = f.format(time.getTime());
                } catch (Exception e) {
                    mtime = "";
                }
                clientTimeWaitTxt.setText(mtime);

                // The approach duration uses the same conversion as the wait time. Any failure
                // blanks only this field.
                try {
                    mtime = attention.getSegApproach().replace(".0", "");
                    seg = Long.parseLong(mtime);
                    time.set(1970,1,1,0,0,0);
                    time.setTimeInMillis(time.getTime().getTime() + seg*1000 );
                    mtime = f.format(time.getTime());
                } catch (Exception e) {
                    mtime = "";
                }
                clientTimeApproachTxt.setText(mtime);

                // The attention duration uses the same conversion, so 3600 seconds is shown as
                // 01:00:00.
                try {
                    mtime = attention.getSegAttention().replace(".0", "");
                    seg = Long.parseLong(mtime);
                    time.set(1970,1,1,0,0,0);
                    time.setTimeInMillis(time.getTime().getTime() + seg*1000 );
                    mtime = f.format(time.getTime());
                } catch (Exception e) {
                    mtime = "";
                }
                clientTimeAttentionTxt.setText(mtime);

                // The post-attention duration uses the same seconds-to-time conversion, with its
                // own empty fallback.
                try {
                    mtime = attention.getSegPostAttention().replace(".0", "");
                    seg = Long.parseLong(mtime);
                    time.set(1970,1,1,0,0,0);
                    time.setTimeInMillis(time.getTime().getTime() + seg*1000 );
                    mtime = f.format(time.getTime());
                } catch (Exception e) {
                    mtime = "";
                }
                clientTimePostAttentionTxt.setText(mtime);

                // The total duration uses the same conversion. Like the others, it wraps after 24
                // hours because only the time of day is printed.
                try {
                    mtime = attention.getSegTotal().replace(".0", "");
                    seg = Long.parseLong(mtime);
                    time.set(1970,1,1,0,0,0);
                    time.setTimeInMillis(time.getTime().getTime() + seg*1000 );
                    mtime = f.format(time.getTime());
                } catch (Exception e) {
                    mtime = "";
                }
                clientTimeTotalTxt.setText(mtime);
                
                // Stage stamps come as fourteen-digit yyyyMMddHHmmss text, and only the time part
                // is displayed. While they are parsed, ini and campo track the latest stage whose
                // stamp parsed and that stage's duration field. The live clock later counts from
                // that stamp into that field. If no stamp parses, ini stays at the current moment
                // and campo stays null.
                java.text.SimpleDateFormat ff = new java.text.SimpleDateFormat("yyyyMMddHHmmss");
                java.util.Calendar ini = new java.util.GregorianCalendar();
                JTextField campo = null;
                try {
                    // If parse throws, setTime is skipped, so the scratch calendar keeps the last
                    // good stamp. ini points to that same calendar object rather than to a copy.
                    mtime = attention.getTimeTicket();
                    time.setTime(ff.parse(mtime));
                    mtime = f.format(time.getTime());
                    ini = time;
                    campo = this.clientTimeWaitTxt;
                } catch (Exception e) {
                    mtime = "";
                }
                this.clientDTTicketTxt.setText(mtime);
                try {
                    // A parsed call stamp moves the clock target to the approach duration field,
                    // the stage that starts at the call.
                    mtime = attention.getTimeCall();
                    time.setTime(ff.parse(mtime));
                    mtime = f.format(time.getTime());
                    ini = time;
                    campo = this.clientTimeApproachTxt;
                } catch (Exception e) {
                    mtime = "";
                }
                this.clientDTCallTxt.setText(mtime);
                try {
                    // A parsed attention stamp makes the attention duration field the one the
                    // clock updates.
                    mtime = attention.getTimeAttention();
                    time.setTime(ff.parse(mtime));
                    mtime = f.format(time.getTime());
                    ini = time;
                    campo = this.clientTimeAttentionTxt;
                } catch (Exception e) {
                    mtime = "";
                }
                this.clientDTAttentionTxt.setText(mtime);
                try {
                    // A parsed post-attention stamp selects the post-attention duration field as
                    // the clock target.
                    mtime = attention.getTimePostAttention();
                    time.setTime(ff.parse(mtime));
                    mtime = f.format(time.getTime());
                    ini = time;
                    campo = this.clientTimePostAttentionTxt;
                } catch (Exception e) {
                    mtime = "";
                }
                this.clientDTPostAttentionTxt.setText(mtime);
                try {
                    // A parsed finish stamp moves ini to the finish time but leaves campo on the
                    // field chosen by the earlier stamps.
                    mtime = attention.getTimeFinish();
                    time.setTime(ff.parse(mtime));
                    mtime = f.format(time.getTime());
                    ini = time;
                } catch (Exception e) {
                    mtime = "";
                }
                this.clientDTFinishTxt.setText(mtime);

                if (log.isDebugEnabled()) {
                    log.debug("Carga datos del cliente finalizada");
                }

                // Status 4 maps to the finish key and status 5 to the no-present key. For those
                // two, the stored durations stay static and no clock runs. clockTime must run
                // here, before the table loop reuses the calendar that ini points to. clockTime
                // copies the instant into cal, so the later reuse no longer matters.
                if (!attention.getStatus().equalsIgnoreCase("4") && !attention.getStatus().equalsIgnoreCase("5")) {
                    clockTime(campo, ini);
                }
                

                if (log.isDebugEnabled()) {
                    log.debug("Creando tabla de motivos de visita del cliente");
                }

                // The reasons come from the values of a keyed collection, so the table rows follow
                // that collection's iteration order. The array is sized from the same collection
                // beforehand, so j stays within the rows.
                java.util.Iterator i = attention.getReasonsVisit().values().iterator();
                int registros = attention.getReasonsVisit().size();
                dataValues = new String[registros][5];
                int j = 0;
                boolean haveComments = false;
                while (i.hasNext()) {
                    ReasonAttentionVO rv = (ReasonAttentionVO)i.next();
                    // Reason ids are turned into catalogue names. An id with no match shows an
                    // empty cell.
                    dataValues[j][0] = getReasonName(rv.getReason());
                    // Begin and end calendars are optional, and a missing one leaves its cell
                    // empty instead of failing the row.
                    dataValues[j][1] = rv.getTimeBegin() == null ? "" : f.format(rv.getTimeBegin().getTime());
                    dataValues[j][2] = rv.getTimeEnd() == null ? "" : f.format(rv.getTimeEnd().getTime());
                    time.set(1970,1,1,0,0,0);
                    // segTotal is multiplied by a long literal, so the millisecond product is
                    // computed in long arithmetic. For example, 3661 seconds is shown as 01:01:01.
                    time.setTimeInMillis(time.getTime().getTime() + rv.getSegTotal()*1000L );
                    mtime = f.format(time.getTime());
                    dataValues[j][3] = mtime;
                    // Comments are trimmed before the emptiness test, so a comment made only of
                    // spaces does not count toward showing the comment column.
                    if (rv.getCommentaries().trim().length() > 0) {
                        haveComments = true;
                    }
                    dataValues[j][4] = rv.getCommentaries();
                    j++;
                }
                // The model is replaced before any column is adjusted. The table rebuilds its
                // columns from a new model, so widths set earlier would be lost.
                tb = new DefaultTableModel(dataValues, columnNames);
                reasonTable.setModel(tb);

                if (log.isDebugEnabled()) {
                    log.debug("Creaci\ufffdn tabla de motivos de visita del cliente finalizada");
                }

                // The reason column is fitted to its header width and then locked against user
                // resizing.
                reasonTable.getColumnModel().getColumn(0).sizeWidthToFit();
                reasonTable.getColumnModel().getColumn(0).setResizable(false);

                // When no row has a non-blank comment, the comment column is collapsed to zero
                // width instead of being removed, so the model keeps all five columns.
                if (!haveComments) {
                    reasonTable.getColumnModel().getColumn(4).setMinWidth(0);
                    reasonTable.getColumnModel().getColumn(4).setMaxWidth(0);
                    reasonTable.getColumnModel().getColumn(4).setPreferredWidth(0);
                }
            }
        } catch (Exception ex) {
            log.error("Carga de informaci\ufffdn del cliente con problemas", ex);
            error.setText(ResourceBundle.getBundle("cl/sst/qcm/client/internacionalization").getString("SystemProblem"));
        }
    }   
    
    /**
     * Stores the stage start and the target field that clockListener reads, then starts the timer.
     * Copying the instant into cal keeps it independent of the caller's calendar, which loadData
     * goes on to reuse. The first update appears after the timer's one-second delay.
     */
    private void clockTime(JTextField tf, java.util.Calendar ini) {
        this.cal.setTime(ini.getTime());
        d  = tf;
        timeClient.start();
    }
    
    /**
     * Finds the full reason name by a linear, case-insensitive match on id and stops at the first
     * match. It returns an empty string when nothing matches. It also returns an empty string when
     * the scan throws, for example on a null catalogue or a null id; in that case the error is
     * logged.
     */
    private String getReasonName(String reason) {
        String name = "";
        try {
            java.util.Iterator iterator = reasonsList.iterator();
            while(iterator.hasNext()) {
                ReasonVisitVO rv = (ReasonVisitVO)iterator.next();
                if (rv.getId().equalsIgnoreCase(reason)) {
                    name = rv.getFullReason();
                    break;
                }
            }        
        } catch (Exception exception) {
            log.error("Problema al recuperar glosa de motivo de visita ", exception);
        }
        return name;
    }
    
    /** Creates new form InfoDialog */
    public InfoDialog(java.awt.Frame parent, boolean modal) {
        // The parent and the modality are passed straight to JDialog before the widgets are built.
        super(parent, modal);
        initComponents();
    }
    
    /**
     * Builds the widgets and their nested GroupLayouts. The content pane stacks a search panel
     * above the client panel. The client panel holds the identity rows, the manual button, the
     * stamps and durations side by side, and the reason table. Text is looked up from the bundle,
     * and the event handlers are wired to the private methods of this class.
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
        clientTimes = new javax.swing.JPanel();
        clientTimeWait = new javax.swing.JLabel();
        clientTimeWaitTxt = new javax.swing.JTextField();
        clientTimeApproach = new javax.swing.JLabel();
        clientTimeApproachTxt = new javax.swing.JTextField();
        clientTimeAttention = new javax.swing.JLabel();
        clientTimeAttentionTxt = new javax.swing.JTextField();
        clientTimePostAttention = new javax.swing.JLabel();
        clientTimePostAttentionTxt = new javax.swing.JTextField();
        clientTimeTotal = new javax.swing.JLabel();
        clientTimeTotalTxt = new javax.swing.JTextField();
        reasonPanel = new javax.swing.JPanel();
        reasonScroll = new javax.swing.JScrollPane();
        reasonTable = new javax.swing.JTable();
        clientExecutive = new javax.swing.JLabel();
        clientExecutiveTxt = new javax.swing.JTextField();
        clientDateTimes = new javax.swing.JPanel();
        clientDTTicket = new javax.swing.JLabel();
        clientDTTicketTxt = new javax.swing.JTextField();
        clientDTCall = new javax.swing.JLabel();
        clientDTCallTxt = new javax.swing.JTextField();
        clientDTAttentionTxt = new javax.swing.JTextField();
        clientDTPostAttentionTxt = new javax.swing.JTextField();
        clientDTFinishTxt = new javax.swing.JTextField();
        clientDTAttention = new javax.swing.JLabel();
        clientDTPostAttention = new javax.swing.JLabel();
        clientDTFinish = new javax.swing.JLabel();
        jbtnActManual = new javax.swing.JButton();
        jPanel1 = new javax.swing.JPanel();
        clientTicket1 = new javax.swing.JLabel();
        clientTicketSearchTxt = new javax.swing.JTextField();
        ticketSearchBtn = new javax.swing.JButton();
        error = new javax.swing.JLabel();

        // Dispose on close is the resting state. Both background tasks switch it to do nothing
        // while they run, and their done methods put it back.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        java.util.ResourceBundle bundle = java.util.ResourceBundle.getBundle("cl/sst/qcm/client/internacionalization"); // NOI18N
        setTitle(bundle.getString("infoTitle")); // NOI18N
        // The dialog stays above other windows, and its size is fixed at what pack computes.
        setAlwaysOnTop(true);
        setResizable(false);
        // Closing the window stops the live clock. This event still fires under
        // do-nothing-on-close, so closing while a search runs stops the clock even though the
        // dialog stays open.
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                formWindowClosing(evt);
            }
        });

        nextClientPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, bundle.getString("nextPanelClientTitle"), javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(102, 102, 102)));
        clientTicket.setText(bundle.getString("ClientTicket")); // NOI18N

        clientName.setText(bundle.getString("ClientName")); // NOI18N

        clientKey.setText(bundle.getString("ClientKey")); // NOI18N

        // The shown ticket field is read-only and styled apart from the others with bold blue
        // text. It echoes the ticket of the loaded record.
        clientTicketTxt.setEditable(false);
        clientTicketTxt.setFont(new java.awt.Font("Tahoma", 1, 12));
        clientTicketTxt.setForeground(new java.awt.Color(0, 0, 204));
        clientTicketTxt.setHorizontalAlignment(javax.swing.JTextField.CENTER);

        // Name, key, status, executive, duration and stamp fields are all read-only displays. Only
        // the search field accepts typing.
        clientNameTxt.setEditable(false);
        clientNameTxt.setHorizontalAlignment(javax.swing.JTextField.CENTER);

        clientKeyTxt.setEditable(false);
        clientKeyTxt.setHorizontalAlignment(javax.swing.JTextField.CENTER);

        clientStatus.setText(bundle.getString("ClientStatus")); // NOI18N

        clientStatusTxt.setEditable(false);
        clientStatusTxt.setHorizontalAlignment(javax.swing.JTextField.CENTER);

        clientTimes.setBorder(javax.swing.BorderFactory.createTitledBorder(null, bundle.getString("ClientTimes"), javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(102, 102, 102)));
        clientTimes.setMinimumSize(new java.awt.Dimension(100, 100));
        clientTimes.setPreferredSize(new java.awt.Dimension(100, 100));
        clientTimeWait.setText(bundle.getString("ClientTimeWait")); // NOI18N

        clientTimeWaitTxt.setEditable(false);
        clientTimeWaitTxt.setHorizontalAlignment(javax.swing.JTextField.CENTER);

        clientTimeApproach.setText(bundle.getString("ClientTimeApproach")); // NOI18N

        clientTimeApproachTxt.setEditable(false);
        clientTimeApproachTxt.setHorizontalAlignment(javax.swing.JTextField.CENTER);

        clientTimeAttention.setText(bundle.getString("ClientTimeAttention")); // NOI18N

        clientTimeAttentionTxt.setEditable(false);
        clientTimeAttentionTxt.setHorizontalAlignment(javax.swing.JTextField.CENTER);

        clientTimePostAttention.setText(bundle.getString("ClientTimePostAttention")); // NOI18N

        clientTimePostAttentionTxt.setEditable(false);
        clientTimePostAttentionTxt.setHorizontalAlignment(javax.swing.JTextField.CENTER);

        clientTimeTotal.setText(bundle.getString("ClientTimeTotal")); // NOI18N

        clientTimeTotalTxt.setEditable(false);
        clientTimeTotalTxt.setHorizontalAlignment(javax.swing.JTextField.CENTER);

        // Two columns: the duration labels share the width of the widest label, and the five
        // read-only text fields share a minimum width of 79.
        javax.swing.GroupLayout clientTimesLayout = new javax.swing.GroupLayout(clientTimes);
        clientTimes.setLayout(clientTimesLayout);
        clientTimesLayout.setHorizontalGroup(
            clientTimesLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(clientTimesLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(clientTimesLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                    .addComponent(clientTimeApproach, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(clientTimeAttention, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(clientTimePostAttention, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(clientTimeTotal, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(clientTimeWait, javax.swing.GroupLayout.PREFERRED_SIZE, 95, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addGap(20, 20, 20)
                .addGroup(clientTimesLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                    .addComponent(clientTimeWaitTxt, javax.swing.GroupLayout.DEFAULT_SIZE, 79, Short.MAX_VALUE)
                    .addComponent(clientTimeApproachTxt, javax.swing.GroupLayout.DEFAULT_SIZE, 79, Short.MAX_VALUE)
                    .addComponent(clientTimeAttentionTxt, javax.swing.GroupLayout.DEFAULT_SIZE, 79, Short.MAX_VALUE)
                    .addComponent(clientTimePostAttentionTxt, javax.swing.GroupLayout.DEFAULT_SIZE, 79, Short.MAX_VALUE)
                    .addComponent(clientTimeTotalTxt, javax.swing.GroupLayout.DEFAULT_SIZE, 79, Short.MAX_VALUE))
                .addContainerGap())
        );
        // Each label sits on the baseline of its text field in the rows for wait, approach,
        // attention, post-attention and total. The wait field is fixed at a height of 17.
        clientTimesLayout.setVerticalGroup(
            clientTimesLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(clientTimesLayout.createSequentialGroup()
                .addGroup(clientTimesLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(clientTimeWait)
                    .addComponent(clientTimeWaitTxt, javax.swing.GroupLayout.PREFERRED_SIZE, 17, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(clientTimesLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(clientTimeApproachTxt, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(clientTimeApproach))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(clientTimesLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(clientTimeAttentionTxt, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(clientTimeAttention))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(clientTimesLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(clientTimePostAttentionTxt, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(clientTimePostAttention))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(clientTimesLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(clientTimeTotalTxt, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(clientTimeTotal))
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        reasonPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, bundle.getString("ClientReason"), javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(102, 102, 102))); // NOI18N
        // Empty placeholder model with no columns. clearData or loadData replaces it before any
        // row is shown.
        reasonTable.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {

            },
            new String [] {

            }
        ));
        reasonScroll.setViewportView(reasonTable);

        // The scroll pane holding the reason table fills the panel, with a minimum width of 449
        // and a minimum height of 94.
        javax.swing.GroupLayout reasonPanelLayout = new javax.swing.GroupLayout(reasonPanel);
        reasonPanel.setLayout(reasonPanelLayout);
        reasonPanelLayout.setHorizontalGroup(
            reasonPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(reasonPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(reasonScroll, javax.swing.GroupLayout.DEFAULT_SIZE, 449, Short.MAX_VALUE)
                .addContainerGap())
        );
        reasonPanelLayout.setVerticalGroup(
            reasonPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(reasonPanelLayout.createSequentialGroup()
                .addComponent(reasonScroll, javax.swing.GroupLayout.DEFAULT_SIZE, 94, Short.MAX_VALUE)
                .addContainerGap())
        );

        clientExecutive.setText(bundle.getString("ClientExecutive")); // NOI18N

        clientExecutiveTxt.setEditable(false);
        clientExecutiveTxt.setHorizontalAlignment(javax.swing.JTextField.CENTER);

        clientDateTimes.setBorder(javax.swing.BorderFactory.createTitledBorder(null, bundle.getString("ClientDates"), javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(102, 102, 102)));
        clientDTTicket.setText(bundle.getString("clientDTTicket")); // NOI18N

        clientDTTicketTxt.setEditable(false);
        clientDTTicketTxt.setHorizontalAlignment(javax.swing.JTextField.CENTER);

        clientDTCall.setText(bundle.getString("clientDTCall")); // NOI18N

        clientDTCallTxt.setEditable(false);
        clientDTCallTxt.setHorizontalAlignment(javax.swing.JTextField.CENTER);

        clientDTAttentionTxt.setEditable(false);
        clientDTAttentionTxt.setHorizontalAlignment(javax.swing.JTextField.CENTER);

        clientDTPostAttentionTxt.setEditable(false);
        clientDTPostAttentionTxt.setHorizontalAlignment(javax.swing.JTextField.CENTER);

        clientDTFinishTxt.setEditable(false);
        clientDTFinishTxt.setHorizontalAlignment(javax.swing.JTextField.CENTER);

        clientDTAttention.setText(bundle.getString("clientDTAttention")); // NOI18N

        clientDTPostAttention.setText(bundle.getString("clientDTPostAttention")); // NOI18N

        clientDTFinish.setText(bundle.getString("clientDTFinish")); // NOI18N

        // Labels on the left and read-only stamp fields on the right, with a stretchable gap
        // between them. The fields are aligned at their trailing edge.
        javax.swing.GroupLayout clientDateTimesLayout = new javax.swing.GroupLayout(clientDateTimes);
        clientDateTimes.setLayout(clientDateTimesLayout);
        clientDateTimesLayout.setHorizontalGroup(
            clientDateTimesLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(clientDateTimesLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(clientDateTimesLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                    .addComponent(clientDTTicket, javax.swing.GroupLayout.DEFAULT_SIZE, 97, Short.MAX_VALUE)
                    .addComponent(clientDTCall, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(clientDTAttention, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(clientDTPostAttention, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(clientDTFinish, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, 39, Short.MAX_VALUE)
                .addGroup(clientDateTimesLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING, false)
                    .addComponent(clientDTFinishTxt)
                    .addComponent(clientDTPostAttentionTxt)
                    .addComponent(clientDTAttentionTxt)
                    .addComponent(clientDTCallTxt)
                    .addComponent(clientDTTicketTxt, javax.swing.GroupLayout.DEFAULT_SIZE, 77, Short.MAX_VALUE))
                .addContainerGap())
        );
        // Five baseline-aligned rows: ticket, call, attention, post-attention and finish stamps.
        clientDateTimesLayout.setVerticalGroup(
            clientDateTimesLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(clientDateTimesLayout.createSequentialGroup()
                .addGroup(clientDateTimesLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(clientDTTicketTxt, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(clientDTTicket))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(clientDateTimesLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(clientDTCallTxt)
                    .addComponent(clientDTCall))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(clientDateTimesLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(clientDTAttentionTxt)
                    .addComponent(clientDTAttention))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(clientDateTimesLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(clientDTPostAttentionTxt)
                    .addComponent(clientDTPostAttention))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(clientDateTimesLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(clientDTFinishTxt)
                    .addComponent(clientDTFinish)))
        );

        // A second lookup of the same bundle name, used only for the manual reinsert button text.
        java.util.ResourceBundle bundle1 = java.util.ResourceBundle.getBundle("cl/sst/qcm/client/internacionalization"); // NOI18N
        jbtnActManual.setText(bundle1.getString("manual.act.reinsert")); // NOI18N
        // The button starts out visible here, but clearData hides it at the start of every load.
        jbtnActManual.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jbtnActManualActionPerformed(evt);
            }
        });

        // Rows from top to bottom: ticket with status, name, key, executive, the right-aligned
        // manual button, the stamp and duration panels side by side, and then the reason table.
        javax.swing.GroupLayout nextClientPanelLayout = new javax.swing.GroupLayout(nextClientPanel);
        nextClientPanel.setLayout(nextClientPanelLayout);
        nextClientPanelLayout.setHorizontalGroup(
            nextClientPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(nextClientPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(nextClientPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(nextClientPanelLayout.createSequentialGroup()
                        .addGroup(nextClientPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(clientTicket)
                            .addComponent(clientName)
                            .addComponent(clientKey)
                            .addComponent(clientExecutive))
                        .addGap(22, 22, 22)
                        .addGroup(nextClientPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(clientExecutiveTxt, javax.swing.GroupLayout.DEFAULT_SIZE, 399, Short.MAX_VALUE)
                            .addComponent(clientNameTxt, javax.swing.GroupLayout.DEFAULT_SIZE, 399, Short.MAX_VALUE)
                            .addComponent(clientKeyTxt, javax.swing.GroupLayout.DEFAULT_SIZE, 399, Short.MAX_VALUE)
                            .addGroup(nextClientPanelLayout.createSequentialGroup()
                                .addComponent(clientTicketTxt)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                                .addComponent(clientStatus)
                                .addGap(18, 18, 18)
                                .addComponent(clientStatusTxt, javax.swing.GroupLayout.PREFERRED_SIZE, 167, javax.swing.GroupLayout.PREFERRED_SIZE))))
                    .addGroup(nextClientPanelLayout.createSequentialGroup()
                        .addComponent(clientDateTimes, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(clientTimes, javax.swing.GroupLayout.DEFAULT_SIZE, 230, Short.MAX_VALUE))
                    .addComponent(reasonPanel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, nextClientPanelLayout.createSequentialGroup()
                        .addGap(0, 0, Short.MAX_VALUE)
                        .addComponent(jbtnActManual)))
                .addContainerGap())
        );
        nextClientPanelLayout.setVerticalGroup(
            nextClientPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(nextClientPanelLayout.createSequentialGroup()
                .addGroup(nextClientPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(clientTicket)
                    .addComponent(clientTicketTxt, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(clientStatus)
                    .addComponent(clientStatusTxt, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(nextClientPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(clientName)
                    .addComponent(clientNameTxt, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(nextClientPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(clientKey)
                    .addComponent(clientKeyTxt, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(nextClientPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(clientExecutiveTxt, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(clientExecutive))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jbtnActManual)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(nextClientPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(clientDateTimes, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(clientTimes, javax.swing.GroupLayout.PREFERRED_SIZE, 154, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(reasonPanel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        // Search panel: the ticket label, the search field and the button on one row, with the
        // error label spanning the width below them.
        jPanel1.setBorder(javax.swing.BorderFactory.createTitledBorder(null, bundle.getString("infoSearch"), javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(102, 102, 102))); // NOI18N
        clientTicket1.setText(bundle.getString("ClientTicket")); // NOI18N

        clientTicketSearchTxt.setHorizontalAlignment(javax.swing.JTextField.CENTER);
        // Pressing Enter in the search field takes the same path as the search button.
        clientTicketSearchTxt.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                clientTicketSearchTxtActionPerformed(evt);
            }
        });
        // Focusing the field clears any red highlight and error text left by a previous attempt.
        clientTicketSearchTxt.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusGained(java.awt.event.FocusEvent evt) {
                clientTicketSearchTxtFocusGained(evt);
            }
        });

        ticketSearchBtn.setText(bundle.getString("buttonSearch")); // NOI18N
        ticketSearchBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                ticketSearchBtnActionPerformed(evt);
            }
        });

        error.setForeground(new java.awt.Color(255, 51, 51));
        error.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        // This text stays visible until clearData or a search attempt replaces it.
        error.setText("error");

        javax.swing.GroupLayout jPanel1Layout = new javax.swing.GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addComponent(clientTicket1)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, 144, Short.MAX_VALUE)
                        .addComponent(clientTicketSearchTxt, javax.swing.GroupLayout.PREFERRED_SIZE, 250, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(ticketSearchBtn)
                        .addContainerGap())
                    .addComponent(error, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, 491, Short.MAX_VALUE))
                )
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(clientTicket1)
                    .addComponent(ticketSearchBtn)
                    .addComponent(clientTicketSearchTxt, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(error))
        );

        // The search panel sits above the client panel, and both stretch to the same width.
        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                    .addComponent(nextClientPanel, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jPanel1, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jPanel1, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(nextClientPanel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        // The dialog is sized from the preferred sizes computed by the layouts, and it is fixed
        // there because resizing is disabled.
        pack();
    }//GEN-END:initComponents

    private void clientTicketSearchTxtActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_clientTicketSearchTxtActionPerformed
        // Enter in the field reuses the button handler, so the validation and locking are the same
        // for both.
        ticketSearchBtnActionPerformed(evt);
}//GEN-LAST:event_clientTicketSearchTxtActionPerformed

    /**
     * The controls are locked and a wait cursor is shown before the text is checked. A blank entry
     * unlocks everything again at once, shows a localized prompt and puts a red border on the
     * field. Otherwise SeachTicketTask runs in the background, and its done method unlocks the
     * controls.
     */
    private void ticketSearchBtnActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_ticketSearchBtnActionPerformed
        try {
            ticketSearchBtn.setEnabled(false);
            clientTicketSearchTxt.setEditable(false);
            this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            // A field holding only spaces counts as empty. The ticket that is sent is uppercased
            // but not trimmed.
            if (clientTicketSearchTxt.getText().trim().length() == 0) {
                error.setText(ResourceBundle.getBundle("cl/sst/qcm/client/internacionalization").getString("msgInsertTicket"));
                clientTicketSearchTxt.setBorder(BorderFactory.createEtchedBorder(new Color(255,102,102), null));
                ticketSearchBtn.setEnabled(true);
                clientTicketSearchTxt.setEditable(true);
                this.setCursor(null);
                return;
            }
            // The border is reset and the error text cleared before the request, so that a message
            // from an earlier attempt does not stay on screen.
            clientTicketSearchTxt.setBorder(BorderFactory.createEtchedBorder());
            error.setText(" ");

            if (log.isDebugEnabled()) {
                log.debug("Busqueda de informaci\ufffdn de ticket " +clientTicketSearchTxt.getText().toUpperCase() );
            }

            // The task reads the field text in its field initializer, so the ticket is captured
            // here on the event thread before execute runs doInBackground on a worker thread.
            SeachTicketTask task = new SeachTicketTask();
            // Closing is blocked while the request is in flight, and done restores dispose on
            // close.
            this.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
            task.execute();
        } catch (Exception ex) {
            // This path re-enables the button and field but leaves the cursor as it is.
            log.error("Problemas en busqueda de informaci\ufffdn del ticket",ex);
            ticketSearchBtn.setEnabled(true);
            clientTicketSearchTxt.setEditable(true);
        } 
}//GEN-LAST:event_ticketSearchBtnActionPerformed

    private void clientTicketSearchTxtFocusGained(java.awt.event.FocusEvent evt) {//GEN-FIRST:event_clientTicketSearchTxtFocusGained
        // This only clears the red marking and the message. The field text stays as it is.
        clientTicketSearchTxt.setBorder(BorderFactory.createEtchedBorder());
                error.setText(" ");
    }//GEN-LAST:event_clientTicketSearchTxtFocusGained

    private void formWindowClosing(java.awt.event.WindowEvent evt) {//GEN-FIRST:event_formWindowClosing
        // It only stops the clock. Whether the window is disposed depends on the close operation
        // in force at that moment.
        log.info("Cierra ventana de Informacion");
        if (timeClient != null) {
            timeClient.stop();
        }
    }//GEN-LAST:event_formWindowClosing

    private void jbtnActManualActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jbtnActManualActionPerformed
        // The button is disabled before the task starts, so a second click cannot send another
        // request. Only a failure re-enables it.
        jbtnActManual.setEnabled(false);
        try {
            ManualInTask task = new ManualInTask();
            task.execute();
        } catch (Exception ex) {
            log.error("Problemas en busqueda de informaci\ufffdn del ticket",ex);
            error.setText(ResourceBundle.getBundle("cl/sst/qcm/client/internacionalization").getString("ticketManualActProblem"));
            jbtnActManual.setEnabled(true);
        }
    }//GEN-LAST:event_jbtnActManualActionPerformed
    
    /**
     * Fetches a ticket's data off the event thread and applies it on the event thread in done. The
     * result is either a "000" code that leads to a reload, or an error message.
     */
    class SeachTicketTask extends SwingWorker<org.w3c.dom.Document, Object> {
        /**
         * Initialized when the task is created in the button handler on the event thread, so the
         * worker thread never reads the text field.
         */
        String ticket = clientTicketSearchTxt.getText().toUpperCase();
        
        @Override
        public org.w3c.dom.Document doInBackground() {
            try {
                org.w3c.dom.Document d = tx.info(ticket);
                return d;
            } catch (Exception e) {
                log.error("Problemas al busar ticket", e);
                return null;
            }
        }

        @Override
        public void done() {
            boolean status = false;
            try {
                // clearData runs before the reply is checked, so the previous client disappears
                // whether or not the search succeeds. A null document fails on the next call and
                // ends in the catch block with a generic message.
                org.w3c.dom.Document d = get();
                clearData();
                // Only the first element named code is read. The text "000", compared without
                // regard to case, is treated as found.
                org.w3c.dom.Node resp = d.getElementsByTagName("code").item(0);
                    
                if(resp.getTextContent().equalsIgnoreCase("000")) {
                    if (log.isDebugEnabled()) {
                        log.debug("Informaci\ufffdn de ticket encontrada");
                    }
                    // The whole reply document is converted into the new record. loadData runs
                    // only after the controls are unlocked below.
                    attention = xml2vo.attentionVo(d);
                    status = true;
                } else {
                    if (log.isDebugEnabled()) {
                        log.debug("Informaci\ufffdn de ticket no encontrada");
                    }
                    // A code other than "000" marks the field red and shows the localized
                    // ticket-not-found message. The old attention value stays in the field, but it
                    // is not shown.
                    clientTicketSearchTxt.setBorder(BorderFactory.createEtchedBorder(new Color(255,102,102), null));
                    error.setText(ResourceBundle.getBundle("cl/sst/qcm/client/internacionalization").getString("ticketNoExists"));
                    status = false;
                }
            } catch (Exception ex) {
                log.error("Problemas en busqueda de informaci\ufffdn del ticket",ex);
                error.setText("Problema al buscar");
                status = false;
            }
            // The cursor, button and field are restored in every case before any reload.
            InfoDialog.this.setCursor(null);
            ticketSearchBtn.setEnabled(true);
            clientTicketSearchTxt.setEditable(true);
            if (status) {
                // The reload reuses the catalogue stored by the last loadData call. It starts with
                // an empty list if loadData has not run yet, and then every reason name comes out
                // empty.
                loadData(reasonsList);
            }
        	// Dispose on close is restored only at the end, after the reload.
        	InfoDialog.this.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        }
    }
    
    /**
     * Sends the manual reinsert request for the record on screen. On success it hides the button
     * and shows a confirmation; on failure it shows an error and re-enables the button.
     */
    class ManualInTask extends SwingWorker<Boolean, Void> {
        @Override
        public Boolean doInBackground() {
            InfoDialog.this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            InfoDialog.this.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
            try {
                // The ticket stamp and ticket code of the current record are sent. A null
                // attention throws here, and that is caught and reported as false.
                org.w3c.dom.Document d = tx.ActivitieManualIn(
                        attention.getTimeTicket(), 
                        attention.getTicket()
                        );
                org.w3c.dom.Node resp = d.getElementsByTagName("code").item(0);
                if (log.isDebugEnabled()){ 
                    log.debug("Respuesta obtenida al finalizar el cliente a server branch = " + resp.getTextContent());
                }
                // As in the search, a first code element whose text is "000" counts as success.
                // Any other code returns false.
                if (resp.getTextContent().equalsIgnoreCase("000")) {
                    return true;
                }
                return false;
            } catch (Exception e) {                
                log.error("Problemas en  ManualInTask", e);
                return false;
            }
        }

        @Override
        public void done() {
            boolean status = false;
            try {
                // status keeps its false default when get throws, so an interrupted or failed task
                // is shown as a failure.
                status = get();
            } catch (InterruptedException e) {
                log.info("Tarea interrumpida",e);
            } catch (ExecutionException e) {
                log.info("Tarea interrumpida",e);
            }

            // The cursor and dispose on close are restored before the outcome is shown, for both
            // success and failure.
            InfoDialog.this.setCursor(null);
            InfoDialog.this.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
            if (status) {
                // Once the reinsert is accepted, the button is hidden instead of re-enabled, which
                // prevents a repeat request for this record.
                jbtnActManual.setVisible(false);
                showMsg();
                
            } else {
                // On failure, the localized reinsert-problem message is shown and the button is
                // enabled again so that the request can be retried.
                error.setText(ResourceBundle.getBundle("cl/sst/qcm/client/internacionalization").getString("ticketManualActProblem"));
                jbtnActManual.setEnabled(true);
            }
        }
    }
    
    /**
     * Shows a confirmation with this dialog as the parent. It passes the text ticketManualActOk
     * together with infoTitle, which is also the bundle key used for the dialog title.
     */
    private void showMsg() {
        Msg.messageOk(this, "ticketManualActOk", "infoTitle");
    }
    
    /**
    * @param args the command line arguments
    */
    public static void main(String args[]) {
        // Standalone launch on the event thread with a new, unshown frame as the parent and
        // modality on. No record or catalogue is loaded and no timer exists yet.
        java.awt.EventQueue.invokeLater(new Runnable() {
            public void run() {
                new InfoDialog(new javax.swing.JFrame(), true).setVisible(true);
            }
        });
    }
    
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JLabel clientDTAttention;
    /**
     * The fields ending in Txt are read-only displays filled by loadData and blanked by clearData.
     */
    private javax.swing.JTextField clientDTAttentionTxt;
    private javax.swing.JLabel clientDTCall;
    private javax.swing.JTextField clientDTCallTxt;
    private javax.swing.JLabel clientDTFinish;
    private javax.swing.JTextField clientDTFinishTxt;
    private javax.swing.JLabel clientDTPostAttention;
    private javax.swing.JTextField clientDTPostAttentionTxt;
    private javax.swing.JLabel clientDTTicket;
    private javax.swing.JTextField clientDTTicketTxt;
    private javax.swing.JPanel clientDateTimes;
    private javax.swing.JLabel clientExecutive;
    private javax.swing.JTextField clientExecutiveTxt;
    private javax.swing.JLabel clientKey;
    private javax.swing.JTextField clientKeyTxt;
    private javax.swing.JLabel clientName;
    private javax.swing.JTextField clientNameTxt;
    private javax.swing.JLabel clientStatus;
    private javax.swing.JTextField clientStatusTxt;
    private javax.swing.JLabel clientTicket;
    private javax.swing.JLabel clientTicket1;
    /**
     * This is the only editable input. Searches lock it, and it also receives the ticket of a
     * loaded record.
     */
    private javax.swing.JTextField clientTicketSearchTxt;
    private javax.swing.JTextField clientTicketTxt;
    private javax.swing.JLabel clientTimeApproach;
    private javax.swing.JTextField clientTimeApproachTxt;
    private javax.swing.JLabel clientTimeAttention;
    private javax.swing.JTextField clientTimeAttentionTxt;
    private javax.swing.JLabel clientTimePostAttention;
    private javax.swing.JTextField clientTimePostAttentionTxt;
    private javax.swing.JLabel clientTimeTotal;
    private javax.swing.JTextField clientTimeTotalTxt;
    private javax.swing.JLabel clientTimeWait;
    private javax.swing.JTextField clientTimeWaitTxt;
    private javax.swing.JPanel clientTimes;
    /**
     * Shows validation and failure messages. A single space is written to it when there is nothing
     * to report.
     */
    private javax.swing.JLabel error;
    private javax.swing.JPanel jPanel1;
    /**
     * The manual reinsert button, shown only for status 8 records whose client info contains
     * MANUAL=SI.
     */
    private javax.swing.JButton jbtnActManual;
    private javax.swing.JPanel nextClientPanel;
    private javax.swing.JPanel reasonPanel;
    private javax.swing.JScrollPane reasonScroll;
    /**
     * loadData and clearData give this table a new model each time, and column widths are set
     * again after each swap.
     */
    private javax.swing.JTable reasonTable;
    private javax.swing.JButton ticketSearchBtn;
    // End of variables declaration//GEN-END:variables
    
}
