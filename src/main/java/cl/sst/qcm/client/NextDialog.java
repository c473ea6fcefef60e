/*
 * Runs the final step of calling the next client, in which the executive either confirms the
 * client with a numeric validation code or marks them as not present, and it handles repeated
 * calls to the display. A caller sets attention, executive, fo and config, calls loadReasons, and
 * then calls setDataClient before showing the modal dialog. setDataClient fills the fields and
 * starts three Swing timers: an elapsed-time clock, a countdown that re-enables manual recall, and
 * an optional automatic recall. Server calls run in SwingWorker tasks whose done() callbacks
 * update the dialog, and clientAsigned or onlyStraggler tell the caller how the call ended.
 */
package cl.sst.qcm.client;

import cl.sst.qcm.utl.Configuration;
import cl.sst.qcm.utl.FrontOffice;
import cl.sst.qcm.utl.Functions;
import cl.sst.qcm.utl.Msg;
import cl.sst.qcm.utl.QMSWs;
import cl.sst.qcm.utl.Rellamado;
import cl.sst.qcm.utl.Xml2Vo;
import cl.sst.qcm.vo.AttentionVO;
import cl.sst.qcm.vo.ComunasVO;
import cl.sst.qcm.vo.PersonaVO;
import cl.sst.qcm.vo.ReasonAttentionVO;
import cl.sst.qcm.vo.ReasonVisitVO;
import cl.sst.qcm.vo.TaskStatusVO;
import cl.sst.qcm.vo.UserVO;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.text.Format;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingWorker;
import javax.swing.Timer;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Dialogo maneja el proceso final de llamado al cliente (confirmación) y
 * procedimiento rellamado
 */
public class NextDialog extends javax.swing.JDialog {

    /**
     * Created on first use and reused on later clicks, so the same straggler dialog object serves
     * every call.
     */
    private StragglerDialog stragglerD = null;
    /**
     * Created lazily and reused, like stragglerD; it is refreshed with the current attention
     * before each display.
     */
    private InfoDialog infoD = null;
    /**
     * Recomputed in setDataClient: it ends up true when at least one task is neither done nor
     * marked to-do, and this picks the look of the task label.
     */
    private boolean quedaPorHacer = true;
	/**
	 * Set by the caller before setDataClient, and replaced by the parsed server response when
	 * confirmation succeeds.
	 */
	public AttentionVO attention;
	private Transacctions tx;
	private Functions fx;
	private Xml2Vo xml2vo;
	private Logger log = Logger.getLogger(this.getClass().getName());
	private DefaultListModel listModel;
	/**
	 * Set when a server call fails, so the user is asked whether to exit; it is reset to false
	 * after that prompt and in initData.
	 */
	boolean noServer = false;
	/**
	 * Set by the caller; its allocation values decide whether the no-present prompt runs in
	 * automatic mode, and its username goes into every server request.
	 */
	public UserVO executive;
	/**
	 * Fires each second to refresh the elapsed-time field held in d, measured from the instant
	 * stored in cal.
	 */
	private Timer timeClient;
	/**
	 * Fires each second to count callsWait down, and re-enables the manual recall button once the
	 * count drops below zero.
	 */
	private Timer timeCall;
	/**
	 * Built anew in each setDataClient with a period of autoCallSeg seconds, and started only when
	 * automatic recall is on.
	 */
	private Timer timeRecall;
  /**
   * One-shot timer created when the window opens that pops up the message dialog two seconds
   * later.
   */
  private Timer timeMsg;
	/**
	 * Offset in milliseconds that is subtracted from the local clock before the elapsed approach
	 * time is computed; the caller or this dialog sets it, and it is passed on to InfoDialog.
	 */
	long diferenceTimeServer = 0;
    public FrontOffice fo;

	/**
	 * Recall settings given to setDataClient: whether automatic recall is on, the number of calls
	 * and the seconds between them.
	 */
	private Rellamado recall;
	private boolean activeAutoRecall = false;
	/**
	 * Gate for recallListener: automatic recall ticks do nothing while this is false, and each
	 * user action clears it for its duration.
	 */
	private boolean secureAreaRecall = false;
	/**
	 * Tells the caller that the no-present confirmation was answered with option 1 outside
	 * automatic mode; setDataClient resets it for each client.
	 */
	private boolean onlyStraggler = false;
	
	// Campo de texto donde se despliega el reloj
	private JTextField d =null;
	/**
	 * Start instant of the approach clock, copied from the value passed to clockTime.
	 */
	private Calendar cal = new GregorianCalendar();
	
	/**
	 * Visit reasons in list order; loadReasons stores each entry's index as its row so that reason
	 * ids can be mapped to list positions.
	 */
	private List<ReasonVisitVO> reasonsList = new ArrayList<ReasonVisitVO>();

    /**
     * Must be set by the caller before the dialog opens, because both formWindowOpened and
     * setDataClient read its showMsg key.
     */
    public Configuration config = null;
    /**
     * Popup lines built for the current client from pending tasks and server messages; initData
     * clears it before each new client.
     */
    List<String> mensajesPopup = new ArrayList<String>();
        
    /**
	 * Constructor
	 * 
	 * @param parent - Frame dialog
	 * @param modal - Modal
	 */
	public NextDialog(java.awt.Frame parent, boolean modal) {
		// initComponents must run first, because the lines that follow reset the error, validation
		// and checkbox controls it creates.
		super(parent, modal);
        initComponents();
        
        try{
			// Only the clock and countdown timers are built here; timeRecall waits for
			// setDataClient because its period comes from the recall settings.
			tx = new Transacctions();
			fx = new Functions();
			xml2vo = new Xml2Vo();
			timeClient = new javax.swing.Timer(1000, clockListener);
			timeCall = new javax.swing.Timer(1000, callListener);

			// Clears the placeholder text "error" that initComponents puts in the label.
			error.setText("");
			nextValidationTxt.setText("");
			clientNoPresent.setSelected(false);
			noServer = false;
		}catch(Exception ex){
			// A failure here is only logged, so the dialog can still open with some helpers left
			// null.
			log.warn("No puede cargar NextDialog ", ex);
		}
    }

    /**
     * Initialize los componentes
     */
    private void initComponents() {

        nextClientPanel = new javax.swing.JPanel();
        clientTicket = new javax.swing.JLabel();
        clientName = new javax.swing.JLabel();
        clientKey = new javax.swing.JLabel();
        clientReason = new javax.swing.JLabel();
        clientTicketTxt = new javax.swing.JTextField();
        clientNameTxt = new javax.swing.JTextField();
        clientKeyTxt = new javax.swing.JTextField();
        clientReasonTxt = new javax.swing.JTextField();
        clientRecallBtn = new javax.swing.JButton();
        clientRecallAlert = new javax.swing.JLabel();
        jPanel1 = new javax.swing.JPanel();
        clientTimeApproach = new javax.swing.JLabel();
        clientTimeApproachTxt = new javax.swing.JTextField();
        clientTimeWait = new javax.swing.JLabel();
        clientTimeWaitTxt = new javax.swing.JTextField();
        lblTareas = new JLabel();
        nextTicketPanel = new javax.swing.JPanel();
        nextValidationLbl = new javax.swing.JLabel();
        nextValidationTxt = new javax.swing.JTextField();
        nextOkBtn = new javax.swing.JButton();
        nextReasonChange = new javax.swing.JLabel();
        reasonScroll = new javax.swing.JScrollPane();
        reasonList = new javax.swing.JList();
        error = new javax.swing.JLabel();
        clientNoPresent = new javax.swing.JCheckBox();
        StragglerBtn = new javax.swing.JButton();
        infoBtn = new javax.swing.JButton();

        // With DO_NOTHING_ON_CLOSE the close button does not hide the dialog; it only triggers
        // formWindowClosing, which stops the timers.
        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        // Every visible label and message in this dialog is read from this resource bundle by key.
        java.util.ResourceBundle bundle = java.util.ResourceBundle.getBundle("cl/sst/qcm/client/internacionalization");
        setTitle(bundle.getString("menuNext"));
        // Keeps the dialog above other windows and makes it block input to its owner while it is
        // shown.
        setAlwaysOnTop(true);
        setModal(true);
        setResizable(false);
        // Opening the window sets focus and schedules the message popup, and closing it stops the
        // timers.
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                formWindowClosing(evt);
            }
            public void windowOpened(java.awt.event.WindowEvent evt) {
                formWindowOpened(evt);
            }
        });

        // Upper panel showing the called client's ticket, name, id, reason, times and the recall
        // controls.
        nextClientPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, bundle.getString("nextPanelClientTitle"), javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, null, new java.awt.Color(102, 102, 102)));

        clientTicket.setText(bundle.getString("ClientTicket"));

        clientName.setText(bundle.getString("ClientName"));

        clientKey.setText(bundle.getString("ClientKey"));

        clientReason.setText(bundle.getString("ClientReason"));

        // The client detail fields are read-only and are filled by setDataClient.
        clientTicketTxt.setEditable(false);
        clientTicketTxt.setFont(new java.awt.Font("Tahoma", 1, 12));
        clientTicketTxt.setForeground(new java.awt.Color(0, 0, 204));
        clientTicketTxt.setHorizontalAlignment(javax.swing.JTextField.CENTER);

        clientNameTxt.setEditable(false);
        clientNameTxt.setHorizontalAlignment(javax.swing.JTextField.CENTER);

        clientKeyTxt.setEditable(false);
        clientKeyTxt.setHorizontalAlignment(javax.swing.JTextField.CENTER);

        clientReasonTxt.setEditable(false);
        clientReasonTxt.setHorizontalAlignment(javax.swing.JTextField.CENTER);

        // Icon for the manual recall button, loaded from the classpath.
        clientRecallBtn.setIcon(new javax.swing.ImageIcon(getClass().getResource("/cl/sst/qcm/client/images/call.JPG"))); // NOI18N
        clientRecallBtn.setText(bundle.getString("ClientRecall"));
        clientRecallBtn.setToolTipText(bundle.getString("ClientRecall"));
        clientRecallBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                clientRecallBtnActionPerformed(evt);
            }
        });

        // Shows the remaining calls and, while the countdown runs, the seconds left in the form
        // "remaining - seconds".
        clientRecallAlert.setFont(new java.awt.Font("Tahoma", 0, 8));
        clientRecallAlert.setForeground(new java.awt.Color(102, 102, 102));
        clientRecallAlert.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        clientRecallAlert.setText(bundle.getString("ClientRecallTimes"));

        // Small panel holding the wait time and the approach time side by side.
        jPanel1.setBorder(javax.swing.BorderFactory.createTitledBorder(null, bundle.getString("ClientTimes"), javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, null, new java.awt.Color(153, 153, 153)));

        clientTimeApproach.setText(bundle.getString("ClientTimeApproach"));

        clientTimeApproachTxt.setEditable(false);
        clientTimeApproachTxt.setHorizontalAlignment(javax.swing.JTextField.CENTER);

        clientTimeWait.setText(bundle.getString("ClientTimeWait"));

        clientTimeWaitTxt.setEditable(false);
        clientTimeWaitTxt.setHorizontalAlignment(javax.swing.JTextField.CENTER);

        // Two columns, wait time and approach time, each a label over a 79-pixel field.
        javax.swing.GroupLayout jPanel1Layout = new javax.swing.GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup( 
        	jPanel1Layout.createParallelGroup( 
        		javax.swing.GroupLayout.Alignment.LEADING )
    		.addGroup( 
    			javax.swing.GroupLayout.Alignment.TRAILING, 
    			jPanel1Layout.createSequentialGroup()
    				.addContainerGap()
    				.addGroup( 
    					jPanel1Layout.createParallelGroup( 
    						javax.swing.GroupLayout.Alignment.LEADING )
						.addComponent( clientTimeWait )
						.addComponent( 
							clientTimeWaitTxt, 
							javax.swing.GroupLayout.PREFERRED_SIZE,
							79, 
							javax.swing.GroupLayout.PREFERRED_SIZE ) )
    				.addPreferredGap( 
        				javax.swing.LayoutStyle.ComponentPlacement.RELATED, 
        				50, 
        				Short.MAX_VALUE )
					.addGroup( 
						jPanel1Layout.createParallelGroup( 
							javax.swing.GroupLayout.Alignment.TRAILING )
						.addComponent( 
							clientTimeApproach, 
							javax.swing.GroupLayout.Alignment.LEADING )
						.addComponent( clientTimeApproachTxt, 
							javax.swing.GroupLayout.PREFERRED_SIZE,
							79, javax.swing.GroupLayout.PREFERRED_SIZE ) )
    				.addContainerGap() ) );
        // Both label rows and both field rows are baseline-aligned, with a fixed 20-pixel gap
        // below them.
        jPanel1Layout.setVerticalGroup( 
        	jPanel1Layout.createParallelGroup( 
        		javax.swing.GroupLayout.Alignment.LEADING )
    		.addGroup( javax.swing.GroupLayout.Alignment.TRAILING, 
    			jPanel1Layout.createSequentialGroup()
    				.addGroup( 
    					jPanel1Layout.createParallelGroup( 
    						javax.swing.GroupLayout.Alignment.BASELINE )
                    	.addComponent( clientTimeWait )
                    	.addComponent( clientTimeApproach ) )
                    	.addPreferredGap( 
                    		javax.swing.LayoutStyle.ComponentPlacement.RELATED )
                    		.addGroup( jPanel1Layout.createParallelGroup( 
                    			javax.swing.GroupLayout.Alignment.BASELINE )
                    		.addComponent(
                    			clientTimeWaitTxt, 
                    			javax.swing.GroupLayout.PREFERRED_SIZE,
                    			javax.swing.GroupLayout.DEFAULT_SIZE, 
                    			javax.swing.GroupLayout.PREFERRED_SIZE )
            	        .addComponent( 
            	        	clientTimeApproachTxt, 
            	        	javax.swing.GroupLayout.PREFERRED_SIZE, 
            	        	javax.swing.GroupLayout.DEFAULT_SIZE, 
            	        	javax.swing.GroupLayout.PREFERRED_SIZE) )
    				.addGap( 20, 20, 20 )
				));

        // Task and message indicator; setDataClient changes its text, colours and tooltip, and a
        // click opens the message list.
        lblTareas.setFont(new java.awt.Font("Tahoma", 0, 14));
        lblTareas.setForeground(new java.awt.Color(0, 153, 255));
	        lblTareas.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
	        lblTareas.setText("tareas"); // NOI18N
	        lblTareas.addMouseListener(new MouseAdapter() {
	            @Override
	            public void mouseClicked(MouseEvent evt) {
	            	lblTareasMouseClicked(evt);
	            }
	        });
	        
	        // Labels on the left and fields on the right with an 89-pixel gap; below them sit the
	        // time panel and a column with the recall button, recall count and task label.
	        javax.swing.GroupLayout nextClientPanelLayout = new javax.swing.GroupLayout(nextClientPanel);
	        nextClientPanel.setLayout(nextClientPanelLayout);
	        nextClientPanelLayout.setHorizontalGroup( 
	        	nextClientPanelLayout.createParallelGroup( 
	        		javax.swing.GroupLayout.Alignment.LEADING )
        		.addGroup( 
        			nextClientPanelLayout.createSequentialGroup()
        			.addContainerGap()
        			.addGroup( 
        				nextClientPanelLayout.createParallelGroup( 
        					javax.swing.GroupLayout.Alignment.LEADING )
    					.addGroup( 
    						nextClientPanelLayout.createSequentialGroup()
    							.addGroup( 
									nextClientPanelLayout.createParallelGroup( 
										javax.swing.GroupLayout.Alignment.LEADING )
									.addComponent( clientTicket )
									.addComponent( clientName )
									.addComponent( clientKey )
									.addComponent( clientReason ) )
									.addGap( 89, 89, 89 )
									.addGroup( nextClientPanelLayout.createParallelGroup( 
										javax.swing.GroupLayout.Alignment.LEADING )
									.addComponent( clientTicketTxt, 
										javax.swing.GroupLayout.DEFAULT_SIZE, 
										291, Short.MAX_VALUE )
									.addComponent( clientNameTxt, 
										javax.swing.GroupLayout.DEFAULT_SIZE, 
										291, Short.MAX_VALUE )
									.addComponent( clientKeyTxt, 
										javax.swing.GroupLayout.DEFAULT_SIZE, 
										291, Short.MAX_VALUE )
									.addComponent( clientReasonTxt, 
										javax.swing.GroupLayout.DEFAULT_SIZE, 
										291, Short.MAX_VALUE ) ) )
						.addGroup( 
							javax.swing.GroupLayout.Alignment.TRAILING,
							nextClientPanelLayout.createSequentialGroup()
								.addComponent( 
									jPanel1, 
									javax.swing.GroupLayout.PREFERRED_SIZE,
									javax.swing.GroupLayout.DEFAULT_SIZE,
									javax.swing.GroupLayout.PREFERRED_SIZE ) 
							.addPreferredGap( 
								javax.swing.LayoutStyle.ComponentPlacement.RELATED )
							.addGroup( nextClientPanelLayout.createParallelGroup( 
								javax.swing.GroupLayout.Alignment.LEADING )
								.addComponent( 
									clientRecallAlert, 
									javax.swing.GroupLayout.Alignment.TRAILING,
									javax.swing.GroupLayout.DEFAULT_SIZE,
									201, Short.MAX_VALUE )
								.addComponent( 
									clientRecallBtn, 
									javax.swing.GroupLayout.DEFAULT_SIZE, 
									201, Short.MAX_VALUE )
								.addComponent( 
									lblTareas, 
									javax.swing.GroupLayout.DEFAULT_SIZE, 
									201, Short.MAX_VALUE ) ) ) )
						.addContainerGap() ) );
	        // Four baseline rows of label and field, then the recall column beside the time panel,
	        // which is fixed at 73 pixels high.
	        nextClientPanelLayout.setVerticalGroup( 
	        	nextClientPanelLayout.createParallelGroup( 
	        		javax.swing.GroupLayout.Alignment.LEADING )
        		.addGroup( nextClientPanelLayout.createSequentialGroup()
    				.addGroup( nextClientPanelLayout.createParallelGroup( 
    					javax.swing.GroupLayout.Alignment.BASELINE )
    					.addComponent( clientTicket )
    					.addComponent( 
    						clientTicketTxt, 
    						javax.swing.GroupLayout.PREFERRED_SIZE, 
    						javax.swing.GroupLayout.DEFAULT_SIZE, 
    						javax.swing.GroupLayout.PREFERRED_SIZE ) )
					.addPreferredGap( 
						javax.swing.LayoutStyle.ComponentPlacement.RELATED )
					.addGroup( nextClientPanelLayout.createParallelGroup( 
						javax.swing.GroupLayout.Alignment.BASELINE)
						.addComponent( clientName )
						.addComponent( 
							clientNameTxt, 
							javax.swing.GroupLayout.PREFERRED_SIZE,
							javax.swing.GroupLayout.DEFAULT_SIZE, 
							javax.swing.GroupLayout.PREFERRED_SIZE ) )
					.addPreferredGap( 
						javax.swing.LayoutStyle.ComponentPlacement.RELATED )
					.addGroup( nextClientPanelLayout.createParallelGroup( 
						javax.swing.GroupLayout.Alignment.BASELINE )
						.addComponent( clientKey )
						.addComponent( clientKeyTxt, 
							javax.swing.GroupLayout.PREFERRED_SIZE,
							javax.swing.GroupLayout.DEFAULT_SIZE, 
							javax.swing.GroupLayout.PREFERRED_SIZE ) )
					.addPreferredGap( 
						javax.swing.LayoutStyle.ComponentPlacement.RELATED )
					.addGroup( nextClientPanelLayout.createParallelGroup( 
						javax.swing.GroupLayout.Alignment.BASELINE )
						.addComponent( clientReason )
						.addComponent( clientReasonTxt, 
							javax.swing.GroupLayout.PREFERRED_SIZE,
							javax.swing.GroupLayout.DEFAULT_SIZE, 
							javax.swing.GroupLayout.PREFERRED_SIZE ) )
					.addGroup( nextClientPanelLayout.createParallelGroup( 
						javax.swing.GroupLayout.Alignment.LEADING, false )
						.addGroup( nextClientPanelLayout.createSequentialGroup()
    						.addGap( 15, 15, 15 )
    						.addComponent( 
    							clientRecallBtn, 
    							javax.swing.GroupLayout.PREFERRED_SIZE, 
    							27, 
    							javax.swing.GroupLayout.PREFERRED_SIZE )
							.addPreferredGap( 
								javax.swing.LayoutStyle.ComponentPlacement.RELATED )
							.addComponent(
								clientRecallAlert ) 
							.addPreferredGap( 
								javax.swing.LayoutStyle.ComponentPlacement.RELATED, 
								javax.swing.GroupLayout.DEFAULT_SIZE, 
								Short.MAX_VALUE )
							.addComponent( lblTareas ) )
							.addGroup( nextClientPanelLayout.createSequentialGroup()
								.addPreferredGap( 
									javax.swing.LayoutStyle.ComponentPlacement.RELATED )
								.addComponent( 
									jPanel1, 
									javax.swing.GroupLayout.PREFERRED_SIZE, 
									73, 
									javax.swing.GroupLayout.PREFERRED_SIZE ) ) )						
					.addContainerGap() ) );

        // Lower panel for entering the validation code, choosing the reason and confirming.
        nextTicketPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, bundle.getString("nextPanelTitle"), javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, null, new java.awt.Color(102, 102, 102)));

        nextValidationLbl.setText(bundle.getString("nextValidationLbl"));

        // Pressing Enter in the code field does the same thing as pressing OK.
        nextValidationTxt.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                nextValidationTxtActionPerformed(evt);
            }
        });
        // Focusing the field clears its red error border and the error message.
        nextValidationTxt.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusGained(java.awt.event.FocusEvent evt) {
                nextValidationTxtFocusGained(evt);
            }
        });

        nextOkBtn.setText(bundle.getString("buttonOk"));
        nextOkBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                nextOkBtnActionPerformed(evt);
            }
        });

        nextReasonChange.setText(bundle.getString("ClientReasonChange"));

        // Single selection, because confirmation sends exactly one reason id.
        reasonList.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        reasonList.setToolTipText(bundle.getString("reasonConfirmTTT"));
        reasonList.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusGained(java.awt.event.FocusEvent evt) {
                reasonListFocusGained(evt);
            }
        });
        reasonScroll.setViewportView(reasonList);

        error.setForeground(new java.awt.Color(255, 51, 51));
        error.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        error.setText("error");

        // When checked, OK runs the no-present flow instead of checking the code.
        clientNoPresent.setText(bundle.getString("ClientNoPresent"));
        clientNoPresent.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        clientNoPresent.setMargin(new java.awt.Insets(0, 0, 0, 0));

        StragglerBtn.setText(bundle.getString("menuStraggler"));
        StragglerBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                StragglerBtnActionPerformed(evt);
            }
        });

        infoBtn.setText(bundle.getString("menuInfo"));
        infoBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                infoBtnActionPerformed(evt);
            }
        });

        // Code row, reason list, then the checkbox and OK button on the right and the straggler
        // and info buttons at the bottom.
        javax.swing.GroupLayout nextTicketPanelLayout = new javax.swing.GroupLayout(nextTicketPanel);
        nextTicketPanel.setLayout(nextTicketPanelLayout);
        nextTicketPanelLayout.setHorizontalGroup( nextTicketPanelLayout.createParallelGroup( javax.swing.GroupLayout.Alignment.LEADING )
        	.addGroup( nextTicketPanelLayout.createSequentialGroup()
        		.addContainerGap() 
				.addGroup( nextTicketPanelLayout.createParallelGroup( javax.swing.GroupLayout.Alignment.LEADING )
				.addComponent(error, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, 451, Short.MAX_VALUE)
				.addGroup( nextTicketPanelLayout.createSequentialGroup()
					.addComponent(nextValidationLbl)
					.addGap( 31, 31, 31 )
					.addComponent( nextValidationTxt, 
						javax.swing.GroupLayout.DEFAULT_SIZE, 
						267, Short.MAX_VALUE ) )
						.addComponent( nextReasonChange )
						.addComponent( reasonScroll, 
							javax.swing.GroupLayout.DEFAULT_SIZE, 
							451, Short.MAX_VALUE )
							.addGroup( javax.swing.GroupLayout.Alignment.TRAILING,
									nextTicketPanelLayout.createSequentialGroup()
										.addComponent( clientNoPresent )
										.addPreferredGap( 
											javax.swing.LayoutStyle.ComponentPlacement.RELATED )
										.addComponent(nextOkBtn, 
												javax.swing.GroupLayout.PREFERRED_SIZE,
												120, 
												javax.swing.GroupLayout.PREFERRED_SIZE ) )
										.addGroup( nextTicketPanelLayout.createSequentialGroup()
												.addComponent(
														StragglerBtn, 
														javax.swing.GroupLayout.PREFERRED_SIZE,
														142, 
														javax.swing.GroupLayout.PREFERRED_SIZE)
												.addPreferredGap( 
													javax.swing.LayoutStyle.ComponentPlacement.RELATED )
												.addComponent( infoBtn, 
													javax.swing.GroupLayout.DEFAULT_SIZE, 
													142, Short.MAX_VALUE )
												.addGap( 131, 131, 131)) )
											.addContainerGap() ) );
               // The reason list is fixed at 110 pixels high, and a stretchable gap of at least 22
               // pixels pushes the bottom buttons down.
               nextTicketPanelLayout.setVerticalGroup( nextTicketPanelLayout.createParallelGroup( javax.swing.GroupLayout.Alignment.LEADING )
        		.addGroup( nextTicketPanelLayout.createSequentialGroup()
        			.addContainerGap()
					.addGroup ( nextTicketPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
					.addComponent(nextValidationLbl)
					.addComponent(nextValidationTxt, 
						javax.swing.GroupLayout.PREFERRED_SIZE, 
						javax.swing.GroupLayout.DEFAULT_SIZE, 
						javax.swing.GroupLayout.PREFERRED_SIZE))
						.addPreferredGap( 
							javax.swing.LayoutStyle.ComponentPlacement.RELATED )
						.addComponent( 
							nextReasonChange )
						.addPreferredGap( 
							javax.swing.LayoutStyle.ComponentPlacement.RELATED )
						.addComponent (reasonScroll, 
							javax.swing.GroupLayout.PREFERRED_SIZE,
							110, 
							javax.swing.GroupLayout.PREFERRED_SIZE )
							.addPreferredGap( 
								javax.swing.LayoutStyle.ComponentPlacement.RELATED )
							.addGroup ( nextTicketPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
							.addComponent(nextOkBtn)
							.addComponent(clientNoPresent) )
							.addPreferredGap( 
								javax.swing.LayoutStyle.ComponentPlacement.RELATED )
							.addComponent(error)
							.addPreferredGap( 
								javax.swing.LayoutStyle.ComponentPlacement.RELATED,
								22, 
								Short.MAX_VALUE )
							.addGroup ( nextTicketPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
							.addComponent(StragglerBtn)
							.addComponent(infoBtn) ) ) );
        
            // Stacks the client panel above the ticket panel, with both stretched to the same
            // width.
            javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
            getContentPane().setLayout(layout);
            layout.setHorizontalGroup(
            		layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup().addContainerGap().addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING).addComponent(nextTicketPanel, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(nextClientPanel, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)).addContainerGap()));
            layout.setVerticalGroup(
            		layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addContainerGap().addComponent(nextClientPanel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE).addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED).addComponent(nextTicketPanel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE).addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));
            // Sizes the dialog to its preferred layout; callers centre it from this size.
            pack();
    }

    /**
     * Enter in the code field runs the same validation and confirmation as the OK button.
     */
    private void nextValidationTxtActionPerformed(java.awt.event.ActionEvent evt) {
    	nextOkBtnActionPerformed(evt);
    }

    /**
     * Despliega InfoDialog con los datos de la atención en curso
     */
    private void infoBtnActionPerformed(java.awt.event.ActionEvent evt) {
		// Pauses automatic recall while the info dialog is open, so no recall or no-present mark
		// fires behind the modal window.
		setSecureAreaRecall(false);
		try{
			infoBtn.setEnabled(false);
			this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));    
			if(infoD == null)
				infoD = new InfoDialog(new javax.swing.JFrame(), true);
			
			// The dialog is packed first so that getSize returns its real size for centring: x =
			// (screen width - dialog width) / 2.
			infoD.pack();
			Dimension pantalla = Toolkit.getDefaultToolkit().getScreenSize();
		    Dimension ventana = infoD.getSize();
		    infoD.setLocation(((pantalla.width - ventana.width) / 2),((pantalla.height - ventana.height)/2));
		    // The current attention and clock offset are passed in on every click, so the reused
		    // dialog shows the current client.
		    infoD.attention = attention;
		    infoD.diferenceTimeServer = diferenceTimeServer;
		    infoD.loadData(reasonsList);
		    // The dialog is modal, so this call blocks until it is closed and the finally block
		    // then runs.
		    infoD.setVisible(true);
		    
		}catch(Exception e){
			log.warn("Problemas", e);
		}finally{
			infoBtn.setEnabled(true);
			this.setCursor(null);
			// Runs even when the dialog throws, so the button and automatic recall are always
			// restored.
			setSecureAreaRecall(true);
		}
    }

    /**
     * Despliega StragglerDialog para el ejecutivo actual
     */
    private void StragglerBtnActionPerformed(java.awt.event.ActionEvent evt) {
		// Like the info button, this blocks automatic recall while the straggler dialog is open.
		setSecureAreaRecall(false);
		try{
			StragglerBtn.setEnabled(false);
			this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));    
			if(stragglerD == null)
				stragglerD = new StragglerDialog(new javax.swing.JFrame(), true);
			// The executive is set before load() runs, since the straggler list is loaded for that
			// executive.
			stragglerD.executive = executive;
			stragglerD.load();
			stragglerD.pack();
			Dimension pantalla = Toolkit.getDefaultToolkit().getScreenSize();
		    Dimension ventana = stragglerD.getSize();
		    stragglerD.setLocation(((pantalla.width - ventana.width) / 2),((pantalla.height - ventana.height)/2));
		    stragglerD.setVisible(true);
		    // Read after the modal dialog closes; a success message is shown only when it reports
		    // success.
		    if(stragglerD.isSuccess()){
		    	Msg.messageOk(this, "StrangglerOk", "StrangglerTitle");
		    }
		}catch(Exception e){
			log.error("Problemas ", e);
		}finally{
			this.setCursor(null);
			StragglerBtn.setEnabled(true);
			setSecureAreaRecall(true);			
		}
    }
    
    /**
     * recall al cliente (rellamado)
     */
    private void recallProcess(){
    	try{
			// The label text depends on the mode: automatic mode adds the automatic prefix before
			// the count.
			if(recall.getAutoCall()==1){
				clientRecallAlert.setText(java.util.ResourceBundle.getBundle("cl/sst/qcm/client/internacionalization").getString("ClientRecallTimesAuto")+  " " +
						java.util.ResourceBundle.getBundle("cl/sst/qcm/client/internacionalization").getString("ClientRecallTimes") + " " + getCallsCount());
			}else{
				clientRecallAlert.setText(java.util.ResourceBundle.getBundle("cl/sst/qcm/client/internacionalization").getString("ClientRecallTimes")+ " " + getCallsCount());
			}			
			if(log.isDebugEnabled())
				log.debug("Efectuando nueva llamada a display");
			// Restarts the wait countdown at autoCallSeg seconds; the button stays disabled until
			// respuestaCallDisplay restarts timeCall and the countdown runs out.
			setCallsWait(recall.getAutoCallSeg());
			clientRecallBtn.setEnabled(false);
			// The display call runs in the background, and its done() passes the response to
			// respuestaCallDisplay on the event thread.
			TaskCallDisplay taskDisplay = new TaskCallDisplay();
			taskDisplay.execute();

    	}catch(Exception e){
    		log.error("Problemas", e);
    	}    	
    }
    
    /**
     * Rellamado manual: descuenta un llamado y efectúa el rellamado
     */
    private void clientRecallBtnActionPerformed(java.awt.event.ActionEvent evt) {
    	try{
    		// A manual recall uses up one call before calling again; for example, a count of 3
    		// becomes 2, and the label then shows 2.
    		setCallsCount(getCallsCount()-1);
    		recallProcess();
    	}catch(Exception e){
    		log.error("Problemas", e);
    	}    	
    }

    /**
     * Rutina auxiliar que efectúa llamado a strangler (cliente no se presenta)
     * @return true si el ticket quedó marcado como no se presenta
     */
    private boolean clientNoPresent(boolean autoCall){
    	try{
			// Marks the ticket as not present; autoCall is true when the automatic recall timer
			// started the request.
			TaskStraggler taskStraggler = new TaskStraggler(autoCall);
			taskStraggler.execute();
			
			// get() waits for the worker to finish, so this method returns only after the server
			// has answered. A null document, which TaskStraggler returns on failure, leads to the
			// catch block below.
			Document d=taskStraggler.get();
			Node resp = d.getElementsByTagName("code").item(0);
			// Code "000" in the response means success: the ticket is released, every timer stops
			// and the dialog hides so the caller can move on.
			if(resp.getTextContent().equalsIgnoreCase("000")){
				if(log.isDebugEnabled()) log.debug("Ticket marcado como No se Presenta");
				// Tells the caller that no client was taken.
				clientAsigned = false;
				if(timeRecall.isRunning()) timeRecall.stop();
				if(timeCall.isRunning()) timeCall.stop();
				if(timeClient.isRunning()) timeClient.stop();
				this.setVisible(false);			
				return true;
			}else{
				if(log.isDebugEnabled()) log.debug("Problemas al marcar cliente no se presenta");
				// On a failure code the dialog stays open with a system error, and false makes the
				// caller set noServer.
				error.setText(java.util.ResourceBundle.getBundle("cl/sst/qcm/client/internacionalization").getString("SystemProblem"));
				return false;
			}
    	}catch(Exception ex){
			log.error("Problemas al marcar cliente no se presenta", ex);
			error.setText(java.util.ResourceBundle.getBundle("cl/sst/qcm/client/internacionalization").getString("SystemProblem"));
			return false;
    	}    	
    }
    
    private void nextOkBtnActionPerformed(java.awt.event.ActionEvent evt) {
		// Blocks automatic recall during the whole action; the finally block, or
		// respuestaNextConfirm when a task was started, turns it back on.
		setSecureAreaRecall(false);
		// Becomes true once the confirmation task has started; the finally block then leaves the
		// controls locked because respuestaNextConfirm unlocks them when the task ends.
		boolean enTask = false;
    	try{
    		nextOkBtn.setEnabled(false);
    		nextValidationTxt.setEditable(false);
			this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));    
    		if(clientNoPresent.isSelected()){
    			boolean auto=false;
    			// Automatic mode applies when the executive's allocation is 1, or when the
    			// organization allocation is 1 and the executive allocation is 2.
    			if((executive.getAllocationOrg()==1 && executive.getAllocation()==2) || executive.getAllocation()==1 ) auto=true;
    			int n = Msg.messageNoPresent(this, "nextStrangglerConfirm", "nextDialogTitle", auto);
    			// Option -1, option 2 outside automatic mode, or option 1 in automatic mode leaves
    			// without marking anything. For example, with auto false and n 1 the flow goes on
    			// and also sets onlyStraggler.
    			if((!auto && n==2) || (auto && n==1) || n== -1) return;
				if(log.isDebugEnabled()) log.debug("Llamada a cliente no se presenta");
    			// A failed no-present mark sets noServer, so the exit prompt below is shown.
    			if(!clientNoPresent(false)) 
    				noServer=true;
    			if(n==1 && !auto){
    				onlyStraggler = true;
    			}
    		}else{
    			// Verifica que se haya ingresado numero de validación
				if(nextValidationTxt.getText().trim().equalsIgnoreCase("")){
					error.setText(java.util.ResourceBundle.getBundle("cl/sst/qcm/client/internacionalization").getString("nextErrorValidationRequired"));
					nextValidationTxt.setBorder(javax.swing.BorderFactory.createEtchedBorder(new java.awt.Color(255, 102, 102), null));
	    			return;
				}
				
    			if(log.isDebugEnabled()) log.debug("Llamada a confirmar comienzo atencion cliente");
    			// The code must be a plain integer; for example, "12a" fails to parse and shows
    			// the not-numeric error with a red border.
    			int number = 0;
				try{
					number = Integer.parseInt(nextValidationTxt.getText().trim());
				}catch(Exception e){
					if(log.isDebugEnabled()) log.debug("Codigo de verificacion ingresado no es numerico", e);
					error.setText(java.util.ResourceBundle.getBundle("cl/sst/qcm/client/internacionalization").getString("nextErrorValidationNumber"));
					nextValidationTxt.setBorder(javax.swing.BorderFactory.createEtchedBorder(new java.awt.Color(255, 102, 102), null));
	    			return;
				}
				// Valid input clears the red border and resets the error label to a single space,
				// which keeps the label's height in the layout.
				nextValidationTxt.setBorder(javax.swing.BorderFactory.createEtchedBorder());
				error.setText(" ");
				// Compared as numbers, so leading zeros do not matter: an entry of 42 matches a
				// validation of "0042".
				if(validTicket(number)){
					// For executives of this one organization id, contact details are checked and
					// may be edited in a modal dialog before confirmation.
					if(executive.getOgnId().equalsIgnoreCase("20110318122652452585")){
						DatosContacto();
					}
					
					// The selected list index is also the index in reasonsList, because
					// loadReasons builds both in the same order. With no selection the index is
					// -1, get throws, and the outer catch logs it.
					ReasonVisitVO rv = reasonsList.get(reasonList.getSelectedIndex());
    				TaskNextConfirm taskConfirm = new TaskNextConfirm(rv.getId());
    				taskConfirm.execute();
					// From here on the task owns the locked controls, and respuestaNextConfirm
					// releases them.
					enTask=true;
    			}else{
					if(log.isDebugEnabled()) log.debug("Numero de verificacion no corresponde");
					nextValidationTxt.setBorder(javax.swing.BorderFactory.createEtchedBorder(new java.awt.Color(255, 102, 102), null));
    				error.setText(java.util.ResourceBundle.getBundle("cl/sst/qcm/client/internacionalization").getString("nextErrorValidation"));
    			}
    		}
			// Answer 0 to the yes/no prompt ends the application; any other answer keeps it open
			// and clears the flag.
			if(noServer){
				int r = Msg.messageYesNo(this, "SystemNoConnectExit", "principalName");
				if(r==0){
					System.exit(0);
				}
				noServer=false;				
			}
    	}catch(Exception e){
    		log.error("Problema al confirmar atencion", e);
    	}finally{
    		// Unless the confirmation task is running, the controls are restored here on every
    		// path, including the early returns for bad input.
    		if(!enTask){
				nextOkBtn.setEnabled(true);
				nextValidationTxt.setEditable(true);
    			this.setCursor(null);
    			setSecureAreaRecall(true);
    		}
    	}
    }


	private void reasonListFocusGained(java.awt.event.FocusEvent evt) {
		// Clears the error border and message when the reason list gets focus.
		reasonList.setBorder(javax.swing.BorderFactory.createEtchedBorder());
		error.setText(" ");
	}

    private void nextValidationTxtFocusGained(java.awt.event.FocusEvent evt) {
    	nextValidationTxt.setBorder(javax.swing.BorderFactory.createEtchedBorder());
		error.setText(" ");
    }

    private void formWindowOpened(java.awt.event.WindowEvent evt) {
    	// Coloca el objeto txt en estado de foco el inicio.
    	try{
	    	// The field is only focused when it accepts input; it is disabled when setDataClient
	    	// filled in the validation code itself.
	    	if(nextValidationTxt.isEditable() && nextValidationTxt.isEnabled()){
	    		nextValidationTxt.requestFocus();
	    	}
			// The popup is scheduled only when the config key showMsg is "yes" (any case) and
			// messages were gathered for this client.
			boolean showMsgs = config.getValue("config", "showMsg").equalsIgnoreCase("yes");
			if( ! mensajesPopup.isEmpty() && showMsgs) {
				// A new two-second timer is made on each opening, and msgListener stops it after
				// its first tick.
				timeMsg = new javax.swing.Timer(2000, msgListener);
				timeMsg.start();
			}
    	}catch(Exception e){
    		log.error("Problemas", e);
    	}    	
    }

    private void formWindowClosing(java.awt.event.WindowEvent evt) {
		try{
			// Only the timers stop here, and the dialog stays visible. If setDataClient never ran,
			// timeRecall is null and the exception is logged.
			if(timeRecall.isRunning()) timeRecall.stop();
			if(timeCall.isRunning()) timeCall.stop();
			if(timeClient.isRunning()) timeClient.stop();
	    	if(log.isInfoEnabled()) log.info("Cierra Timers");
		}catch(Exception e){
    		log.error("Problemas", e);
    	}    
    }

    private void lblTareasMouseClicked(java.awt.event.MouseEvent evt) {
    	String msgs = "";
    	boolean primero = true;
    	try{
    		for (String msg: mensajesPopup){
    			if(!primero)
    				msgs += "\n";
    			msgs += msg;
    			primero=false;
    		}
    		// Opens the message dialog only when there is at least one message; the full list is
    		// passed to it.
    		if (mensajesPopup.size()>0){
	    		try{
	    			// A short-lived frame serves as owner of the modal dialog and is disposed once
	    			// the dialog closes.
	    			javax.swing.JFrame parent = new javax.swing.JFrame();
	    			MessagesDialog msg = new MessagesDialog(parent, true, mensajesPopup);
					Dimension pantalla = Toolkit.getDefaultToolkit().getScreenSize();
				    Dimension ventana = msg.getSize();
				    // Centres the dialog using its current size: x = (screen width - dialog width)
				    // / 2, and the same for y.
				    msg.setLocation(((pantalla.width - ventana.width) / 2),((pantalla.height - ventana.height)/2));
				    msg.repaint();
				    msg.setVisible(true);
				    parent.dispose();
	    		}catch(Exception e){
	    			log.error("Problemas al cargar ventana de mensajes", e);
	    		}
    		}
    		 
    	}catch(Exception e){
    		log.error("Problema al desplegar mensajes", e);
    	}
    }
    
    /**
     * Valida ticket ingresado
     * @param number - Numero de verificación ingresado
     * @return true si el numero corresponde al de la atención
     */
    private boolean validTicket(int number){
    	boolean valid = false;
    	try{
    		// If the attention's validation is not an integer, parseInt throws
    		// NumberFormatException and the result stays false.
    		if(number == Integer.parseInt(attention.getValidation())){
    			valid=true;
    		}
		}catch(NumberFormatException nfe){
			log.error("Problema al comparar numero de validaci\ufffdn", nfe);
		}
        return valid;
    }

    /**
     * Loads a newly called client into the dialog and starts the call timers. It needs attention,
     * fo, config and the loaded reasons to be set, and any uncaught failure ends the application.
     */
    public void setDataClient(Rellamado re, boolean internalCode) {
    	try{
			recall = re;
			// Resets the recall count and clears the previous client's fields and messages before
			// the new values are filled in.
			initData();
			if(log.isDebugEnabled()) log.debug("Cargando informaci\ufffdn del cliente");
			clientTicketTxt.setText(attention.getTicket());        
			clientNameTxt.setText(attention.getClientName());
			clientKeyTxt.setText(attention.getClientId());
			onlyStraggler=false;
		                
			// Carga proceso Copia Clipboard de la clave de identificacion ingresada
			String key = "";
			// The identification key is the text after " # " in the client id; for example, "X #
			// 123" gives "123", and an id without the separator gives an empty key.
			if (!attention.getClientId().trim().equalsIgnoreCase("")){
				try{
					String[] data = attention.getClientId().split(" # ");
					if(data.length>1)
						key = data[1];						
				}catch(Exception ex){
					if(log.isDebugEnabled()) log.debug("No obtiene clave de identificaci\ufffdn", ex);
				}
			}				            	  
			String pasteID = fx.getIniValue("config", "pasteId");
			// Only when the ini setting pasteId is "true" (any case) is the key copied to the
			// system clipboard; a failure is logged and loading continues.
			if(pasteID.equalsIgnoreCase("true")){
				try{
					// Obtener el Toolkit
					java.awt.Toolkit toolkit = Toolkit.getDefaultToolkit();
					// Obtener el portapapeles del sistema
					java.awt.datatransfer.Clipboard clipboard = toolkit.getSystemClipboard();
					java.awt.datatransfer.StringSelection stringSelection = new java.awt.datatransfer.StringSelection(key);
					clipboard.setContents(stringSelection, null);
					if(log.isDebugEnabled()) log.debug("Copia clave de identificaci\ufffdn al portapapeles");
				}catch(Exception ex){
					if(log.isInfoEnabled()) log.info("No puede dejar clave en portapapeles", ex);
				}
			}				            	  
			
			// Carga motivos de visita y selecciona el del cliente
			if(log.isDebugEnabled()) log.debug("Carga motivos de visita y selecciona el del cliente");
			String name="";
			// Only the first entry of the attention's visit reasons is used to preselect the list.
			Iterator i = attention.getReasonsVisit().values().iterator();
			if(i.hasNext()){
				ReasonAttentionVO r = (ReasonAttentionVO)i.next();
				String motivo = r.getReason();
				// Matches the reason id without regard to case and selects that entry's stored
				// row; with no match, the selection is left as it was and name stays empty.
				for(ReasonVisitVO rv: reasonsList){
					if(rv.getId().equalsIgnoreCase(motivo)){
						reasonList.setSelectedIndex((int)rv.getRow());
						reasonList.ensureIndexIsVisible(reasonList.getSelectedIndex()); 
						name=rv.getFullReason();
						break;
					}
				}
				clientReasonTxt.setText(name);
			}			
			
			try{
				// Passes the client to the front office, adding the matched reason name as a
				// REASONVISIT entry in the info string; a failure is only logged.
				fo.customerCall(attention.getClientId(), attention.getClientName(), attention.getClientInfo() + ";REASONVISIT=" + name);
			}catch(Exception e){
				log.warn("No fue posible llamada a Front Office", e);
			}

			if(log.isDebugEnabled()) log.debug("Carga tiempo de espera");
			// The wait is a number of seconds, formatted as HH:mm:ss by adding it to midnight of a
			// fixed date.
			String timeWait = attention.getSegWait();
			java.text.Format f = new java.text.SimpleDateFormat("HH:mm:ss");
			java.util.Calendar dif = new java.util.GregorianCalendar();
			dif.set(1970, 1, 1, 0, 0, 0);
			// Drops a ".0" decimal part so the value parses as a long; for example, "125.0"
			// becomes 125.
			timeWait = timeWait.replace(".0", "");
			long lseg = Long.parseLong(timeWait);
			// For example, 3725 seconds shows as 01:02:05. Only the time of day is formatted, so a
			// wait of 90000 seconds shows as 01:00:00.
			dif.setTimeInMillis(dif.getTime().getTime() + (lseg*1000));
			String horaw = f.format(dif.getTime());            
			
			// With an internal code and a validation other than "000", the executive must type the
			// code. Otherwise the field is locked and prefilled, so OK checks the stored value
			// against itself.
			if(internalCode && attention.getValidation().compareTo("000")!=0){
				nextValidationTxt.setEnabled(true);
				nextValidationTxt.setText("");				
			}else{
				nextValidationTxt.setEnabled(false);
				nextValidationTxt.setText(attention.getValidation());
			}
			clientTimeWaitTxt.setText(horaw);
			
			if(log.isDebugEnabled()) log.debug("Carga tiempo de acercamiento");
			java.util.Calendar time = java.util.Calendar.getInstance();
			// Starts the approach clock at the current local time; clockListener then shows the
			// time elapsed since then.
			clockTime(clientTimeApproachTxt, time);
			
			// Aviso sonoro e inicio de los timers de rellamado
			Toolkit.getDefaultToolkit().beep();
			// The recall button stays disabled for the first countdown of autoCallSeg seconds, and
			// timeCall re-enables it.
			setCallsWait(recall.getAutoCallSeg());
			clientRecallBtn.setEnabled(false);
			timeCall.start();
			// Built for every client so the period follows the current settings; it runs only in
			// automatic mode, where recall ticks are also allowed at once.
			timeRecall = new Timer(recall.getAutoCallSeg()*1000, recallListener);
			if(recall.getAutoCall()==1) {
				setSecureAreaRecall(true);
				timeRecall.start();
				log.info("Crea timeRecall en setDataClient");
			}

			// Starts false and becomes true if any task is still pending, meaning neither done nor
			// marked to-do.
			quedaPorHacer = false;
			String tareasHacerTT = "";
			String tareasPendientesTT = "";
			try{
				// Sorts the tasks into pending and to-do groups, adding tooltip items and popup
				// lines for each group; an error here is ignored.
				for(TaskStatusVO taskStatus: attention.getEstadoTareas()){
					// Recorre array y si todos efectuados esta quedaPorHacer = false : lblTareas Hacer Ultimo examen
					if(!taskStatus.isEfectuado() && !taskStatus.isPorHacer() ){
						quedaPorHacer = true;
						tareasPendientesTT += "<li>" + taskStatus.getName() + "</li>";						
						mensajesPopup.add("Pendiente: " + taskStatus.getName());
					}
					// Tareas que se deben efectuar
					if(taskStatus.isPorHacer() && !taskStatus.isEfectuado()){
						// To-do tasks are those marked porHacer that are not yet done.
						tareasHacerTT += "<li>" + taskStatus.getName() + "</li>";						
						mensajesPopup.add("Hacer: " + taskStatus.getName());
					}
				}
				
			}catch(Exception e){}
			lblTareas.setText("");
			lblTareas.setOpaque(false);
			// With tasks and none pending, the label turns red with a last-exam text; otherwise it
			// shows "Examenes" in blue. With no tasks it stays blank.
			if(attention.getEstadoTareas().size()>0){
				if(!quedaPorHacer){					
					lblTareas.setBackground(Color.RED);
					lblTareas.setForeground(Color.WHITE);
					lblTareas.setOpaque(true);
					lblTareas.setText("\ufffdltimo Examen");
				}else{
					lblTareas.setForeground(Color.BLUE);
					lblTareas.setText("Examenes");					
				}
				
				// The tooltip appears only when there are to-do tasks, and pending tasks are then
				// listed in a second section.
				if(tareasHacerTT.trim().length()>0){
					String toolTip = "<html><b>Por Hacer</b><br><ul>" + tareasHacerTT + "</ul>";
					if(tareasPendientesTT.trim().length()> 0){
						toolTip += "<br><b>Pendientes</b><br><ul>" + tareasPendientesTT + "</ul>";
					}
					toolTip += "</html>" ;
					lblTareas.setToolTipText(toolTip);
				}
			}
			
			// Carga de mensajes de popUP
			try {
				// Server messages are read only when showMsg is "yes"; each one comes from a key
				// in the client info string and has its HTML removed.
				boolean showMsgs = config.getValue("config", "showMsg").equalsIgnoreCase("yes");				
				if(showMsgs){
					String msgPantalla = Functions.getParamValue("MSGPANTALLA", attention.getClientInfo());
					String msgTicket = Functions.getParamValue("MSGTICKET", attention.getClientInfo());
					String msgExecutive = Functions.getParamValue("MSGEXECUTIVE", attention.getClientInfo());
					msgPantalla = fx.clearHtml(msgPantalla);
					msgTicket = fx.clearHtml(msgTicket);
					msgExecutive = fx.clearHtml(msgExecutive);
					
					// Nonblank messages are added after the task lines, in the order executive,
					// ticket, screen, each with a label prefix.
					if(msgTicket.trim().length()>0 || msgPantalla.trim().length()>0 || msgExecutive.trim().length()>0) {
						if(msgExecutive.trim().toLowerCase().compareTo("")!=0)
							mensajesPopup.add("Mensaje al ejecutivo:" + msgExecutive);
						if(msgTicket.trim().toLowerCase().compareTo("")!=0)
							mensajesPopup.add("Mensaje en ticket:" + msgTicket);
						if(msgPantalla.trim().toLowerCase().compareTo("")!=0)
							mensajesPopup.add("Mensaje en Pantalla:" + msgPantalla);
					}
					// The dark grey "Mensajes" label is used only when the label is not already
					// opaque, so the red last-exam label takes priority.
					if(!lblTareas.isOpaque() && (msgPantalla.trim().compareTo("")>0 || msgTicket.trim().compareTo("")>0 || msgExecutive.trim().compareTo("")>0)){						
						lblTareas.setOpaque(true);
						lblTareas.setBackground(Color.darkGray);
						lblTareas.setForeground(Color.WHITE);
						lblTareas.setText("Mensajes");
					}
				}
			} catch (Exception e) {
				log.error("Problemas al cargar informaci\ufffdn del cliente showMsgs ", e);
			}
    	}catch(Exception e){
    		log.error("Problemas al cargar informaci\ufffdn del cliente", e);
    		// Any failure while loading the client ends the application.
    		System.exit(0);
    	}
    }
    
    /**
     * Resets the per-client state: the recall count goes back to autoCallTimes, the recall button
     * shows only in manual mode, and the fields, error text and popup list are cleared.
     */
    private void initData(){
    	try{
			clientNoPresent.setSelected(false);
			// The count set here is what both the manual button and recallListener use up, one
			// call at a time.
			setCallsCount(recall.getAutoCallTimes());
			if(recall.getAutoCall()==1){
				clientRecallBtn.setVisible(false);
				clientRecallAlert.setText(java.util.ResourceBundle.getBundle("cl/sst/qcm/client/internacionalization").getString("ClientRecallTimesAuto")+  " " + java.util.ResourceBundle.getBundle("cl/sst/qcm/client/internacionalization").getString("ClientRecallTimes") + " " + getCallsCount());
			}else{
				clientRecallBtn.setVisible(true);
				clientRecallAlert.setText(java.util.ResourceBundle.getBundle("cl/sst/qcm/client/internacionalization").getString("ClientRecallTimes")+ " " + getCallsCount());
			}
			clientRecallBtn.setEnabled(true);
			clientReasonTxt.setText("");
			clientNameTxt.setText("");
			clientKeyTxt.setText("");
			clientTimeWaitTxt.setText("");
			clientTicketTxt.setText("");
			error.setText(" ");
			nextValidationTxt.setText("");
			noServer=false;
			// Clearing the list stops messages from the previous client from appearing for this
			// one.
			mensajesPopup.clear();
    	}catch(Exception e){
    		log.error("initData ", e);
    	}    
    }
    
    /**
     * Fills the reason list and numbers each entry with its index. The list is required: an empty
     * one ends the application.
     */
    public void loadReasons(List<ReasonVisitVO> reasonsList2) {
    	try{
    		if(reasonsList2.isEmpty()){
    			log.error("loadReasons de nextDialog Fuerza cierra de app por no carga de motivos");
    			System.exit(0);
    		}
			// The caller's list is kept as it is, not copied, and its setRow values are changed in
			// place.
			reasonsList = reasonsList2;
	        listModel = new DefaultListModel();
	        int index=0;
	        for(ReasonVisitVO c: reasonsList){
	            listModel.addElement(c.getFullReason());
	            // setDataClient uses this row to select the reason by id; for example, the third
	            // reason gets row 2.
	            c.setRow(index);
	            index+=1;
	        }
	        reasonList.setModel(listModel);
    	}catch(Exception e){
    		log.error("Problemas en carga de motivos de visita",e);
    	}
	}
	
	
	
	/**
	 * Rutina para efectuar reloj en app
	 * @param tf
	 * @param ini
	 */
	private void clockTime(JTextField tf, Calendar ini){
		// The start instant is copied into the shared cal, and tf becomes the field the clock
		// writes to, so a second call moves the clock to a new field and start.
		try{
			cal.setTime(ini.getTime());
			d = tf;
			timeClient.start();
		}catch(Exception e){
			log.error("Problemas clockTime", e);
		}		
	}
	
	
	private boolean nextClient(){
		
		return true;
	}


	/**
	 * Shows elapsed time as (now - diferenceTimeServer - start), formatted HH:mm:ss from midnight
	 * of a fixed date. For example, a start at 10:00:00, now 10:01:30 and an offset of 0 show
	 * 00:01:30.
	 */
	ActionListener clockListener = new ActionListener() {
        @Override
		public void actionPerformed(ActionEvent event) {
        	try{
				Calendar now = new GregorianCalendar();
				Calendar dif = new GregorianCalendar();
				dif.set(1970, 1, 1, 0, 0, 0);
				dif.setTimeInMillis(dif.getTime().getTime() + (now.getTime().getTime()-diferenceTimeServer-cal.getTime().getTime()));
				Format f = new java.text.SimpleDateFormat("HH:mm:ss");
				String fecha = f.format(dif.getTime());
				d.setText(fecha);
        	}catch(Exception e){
        		log.error("Problemas clockListener ", e);
        	}        	
        }
    };
    
    /**
     * Opens the message dialog once and then stops its timer, so the popup appears only once for
     * each opening of the window.
     */
    ActionListener msgListener = new ActionListener() {
        @Override
		public void actionPerformed(ActionEvent event) {
        	try{
        		// The mouse event is not used by the handler, so null is passed.
        		lblTareasMouseClicked(null);
        		// stop() runs after the modal message dialog closes, because showing it blocks
        		// until then.
        		timeMsg.stop();
        	}catch(Exception e){
        		log.error("Problemas msgListener ", e);
        	}        	
        }
    };

    /**
     * Checks a client's contact data on the server and, when it is expired or missing, lets the
     * executive edit it and saves it. This runs synchronously before confirmation.
     */
    public void DatosContacto() {
    	try{
    		// The two 30000 values are passed to the web-service client as its time limits.
    		QMSWs qmsWs = new QMSWs(fx.getServerQMS(), 30000, 30000);
    		// The client id must have exactly two parts around "#": a type, then an id. Any other
    		// shape skips the whole check.
    		String[] data = attention.getClientId().split("#");
    		if(data.length == 2){
				HashMap<String, String> params = new HashMap<String, String>();
				// Dots and dashes are removed from the id; for example, "12.345-6" becomes
				// "123456".
				params.put("id", data[1].trim().replace(".", "").replace("-", ""));
				
				params.put("tipo", data[0].trim());
    			Document d = qmsWs.callBOMethod("loadData", params);
    			
    			try{
					if(d!=null){
						PersonaVO p = xml2vo.persona(d);
						// When no person is found, an empty one marked expired is made, so the
						// contact form is still shown.
						if(p==null){
							p = new PersonaVO();
							p.setExpirado(true);
						}
						
						if(p.isExpirado()){
							p.setId(data[1]);
							p.setTipo(data[0].trim());
							
			    			// The list of comunas is needed for the form; when it is empty, only
			    			// an error is logged and the form is skipped.
			    			Document document = qmsWs.callBOMethod("comunas", null);
							List<ComunasVO> comunas = xml2vo.comunas(document);
							if(comunas.size()>0){
								ContactDialog contact = new ContactDialog(null, true);
								contact.setPersona(p);
								contact.setComunas(comunas);
								contact.pack();
								Dimension pantalla = Toolkit.getDefaultToolkit().getScreenSize();
							    Dimension ventana = contact.getSize();
							    contact.setLocation(((pantalla.width - ventana.width) / 2),((pantalla.height - ventana.height)/2));
							    // The dialog is modal, so the edited person is read only after the
							    // executive closes it.
							    contact.setVisible(true);
							    PersonaVO perAct = contact.getPersona();
							    
								// Sends the edited fields with the executive's username, after the
								// id is cleaned again the same way.
								params = new HashMap<String, String>();
								params.put("id", perAct.getId().trim().replace(".", "").replace("-", ""));
								params.put("tipo", perAct.getTipo());
								params.put("tel", perAct.getTel());
								params.put("cel", perAct.getCel());
								params.put("mail", perAct.getMail());
								params.put("dir", perAct.getDir());
								params.put("num", perAct.getNum());
								params.put("otro", perAct.getOtro());
								params.put("comuna", perAct.getComuna());
								params.put("region", perAct.getRegion());
								params.put("usr", executive.getUsername());
								Document docSave = qmsWs.callBOMethod("saveData", params);
								
								docSave.getElementsByTagName("return");
								if(log.isInfoEnabled()) log.info("Return ");
							}else{
								log.error("Problemas al cargar ContactDialog no carga comunas");
							}							
						}						
					}				
    			}catch(Exception pe){
    				log.error("Problemas al cargar ContactDialog", pe);
    			}
    		}    			
    	}catch(Exception ex){
    		log.error("Problemas al cargar ContactDialog ", ex);
    	}        	
    }
    
    /**
     * Each tick while calls remain shows the count and the seconds left, then counts down. For
     * example, from a wait of 30 the labels run 30 to 0, and when the value reaches -1 the timer
     * stops and the button is enabled.
     */
    ActionListener callListener = new ActionListener() {
        @Override
		public void actionPerformed(ActionEvent event) {
        	try{
				// When no calls remain, each tick does nothing, so the button stays disabled.
				if(getCallsCount()>0){
					if(recall.getAutoCall()==1){
						clientRecallAlert.setText(java.util.ResourceBundle.getBundle("cl/sst/qcm/client/internacionalization").getString("ClientRecallTimesAuto")+  " "
								+ java.util.ResourceBundle.getBundle("cl/sst/qcm/client/internacionalization").getString("ClientRecallTimes") + " " + getCallsCount() + " - " + getCallsWait());
					}else{
						clientRecallAlert.setText(java.util.ResourceBundle.getBundle("cl/sst/qcm/client/internacionalization").getString("ClientRecallTimes")+ " " + getCallsCount() + " - " + getCallsWait());
					}
					setCallsWait(getCallsWait()-1);
					if(getCallsWait() < 0){
						timeCall.stop();
						clientRecallBtn.setEnabled(true);
					}
				}
        	}catch(Exception ex){
        		log.error("Problemas callListener ", ex);
        	}        	
        }
    };

    /**
     * Each automatic tick uses up one call and recalls; once the count is zero, it marks the
     * client as not present. For example, with 3 calls every 20 s, recalls happen at 20, 40 and 60
     * s, and the no-present mark at 80 s.
     */
    ActionListener recallListener = new ActionListener() {
        @Override
		public void actionPerformed(ActionEvent event) {
        	try{
        		// Ticks are skipped while another action or modal dialog has cleared the flag.
        		if(isSecureAreaRecall()){
					if(getCallsCount()>0){
						setCallsCount(getCallsCount()-1);
						recallProcess();
					}else if(recall.getAutoCallTimes()>0){
						if(clientNoPresent(true)){
							timeRecall.stop();							
						}
					}
				}
        	}catch(Exception ex){
        		log.error("Problemas recallListener ", ex);
        	}        	
        }
    };
    
    
    private javax.swing.JButton StragglerBtn;
    private javax.swing.JLabel clientKey;
    private javax.swing.JTextField clientKeyTxt;
    private javax.swing.JLabel clientName;
    private javax.swing.JTextField clientNameTxt;
    private javax.swing.JCheckBox clientNoPresent;
    private javax.swing.JLabel clientReason;
    private javax.swing.JTextField clientReasonTxt;
    private javax.swing.JLabel clientRecallAlert;
    private javax.swing.JButton clientRecallBtn;
    private javax.swing.JLabel clientTicket;
    private javax.swing.JTextField clientTicketTxt;
    private javax.swing.JLabel clientTimeApproach;
    private javax.swing.JTextField clientTimeApproachTxt;
    private javax.swing.JLabel clientTimeWait;
    private javax.swing.JTextField clientTimeWaitTxt;
    private javax.swing.JLabel error;
    private javax.swing.JButton infoBtn;
    private javax.swing.JPanel jPanel1;
    private JLabel lblTareas;
    private javax.swing.JPanel nextClientPanel;
    private javax.swing.JButton nextOkBtn;
    private javax.swing.JLabel nextReasonChange;
    private javax.swing.JPanel nextTicketPanel;
    private javax.swing.JLabel nextValidationLbl;
    private javax.swing.JTextField nextValidationTxt;
    private javax.swing.JList reasonList;
    private javax.swing.JScrollPane reasonScroll;

    /**
     * @param args - Argumentos de línea de comando (no usados)
     */
    public static void main(String args[]) {
        // Opens a standalone instance on the event thread with a new frame as owner; no client
        // data is loaded.
        java.awt.EventQueue.invokeLater(new Runnable() {
            @Override
            public void run() {
                new NextDialog(new javax.swing.JFrame(), true).setVisible(true);
            }
        });
    }

    /**
     * Default count and wait seconds; initData and setDataClient overwrite both from the recall
     * settings.
     */
    private int callsCount = 3;
    private int callsWait = 30;
    /**
     * True after a successful confirmation and false after a no-present mark; the caller reads it
     * once the dialog hides.
     */
    private boolean clientAsigned = false;

    public boolean isClientAsigned() {
		return clientAsigned;
	}

	public void setClientAsigned(boolean clientAsigned) {
		this.clientAsigned = clientAsigned;
	}

	public synchronized boolean isActiveAutoRecall() {
        return activeAutoRecall;
    }

    public synchronized void setActiveAutoRecall(boolean activeAutoRecall) {
        this.activeAutoRecall = activeAutoRecall;
    }

    /**
     * The recall counters and the recall gate are read and written through these accessors, which
     * lock on the dialog.
     */
    public synchronized int getCallsCount() {
		return callsCount;
	}

	public synchronized void setCallsCount(int callsCount) {
		this.callsCount = callsCount;
	}

	public synchronized int getCallsWait() {
		return callsWait;
	}

	public synchronized void setCallsWait(int callsWait) {
		this.callsWait = callsWait;
	}

	public synchronized boolean isSecureAreaRecall() {
		return secureAreaRecall;
	}

	public synchronized void setSecureAreaRecall(boolean secureAreaRecall) {
		this.secureAreaRecall = secureAreaRecall;
	}

	/**
	 * Tells the caller that the last no-present was confirmed with option 1 outside automatic
	 * mode.
	 */
	public boolean isOnlyStraggler() {
		return onlyStraggler;
	}

	public void setOnlyStraggler(boolean onlyStraggler) {
		this.onlyStraggler = onlyStraggler;
	}

	/**
	 * Handles the display recall response on the event thread. A success code restarts the wait
	 * countdown; a failure or a null document shows a system error and re-enables the button if
	 * calls remain.
	 */
	private void respuestaCallDisplay(Document d){
    	try{
			Node resp = d.getElementsByTagName("code").item(0);
			// A null document throws here, and the catch below handles it like a failure code.
			if(!resp.getTextContent().equalsIgnoreCase("000")){
				if(log.isDebugEnabled()) log.debug("Llamada a display con problemas");
				error.setText(java.util.ResourceBundle.getBundle("cl/sst/qcm/client/internacionalization").getString("SystemProblem"));
				if(getCallsCount()>0) clientRecallBtn.setEnabled(true);
				return;
			}				
		}catch(Exception ex){
			log.error("Problema al llamar a display", ex);
			error.setText(java.util.ResourceBundle.getBundle("cl/sst/qcm/client/internacionalization").getString("SystemProblem"));
			if(getCallsCount()>0) clientRecallBtn.setEnabled(true);
			return;
		}
		// Starts the countdown again, and callListener re-enables the button when it ends.
		timeCall.start();
    }
    
    /**
     * Sends the recall to the display with the ticket, this machine's MAC addresses and the ticket
     * time.
     */
    class TaskCallDisplay extends SwingWorker<Document, Void> {
    	@Override
    	protected Document doInBackground() throws Exception {
    		Document d = tx.callDisplay(attention.getTicket(), fx.getMACs(), attention.getTimeTicket());
    		return d;
        }
    	@Override
        public void done() {
    		Document doc=null;
            try {
            	doc = get();
    			respuestaCallDisplay(doc);
            } catch (Exception e) {
                log.error("Problemas en llamada a Call Display ", e);
    			// When the background call threw, null is passed on and handled as a failed call.
    			respuestaCallDisplay(null);
            }
    	}
    }
    
	/**
	 * Finishes the confirmation on the event thread. On success it stores the server's attention,
	 * marks the client as taken and hides the dialog; in every case it then releases the controls
	 * locked by nextOkBtnActionPerformed.
	 */
	private void respuestaNextConfirm(Document d){
    	try{
			Node resp = d.getElementsByTagName("code").item(0);
			if(resp.getTextContent().equalsIgnoreCase("000")){
				if(log.isDebugEnabled()) log.debug("Confirmaci\ufffdn comienzo atencion efectuada");

				// The attention is replaced with the one parsed from the response, so the caller
				// sees the server's version.
				attention = xml2vo.attentionVo(d);			
				clientAsigned = true;
				if(timeRecall.isRunning()) timeRecall.stop();
				if(timeCall.isRunning()) timeCall.stop();
				if(timeClient.isRunning()) timeClient.stop();
				this.setVisible(false);	
			}else{
				if(log.isDebugEnabled()) log.debug("Confirmaci\ufffdn comienzo atencion con problemas");
				error.setText(java.util.ResourceBundle.getBundle("cl/sst/qcm/client/internacionalization").getString("SystemProblem"));
			
			}				
		}catch(SocketTimeoutException ste){
			log.error("Timeout con servidor", ste);
			// A connection failure sets noServer, which triggers the exit prompt below.
			noServer=true;
		}catch(ConnectException ce){
			log.error("Problemas de conectividad", ce);
			noServer=true;
		}catch(Exception ex){
			log.error("Problemas al efectuar confirmaci\ufffdn comienzo de atenci\ufffdn", ex);
			error.setText(java.util.ResourceBundle.getBundle("cl/sst/qcm/client/internacionalization").getString("SystemProblem"));
		}

		// noServer can also arrive already set by TaskNextConfirm.done, when the background call
		// failed with a timeout or connection cause.
		if(noServer){
			int r = Msg.messageYesNo(this, "SystemNoConnectExit", "principalName");
			if(r==0){
				System.exit(0);
			}
			noServer=false;				
		}
		
		// Unless the user chose to exit, the OK button, code field, cursor and automatic recall
		// are restored, whether the result was success or failure.
		nextOkBtn.setEnabled(true);
		nextValidationTxt.setEditable(true);
		this.setCursor(null);
		setSecureAreaRecall(true);
    }
    
    /**
     * Sends the confirmation with the executive, MAC addresses, ticket, ticket time and chosen
     * reason id.
     */
    class TaskNextConfirm extends SwingWorker<Document, Void> {
    	String motivo = "";
    	
    	public TaskNextConfirm(String idmotivo){
    		this.motivo = idmotivo;
    	}
    	
    	@Override
    	protected Document doInBackground() throws Exception {
    		Document d = tx.nextConfirm(executive.getUsername(), fx.getMACs(), attention.getTicket(), attention.getTimeTicket(), motivo);
    		return d;
        }
    	@Override
        public void done() {
    		Document doc=null;
            try {
			    doc = get();
			    respuestaNextConfirm(doc);
            } catch (Exception e) {
                log.error("Problemas en llamada a nextConfirm ", e);
			    // The cause of the wrapped exception decides whether the failure counts as a lost
			    // connection; in that case the exit prompt appears.
			    noServer = e.getCause() instanceof SocketTimeoutException || e.getCause() instanceof ConnectException;
			    // Passing null makes respuestaNextConfirm show the error and still unlock the
			    // controls.
			    respuestaNextConfirm(null);
            }
    	}
    }
	
    /**
     * Sends the no-present mark; autoCall tells the server whether the automatic recall timer
     * caused it.
     */
    class TaskStraggler extends SwingWorker<Document, Void> {
    	boolean autoCall = false;
    	public TaskStraggler(boolean autoCall){
    		this.autoCall = autoCall;
    	}
		@Override
    	protected Document doInBackground() throws Exception {
		    Document d = null;    		
	    	try{
				d = tx.straggler(executive.getUsername(), fx.getMACs(), attention.getTicket(), attention.getTimeTicket(), autoCall);
	    	}catch(Exception e ){
	    		// A failure is logged and a null document is returned, which clientNoPresent
	    		// handles as an error.
	    		log.error("TaskStraggler doInBackground ", e);
	    	}
			return d;			
    	}
    }
}
